// Stand-in for the Maps SDK's CameraUpdate: a camera move to a target at a zoom level. Play
// services (and so the Maps SDK) are not available here; the target and zoom are kept to be read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }
}
