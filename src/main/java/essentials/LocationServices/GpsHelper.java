/*
 * Shares one location helper through Instance. It asks LocationManager for updates from the GPS
 * and network providers and re-sends each fix inside the app as a local "location-changed-events"
 * intent. Nothing is requested until Begin sets the working flag. Begin then schedules
 * TryGetLocation on a Timer, and every fix schedules it again three seconds later, so the choice
 * of provider is checked again and again. Timer tasks post to a Handler, so TryGetLocation runs on
 * the looper thread that built the helper. Stop clears the flag and the timestamps and removes the
 * listener; any task still pending then finds the flag false and does nothing.
 */
package essentials.LocationServices;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.LocalTime;
import org.joda.time.Seconds;

public class GpsHelper extends Service implements LocationListener {

    private static GpsHelper _instance;

    /**
     * Creates the helper lazily on the first call and keeps that call's context; later calls get
     * the same object and their context argument is ignored.
     */
    public static GpsHelper Instance(Context context) {

        if (_instance == null){
            _instance  = new GpsHelper(context);
        }
        return _instance;
    }

    private Context _context;

    // flag for GPS status
    private boolean _isGpsWorking;

    // The minimum distance to change Updates in meters
    private static long MinDistanceChangeForUpdates= 100L;

    // The minimum time between updates in milliseconds
    private static long MinTimeBwUpdates;

    // Declaring a Location Manager
    private LocationManager _locationManager;

    // Declaring a Timer
    private Timer _timer = new Timer();

    // Declaring a Handler
    private final Handler _myHandler = new Handler();

    /**
     * Local time of the last fix whose provider is "gps". It stays null until such a fix arrives
     * and is reset by Stop; TryGetLocation uses its age to pick providers.
     */
    private LocalTime _gpsGetTime;

    /**
     * Time of the first GPS update request since Begin or Stop. While it is null, TryGetLocation
     * always requests GPS when that provider is enabled.
     */
    private LocalTime _gpsRequestTime;

    public GpsHelper(Context context) {

        this._context = context;

        // getting GPS status
        _locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);

        // The working flag is still false here, so this call returns at once; updates start only
        // after Begin.
        TryGetLocation();
    }


    public void onLocationChanged(Location location) {

        if (location != null) {
            try {
                String provider = location.getProvider();
                Double lat = location.getLatitude();
                Double lon = location.getLongitude();
                float acc = location.getAccuracy();

                Intent intent = new Intent("location-changed-events");
                intent.putExtra("provider", provider);
                intent.putExtra("latitude", lat);
                intent.putExtra("longtitude", lon);
                intent.putExtra("accuracy", acc);
                // this helper is created directly, not started as a service, so it has no context of its own
                LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);

                // Only fixes from the GPS provider refresh the GPS timestamp, so network fixes
                // alone let it age past the 10-second limit used in TryGetLocation.
                if (provider.toLowerCase().equals("gps")) {
                    _gpsGetTime = LocalTime.now();
                }


                // Every delivered fix queues another provider check three seconds later, which
                // keeps TryGetLocation running for as long as fixes keep coming.
                _timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // post a runnable to the handler
                        _myHandler.post(updateRunnable);
                    }
                }, 1000 * 3);

            } catch (Exception e) {
            }
        }
    }


    // update location provider
    final Runnable updateRunnable = new Runnable() {

        public void run() {
            TryGetLocation();
        }
    };

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        Begin();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void Begin() {

        try {

            // The flag makes repeated calls, including those from onProviderEnabled, schedule only
            // one start task; after Stop has cleared it, Begin can restart the cycle.
            if (!_isGpsWorking) {
                _isGpsWorking = true;
                _timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // post a runnable to the handler
                        _myHandler.post(updateRunnable);
                    }
                }, 500);
            }
        } catch (Exception e) {

        }
    }

    public void Stop() {
        try {

            // Clearing both timestamps makes the next Begin behave like a first start: GPS is
            // requested again and the network provider is used until a GPS fix comes in.
            _isGpsWorking = false;
            _gpsGetTime = null;
            _gpsRequestTime = null;

            if (_locationManager != null) {
                _locationManager.removeUpdates(this);
            }
        } catch (Exception e) {
        }
    }

    private void TryGetLocation() {

        try {

            if (!_isGpsWorking) return;

            // getting GPS status
            boolean isGPSEnabled = _locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            boolean isNetworkEnabled = _locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // -1 marks "no GPS fix yet", so the 0-to-10-second GPS window below cannot match.
            double lastGpsRequestSeconds = -1;
            if (_gpsGetTime != null) {
                lastGpsRequestSeconds = Seconds.secondsBetween(_gpsGetTime, LocalTime.now()).getSeconds();
            }

            // GPS is requested on the first pass, or when the last GPS fix is 1 to 10 whole
            // seconds old. For example, a fix 5 s ago renews the GPS request. A fix in the same
            // second (0 s) or 15 s ago does not renew it once a request has been made.
            // MinTimeBwUpdates is never assigned, so its value is 0 ms.
            if (isGPSEnabled && (_gpsRequestTime == null || (lastGpsRequestSeconds > 0 && lastGpsRequestSeconds <= 10))) {
                _locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        MinTimeBwUpdates,
                        MinDistanceChangeForUpdates, this);
                _gpsRequestTime = LocalTime.now();
            }

            // The network provider is requested while there is no GPS fix, or when the last one is
            // older than 10 s. A fix 15 s ago brings in network updates; a fix 5 s ago does not.
            // Exceptions from either request, such as a missing location permission, are
            // swallowed.
            if (isNetworkEnabled && (_gpsGetTime == null || lastGpsRequestSeconds > 10)) {
                _locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        MinTimeBwUpdates,
                        MinDistanceChangeForUpdates, this);
            }


        } catch (Exception e) {
        }
    }
}
