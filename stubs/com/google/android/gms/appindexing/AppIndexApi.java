// Stands in for Google App Indexing (com.google.android.gms.appindexing.AppIndexApi), which is not served.
// Plain stand-in: remembers the last action started and forgets it when it ends; nothing is sent anywhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {
    private Action current;

    /**
     * Google's start returns a PendingResult; this one returns nothing.
     */
    public void start(GoogleApiClient client, Action action) {
        current = action;
    }

    public void end(GoogleApiClient client, Action action) {
        current = null;
    }
}
