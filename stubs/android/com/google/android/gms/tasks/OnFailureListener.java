// Stand-in for Google Play services' OnFailureListener: told the exception of a Task that failed.
// Play services are not available here, so the app's Tasks come from these stand-ins.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
