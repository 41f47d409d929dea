/*
 * Drives sign-up from a registration screen through an access code screen to the main screen,
 * against the test server in _server. Submit fills the phone number and taps the accept-terms row.
 * Activate types a code, taps done and, when given a toast text, waits up to 5000 ms for that
 * toast. The first test rejects an empty and a malformed number, feeds the server's SMS back to
 * the app as an SMS retriever broadcast, and shows that a wrong code stores no user while the
 * filled-in code does. The second stops the server before submitting and expects an alert.
 */
package mia.emergency_georgia_112;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import essentials.SettingsSaver.SharedPreferenceProperties;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-up from the first start: phone number, the access code from the SMS, the main screen.
 */
public class SignUpTest extends AppTestBase {

    /**
     * The number is set before the tap, since the tap on the accept-terms row is what the tests
     * follow with the toast and server checks.
     */
    private void Submit(RegistrationActivity registration, String number) {
        ((EditText) registration.findViewById(R.id.txtPhoneNumber)).setText(number);
        registration.findViewById(R.id.linearAcceptTerms).performClick();
    }

    private void Activate(final AccessCodeActivity access, String code, final String toast) throws Exception {
        ((EditText) access.findViewById(R.id.txtAccessCode)).setText(code);
        access.findViewById(R.id.btnAccessDone).performClick();
        // A null toast skips the wait; it is used for the right code, where the next screen is
        // awaited instead.
        if (toast != null)
            WaitFor("the toast", () -> ShadowToast.showedToast(toast), 5000);
    }

    @Test
    public void NumberAndSmsCodeSignTheUserUpAndOpenTheMainScreen() throws Exception {
        final RegistrationActivity registration = StartApp(RegistrationActivity.class);
        // An empty number must give the fill_phone_number toast, and a malformed one the
        // correct_phone_number toast.
        Submit(registration, "");
        assertTrue(ShadowToast.showedToast(_app.getString(R.string.fill_phone_number)));
        Submit(registration, "55512345");
        assertTrue(ShadowToast.showedToast(_app.getString(R.string.correct_phone_number)));
        // The 200 ms idle gives a request time to reach the server, had one been sent, before the
        // check that no SMS exists for that number.
        Idle(200);
        assertNull("nothing is sent for a wrong number", _server.GetLastSms("55512345"));

        Submit(registration, NUMBER);
        // Waits up to 5000 ms for the registration screen to start another activity; Next is then
        // given AccessCodeActivity for it.
        WaitFor("the access code screen", () -> shadowOf(registration).peekNextStartedActivity() != null, 5000);
        final AccessCodeActivity access = Next(registration, AccessCodeActivity.class);

        // The SMS the server sent to NUMBER reaches the app as the SMS retriever broadcast with a
        // SUCCESS status and the text as its message extra.
        String sms = _server.GetLastSms(NUMBER);
        _app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
        Idle(100);
        String code = ((EditText) access.findViewById(R.id.txtAccessCode)).getText().toString();
        // The code must be the four characters at indexes 14 to 17 of the SMS, because substring's
        // end index 18 is exclusive.
        assertEquals(sms.substring(14, 18), code);

        // Picks a code that surely differs: 1111 when the real code is 0000, otherwise 0000; it
        // must give the access_code_diff toast and leave the username unset.
        Activate(access, code.equals("0000") ? "1111" : "0000", _app.getString(R.string.access_code_diff));
        assertNull(SharedPreferenceProperties.GetUsername(_app));

        // The right code needs no toast; the main screen must follow, with the username, a
        // positive user id and a non-empty web API token stored.
        Activate(access, code, null);
        WaitFor("the main screen", () -> shadowOf(access).peekNextStartedActivity() != null, 5000);
        Next(access, MainActivity.class);
        assertEquals(USERNAME, SharedPreferenceProperties.GetUsername(_app));
        assertTrue(SharedPreferenceProperties.GetUserId(_app) > 0);
        assertFalse(SharedPreferenceProperties.GetWebApiToken(_app).isEmpty());
        // The server's first contact for the new user id must read "1:" followed by the username.
        assertEquals("1:" + USERNAME, _server.GetContacts(SharedPreferenceProperties.GetUserId(_app)).get(0));
    }

    @Test
    public void RegistrationWithTheServerDownShowsTheOfflineAlert() throws Exception {
        RegistrationActivity registration = StartApp(RegistrationActivity.class);
        // The server stops only after the app has started, so the submit request is the one that
        // meets it down.
        _server.Stop();
        Submit(registration, NUMBER);
        WaitFor("the offline alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // After the failure the accept-terms row must be enabled again, and no next screen may
        // have been started.
        assertTrue(registration.findViewById(R.id.linearAcceptTerms).isEnabled());
        assertNull(shadowOf(registration).peekNextStartedActivity());
    }
}
