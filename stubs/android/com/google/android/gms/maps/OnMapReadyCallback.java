// Stand-in for the Maps SDK's OnMapReadyCallback: receives the GoogleMap of a SupportMapFragment.
// Play services (and so the Maps SDK) are not available here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
