/*
 * Shows the domestic-violence hot line label and number, rendered from HTML string resources, and
 * turns a tap on the hot line button into a direct phone call. The tap goes to
 * RequestCallPhonePermission: when CALL_PHONE is already granted it calls StartCall at once,
 * otherwise it asks for the permission, and onRequestPermissionsResult calls StartCall only if the
 * first result is a grant. Choosing any action bar item returns RESULT_OK and finishes.
 */
package mia.emergency_georgia_112;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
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

public class DVHotLineActivity extends AppCompatActivity {

    /**
     * Request code that ties the CALL_PHONE request to its answer; onRequestPermissionsResult
     * ignores every other code.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1000;
    /**
     * Set to this activity in onCreate and used as the context and activity for the permission
     * check and request.
     */
    private DVHotLineActivity _instance;
    private TextView _txDomesticViolenceHotLine;
    private TextView _lblHotLine;
    private LinearLayout _btnDomesticViolenceHotLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_dv_hot_line);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvTitle = getSupportActionBar().getCustomView().findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.free_hot_line_without_tags);

        _instance = this;

        _lblHotLine = findViewById(R.id.lblHotLine);
        _txDomesticViolenceHotLine = findViewById(R.id.txDomesticViolenceHotLine);
        _btnDomesticViolenceHotLine = findViewById(R.id.btnDomesticViolenceHotLine);

        // The flags overload of Html.fromHtml exists only from API 24 (N); older systems use the
        // one-argument form, which parses in legacy mode and puts wider gaps between block
        // elements.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            _lblHotLine.setText(Html.fromHtml(getResources().getString(R.string.domestic_violence_hot_line),Html.FROM_HTML_MODE_COMPACT));
            _txDomesticViolenceHotLine.setText(Html.fromHtml(getResources().getString(R.string.domestic_violence_hot_line_number),Html.FROM_HTML_MODE_COMPACT));
        }else{
            _lblHotLine.setText(Html.fromHtml(getResources().getString(R.string.domestic_violence_hot_line)));
            _txDomesticViolenceHotLine.setText(Html.fromHtml(getResources().getString(R.string.domestic_violence_hot_line_number)));
        }

        _btnDomesticViolenceHotLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestCallPhonePermission();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                // An empty grantResults means the request was interrupted before the user
                // answered; in that case, and on a denial, no call is placed and nothing is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try{
                        StartCall();
                    }
                    catch (SecurityException ignored){}
                }
            break;

        }
    }
    /**
     * Entry point for the button tap. The outer catch swallows any other exception from the check
     * or the request, so a failure here ends the tap silently.
     */
    public void RequestCallPhonePermission(){
        try{
            if (ContextCompat.checkSelfPermission(
                    _instance, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                // Asked for after an earlier denial too, so the hot line stays reachable.
                ActivityCompat.requestPermissions(_instance,
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
            else {
                try{StartCall();}
                catch (SecurityException ignored){}
            }
        }
        catch (Exception ignored){}
    }

    /**
     * ACTION_CALL places the call without a dialer confirmation step and needs CALL_PHONE at run
     * time; without it startActivity throws SecurityException, which is swallowed here, so the tap
     * does nothing. The number is fixed in the tel: URI.
     */
    private void StartCall() {

        try{
            Intent intent = new Intent(Intent.ACTION_CALL);
            String phoneNumberStr = "tel:116006";
            intent.setData(Uri.parse(phoneNumberStr));
            startActivity(intent);
        }
        catch (SecurityException ignored){}

    }
}
