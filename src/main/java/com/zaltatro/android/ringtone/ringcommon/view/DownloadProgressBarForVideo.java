/*
 * Draws the same rounded clipped progress bar as DownloadProgressBar, but on a solid dark
 * background layer. The layered drawable is built in code and applied once by every constructor.
 */
package com.zaltatro.android.ringtone.ringcommon.view;

import android.content.Context;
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
public class DownloadProgressBarForVideo extends ProgressBar {

    /**
     * -1 means no custom color is set and selects the default green fill. Opaque white equals -1
     * as an int, so it cannot be chosen.
     */
    private int progressColor = -1;

    public DownloadProgressBarForVideo(Context context) {
        super(context);
        applyProgressDrawable();
    }

    public DownloadProgressBarForVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyProgressDrawable();
    }

    public DownloadProgressBarForVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyProgressDrawable();
    }

    public int getProgressColor() {
        return progressColor;
    }

    /**
     * Only stores the color. It takes effect only when a drawable is rebuilt with
     * getProgressBarBgDrawable and passed to setProgressDrawable.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    private void applyProgressDrawable() {
        setProgressDrawable(getProgressBarBgDrawable());
    }

    public Drawable getProgressBarBgDrawable() {
        GradientDrawable viewBgDrawable = new GradientDrawable();
        // This literal includes an opaque alpha byte, so the background layer is drawn visibly.
        viewBgDrawable.setColor(0xff323954);
        GradientDrawable progressDrawable = new GradientDrawable();
        if (progressColor != -1) {
            progressDrawable.setColor(progressColor);
        } else {
            progressDrawable.setColor(0xff06cb79);
        }
        // The corner radius applies only to the fill. The dark background layer has square
        // corners.
        progressDrawable.setCornerRadius(getResources().getDimension(R.dimen.common_corner_radius_9_0));
        // The fill is clipped horizontally from the left to level/10000 of its width. ProgressBar
        // sets that level from progress/max.
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        Drawable[] progressArray = new Drawable[2];
        progressArray[0] = viewBgDrawable;
        progressArray[1] = clipDrawable;
        LayerDrawable mProgressBgDrawable = new LayerDrawable(progressArray);
        // These ids let ProgressBar tell the fixed background layer apart from the leveled
        // progress layer.
        mProgressBgDrawable.setId(0, android.R.id.background);
        mProgressBgDrawable.setId(1, android.R.id.progress);
        return mProgressBgDrawable;
    }
}
