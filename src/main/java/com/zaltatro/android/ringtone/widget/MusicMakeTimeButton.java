package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.airbnb.lottie.FixLottieAnimationView;

/**
 * A cut option button of the make page (5 s, 48 s, auto catch, lyric cut): an animated icon that
 * plays when the option is picked. refreshState redraws it for its selected state.
 */
public class MusicMakeTimeButton extends FixLottieAnimationView {
    private static final int SELECTED_COLOR = Color.parseColor("#FF5A5F");
    private static final int NORMAL_COLOR = Color.parseColor("#E0E0E0");

    public MusicMakeTimeButton(Context context) {
        this(context, null);
    }

    public MusicMakeTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshState();
    }

    public void refreshState() {
        if (isSelected()) {
            setBackgroundColor(SELECTED_COLOR);
        } else {
            cancelAnimation();
            setProgress(0f);
            setBackgroundColor(NORMAL_COLOR);
        }
    }
}
