// Stand-in for Google Play services' SettingsApi: checks whether the device's location settings
// suit a request. Play services are not available here; LocationServices.SettingsApi answers
// from the device's own LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface SettingsApi {
    PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request);
}
