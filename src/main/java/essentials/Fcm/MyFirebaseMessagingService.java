/*
 * Receives Firebase Cloud Messaging events for the app. A refreshed token is saved to preferences
 * and, when a user id is stored, sent to the server as the device contact. Each data message
 * carries key, guid and type fields. Chat and broadcast messages are acknowledged with a delivery
 * report, stored as new rows on the main thread, announced over local broadcasts and shown through
 * NotificationUtils, while delivery reports mark the matching stored chat row as delivered.
 */
package essentials.Fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import essentials.Chat.MessageStatuses;
import essentials.DB.DBRows.BroadcastsRow;
import essentials.DB.DBRows.ChatRow;
import essentials.HttpMethods.Emuns.ContactTypeEnum;
import essentials.HttpMethods.SendDeliveryReport;
import essentials.HttpMethods.UserContacts;
import essentials.SettingsSaver.SharedPreferenceProperties;

import java.util.Map;
import java.util.UUID;

import mia.emergency_georgia_112.ChatActivity;
import mia.emergency_georgia_112.MainActivity;
import mia.emergency_georgia_112.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The incoming type is lower-cased before it is matched against these tags, so type matching
     * ignores case.
     */
    public static final String BroadcastTag = "broadcastmessage";
    public static final int BroadcastNotificationId = 2;

    public static final String ChatTag = "chat";
    public static final int ChatNotificationId = 1;

    public static final String DeliveryTag = "deliveryreport";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        SharedPreferenceProperties.SaveFcmToken(this, s);
        Long id = SharedPreferenceProperties.GetUserId(this);
        // With a zero user id the token is only stored locally and is not sent.
        if(id != 0) {
            new UserContacts(this, ContactTypeEnum.DeviceId).execute(s, id.toString());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            // Only data payloads are handled; a message with no data map is ignored.
            if (data == null || data.isEmpty()) return;
            final String message = data.get("key");
            String sguid = data.get("guid");
            String type = data.get("type");

            UUID guid = null;
            if (sguid != null && !sguid.equals("")) {
                guid = UUID.fromString(sguid);
            }
            // A missing or empty guid ends handling here; a malformed one throws from
            // UUID.fromString and is swallowed by the outer catch.
            if (guid==null) return;

            // Database writes and their local broadcasts are posted to the main looper and run
            // later, while notifications and the delivery status broadcast below are issued at
            // once on the calling thread.
            Handler handler = new Handler(Looper.getMainLooper());
            Context ctx = this;
            final UUID finalGuid = guid;
            // A null type throws here and, like any other exception, ends handling silently; an
            // unknown type matches no case and does nothing.
            switch (type.toLowerCase()) {
                case ChatTag:
                    if (guid != null) {
                        // Acknowledges receipt to the server with the original guid string before
                        // the message is stored.
                        new SendDeliveryReport(this).execute(sguid);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ChatRow chatRow = new ChatRow();
                            chatRow.SetGuid(finalGuid);
                            chatRow.SetText(message);
                            chatRow.SetIsMine(false);
                            chatRow.SetStatus(MessageStatuses.MESSAGE_STATUS_RECEIVED);
                            chatRow.Insert(ctx);

                            Intent intent = new Intent("chat-message-events");
                            intent.putExtra("guid", finalGuid.toString());
                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                        }
                    });
                    Notify(this, ChatTag, ChatNotificationId, message);
                    break;
                case DeliveryTag:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ChatRow chatRow = ChatRow.GetChatByGuid(ctx, finalGuid);
                            if (chatRow == null) return;
                            chatRow.SetStatus(MessageStatuses.MESSAGE_STATUS_DELIVERED);
                            chatRow.Save(ctx);
                        }
                    });
                    // This status broadcast is sent before the posted update runs, so listeners
                    // may read the row before it is marked delivered.
                    Intent intent = new Intent("chat-status-changed-events");
                    intent.putExtra("guid", guid.toString());
                    intent.putExtra("status", MessageStatuses.MESSAGE_STATUS_DELIVERED);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    break;
                case BroadcastTag:
                    if (guid != null) {
                        new SendDeliveryReport(this).execute(sguid);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BroadcastsRow broadcastsRow = new BroadcastsRow();
                            broadcastsRow.SetGuid(finalGuid);
                            // The payload carries one text, so the same text is stored in all
                            // three language columns.
                            broadcastsRow.SetTextGe(message);
                            broadcastsRow.SetTextEn(message);
                            broadcastsRow.SetTextRu(message);
                            broadcastsRow.SetIsRead(0);
                            broadcastsRow.Insert(ctx);

                            Intent intent = new Intent("broadcast-message-events");
                            intent.putExtra("guid", finalGuid.toString());
                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                        }
                    });
                    Notify(this, BroadcastTag, BroadcastNotificationId, message);
                    break;
            }
        }
        catch(Exception exc) {
        }
    }

    /**
     * Posts nothing while ChatActivity reports itself active, whatever the kind; an active
     * MainActivity suppresses broadcast notifications only.
     */
    private void Notify(Context context, String tag, int id, String message) {
        try {
            if (ChatActivity.IsActive()) return;
            if (MainActivity.IsActive() && id == BroadcastNotificationId) return;
            Intent intent = null;
            int notificationTitle = R.string.new_notification;
            switch (id) {
                case ChatNotificationId:
                    intent = new Intent(this, ChatActivity.class);
                    break;

                case BroadcastNotificationId:
                    notificationTitle = R.string.emergency_notification;
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("notification_sent", true);
                    break;

                default:
                    intent = new Intent(this, MainActivity.class);
                    break;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            NotificationUtils utils = new NotificationUtils(context);
            NotificationCompat.Builder nb = utils.GetNotificationBuilder(context, intent,
                    getResources().getString(notificationTitle), message);

            if (nb == null) return;
            // Replaces the builder's content intent with one that has a random request code and
            // FLAG_UPDATE_CURRENT, so each notification gets its own PendingIntent instead of
            // sharing request code 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            nb.setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with the same tag and id replaces any earlier notification of that kind, so
            // only the latest chat or broadcast notification stays visible.
            notificationManager.notify(tag, id, nb.build());
        } catch(Exception exc) { }
    }
}
