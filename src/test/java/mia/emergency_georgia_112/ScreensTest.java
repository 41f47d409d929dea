/*
 * Robolectric smoke tests. One builds every activity the package manager lists and collects each
 * failure instead of stopping at the first; the other switches the language to Russian in the
 * settings and checks a restarted screen's title. The class-level Config installs
 * AppTestBase.FailingGeocoder as a shadow for both tests.
 */
package mia.emergency_georgia_112;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import essentials.SettingsSaver.SharedPreferenceProperties;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Every declared screen builds with the app's resources, and a language switch shows its strings. */
@Config(shadows = AppTestBase.FailingGeocoder.class)
public class ScreensTest extends AppTestBase {

    @Test
    public void EveryDeclaredScreenOpens() throws Exception {
        Registered();
        List<String> failed = new ArrayList<>();
        ActivityInfo[] screens = _app.getPackageManager().getPackageInfo(_app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo screen : screens) {
            // Each screen gets the same title and url extras, so screens that read them find
            // values.
            Intent intent = new Intent().setClassName(_app, screen.name).putExtra("title", "Title").putExtra("url", "https://example.com/");
            try {
                Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class), intent).setup();
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable e) {
                failed.add(screen.name + ": " + e);
            }
        }
        // Splitting the manifest source on "<activity " yields one more piece than there are
        // activity tags, so the count minus one must equal the number of activities the package
        // manager reports.
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml"))).split("<activity ").length - 1, screens.length);
        assertEquals("[]", failed.toString());
    }

    @Test
    public void SwitchingToRussianShowsRussianText() throws Exception {
        Registered();
        MainActivity main = StartApp(MainActivity.class);
        SettingsActivity settings = Open(main, R.id.btnSettings, SettingsActivity.class, R.string.settings);
        settings.findViewById(R.id.btnLanguage).performClick();
        // Picking Russian saves "ru", finishes both settings and main, and starts a new
        // MainActivity whose About us screen is titled in Russian.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lngRU).performClick();
        assertEquals("ru", SharedPreferenceProperties.GetApplicationLanguage(_app));
        assertTrue(settings.isFinishing() && main.isFinishing());
        MainActivity restarted = Next(settings, MainActivity.class);
        assertEquals("О нас", Title(Open(restarted, R.id.btnAboutUs, AboutUsActivity.class, R.string.about_us)));
    }
}
