/*
 * Looks up the framework dimension by name at runtime and returns it in pixels.
 */
package com.zaltatro.android.ringtone.lockscreen_carousel;

import android.content.Context;
import android.content.res.Resources;

/**
 * Height of the system navigation bar, read from the framework's dimension.
 */
public class NavBarHelper {
    private final Context context;

    public NavBarHelper(Context context) {
        this.context = context;
    }

    public int getNavBarHeight() {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, so the height falls back to 0.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
