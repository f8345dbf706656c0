package com.zaltatro.android.ringtone.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager whose own paging check (past the adapter's pages, footer included) is exposed for
 * the load-more logic of PullOrRefreshViewPager.
 */
public class RingViewPager extends ViewPager {
    public RingViewPager(Context context) {
        super(context);
    }

    public RingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean internalCanScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction);
    }
}
