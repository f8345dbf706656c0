package com.zaltatro.android.ringtone.ringcommon.helper;

import android.text.InputFilter;

/**
 * Keeps a text field within a number of characters and tells the listener when input was cut.
 */
public class LengthLimitFilter extends InputFilter.LengthFilter {

    public interface OnLimitListener {
        void onLimit();
    }

    private OnLimitListener onLimitListener;

    public LengthLimitFilter(int max) {
        super(max);
    }

    public void setOnLimitListener(OnLimitListener listener) {
        onLimitListener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        // null means the input is taken whole; anything else is what was left of it.
        if (result != null && onLimitListener != null) {
            onLimitListener.onLimit();
        }
        return result;
    }
}
