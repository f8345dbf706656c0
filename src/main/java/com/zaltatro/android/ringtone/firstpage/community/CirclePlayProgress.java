/*
 * Draws a clockwise arc whose sweep is the stored progress times 360 degrees, starting at the top
 * of the view.
 */
package com.zaltatro.android.ringtone.firstpage.community;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 详情页播放按钮外圈的圆形播放进度，进度为0到1
 */
public class CirclePlayProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public CirclePlayProgress(Context context) {
        this(context, null);
    }

    public CirclePlayProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 4 dp stroke converted to pixels with the screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#FF5C5C"));
    }

    public void setProgess(float progress) {
        // Clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0, then a redraw is requested.
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = paint.getStrokeWidth() / 2;
        // Inset by half the stroke so the line is not clipped at the view edges; -90 degrees is 12
        // o'clock, so a progress of 0.25 sweeps 90 degrees to 3 o'clock.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(oval, -90, 360 * progress, false, paint);
    }
}
