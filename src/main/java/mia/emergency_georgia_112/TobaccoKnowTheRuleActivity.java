/*
 * Shows the know-the-rule information layout under the custom action bar with its title and an Up
 * arrow; choosing any options item closes the screen with RESULT_OK and an empty result intent.
 */
package mia.emergency_georgia_112;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class TobaccoKnowTheRuleActivity extends AppCompatActivity {

    private TobaccoKnowTheRuleActivity _instance;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tobacco_know_the_rule);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View mCustomView = getSupportActionBar().getCustomView();

        final TextView  mTitleTextView = mCustomView.findViewById(R.id.tvTitle);

        mTitleTextView.setText(R.string.button_text_know_the_rule);

        _instance = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not only Up, finishes the screen.
        Intent resultIntent = new Intent();
        setResult(android.app.Activity.RESULT_OK, resultIntent);
        this.finish();

        return super.onOptionsItemSelected(item);
    }
}
