/*
 * Infers soft-keyboard visibility from this layout's own resizes and reports it through an
 * optional listener: -3 when the keyboard is taken as shown or its shown height changes, and -2
 * when it is taken as hidden. The first non-zero size is recorded as the base height, so the
 * layout must first be laid out with the keyboard closed.
 */
package com.lanbetec.ktv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class KeyboardLayout extends RelativeLayout {

    private String TAG = KeyboardLayout.class.getSimpleName();

    private boolean keyboardVisible;
    private boolean initialized;
    private int baseHeight;

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        checkKeyboardState(w, h, oldw, oldh);
    }


    private void checkKeyboardState(int w, int h, int oldw, int oldh) {
        //键盘状态监听，在h高度变化的时候，若键盘显示，会变小，所以判定oldh的值，若是基准高度，则说明键盘弹出了
        //h变化ui变小键盘是收到，h=0的不管
        if (h != 0 && w != 0) {
            // Zero sizes are skipped so they never become the base.
            if (!initialized) {
                initialized = true;
                baseHeight = h;
            } else {
                // Any change away from the base, larger or smaller, counts as the keyboard
                // appearing. Example: with base 1800, a resize from 1800 to 1000 reports -3, 1000
                // to 1100 reports -3, and back to 1800 reports -2.
                if (oldh == baseHeight) {
                    //当前内容变化
                    keyboardVisible = true;
                    if (listener != null) {
                        int keyboardHeight = oldh - h;
                        listener.onKeyboardStateChanged(-3);
                    }
                } else if (keyboardVisible && baseHeight == h) {
                    //键盘隐藏事件
                    keyboardVisible = false;
                    if (listener != null) {
                        int keyboardHeight = h - oldh;
                        listener.onKeyboardStateChanged(-2);
                    }
                } else if (keyboardVisible) {
                    //键盘显示时的高度变化
                    if (listener != null) {
                        int keyboardHeight = baseHeight - h;
                        listener.onKeyboardStateChanged(-3);
                    }
                } else {
                    Log.d("ResizeLayout", "未知情况");
                }
            }
        }
    }

    private OnKeyboardStateListener listener;

    public interface OnKeyboardStateListener {
        void onKeyboardStateChanged(int state);
    }

    public void setOnkbdStateListener(OnKeyboardStateListener lis) {
        listener = lis;
    }
}
