/*
 * ImageView that clips its drawing to an oval filling the view, and rebuilds that oval whenever
 * the view's size changes.
 */
package com.zaltatro.android.ringtone.ringcommon.view.roundimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its content clipped to a circle (an oval for a non-square view).
 */
public class RoundedImageView extends ImageView {
    private final Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // The oval spans the whole view, so equal width and height give a circle.
        clipPath.addOval(0, 0, w, h, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first size change the path is empty, and drawing is not clipped. Clipping
        // before super.onDraw keeps the image inside the oval.
        if (!clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
