/*
 * A frame layout with a white background that passes touches to its children but always reports
 * them as handled, so no touch reaches views underneath.
 */
package com.lanbetec.ktv.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lanbetec.ktv.R;

public class ConsumeTouchFrameLayout extends FrameLayout {

    public ConsumeTouchFrameLayout(Context context) {
        super(context);
        setBackgroundResource(R.color.white);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return true;
    }

}
