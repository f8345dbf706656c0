package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A cut option button of the make page (5 s, 48 s, auto catch, lyric cut). refreshState redraws
 * it for its selected state: filled when selected, outlined text when not.
 */
public class MusicMakeTimeButton extends AppCompatTextView {
    private static final int SELECTED_COLOR = Color.parseColor("#FF5A5F");
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    public MusicMakeTimeButton(Context context) {
        this(context, null);
    }

    public MusicMakeTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        refreshState();
    }

    public void refreshState() {
        if (isSelected()) {
            setBackgroundColor(SELECTED_COLOR);
            setTextColor(Color.WHITE);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
            setTextColor(NORMAL_COLOR);
        }
    }
}
