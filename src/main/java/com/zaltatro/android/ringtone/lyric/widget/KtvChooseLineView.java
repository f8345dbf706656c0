/*
 * Draws two markers, each a rounded button with a horizontal line at its middle height, and lets
 * the user drag each one up or down. onTouchEvent picks the marker by the y of the press, moves it
 * in steps larger than the touch slop, and keeps the markers between limitTop and limitBottom with
 * their tops at least buttonHeight + minGap apart. Each change goes to the Callback: touch down,
 * move start, new positions, limit hits, release and move end. The owner places the markers and
 * limits through setLinePositions, setLimitTop and setLimitBottom.
 */
package com.zaltatro.android.ringtone.lyric.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.util.DensityUtil;

public class KtvChooseLineView extends View {
    private int startX;
    private int textPadding;
    /**
     * Top y of the start button in pixels; its line is drawn at the button's middle height.
     */
    private int startLineTop;
    /**
     * Top y of the end button in pixels; kept at least buttonHeight + minGap below startLineTop
     * while dragging.
     */
    private int endLineTop;
    private int endLineX;
    private Paint linePaint;
    private RectF drawRect;
    private float cornerRadius;
    private int lineColor;
    private boolean isTouchingStart;
    private boolean isTouchingEnd;
    private int buttonWidth;
    private int buttonHeight;
    private TextPaint textPaint;
    private float textOffsetX;
    private float textBaselineOffset;
    private int unitPx;
    private Callback callback;
    private float lastTouchX;
    private float lastTouchY;
    private float downX;
    private float downY;
    /**
     * Extra vertical margin added around each button in the hit tests; never assigned here, so it
     * stays 0.
     */
    private int hitMargin;
    private int touchSlop;
    private int touchPadding;
    /**
     * Smallest top the start button may be dragged to.
     */
    private float limitTop;
    /**
     * Space at the bottom of the view that the end button may not be dragged into.
     */
    private float limitBottom;
    private boolean isDraggingStart;
    private boolean isDraggingEnd;
    /**
     * Least space kept between the bottom of the start button and the top of the end button.
     */
    private int minGap;
    /**
     * Id of the pointer that began the gesture; only its lift ends the drag.
     */
    private int activePointerId;

    public KtvChooseLineView(Context context) {
        super(context);
        init();
    }

    public KtvChooseLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KtvChooseLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Sizes are converted from dp so they scale with screen density.
        minGap = DensityUtil.dp2px(getContext(), 10);
        unitPx = DensityUtil.dp2px(getContext(), 1);
        textPadding = DensityUtil.dp2px(getContext(), 14);
        touchPadding = DensityUtil.dp2px(getContext(), 24);
        ViewConfiguration configuration = new ViewConfiguration();
        touchSlop = configuration.getScaledTouchSlop();
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(unitPx * 12);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#ffffff"));
        // Distance from the text's vertical centre to its baseline, so drawing at a centre y plus
        // this offset centres the glyphs vertically.
        textBaselineOffset = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();
        textOffsetX = DensityUtil.dp2px(getContext(), 1);
        buttonWidth = DensityUtil.dp2px(getContext(), 53);
        buttonHeight = DensityUtil.dp2px(getContext(), 27);
        cornerRadius = buttonHeight / 2;
        drawRect = new RectF();
        startLineTop = 0;
        // getHeight() is still 0 before layout, so this yields -buttonHeight until
        // setLinePositions places the end marker.
        endLineTop = getHeight() - buttonHeight;
        lineColor = getResources().getColor(R.color.ring_lyric_cut_lyric);
        applyLinePaint();
    }

    private void applyLinePaint() {
        linePaint.setStrokeWidth(4);
        linePaint.setColor(lineColor);
    }

    /**
     * Called on each draw because getWidth() is only known after layout; the end button sits 10dp
     * in from the right edge.
     */
    private void updateLayout() {
        startX = DensityUtil.dp2px(getContext(), 10);
        endLineX = getWidth() - buttonWidth - DensityUtil.dp2px(getContext(), 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateLayout();
        drawStartLine(canvas);
        drawEndLine(canvas);

    }

    /**
     * Draws the start button at startX with its label nudged right by textOffsetX, then a line
     * from the button's right edge to getWidth() - startX at the button's middle height.
     */
    private void drawStartLine(Canvas canvas) {
        int start = startLineTop;
        drawRect.set(startX, start, startX + buttonWidth, start + buttonHeight);
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, linePaint);
        float textCenterX = startX + DensityUtil.dp2px(getContext(), 6);
        float textCenterY = start + DensityUtil.dp2px(getContext(), 7);
        drawRect.set(textCenterX, textCenterY, textCenterX, textCenterY);
        canvas.drawText("开始", startX + (buttonWidth / 2) + textOffsetX, +start + buttonHeight / 2 + textBaselineOffset, textPaint);
        canvas.drawLine(startX + buttonWidth, start + buttonHeight / 2, getWidth() - startX, start + buttonHeight / 2, linePaint);//线
    }

    /**
     * Draws the end button near the right edge with its label nudged left, and a line from startX
     * to the button's left edge.
     */
    private void drawEndLine(Canvas canvas) {
        int endLineFromTop = endLineTop;
        drawRect.set(endLineX, endLineFromTop, endLineX + buttonWidth, endLineFromTop + buttonHeight);
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, linePaint);
        float textCenterX = endLineX + buttonWidth - DensityUtil.dp2px(getContext(), 6);
        float textCenterY = endLineFromTop + DensityUtil.dp2px(getContext(), 7);
        int lineStartX = startX;
        drawRect.set(textCenterX, textCenterY, textCenterX, textCenterY);
        canvas.drawText("结束", endLineX + (buttonWidth / 2) - textOffsetX, +endLineFromTop + buttonHeight / 2 + textBaselineOffset, textPaint);
        canvas.drawLine(lineStartX, endLineFromTop + buttonHeight / 2, endLineX, endLineFromTop + buttonHeight / 2, linePaint);
    }

    /**
     * Returns true only while a marker is pressed, so a press that misses both buttons is not
     * consumed and the view gets no further events for that gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                // If a press falls in both hit ranges, both flags are set and one finger drags
                // both markers.
                if (isTouchOnStart(ev.getX(), ev.getY())) {
                    isTouchingStart = true;
                    notifyTouchDown();
                    recordTouch(ev);
                }
                if (isTouchOnEnd(ev.getX(), ev.getY())) {
                    isTouchingEnd = true;
                    notifyTouchDown();
                    recordTouch(ev);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isTouchingStart) {
                    moveStartLine(ev);
                    invalidate();
                }
                if (isTouchingEnd) {
                    moveEndLine(ev);
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                handlePointerUp(ev);
                break;
            }
            // A cancel is handled like the active finger lifting: release, move end, then reset.
            case MotionEvent.ACTION_CANCEL: {
                notifyRelease();
                notifyDragFinished();
                resetTouchState();
                break;
            }
            // A second finger ends the drag at once without any callback, so later moves are
            // ignored until a new press.
            case MotionEvent.ACTION_POINTER_DOWN: {
                resetTouchState();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                handlePointerUp(ev);
                break;
            }
        }
        // Markers stay pressed until the active pointer lifts or the gesture is cancelled.
        return isTouchingStart || isTouchingEnd;
    }

    /**
     * onMoveEnd fires only if movement passed the touch slop, so a tap yields onLineRelease
     * without onMoveEnd.
     */
    private void notifyDragFinished() {
        if (isDragging() && callback != null) {
            callback.onMoveEnd();
        }

    }

    /**
     * Reads the index of the pointer that went up, which is 0 for ACTION_UP; a lift by any other
     * finger is ignored.
     */
    private void handlePointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() &
                MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            notifyRelease();
            notifyDragFinished();
            resetTouchState();
        }
    }

    private void notifyRelease() {
        if (callback != null && (isTouchingStart || isTouchingEnd)) {
            callback.onLineRelease();
        }
    }

    private void notifyTouchDown() {
        if (callback != null) {
            callback.onTouchDown();
        }
    }

    /**
     * Only y is tested, so a press anywhere across the width within the button's height counts as
     * a hit.
     */
    public boolean isTouchOnStart(float x, float y) {
        int start = startLineTop;
        return y > (start - hitMargin) && y <= (start + buttonHeight + hitMargin);
    }

    public boolean isTouchOnEnd(float x, float y) {
        int start = endLineTop;
        return y > (start - hitMargin) && y <= (start + buttonHeight + hitMargin);
    }

    private void resetTouchState() {
        isDraggingStart = false;
        isDraggingEnd = false;
        isTouchingStart = false;
        isTouchingEnd = false;
        lastTouchX = 0;
        lastTouchY = 0;
        downX = 0;
        downY = 0;
    }

    private void recordTouch(MotionEvent ev) {
        lastTouchX = ev.getX();
        lastTouchY = ev.getY();
        downX = lastTouchX;
        downY = lastTouchY;
    }

    /**
     * Movement is measured from the last applied point, and nothing changes until it exceeds
     * touchSlop; downY is then advanced so each step is relative to the previous one.
     */
    private void moveStartLine(MotionEvent ev) {
        float currentY = ev.getY();
        float slopY = currentY - downY;//移动的距离
        if (Math.abs(slopY) > touchSlop) {
            if (!isDraggingStart && callback != null) {
                callback.onMoveStart();
            }
            isDraggingStart = true;
            // Clamping runs only while the start top is at or below limitTop; if it is already
            // above, the move is applied unclamped.
            if (startLineTop >= limitTop) {
                if (startLineTop + slopY < limitTop) {
                    slopY = limitTop - startLineTop;
                    if (callback != null) {
                        callback.onLimitReached(true);
                    }
                }
                // Leaves room for both buttons plus minGap above the bottom limit. Example: height
                // 600, limitBottom 50, buttonHeight 80, minGap 30, startLineTop 300, slopY 100:
                // 300+100+160+30 = 590 > 550, so slopY becomes 600-50-300-160-30 = 60 and the top
                // lands at 360.
                if (startLineTop + slopY + buttonHeight * 2 + minGap > getHeight() - limitBottom) {
                    slopY = getHeight() - limitBottom - startLineTop - buttonHeight * 2 - minGap;
                    if (callback != null) {
                        callback.onLimitReached(false);
                    }
                }
            }
            // The cast drops any fractional part of the move.
            startLineTop = (int) (startLineTop + slopY);
            // Pushes the end marker down when the start marker comes too close, so dragging the
            // start can carry the end along.
            if (endLineTop - startLineTop <= buttonHeight + minGap) {
                endLineTop = startLineTop + buttonHeight + minGap;
            }
            if (callback != null) {
                callback.onLinePositionChanged(true, startLineTop, endLineTop);
            }
            downX = ev.getX();
            downY = ev.getY();
        }
    }

    /**
     * Mirrors moveStartLine: the end button must stay above getHeight() - limitBottom, and its top
     * at least buttonHeight + minGap below limitTop, so that pushing the start marker up never
     * carries it past limitTop.
     */
    private void moveEndLine(MotionEvent ev) {
        float currentY = ev.getY();
        float slopY = currentY - downY;//移动的距离
        if (Math.abs(slopY) > touchSlop) {
            if (!isDraggingEnd && callback != null) {
                callback.onMoveStart();
            }
            isDraggingEnd = true;
            // Clamping applies only while endLineTop lies within the view height.
            if (endLineTop <= getHeight()) {
                if (endLineTop + slopY + buttonHeight > getHeight() - limitBottom) {
                    slopY = getHeight() - limitBottom - buttonHeight - endLineTop;
                    if (callback != null) {
                        callback.onLimitReached(false);
                    }
                }
                // Example: limitTop 20, buttonHeight 80, minGap 30, endLineTop 200, slopY -120:
                // 200-120-110 = -30 < 20, so slopY becomes 20+110-200 = -70 and endLineTop becomes
                // 130, so a start marker pushed up by it stops at 20.
                if (endLineTop + slopY - (buttonHeight + minGap) < limitTop) {
                    slopY = limitTop + (buttonHeight + minGap) - endLineTop;
                    if (callback != null) {
                        callback.onLimitReached(true);
                    }
                }
            }

            endLineTop = (int) (endLineTop + slopY);
            // Pushes the start marker up so the two tops stay buttonHeight + minGap apart.
            if (endLineTop - startLineTop < buttonHeight + minGap) {
                startLineTop = endLineTop - (buttonHeight + minGap);
            }
            if (callback != null) {
                callback.onLinePositionChanged(false, startLineTop, endLineTop);
            }
            downY = ev.getY();
            downX = ev.getX();
        }
    }

    /**
     * isStart tells which marker was dragged, and both tops are passed after any push of the other
     * marker; onLimitReached gets true at the top limit and false at the bottom one.
     */
    public interface Callback {
        void onLinePositionChanged(boolean isStart, int fromTopY, int toTop);

        void onLimitReached(boolean toTop);

        void onMoveEnd();

        void onLineRelease();

        void onTouchDown();

        void onMoveStart();
    }

    /**
     * Values are used as given, without clamping to the limits or checking the gap.
     */
    public void setLinePositions(int startTop, int endTop) {
        startLineTop = startTop;
        endLineTop = endTop;
        invalidate();
    }

    public void setLimitTop(float limitTop) {
        this.limitTop = limitTop;
    }

    public void setLimitBottom(float limitBottom) {
        this.limitBottom = limitBottom;
    }

    /**
     * Y of the drawn line, the middle of the start button.
     */
    public float getStartLineY() {
        return startLineTop + buttonHeight / 2;
    }

    public float getEndLineY() {
        return endLineTop + buttonHeight / 2;
    }

    public void setCallBack(Callback callback) {
        this.callback = callback;
    }

    public int getRectHeight() {
        return buttonHeight;
    }

    public boolean isTouching() {
        return isTouchingEnd || isTouchingStart;
    }

    public boolean isDragging() {
        return isDraggingStart || isDraggingEnd;
    }
}
