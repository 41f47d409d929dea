/*
 * Supplies the two tobacco pages to a view pager. Position 0 is the health page and position 1 is
 * the quit-smoking page. The page count comes from the length of a two-entry array. Page titles
 * are read from string resources only while TalkBack is on; otherwise each title is null.
 */
package fragments.TobaccoFragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import essentials.Common.Global;

import mia.emergency_georgia_112.R;

public class TobaccoAdapter extends FragmentPagerAdapter {

    /**
     * These strings are used only for their count, so the array length must match the cases
     * handled in getItem.
     */
    private String[] fragments = { "Health", "When you stop smoking" };
    private Context _context;
    private String[] fragmentsContentDescription;

    public TobaccoAdapter(Context context, FragmentManager fm)
    {
        super(fm);
        _context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HealthFragment();
            case 1:
                return new WhenYouStopSmokingFragment();
        }

        // Positions outside 0 and 1 yield null.
        return null;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    /**
     * Page titles are only provided when TalkBack is enabled.
     */
    @Override
    public CharSequence getPageTitle(int position)
    {
        if (Global.IsTalkBackOn(_context)) {

            // The array is rebuilt from resources on every call, so titles follow the current
            // locale. Its two entries line up with the getItem positions; a position above 1
            // throws ArrayIndexOutOfBoundsException.
            fragmentsContentDescription = new String[] {
                    _context.getResources().getString(R.string.button_text_health),
                    _context.getResources().getString(R.string.button_text_when_you_stop_smoking) };

            return fragmentsContentDescription[position];
        }

        return null;
    }
}
