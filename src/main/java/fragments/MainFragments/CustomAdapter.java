/*
 * Supplies the five main tabs to the pager: each position from 0 to 4 maps to a newly created
 * fragment, the length of the names array sets the page count, and page titles are built from
 * string resources only while TalkBack is on.
 */
package fragments.MainFragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import essentials.Common.Global;

import mia.emergency_georgia_112.R;

public class CustomAdapter extends FragmentPagerAdapter {

    /**
     * Only the length of this array is read, so it fixes getCount at 5 and has to match the cases
     * in getItem.
     */
    private String[] fragments = {
            "Home",
            "Notifications",
            "Profile",
            "Tips",
            "More",
    };

    private Context _context;
    private String[] fragmentsContentDescription;

    public CustomAdapter(Context context, FragmentManager fm) {
        super(fm);
        this._context = context;
    }

    @Override
    public Fragment getItem(int position) {

        // A position outside 0 to 4 falls through to null; getCount keeps the pager inside that
        // range.
        switch (position) {
            case 0:

                return new HomeFragment();
            case 1:

                return new NotificationsFragment();
            case 2:

                return new ProfileFragment();

            case 3:

                return new TipsFragment();

            case 4:

                return new MoreFragment();


        }
        return null;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // tab titles are only provided for accessibility when TalkBack is active
        if(Global.IsTalkBackOn(_context)){
            // The array is rebuilt on every call, so the titles follow the current resources; its
            // index order matches the fragment order in getItem.
            fragmentsContentDescription = new String[]
                    {
                            _context.getResources().getString(R.string.tab_main),
                            _context.getResources().getString(R.string.tab_broadcast_messages),
                            _context.getResources().getString(R.string.tab_profile),
                            _context.getResources().getString(R.string.tab_tips),
                            _context.getResources().getString(R.string.tab_more)
                    };
            return fragmentsContentDescription[position];
        }

        return null;
    }
}
