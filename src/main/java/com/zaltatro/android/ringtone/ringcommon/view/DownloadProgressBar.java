/*
 * Draws a rounded progress bar whose progress drawable is built in code. A transparent background
 * layer sits under a colored, rounded fill that is clipped from the left. The drawable is built
 * and applied once in each constructor.
 */
package com.zaltatro.android.ringtone.ringcommon.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.zaltatro.android.ringtone.ringcommon.R;

/**
 * 圆角下载进度条
 */
public class DownloadProgressBar extends ProgressBar {

    /**
     * -1 means no custom color is set, and the fill uses the default green. Opaque white
     * (0xffffffff) also equals -1 as an int, so setting it gives the default green.
     */
    private int progressColor = -1;

    public DownloadProgressBar(Context context) {
        super(context);
        applyProgressDrawable();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyProgressDrawable();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyProgressDrawable();
    }

    public int getProgressColor() {
        return progressColor;
    }

    /**
     * Only stores the color. The drawable applied in the constructor keeps its old fill until a
     * new one is built with getProgressBarBgDrawable and set again.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    private void applyProgressDrawable() {
        setProgressDrawable(getProgressBarBgDrawable());
    }

    public Drawable getProgressBarBgDrawable() {
        GradientDrawable viewBgDrawable = new GradientDrawable();
        viewBgDrawable.setColor(Color.TRANSPARENT);
        GradientDrawable progressDrawable = new GradientDrawable();
        if (progressColor != -1) {
            progressDrawable.setColor(progressColor);
        } else {
            progressDrawable.setColor(0xff06cb79);
        }
        // Only the fill gets rounded corners. The background layer is transparent and square.
        progressDrawable.setCornerRadius(getResources().getDimension(R.dimen.common_corner_radius_9_0));
        // ClipDrawable shows the fraction level/10000 of the fill, starting from the left.
        // ProgressBar sets that level from progress/max, so progress 30 of 100 shows the left 30%.
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        Drawable[] progressArray = new Drawable[2];
        progressArray[0] = viewBgDrawable;
        progressArray[1] = clipDrawable;
        LayerDrawable mProgressBgDrawable = new LayerDrawable(progressArray);
        // ProgressBar looks up the layers by these ids: background stays whole and progress gets
        // the level.
        mProgressBgDrawable.setId(0, android.R.id.background);
        mProgressBgDrawable.setId(1, android.R.id.progress);
        return mProgressBgDrawable;
    }
}
