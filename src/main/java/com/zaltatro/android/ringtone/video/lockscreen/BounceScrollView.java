/*
 * Every touch event goes first to a GestureDetector. It reports single taps to the real click
 * listener and double taps, with raw screen coordinates, to the double-click listener. The same
 * events drive a pull at the top: the content child follows half the finger distance and springs
 * back on release. If the child was pulled further than a third of the view height, the bounce
 * callback runs.
 */
package com.zaltatro.android.ringtone.video.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * Lock-screen overlay scroller: a pull past the top edge further than a third of its height
 * "bounces" (the page closes); single taps and double taps are reported separately.
 */
public class BounceScrollView extends ScrollView {

    public interface BounceCallback {
        void onBounce();
    }

    public interface DoubleClickListener {
        void onDoubleClick(int finalX, int finalY);
    }

    private BounceCallback bounceCallback;
    private DoubleClickListener doubleClickListener;
    private View.OnClickListener realClickListener;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public BounceScrollView(Context context) {
        this(context, null);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The built-in over-scroll effect is off; the pull is shown by translating the child
        // instead.
        setOverScrollMode(OVER_SCROLL_NEVER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only when no second tap follows, so a double tap never
                // also counts as a click.
                if (realClickListener != null) {
                    realClickListener.onClick(BounceScrollView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick((int) e.getRawX(), (int) e.getRawY());
                }
                return true;
            }
        });
    }

    public void setCallBack(BounceCallback callback) {
        bounceCallback = callback;
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public void setOnRealClickListener(View.OnClickListener listener) {
        realClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A pull starts only at the very top and beyond the touch slop, so small jitters
                // and ordinary scrolling are not taken as a pull. For example, a 300 px drag moves
                // the child 150 px.
                if (getScrollY() == 0 && dy > touchSlop) {
                    dragging = true;
                    View child = getChildAt(0);
                    if (child != null) {
                        child.setTranslationY(dy / 2);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View child = getChildAt(0);
                if (dragging && child != null) {
                    // The check uses the child's offset, not the finger's travel. In a 900 px view
                    // the child must pass 300 px, so the finger must move about 600 px.
                    boolean bounced = child.getTranslationY() > getHeight() / 3f;
                    child.animate().translationY(0).setDuration(200).start();
                    dragging = false;
                    if (bounced && bounceCallback != null) {
                        bounceCallback.onBounce();
                    }
                }
                break;
        }
        // Every event is reported as handled, so the view keeps receiving the rest of the gesture,
        // while super still does the normal scrolling.
        return super.onTouchEvent(ev) || true;
    }
}
