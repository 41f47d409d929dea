/*
 * Offers two ways to get help to stop smoking. The hotline button places a direct phone call once
 * the CALL_PHONE permission is held. The app button opens a store page through Global. When the
 * permission is missing, the call starts only from onRequestPermissionsResult after the user
 * grants it.
 */
package mia.emergency_georgia_112;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import essentials.Common.Global;

public class TobaccoHowToStopSmokingActivity extends AppCompatActivity {

    private TextView _txTobaccoHotLine;

    private TobaccoHowToStopSmokingActivity _instance;
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1000;
    private LinearLayout _btnTobaccoMobApp;
    private LinearLayout _btnTobaccoHotLine;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tobacco_how_to_stop_smoking);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View mCustomView = getSupportActionBar().getCustomView();

        final TextView  mTitleTextView = mCustomView.findViewById(R.id.tvTitle);

        mTitleTextView.setText(R.string.button_text_how_to_stop_smoking);

        _instance = this;

        _txTobaccoHotLine = findViewById(R.id.txTobaccoHotLine);
        _btnTobaccoHotLine = findViewById(R.id.btnTobaccoHotLine);
        _btnTobaccoMobApp = findViewById(R.id.btnTobaccoMobApp);


        // Html.fromHtml renders the markup held in the string resource.
        _txTobaccoHotLine.setText(Html.fromHtml(getResources().getString(R.string.button_text_tobacco_control_hot_line)));

        _btnTobaccoHotLine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                RequestCallPhonePermission();
            }
        });


        _btnTobaccoMobApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Opens the store listing for the given package id.
                Global.OpenAppInPlayStore(_instance, "ge.ncdc.tavsvanebeb");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item finishes with RESULT_OK and an empty intent.
        Intent resultIntent = new Intent();
        setResult(android.app.Activity.RESULT_OK, resultIntent);
        this.finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
            {
                // grantResults is empty when the request is interrupted, so the length check keeps
                // that case from calling.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    try
                    {
                        StartTobaccoControlCall();
                    }
                    catch(SecurityException e)
                    {
                    }
                }
            }

            default:
            {
            }
        }
    }

    private void StartTobaccoControlCall()
    {
        try
        {
            // ACTION_CALL dials at once without the dialer's confirmation and needs CALL_PHONE; a
            // SecurityException is swallowed, so nothing happens.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + "116001"));
            startActivity(callIntent);
        }
        catch(SecurityException e)
        {
        }
    }

    // REQUEST CALL PHONE PERMISSION
    public void RequestCallPhonePermission()
    {
        try
        {
            // If the permission is held, the call starts right away; otherwise the call waits for
            // the permission result.
            if (ContextCompat.checkSelfPermission(_instance, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            {
                // Asked for after an earlier denial too, so the hotline stays reachable.
                ActivityCompat.requestPermissions(_instance,
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
            else
            {
                try
                {
                    StartTobaccoControlCall();
                }
                catch(SecurityException e)
                {
                }
            }

        }
        catch (Exception e)
        {
        }
    }
}
