/*
 * Feeds a ViewPager one page per image resource id. Each page inflates a pager item layout and
 * shows the image at its index. The first five positions also get an accessibility description. A
 * page is removed from the container when the pager discards it.
 */
package essentials.Pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import mia.emergency_georgia_112.R;

public class CustomPagerAdapter extends PagerAdapter
{
    Context mContext;
    /**
     * Drawable resource ids in page order; the array's length sets the page count, and each
     * position indexes into it.
     */
    private int[] mResources;
    LayoutInflater mLayoutInflater;

    public CustomPagerAdapter(Context context, int[] mResources, ViewPager viewPager) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mResources = mResources;
    }

    @Override
    public int getCount() {
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root view itself as the page key, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        /**
         * Inflate the pager item layout
         */
        View itemView = mLayoutInflater.inflate(R.layout.layout_pager_item, container, false);

        /**
         * Get ImageView from the pager item layout
         */
        ImageView imageView = itemView.findViewById(R.id.imageView);

        /**
         * Set image to ImageView using position of View Pager
         */
        imageView.setImageResource(mResources[position]);

        // Only positions 0 to 4 map to instruction strings; any later position gets no content
        // description set here.
        switch (position)
        {
            case 0:imageView.setContentDescription(mContext.getResources().getString(R.string.instruction_0)); break;
            case 1:imageView.setContentDescription(mContext.getResources().getString(R.string.instruction_1)); break;
            case 2:imageView.setContentDescription(mContext.getResources().getString(R.string.instruction_2)); break;
            case 3:imageView.setContentDescription(mContext.getResources().getString(R.string.instruction_3)); break;
            case 4:imageView.setContentDescription(mContext.getResources().getString(R.string.instruction_4)); break;
        }

        /**
         * Add the item view to the container
         */
        container.addView(itemView);

        /**
         * Tag the image view with its position
         */
        imageView.setTag("intruction_" + position);
        // The returned key is the same view just added to the container, which destroyItem later
        // removes.
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Casts the key back to LinearLayout, so the root of the inflated pager item layout must
        // be one.
        container.removeView((LinearLayout) object);
    }
}
