/*
 * Drives the main emergency screen: a map, a coordinates label and three actions (call, chat,
 * silent SOS), each of which sets _locationInvoker and then runs a location-settings check before
 * opening the matching screen. The check runs asynchronously through the GoogleApiClient, which
 * onStart connects and onStop disconnects, and its callback passes a ready or not-ready flag to
 * ShowActivity, which reads the invoker set by the last click. Location fixes arrive as local
 * broadcasts while the fragment is resumed; they update the label and move the camera once. The
 * map type comes from a stored preference and is applied when the map becomes ready or when
 * UpdateMapType is called.
 */
package fragments.MainFragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import essentials.Enums.LocationInvoker;
import essentials.LocationServices.GpsHelper;
import essentials.SettingsSaver.SharedPreferenceProperties;

import mia.emergency_georgia_112.CallActivity;
import mia.emergency_georgia_112.ChatActivity;
import mia.emergency_georgia_112.R;
import mia.emergency_georgia_112.SilentSosActivity;

public class HomeFragment extends Fragment implements OnMapReadyCallback {

    private Context _context;
    private View _homeView;
    private TextView _lblCoordinates;
    private GoogleMap _googleMap;
    private LinearLayout _linearCall;
    private LinearLayout _linearChat;
    private LinearLayout _linearSos;
    /**
     * Starts true so that the first location fix moves the camera; AnimateGoogleMap clears it, so
     * later fixes only update the label.
     */
    private boolean _oneTimeCameraAnimate = true;
    /**
     * Set to the most recently created view owner in onCreateView; Instance() returns null until
     * then, and nothing in this class clears it when the fragment goes away.
     */
    private static HomeFragment _instance;
    public static HomeFragment Instance(){
        return _instance;
    }
    /**
     * Records which action started the pending settings check; ShowActivity reads it when the
     * asynchronous result arrives, so a second click before that result replaces it.
     */
    private LocationInvoker _locationInvoker;
    private LayoutInflater _inflater;

    /**
     * Request code for startResolutionForResult; the answer to the enable-location dialog is
     * delivered to the hosting activity with this code.
     */
    private static final int GPS_ALERT_SUB_ACTIVITY = 1;
    /**
     * Request code for the CALL_PHONE permission request, public so code outside this class can
     * match it in the permission result.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 2;
    /**
     * Built in onCreateView with only the location API; LocationSettingsRequest passes it to
     * checkLocationSettings, and it is connected between onStart and onStop.
     */
    public GoogleApiClient client;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        _context = getContext();
        _inflater = inflater;
        _instance = this;

        _homeView = inflater.inflate(R.layout.fragment_home, container, false);

        try {
            _lblCoordinates = _homeView.findViewById(R.id.lblCoordinates);

            _linearCall = _homeView.findViewById(R.id.linearCall);
            _linearChat = _homeView.findViewById(R.id.linearChat);
            _linearSos = _homeView.findViewById(R.id.linearSos);

            client = new GoogleApiClient.Builder(_context).addApi(LocationServices.API).build();

            // On a first creation the map is not ready yet and this block is skipped; it only acts
            // when the view is recreated while the fragment still holds a map.
            if(_googleMap != null){
                String mapType = SharedPreferenceProperties.GetMapType(_context);
                // A missing preference gives the normal map; any string other than the five
                // handled leaves the current map type unchanged.
                if(mapType == null)
                    _googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                else if(mapType.equals("Hybrid")){
                    _googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                else if(mapType.equals("None")){
                    _googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                }

                else if(mapType.equals("Normal")){
                    _googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }

                else if(mapType.equals("Satellite")){
                    _googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }

                else if(mapType.equals("Terrain")){
                    _googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }
            }

            // ფუნქციები ღილაკებზე
            _linearCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _locationInvoker = LocationInvoker.VoiceCall;
                    CheckGpsAndShowActivity();
                }
            });
            _linearChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _locationInvoker = LocationInvoker.Chat;
                    CheckGpsAndShowActivity();
                }
            });
            _linearSos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The silent SOS asks for confirmation first: only Yes sets the invoker and
                    // starts the check, while No just cancels the dialog.
                    AlertDialog.Builder bld = new AlertDialog.Builder(_context, R.style.MyDialogTheme);
                    bld.setTitle(getResources().getString(R.string.attention));
                    bld.setMessage(getResources().getString(R.string.operation_pre_question));
                    bld.create();


                    bld.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            _locationInvoker = LocationInvoker.SilentSos;
                            CheckGpsAndShowActivity();
                        }
                    });
                    bld.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    bld.show();

                }
            });

            // რუკის გამოძახება
            GetMapAsync();

        } catch (Exception ex) {}

        // Falls back to an empty view so that a null view is not returned to the pager.
        if (_homeView == null) {
            _homeView = new View(getContext());
        }

        return _homeView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // checkLocationSettings uses this client, which stays connected from here until onStop.
        client.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        client.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Fixes are only received while resumed, so the label shows the last fix that arrived
            // while the screen was visible.
            LocalBroadcastManager.getInstance(_context).registerReceiver(_locationReceiver, new IntentFilter("location-changed-events"));
        }catch(Exception ex){}
    }

    @Override
    public void onPause() {
        try{
            LocalBroadcastManager.getInstance(_context).unregisterReceiver(_locationReceiver);
        }catch(Exception ex){}
        super.onPause();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if(googleMap != null){

            try {
                _googleMap = googleMap;

                // Needs location permission. Without it the map shows no location layer, and the
                // rest of the setup still runs.
                try {
                    _googleMap.setMyLocationEnabled(true);
                } catch (SecurityException ex) {}
                _googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                _googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        // With this invoker, ShowActivity opens no screen; it only starts
                        // GpsHelper when location is ready.
                        _locationInvoker = LocationInvoker.GoogleMapMyLocationClick;
                        CheckGpsAndShowActivity();
                        // Returning false keeps the map's default action of moving the camera to
                        // the user's location.
                        return false;
                    }
                });

                // Same mapping as in onCreateView and UpdateMapType: null gives the normal map,
                // and an unknown value leaves the type as it is.
                String mapType = SharedPreferenceProperties.GetMapType(_context);
                if(mapType == null)
                    _googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                else if(mapType.equals("Hybrid")){
                    _googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                else if(mapType.equals("None")){
                    _googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                }

                else if(mapType.equals("Normal")){
                    _googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }

                else if(mapType.equals("Satellite")){
                    _googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }

                else if(mapType.equals("Terrain")){
                    _googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }

                _googleMap.setContentDescription(_context.getResources().getString(R.string.map));

            } catch (Exception ex) {

            }

        }

    }

    // ამ ფუნქციას მოვუწოდებთ მხოლოდ ერთხელ, იმ დროს,
    // როდესაც ბროდქასტ მიმღებიდან მოიპოვება
    // მომხმარებლის პოზიცია
    public void AnimateGoogleMap(Double latitude, Double longitude) {
        // Centres at zoom 13 on the first fix; for example, a broadcast with 41.7, 44.8 moves
        // there once. A fix that arrives before the map is ready leaves the flag set, so the first
        // fix after onMapReady still animates.
        try {
            if (_googleMap != null && _oneTimeCameraAnimate) {
                _oneTimeCameraAnimate = false;
                CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 13);
                _googleMap.animateCamera(zoom);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Looks up the map fragment declared in the layout by its id; if it is not found, onMapReady
     * never runs and _googleMap stays null.
     */
    public void GetMapAsync() {
        try {
            SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.googleMap);
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }
        } catch (Exception ex) {}
    }

    /**
     * Reapplies the stored map type after it changes; before the map is ready it does nothing,
     * because onMapReady reads the preference itself.
     */
    public void UpdateMapType(){
        if(_googleMap == null)
            return;

        String mapType = SharedPreferenceProperties.GetMapType(_context);
        if(mapType == null)
            _googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        else if(mapType.equals("Hybrid")){
            _googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        else if(mapType.equals("None")){
            _googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        }

        else if(mapType.equals("Normal")){
            _googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        else if(mapType.equals("Satellite")){
            _googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }

        else if(mapType.equals("Terrain")){
            _googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
    }

    /**
     * The decision is made in the callback, not here: SUCCESS opens the screen with location
     * ready, RESOLUTION_REQUIRED shows the system enable dialog and opens nothing yet, and any
     * other code opens it as not ready.
     */
    public void CheckGpsAndShowActivity(){
        try {
            // If LocationSettingsRequest returned null, this call throws and the outer catch ends
            // the click without any visible result.
            LocationSettingsRequest().setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:

                            ShowActivity(true);

                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                status.startResolutionForResult(getActivity(), GPS_ALERT_SUB_ACTIVITY);
                            } catch (IntentSender.SendIntentException e) {
                            }
                            break;
                        default:
                            // Any status code other than SUCCESS and RESOLUTION_REQUIRED means
                            // location can't be turned on, and is handled as GPS not ready.
                            ShowActivity(false);
                            break;
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Starts GpsHelper only when location is ready, then branches on _locationInvoker: chat opens
     * whatever gpsReady is, a voice call opens CallActivity when ready and otherwise takes the
     * direct 112 call path, silent SOS opens only when ready, and any other invoker opens nothing.
     */
    public void ShowActivity(boolean gpsReady) {
        if (gpsReady) {
            GpsHelper.Instance(getActivity()).Begin();
        }

        if (_locationInvoker == LocationInvoker.Chat) {
            Intent intent = new Intent(_context, ChatActivity.class);
            startActivity(intent);
        }

        else if (_locationInvoker == LocationInvoker.VoiceCall) {
            if (gpsReady) {
                Intent intent = new Intent(_context, CallActivity.class);
                startActivity(intent);
            }
            else{
                // Without location the call screen is skipped and the phone dials 112 directly,
                // after asking for CALL_PHONE if it has not been granted.
                RequestCallPhonePermission();
            }
        }

        else if (_locationInvoker == LocationInvoker.SilentSos) {
            if (gpsReady) {
                Intent intent = new Intent(_context, SilentSosActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Describes high-accuracy updates every 30 000 ms, with 5 000 ms as the fastest rate, and
     * checks them against the device's location settings; returns null if building or sending the
     * check throws.
     */
    public PendingResult<LocationSettingsResult> LocationSettingsRequest() {
        PendingResult<LocationSettingsResult> result = null;
        try {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
            result = LocationServices.SettingsApi.checkLocationSettings(client, builder.build());
        } catch (Exception e) {}

        return result;
    }

    /**
     * Handles "location-changed-events" broadcasts while registered in onResume; the latitude and
     * "longtitude" extras default to 0 when absent, so such a broadcast shows "0.0   0.0" and, if
     * it is the first fix, moves the camera to 0, 0.
     */
    private BroadcastReceiver _locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String provider = intent.getStringExtra("provider");
                Double lat = intent.getDoubleExtra("latitude", 0);
                Double lng = intent.getDoubleExtra("longtitude", 0);
                float accuracy = intent.getFloatExtra("accuracy", 0);

                _lblCoordinates.setVisibility(View.VISIBLE);
                // Three spaces separate the values, so 41.7 and 44.8 give "41.7   44.8".
                _lblCoordinates.setText(Double.toString(lat) + "   " + Double.toString(lng));

                AnimateGoogleMap(lat, lng);

            } catch (Exception ex) {}
        }
    };

    // call functions
    public void RequestCallPhonePermission() {
        try {
            // Only reached when location is not ready; if the permission is already granted, the
            // call starts at once.
            int permissionCheck = ContextCompat.checkSelfPermission(_context, android.Manifest.permission.CALL_PHONE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Asked for after an earlier denial too; the call follows from the host's result.
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
            } else {
                try {
                    StartEmergencyCall();
                } catch (SecurityException ex) {}
            }
        } catch (Exception ex) {}
    }

    public void StartEmergencyCall() {
        try {
            // ACTION_CALL dials 112 without showing the dialer and needs CALL_PHONE; without that
            // permission the SecurityException is swallowed and nothing happens.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:112")));
        } catch (SecurityException ex) {}
    }
}
