/*
 * Eases out as 1 + (t-1)^5: t=0 gives 0, t=0.5 gives 0.96875, and t=1 gives 1.
 */
package com.zaltatro.android.ringtone.lockscreen_carousel;

import android.view.animation.Interpolator;

public class EaseOutQuintInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        float a = t - 1;
        return a * (a * a * a * a) + 1;
    }
}
