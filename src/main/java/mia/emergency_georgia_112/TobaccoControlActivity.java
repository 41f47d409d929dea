/*
 * Acts as a menu of four buttons, each opening one tobacco information screen: forbidden places,
 * know the rule, smoke and health, and how to stop smoking. The title is set in the custom action
 * bar, and Up or any options item closes the screen with RESULT_OK.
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

import essentials.CustomControls.DescriptiveButton;

public class TobaccoControlActivity  extends AppCompatActivity{

    /**
     * Held so the click listeners can use the activity as the Context for their intents.
     */
    private TobaccoControlActivity _instance;

    private DescriptiveButton  _btnSmokeForbiddenPlaces;
    private DescriptiveButton  _btnKnowTheRule;
    private DescriptiveButton  _btnSmokeAndHealth;
    private DescriptiveButton  _btnTobaccoControl;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tobacco_control);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View mCustomView = getSupportActionBar().getCustomView();

        final TextView  mTitleTextView = mCustomView.findViewById(R.id.tvTitle);

        mTitleTextView.setText(R.string.button_text_tobacco_control);

        // Must be set before any button click builds an intent.
        _instance = this;

        _btnSmokeForbiddenPlaces = findViewById(R.id.btnSmokeForbiddenPlaces);
        _btnKnowTheRule = findViewById(R.id.btnKnowTheRule);
        _btnSmokeAndHealth = findViewById(R.id.btnSmokeAndHealth);
        _btnTobaccoControl = findViewById(R.id.btnTobaccoControl);

        // Each listener starts its target activity without extras or a result request.
        _btnSmokeForbiddenPlaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new
                        Intent(_instance, TobaccoSmokeForbiddenPlacesActivity.class);

                startActivity(intent);
            }
        });

        _btnKnowTheRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new
                        Intent(_instance, TobaccoKnowTheRuleActivity.class);

                startActivity(intent);
            }
        });

        _btnSmokeAndHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new
                        Intent(_instance, TobaccoAndHealthActivity.class);

                startActivity(intent);
            }
        });

        // Although named for tobacco control, this button opens the how-to-stop-smoking screen.
        _btnTobaccoControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new
                        Intent(_instance, TobaccoHowToStopSmokingActivity.class);

                startActivity(intent);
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
}
