/*
 * Robolectric tests of the profile form in MainActivity and of the pending-profile handling around
 * it, against the local API server in _server. Saved preferences fill the form; txSave writes the
 * fields back to preferences and sends them to the server, and the IsProfileEdited preference
 * marks changes the server has not yet taken. Pending changes go out again when a
 * CONNECTIVITY_ACTION broadcast arrives while the server can be reached. Text and Type read and
 * write an EditText by id.
 */
package mia.emergency_georgia_112;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.ApiServer;

import essentials.SettingsSaver.SharedPreferenceProperties;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile tab, and what the app does on connectivity events.
 */
public class ProfileTest extends AppTestBase {

    private String Text(MainActivity main, int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }

    private void Type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    @Test
    public void ProfileIsFilledFromSavedValuesAndSaveSendsTheChanges() throws Exception {
        Registered();
        SharedPreferenceProperties.SaveFirstname(_app, "Nino");
        // Day 5, month 3 and year 1990 show as "5/3/1990", and gender "0" checks the female radio
        // button.
        SharedPreferenceProperties.SaveAgeDays(_app, "5");
        SharedPreferenceProperties.SaveAgeMonth(_app, "3");
        SharedPreferenceProperties.SaveAgeYear(_app, "1990");
        SharedPreferenceProperties.SaveGender(_app, "0");
        MainActivity main = StartApp(MainActivity.class);
        assertEquals("Nino", Text(main, R.id.txFirstname));
        assertEquals("5/3/1990", Text(main, R.id.txDateOfBirth));
        assertEquals(USERNAME, Text(main, R.id.txMobile));
        assertTrue(((RadioButton) main.findViewById(R.id.rdFemale)).isChecked());

        main.findViewById(R.id.btnDate).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(1991, 6, 20);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle(100);
        assertEquals("20/7/1991", Text(main, R.id.txDateOfBirth));

        Type(main, R.id.txLastname, "Beridze");
        Type(main, R.id.txAddress, "Rustaveli 1");
        Type(main, R.id.txAlternativePhone, "599000000");
        // Save stores the fields locally at once, so the toast and preferences are checked without
        // waiting; the alternative phone and the address go to the server as contact entries
        // "9:599000000" and "7:Rustaveli 1", and the edited flag clears only after the upload.
        main.findViewById(R.id.txSave).performClick();
        assertTrue(ShadowToast.showedToast(_app.getString(R.string.profile_saved)));
        assertEquals("Beridze", SharedPreferenceProperties.GetLastname(_app));
        assertEquals("1991", SharedPreferenceProperties.GetAgeYear(_app));

        WaitFor("the profile on the server", () -> _server.GetProfile(_userId) != null
                && _server.GetContacts(_userId).contains("9:599000000"), 5000);
        Map<String, String> profile = _server.GetProfile(_userId);
        assertEquals("Nino", profile.get("Firstname"));
        assertEquals("Beridze", profile.get("Lastname"));
        assertEquals("20", profile.get("AgeDays"));
        assertEquals("0", profile.get("Gender"));
        assertTrue(_server.GetContacts(_userId).contains("7:Rustaveli 1"));
        WaitFor("the edited flag to clear", () -> !SharedPreferenceProperties.GetIsProfileEdited(_app), 5000);
    }

    @Test
    public void ChangesSavedBeforeAUserIdStayPendingThroughASaveWithoutChangesAndGoOutOnline() throws Exception {
        // Username and token are saved but Registered has not run, so there is no user id and the
        // save cannot reach the server.
        SharedPreferenceProperties.SaveUsername(_app, USERNAME);
        SharedPreferenceProperties.SaveWebApiToken(_app, "token");
        MainActivity main = StartApp(MainActivity.class);
        Type(main, R.id.txFirstname, "Levan");
        main.findViewById(R.id.txSave).performClick();
        // The second save has no changes, and the edited flag must still stay set from the first.
        main.findViewById(R.id.txSave).performClick();
        assertTrue(SharedPreferenceProperties.GetIsProfileEdited(_app));

        // Registered supplies the user id; the connectivity broadcast then makes the app send the
        // pending first name.
        Registered();
        _app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        WaitFor("the late profile on the server", () -> _server.GetProfile(_userId) != null, 5000);
        assertEquals("Levan", _server.GetProfile(_userId).get("Firstname"));
    }

    @Test
    public void AProfileOrContactTheServerRefusesStaysPendingForTheLateSave() throws Exception {
        Registered();
        String token = SharedPreferenceProperties.GetWebApiToken(_app);
        // With this token the server refuses the profile, so the profile-saved-events local
        // broadcast fires once and the edited flag stays set.
        SharedPreferenceProperties.SaveWebApiToken(_app, "expired");
        MainActivity main = StartApp(MainActivity.class);
        // A one-element array, because the anonymous receiver can only capture an effectively
        // final variable but still has to increment the count.
        final int[] results = {0};
        LocalBroadcastManager.getInstance(_app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results[0]++;
            }
        }, new IntentFilter("profile-saved-events"));

        Type(main, R.id.txFirstname, "Levan");
        main.findViewById(R.id.txSave).performClick();
        WaitFor("the refused profile", () -> results[0] == 1, 5000);
        assertTrue(SharedPreferenceProperties.GetIsProfileEdited(_app));

        SharedPreferenceProperties.SaveWebApiToken(_app, token);
        SharedPreferenceProperties.SaveUserId(_app, _userId + 1); // unknown to the server, which refuses its contacts
        Type(main, R.id.txAddress, "Rustaveli 1");
        main.findViewById(R.id.txSave).performClick();
        // The profile now saves, but the address contact is refused; the count reaching 3 means
        // two more events after the first, and the flag stays set because the contact is still
        // pending.
        WaitFor("the saved profile and the refused address", () -> results[0] == 3, 5000);
        assertTrue(SharedPreferenceProperties.GetIsProfileEdited(_app));
    }

    @Test
    public void OfflineConnectivityEventsAlertOnceAndTheNextOnlineOneSendsTheUnsavedProfile() throws Exception {
        Registered();
        MainActivity main = StartApp(MainActivity.class);
        Idle(500);
        // The port is kept so the server can be restarted at the same address after Stop.
        int port = _server.GetPort();
        _server.Stop();

        Type(main, R.id.txFirstname, "Levan");
        main.findViewById(R.id.txSave).performClick();
        WaitFor("the unsent profile", () -> SharedPreferenceProperties.GetIsProfileEdited(_app), 5000);

        // Two connectivity events while the server is stopped must produce exactly one alert among
        // all shown dialogs.
        _app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        WaitFor("the offline alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        _app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Idle(1000);
        int alerts = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            alerts += dialog instanceof AlertDialog ? 1 : 0;
        assertEquals(1, alerts);

        // Restarting on the same port and calling Registered again gives the app a reachable
        // server; the next connectivity event sends the unsaved first name and clears the flag.
        _server = ApiServer.Start(port);
        Registered();
        _app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        WaitFor("the late profile on the server", () -> _server.GetProfile(_userId) != null, 5000);
        assertEquals("Levan", _server.GetProfile(_userId).get("Firstname"));
        WaitFor("the edited flag to clear", () -> !SharedPreferenceProperties.GetIsProfileEdited(_app), 5000);
        assertFalse(SharedPreferenceProperties.GetIsProfileEdited(_app));
    }
}
