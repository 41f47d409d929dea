/*
 * Wraps a Context so it can create the app's default notification channel and build or post
 * notifications on that channel. Construction registers the channel on Android O and later.
 * GetManager lazily caches the system NotificationManager, and GetNotificationBuilder produces the
 * builder that ShowNotification or outside callers post.
 */
package essentials.Fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import mia.emergency_georgia_112.R;

public class NotificationUtils extends ContextWrapper {
    private NotificationManager notificationManager;

    public NotificationUtils(final Context context) {
        super(context);
        CreateChannels(context);
    }

    public void CreateChannels(final Context context){
        // Notification channels exist only from API 26. On older versions nothing is registered
        // and the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        final String id = getResources().getString(R.string.default_notification_channel_id);
        final String name = getResources().getString(R.string.default_notification_channel_name);

        final NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.setVibrationPattern(new long[]{0});
        channel.enableVibration(true);
        channel.setLightColor(ContextCompat.getColor(context, R.color.colorPrimary));
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();
        // From Android O the channel's sound and audio usage apply to every notification on it,
        // taking precedence over the builder's setSound.
        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                audioAttributes);

        // This runs on every construction. Registering an id that already exists does not change
        // its sound, light or vibration settings, so the values above take effect only when the id
        // is not yet registered.
        GetManager().createNotificationChannel(channel);
    }

    public NotificationManager GetManager(){
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public NotificationCompat.Builder GetNotificationBuilder(Context context, Intent intent, String caption, final String message){
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Uses request code 0 with FLAG_ONE_SHOT, so this PendingIntent can be sent only once.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // setStyle is called twice, and the later BigTextStyle replaces the decorated style, so
        // the full message shows when the notification is expanded.
        return new NotificationCompat.Builder(context, getResources().getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.mipmap.notification_icon)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setLights(ContextCompat.getColor(context, R.color.colorPrimary), 2000, 2000)
                .setSubText(message)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentTitle(caption)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent);
    }

    /**
     * Posts without a tag, so a later call with the same id replaces the earlier notification.
     */
    public void ShowNotification(int id, final Intent intent, final String title, final String text) {
        final NotificationCompat.Builder nb = GetNotificationBuilder(this, intent, title, text);
        if (nb == null) return;
        GetManager().notify(id, nb.build());
    }
}
