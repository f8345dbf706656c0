/*
 * Focusable marker view that turns touches, focus, drawing and D-pad keys into MarkerListener
 * callbacks, reporting raw screen X positions for drags. From the moment events reach it, it asks
 * its parent not to intercept touches. ACTION_UP releases that request. Left and right key repeats
 * report a step count that grows the longer the key is held.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 自定义Marker的View，用于波形图上标识音频开始和结束的标志，通过MarkerListener监听器捕获拖动和按键事件
 */
public class MarkerView extends RelativeLayout {

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Focusable so that it can receive D-pad key events and trigger onMarkerFocus.
        setFocusable(true);
        mKeyPressCount = 0;
        listener = null;
    }

    public void setListener(MarkerListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Raw X is measured on the screen, so positions stay comparable while the marker
            // itself moves.
            if (listener != null)
                listener.onMarkerDown(this, event.getRawX());
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            if (listener != null)
                listener.onMarkerMove(this, event.getRawX());
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_UP:
            if (listener != null)
                listener.onMarkerUp(this, event.getRawX());
            getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }
        // Every event is consumed, including cancel, so the marker keeps the whole gesture.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Requested before any handling, so even the down event cannot be taken over by an
        // intercepting parent.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        if (gainFocus && listener != null) {
            listener.onMarkerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null)
            listener.onMarkerDrawn();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        mKeyPressCount++;
        // The step grows with the square root of the repeats, using integer division and
        // truncation. It is 1 for presses 1 to 5, 2 for 6 to 15, 3 for 16 to 29 and 4 from 30.
        int count = (int) Math.sqrt(mKeyPressCount / 2 + 1);
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onMarkerLeftKey(this, count);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onMarkerRightKey(this, count);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onMarkerCenterKey(this);
                return true;
            }
        }
        // Other keys, or any key when no listener is set, get default handling, but the repeat
        // count has still gone up.
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing a key resets the count, so the next press starts again at step 1.
        mKeyPressCount = 0;
        if (listener != null)
            listener.onMarkerKeyUp();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Key-down events since the last key-up; onKeyDown turns this count into the step size.
     */
    private int mKeyPressCount;
    private MarkerListener listener;

    public static interface MarkerListener {
        public abstract void onMarkerDown(MarkerView markerview, float touchX);

        public abstract void onMarkerMove(MarkerView markerview, float touchX);

        public abstract void onMarkerUp(MarkerView markerview, float touchX);

        public abstract void onMarkerFocus(MarkerView markerview);

        public abstract void onMarkerLeftKey(MarkerView markerview, int count);

        public abstract void onMarkerRightKey(MarkerView markerview, int count);

        public abstract void onMarkerCenterKey(MarkerView markerview);

        public abstract void onMarkerKeyUp();

        public abstract void onMarkerDrawn();
    }

}
