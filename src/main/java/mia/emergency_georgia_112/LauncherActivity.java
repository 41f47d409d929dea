/*
 * Decides the first screen at app start after restoring saved settings. onCreate first starts the
 * OTP receiver client and sets HttpParams.SERVER_ADDRESS from preferences or a default. It then
 * applies the saved locale and stores a default map type. Finally it opens RegistrationActivity
 * when no username is saved, or MainActivity otherwise. A static reference to the running instance
 * is published through Instance().
 */
package mia.emergency_georgia_112;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import essentials.Common.Global;
import essentials.Globalization.LanguageManager;
import essentials.HttpMethods.HttpParams;
import essentials.OTP.OTPReceiverClient;
import essentials.SettingsSaver.SharedPreferenceProperties;

public class LauncherActivity extends AppCompatActivity {

    /**
     * Holds the most recently created launcher; Instance() returns null until onCreate has run.
     */
    private static LauncherActivity _instance;

    public static LauncherActivity Instance()
    {
        return  _instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launcher);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);

        // Set before the try block so every helper below receives this activity as its Context.
        _instance = this;

        try
        {
            OTPReceiverClient.StartReceiverClient(_instance);

            String serverAddress = SharedPreferenceProperties.GetServerAddress(_instance);
            // A stored literal "null" string counts the same as no value, so both fall back to the
            // default address.
            if (serverAddress != null && !serverAddress.equals("null")) {
                HttpParams.SERVER_ADDRESS = serverAddress;
            } else {
                HttpParams.SERVER_ADDRESS = Global.DEFAULT_SERVICE_ADDRESS;
            }

            String lang = SharedPreferenceProperties.GetApplicationLanguage(_instance);
            if (lang != null) {
                LanguageManager.SetLocale(getResources(), lang);
            }

            // Saves "Normal" only when no map type exists yet, leaving any stored choice in place.
            if(SharedPreferenceProperties.GetMapType(_instance) == null)
                SharedPreferenceProperties.SaveMapType(_instance, "Normal");

            String numb = SharedPreferenceProperties.GetUsername(_instance);

            // No stored username sends the user to registration, and any non-null value, even an
            // empty one, goes to the main screen.
            if (numb == null) {
                StartRegistrationActivity();
            } else {
                StartMainActivity();
            }
        }
        catch (Exception e)
        {

        }
    }

    public void StartRegistrationActivity() {
        Intent intent;
        try {
            intent = new Intent(this, RegistrationActivity.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void StartMainActivity() {
        Intent intent;
        try {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }
}
