package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * Single-line title that scrolls (marquee) when it is longer than the view.
 */
public class LanternTextView extends AppCompatTextView {
    public LanternTextView(Context context) {
        this(context, null);
    }

    public LanternTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    @Override
    public boolean isFocused() {
        // The marquee only runs on a focused view, so the title always reports focus.
        return true;
    }
}
