/*
 * Runs a swipeable walkthrough of five instruction images, chosen by the saved application
 * language, and then sends the user to MainActivity as a fresh task. onCreate builds the action
 * bar, picks the drawable set, attaches a CustomPagerAdapter and a page listener to the ViewPager,
 * and binds a CirclePageIndicator to it. The page listener announces each page's text when
 * TalkBack is on. It also shows the Done label and its divider line only on the last page, and
 * tapping Done starts MainActivity and finishes this screen.
 */
package mia.emergency_georgia_112;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import essentials.Common.Global;
import essentials.Pager.CustomPagerAdapter;
import essentials.SettingsSaver.SharedPreferenceProperties;

public class InstructionsActivity extends AppCompatActivity {
    /**
     * _viewLine and _lblDone are shown together on the last page and hidden together on every
     * other page.
     */
    private View _viewLine;
    private TextView _lblDone;
    private InstructionsActivity _instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_instructions);
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvTitle = getSupportActionBar().getCustomView().findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.application_instruction);

        _instance = this;

        _lblDone = findViewById(R.id.lblDone);
        _viewLine = findViewById(R.id.viewLine);

        _lblDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(_instance, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the current task before MainActivity
                    // starts. MainActivity therefore becomes the root, and back does not return to
                    // the walkthrough or anything beneath it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    _instance.startActivity(intent);
                } catch (Exception e) {

                } finally {
                    // Runs whether or not startActivity threw, so the walkthrough closes in both
                    // cases.
                    finish();
                }
            }
        });

        // Stays null for any language code other than en, ge or ru, and in that case no adapter is
        // attached below.
        int images[] = null;

        String ln = SharedPreferenceProperties.GetApplicationLanguage(_instance);

        // Each set lists five drawables in the same page order, which the position switches below
        // rely on: index 4 is the last page.
        if (ln.equals("en"))
            images = new int[]{R.drawable.inst_1_en, R.drawable.inst_2_en, R.drawable.inst_3_en, R.drawable.inst_4_chati_en, R.drawable.inst_5_sos_en};
        else if (ln.equals("ge"))
            images = new int[]{R.drawable.inst_1_ge, R.drawable.inst_2_ge, R.drawable.inst_3_ge, R.drawable.inst_4_chati_ge, R.drawable.inst_5_sos_ge};
        else if (ln.equals("ru"))
            images = new int[]{R.drawable.inst_1_ru, R.drawable.inst_2_ru, R.drawable.inst_3_ru, R.drawable.inst_4_chati_ru, R.drawable.inst_5_sos_ru};

        // Declared final so the anonymous page listener can read it.
        final ViewPager _mViewPager = findViewById(R.id.pager);

        if (images != null) {

            _mViewPager.setAdapter(new CustomPagerAdapter(this, images, _mViewPager));

            _mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // When TalkBack is on, the view tagged "intruction_" plus the current index
                    // gets that page's string as its content description and announces it. For
                    // example, landing on page 2 looks up the tag "intruction_2" and speaks
                    // instruction_2.
                    if (Global.IsTalkBackOn(_instance))
                    {
                        View v = _mViewPager.findViewWithTag("intruction_" + _mViewPager.getCurrentItem());

                        switch (position) {
                            case 0:
                                v.setContentDescription(_instance.getResources().getString(R.string.instruction_0));
                                v.announceForAccessibility(_instance.getResources().getString(R.string.instruction_0));
                                break;
                            case 1:
                                v.setContentDescription(_instance.getResources().getString(R.string.instruction_1));
                                v.announceForAccessibility(_instance.getResources().getString(R.string.instruction_1));
                                break;
                            case 2:
                                v.setContentDescription(_instance.getResources().getString(R.string.instruction_2));
                                v.announceForAccessibility(_instance.getResources().getString(R.string.instruction_2));
                                break;
                            case 3:
                                v.setContentDescription(_instance.getResources().getString(R.string.instruction_3));
                                v.announceForAccessibility(_instance.getResources().getString(R.string.instruction_3));
                                break;
                            case 4:
                                v.setContentDescription(_instance.getResources().getString(R.string.instruction_4));
                                v.announceForAccessibility(_instance.getResources().getString(R.string.instruction_4));
                                break;
                        }
                    }

                    // Example: swiping to position 4 makes Done and the line visible, and moving
                    // back to 3 hides them again. INVISIBLE keeps their layout space, so the page
                    // does not shift.
                    switch (position) {
                        case 4:
                            _lblDone.setVisibility(View.VISIBLE);
                            _viewLine.setVisibility(View.VISIBLE);
                            break;
                        default:
                            _lblDone.setVisibility(View.INVISIBLE);
                            _viewLine.setVisibility(View.INVISIBLE);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }

        // Must run after setAdapter, because the indicator reads the pager's adapter when it is
        // bound.
        CirclePageIndicator mIndicator = findViewById(R.id.indicator);
        mIndicator.setViewPager(_mViewPager);
    }

    /**
     * Leaving through the up arrow or any menu item finishes with RESULT_OK and does not start
     * MainActivity, unlike the Done label.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
        return super.onOptionsItemSelected(item);
    }
}
