/*
 * Runs a three-stage emergency sequence on one screen. Stage 1 waits for a GPS fix, stage 2 sends
 * an SOS text with that fix, and stage 3 places a phone call to 112, after which the screen
 * closes. Each move between stages goes through StartNextPageDelay: the running stage stores its
 * next step in _updateRunnableNextStageDelay and starts a timer, and a broadcast receiver may swap
 * in an earlier step while _runningStageNumber still matches its stage. Receivers and the GPS
 * helper are started in onResume and stopped in onPause, while the abort button and onDestroy
 * cancel whatever step is pending.
 */
package mia.emergency_georgia_112;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import essentials.Common.Global;
import essentials.DB.DBRows.ChatRow;
import essentials.LocationServices.GpsHelper;

import java.util.Timer;
import java.util.TimerTask;

public class CallActivity extends AppCompatActivity {

    //region Private Properties

    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1000;

    /**
     * Set in onCreate and used as the Context for broadcast registration, the GPS helper,
     * permission checks and SOS text building; being static, it holds the most recently created
     * screen.
     */
    private static CallActivity _instance;
    private Button _btnAbort, _btnSkip;
    private TextView _lblActiveStageBig, _lblActiveStageStatusText, _lblStage1, _lblStage2, _lblStage3;
    private Location _location;
    /**
     * Stays 0 until StageFirstRun, then becomes 1, 2 and 3 as each stage starts; both receivers
     * compare against it, so a broadcast that arrives after its stage has passed does nothing.
     */
    private int _runningStageNumber = 0;

    //endregion

    //region Properties used for delay before next stage execution

    private Timer _timerNextStageDelay = new Timer();
    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity (the
     * main thread), and every step posted to it runs on the UI thread.
     */
    private final Handler _myHandlerNextStageDelay = new Handler();
    /**
     * An empty placeholder step. Each stage, receiver and PerformActivityFinish replaces it before
     * starting a timer, and the timer runs whatever is stored here when it fires.
     */
    private Runnable _updateRunnableNextStageDelay = new Runnable() {
        @Override
        public void run() {

        }
    };

    //endregion

    //region Custom Receivers

    //GPS signal received. Save and execute stage two
    private BroadcastReceiver _locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try
            {
                // Fixes that arrive outside stage 1 are ignored. Each fix during stage 1
                // overwrites _location, but only the first one restarts the delay, so fixes that
                // keep coming cannot hold stage 1 open.
                if(_runningStageNumber != 1) return;
                boolean firstFix = _location == null;

                // Missing extras fall back to a null provider and 0.0 values; the "longtitude" key
                // must match the spelling the sender uses.
                String provider = intent.getStringExtra("provider");
                Double latitude = intent.getDoubleExtra("latitude", 0.0D);
                Double longtitude = intent.getDoubleExtra("longtitude", 0.0D);
                float accuracy = intent.getFloatExtra("accuracy", 0.0F);
                _location = new Location(provider);
                _location.setLatitude(latitude);
                _location.setLongitude(longtitude);
                _location.setAccuracy(accuracy);
                if(!firstFix) return;

                _updateRunnableNextStageDelay = new Runnable() {
                    @Override
                    public void run() {
                        StageFirstCompleted();
                    }
                };
                // Cuts stage 1 short of its 15000 ms fallback. With TalkBack off, a first fix at 2
                // s ends stage 1 at about 5 s instead of 15 s; with TalkBack on, the wait after
                // the fix is 5000 ms.
                StartNextPageDelay((Global.IsTalkBackOn(context) ? 5000 : 3000));
            }catch (Exception ex){}
        }
    };

    //Message sent receiver. Get send status and execute next stage
    private BroadcastReceiver _locationSentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            try
            {
                // Only a report during stage 2 counts; it replaces the 15000 ms fallback set in
                // StageSecondRun, which would otherwise mark stage 2 as failed.
                if(_runningStageNumber != 2) return;

                // A missing extra is treated as not sent, so the stage 2 icon shows failure.
                boolean isLocationSent = intent.getBooleanExtra("isSent", false);

                _updateRunnableNextStageDelay = new Runnable() {
                    @Override
                    public void run() {
                        SecondStageCompleted(isLocationSent);
                    }
                };
                // Starting a new delay cancels the fallback timer. With TalkBack off, a report at
                // 4 s into stage 2 completes it at about 7 s.
                StartNextPageDelay((Global.IsTalkBackOn(context) ? 5000 : 3000));
            }catch (Exception ex){}
        }
    };

    //endregion

    //region Activity Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        // The layout is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);

        // Must be set before StageFirstRun and the click handlers run, because permission requests
        // and the call flow use _instance as their Context.
        _instance = this;

        try
        {
            _lblActiveStageBig = findViewById(R.id.lblActiveStageBig);
            _lblActiveStageStatusText = findViewById(R.id.lblActiveStageStatusText);

            _lblStage1 = findViewById(R.id.lblStage1);
            _lblStage2 = findViewById(R.id.lblStage2);
            _lblStage3 = findViewById(R.id.lblStage3);
            _btnAbort = findViewById(R.id.btnAbort);
            _btnSkip = findViewById(R.id.btnSkip);

            //Click on abort button will abort stage 1 timer and close activity
            _btnAbort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling the timer drops the pending stage step, so no SOS text or call
                    // follows an abort.
                    _timerNextStageDelay.cancel();
                    finish();
                }
            });

            // Skip goes straight to the call, bypassing the remaining stages; once the call
            // starts, StartEmergencyCall's PerformActivityFinish replaces the pending stage timer
            // with the close step.
            _btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        RequestCallPhonePermission();
                    }catch (Exception ex){}
                }
            });

            // Stage 1 starts here, before onResume has registered the receivers, so its 15000 ms
            // fallback is running from creation.
            StageFirstRun();
        }catch (Exception ex){}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Only this screen's own request code is handled. If the request is denied or cancelled,
        // nothing further happens and the screen stays open.
        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted. Continue the action or workflow
                    // in your app.

                    try
                    {
                        StartEmergencyCall();
                    }catch (SecurityException ex){}
                }

                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try
        {
            // GpsHelper.Begin produces the fixes that arrive as "location-changed-events"; the SOS
            // sender's result arrives as "message-sent-events".
            LocalBroadcastManager.getInstance(_instance).registerReceiver(_locationReceiver, new IntentFilter("location-changed-events"));
            LocalBroadcastManager.getInstance(_instance).registerReceiver(_locationSentReceiver, new IntentFilter("message-sent-events"));
            GpsHelper.Instance(_instance).Begin();
        }catch (Exception ex){}
    }

    @Override
    public void onPause()
    {
        try
        {
            // While the screen is paused, broadcasts are missed but stage timers keep running, so
            // a stage can still end through its fallback delay.
            LocalBroadcastManager.getInstance(_instance).unregisterReceiver(_locationReceiver);
            LocalBroadcastManager.getInstance(_instance).unregisterReceiver(_locationSentReceiver);
            GpsHelper.Instance(_instance).Stop();
        }catch (Exception ex){}

        super.onPause();
    }

    /**
     * Leaving the screen by any other way than abort, e.g. with Back, also stops the pending stage
     * step, so no SOS text or call follows.
     */
    @Override
    protected void onDestroy()
    {
        _timerNextStageDelay.cancel();
        super.onDestroy();
    }

    /**
     * Closes the screen 2000 ms later through the same delayed-step mechanism. Because
     * StartNextPageDelay cancels the previous timer, any stage step still pending is dropped.
     */
    public void PerformActivityFinish()
    {
        _updateRunnableNextStageDelay = new Runnable() {
            @Override
            public void run() {
                _timerNextStageDelay.cancel();
                finish();
            }
        };
        StartNextPageDelay(2000);
    }

    //endregion

    //region Public Methods

    public int GetPixelsFromDp(float dp)
    {
        // Multiplies dp by the screen density and rounds. For example, 100 dp at density 2.0 gives
        // 200, then 200.5, which the cast truncates to 200. Any exception yields 0.
        try
        {
            float density = getResources().getDisplayMetrics().density;
            float pixels = dp * density;
            pixels = Math.round(pixels);

            return (int) (pixels + 0.5f);
        }
        catch (Exception ex) {
            return 0;
        }
    }

    /**
     * If CALL_PHONE is already granted, the call starts immediately; otherwise the system dialog's
     * answer arrives in onRequestPermissionsResult, which starts the call only on a grant.
     */
    public void RequestCallPhonePermission()
    {
        try
        {
            if (ContextCompat.checkSelfPermission(_instance, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            {
                // Asked for after an earlier denial too, so the emergency call is not dropped.
                ActivityCompat.requestPermissions(_instance, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
            } else {
                try
                {
                    StartEmergencyCall();
                }catch (SecurityException ex){}
            }
        }catch (Exception ex){}
    }

    //endregion

    //region Private Methods

    private void StartEmergencyCall()
    {
        try
        {
            // ACTION_CALL dials without user confirmation and needs CALL_PHONE; without that
            // permission startActivity throws SecurityException, which is swallowed here.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:112"));
            startActivity(callIntent);
        }
        catch (SecurityException ex){}
        finally {
            // Runs whether or not the call started, so the screen closes about 2 s after any call
            // attempt.
            PerformActivityFinish();
        }
    }

    //endregion

    //region Stage Methods

    //region First Stage

    public void StageFirstRun(){ //Stage 1
        try
        {
            // The same text is set as the content description and announced, so screen-reader
            // users hear the stage number and its description.
            String announcement = getResources().getText(R.string.stage) + " 1 " + getResources().getText(R.string.call_stage_1);
            _runningStageNumber  = 1;
            _lblActiveStageBig.setText("1");
            _lblActiveStageStatusText.setText(getResources().getText(R.string.call_stage_1));
            _lblActiveStageStatusText.setContentDescription(announcement);
            _lblActiveStageStatusText.announceForAccessibility(announcement);

            _updateRunnableNextStageDelay = new Runnable() {
                @Override
                public void run() {
                    StageFirstCompleted();
                }
            };
            // The fallback ends stage 1 after 15 s even without a fix; StageFirstCompleted then
            // shows it as failed because _location is still null.
            StartNextPageDelay(15000);
        }catch (Exception ex){}
    }

    public void StageFirstCompleted()
    {
        try
        {
            // Stage 1 counts as a success exactly when at least one fix was stored during it.
            Drawable image = ResourcesCompat.getDrawable(getResources(), _location != null ? R.drawable.stage_success : R.drawable.stage_fail, null);
            _lblStage1.setBackground(image);

            // Enlarges the finished stage's indicator to a 100 dp square; new LayoutParams replace
            // any set in the layout file.
            int sizeInDP = 100;
            int dimensionInPx = GetPixelsFromDp(sizeInDP);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimensionInPx, dimensionInPx);
            _lblStage1.setLayoutParams(layoutParams);

            StageSecondRun();
        }catch (Exception ex){}
    }

    //endregion

    //region Second Stage

    public void StageSecondRun(){ //Stage 2
        try
        {
            String announcement = getResources().getText(R.string.stage) + " 2 " + getResources().getText(R.string.call_stage_2);
            _runningStageNumber  = 2;
            _lblActiveStageBig.setText("2");
            _lblActiveStageStatusText.setText(getResources().getText(R.string.call_stage_2));
            _lblActiveStageStatusText.setContentDescription(announcement);
            _lblActiveStageStatusText.announceForAccessibility(announcement);

            // Without a fix there is nothing to send, so stage 2 is marked failed after 5 s and
            // the sequence moves on to the call.
            if(_location == null)
            {
                _updateRunnableNextStageDelay = new Runnable() {
                    @Override
                    public void run() {
                        SecondStageCompleted(false);
                    }
                };
                StartNextPageDelay(5000);
            }
            else
            {
                // Sends an SOS text built from the stored fix with the "VoiceCall" tag; the send
                // result returns through _locationSentReceiver.
                new ChatRow(Global.GenerateTextSos(_instance, _location, "VoiceCall")).Send(this, false);
                _updateRunnableNextStageDelay = new Runnable() {
                    @Override
                    public void run() {
                        SecondStageCompleted(false);
                    }
                };
                // If no send report arrives within 15 s, stage 2 completes as not sent.
                StartNextPageDelay(15000);
            }
        }catch (Exception ex){}
    }

    public void SecondStageCompleted(boolean isSent)
    {
        try
        {
            // The stage 2 icon reflects isSent, which is false from either fallback and comes from
            // the broadcast otherwise.
            Drawable image = ResourcesCompat.getDrawable(getResources(), isSent ? R.drawable.stage_success : R.drawable.stage_fail, null);
            _lblStage2.setBackground(image);

            int sizeInDP = 100;
            int dimensionInPx = GetPixelsFromDp(sizeInDP);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimensionInPx, dimensionInPx);
            _lblStage2.setLayoutParams(layoutParams);

            StageThirdRun();
        }catch (Exception ex){}
    }

    //endregion

    //region Third Stage

    public void StageThirdRun(){ //Stage 3
        try
        {
            String announcement = getResources().getText(R.string.stage) + " 3 " + getResources().getText(R.string.call_stage_3);
            _runningStageNumber  = 3;
            _lblActiveStageBig.setText("3");
            _lblActiveStageStatusText.setText(getResources().getText(R.string.call_stage_3));
            _lblActiveStageStatusText.setContentDescription(announcement);
            _lblActiveStageStatusText.announceForAccessibility(announcement);

            _updateRunnableNextStageDelay = new Runnable() {
                @Override
                public void run() {
                    ThirdStageCompleted();
                }
            };
            // The stage 3 announcement gets 3000 ms, or 5000 ms with TalkBack on, before the call
            // starts.
            StartNextPageDelay((Global.IsTalkBackOn(_instance) ? 5000 : 3000));
        }catch (Exception ex){}
    }

    public void ThirdStageCompleted()
    {
        try
        {
            // Stage 3 is drawn as a success unconditionally, before the call is attempted.
            Drawable image = ResourcesCompat.getDrawable(getResources(), R.drawable.stage_success, null);
            _lblStage3.setBackground(image);

            int sizeInDP = 100;
            int dimensionInPx = GetPixelsFromDp(sizeInDP);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimensionInPx, dimensionInPx);
            _lblStage3.setLayoutParams(layoutParams);

            // Starts the call, or first asks for the phone permission.
            RequestCallPhonePermission();
        }catch (Exception ex){}
    }

    //endregion

    private void StartNextPageDelay(int timeInMilliseconds)
    {
        // Only one step is ever pending: the old timer is cancelled, which ends its thread, and a
        // cancelled Timer cannot schedule again, so a new Timer is created for each delay.
        _timerNextStageDelay.cancel();
        _timerNextStageDelay.purge();

        // The local copy lets the posted step compare itself against _timerNextStageDelay and run
        // only if no newer delay has replaced it.
        final Timer timer = new Timer();
        _timerNextStageDelay = timer;
        //Post the pending stage runnable to the UI thread after the delay
        _timerNextStageDelay.schedule(new TimerTask()
             {
                 @Override
                 public void run()
                 {
                     // TimerTask runs on the timer's own thread, so the step is posted to the
                     // main-thread handler. It runs only while this timer is still the current
                     // one, so a timer that fires as a receiver replaces the step cannot run it
                     // a second time.
                     _myHandlerNextStageDelay.post(new Runnable() {
                         @Override
                         public void run() {
                             if (timer == _timerNextStageDelay)
                                 _updateRunnableNextStageDelay.run();
                         }
                     });
                 }

             },
                timeInMilliseconds);
    }

    //endregion
}
