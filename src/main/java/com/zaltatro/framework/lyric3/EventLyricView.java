/*
 * Turns touch events into scrolling of the cell list held by BaseLyricView and into listener
 * callbacks. A down stores the finger y and the scroll offset. Each move past an 8-pixel threshold
 * switches to sliding, sets scrollOffset from the drag distance and reports the start time of the
 * cell under highlightLineY. Up or cancel ends the slide or, if no slide happened, reports the
 * cell under the finger as a click. inTouch and sliding are readable, so a subclass can tell when
 * the user holds or drags the lyrics.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Lyric view the user can drag: a drag scrolls the cells and reports the time under the highlight
 * line; a tap on a cell reports the cell.
 */
public class EventLyricView extends BaseLyricView {

    /**
     * Called in the order onSlidingStart once, onSliding on each move, then onSlidingStop once on
     * up or cancel; this class passes false for fling.
     */
    public interface OnKtvLyricSlidingListener {
        void onSlidingStart();

        void onSliding(long stamp);

        void onSlidingStop(long stampMs, boolean fling);
    }

    /**
     * This class only calls onCellClick, on a tap that did not turn into a slide.
     */
    public interface OnKtvLyricClickListener {
        void onCellClick(int index);

        void onCellLongClick(int index);
    }

    private OnKtvLyricSlidingListener slidingListener;
    private OnKtvLyricClickListener clickListener;
    private boolean canTouch = true;
    private boolean inTouch;
    private boolean sliding;
    /**
     * Snapshot taken at ACTION_DOWN; each move derives the offset from it and downOffset rather
     * than adding up deltas, so rounding does not build up.
     */
    private float downY;
    private float downOffset;

    public EventLyricView(Context context) {
        super(context);
    }

    public EventLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKtvLyricSlidingListener(OnKtvLyricSlidingListener listener) {
        slidingListener = listener;
    }

    public void setOnKtvLyricClickListener(OnKtvLyricClickListener listener) {
        clickListener = listener;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public boolean isInTouch() {
        return inTouch;
    }

    public boolean isSliding() {
        return sliding;
    }

    public boolean isLineClickEnabled() {
        return true;
    }

    /**
     * A subclass returning true makes moves do nothing while the touch is still consumed, so up
     * still counts as a tap.
     */
    protected boolean isScrollFrozen() {
        return false;
    }

    protected void onLyricScrolled(float currentStamp) {
    }

    /**
     * Falls back to 0 when getCellIndexAt returns a negative index, meaning no cell lies under the
     * highlight line.
     */
    private long timeAtHighlightLine() {
        int index = getCellIndexAt(0, highlightLineY);
        return index >= 0 ? cellViews.get(index).getStartTime() : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for the down means Android delivers no further events of that gesture,
        // so neither sliding nor a click can start.
        if (!canTouch || cellViews.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inTouch = true;
                downY = event.getY();
                downOffset = scrollOffset;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movements of 8 pixels or less leave sliding false, so the following up is
                // handled as a tap.
                if (!isScrollFrozen() && Math.abs(event.getY() - downY) > 8) {
                    if (!sliding) {
                        sliding = true;
                        if (slidingListener != null) {
                            slidingListener.onSlidingStart();
                        }
                    }
                    // Example: down at y 500 with offset 200, finger now at 440: offset = 200 -
                    // (440 - 500) = 260, so the content moves up with the finger.
                    scrollOffset = downOffset - (event.getY() - downY);
                    long stamp = timeAtHighlightLine();
                    onLyricScrolled(stamp);
                    if (slidingListener != null) {
                        slidingListener.onSliding(stamp);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inTouch = false;
                // A finished slide takes the place of the click, so a drag never also reports a
                // cell tap.
                if (sliding) {
                    sliding = false;
                    if (slidingListener != null) {
                        slidingListener.onSlidingStop(timeAtHighlightLine(), false);
                    }
                } else if (clickListener != null && isLineClickEnabled()) {
                    // The index goes out as getCellIndexAt returns it, without the >= 0 check that
                    // timeAtHighlightLine makes.
                    clickListener.onCellClick(getCellIndexAt(event.getX(), event.getY()));
                }
                return true;
            default:
                return true;
        }
    }
}
