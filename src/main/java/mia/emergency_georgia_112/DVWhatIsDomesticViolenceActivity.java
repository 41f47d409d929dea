/*
 * Shows a read-only explanation screen. onCreate locks the screen to portrait and installs a
 * custom action bar with a back arrow and a fixed title. It then fills four DescriptiveButton
 * views with HTML-formatted body text from string resources. The only interaction is
 * onOptionsItemSelected, which closes the screen with RESULT_OK.
 */
package mia.emergency_georgia_112;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import essentials.CustomControls.DescriptiveButton;

public class DVWhatIsDomesticViolenceActivity extends AppCompatActivity {

    private DVWhatIsDomesticViolenceActivity _instance;

    private TextView _lblWhatIsDomesticViolance;
    private DescriptiveButton _lblDomesticViolence;
    private DescriptiveButton _lblFamilyMember;
    private DescriptiveButton _lblAbuser;
    private DescriptiveButton _lblVictim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_dv_what_is_domestic_violence);
        // Only DISPLAY_SHOW_CUSTOM is set, so the standard title is hidden and the tvTitle view
        // inside the custom layout carries the heading.
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        // This must come after setDisplayOptions, which replaces the whole flag set. In the
        // reverse order the up-arrow flag would be cleared again.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvTitle = getSupportActionBar().getCustomView().findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.what_is_domestic_violence);

        _instance = this;

        _lblDomesticViolence = findViewById(R.id.lblDomesticViolence);
        _lblFamilyMember = findViewById(R.id.lblFamilyMember);
        _lblAbuser = findViewById(R.id.lblAbuser);
        _lblVictim = findViewById(R.id.lblVictim);

        // The flags overload of Html.fromHtml exists from API 24 (N), and older devices fall back
        // to the single-argument form. FROM_HTML_MODE_COMPACT separates block-level elements with
        // one line break instead of two.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            _lblDomesticViolence.SetName(Html.fromHtml(getResources().getString(R.string.domestic_violence_body), Html.FROM_HTML_MODE_COMPACT));
            _lblFamilyMember.SetName(Html.fromHtml(getResources().getString(R.string.family_members_body), Html.FROM_HTML_MODE_COMPACT));
            _lblAbuser.SetName(Html.fromHtml(getResources().getString(R.string.abuser_body), Html.FROM_HTML_MODE_COMPACT));
            _lblVictim.SetName(Html.fromHtml(getResources().getString(R.string.victim_body), Html.FROM_HTML_MODE_COMPACT));
        }
        else
        {
            _lblDomesticViolence.SetName(Html.fromHtml(getResources().getString(R.string.domestic_violence_body)));
            _lblFamilyMember.SetName(Html.fromHtml(getResources().getString(R.string.family_members_body)));
            _lblAbuser.SetName(Html.fromHtml(getResources().getString(R.string.abuser_body)));
            _lblVictim.SetName(Html.fromHtml(getResources().getString(R.string.victim_body)));
        }
    }

    /**
     * Any selected item, including the up arrow, finishes the screen. The result Intent carries no
     * extras, so a caller learns only RESULT_OK.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
        return super.onOptionsItemSelected(item);
    }
}
