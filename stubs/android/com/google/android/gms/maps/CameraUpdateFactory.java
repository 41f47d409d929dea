// Stand-in for the Maps SDK's CameraUpdateFactory: builds CameraUpdates. Play services (and so
// the Maps SDK) are not available here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
