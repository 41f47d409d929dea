/*
 * Asks Google Play services' SMS Retriever to start waiting for an incoming verification message,
 * and only logs whether that start request succeeded or failed; the message itself is not read
 * here.
 */
package essentials.OTP;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class OTPReceiverClient
{
    public static void StartReceiverClient(Context context)
    {
        // The returned task completes asynchronously, so this method returns before either
        // listener runs.
        Task<Void> task = SmsRetriever.getClient(context).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("SmsRetreiver", "Started true");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d("SmsRetreiver", "Started false");
            }
        });
    }
}
