// Stand-in for Google Play services' OnSuccessListener: told the result of a Task that succeeded.
// Play services are not available here, so the app's Tasks come from these stand-ins.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
