/*
 * Robolectric tests of the home tab's map inside MainActivity, reached through HomeFragment's
 * child fragment manager. OpenHome registers, starts the main screen and waits for getMapAsync to
 * hand back the GoogleMap into _map, so each test can assert on its type, camera and my-location
 * state. One test feeds location fixes through Fix; the other picks a map type in
 * SettingsActivity's dialog and checks the preference, the settings label and the live map.
 */
package mia.emergency_georgia_112;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import essentials.SettingsSaver.SharedPreferenceProperties;

import fragments.MainFragments.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home tab's map: the user's position and the map type chosen in the settings.
 */
public class MapTest extends AppTestBase {
    private MainActivity _main;
    /**
     * Set from the getMapAsync callback; the WaitFor in OpenHome holds each test back until it is
     * non-null.
     */
    private GoogleMap _map;

    @Before
    public void OpenHome() throws Exception {
        Registered();
        _main = StartApp(MainActivity.class);
        SupportMapFragment fragment = (SupportMapFragment) HomeFragment.Instance().getChildFragmentManager().findFragmentById(R.id.googleMap);
        fragment.getMapAsync(googleMap -> _map = googleMap);
        WaitFor("the map", () -> _map != null, 5000);
    }

    @Test
    public void LocationShowsTheCoordinatesAndMovesTheCameraOnce() throws Exception {
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, _map.getMapType());
        assertTrue(_map.isMyLocationEnabled());

        // The label shows latitude and longitude separated by three spaces, and the first fix also
        // moves the camera to that latitude.
        Fix(41.7151, 44.8271, 5f);
        TextView coordinates = _main.findViewById(R.id.lblCoordinates);
        assertEquals(View.VISIBLE, coordinates.getVisibility());
        assertEquals("41.7151   44.8271", coordinates.getText().toString());
        assertEquals(41.7151, _map.getLastCameraUpdate().getTarget().latitude, 1e-9);

        Fix(42.2679, 42.6946, 5f);
        assertEquals("42.2679   42.6946", coordinates.getText().toString());
        // The second fix updates the label but the camera move count stays at 1, so only the first
        // fix moves the camera.
        assertEquals(1, _map.getCameraMoveCount());
    }

    @Test
    public void MapTypeChosenInTheSettingsIsSavedShownAndTakenByTheHomeMap() throws Exception {
        _main.findViewById(R.id.btnSettings).performClick();
        SettingsActivity settings = Next(_main, SettingsActivity.class);
        settings.findViewById(R.id.btnMapView).performClick();

        ListView types = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lstItems);
        // Position 2 is checked before any choice; clicking position 3 saves "Satellite", updates
        // the row's description and switches the home map that is already open.
        assertEquals(2, types.getCheckedItemPosition());
        types.performItemClick(null, 3, 3);
        assertEquals("Satellite", SharedPreferenceProperties.GetMapType(_app));
        TextView shown = settings.findViewById(R.id.btnMapView).findViewById(R.id.lblDescription);
        assertEquals("Satellite", shown.getText().toString());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, _map.getMapType());
    }
}
