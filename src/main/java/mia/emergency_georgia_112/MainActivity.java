/*
 * Hosts the main screen after registration: a five-tab pager, runtime permission requests, and an
 * activation dialog while no web API token is stored. Receivers for local broadcasts turn
 * background results into UI changes: an offline alert, the unread badge on tab 1, closing the
 * activation dialog and dismissing the loading indicator. An SMS Retriever receiver fills the
 * access-code field from an incoming message. All receivers are registered in onResume and removed
 * in onPause. The static _instance, set in onCreate, is the context that receivers, tasks and
 * Instance() use. _isActive is true only between onResume and onPause.
 */
package mia.emergency_georgia_112;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.material.tabs.TabLayout;
import com.rahimlis.badgedtablayout.BadgedTabLayout;

import essentials.Common.Loading;
import essentials.DB.DBRows.BroadcastsRow;
import essentials.DB.SQLite;
import essentials.HttpMethods.CheckConnectivityAsync;
import essentials.HttpMethods.Emuns.ContactTypeEnum;
import essentials.HttpMethods.HttpParams;
import essentials.HttpMethods.Registration;
import essentials.HttpMethods.UserActivation;
import essentials.HttpMethods.UserContacts;
import essentials.LocationServices.GpsHelper;
import essentials.Network.Connectivity;
import essentials.SettingsSaver.SharedPreferenceProperties;

import fragments.MainFragments.CustomAdapter;
import fragments.MainFragments.HomeFragment;
import fragments.MainFragments.ProfileFragment;

public class MainActivity extends AppCompatActivity {

    /**
     * The four request codes rise from 1000 to 1003 in the order the permissions are asked.
     * onRequestPermissionsResult compares codes with < to decide which later permissions still
     * need asking, so new codes must keep this order.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1000;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1001;
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1002;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1003;

    private ViewPager _viewPager;
    /**
     * Request code handed to the Play Services error dialog in CheckPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Last activity that ran onCreate. Receivers, permission calls, dialogs and tasks use it as
     * their Context, and it stays null until the first onCreate.
     */
    private static MainActivity _instance;
    private HomeFragment _homeFragment;
    private BadgedTabLayout _tabLayout;
    /**
     * Replaced on each valid OK press in the activation dialog. CancelLoading dismisses whichever
     * one is current.
     */
    private Loading _loading;
    /**
     * Set only when ActivatePopUp builds the dialog, so it stays null once the user is activated.
     */
    private EditText _txAccessCode;
    private AlertDialog _dialog;
    /**
     * Static so other classes can check, through IsActive(), whether the screen is in the
     * foreground. onResume sets it and onPause clears it.
     */
    private static Boolean _isActive = false;
    /**
     * Request code that onActivityResult checks to forward a location-settings result to
     * HomeFragment.
     */
    private static final int GPS_ALERT_SUB_ACTIVITY = 1;

    /**
     * Handles "connectivity-events". Missing extras read as false, so a broadcast without them is
     * treated as fully offline. ProfileFragment.LateCheckAndSave runs only when the service flag
     * is true.
     */
    private BroadcastReceiver _connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isServiceAvailable = intent.getBooleanExtra("IsServiceAvailable", false);
            boolean isGlobalAvailable = intent.getBooleanExtra("IsGlobalAvailable", false);
            Connectivity connectivity = new Connectivity();
            connectivity.SetGlobalAvailable(isGlobalAvailable);
            connectivity.SetServiceAvailable(isServiceAvailable);
            connectivity.OfflineAlert(_instance);
            if (isServiceAvailable)
                ProfileFragment.LateCheckAndSave(_instance);
        }
    };

    /**
     * Ignores the intent's contents and recounts unread rows from the database on every
     * "unread-broadcasts-count-events". A count of 0 passes null, which clears the badge on tab 1.
     */
    private BroadcastReceiver _unreadBroadcastsCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long unreadBroadcasts = BroadcastsRow.CountUnReadBroadcasts(context);
            if (unreadBroadcasts > 0)
                _tabLayout.setBadgeText(1, String.valueOf(unreadBroadcasts));
            else
                _tabLayout.setBadgeText(1, null);
        }
    };

    private BroadcastReceiver _userActivatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is read as a long and narrowed to int. A missing extra gives -1 and falls
            // to the default retry toast. Code 0 means success and closes the activation dialog,
            // and code 2 shows the access_code_diff message.
            int result_receiver_code = (int) intent.getLongExtra("resultCode", -1);
            switch (result_receiver_code) {
                case 0:
                    if (_dialog != null && _dialog.isShowing()) {
                        _dialog.cancel();
                    }
                    break;
                case 2:
                    Toast.makeText(_instance, getResources().getString(R.string.access_code_diff), Toast.LENGTH_SHORT).show();
                default:
                    Toast.makeText(_instance, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private BroadcastReceiver _cancelLoadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CancelLoading();
        }
    };

    /**
     * Registered with the system rather than LocalBroadcastManager because SMS Retriever
     * broadcasts come from Play services. Status codes other than SUCCESS, such as a timeout, are
     * ignored.
     */
    private BroadcastReceiver _otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        String otpSms = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // _txAccessCode is null when no activation dialog was built. The code is
                        // the four characters at indices 14 to 17 of the SMS text, which matches
                        // the 4-character check on the OK button; a shorter SMS is ignored.
                        if (otpSms.length() >= 18 && _txAccessCode != null) {
                            String accessCode = otpSms.substring(14, 18);
                            _txAccessCode.setText(accessCode);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Returns null before any MainActivity has been created.
     */
    public static MainActivity Instance() {
        return _instance;
    }

    public static Boolean IsActive() {
        return _isActive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);
        _instance = this;
        // A launch intent carrying "notification_sent" = true opens tab 1 instead of tab 0.
        boolean notificationSent = getIntent().getBooleanExtra("notification_sent", false);
        // The database singleton is initialised before the tabs are built, so fragment pages can
        // use it.
        SQLite.Instance(_instance);
        int tabIndex = 0;
        if (notificationSent)
            tabIndex = 1;
        // Everything after this point shares one try block. An exception in any step silently
        // skips all the steps after it.
        try {
            SetupTabs(tabIndex);
            // Each permission gets its own request code. Location starts GPS right away if already
            // granted; otherwise it starts from onRequestPermissionsResult. Android opens only the
            // first missing one; onRequestPermissionsResult asks for the rest in turn.
            RequestPermission(Manifest.permission.ACCESS_FINE_LOCATION, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            RequestPermission(Manifest.permission.SEND_SMS, MY_PERMISSIONS_REQUEST_SEND_SMS);
            RequestPermission(Manifest.permission.READ_PHONE_STATE, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            // Returns at once when a web API token is already stored, so the dialog appears only
            // for users who are not yet activated.
            ActivatePopUp();
            String fcmToken = SharedPreferenceProperties.GetFcmToken(this);
            Long userId = SharedPreferenceProperties.GetUserId(this);
            // The FCM token is sent as a DeviceId contact only when a non-zero user id and a
            // non-empty token are both stored.
            if (userId != 0 && fcmToken != null && !fcmToken.equals("")) {
                UserContacts userContacts = new UserContacts(this, ContactTypeEnum.DeviceId);
                userContacts.execute(fcmToken, userId.toString());
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each registration here is matched by an unregister in onPause.
        try {
            _isActive = true;
            LocalBroadcastManager.getInstance(this).registerReceiver(_connectivityReceiver, new IntentFilter("connectivity-events"));
            LocalBroadcastManager.getInstance(this).registerReceiver(_unreadBroadcastsCountReceiver, new IntentFilter("unread-broadcasts-count-events"));
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            registerReceiver(_otpReceiver, intentFilter);
            LocalBroadcastManager.getInstance(this).registerReceiver(_userActivatedReceiver, new IntentFilter("user-activation-events"));
            LocalBroadcastManager.getInstance(this).registerReceiver(_cancelLoadingReceiver, new IntentFilter("cancel-loading-events"));
        } catch (Exception ex) {

        } finally {
            // Placed in finally so the connectivity check starts even if a receiver registration
            // throws.
            new CheckConnectivityAsync(_instance).execute(HttpParams.SERVER_ADDRESS);
        }
    }

    @Override
    public void onPause() {
        try {
            _isActive = false;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(_connectivityReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(_unreadBroadcastsCountReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(_userActivatedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(_cancelLoadingReceiver);
            unregisterReceiver(_otpReceiver);
            // GPS is stopped while the screen is paused.
            GpsHelper.Instance(_instance).Stop();
        } catch (Exception ex) {

        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android takes one permission request at a time and cancels, with empty results, those
        // made while one is open; so each answered request asks again for the ones after it.
        if (grantResults.length > 0 && requestCode >= MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            if (requestCode < MY_PERMISSIONS_REQUEST_SEND_SMS)
                RequestPermission(Manifest.permission.SEND_SMS, MY_PERMISSIONS_REQUEST_SEND_SMS);
            if (requestCode < MY_PERMISSIONS_REQUEST_READ_PHONE_STATE)
                RequestPermission(Manifest.permission.READ_PHONE_STATE, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            if (requestCode < MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
                RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Starts GPS when location is granted through the dialog; RequestPermission
                    // handles the already-granted case.
                    GpsHelper.Instance(_instance).Begin();
                }
            }
            break;
            // HomeFragment's CALL_PHONE request starts the emergency call once the permission is
            // granted.
            case HomeFragment.MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        HomeFragment.Instance().StartEmergencyCall();
                    } catch (SecurityException ex) {

                    }
                }
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only GPS_ALERT_SUB_ACTIVITY is handled. OK tells HomeFragment true, canceled tells it
        // false, and any other result or request code does nothing.
        switch (requestCode) {
            case GPS_ALERT_SUB_ACTIVITY: {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        try {
                            HomeFragment.Instance().ShowActivity(true);
                        } catch (Exception ex) {

                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        try {
                            HomeFragment.Instance().ShowActivity(false);
                        } catch (Exception ex) {

                        }
                        break;
                    default:
                        break;
                }
                break;
            }
        }
    }

    /**
     * Assumes the adapter supplies at least five pages. If getTabAt returns null for a missing
     * tab, the catch skips all remaining setup.
     */
    private void SetupTabs(int tabIndex) {
        try {
            _tabLayout = findViewById(R.id.tabLayout);
            _viewPager = findViewById(R.id.viewPager);
            CustomAdapter customAdapter = new CustomAdapter(_instance, getSupportFragmentManager());
            _viewPager.setAdapter(customAdapter);
            _tabLayout.setupWithViewPager(_viewPager);
            _tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
            // A limit of 5 covers the four other pages, so every fragment stays created while the
            // user switches tabs.
            _viewPager.setOffscreenPageLimit(5);
            _tabLayout.setIcon(0, R.drawable.home);
            _tabLayout.setIcon(1, R.drawable.notification);
            _tabLayout.setIcon(2, R.drawable.profile);
            _tabLayout.setIcon(3, R.drawable.info);
            _tabLayout.setIcon(4, R.drawable.more);

            // Selected icons are tinted white and unselected ones black. Selecting a tab also
            // moves the pager to match.
            _tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    _viewPager.setCurrentItem(tab.getPosition());
                    tab.getIcon().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    tab.getIcon().setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    _viewPager.setCurrentItem(tab.getPosition());
                }
            });
            // Tints all icons black first, then turns the starting tab white explicitly. When
            // tabIndex is 0 the pager is already on that page, so the listener cannot be relied on
            // to tint it.
            _tabLayout.getTabAt(0).getIcon().setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
            _tabLayout.getTabAt(1).getIcon().setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
            _tabLayout.getTabAt(2).getIcon().setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
            _tabLayout.getTabAt(3).getIcon().setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
            _tabLayout.getTabAt(4).getIcon().setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
            _viewPager.setCurrentItem(tabIndex);
            _tabLayout.getTabAt(tabIndex).getIcon().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        } catch (Exception ex) {

        }
    }

    /**
     * Public entry point for the permission requests. When the permission is already held, only
     * the location code has an effect, which is starting GPS. Otherwise the answer arrives in
     * onRequestPermissionsResult with the same code.
     */
    public void RequestPermission(String permission, int code) {
        try {
            if (ContextCompat.checkSelfPermission(_instance, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(_instance, permission)) {
                    ActivityCompat.requestPermissions(_instance, new String[]{permission}, code);
                } else {
                    ActivityCompat.requestPermissions(_instance, new String[]{permission}, code);
                }
            } else {
                if (code == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION)
                    GpsHelper.Instance(_instance).Begin();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A user-resolvable error shows the
     * error dialog, and any other error finishes the activity. Both error cases, and any
     * exception, return false.
     */
    private boolean CheckPlayServices() {

        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(this);
            if (result != ConnectionResult.SUCCESS) {
                if (googleAPI.isUserResolvableError(result)) {
                    googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    finish();
                }

                return false;
            }
            return true;
        } catch (Exception ex) {

        }

        return false;
    }

    private void CancelLoading() {
        try {
            if (_loading != null) {
                _loading.CancelLoading();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Needs a stored username; with none, no dialog appears. A Registration task runs as soon as
     * the dialog is built, and again on each SMS-button press, using the trimmed number.
     */
    private void ActivatePopUp() {
        try {
            String webApiToken = SharedPreferenceProperties.GetWebApiToken(_instance);
            if (webApiToken != null && !webApiToken.equals(""))
                return;
            String mobileNumber = SharedPreferenceProperties.GetUsername(_instance);
            if (mobileNumber != null && !mobileNumber.equals("")) {
                // Drops a leading "995", so a stored "995555123456" is sent as "555123456".
                if (mobileNumber.startsWith("995"))
                    mobileNumber = mobileNumber.substring(3);
                Registration registration = new Registration(_instance);
                registration.execute(mobileNumber);
                LayoutInflater layoutInflaterAndroid = _instance.getLayoutInflater();
                View mView = layoutInflaterAndroid.inflate(R.layout.layout_activation, null);
                _txAccessCode = mView.findViewById(R.id.txField);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(_instance);
                alertDialogBuilderUserInput.setView(mView);
                alertDialogBuilderUserInput.setCancelable(false);

                alertDialogBuilderUserInput.setTitle(getResources().getString(R.string.enter_access_code_text));

                // Both listeners start as null and are attached after show(), because getButton
                // returns null before the dialog is shown. Listeners attached this way do not
                // dismiss the dialog on click, so a wrong code leaves it open.
                alertDialogBuilderUserInput.setPositiveButton("OK", null);
                alertDialogBuilderUserInput.setNegativeButton("SMS", null);

                _dialog = alertDialogBuilderUserInput.create();
                // With back and outside touches disabled, the dialog closes only through result
                // code 0 in _userActivatedReceiver.
                _dialog.setCancelable(false);
                _dialog.show();
                final String numberTrimmed = mobileNumber;
                _dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Registration registration = new Registration(_instance);
                        registration.execute(numberTrimmed);
                    }
                });
                _dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String accessCode = _txAccessCode.getText().toString().trim();
                        // Four characters, the same length that _otpReceiver copies from the SMS.
                        if (accessCode.length() == 4) {

                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(_txAccessCode.getWindowToken(), 0);
                            _loading = new Loading();
                            _loading.ShowLoading(_instance, getResources().getString(R.string.please_wait));

                            // The stored user id is sent together with the number and the typed
                            // code.
                            Long userId = SharedPreferenceProperties.GetUserId(_instance);
                            UserActivation userActivation = new UserActivation(_instance);
                            userActivation.execute(numberTrimmed, String.valueOf(userId), accessCode);
                        } else {
                            Toast.makeText(_instance, getResources().getString(R.string.correct_access_code), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (Exception ex) {

        }
    }

}
