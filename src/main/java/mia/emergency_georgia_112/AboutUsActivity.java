/*
 * Shows the about-us screen in portrait, with a custom action bar that carries the about-us title
 * and an up arrow. Selecting any options item, the up arrow included, ends the activity with
 * RESULT_OK.
 */
package mia.emergency_georgia_112;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Setting DISPLAY_SHOW_CUSTOM replaces all other display flags. The up arrow is then
        // switched back on two lines below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title view lives inside the custom action bar layout, so it can only be found after
        // setCustomView has run.
        TextView viewTitle = getSupportActionBar().getCustomView().findViewById(R.id.tvTitle);
        viewTitle.setText(R.string.about_us);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The item is not checked, so every menu selection finishes the screen and returns an
        // empty result intent.
        Intent myIntent = new Intent();
        setResult(RESULT_OK, myIntent);
        finish();

        return super.onOptionsItemSelected(item);
    }
}
