// Stand-in for Google Play services' LocationServices: the location API handle and its settings
// check. Play services are not available here, so the settings check asks the device itself:
// SUCCESS when the GPS provider is enabled, RESOLUTION_REQUIRED otherwise. The answer is
// delivered later on the main looper, as the real one is.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                LocationSettingsRequest request) {
            if (client == null) throw new NullPointerException("client");
            if (request == null) throw new NullPointerException("request");
            LocationManager manager = (LocationManager) client.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            boolean gpsOn = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            int code = gpsOn ? LocationSettingsStatusCodes.SUCCESS
                    : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
            PendingResult<LocationSettingsResult> result = new PendingResult<>();
            result.setResult(new LocationSettingsResult(new Status(code)));
            return result;
        }
    };

    private LocationServices() {
    }
}
