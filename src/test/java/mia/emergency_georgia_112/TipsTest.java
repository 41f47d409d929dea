/*
 * Walks the Tips screens reached from the main screen: the domestic violence, disasters and
 * tobacco control menus, each of their screens, and what their buttons start. Main,
 * DomesticViolence and Tobacco build the path down; Open moves one screen deeper, given a button
 * id, the expected screen class and a title string, and Up is called on each screen before the
 * next one opens. Calls and links are checked through the next started activity's intent, and
 * section toggles through view visibility. The crisis centre map is checked through the GoogleMap
 * stub while FailingGeocoder, installed for the whole class by @Config, holds its answer back.
 */
package mia.emergency_georgia_112;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import essentials.CustomControls.DescriptiveButton;
import essentials.CustomControls.WorkaroundMapFragment;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Tips tab: domestic violence, disasters and tobacco control screens. */
@Config(shadows = AppTestBase.FailingGeocoder.class)
public class TipsTest extends AppTestBase {

    /**
     * Calls Registered before starting MainActivity, so each menu helper opens from a fresh main
     * screen.
     */
    private MainActivity Main() throws Exception {
        Registered();
        return StartApp(MainActivity.class);
    }

    private DomesticViolenceActivity DomesticViolence() throws Exception {
        return Open(Main(), R.id.btnFamilyViolance, DomesticViolenceActivity.class, R.string.button_text_family_violance);
    }

    /**
     * The tobacco menu opens from the main screen's btnTobaccoControl button; the same id also
     * names the how-to-stop-smoking button inside that menu.
     */
    private TobaccoControlActivity Tobacco() throws Exception {
        return Open(Main(), R.id.btnTobaccoControl, TobaccoControlActivity.class, R.string.button_text_tobacco_control);
    }

    @Test
    public void DomesticViolenceMenuOpensEachScreen() throws Exception {
        // Each of the menu's six buttons is opened in turn, with the first screen's labels checked
        // before going back.
        DomesticViolenceActivity menu = DomesticViolence();
        DVWhatIsDomesticViolenceActivity what = Open(menu, R.id.btnWhatIsDomesticViolance, DVWhatIsDomesticViolenceActivity.class, R.string.what_is_domestic_violence);
        int[] entries = {R.id.lblDomesticViolence, R.id.lblFamilyMember, R.id.lblAbuser, R.id.lblVictim};
        String[] bold = {"Domestic violence", "Family members", "Abuser", "Victim"};
        for (int i = 0; i < entries.length; i++) {
            Spanned name = (Spanned) ((DescriptiveButton) what.findViewById(entries[i])).GetName();
            // Each name must start with its bold term followed by a spaced en dash, and the name
            // itself is the failure message.
            assertTrue(name.toString(), name.toString().startsWith(bold[i] + " – "));
            // getSpans returns the spans touching the range, so exactly one StyleSpan must cover
            // the term, e.g. characters 0 to 16 for the 17 characters of "Domestic violence".
            assertEquals(1, name.getSpans(0, bold[i].length(), StyleSpan.class).length);
        }
        // Every screen gets Up before the next button is tapped, so each Open starts from the
        // menu, and the menu itself is left last.
        Up(what);
        Up(Open(menu, R.id.btnDomesticViolanceForms, DVDomesticViolenceFormsActivity.class, R.string.domestic_violence_forms));
        Up(Open(menu, R.id.btnHowToAct, DVHowToActActivity.class, R.string.how_to_act));
        Up(Open(menu, R.id.btnHowAbuserIsPunished, DVHowAbuserIsPunishedActivity.class, R.string.how_abuser_is_punished));
        Up(Open(menu, R.id.btnStateServices, DVStateServicesActivity.class, R.string.state_services_for_victims));
        Up(Open(menu, R.id.btnFreeHotLine, DVHotLineActivity.class, R.string.free_hot_line_without_tags));
        Up(menu);
    }

    @Test
    public void DomesticViolenceSectionsExpandAndCollapse() throws Exception {
        DomesticViolenceActivity menu = DomesticViolence();
        // Toggle gets its ids in pairs: the punishment screen has two label-and-description pairs,
        // the state services screen three button-and-layout pairs.
        Toggle(Open(menu, R.id.btnHowAbuserIsPunished, DVHowAbuserIsPunishedActivity.class, R.string.how_abuser_is_punished),
                R.id.lblProtectiveOrder, R.id.lblProtectiveOrderDesc, R.id.lblRestrainingOrder, R.id.lblRestrainingOrderDesc);
        Toggle(Open(menu, R.id.btnStateServices, DVStateServicesActivity.class, R.string.state_services_for_victims),
                R.id.btnShelter, R.id.linearShelter, R.id.btnCrisisCenter, R.id.linearCrisisCenter,
                R.id.btnCrisisCenterAddresses, R.id.linearCrisisCenterAddresses);
    }

    /** Taps each section's button (pairs of button and section ids): the sections open, then close. */
    private void Toggle(Activity screen, int... ids) throws Exception {
        // The first pass opens every section and the second closes them, so every section must
        // start out GONE.
        for (boolean expand : new boolean[]{true, false}) {
            for (int i = 0; i < ids.length; i += 2) {
                View section = screen.findViewById(ids[i + 1]);
                // Before a tap, a section still shows its previous visibility.
                assertEquals(expand ? View.GONE : View.VISIBLE, section.getVisibility());
                screen.findViewById(ids[i]).performClick();
                // The expanded tag under R.id.expanded must already hold the new state right after
                // the click, while the visibility only has to change after the idle below.
                assertEquals(expand, section.getTag(R.id.expanded));
            }
            // All taps of a pass come before a single 1000 ms idle, and only then is each
            // section's final visibility checked.
            Idle(1000);
            for (int i = 0; i < ids.length; i += 2)
                assertEquals(expand ? View.VISIBLE : View.GONE, screen.findViewById(ids[i + 1]).getVisibility());
        }
    }

    @Test
    public void StateServicesMapMarksFiveCrisisCentresWithOrWithoutLocationAndWhileTheGeocoderWaits() throws Exception {
        DomesticViolenceActivity menu = DomesticViolence();
        AssertCrisisCentres(menu);
        // The second run denies fine location, so the map is checked both with and without that
        // permission; the GoogleMap stub throws SecurityException if the my-location layer is
        // enabled with neither location permission granted.
        shadowOf(_app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AssertCrisisCentres(menu);
    }

    /** Opens the state services screen while the geocoder is slow to answer, and checks its map. */
    private void AssertCrisisCentres(DomesticViolenceActivity menu) throws Exception {
        // A fresh one-count latch is needed for each run, since a CountDownLatch cannot be reset
        // once it reaches zero.
        FailingGeocoder.Answer = new CountDownLatch(1);
        DVStateServicesActivity screen = Open(menu, R.id.btnStateServices, DVStateServicesActivity.class, R.string.state_services_for_victims);
        // A one-element array lets the lambda hand the map out, as locals captured by a lambda
        // must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((WorkaroundMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.googleMapViolance)).getMapAsync(m -> map[0] = m);
        // The short idle lets the map callback run; the camera must still be unset while the latch
        // holds.
        Idle(100);
        assertNull("the screen waited for the geocoder", map[0].getLastCameraUpdate());
        // Releasing the latch lets the geocoder answer, after which the camera must move within
        // 5000 ms.
        FailingGeocoder.Answer.countDown();
        WaitFor("the camera", () -> map[0].getLastCameraUpdate() != null, 5000);
        List<MarkerOptions> markers = map[0].getMarkers();
        String[] centres = {"tbilisi", "gori", "qutaisi", "ozurgeti", "marneuli"};
        // Exactly five markers, in the same order as the centre names.
        assertEquals(centres.length, markers.size());
        for (int i = 0; i < centres.length; i++) {
            // Each coordinate is parsed from a string resource named after the centre, e.g.
            // tbilisi_center_latitude, and compared with a delta of 0, so it must match exactly.
            assertEquals(Double.parseDouble(Text(screen, centres[i] + "_center_latitude")), markers.get(i).getPosition().latitude, 0);
            assertEquals(Double.parseDouble(Text(screen, centres[i] + "_center_longtitude")), markers.get(i).getPosition().longitude, 0);
            assertEquals(Text(screen, centres[i] + "_center_marker_title"), markers.get(i).getTitle());
        }
        CameraUpdate camera = map[0].getLastCameraUpdate();
        // The final camera must target 41.9842, 44.1158 at zoom 6 in both runs, with or without
        // the location permission.
        assertEquals(41.9842, camera.getTarget().latitude, 0);
        assertEquals(44.1158, camera.getTarget().longitude, 0);
        assertEquals(6, camera.getZoom(), 0);
    }

    /**
     * Looks up a string resource by a name built at run time; an unknown name gives id 0, and
     * getString then throws Resources.NotFoundException.
     */
    private static String Text(Activity screen, String name) {
        return screen.getString(screen.getResources().getIdentifier(name, "string", screen.getPackageName()));
    }

    @Test
    public void HotLinesCallOnceCallPhoneIsGranted() throws Exception {
        DomesticViolenceActivity menu = DomesticViolence();
        DVHotLineActivity hotLine = Open(menu, R.id.btnFreeHotLine, DVHotLineActivity.class, R.string.free_hot_line_without_tags);
        hotLine.findViewById(R.id.btnDomesticViolenceHotLine).performClick();
        // With no denial set up, the first tap must start the call straight away.
        AssertCall(hotLine, "tel:116006");

        // After DenyCallPhoneOnce the screen is opened again, and the call is expected only once
        // GrantAsked has run.
        DenyCallPhoneOnce();
        hotLine = Open(menu, R.id.btnFreeHotLine, DVHotLineActivity.class, R.string.free_hot_line_without_tags);
        hotLine.findViewById(R.id.btnDomesticViolenceHotLine).performClick();
        GrantAsked(hotLine);
        AssertCall(hotLine, "tel:116006");

        // On the tobacco screen the deny-then-grant round is repeated on the same screen, without
        // reopening it.
        TobaccoHowToStopSmokingActivity quit = Open(Tobacco(), R.id.btnTobaccoControl, TobaccoHowToStopSmokingActivity.class, R.string.button_text_how_to_stop_smoking);
        quit.findViewById(R.id.btnTobaccoHotLine).performClick();
        AssertCall(quit, "tel:116001");
        DenyCallPhoneOnce();
        quit.findViewById(R.id.btnTobaccoHotLine).performClick();
        GrantAsked(quit);
        AssertCall(quit, "tel:116001");
    }

    private static void AssertCall(Activity screen, String number) {
        // getNextStartedActivity removes the intent it returns, so each check uses up one started
        // activity; if nothing was started, call is null and the next line throws
        // NullPointerException instead of failing an assertion.
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(number, call.getDataString());
    }

    @Test
    public void DisastersMenuOpensEachScreen() throws Exception {
        // The disasters menu opens each of its nine screens in turn, going Up from each.
        SafetyTipsActivity menu = Open(Main(), R.id.btnDisasters, SafetyTipsActivity.class, R.string.button_text_disasters);
        Up(Open(menu, R.id.btnEarthquake, STEarthQuakeActivity.class, R.string.st_earthquake));
        Up(Open(menu, R.id.btnFlood, STFloodActivity.class, R.string.st_flood));
        Up(Open(menu, R.id.btnFire, STFireActivity.class, R.string.st_fire));
        Up(Open(menu, R.id.btnLandslide, STLandSlideActivity.class, R.string.st_landslide));
        Up(Open(menu, R.id.btnStrongWind, STWindActivity.class, R.string.st_wind));
        Up(Open(menu, R.id.btnMudflow, STMudflowActivity.class, R.string.st_mudflow));
        Up(Open(menu, R.id.btnThunderstorm, STThunderstormActivity.class, R.string.st_thunderstorm));
        Up(Open(menu, R.id.btnChemicalHazards, STChemicalHazardsActivity.class, R.string.st_chemical_hazards));
        Up(Open(menu, R.id.btnGasPoisoning, STGasPoisoningActivity.class, R.string.st_gas_poisoning));
        Up(menu);
    }

    @Test
    public void DisastersMenuShowsOfflineAlertWhenServiceIsDown() throws Exception {
        MainActivity main = Main();
        SafetyTipsActivity menu = Open(main, R.id.btnDisasters, SafetyTipsActivity.class, R.string.button_text_disasters);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main); // as Android does, so only the menu listens
        // No alert may exist before the broadcast, so the one found after it can only be the
        // menu's answer.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A local connectivity-events broadcast reports the service down while the wider network
        // is up.
        LocalBroadcastManager.getInstance(menu).sendBroadcast(new Intent("connectivity-events")
                .putExtra("IsServiceAvailable", false).putExtra("IsGlobalAvailable", true));
        // The idle lets the receiver run and the dialog show on the main looper.
        Idle(100);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The alert's title must be the network_warning_title string.
        assertEquals(menu.getString(R.string.network_warning_title), shadowOf(alert).getTitle().toString());
    }

    @Test
    public void TobaccoMenuOpensEachScreen() throws Exception {
        // The tobacco menu opens each of its four screens and goes Up from each.
        TobaccoControlActivity menu = Tobacco();
        Up(Open(menu, R.id.btnSmokeForbiddenPlaces, TobaccoSmokeForbiddenPlacesActivity.class, R.string.button_text_smoke_forbidden_places));
        Up(Open(menu, R.id.btnKnowTheRule, TobaccoKnowTheRuleActivity.class, R.string.button_text_know_the_rule));
        Up(Open(menu, R.id.btnSmokeAndHealth, TobaccoAndHealthActivity.class, R.string.button_text_health));
        Up(Open(menu, R.id.btnTobaccoControl, TobaccoHowToStopSmokingActivity.class, R.string.button_text_how_to_stop_smoking));
        Up(menu);
    }

    @Test
    public void TobaccoLinksOpenTheBrowserInTheAppLanguage() throws Exception {
        TobaccoControlActivity menu = Tobacco();
        TobaccoSmokeForbiddenPlacesActivity places = Open(menu, R.id.btnSmokeForbiddenPlaces, TobaccoSmokeForbiddenPlacesActivity.class, R.string.button_text_smoke_forbidden_places);
        places.findViewById(R.id.btnWebSite).performClick();
        // Each website button must open its exact page URL, ending in language=en-US.
        AssertView(places, "http://www.ncdc.ge/Pages/User/Content.aspx?ID=007b9706-1a3d-45c7-9428-5bb9969bf501&language=en-US");

        TobaccoAndHealthActivity health = Open(menu, R.id.btnSmokeAndHealth, TobaccoAndHealthActivity.class, R.string.button_text_health);
        health.findViewById(R.id.btnWebSite).performClick();
        AssertView(health, "http://www.ncdc.ge/Pages/User/Documents.aspx?ID=45e67ffd-00c4-4e51-bfc5-99eb702e6962&language=en-US");
    }

    private static void AssertView(Activity screen, String url) {
        // Like AssertCall, this uses up the next started activity and throws NullPointerException
        // if there is none.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void TobaccoAndHealthTitleFollowsThePage() throws Exception {
        TobaccoAndHealthActivity health = Open(Tobacco(), R.id.btnSmokeAndHealth, TobaccoAndHealthActivity.class, R.string.button_text_health);
        ViewPager pager = health.findViewById(R.id.pager);
        // The pager must hold two pages with its indicator shown; Title must follow the page both
        // ways, first to page 1, then back to page 0.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(health.findViewById(R.id.indicator).isShown());
        pager.setCurrentItem(1);
        assertEquals(health.getString(R.string.button_text_when_you_stop_smoking), Title(health));
        pager.setCurrentItem(0);
        assertEquals(health.getString(R.string.button_text_health), Title(health));
    }

    @Test
    public void QuitAppButtonOpensStoreOrItsWebPage() throws Exception {
        TobaccoHowToStopSmokingActivity quit = Open(Tobacco(), R.id.btnTobaccoControl, TobaccoHowToStopSmokingActivity.class, R.string.button_text_how_to_stop_smoking);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents no
        // activity resolves, which is what lets the market link fail here.
        shadowOf(_app).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=ge.ncdc.tavsvanebeb", store = "market://details?id=ge.ncdc.tavsvanebeb";
        // At first only the web page resolves, so the tap must fall back to it, and no second
        // activity may be started.
        Resolvable(web);
        // Drops any activity already recorded, so the checks below see only what the tap starts.
        shadowOf(_app).clearNextStartedActivities();
        quit.findViewById(R.id.btnTobaccoMobApp).performClick();
        AssertView(quit, web);
        assertNull(shadowOf(quit).getNextStartedActivity());
        // Once the market URL resolves as well, the same tap must open it instead.
        Resolvable(store);
        quit.findViewById(R.id.btnTobaccoMobApp).performClick();
        AssertView(quit, store);
    }

    private void Resolvable(String url) {
        // Registers a ResolveInfo named Viewer for an ACTION_VIEW intent of exactly this URL, so
        // the package manager resolves that intent and no other.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "Viewer";
        shadowOf(_app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }
}
