/*
 * Static helpers used across screens: they build an SOS text from a Location, send it by SMS,
 * choose and apply the app language, clear notifications and open browser or store links. In the
 * language flow, ShowLanguageChooserDialog offers three options, and each one calls ChangeLocale.
 * ChangeLocale applies the locale, saves it in shared preferences and restarts either MainActivity
 * or LauncherActivity. The saved language is the shared state: the chooser skips itself when a
 * language is already saved, and ChangeLocale returns early when the choice matches it.
 */
package essentials.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import essentials.Globalization.LanguageManager;
import essentials.SettingsSaver.SharedPreferenceProperties;

import mia.emergency_georgia_112.LauncherActivity;
import mia.emergency_georgia_112.MainActivity;
import mia.emergency_georgia_112.R;

public class Global
{

    /**
     * Builds a six-line report of latitude, longitude, altitude, accuracy, provider and the given
     * type. For example, 12.5 and 34.25 give lines starting "Latitude : 12.5" and "Longitude :
     * 34.25" and a last line "Type : " plus SOSType. An exception is swallowed and the text built
     * so far is returned.
     */
    public static String GenerateTextSos (Context context, Location location, String SOSType)
    {
        String message = "";

        try
        {
            if (location != null)
            {
                double latitude = location.getLatitude ();
                double longitude = location.getLongitude ();
                double altitude = location.getAltitude();
                double accuracy = location.getAccuracy();
                String provider = location.getProvider();

                // A coordinate of exactly 0 counts as no usable fix, so the caller gets an empty
                // string and the toast instead of a message with zero values.
                if (latitude == 0 || longitude == 0)
                {
                    Toast.makeText (context, context.getResources().getString(R.string.location_inacurate), Toast.LENGTH_SHORT).show ();
                    return "";
                }
                else
                {
                    message += "Latitude : " + latitude + "\n";
                    message += "Longitude : " + longitude + "\n";
                    message += "Altitude : " + altitude + "\n";
                    message += "Accuracy : " + accuracy + "\n";
                    message += "Provider : " + provider + "\n";
                    message += "Type : " + SOSType;
                }
            }
            else
            {
                // With no location the message stays empty, so callers must check for an empty
                // result before sending it.
                Toast.makeText (context, context.getResources().getString(R.string.location_inacurate), Toast.LENGTH_SHORT).show ();
            }

        }
        catch (Exception e) {}

        return message;
    }

    /**
     * Sends through the default SmsManager without sent or delivery intents. Returns false when
     * the SMS could not be handed over, e.g. without the SMS permission.
     */
    public static boolean SendGsmMessage (String number, String message)
    {
        try
        {
            SmsManager smsManager = SmsManager.getDefault();
            // True therefore only means the call returned without throwing; sending and delivery
            // status are never reported back.
            smsManager.sendTextMessage(number, null, message, null, null);
            return true;
        }
        catch (Exception e) { return false; }
    }

    /*
    * Constants
    * */
    public static String DEFAULT_SERVICE_ADDRESS = "https://api.example:8700";

    /*
    * Shows dialog for language choose
    * Params:
    *   activity - context
    *   possibleClose - if true and a language is already saved, the dialog is not shown;
    *                   when shown, it is not cancelable
    * */
    public static void ShowLanguageChooserDialog(final Activity activity, boolean possibleClose)
    {
        if (possibleClose)
        {
            if (SharedPreferenceProperties.GetApplicationLanguage(activity) != null)
            {
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.TransparentDialog);
        builder.setCancelable(!possibleClose);

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.layout_laguage_chooser, null);

        builder.setView(view);
        // The dialog is created before the listeners are attached so that each click handler can
        // pass it to ChangeLocale, which cancels it when the chosen language is already saved.
        final AlertDialog dialog = builder.create();

        final LinearLayout lngGE = view.findViewById(R.id.lngGE);
        final LinearLayout lngEN = view.findViewById(R.id.lngEN);
        final LinearLayout lngRU = view.findViewById(R.id.lngRU);

        lngGE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option passes a two-letter code, and ChangeLocale both applies and stores
                // it.
                ChangeLocale(activity, dialog, "ge");
            }
        });

        lngEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeLocale(activity, dialog, "en");
            }
        });

        lngRU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeLocale(activity, dialog, "ru");
            }
        });

        dialog.show();
    }

    /*
    * Changes application locale if possible
    * Params:
    *   paramActivity - current activity
    *   paramDialog - current dialog
    *   paramLanguage - chosen language
    * */
    public static void ChangeLocale(Activity paramActivity, AlertDialog paramDialog, String paramLanguage)
    {
        try
        {
            String appLanguage = SharedPreferenceProperties.GetApplicationLanguage(paramActivity);
            // Choosing the language that is already saved only closes the dialog and skips the
            // activity restart.
            if (appLanguage != null && appLanguage.equals(paramLanguage))
            {
                if (paramDialog != null)
                {
                    paramDialog.cancel();
                }

                return;
            }

            // The locale is applied to the resources before it is saved, and the screen is then
            // restarted so it loads its strings in the new language.
            LanguageManager.SetLocale(paramActivity.getResources(), paramLanguage);
            SharedPreferenceProperties.SaveApplicationLanguage (paramActivity, paramLanguage);

            Intent refresh = null;
            // If MainActivity is running, that instance is finished and a new one is started;
            // otherwise the launcher activity is started.
            if (MainActivity.Instance() != null)
            {
                refresh = new Intent(paramActivity, MainActivity.class);
                MainActivity.Instance().finish();
            }
            else
            {
                refresh = new Intent(paramActivity, LauncherActivity.class);
            }

            // CLEAR_TOP removes the activities above an existing instance of the target. The
            // current activity is finished before the start so it is not left behind the new one.
            refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            paramActivity.finish();
            paramActivity.startActivity(refresh);
        }
        catch (Exception e)
        {

        }
    }

    /*
    * Clears notification by its tag and id
    * */
    public static void ClearNotification(Context context, String tag, int id)
    {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is removed only when both the tag and the id match the ones it was posted
        // with.
        nMgr.cancel(tag, id);
    }

    /*
    * Gets request header
    * */
    public static String GetRequestHeader(Context context) {
        // Prefixes the stored web API token with "JWT ", so a token abc gives "JWT abc".
        return "JWT " + SharedPreferenceProperties.GetWebApiToken(context);
    }

    public static boolean IsTalkBackOn(Context context) {
        try {
            // AccessibilityManager.isEnabled is true when any accessibility service is on; a
            // missing service or any other exception gives false.
            return ((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    /*
    * Opens URL in browser
    * */
    public static void OpenUrlInBrowser(Context context, String url) {
        // When no app can handle the URL, ActivityNotFoundException reaches the caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /*
    * Opens app in playstore
    * Params:
    *   context - application context
    *   packageId - app package id
    * */
    public static void OpenAppInPlayStore(Context context, String packageId) {
        try {
            // The market scheme opens the store app; when no app handles it, the same package page
            // is opened over https in a browser.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
        }
    }

}
