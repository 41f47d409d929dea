// Stand-in for Google Play services' LatLng: a latitude/longitude pair in degrees. Play services
// (and so the Maps SDK) are not available here.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
