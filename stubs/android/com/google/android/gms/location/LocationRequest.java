// Stand-in for Google Play services' LocationRequest (Play services are not available here): the
// accuracy and update rate the app asks for. The settings check looks only at the GPS provider,
// so nothing here needs keeping.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
