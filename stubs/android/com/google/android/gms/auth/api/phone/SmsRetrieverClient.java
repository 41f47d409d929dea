// Stand-in for Google Play services' SmsRetrieverClient, returned by SmsRetriever.getClient (Play
// services are not available here). Starting the listener always succeeds; the SMS itself reaches
// the app as an SmsRetriever.SMS_RETRIEVED_ACTION broadcast.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;

public class SmsRetrieverClient {

    public Task<Void> startSmsRetriever() {
        return new Task<Void>(null);
    }
}
