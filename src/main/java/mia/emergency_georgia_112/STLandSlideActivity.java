/*
 * Shows the activity_st_landslide layout in portrait under a custom action bar titled with the
 * st_landslide string, and closes with RESULT_OK when an action-bar item is chosen.
 */
package mia.emergency_georgia_112;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class STLandSlideActivity extends AppCompatActivity {

    private  STLandSlideActivity _instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_st_landslide);
        // Because setDisplayOptions replaces all flags, the up arrow is enabled only afterwards;
        // reversing these calls would hide it.
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView)this.getSupportActionBar().getCustomView().findViewById(R.id.tvTitle)).setText(R.string.st_landslide);

        _instance = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the up arrow included, finishes here with RESULT_OK and an empty Intent.
        Intent intent = new Intent();
        this.setResult(RESULT_OK, intent);
        finish();
        return super.onOptionsItemSelected(item);
    }
}
