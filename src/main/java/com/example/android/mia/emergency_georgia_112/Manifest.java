/*
 * Exposes one permission name as a string constant, nested inside a class named permission.
 */
package com.example.android.mia.emergency_georgia_112;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "mia.emergency_georgia_112.permission.MAPS_RECEIVE";
    }
}
