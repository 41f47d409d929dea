// Stand-in for Google Play services' CommonStatusCodes: status code values shared by Play
// services APIs. Play services are not available here.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;

    protected CommonStatusCodes() {
    }
}
