// Stand-in for Google Play services' Task: an operation that finishes later with a result or an
// exception. Play services are not available here. Listeners are called on the main looper, as
// the real ones are by default, including listeners added after the task has finished.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public synchronized Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (!complete) {
            successListeners.add(listener);
        } else if (exception == null) {
            postSuccess(listener, result);
        }
        return this;
    }

    public synchronized Task<T> addOnFailureListener(OnFailureListener listener) {
        if (!complete) {
            failureListeners.add(listener);
        } else if (exception != null) {
            postFailure(listener, exception);
        }
        return this;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /** Finishes the task successfully; used by the stand-ins that create tasks. */
    public synchronized void setResult(T value) {
        finish();
        result = value;
        for (OnSuccessListener<? super T> listener : successListeners) {
            postSuccess(listener, value);
        }
        clearListeners();
    }

    /** Finishes the task with a failure; used by the stand-ins that create tasks. */
    public synchronized void setException(Exception e) {
        if (e == null) throw new NullPointerException("exception");
        finish();
        exception = e;
        for (OnFailureListener listener : failureListeners) {
            postFailure(listener, e);
        }
        clearListeners();
    }

    private void finish() {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
    }

    private void clearListeners() {
        successListeners.clear();
        failureListeners.clear();
    }

    private void postSuccess(final OnSuccessListener<? super T> listener, final T value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(value);
            }
        });
    }

    private void postFailure(final OnFailureListener listener, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(e);
            }
        });
    }
}
