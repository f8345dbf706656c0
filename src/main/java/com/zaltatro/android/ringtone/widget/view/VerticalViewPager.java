/*
 * Makes a standard ViewPager page vertically. Every touch event has its coordinates swapped so the
 * horizontal pager logic reads vertical drags, and the page transformer turns its horizontal slide
 * into a vertical one. The scroll checks report vertical ability only.
 */
package com.zaltatro.android.ringtone.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that pages up and down: touch coordinates are swapped before the horizontal pager
 * sees them, and a transformer moves each page along the vertical axis.
 */
public class VerticalViewPager extends ViewPager {
    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The X translation cancels the pager's own horizontal slide, and the Y translation moves
        // the page by whole heights. A page at position 1 lands one height below, and one at -0.5
        // sits half a height above.
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Maps each axis proportionally onto the other and changes the event in place. On 1080x1920,
     * (540, 960) stays (540, 960) and (0, 1920) becomes (1080, 0). Applying it twice restores the
     * original point.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swaps back because an event that is not intercepted still goes on to the child views,
        // which need real coordinates.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    /** The pager's own check along its paging (vertical) axis. */
    public boolean internalCanScrollVertically(int direction) {
        // Paging runs on the superclass's horizontal logic, so that logic answers for the vertical
        // direction.
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return internalCanScrollVertically(direction);
    }
}
