/*
 * Robolectric tests that drive the main screen against the local API server held in _server,
 * asserting on the notification manager, the tab layout, the broadcast list, the local database
 * and preferences. Each test calls Registered before it starts any activity, and waits for
 * asynchronous effects with WaitFor before asserting. Notifications reads the posted notifications
 * from the shadow NotificationManager. White checks whether a tab icon carries the white SRC_IN
 * filter that marks the selected tab. Later tests cover the device-token upload, the access-code
 * popup fed by simulated SMS broadcasts, and the chain of permission requests on first start.
 */
package mia.emergency_georgia_112;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.material.tabs.TabLayout;

import essentials.DB.DBRows.BroadcastsRow;
import essentials.DB.DBRows.ChatRow;
import essentials.Fcm.MyFirebaseMessagingService;
import essentials.SettingsSaver.SharedPreferenceProperties;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen: its tabs, push messages and the notifications tab, the device token and the
 * activation popup.
 */
public class MainScreenTest extends AppTestBase {

    /**
     * The list is read fresh on each call, so a WaitFor lambda built before the notification is
     * posted still sees it.
     */
    private List<Notification> Notifications() {
        return shadowOf((NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Compares by equals against a newly built white SRC_IN filter, so a tab with no filter or
     * with another colour or mode gives false.
     */
    private boolean White(TabLayout tabs, int position) {
        return new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN).equals(tabs.getTabAt(position).getIcon().getColorFilter());
    }

    @Test
    public void BroadcastNotificationOpensTheNotificationsTabAndTheSelectedTabIsWhite() throws Exception {
        Registered();
        // Only LauncherActivity is running here, not MainActivity, which is why one system
        // notification is expected; the next test shows that with the main screen open no
        // notification is posted.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Push("broadcastmessage", UUID.randomUUID().toString(), "Storm warning");
        WaitFor("the notification", () -> Notifications().size() == 1, 5000);

        // The notification's content intent is replayed into a new MainActivity, so the tab it
        // lands on, position 1 of five, comes from that intent alone.
        Intent open = shadowOf(Notifications().get(0).contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(White(tabs, 1));
        assertFalse(White(tabs, 0));

        // Selecting tab 4 must both move the pager and move the white filter: tab 4 gains it and
        // tab 1 loses it.
        tabs.getTabAt(4).select();
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(White(tabs, 4));
        assertFalse(White(tabs, 1));
    }

    @Test
    public void BroadcastIsListedFirstWithTheUnreadBadgeAndATapMarksItRead() throws Exception {
        Registered();
        // A broadcast already marked read (IsRead 1) is stored before start, so the badge starts
        // empty (null text) and the list holds two items after the push.
        BroadcastsRow old = new BroadcastsRow();
        old.SetTextGe("Roads reopened");
        old.SetIsRead(1);
        old.Insert(_app);
        final MainActivity main = StartApp(MainActivity.class);
        final TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertNull(tabs.getTabAt(1).getText());

        String guid = UUID.randomUUID().toString();
        Push("broadcastmessage", guid, "Storm warning");
        // The badge is the tab text and counts only unread broadcasts, so the pre-stored read one
        // gives no badge and the pushed one gives "1".
        WaitFor("the badge", () -> "1".equals(String.valueOf(tabs.getTabAt(1).getText())), 5000);
        assertTrue("no notification while the main screen is open", Notifications().isEmpty());
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Idle(200);
        // Two items, the old read broadcast and the pushed one, with the pushed one at child 0,
        // i.e. listed first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Storm warning", ((TextView) list.getChildAt(0).findViewById(R.id.lblHeaderText)).getText().toString());

        // Tapping the header marks the broadcast read in the database, which clears the badge to
        // null text, and expands the row so lblContent is shown.
        list.getChildAt(0).findViewById(R.id.layoutHeader).performClick();
        WaitFor("the badge to clear", () -> tabs.getTabAt(1).getText() == null, 5000);
        assertEquals(1, BroadcastsRow.GetBroadcastByGuid(_app, UUID.fromString(guid)).GetIsRead());
        Idle(500);
        assertTrue(list.getChildAt(0).findViewById(R.id.lblContent).isShown());
    }

    @Test
    public void ChatPushIsStoredReportedAndNotifiedUnlessTheChatIsOpen() throws Exception {
        Registered();
        StartApp(MainActivity.class);
        final String guid = UUID.randomUUID().toString();
        Push("chat", guid, "Stay where you are");

        // The message is looked up by the guid sent in the push; it must be stored as not mine
        // with status Received, and the same guid must reach the server's delivery reports.
        WaitFor("the stored message", () -> ChatRow.GetChatByGuid(_app, UUID.fromString(guid)) != null, 5000);
        ChatRow row = ChatRow.GetChatByGuid(_app, UUID.fromString(guid));
        assertEquals("Received", row.GetStatus());
        assertFalse(row.GetIsMine());
        WaitFor("the delivery report", () -> _server.GetDeliveries().contains(guid), 5000);
        // With MainActivity in front a chat push still notifies, and its content intent targets
        // ChatActivity.
        assertEquals(ChatActivity.class.getName(),
                shadowOf(Notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // Opening ChatActivity removes the earlier notification, and a chat push arriving while it
        // is open posts none; Idle is used because WaitFor cannot wait for something not to
        // happen.
        Robolectric.buildActivity(ChatActivity.class).setup();
        assertTrue(Notifications().isEmpty());
        Push("chat", UUID.randomUUID().toString(), "Help is coming");
        Idle(200);
        assertTrue(Notifications().isEmpty());
    }

    @Test
    public void NewTokenIsSavedAndSentAndTheMainScreenSendsASavedOne() throws Exception {
        Registered();
        StartApp(MainActivity.class);
        // Starting the messaging service with a NEW_TOKEN intent and a token extra drives its
        // token callback directly; the token must be saved in preferences and uploaded as the
        // contact entry "10:device-token-1".
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "device-token-1")).create().startCommand(0, 1);
        assertEquals("device-token-1", SharedPreferenceProperties.GetFcmToken(_app));
        WaitFor("the token on the server", () -> _server.GetContacts(_userId).contains("10:device-token-1"), 5000);

        StartApp(MainActivity.class);
        // lastIndexOf > 0 rather than contains, so an entry found only at the first position does
        // not satisfy the wait; the second start of the main screen must send the saved token
        // again.
        WaitFor("the token sent again", () -> _server.GetContacts(_userId).lastIndexOf("10:device-token-1") > 0, 5000);
    }

    @Test
    public void SavedUsernameWithoutTokenAsksForTheAccessCodeAgain() throws Exception {
        Registered();
        // An empty Web API token with the username still saved makes the main screen ask for a
        // fresh access code, seen as a new SMS on the server for NUMBER.
        SharedPreferenceProperties.SaveWebApiToken(_app, "");
        final String first = _server.GetLastSms(NUMBER);
        StartApp(MainActivity.class);
        WaitFor("a new SMS", () -> !first.equals(_server.GetLastSms(NUMBER)), 5000);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = dialog.findViewById(R.id.txField);

        // "12" is a wrong code: the positive button shows the correct_access_code toast and leaves
        // the dialog open, as the later clicks rely on.
        field.setText("12");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ShadowToast.showedToast(_app.getString(R.string.correct_access_code)));
        final String second = _server.GetLastSms(NUMBER);
        // The negative button resends the code, so the test waits for the server's last SMS to
        // change again.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        WaitFor("the resent SMS", () -> !second.equals(_server.GetLastSms(NUMBER)), 5000);

        String sms = _server.GetLastSms(NUMBER);
        SmsRetrieved(sms.substring(0, 16)); // too short to hold a code
        assertEquals("12", field.getText().toString());
        // The full SMS fills the field with its characters at offsets 14 to 17 (substring(14,
        // 18)); the 16-character prefix ends before offset 18, so it left "12" in place.
        SmsRetrieved(sms);
        assertEquals(sms.substring(14, 18), field.getText().toString());
        // A correct code closes the popup and stores a non-empty Web API token.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WaitFor("the popup to close", () -> !dialog.isShowing(), 5000);
        assertNotEquals("", SharedPreferenceProperties.GetWebApiToken(_app));
    }

    /**
     * Sends the SMS Retriever broadcast as a successful retrieval carrying the given text, then
     * idles 100 so the popup's receiver runs before the caller asserts.
     */
    private void SmsRetrieved(String sms) throws Exception {
        _app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
        Idle(100);
    }

    @Test
    public void FirstStartAsksForEachPermissionInTurn() throws Exception {
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // All four permissions are denied up front so the app has to request each of them.
        shadowOf(_app).denyPermissions(asked);
        Registered();
        MainActivity main = StartApp(MainActivity.class);
        // Each permission must be requested alone and only after the previous request is answered;
        // the loop answers each with PERMISSION_DENIED, and after the fourth no further request is
        // started.
        for (String permission : asked) {
            Intent ask = shadowOf(main).getNextStartedActivity();
            assertArrayEquals(new String[]{permission}, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
            shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        }
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
