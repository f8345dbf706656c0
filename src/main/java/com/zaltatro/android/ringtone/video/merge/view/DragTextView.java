/*
 * Draws a text view that can optionally sit on a rounded colored box and, while selected, shows a
 * white border with delete, edit and stretch icons at three corners. On touch-down a selected view
 * first checks the icons. Otherwise it marks itself touched and returns false, so the parent
 * layout moves, rotates and pinches it. The stretch icon instead consumes the gesture and rotates
 * and scales the view around its own center, using raw screen coordinates. Releasing schedules the
 * handles to hide after 1.5 s. onDraw reads bitmapProvider when selected, so setOnGetResListener
 * must be called before the view is first selected.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可拖动、旋转、缩放的文本
 */
public class DragTextView extends AppCompatTextView {
    /**
     * Last angle from the pivot to the finger; -1 means no sample yet.
     */
    private double lastAngle = -1;
    private boolean flag = false;
    /**
     * Pivot-to-finger distance at the first stretch move; later moves scale relative to it.
     */
    private int lastDistance;
    private float initialScale;

    private Paint bgPaint;
    /**
     * Mode 1 draws a rounded box in color behind the text.
     */
    private int mode;
    /**
     * Box color, stored only in mode 1.
     */
    private int color;

    private Paint borderPaint;
    /**
     * Rectangles reused on every draw and touch to avoid allocating them each time.
     */
    Rect clipRect = new Rect();
    Rect hitRect = new Rect();
    RectF bgRect = new RectF();

    /**
     * Icon hit areas in view coordinates, recomputed only while drawing selected, so they hold the
     * last drawn positions.
     */
    RectF deleteRect = new RectF();
    RectF alterRect = new RectF();
    RectF stretchRect = new RectF();

    private OnFunctionClickListener functionListener;


    /**
     * Polled by the parent layout on ACTION_DOWN to decide which child becomes active.
     */
    private boolean touched;

    private boolean selected;
    /**
     * Set on release and cleared by hideHandles; a quick tap while it is set opens the editor.
     */
    private boolean pendingMenu;

    /**
     * Stretch pivot, the view center, in screen coordinates to match getRawX and getRawY.
     */
    int pivotX = 0;
    int pivotY = 0;

    public DragTextView(Context context) {
        super(context);
        initPaints();
    }

    public DragTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DragTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        borderPaint = new Paint();
        borderPaint.setColor(0xffffffff);
        borderPaint.setStrokeWidth(2.0f);
        borderPaint.setStyle(Paint.Style.STROKE);

        bgPaint = new Paint();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (selected) {
                    if (deleteRect.contains(event.getX(), event.getY())) {
                        // Delete consumes the event so the parent does not start dragging a view
                        // that is being removed.
                        functionListener.onDelete(DragTextView.this);
                        result = true;
                    } else if (alterRect.contains(event.getX(), event.getY())) {
                        // Edit neither marks the view touched nor consumes the event, so the
                        // parent picks no active child.
                        functionListener.onEdit(DragTextView.this);
                    } else if (stretchRect.contains( event.getX(), event.getY())) {
                        // Moves the pivot to the horizontal center without shifting the view, so
                        // stretch rotation turns around the middle.
                        setPivot(getWidth()/2);
                        getHitRect(hitRect);
                        // getHitRect is in parent coordinates, while MOVE uses raw screen
                        // coordinates, so the parent's screen position is added.
                        int[] parentLoc = new int[2];
                        ((View) getParent()).getLocationOnScreen(parentLoc);
                        pivotX = hitRect.centerX() + parentLoc[0];
                        pivotY = hitRect.centerY() + parentLoc[1];
                        setTouched(true);
                        result = true;
                    } else {
                        setTouched(true);
                        setPivot(event.getX());
                    }
                } else {
                    setTouched(true);
                    setPivot(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
                // Reached only when this view consumed the down event (stretch or delete); resets
                // the stretch baselines for the next gesture.
                setTouched(false);
                lastAngle = -1;
                lastDistance = -1;
                initialScale = -1;
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // 以中心点为基准计算旋转角度与缩放比例
                double angle = Math.toDegrees(Math.atan2(event.getRawY() - pivotY, event.getRawX() - pivotX));
                if (angle < 0) {
                    angle = 360 + angle;
                }
                // Only the change since the last sample is applied: 80 then 95 degrees rotates by
                // +15; a sample of exactly 0 counts as no sample.
                if (lastAngle > 0) {
                    setRotation((float) (getRotation() + angle - lastAngle));
                }
                lastAngle = angle;

                // Distance is truncated to whole pixels. The first move stores the baseline and
                // current scale; later, a baseline of 100, a distance of 150 and a stored scale of
                // 1.2 give 1.8.
                int distance = (int)Math.sqrt(Math.pow(event.getRawY() - pivotY, 2) + Math.pow(event.getRawX() - pivotX, 2));
                if (lastDistance >0) {
                    float scale = 1.0f * distance/lastDistance;
                    scale *= initialScale;
                    setScaleX(scale);
                    setScaleY(scale);
                } else {
                    lastDistance = distance;
                    initialScale = getScaleX();
                }
                result = true;
                break;
        }
        return result;
    }

    public boolean isTouched() {
        return touched;
    }

    public void setTouched(boolean touched) {
        // Touching cancels any scheduled hide so handles stay while held; releasing schedules the
        // hide and arms the tap-to-edit menu.
        if (touched) {
            removeCallbacks(hideRunnable);
            selected = true;
            invalidate();
        } else {
            postDelayed(hideRunnable, 1500);
            pendingMenu = true;
        }
        this.touched = touched;
    }

    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideHandles();
        }
    };

    public void hideHandles() {
        // Drops the scheduled hide too, so a late run does not act on a newer selection.
        removeCallbacks(hideRunnable);
        selected = false;
        pendingMenu = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getText().toString().length() > 0) {
            // The box is drawn before the text so it sits behind it; it is inset by twice PADDING
            // vertically and one and a half PADDING horizontally, with corner radius PADDING.
            if (mode == 1) {
                bgPaint.setColor(color);
                canvas.getClipBounds(clipRect);
                int pH = ModeEditText.PADDING/2 * 3;
                bgRect.top = ModeEditText.PADDING * 2;
                bgRect.bottom = getHeight() - ModeEditText.PADDING * 2;
                bgRect.left = pH;
                bgRect.right = getWidth() - pH;
                canvas.drawRoundRect(bgRect, ModeEditText.PADDING, ModeEditText.PADDING, bgPaint);
            }
        }
        super.onDraw(canvas);

        if (selected) {
            // The border is inset from the clip bounds, and each icon is a square of side twice
            // PADDING centered on the top-left, bottom-left or bottom-right corner of the border.
            canvas.getClipBounds(clipRect);
            int pH = ModeEditText.PADDING;
            clipRect.top += pH * 3 / 2;
            clipRect.bottom -= pH * 3 / 2;
            clipRect.left += pH;
            clipRect.right -= pH;
            canvas.drawRect(clipRect, borderPaint);

            int iconSize = ModeEditText.PADDING;
            deleteRect.set(clipRect.left - iconSize, clipRect.top - iconSize, clipRect.left + iconSize, clipRect.top + iconSize);
            alterRect.set(clipRect.left - iconSize, clipRect.bottom - iconSize, clipRect.left + iconSize, clipRect.bottom + iconSize);
            stretchRect.set(clipRect.right - iconSize, clipRect.bottom - iconSize, clipRect.right + iconSize, clipRect.bottom + iconSize);

            canvas.drawBitmap(bitmapProvider.getDeleteIcon(), null, deleteRect, borderPaint);
            canvas.drawBitmap(bitmapProvider.getAlterIcon(), null, alterRect, borderPaint);
            canvas.drawBitmap(bitmapProvider.getStretchIcon(), null, stretchRect, borderPaint);
        }
    }

    public void setModeAndColor(int mode, int color) {
        this.mode = mode;
        // In mode 1 the chosen color fills the box and the text takes a contrasting palette entry:
        // colors[1] when colors[0] is chosen, otherwise colors[0].
        if (mode == 1) {
            this.color = color;
            if (color == ColorPalette.colors[0]) {
                color = ColorPalette.colors[1];
            } else {
                color = ColorPalette.colors[0];
            }
        }
        super.setTextColor(color);
    }

    public void setPivot(float px) {
        // Changing the pivot of a rotated or scaled view moves its drawn position; comparing the
        // hit rect before and after and shifting back by the difference keeps it in place, so a
        // left edge that moves by +8 is offset by -8.
        getHitRect(hitRect);
        int l = hitRect.left;
        int t = hitRect.top;
        setPivotX(px);
        getHitRect(hitRect);
        int newL = hitRect.left;
        int newT = hitRect.top;
        setX(getX() - (newL - l));
        setY(getY() - (newT - t));
    }

    public void setOnGetResListener(BitmapProvider value) {
        this.bitmapProvider = value;
    }

    public void setOnClickFunctionListener(OnFunctionClickListener functionListener) {
        this.functionListener = functionListener;
    }

    public int getMode() {
        return mode;
    }

    public int getColor() {
        // Mode 1 reports the box color, since the text color is the derived contrast.
        if (mode == 1)
            return color;
        return getCurrentTextColor();
    }

    public void showMenuIfPending() {
        // Opens the editor only when armed by a prior release that has not yet timed out.
        if (pendingMenu) {
            functionListener.onEdit(this);
        }
    }

    public interface OnFunctionClickListener {
        void onDelete(DragTextView dragTextView);

        void onEdit(DragTextView dragTextView);

    }
    private BitmapProvider bitmapProvider;

    public interface BitmapProvider {
        Bitmap getDeleteIcon();

        Bitmap getAlterIcon();

        Bitmap getStretchIcon();
    }

    @Override
    public void setScaleX(float scaleX) {
        // Clamps every scale to 0.2 to 5, including scales set by the parent's pinch.
        if (scaleX > 5) {
            scaleX = 5;
        } else if (scaleX < 0.2) {
            scaleX = 0.2f;
        }
        super.setScaleX(scaleX);
    }

    @Override
    public void setScaleY(float scaleY) {
        if (scaleY > 5) {
            scaleY = 5;
        } else if (scaleY < 0.2) {
            scaleY = 0.2f;
        }
        super.setScaleY(scaleY);
    }
}
