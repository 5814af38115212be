// Stands in for Google App Indexing (Google Play services' Api token), which is not served.
// Plain stand-in: names one API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
