/*
 * Shows a static domestic-violence forms screen in portrait under a custom action bar titled from
 * a string resource; choosing any action bar item, including the up arrow, returns RESULT_OK with
 * an empty Intent and finishes.
 */
package mia.emergency_georgia_112;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class DVDomesticViolenceFormsActivity extends AppCompatActivity {

    private DVDomesticViolenceFormsActivity _instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_dv_domestic_violence_forms);

        // setDisplayOptions replaces every display flag, clearing the up arrow too, so
        // setDisplayHomeAsUpEnabled has to follow it or the arrow would vanish.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvTitle = getSupportActionBar().getCustomView().findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.domestic_violence_forms);

        _instance = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
        return super.onOptionsItemSelected(item);
    }
}
