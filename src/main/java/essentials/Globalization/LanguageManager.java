/*
 * Switches the app's displayed language. SetLocale rewrites the locale of an existing Resources
 * object in place. GetResourceByLang builds a separate Resources object for the language saved in
 * shared preferences and leaves the activity's own configuration unchanged. Both use setLocale on
 * API levels above 16 and the older public locale field otherwise.
 */
package essentials.Globalization;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import essentials.SettingsSaver.SharedPreferenceProperties;

import java.util.Locale;

public class LanguageManager
{
    public static void SetLocale(Resources res, String lang)
    {
        // A null Resources is ignored, and any exception below is swallowed, so the caller never
        // learns whether the switch happened.
        if(res == null)
            return;

        try
        {
            Locale myLocale = new Locale(lang);
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            if (Build.VERSION.SDK_INT > 16)
                conf.setLocale(myLocale);
            else
                conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        }
        catch (Exception e)
        {}
    }

    public static Resources GetResourceByLang(Activity activity)
    {
        try
        {
            String lang = SharedPreferenceProperties.GetApplicationLanguage(activity);
            Locale locale = new Locale(lang);
            // Works on a copy so the activity's live configuration is not changed.
            Configuration config = new Configuration(activity.getResources().getConfiguration());
            if (Build.VERSION.SDK_INT > 16)
                config.setLocale(locale);
            else
                config.locale = locale;
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            return new Resources(activity.getAssets(), dm, config);
        }
        catch (Exception e)
        {
            // Any exception yields null, so callers must handle a null Resources.
            return null;
        }
    }
}
