// Stands in for Google App Indexing (com.google.android.gms.appindexing.AppIndex), which is not served.
// Plain stand-in: start/end of a user action are accepted and reported to no one.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
