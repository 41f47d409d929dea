// Stand-in for Google Play services' ConnectionResult: result codes for the Play services check.
// Play services are not available here.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
