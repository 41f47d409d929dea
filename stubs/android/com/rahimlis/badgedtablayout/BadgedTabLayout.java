// Stand-in for the BadgedTabLayout library's tab layout (not published in a repository this build
// can use): a material TabLayout whose tabs can show an icon and a badge text. The badge is shown
// as the tab's text; null removes it.
package com.rahimlis.badgedtablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class BadgedTabLayout extends TabLayout {

    public BadgedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(int position, int drawableRes) {
        TabLayout.Tab tab = getTabAt(position);
        if (tab != null) {
            tab.setIcon(drawableRes);
        }
    }

    public void setBadgeText(int position, String text) {
        TabLayout.Tab tab = getTabAt(position);
        if (tab != null) {
            tab.setText(text);
        }
    }
}
