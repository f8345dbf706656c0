/*
 * ListView that intercepts a touch stream from its children only when the gesture is mainly
 * vertical, leaving horizontal swipes with the children. Each intercepted event is fed to a
 * GestureDetector whose scroll callback compares the vertical and horizontal distances. That
 * result is then combined with ListView's own intercept decision.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 此类用于解决ListView滑动被ViewPage抢占事件的问题 已达到ListView和ViewPage互相滑动没有影响的问题
 */
    public class ListViewViewPage extends ListView {

    public ListViewViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public ListViewViewPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetector();
    }

    private GestureDetector gestureDetector;
    private float lastX;
    private float lastY;

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(new ScrollGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastX = ev.getX();
            lastY = ev.getY();
            break;
        default:
            break;
        }
        // True only once a scroll is detected whose vertical distance is at least the horizontal
        // one. On ACTION_DOWN the SimpleOnGestureListener default onDown returns false.
        boolean yScroll = gestureDetector.onTouchEvent(ev);

        // Intercepts only when ListView itself would and the gesture is vertical. For example, a
        // move of 30 px sideways and 5 px down returns false, so the child keeps the event.
        return super.onInterceptTouchEvent(ev) && yScroll;
    }

    public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            
            // Ties count as vertical: distanceX 10 and distanceY 10 return true.
            if(Math.abs(distanceY)>=Math.abs(distanceX)){
                return true;
            }
            return false;
        }
    }
}
