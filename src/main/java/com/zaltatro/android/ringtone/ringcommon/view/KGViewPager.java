/*
 * Keeps ViewPager touch handling from crashing the app. Any exception thrown by the parent's touch
 * or intercept handling is caught and printed, and the event is then reported as not handled or
 * not intercepted.
 */
package com.zaltatro.android.ringtone.ringcommon.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class KGViewPager extends ViewPager {
    public KGViewPager(final Context context) {
        super(context);
    }

    public KGViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean handled = false;
        try{
            // If super throws, handled stays false and the event is treated as unconsumed.
            handled = super.onTouchEvent(event);
        }catch (Exception e){
            e.printStackTrace();
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        boolean intercepted = false;
        try{
            // If super throws, intercepted stays false, so the event goes on to the children.
            intercepted = super.onInterceptTouchEvent(event);
        }catch (Exception e){
            e.printStackTrace();
        }
        return intercepted;
    }
}
