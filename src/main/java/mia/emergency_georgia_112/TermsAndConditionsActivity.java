/*
 * Shows the terms and conditions layout under the custom action bar, with a title and an Up arrow;
 * choosing any options item closes the screen with RESULT_OK.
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

public class TermsAndConditionsActivity extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_and_conditions);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        // Enables the Up arrow, whose taps reach onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View mCustomView = getSupportActionBar().getCustomView();

        TextView mTitleTextView = mCustomView.findViewById(R.id.tvTitle);

        mTitleTextView.setText(R.string.terms_and_conditions_text);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only Up, finishes with RESULT_OK and an empty intent; super is
        // still called afterwards.
        Intent resultIntent = new Intent();
        setResult(android.app.Activity.RESULT_OK, resultIntent);
        this.finish();

        return super.onOptionsItemSelected(item);
    }
}
