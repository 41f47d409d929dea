// Stand-in for Google Play services' SmsRetriever: the entry point for listening for an incoming
// verification SMS, and the action and extras of the broadcast that carries its text to the
// app's receivers. Play services are not available here.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
    /** Action of the broadcast that delivers a retrieved SMS. */
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    /** Extra holding the com.google.android.gms.common.api.Status of the retrieval. */
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    /** Extra holding the SMS text as a String. */
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
