// Stand-in for Google Play services' PendingResult: a result that arrives later. Play services
// are not available here. The callback is called on the main looper, as the real one is, once
// both the callback and the result are there.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultCallback<? super R> callback;
    private R result;
    private boolean ready;

    public synchronized void setResultCallback(ResultCallback<? super R> resultCallback) {
        if (resultCallback == null) throw new NullPointerException("callback");
        if (callback != null) throw new IllegalStateException("Result callback already set");
        callback = resultCallback;
        if (ready) deliver();
    }

    public synchronized boolean isReady() {
        return ready;
    }

    /** Supplies the result; used by the stand-in APIs that create pending results. */
    public synchronized void setResult(R value) {
        if (ready) throw new IllegalStateException("Result already set");
        result = value;
        ready = true;
        if (callback != null) deliver();
    }

    private void deliver() {
        final ResultCallback<? super R> target = callback;
        final R value = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onResult(value);
            }
        });
    }
}
