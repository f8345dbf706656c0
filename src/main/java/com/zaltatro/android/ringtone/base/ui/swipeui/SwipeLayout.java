/*
 * A list item whose last child slides left over the first child, which holds the action buttons.
 * The first child's width is the maximum slide distance. Touch goes to a ViewDragHelper. On
 * release the item settles open or closed, the listeners are told, and computeScroll drives the
 * settle animation. onLayout places the actions at the right edge and the surface according to
 * open, so a relayout keeps the current state.
 */
package com.zaltatro.android.ringtone.base.ui.swipeui;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 左滑露出操作按钮的列表项：第一个子View是底部的操作区，最后一个子View是可左滑的表面
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    /**
     * The target state chosen by the last settle; onLayout uses it to position the surface.
     */
    private boolean open;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the surface can be dragged, and only when there are at least two children.
                return getChildCount() > 1 && child == getSurfaceView();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getDragDistance();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps left between -distance and 0: with a distance of 200, -250 becomes -200
                // and 30 becomes 0.
                return Math.max(-getDragDistance(), Math.min(0, left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                for (SwipeListener listener : listeners) {
                    listener.onUpdate(SwipeLayout.this, left, top);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (SwipeListener listener : listeners) {
                    listener.onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                // A leftward fling opens and a rightward fling closes. With no velocity the item
                // opens past half the distance: with 200, a left of -120 gives 120 > 100, so it
                // opens.
                boolean toOpen = xvel < 0 || (xvel == 0 && -releasedChild.getLeft() > getDragDistance() / 2);
                settle(toOpen);
            }
        });
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private int getDragDistance() {
        // 0 when there is no action child, so the surface cannot move.
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    /**
     * The start and end callbacks both fire within this call: onOpen and onClose come right after
     * the animation starts, not when it ends.
     */
    private void settle(boolean toOpen) {
        for (SwipeListener listener : listeners) {
            if (toOpen) {
                listener.onStartOpen(this);
            } else {
                listener.onStartClose(this);
            }
        }
        dragHelper.settleCapturedViewAt(toOpen ? -getDragDistance() : 0, 0);
        // Set at once, so a layout during the animation already places the surface at its target.
        open = toOpen;
        invalidate();
        for (SwipeListener listener : listeners) {
            if (toOpen) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            // the action area sits at the right edge under the surface
            View bottomView = getChildAt(0);
            int width = right - left;
            bottomView.layout(width - bottomView.getMeasuredWidth(), 0, width, bottomView.getMeasuredHeight());
            View surface = getSurfaceView();
            int offset = open ? -getDragDistance() : 0;
            surface.layout(offset, 0, offset + surface.getMeasuredWidth(), surface.getMeasuredHeight());
        }
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling returns true while the animation runs, and each frame schedules the
        // next one.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}
