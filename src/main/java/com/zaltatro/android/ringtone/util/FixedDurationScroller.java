/*
 * A Scroller whose scrolls run for its own duration field, 500 ms unless setDuration changes it,
 * whatever duration the caller passes.
 */
package com.zaltatro.android.ringtone.util;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 自定义Scroller
 *
 */
public class FixedDurationScroller extends Scroller {
    private int duration = 500;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration argument is ignored and this.duration used instead, so a request
        // for 250 ms still runs 500 ms by default.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
