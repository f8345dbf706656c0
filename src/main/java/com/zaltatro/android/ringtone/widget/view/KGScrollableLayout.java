/*
 * A vertical LinearLayout whose first child scrolls out of view before the content below it takes
 * over the gesture. Measurement makes the layout taller than offered by the first child's height,
 * or by measureY when positive, and maxY is that child's height. dispatchTouchEvent settles each
 * gesture's direction, scrolls the layout itself for vertical drags, and starts a Scroller fling
 * on release. computeScroll then advances the fling and hands the remaining distance to
 * helper.fling when an edge is met. All scrolling ends in the clamping scrollTo, which records
 * currentScrollY and notifies the listener.
 */
package com.zaltatro.android.ringtone.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

public class KGScrollableLayout extends LinearLayout {
    private ScrollHelper helper;
    private Scroller     scroller;
    private VelocityTracker velocityTracker;

    /**
     * scrollTo and scrollBy clamp scrollY to this range. maxY is overwritten with the first
     * child's measured height on every measure pass, so setMaxY only holds until the next one.
     */
    private int minY        = 0;
    private int maxY        = 0;
    /**
     * When positive, this is added to the offered height in onMeasure in place of maxY.
     */
    private int measureY    = 0;

    private int scrollMinY = 10;// 判定为竖直滑动的最小位移

    /**
     * The last clamped value passed to scrollTo; isAtBottom and the fling logic compare against
     * this instead of getScrollY().
     */
    private int currentScrollY;

    /**
     * Compared on ACTION_DOWN with the touch position to tell whether the touch landed on the
     * first child.
     */
    private int childHeight;
    private View childView;
    private ViewPager viewPager;
    public interface ScrollListener {
        void onScroll(int scrollY, int maxY);
    }
    private Context context;
    /**
     * When false, dispatchTouchEvent passes every event straight to the base class without any
     * scrolling.
     */
    public boolean enabled = true;
    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    private ScrollListener scrollListener;

    public void setOnScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public ScrollHelper getHelper() {
        return helper;
    }

    public KGScrollableLayout(Context context) {
        this(context, null);
    }

    public KGScrollableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGScrollableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        helper = new ScrollHelper();
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        sdkInt = Build.VERSION.SDK_INT;
        setOrientation(VERTICAL);
    }

    private int    touchSlop;
    private int    minFlingVelocity;
    private int    maxFlingVelocity;
    private int    sdkInt;
    private float  prevX;
    private float  prevY;
    private float  downX;
    private float  downY;
    private int    scrollYOnDown;
    private boolean atTop;
    /**
     * Set to true on each ACTION_DOWN. The first move that fixes an axis clears it, and later
     * moves cannot change that axis.
     */
    private boolean directionUndecided;
    private boolean vertical;
    /**
     * 0 when the release velocity pushes scrollY upward (toward maxY), 1 when it pushes toward
     * minY.
     */
    private int     flingDirection;
    private boolean moveBlocked;
    /**
     * The Scroller position at the previous computeScroll step, so a direction-1 step scrolls only
     * by the change since then.
     */
    private int     flingStartY;

    private float rawMoveX;
    private float rawMoveY;
    private float rawDownX;
    private float rawDownY;
    private float deltaX;
    private float deltaY;
    private boolean moved;// 本次手势是否不是明显的竖直滑动


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The first child is measured with no height used by siblings, so its measured height
        // becomes maxY. The base class is then asked for the offered height plus that amount: a
        // 1000px spec and a 300px first child give an exact 1300px. After scrolling by 300, the
        // remaining children still cover the offered 1000px.
        childView = getChildAt(0);
        if (childView != null) {
            measureChildWithMargins(childView, widthMeasureSpec, 0, 0, 0);
            maxY = childView.getMeasuredHeight();
            childHeight = childView.getMeasuredHeight();
        }
        if (measureY > 0)
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + measureY, MeasureSpec.EXACTLY));
        else
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
    }


    @Override
    protected void onFinishInflate() {
        findChildViewPager();
        super.onFinishInflate();
    }

    /**
     * Keeps the last direct ViewPager child and searches only while none is stored. The clickable
     * step needs childView, which onMeasure sets, so it can only run from onLayout, and only while
     * no ViewPager has been found.
     */
    private void findChildViewPager() {
        if (viewPager == null) {
            if (childView != null&&!childView.isClickable()) {
                childView.setClickable(true);
            }
            View child;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                child = getChildAt(i);
                if (child != null) {
                    if (child instanceof ViewPager) {
                        viewPager = (ViewPager) child;
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        findChildViewPager();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Starts as true, so the layout reports events consumed whatever its children return,
        // except on the two cancel paths that return the base result.
        boolean eat = true;
        if (!enabled) {
            eat = super.dispatchTouchEvent(ev);
            return eat;
        }
        float curX = ev.getX();
        float curY = ev.getY();
        // Distances are measured from the down point, not the previous event. On ACTION_DOWN they
        // use the old down point but are not read.
        int dx = (int) Math.abs(curX - downX);
        int dy = (int) Math.abs(curY - downY);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                moveBlocked = false;
                moved = false;
                rawDownX = ev.getRawX();
                rawDownY = ev.getRawY();
                directionUndecided = true;
                vertical = true;
                downX = curX;
                downY = curY;
                prevX = curX;
                prevY = curY;
                scrollYOnDown = getScrollY();
                // A touch at y 150 with scrollY 100 maps to 250 in content coordinates, so with
                // childHeight 300 it counts as landing on the first child.
                updateAtTop((int) curY, childHeight, getScrollY());
                resetVelocityTracker();
                velocityTracker.addMovement(ev);
                // Stopping any running fling lets a new touch catch the content where it is.
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moveBlocked) {
                    ensureVelocityTracker();
                    velocityTracker.addMovement(ev);
                    float dY = prevY - curY;
                    // The first axis to pass touchSlop while also exceeding the other decides the
                    // direction. Until then vertical stays true from ACTION_DOWN, so an undecided
                    // gesture is treated as vertical.
                    if (directionUndecided) {
                        if (dx > touchSlop && dx > dy) {
                            directionUndecided = false;
                            vertical = false;
                        } else if (dy > touchSlop && dy > dx) {
                            directionUndecided = false;
                            vertical = true;
                        }
                    }

                    if (vertical) {
                        if (dy > touchSlop && dy > dx) {
                            // The layout scrolls itself until the first child is fully hidden. At
                            // maxY it moves again only while helper.isTop() is true, which lets a
                            // downward drag (negative dY) bring the first child back.
                            if (!isAtBottom() || helper.isTop()) {
                                // Adding 0.5 before the int cast rounds positive steps, so 2.6
                                // becomes 3. Negative steps still truncate toward zero, so -2.6
                                // becomes -2.
                                double realDY = dY + 0.5;
                                scrollBy(0, (int) realDY);
                            }
                        }
                    }

                    prevX = curX;
                    prevY = curY;
                    rawMoveX = ev.getRawX();
                    rawMoveY = ev.getRawY();
                    //竖直位移足够大且远大于水平位移时，不算作非竖直滑动
                    deltaX = (int) (rawMoveX - rawDownX);
                    deltaY = (int) (rawMoveY - rawDownY);
                    // With scrollMinY 10, a raw move of (3, 40) keeps moved false because 40 > 10
                    // and 4 > 3. A move of (5, 40) sets moved, since 4 is not above 5.
                    if (Math.abs(deltaY) > scrollMinY && Math.abs(deltaY) * 0.1 > Math.abs(deltaX)) {
                        moved = false;
                    } else {
                        moved = true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                    if (vertical && 
                             ((dy > dx && dy > touchSlop))) {

                            // Velocity is in pixels per second, capped at maxFlingVelocity. Its
                            // sign is flipped so that a positive value means scrollY should grow.
                            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                            float yVelocity = -velocityTracker.getYVelocity();
                            if (Math.abs(yVelocity) > minFlingVelocity) {
                                flingDirection = yVelocity > 0 ? 0 : 1;
                                // A fling toward maxY is skipped when the layout is already there;
                                // a fling back toward minY always starts. The fling bounds are
                                // effectively unlimited, and clamping is left to scrollTo.
                                if (flingDirection != 0 || !isAtBottom()) {
                                    scroller.fling(0, getScrollY(), 0, (int) yVelocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                                    scroller.computeScrollOffset();
                                    flingStartY = getScrollY();
                                    postInvalidate();
                                }
                            }
                            // When the gesture began on the first child, or the layout is not
                            // fully scrolled, children get ACTION_CANCEL instead of UP. The
                            // event's own action is put back afterwards.
                            if (atTop || !isAtBottom()) {
                                //防止抛点击事件给item
                                int action = ev.getAction();
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                                eat = super.dispatchTouchEvent(ev);
                                ev.setAction(action);
                                return eat;
                            }
                    } 
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled vertical gesture that started on the first child and moved past the
                // slop is forwarded as a cancel, and its base result is returned.
                if (vertical && atTop) {
                    if (dx > touchSlop || dy > touchSlop) {
                        int action = ev.getAction();
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        eat = super.dispatchTouchEvent(ev);
                        ev.setAction(action);
                        return eat;
                    }
                }
                break;
        }
        // All remaining events reach the children here. An exception from them is logged and
        // swallowed, and their result is ignored in favour of eat.
        try{
            super.dispatchTouchEvent(ev);
        }catch (Exception e){
            if(Logger.isEnabled())
                Logger.logDebugTagged("KtvScrollableLayout","dispatchTouchEvent exception");
            e.printStackTrace();
        }
        return eat;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private int getFlingVelocity(int deltaY, int duration) {
        if (scroller == null) {
            return 0;
        } else {
            if (sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return (int) scroller.getCurrVelocity();
            }
            return deltaY / duration;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int finalY;
            int currY = scroller.getCurrY();
            // Direction 0 follows the Scroller's absolute Y. Once the first child is fully hidden,
            // the fling's remaining distance and time go to helper.fling and the Scroller is
            // stopped.
            if (flingDirection == 0) {
                if (isAtBottom()) {
                    finalY = scroller.getFinalY();
                    int deltaY = finalY - currY;
                    int duration = getTimeRemaining(scroller.getDuration(), scroller.timePassed());
                    helper.fling(getFlingVelocity(deltaY, duration), deltaY, duration);
                    scroller.forceFinished(true);
                    return;
                } else {
                    scrollTo(0, currY);
                }
            } else {
                // Direction 1 moves by each step's change only while helper.isTop() is true, and
                // stops once minY is reached. If the helper is not at its top and currentScrollY
                // is 0, the fling passes to the helper with the velocity negated. Otherwise the
                // frame is only re-requested.
                if (helper.isTop()) {
                    scrollTo(0, currY - flingStartY + getScrollY());
                    if (currentScrollY <= minY) {
                        scroller.forceFinished(true);
                        return;
                    }
                } else if (currentScrollY == 0) {
                    finalY = scroller.getFinalY();
                    int deltaY = finalY - currY;
                    int duration = getTimeRemaining(scroller.getDuration(), scroller.timePassed());
                    helper.fling(-getFlingVelocity(deltaY, duration), deltaY, duration);
                    scroller.forceFinished(true);
                    return;
                }
                postInvalidate();
            }
            // Recording this step's position is what makes the next direction-1 step relative.
            flingStartY = currY;
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        // The target is clamped, not the step: at scrollY 280 with maxY 300, a step of 50 becomes
        // 20.
        int scrollY = getScrollY() + y;
        if (scrollY >= maxY) {
            scrollY = maxY;
        } else if (scrollY <= minY) {
            scrollY = minY;
        }
        super.scrollBy(x, scrollY - getScrollY());
    }

    @Override
    public void scrollTo(int x, int y) {
        // The base View's scrollBy also lands here, so currentScrollY and the listener always see
        // the clamped value.
        if (y >= maxY) {
            y = maxY;
        } else if (y <= minY) {
            y = minY;
        }

        currentScrollY = y;
        if (scrollListener != null) {
            scrollListener.onScroll(y, maxY);
        }
        super.scrollTo(x, y);
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void updateAtTop(int curY, int childHeight, int scrollY) {
        atTop = curY + scrollY <= childHeight;
    }

    private int getTimeRemaining(int duration, int timePassed) {
        return duration - timePassed;
    }

    public boolean isAtBottom() {
        // This compares the stored position, so it turns true only after scrollTo stored exactly
        // maxY. If a later measure changes maxY, it may stay false until the next scroll.
        return currentScrollY == maxY;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public void setMeasureY(int measureY) {
        // Used at the next measure pass; setting it does not request one.
        this.measureY = measureY;
    }

    public void setScrollMinY(int scrollMinY) {
        this.scrollMinY = scrollMinY;
    }
}
