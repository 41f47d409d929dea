package mia.emergency_georgia_112;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.ApiServer;

import essentials.Common.Global;
import essentials.DB.SQLite;
import essentials.Fcm.MyFirebaseMessagingService;
import essentials.LocationServices.GpsHelper;
import essentials.Network.Connectivity;
import essentials.SettingsSaver.SettingsManager;
import essentials.SettingsSaver.SharedPreferenceProperties;

import fragments.MainFragments.HomeFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * Starts the API stand-in on a free port, points the app's saved server address at it and clears
 * the app's singletons, so every test begins like a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String NUMBER = "555123456";
    protected static final String USERNAME = "995" + NUMBER;

    protected ApiServer _server;
    protected Application _app;
    protected long _userId;

    @Before
    public void StartServer() throws Exception {
        _app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{SQLite.class, GpsHelper.class, MainActivity.class, HomeFragment.class,
                ChatActivity.class, LauncherActivity.class, RegistrationActivity.class, AccessCodeActivity.class})
            SetStatic(c, "_instance", null);
        SetStatic(MainActivity.class, "_isActive", false);
        SetStatic(ChatActivity.class, "_isActive", false);
        SetStatic(Connectivity.class, "_oneTimeNotification", false);
        SetStatic(LocalBroadcastManager.class, "mInstance", null);
        new SettingsManager(_app);

        _server = ApiServer.Start(0);
        SharedPreferenceProperties.SaveServerAddress(_app, "http://127.0.0.1:" + _server.GetPort());
        SharedPreferenceProperties.SaveApplicationLanguage(_app, "en");
        shadowOf(_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) _app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void StopServer() {
        _server.Stop();
    }

    private static void SetStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Registers and activates the user on the server, and saves what sign-up saves. */
    protected void Registered() throws Exception {
        _userId = Long.parseLong(Post("/api/Registration", "{\"USERNAME\":\"" + NUMBER + "\"}").trim());
        String code = _server.GetLastSms(NUMBER).substring(14, 18);
        JSONObject activation = new JSONObject(Post("/api/UserActivation",
                "{\"UserName\":\"" + NUMBER + "\",\"UserId\":\"" + _userId + "\",\"ActivationCode\":\"" + code + "\"}"));
        SharedPreferenceProperties.SaveUsername(_app, USERNAME);
        SharedPreferenceProperties.SaveUserId(_app, _userId);
        SharedPreferenceProperties.SaveWebApiToken(_app, activation.getString("Token"));
    }

    private String Post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + _server.GetPort() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** Starts the app from its launcher, as Android would, and returns the screen it opens. */
    protected <T extends Activity> T StartApp(Class<T> expected) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        return Next(launcher, expected);
    }

    /** Builds the screen that the last action started, checking that it is the expected one. */
    protected <T extends Activity> T Next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Clicks the view with the given id, checks that it opened the expected screen with the given title, and returns it. */
    protected <T extends AppCompatActivity> T Open(Activity from, int viewId, Class<T> expected, int titleId) {
        from.findViewById(viewId).performClick();
        T screen = Next(from, expected);
        assertEquals(screen.getString(titleId), Title(screen));
        return screen;
    }

    /** The title shown in the screen's custom action bar. */
    protected static String Title(AppCompatActivity screen) {
        return ((TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Presses Up in the action bar and checks that the screen closes. */
    protected static void Up(Activity screen) {
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    /** Takes CALL_PHONE away as from a user who denied it once, so that Android expects a rationale. */
    protected void DenyCallPhoneOnce() {
        shadowOf(_app).denyPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(_app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
    }

    /** Checks that the screen asked for CALL_PHONE, then grants it as the user does. */
    protected void GrantAsked(Activity screen) {
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction()); // not a call
        shadowOf(_app).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Runs the main looper until the condition holds, letting background work and timers run. */
    protected void WaitFor(String what, Condition condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.Holds())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given real time. */
    protected void Idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Delivers a GPS fix once GpsHelper listens for one. */
    protected void Fix(double latitude, double longitude, float accuracy) throws Exception {
        final LocationManager manager = (LocationManager) _app.getSystemService(Context.LOCATION_SERVICE);
        WaitFor("GPS updates requested", () -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(), 5000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a push message to the app's messaging service, as the push service would. */
    protected void Push(String type, String guid, String text) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("type", type).putExtra("guid", guid).putExtra("key", text);
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    /** The SOS text the app builds for a fix of the given type. */
    protected String SosText(double latitude, double longitude, float accuracy, String type) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        return Global.GenerateTextSos(_app, location, type);
    }

    /**
     * A geocoder that fails, as one without a backend or network does (Robolectric's waits 15 s, then fails): at once,
     * or, while a test holds Answer closed, once the test opens it (5 s at most).
     */
    @Implements(Geocoder.class)
    public static class FailingGeocoder {
        static CountDownLatch Answer = new CountDownLatch(0);

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws IOException, InterruptedException {
            Answer.await(5, TimeUnit.SECONDS);
            throw new IOException("no geocoder");
        }
    }

    protected interface Condition {
        boolean Holds() throws Exception;
    }
}
