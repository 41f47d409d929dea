/*
 * Runs a two-stage silent SOS countdown. Stage 1 waits for a location fix. Stage 2 sends an SOS
 * chat message built from that fix and waits for its send result. The screen then closes, first
 * opening the chat when the fix is coarse. Every stage step is scheduled through
 * StartNextPageDelay, which replaces any pending step, and the two broadcast receivers shorten the
 * wait when a fix or a send result arrives. _runningStageNumber decides which receiver may act,
 * and _location is shared by all stages.
 */
package mia.emergency_georgia_112;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import essentials.Chat.MessageStatuses;
import essentials.Common.Global;
import essentials.DB.DBRows.ChatRow;
import essentials.LocationServices.GpsHelper;

import java.util.Timer;
import java.util.TimerTask;

public class SilentSosActivity extends AppCompatActivity {

    /**
     * Static field set in onCreate and used as the Context for broadcasts, GPS and the SOS
     * message, so it holds the most recently created instance.
     */
    private static SilentSosActivity _instance;
    private TextView _lblActiveStageBigSilentSos;
    private TextView _lblActiveStageStatusTextSilentSos;
    private TextView _lblStageSilentSos1;
    private TextView _lblStageSilentSos2;
    private Button   _btnAbortSilentSos;

    private Location _location;

    /**
     * 0 before onCreate, 1 while waiting for a fix, 2 from the second stage on; nothing in this
     * class sets it back.
     */
    private int _runningStageNumber = 0;

    // DELAY TIMER
    private Timer   _timerNextStageDelay = new Timer();
    // DELAY TIMER

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_silent_sos);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);

        // Must be set before StageFirstRun and onResume use it as a Context.
        _instance = this;

        try
        {
            _lblActiveStageBigSilentSos = findViewById(R.id.lblActiveStageBigSilentSos);
            _lblActiveStageStatusTextSilentSos = findViewById(R.id.lblActiveStageStatusTextSilentSos);
            _lblStageSilentSos1 = findViewById(R.id.lblStageSilentSos1);
            _lblStageSilentSos2 = findViewById(R.id.lblStageSilentSos2);

            _btnAbortSilentSos = findViewById(R.id.btnAbortSilentSos);

            _btnAbortSilentSos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels the pending stage step before finishing, so no later stage runs
                    // after an abort.
                    _timerNextStageDelay.cancel();
                    finish();
                }
            });

            // Starts stage 1 at once; its 15 s fallback runs only if no location fix arrives
            // first.
            StageFirstRun();
        }
        catch(Exception ex)
        {

        }
    }

    public void onResume() {
        super.onResume();

        try
        {
            // Registered on the local broadcast manager, so only in-process broadcasts with these
            // action names reach the receivers.
            LocalBroadcastManager.getInstance(_instance).registerReceiver(_locationReceiver, new IntentFilter("location-changed-events"));

            LocalBroadcastManager.getInstance(_instance).registerReceiver(_locationSentReceiver, new IntentFilter("message-sent-events"));

            // Paired with Stop in onPause.
            GpsHelper.Instance(_instance).Begin();
        }
        catch(Exception ex)
        {

        }
    }

    public void onPause() {

        try {

            // Unregistered before super.onPause, mirroring onResume. While paused, no fix or send
            // result reaches the activity, but the timer keeps running, so stages can still
            // advance on their fallback delays.
            LocalBroadcastManager.getInstance(_instance).unregisterReceiver(_locationReceiver);

            LocalBroadcastManager.getInstance(_instance).unregisterReceiver(_locationSentReceiver);

            GpsHelper.Instance(_instance).Stop();
        }
        catch(Exception ex){

        }

        super.onPause();
    }

    /**
     * Leaving the screen by any other way than abort, e.g. with Back, also stops the pending stage
     * step, so no SOS is sent and no chat opens afterwards.
     */
    protected void onDestroy() {
        _timerNextStageDelay.cancel();

        super.onDestroy();
    }

    public void StageFirstRun()
    {
        try
        {
            // Joins the "stage" label, the number and the stage text, e.g. "<stage> 1
            // <call_stage_1>". Setting it as the content description and announcing it lets
            // TalkBack read the change.
            String accessibilityMessage = getResources().getText(R.string.stage).toString() + " 1 " + getResources().getText(R.string.call_stage_1).toString();

            _runningStageNumber = 1;

            _lblActiveStageBigSilentSos.setText("1");
            _lblActiveStageStatusTextSilentSos.setText(getResources().getText(R.string.call_stage_1));

            _lblActiveStageStatusTextSilentSos.setContentDescription(accessibilityMessage);
            _lblActiveStageStatusTextSilentSos.announceForAccessibility(accessibilityMessage);

            // Assigned before StartNextPageDelay because the timer reads this field only when it
            // fires, not when it is scheduled.
            _updateRunnableNextStageDelay = new Runnable() {
                public void run() {
                    StageFirstCompleted();
                }
            };

            // 15 s fallback: if no fix arrives, StageFirstCompleted runs with _location null and
            // marks stage 1 failed.
            StartNextPageDelay(15000);
        }
        catch (Exception e)
        {

        }
    }

    public void StageFirstCompleted()
    {
        try
        {
            // Stage 1 counts as a success when any fix arrived, whatever its accuracy.
            _lblStageSilentSos1.setBackground(ResourcesCompat.getDrawable(getResources(), (_location != null ? R.drawable.stage_success : R.drawable.stage_fail), null));

            // Both finished stage labels become a 100 dp square; see GetPixelsFromDp for the
            // conversion.
            int px = GetPixelsFromDp(100);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(px, px);

            _lblStageSilentSos1.setLayoutParams(layoutParams);

            StageSecondRun();
        }
        catch (Exception e)
        {

        }
    }

    public void StageSecondRun()
    {
        try
        {
            String accessibilityMessage = getResources().getText(R.string.stage).toString() + " 2 " + getResources().getText(R.string.call_stage_2).toString();

            _runningStageNumber = 2;

            _lblActiveStageBigSilentSos.setText("2");
            _lblActiveStageStatusTextSilentSos.setText(getResources().getText(R.string.call_stage_2));

            _lblActiveStageStatusTextSilentSos.setContentDescription(accessibilityMessage);
            _lblActiveStageStatusTextSilentSos.announceForAccessibility(accessibilityMessage);

            // Without a location no SOS is sent; stage 2 waits 5 s and is marked failed.
            if(_location == null)
            {
                _updateRunnableNextStageDelay = new Runnable() {
                    public void run() {
                        SecondStageCompleted(false);
                    }
                };

                StartNextPageDelay(5000);
            }
            else
            {
                // The SOS text is built from the stored fix; the send result comes back through
                // _locationSentReceiver.
                ChatRow m = new ChatRow(Global.GenerateTextSos(_instance, _location, "Sos"));

                m.Send(this, false);

                _updateRunnableNextStageDelay = new Runnable() {
                    public void run() {
                        SecondStageCompleted(false);
                    }
                };

                // 15 s fallback if no send result arrives; it reports false, so a message whose
                // result never comes back shows as failed.
                StartNextPageDelay(15000);
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * completed picks the success or failure drawable for the stage 2 label, and then the finish
     * step is scheduled.
     */
    public void SecondStageCompleted(boolean completed)
    {
        try
        {
            _lblStageSilentSos2.setBackground(ResourcesCompat.getDrawable(getResources(), (completed? R.drawable.stage_success : R.drawable.stage_fail), null));

            int px = GetPixelsFromDp(100);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(px, px);

            _lblStageSilentSos2.setLayoutParams(layoutParams);

            ActivityFinishRun();
        }
        catch (Exception e)
        {

        }
    }

    public void ActivityFinishRun()
    {
        _updateRunnableNextStageDelay = new Runnable() {
            public void run() {
                ActivityFinishCompleted();
            }
        };

        // Keeps both results on screen for 3 s before ActivityFinishCompleted runs.
        StartNextPageDelay(3000);
    }

    public void ActivityFinishCompleted()
    {
        try
        {
            // getAccuracy is a radius in metres, so a fix of 5 m or worse (e.g. 12.0) is treated
            // as inaccurate and opens the chat. A fix of 3.0, or no fix at all, skips this and the
            // screen just closes.
            if(_location != null && _location.getAccuracy() >= 5)
            {
                String noAccurate = getResources().getString(R.string.location_inacurate_text);

                // Stored with Insert rather than Send, as a message that is not the user's own,
                // with the auto-SOS status.
                ChatRow m = new ChatRow();
                m.SetText(noAccurate);
                m.SetIsMine(false);
                m.SetStatus(MessageStatuses.MESSAGE_STATUS_AUTO_SOS);
                m.Insert(_instance);

                Intent intent = new Intent(_instance, ChatActivity.class);
                // The chat opens with "SOS: " prefilled in the input.
                intent.putExtra("defaultMessage", "SOS: ");
                startActivity(intent);
            }

            // Cancelled so that no leftover step runs after finish.
            _timerNextStageDelay.cancel();

            finish();
        }
        catch (Exception e)
        {

        }
    }

    public int GetPixelsFromDp(float valueInDp)
    {
        int pixels = 0;

        try
        {
            // Multiplies dp by the screen density. For example, 100 dp at density 2.75 gives
            // round(275.0) = 275, and 275 + 0.5 cast to int stays 275. If an exception occurs, 0
            // is returned.
            int value = Math.round(valueInDp * getResources().getDisplayMetrics().density);

            pixels = (int) ((value) + 0.5f);
        }
        catch(Exception ex)
        {
            return pixels;
        }

        return pixels;
    }

    private BroadcastReceiver _locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // Fixes outside stage 1 are ignored, so the location used for the SOS is fixed
                // once stage 2 starts.
                if(_runningStageNumber != 1)
                    return;

                String provider = intent.getStringExtra("provider");
                // Missing extras default to 0; the longitude is read under the key "longtitude",
                // which must match the sender's key.
                Double latitude = intent.getDoubleExtra("latitude",0);
                Double longtitude = intent.getDoubleExtra("longtitude",0);
                float accuracy = intent.getFloatExtra("accuracy",0);

                // Each new fix replaces the previous one, but only the first restarts the delay.
                // Stage 1 therefore ends 3 s (5 s with TalkBack) after the first fix, even while
                // fixes keep coming.
                boolean firstFix = _location == null;
                _location = new Location(provider);

                _location.setLatitude(latitude);
                _location.setLongitude(longtitude);
                _location.setAccuracy(accuracy);

                if(!firstFix)
                    return;


                _updateRunnableNextStageDelay = new Runnable() {
                    public void run() {
                        StageFirstCompleted();
                    }
                };

                StartNextPageDelay((Global.IsTalkBackOn(context)? 5000 : 3000));
            }
            catch (Exception e)
            {

            }
        }
    };

    private  BroadcastReceiver _locationSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // Send results count only during stage 2; a missing "isSent" extra counts as a
                // failure.
                if(_runningStageNumber != 2)
                    return;

                final boolean isSent = intent.getBooleanExtra("isSent",false);


                // Replaces the 15 s fallback, so stage 2 ends 3 s (5 s with TalkBack) after the
                // result, with its real outcome.
                _updateRunnableNextStageDelay = new Runnable() {
                    public void run() {
                        SecondStageCompleted(isSent);
                    }
                };

                StartNextPageDelay((Global.IsTalkBackOn(context)? 5000 : 3000));
            }
            catch (Exception e)
            {

            }
        }
    };



    // DELAY TIMER

    private void StartNextPageDelay(int milliseconds)
    {
        // A cancelled java.util.Timer cannot schedule again, so each call cancels and purges the
        // old timer and creates a new one.
        _timerNextStageDelay.cancel();
        _timerNextStageDelay.purge();

        // This local copy is captured by the task so that, when it fires, it can compare itself
        // with the field.
        final Timer timer = new Timer();
        _timerNextStageDelay = timer;

        _timerNextStageDelay.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread. Posting to the Handler, which
                // was created with the activity, moves the UI update to the main thread. The step
                // runs only while this timer is still the current one, so a timer that fires as a
                // receiver replaces the step cannot run it a second time.
                _myHandlerNextStageDelay.post(new Runnable() {
                    public void run() {
                        if(timer == _timerNextStageDelay)
                            _updateRunnableNextStageDelay.run();
                    }
                });
            }
        }, milliseconds);
    }

    /**
     * Created during construction on the main thread, so posts run there.
     */
    private final Handler _myHandlerNextStageDelay = new Handler();

    /**
     * The step the current timer will run; each stage method and receiver replaces it just before
     * calling StartNextPageDelay. The initial no-op runs only if a timer fires before any step is
     * set.
     */
    private Runnable _updateRunnableNextStageDelay = new Runnable() {

        public void run() {
        }
    };
    // DELAY TIMER
}
