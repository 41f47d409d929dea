/*
 * Shows two expandable explanations, one for a protective order and one for a restraining order,
 * each under a DescriptiveButton header that opens or closes it on tap. Both bodies are HTML
 * string resources rendered into TextViews. Each body keeps its open state as a boolean tag under
 * R.id.expanded, seeded false in onCreate, and the click handlers choose ViewHelpers.Collapse or
 * ViewHelpers.Expand from that tag. Choosing any action bar item returns RESULT_OK and finishes.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import essentials.Common.ViewHelpers;
import essentials.CustomControls.DescriptiveButton;

public class DVHowAbuserIsPunishedActivity extends AppCompatActivity {

    private DVHowAbuserIsPunishedActivity _instance;
    /**
     * Headers the user taps; each toggles the description TextView of the same order.
     */
    private DescriptiveButton _lblProtectiveOrder;
    private DescriptiveButton _lblRestrainingOrder;
    private TextView _lblProtectiveOrderDesc;
    private TextView _lblRestrainingOrderDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_dv_how_abuser_is_punished);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = getSupportActionBar().getCustomView().findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.how_abuser_is_punished);
        _instance = this;

        _lblProtectiveOrder = findViewById(R.id.lblProtectiveOrder);
        _lblRestrainingOrder = findViewById(R.id.lblRestrainingOrder);

        _lblRestrainingOrderDesc = findViewById(R.id.lblRestrainingOrderDesc);
        _lblProtectiveOrderDesc = findViewById(R.id.lblProtectiveOrderDesc);

        // Html.fromHtml takes a flags argument from API 24 on; before that only the legacy
        // one-argument form is available.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            _lblProtectiveOrderDesc.setText(Html.fromHtml(getResources().getString(R.string.protective_order_body),Html.FROM_HTML_MODE_COMPACT));
            _lblRestrainingOrderDesc.setText(Html.fromHtml(getResources().getString(R.string.restrictive_order_body),Html.FROM_HTML_MODE_COMPACT));
        }else{
            _lblProtectiveOrderDesc.setText(Html.fromHtml(getResources().getString(R.string.protective_order_body)));
            _lblRestrainingOrderDesc.setText(Html.fromHtml(getResources().getString(R.string.restrictive_order_body)));
        }

        // Seeded before the listener is attached: the handler unboxes the tag with a (boolean)
        // cast, and a tag that was never set would come back null and throw NullPointerException
        // on the first tap.
        _lblRestrainingOrderDesc.setTag(R.id.expanded, false);
        _lblRestrainingOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler never writes the tag, so taps alternate between opening and closing
                // only if Collapse and Expand update it.
                boolean expanded = ((boolean)_lblRestrainingOrderDesc.getTag(R.id.expanded));
                if (expanded){
                    ViewHelpers.Collapse(_lblRestrainingOrderDesc);
                }else{
                    ViewHelpers.Expand(_lblRestrainingOrderDesc);
                }
            }
        });
        // Same seeding for the protective-order body before its handler can read it.
        _lblProtectiveOrderDesc.setTag(R.id.expanded, false);
        _lblProtectiveOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expanded = ((boolean)_lblProtectiveOrderDesc.getTag(R.id.expanded));
                if (expanded){
                    ViewHelpers.Collapse(_lblProtectiveOrderDesc);
                }else{
                    ViewHelpers.Expand(_lblProtectiveOrderDesc);
                }
            }
        });
    }

    /**
     * Every item, the up arrow included, finishes with RESULT_OK; super still runs after finish
     * and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
        return super.onOptionsItemSelected(item);
    }

}
