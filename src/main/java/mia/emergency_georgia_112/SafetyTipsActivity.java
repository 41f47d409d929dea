/*
 * Lists nine DescriptiveButton entries, each of which opens its own tips activity through an
 * explicit Intent built from _instance. While the screen is in the foreground, between onResume
 * and onPause, it listens for the local broadcast action "connectivity-events". For each such
 * event it copies the two availability flags into a fresh Connectivity object and calls its
 * OfflineAlert with this activity. Any action-bar item closes the screen with RESULT_OK.
 */
package mia.emergency_georgia_112;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import essentials.CustomControls.DescriptiveButton;
import essentials.Network.Connectivity;

public class SafetyTipsActivity extends AppCompatActivity {

    private  SafetyTipsActivity _instance;

    private DescriptiveButton _btnEarthquake;
    private DescriptiveButton _btnFlood;
    private DescriptiveButton _btnFire;
    private DescriptiveButton _btnLandslide;
    private DescriptiveButton _btnStrongWind;
    private DescriptiveButton _btnMudflow;
    private DescriptiveButton _btnThunderstorm;
    private DescriptiveButton _btnChemicalHazards;
    private DescriptiveButton _btnGasPoisoning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_tips);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView)this.getSupportActionBar().getCustomView().findViewById(R.id.tvTitle)).setText(R.string.button_text_disasters);

        // _instance serves as the Context for every click listener and for the connectivity
        // receiver; it is set here in onCreate, before any click or broadcast can arrive.
        _instance = this;

        // These ids must be DescriptiveButton views in activity_safety_tips. A
        // missing id makes the matching setOnClickListener below throw.
        _btnEarthquake = findViewById(R.id.btnEarthquake);
        _btnFlood = findViewById(R.id.btnFlood);
        _btnFire = findViewById(R.id.btnFire);
        _btnLandslide = findViewById(R.id.btnLandslide);
        _btnStrongWind = findViewById(R.id.btnStrongWind);
        _btnMudflow = findViewById(R.id.btnMudflow);
        _btnThunderstorm = findViewById(R.id.btnThunderstorm);
        _btnChemicalHazards = findViewById(R.id.btnChemicalHazards);
        _btnGasPoisoning = findViewById(R.id.btnGasPoisoning);


        // Each listener starts a separate activity on top of this one; this screen stays on the
        // back stack, so when a tips screen finishes, the user returns here.
        _btnEarthquake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(_instance, STEarthQuakeActivity.class));
            }
        });

        _btnFlood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(_instance, STFloodActivity.class));
            }
        });

        _btnFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(_instance, STFireActivity.class));
            }
        });

        _btnLandslide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(_instance, STLandSlideActivity.class));
            }
        });

        _btnStrongWind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(_instance, STWindActivity.class));
            }
        });

        _btnMudflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(_instance, STMudflowActivity.class));
            }
        });

        _btnThunderstorm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(_instance, STThunderstormActivity.class));
            }
        });

        _btnChemicalHazards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(_instance, STChemicalHazardsActivity.class));
            }
        });

        _btnGasPoisoning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(_instance, STGasPoisoningActivity.class));
            }
        });



    }

    /**
     * Created once as a field, so the same receiver object is registered in onResume and later
     * unregistered in onPause.
     */
    private BroadcastReceiver _connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to false, so an event carrying neither flag is treated as
            // both the service and global connectivity being unavailable.
            boolean isService = intent.getBooleanExtra("IsServiceAvailable", false);
            boolean isGlobal = intent.getBooleanExtra("IsGlobalAvailable", false);

            // A new Connectivity is made for every event; both flags are set before OfflineAlert
            // is called, and the activity itself is passed in.
            Connectivity conn = new Connectivity();
            conn.SetGlobalAvailable(isGlobal);
            conn.SetServiceAvailable(isService);
            conn.OfflineAlert(SafetyTipsActivity.this._instance);

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registration happens on each resume and is paired with unregistration in onPause, so
            // events reach this screen only while it is in the foreground; an exception from
            // either call is caught and the screen carries on.
            LocalBroadcastManager.getInstance(this).registerReceiver(_connectivityReceiver, new IntentFilter("connectivity-events"));
        } catch (Exception e){

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(_connectivityReceiver);
        } catch (Exception e){

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the up arrow included, finishes with RESULT_OK and an empty Intent before
        // the default handling runs.
        Intent intent = new Intent();
        this.setResult(RESULT_OK, intent);
        finish();
        return super.onOptionsItemSelected(item);
    }
}
