// Stand-in for the Maps SDK's UiSettings: the map's on-screen controls. Play services (and so
// the Maps SDK) are not available here, and no controls are drawn.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
