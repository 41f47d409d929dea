/*
 * Shows a static contact screen locked to portrait, with a custom action bar whose title view is
 * filled from a string resource, and closes it with RESULT_OK when any action bar item is chosen.
 */
package mia.emergency_georgia_112;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ContactUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_us);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title view belongs to the custom layout inflated by setCustomView, so this lookup
        // must come after that call.
        TextView tvTitle = getSupportActionBar().getCustomView().findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.contact_us);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
        return super.onOptionsItemSelected(item);
    }
}
