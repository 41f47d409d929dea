/*
 * Shows tobacco and health pages in a swipeable pager with a dot indicator, and updates the action
 * bar title to match the visible page. Up or any options item closes the screen with RESULT_OK.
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
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import fragments.TobaccoFragments.TobaccoAdapter;

public class TobaccoAndHealthActivity extends AppCompatActivity {

    /**
     * Stored in onCreate and passed as the adapter's Context.
     */
    private TobaccoAndHealthActivity _instance;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tobacco_and_health);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View mCustomView = getSupportActionBar().getCustomView();

        final TextView  mTitleTextView = mCustomView.findViewById(R.id.tvTitle);

        mTitleTextView.setText(R.string.button_text_health);

        _instance = this;

        ViewPager _pager = findViewById(R.id.pager);

        // The adapter gets this activity and the support fragment manager, which it uses to supply
        // the pages.
        TobaccoAdapter pagerAdapter = new TobaccoAdapter(_instance, getSupportFragmentManager());

        _pager.setAdapter(pagerAdapter);

        CirclePageIndicator _circlePageIndicator = findViewById(R.id.indicator);

        // Binds the indicator to the pager after the adapter is set, so the dots track this
        // pager's pages.
        _circlePageIndicator.setViewPager(_pager);

        _pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {

                // Only pages 0 and 1 have titles; any other page keeps the last title shown.
                if(arg0 == 0)
                    mTitleTextView.setText(R.string.button_text_health);
                else if(arg0 == 1)
                    mTitleTextView.setText(R.string.button_text_when_you_stop_smoking);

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
