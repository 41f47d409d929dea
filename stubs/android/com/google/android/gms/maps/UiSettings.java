// Stand-in for the Maps SDK's UiSettings: the map's on-screen controls. Play services (and so
// the Maps SDK) are not available here; no controls are drawn, the setting is only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
