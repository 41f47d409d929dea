// Stand-in for the ExpandableLayout library's Utils (not published in a repository this build can
// use): makes the animation interpolator for a type number; 0, the type the app asks for, is
// accelerate-decelerate, and any other type is linear.
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public final class Utils {

    public static TimeInterpolator createInterpolator(int interpolatorType) {
        return interpolatorType == 0 ? new AccelerateDecelerateInterpolator() : new LinearInterpolator();
    }
}
