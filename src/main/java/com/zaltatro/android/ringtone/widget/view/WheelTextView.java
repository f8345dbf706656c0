/*
 * Adds no behaviour of its own: both constructors pass straight to AppCompatTextView, for use in
 * code or from XML.
 */
package com.zaltatro.android.ringtone.widget.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * One text row of a wheel picker.
 */
public class WheelTextView extends AppCompatTextView {
    public WheelTextView(Context context) {
        super(context);
    }

    public WheelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
