/*
 * Tests the home tab's Call and Silent SOS flows against the local API server after registration.
 * A call screen waits for a GPS fix and sends the SOS text to the server, or by SMS to 112 when
 * the server is down, then dials 112. With GPS off, the user is sent to location settings first,
 * and a missing CALL_PHONE grant is asked for again. Silent SOS confirms first, sends the fix and
 * opens the chat. Leaving either screen with Back must send and dial nothing.
 */
package mia.emergency_georgia_112;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.EditText;

import essentials.DB.DBRows.ChatRow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Call 112 and Silent SOS, from the home tab's buttons.
 */
public class EmergencyTest extends AppTestBase {
    private MainActivity _main;

    @Before
    public void OpenHome() throws Exception {
        Registered();
        _main = StartApp(MainActivity.class);
    }

    private Intent WaitForCall(final Activity activity) throws Exception {
        // Only the head of the started-screen queue is checked, so any screen started earlier must
        // be taken off first.
        WaitFor("the call to 112", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && Intent.ACTION_CALL.equals(next.getAction());
        }, 20000);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits for the start because the click may open the screen after background work; peek keeps
     * the intent for Next.
     */
    private <T extends Activity> T Open(int button, Class<T> screen) throws Exception {
        _main.findViewById(button).performClick();
        WaitFor(screen.getSimpleName(), () -> shadowOf(_main).peekNextStartedActivity() != null, 5000);
        return Next(_main, screen);
    }

    @Test
    public void CallSendsTheFixToTheServerThenDials112() throws Exception {
        // The fix is delivered only after the screen opens, because Fix waits for GPS updates to
        // be requested.
        CallActivity call = Open(R.id.linearCall, CallActivity.class);
        Fix(41.7151, 44.8271, 3f);

        WaitFor("the SOS text on the server", () -> _server.GetMessages(USERNAME).size() == 1, 10000);
        // The server's text must match the app's own SOS text for this fix with type VoiceCall.
        assertEquals(SosText(41.7151, 44.8271, 3f, "VoiceCall"), _server.GetMessages(USERNAME).get(0));
        assertEquals("tel:112", WaitForCall(call).getDataString());
        WaitFor("the call screen to close", call::isFinishing, 5000);
    }

    @Test
    public void CallWithTheServerDownTextsTheFixTo112AndStillDials() throws Exception {
        CallActivity call = Open(R.id.linearCall, CallActivity.class);
        // Stopping the server before the fix forces the SMS fallback.
        _server.Stop();
        Fix(41.7151, 44.8271, 3f);

        WaitFor("the SMS", () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null, 10000);
        assertEquals("112", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(SosText(41.7151, 44.8271, 3f, "VoiceCall"), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("tel:112", WaitForCall(call).getDataString());
    }

    /** An SmsManager that refuses every text, as one without the SMS permission does. */
    @Implements(SmsManager.class)
    public static class RefusingSmsManager {
        @Implementation
        protected void sendTextMessage(String to, String center, String text, PendingIntent sent, PendingIntent delivered) {
            throw new SecurityException("no SEND_SMS");
        }
    }

    @Test
    @Config(shadows = RefusingSmsManager.class)
    public void CallWithTheServerDownAndNoSmsMarksTheSendStageFailedAndStillDials() throws Exception {
        CallActivity call = Open(R.id.linearCall, CallActivity.class);
        _server.Stop();
        Fix(41.7151, 44.8271, 3f);

        assertEquals("tel:112", WaitForCall(call).getDataString());
        // A failed SMS leaves the second stage drawn with stage_fail, yet the call still follows.
        assertEquals(R.drawable.stage_fail, shadowOf(call.findViewById(R.id.lblStage2).getBackground()).getCreatedFromResId());
    }

    @Test
    public void CallWithGpsOffAsksForLocationSettingsAndDialsWhenRefused() throws Exception {
        // With GPS off, the call button opens location settings for a result instead of the call
        // screen.
        shadowOf((LocationManager) _app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        _main.findViewById(R.id.linearCall).performClick();
        WaitFor("the settings screen", () -> shadowOf(_main).peekNextStartedActivityForResult() != null, 5000);

        ShadowActivity.IntentForResult settings = shadowOf(_main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // A cancelled settings screen makes MainActivity dial 112 itself, without a fix.
        shadowOf(_main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("tel:112", WaitForCall(_main).getDataString());
    }

    @Test
    public void CallPhoneDeniedOnceIsAskedForAgainAndThen112IsDialled() throws Exception {
        // First round: GPS is off, so MainActivity dials and must ask for CALL_PHONE again.
        // GrantAsked checks that a request was made and not a call.
        DenyCallPhoneOnce();
        shadowOf((LocationManager) _app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        _main.findViewById(R.id.linearCall).performClick();
        WaitFor("the settings screen", () -> shadowOf(_main).peekNextStartedActivityForResult() != null, 5000);
        shadowOf(_main).receiveResult(shadowOf(_main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        GrantAsked(_main);
        assertEquals("tel:112", WaitForCall(_main).getDataString());

        // Second round: the same denial with GPS on, so the request comes from CallActivity after
        // Skip.
        DenyCallPhoneOnce();
        shadowOf((LocationManager) _app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CallActivity call = Open(R.id.linearCall, CallActivity.class);
        call.findViewById(R.id.btnSkip).performClick();
        GrantAsked(call);
        assertEquals("tel:112", WaitForCall(call).getDataString());
    }

    @Test
    public void LeavingTheCallOrSilentSosScreenWithBackSendsAndDialsNothing() throws Exception {
        // Start keeps the controller so Leave can drive the lifecycle after Back.
        ActivityController<CallActivity> call = Start(R.id.linearCall, CallActivity.class);
        Fix(41.7151, 44.8271, 3f);
        Leave(call);
        _main.findViewById(R.id.linearSos).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button starts the screen, so no home button is clicked here.
        ActivityController<SilentSosActivity> sos = Start(0, SilentSosActivity.class);
        Fix(41.7151, 44.8271, 25f);
        Leave(sos);

        // Five seconds of real time give any delayed send or dial a chance to happen before the
        // checks.
        Idle(5000);
        assertTrue(_server.GetMessages(USERNAME).isEmpty());
        assertNull(shadowOf(call.get()).peekNextStartedActivity());
        assertNull(shadowOf(sos.get()).peekNextStartedActivity());
    }

    /** Clicks the home button (if any) and starts the screen it opens, keeping its controller. */
    private <T extends Activity> ActivityController<T> Start(int button, Class<T> screen) throws Exception {
        // A value of 0 means an earlier action, such as a dialog button, already started the
        // screen.
        if (button != 0)
            _main.findViewById(button).performClick();
        WaitFor(screen.getSimpleName(), () -> shadowOf(_main).peekNextStartedActivity() != null, 5000);
        return Robolectric.buildActivity(screen, shadowOf(_main).getNextStartedActivity()).setup();
    }

    /** Presses Back and lets Android close the screen. */
    private static void Leave(ActivityController<? extends Activity> screen) {
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        // Robolectric does not run the rest of the lifecycle after finish, so the controller runs
        // it, as Android would when closing.
        screen.pause().stop().destroy();
    }

    @Test
    public void SilentSosSendsSoonAfterTheFirstFixWhileFixesKeepComing() throws Exception {
        _main.findViewById(R.id.linearSos).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start(0, SilentSosActivity.class);
        // Loops until the server holds a message, feeding a moved fix each second. The test fails
        // if ten fixes pass without a send.
        for (int i = 0; _server.GetMessages(USERNAME).isEmpty(); i++) {
            assertTrue("stage 1 ends while fixes keep coming", i < 10);
            Fix(41.7151 + i * 0.01, 44.8271, 3f); // each 1 km on, so that GPS passes it on
            Idle(1000);
        }
    }

    @Test
    public void SilentSosAsksFirstThenSendsTheFixAndOpensTheChatForAnInaccurateOne() throws Exception {
        _main.findViewById(R.id.linearSos).performClick();
        // Declining the confirmation must start nothing, checked after half a second.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Idle(500);
        assertNull(shadowOf(_main).peekNextStartedActivity());

        _main.findViewById(R.id.linearSos).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WaitFor("the silent SOS screen", () -> shadowOf(_main).peekNextStartedActivity() != null, 5000);
        SilentSosActivity sos = Next(_main, SilentSosActivity.class);
        // An accuracy of 25 m is the inaccurate case. After the send, the chat opens with "SOS: "
        // ready and this screen finishes.
        Fix(41.7151, 44.8271, 25f);

        WaitFor("the SOS text on the server", () -> _server.GetMessages(USERNAME).size() == 1, 10000);
        assertEquals(SosText(41.7151, 44.8271, 25f, "Sos"), _server.GetMessages(USERNAME).get(0));
        WaitFor("the chat", () -> shadowOf(sos).peekNextStartedActivity() != null, 15000);
        ChatActivity chat = Next(sos, ChatActivity.class);
        assertEquals("SOS: ", ((EditText) chat.findViewById(R.id.txtMessageInput)).getText().toString());
        assertTrue(sos.isFinishing());
        // Any stored row with status Auto SOS and the inaccurate-location note passes the check.
        boolean autoSos = false;
        for (ChatRow row : ChatRow.GetAll(_app))
            autoSos |= "Auto SOS".equals(row.GetStatus()) && row.GetText().equals(_app.getString(R.string.location_inacurate_text));
        assertTrue("the Auto SOS note is stored", autoSos);
    }
}
