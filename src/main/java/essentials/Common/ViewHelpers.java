/*
 * Expand measures the view's full height at its parent's width, grows it from 1 px to that height,
 * then returns it to WRAP_CONTENT. Collapse shrinks the view from its last measured height and
 * then hides it. Both scale the duration by screen density, so larger views take longer.
 */
package essentials.Common;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import mia.emergency_georgia_112.R;

/**
 * Opens and shuts a view with a height animation, and keeps its R.id.expanded tag true or false
 * so click listeners can tell which way to go.
 */
public class ViewHelpers
{
    public static void Expand(final View view) {
        // The parent's exact width with an unspecified height gives the full content height even
        // while the view is GONE; the parent must already be laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View)view.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the last frame the height goes back to WRAP_CONTENT so later content changes
                // still resize the view; e.g. a target of 300 px at time 0.5 gives 150.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
        // The tag flips when the animation starts, so a tap mid-animation reverses direction.
        view.setTag(R.id.expanded, true);
    }

    public static void Collapse(final View view) {
        // This is the last measured height, so the view must have been laid out at least once.
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    // The last frame hides the view; the next Expand resets the height to 1 px.
                    view.setVisibility(View.GONE);
                }else{
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
        view.setTag(R.id.expanded, false);
    }
}
