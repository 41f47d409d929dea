// Stand-in for Google Play services' SmsRetrieverClient, returned by SmsRetriever.getClient.
// Play services are not available here. Starting the listener always succeeds; the success is
// reported later on the main looper, as the real client answers on the main thread. The SMS
// itself reaches the app as an SmsRetriever.SMS_RETRIEVED_ACTION broadcast.
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

public class SmsRetrieverClient {

    SmsRetrieverClient(Context context) {
        // Like the real client, a null Context is refused at once.
        if (context == null) throw new NullPointerException("context");
    }

    public Task<Void> startSmsRetriever() {
        final Task<Void> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.setResult(null);
            }
        });
        return task;
    }
}
