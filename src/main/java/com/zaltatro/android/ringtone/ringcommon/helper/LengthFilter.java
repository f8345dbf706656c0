/*
 * Caps an edit box at max characters through the platform LengthFilter; the optional listener can
 * be set or replaced at any time and hears each cut.
 */
package com.zaltatro.android.ringtone.ringcommon.helper;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits an edit box's length and tells the listener when input is cut off.
 */
public class LengthFilter extends InputFilter.LengthFilter {
    private OnLimitListener listener;

    public interface OnLimitListener {
        void onOverflow();
    }

    public LengthFilter(int max) {
        super(max);
    }

    public void setOnOverflowListener(OnLimitListener listener) {
        this.listener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        // Non-null means input was cut: with max 5 and "abcd" present, typing "xy" keeps only "x";
        // with no room left an empty string comes back, which also counts.
        if (result != null && listener != null) {
            listener.onOverflow();
        }
        return result;
    }
}
