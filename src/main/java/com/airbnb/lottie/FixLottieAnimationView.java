package com.airbnb.lottie;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * LottieAnimationView for the tab icons: a frame that fails to draw (composition not loaded or
 * recycled) is skipped instead of crashing the tab bar.
 */
public class FixLottieAnimationView extends LottieAnimationView {
    public FixLottieAnimationView(Context context) {
        super(context);
    }

    public FixLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
