/*
 * Draws its text with a moving highlight. A clamped dim-bright-dim white LinearGradient is set as
 * the paint's shader and slid along by translating its local matrix. onSizeChanged builds the
 * gradient once the first width is known; run then steps it and reposts itself. Attach starts the
 * loop, detach removes it, and setAnim restarts or stops it.
 */
package com.zaltatro.android.ringtone.lockscreen_carousel;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class SliderTextView extends TextView implements Runnable {
    private int offset = 0;
    /**
     * 15 px per tick every 120 ms, about 125 px per second.
     */
    private int step = 0xf;
    private int intervalMs = 0x78;
    private LinearGradient gradient;
    private Matrix gradientMatrix;
    private int viewWidth;
    private int startOffset;
    private Paint paint;

    public SliderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SliderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderTextView(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            if (viewWidth > 0) {
                paint = getPaint();
                String str = getText().toString();
                // The band is twice the average character width and starts left of the text: 600
                // px with 10 characters gives -120 to 0. Empty text uses the full width.
                startOffset = -(str.length() > 0 ? (viewWidth * 2 / str.length()) : viewWidth);
                gradient = new LinearGradient(startOffset, 0, 0, 0, new int[]{0x33ffffff, 0xffffffff, 0x33ffffff},
                        new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
                paint.setShader(gradient);
                gradientMatrix = new Matrix();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
    }

    public void setAnim(boolean start) {
        // Removing first keeps repeated setAnim(true) calls from running two loops.
        removeCallbacks(this);
        if (start) {
            post(this);
        }
    }

    @Override
    public void run() {
        // Until the gradient exists, run returns without reposting, so only a post made after
        // sizing keeps the loop going.
        if (gradientMatrix != null) {
            Paint paint = getPaint();
            String str = getText().toString();
            float textWidth = paint.measureText(str);
            offset += step;
            // Once the band passes the text's measured end it jumps back to startOffset: past 301
            // px for 300 px of text, back to -120.
            if (offset > (textWidth + 1)) {
                offset = startOffset;
            }
            gradientMatrix.setTranslate(offset, 0);
            gradient.setLocalMatrix(gradientMatrix);
            invalidate();
            postDelayed(this, intervalMs);
        }
    }
}
