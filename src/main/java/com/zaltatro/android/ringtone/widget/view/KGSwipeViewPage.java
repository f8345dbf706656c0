/*
 * A ViewPager that shares horizontal swipes with its parent. On each down it asks the parent not
 * to intercept. On each move, when a PageScrollChecker is present and reports that the drag's
 * direction cannot scroll further, it lets the parent intercept again and notifies the
 * EdgeListener. Without a checker, every move releases the parent. While disabled is true it
 * intercepts nothing.
 */
package com.zaltatro.android.ringtone.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class KGSwipeViewPage extends ViewPager {
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();

    private PageScrollChecker checker;
    private boolean disabled = false;

    private float       downX;
    private float       downY;
    private EdgeListener edgeListener;

    public interface PageScrollChecker {
        boolean canScrollLeft();

        boolean canScrollRight();
    }

    public interface EdgeListener {
        void onEdgeReached();
    }

    public KGSwipeViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        float x = event.getX();
        if(!disabled){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Measured from the down point. A positive dx is a drag to the right, toward
                    // the page on the left, so canScrollLeft is the check that applies.
                    float dx = x - downX;
                    if (checker != null) {
                        if (dx > touchSlop && !checker.canScrollLeft()) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                            if (edgeListener != null)
                                edgeListener.onEdgeReached();
                        } else if (dx < -touchSlop && !checker.canScrollRight()) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                            if (edgeListener != null)
                                edgeListener.onEdgeReached();
                        } else if(dx > touchSlop||dx < -touchSlop){
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }else{
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    // Once the drag passes the slop and is more horizontal than vertical, the
                    // pager claims the gesture and skips the base decision. For example, with a
                    // slop of 16, a move of (20, 5) returns true.
                    if (Math.abs(dx) > touchSlop && Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Releasing the request at the end of each gesture leaves the parent free for
                    // the next one.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;

            }
            // Every event that was not claimed above, including ACTION_DOWN, still reaches the
            // base ViewPager so it can track the gesture.
            intercept = super.onInterceptTouchEvent(event);
        }
        return intercept;
    }

}
