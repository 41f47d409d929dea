/*
 * Acts as the menu for the domestic-violence section. onCreate sets up a portrait screen with a
 * custom action bar, formats the hotline button's label from an HTML string resource, and wires
 * each of six DescriptiveButton views to start one detail activity. Navigation moves forward
 * through startActivity with no result expected, and onOptionsItemSelected closes this menu with
 * RESULT_OK. The _instance field gives the anonymous listeners the Activity as Intent context,
 * since inside them plain this is the listener.
 */
package mia.emergency_georgia_112;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import essentials.CustomControls.DescriptiveButton;

public class DomesticViolenceActivity extends AppCompatActivity {

    private DomesticViolenceActivity _instance;

    private DescriptiveButton _btnWhatIsDomesticViolance;
    private DescriptiveButton _btnDomesticViolanceForms;
    private DescriptiveButton _btnHowToAct;
    private DescriptiveButton _btnHowAbuserIsPunished;
    private DescriptiveButton _btnStateServices;
    private DescriptiveButton _btnFreeHotLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_domestic_violence);
        // Setting only DISPLAY_SHOW_CUSTOM hides the default title. setDisplayHomeAsUpEnabled has
        // to come after this call because setDisplayOptions overwrites every display flag.
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvTitle = getSupportActionBar().getCustomView().findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.button_text_family_violance);

        // Assigned before the listeners below are attached; they read it at click time to build
        // their Intents.
        _instance = this;

        _btnWhatIsDomesticViolance = findViewById(R.id.btnWhatIsDomesticViolance);
        _btnDomesticViolanceForms = findViewById(R.id.btnDomesticViolanceForms);
        _btnHowToAct = findViewById(R.id.btnHowToAct);
        _btnHowAbuserIsPunished = findViewById(R.id.btnHowAbuserIsPunished);
        _btnStateServices = findViewById(R.id.btnStateServices);
        _btnFreeHotLine = findViewById(R.id.btnFreeHotLine);

        // Only the hotline label is set from code here, and the other five buttons keep what the
        // layout gives them. API 24 and later use the flags overload with compact block spacing,
        // while earlier versions use the single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            _btnFreeHotLine.SetName(Html.fromHtml(getResources().getString(R.string.free_hot_line), Html.FROM_HTML_MODE_COMPACT));
        }
        else
        {
            _btnFreeHotLine.SetName(Html.fromHtml(getResources().getString(R.string.free_hot_line)));
        }

        // Each listener calls plain startActivity, so the detail screen stacks on top of this one
        // and back returns here. The six buttons map one-to-one to six detail activities.
        _btnWhatIsDomesticViolance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_instance, DVWhatIsDomesticViolenceActivity.class);
                startActivity(intent);
            }
        });

        _btnDomesticViolanceForms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_instance, DVDomesticViolenceFormsActivity.class);
                startActivity(intent);
            }
        });

        _btnHowToAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_instance, DVHowToActActivity.class);
                startActivity(intent);
            }
        });

        _btnHowAbuserIsPunished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_instance, DVHowAbuserIsPunishedActivity.class);
                startActivity(intent);
            }
        });

        _btnStateServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_instance, DVStateServicesActivity.class);
                startActivity(intent);
            }
        });

        _btnFreeHotLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_instance, DVHotLineActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Finishes on any menu item, including the up arrow, and hands back RESULT_OK with an empty
     * Intent before delegating to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
        return super.onOptionsItemSelected(item);
    }
}
