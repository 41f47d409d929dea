// Stand-in for Google Play services' Api: names an API (such as LocationServices.API) that a
// GoogleApiClient is built with. Play services are not available here.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
