/*
 * Presents state services for domestic-violence victims: three collapsible sections (shelter,
 * crisis center, crisis-center addresses) and a map with one marker for each of five crisis
 * centers. onCreate renders the texts from HTML string resources, then GetMapAsync finds the map
 * fragment, asks it for the map with this activity as callback and stops the outer ScrollView from
 * taking touches that land on the map. onMapReady stores the map in _googleMapViolence, applies
 * the saved map type, adds the markers from coordinate strings, and starts a background geocoder
 * lookup whose result sets the camera on the main thread. Each section keeps its open state in a
 * boolean tag under R.id.expanded.
 */
package mia.emergency_georgia_112;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import essentials.Common.ViewHelpers;
import essentials.CustomControls.DescriptiveButton;
import essentials.CustomControls.WorkaroundMapFragment;
import essentials.SettingsSaver.SharedPreferenceProperties;

import java.io.IOException;
import java.util.List;

/**
 * Implements OnMapReadyCallback so GetMapAsync can pass this activity to getMapAsync and receive
 * the map in onMapReady.
 */
public class DVStateServicesActivity extends AppCompatActivity implements OnMapReadyCallback {

    private DVStateServicesActivity _instance;
    /**
     * Outer scrolling container; the map touch listener tells it not to intercept the current
     * gesture, so drags on the map pan the map rather than scroll the page.
     */
    private ScrollView _scroll;
    private DescriptiveButton _btnShelter;
    private DescriptiveButton _btnCrisisCenter;
    private DescriptiveButton _btnCrisisCenterAddresses;
    private TextView _lblTbilisiCenter;
    /**
     * Address rows are DescriptiveButtons whose text goes in through SetName, unlike the plain
     * TextView used for the Tbilisi center above.
     */
    private DescriptiveButton _lblTbilisiAddress;
    private DescriptiveButton _lblKutaisiAddress;
    private DescriptiveButton _lblGoriAddress;
    private DescriptiveButton _lblOzurgetiAddress;
    private DescriptiveButton _lblMarneuliAddress;

    private TextView _lblShelterDesc;
    private TextView _lblCrisisCenterDesc;
    private LinearLayout _linearShelter;
    private LinearLayout _linearCrisisCenter;
    private LinearLayout _linearCrisisCenterAddresses;
    /**
     * Null until onMapReady stores the ready map; the camera Runnable later reads it from here on
     * the main thread.
     */
    private GoogleMap _googleMapViolence;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_dv_state_services);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvTitle = getSupportActionBar().getCustomView().findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.state_services_for_victims);

        _instance = this;

        _scroll = findViewById(R.id.scroll);
        _btnShelter = findViewById(R.id.btnShelter);
        _btnCrisisCenter = findViewById(R.id.btnCrisisCenter);
        _btnCrisisCenterAddresses = findViewById(R.id.btnCrisisCenterAddresses);

        _lblTbilisiCenter = findViewById(R.id.lblTbilisiCenter);
        _lblTbilisiAddress = findViewById(R.id.lblTbilisiAddress);
        _lblKutaisiAddress = findViewById(R.id.lblKutaisiAddress);
        _lblGoriAddress = findViewById(R.id.lblGoriAddress);
        _lblOzurgetiAddress = findViewById(R.id.lblOzurgetiAddress);
        _lblMarneuliAddress = findViewById(R.id.lblMarneuliAddress);

        _lblShelterDesc  = findViewById(R.id.lblShelterDesc);
        _lblCrisisCenterDesc = findViewById(R.id.lblCrisisCenterDesc);

        _linearShelter = findViewById(R.id.linearShelter);
        _linearCrisisCenter = findViewById(R.id.linearCrisisCenter);
        _linearCrisisCenterAddresses = findViewById(R.id.linearCrisisCenterAddresses);

        // The flags overload of Html.fromHtml exists only from API 24 (N); older systems get the
        // one-argument form, which parses in legacy mode.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            _lblShelterDesc.setText(Html.fromHtml(getResources().getString(R.string.shelter_body),Html.FROM_HTML_MODE_COMPACT));
            _lblTbilisiCenter.setText(Html.fromHtml(getResources().getString(R.string.tbilisi_crisis_center),Html.FROM_HTML_MODE_COMPACT));

            // The five address strings are parsed as HTML as well and become the name text of
            // their rows.
            _lblTbilisiAddress.SetName(Html.fromHtml(getResources().getString(R.string.tbilisi_center_address),Html.FROM_HTML_MODE_COMPACT));
            _lblKutaisiAddress.SetName(Html.fromHtml(getResources().getString(R.string.kutaisi_center_address),Html.FROM_HTML_MODE_COMPACT));
            _lblGoriAddress.SetName(Html.fromHtml(getResources().getString(R.string.gori_center_address),Html.FROM_HTML_MODE_COMPACT));
            _lblOzurgetiAddress.SetName(Html.fromHtml(getResources().getString(R.string.ozurgeti_center_address),Html.FROM_HTML_MODE_COMPACT));
            _lblMarneuliAddress.SetName(Html.fromHtml(getResources().getString(R.string.marneuli_center_address),Html.FROM_HTML_MODE_COMPACT));
        }else{
            _lblShelterDesc.setText(Html.fromHtml(getResources().getString(R.string.shelter_body)));
            _lblTbilisiCenter.setText(Html.fromHtml(getResources().getString(R.string.tbilisi_crisis_center)));

            _lblTbilisiAddress.SetName(Html.fromHtml(getResources().getString(R.string.tbilisi_center_address)));
            _lblKutaisiAddress.SetName(Html.fromHtml(getResources().getString(R.string.kutaisi_center_address)));
            _lblGoriAddress.SetName(Html.fromHtml(getResources().getString(R.string.gori_center_address)));
            _lblOzurgetiAddress.SetName(Html.fromHtml(getResources().getString(R.string.ozurgeti_center_address)));
            _lblMarneuliAddress.SetName(Html.fromHtml(getResources().getString(R.string.marneuli_center_address)));
        }

        if (_googleMapViolence != null){
            String mapType = SharedPreferenceProperties.GetMapType(_instance);

            if (mapType == null) _googleMapViolence.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            else if (mapType.equals("Hybrid"))  _googleMapViolence.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            else if (mapType.equals("None"))  _googleMapViolence.setMapType(GoogleMap.MAP_TYPE_NONE);
            else if (mapType.equals("Normal")) _googleMapViolence.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            else if (mapType.equals("Satellite"))   _googleMapViolence.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            else if (mapType.equals("Terrain"))  _googleMapViolence.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

        }

        // The map is only requested here and arrives later through onMapReady, so the section
        // listeners below are set up without waiting for it.
        GetMapAsync();

        // Seeded false before the listener exists: the handler unboxes the tag with a (boolean)
        // cast, and an unset tag would be null and throw NullPointerException on the first tap.
        _linearShelter.setTag(R.id.expanded, false);
        _btnShelter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler only reads the tag; taps alternate between open and closed only if
                // Collapse and Expand keep it updated.
                boolean expanded = ((boolean)_linearShelter.getTag(R.id.expanded));
                if (expanded){
                    ViewHelpers.Collapse(_linearShelter);
                }else{
                    ViewHelpers.Expand(_linearShelter);
                }
            }
        });

        // Same pattern for the crisis-center section: its tag is seeded before its first read.
        _linearCrisisCenter.setTag(R.id.expanded, false);
        _btnCrisisCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expanded = ((boolean)_linearCrisisCenter.getTag(R.id.expanded));
                if (expanded){
                    ViewHelpers.Collapse(_linearCrisisCenter);
                }else{
                    ViewHelpers.Expand(_linearCrisisCenter);
                }
            }
        });

        // Same seeding for the addresses section.
        _linearCrisisCenterAddresses.setTag(R.id.expanded, false);
        _btnCrisisCenterAddresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expanded = ((boolean)_linearCrisisCenterAddresses.getTag(R.id.expanded));
                if (expanded){
                    ViewHelpers.Collapse(_linearCrisisCenterAddresses);
                }else{
                    ViewHelpers.Expand(_linearCrisisCenterAddresses);
                }
            }
        });
    }

    /**
     * Any item, the up arrow included, finishes with RESULT_OK; super still runs after finish and
     * its value is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the map fragment with the ready map, on the main thread, after GetMapAsync
     * registered this activity. All map setup happens here because the map does not exist earlier.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // With a null map nothing is stored, so no markers are added and the camera is not moved.
        if (googleMap != null){

            // The outer catch swallows any failure during setup, such as a coordinate string that
            // Double.parseDouble rejects with NumberFormatException; steps finished before the
            // failure stay, and later ones, including the camera move, are skipped.
            try {
                _googleMapViolence = googleMap;
                // This needs a location permission. Without it the map shows no location dot, and
                // the map type, markers and camera below are still set.
                try {
                    _googleMapViolence.setMyLocationEnabled(true);
                } catch (SecurityException ex) {}
                // Turns off the built-in my-location button while leaving the location layer
                // requested above.
                _googleMapViolence.getUiSettings().setMyLocationButtonEnabled(false);

                String mapType = SharedPreferenceProperties.GetMapType(_instance);

                // A null saved type falls back to MAP_TYPE_NORMAL. The checks are exact and
                // case-sensitive, so a value such as "hybrid" matches none of the five names and
                // the map keeps the type it already has.
                if (mapType == null) _googleMapViolence.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                else if (mapType.equals("Hybrid"))  _googleMapViolence.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                else if (mapType.equals("None"))  _googleMapViolence.setMapType(GoogleMap.MAP_TYPE_NONE);
                else if (mapType.equals("Normal")) _googleMapViolence.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                else if (mapType.equals("Satellite"))   _googleMapViolence.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                else if (mapType.equals("Terrain"))  _googleMapViolence.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                _googleMapViolence.setContentDescription("\u00a0");

                // Coordinates are stored as strings in resources; Double.parseDouble reads them
                // with a dot as decimal separator whatever the device locale is.
                String latitude = getResources().getString(R.string.tbilisi_center_latitude);
                String longtitude = getResources().getString(R.string.tbilisi_center_longtitude);
                LatLng locationTbilisi = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longtitude));

                String latitudeGori = getResources().getString(R.string.gori_center_latitude);
                String longtitudeGori = getResources().getString(R.string.gori_center_longtitude);
                LatLng locationGori = new LatLng(Double.parseDouble(latitudeGori), Double.parseDouble(longtitudeGori));

                String latitudeQutaisi = getResources().getString(R.string.qutaisi_center_latitude);
                String longtitudeQutaisi = getResources().getString(R.string.qutaisi_center_longtitude);
                LatLng locationQutaisi = new LatLng(Double.parseDouble(latitudeQutaisi), Double.parseDouble(longtitudeQutaisi));

                String latitudeOzurgeti = getResources().getString(R.string.ozurgeti_center_latitude);
                String longtitudeOzurgeti = getResources().getString(R.string.ozurgeti_center_longtitude);
                LatLng locationOzurgeti = new LatLng(Double.parseDouble(latitudeOzurgeti), Double.parseDouble(longtitudeOzurgeti));

                String latitudeMarneuli = getResources().getString(R.string.marneuli_center_latitude);
                String longtitudeMarneuli = getResources().getString(R.string.marneuli_center_longtitude);
                LatLng locationMarneuli = new LatLng(Double.parseDouble(latitudeMarneuli), Double.parseDouble(longtitudeMarneuli));

                // One marker per center, each titled from its own string resource; the title shows
                // in the info window when the marker is tapped.
                _googleMapViolence.addMarker(new MarkerOptions().position(locationTbilisi)
                        .title(getResources().getString(R.string.tbilisi_center_marker_title)));

                _googleMapViolence.addMarker(new MarkerOptions().position(locationGori)
                        .title(getResources().getString(R.string.gori_center_marker_title)));

                _googleMapViolence.addMarker(new MarkerOptions().position(locationQutaisi)
                        .title(getResources().getString(R.string.qutaisi_center_marker_title)));

                _googleMapViolence.addMarker(new MarkerOptions().position(locationOzurgeti)
                        .title(getResources().getString(R.string.ozurgeti_center_marker_title)));

                _googleMapViolence.addMarker(new MarkerOptions().position(locationMarneuli)
                        .title(getResources().getString(R.string.marneuli_center_marker_title)));
                // Second LatLng for the same Gori coordinates, declared final so the background
                // Runnable can capture it as the fallback center.
                final LatLng goriLocation = new LatLng(Double.parseDouble(latitudeGori), Double.parseDouble(longtitudeGori));

                // getFromLocationName blocks the calling thread until the geocoder answers or
                // throws, so it runs on its own thread and the camera moves on the main one.
                final Geocoder geocoder = new Geocoder(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Starts at Gori and is replaced only when the lookup returns at least one
                        // address.
                        LatLng initialLocation = goriLocation;
                        List<Address> addressList = null;

                        // Center on Georgia when the geocoder finds it, otherwise on Gori
                        try {
                            // Asks for at most one match; a null or empty list leaves
                            // initialLocation unchanged.
                            addressList = geocoder.getFromLocationName("საქართველო", 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (addressList != null && !addressList.isEmpty()){
                            Address address = addressList.get(0);
                            initialLocation = new LatLng(address.getLatitude(), address.getLongitude());
                        }

                        // Zoom level 6 on the chosen point; a geocoder that throws leaves it on Gori.
                        final LatLng cameraLocation = initialLocation;
                        // Posts the camera move to the main thread's queue; by then
                        // _googleMapViolence holds the map set at the start of onMapReady.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _googleMapViolence.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 6));
                            }
                        });
                    }
                }).start();
            }
            catch (Exception er){

            }

        }

    }
    /**
     * Finds the map fragment in the layout and registers this activity for onMapReady; if the
     * fragment is missing, no map is requested and onMapReady never runs. It must run after
     * setContentView, which creates the fragment. Any exception is swallowed.
     */
    public void GetMapAsync(){

        try{
            // The cast needs the layout's fragment to be a WorkaroundMapFragment; any other class
            // throws ClassCastException, which the catch below swallows.
            WorkaroundMapFragment mapFragment = ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMapViolance));
            if (mapFragment != null){
                mapFragment.getMapAsync(this);
                // Called when the map is touched. The disallow flag lasts only for the current
                // gesture, so it is set again on every touch to keep the ScrollView from taking
                // drags meant for the map.
                mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                    @Override
                    public void onTouch() {
                        _scroll.requestDisallowInterceptTouchEvent(true);
                    }
                });
            }
        }
        catch (Exception ex){

        }

    }
}
