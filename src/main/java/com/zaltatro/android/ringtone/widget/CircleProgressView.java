/*
 * Progress ring: a full grey circle with a coloured arc drawn clockwise from the top, covering
 * progress out of max of the turn.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress ring of a list row (MapListAdapter binds it by position).
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        // Max is kept at 1 or more so the division in onDraw never divides by zero.
        this.max = max > 0 ? max : 1;
        invalidate();
    }

    public void setProgress(int progress) {
        // Progress is clamped into 0..max; for example, 150 with max 100 becomes 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stroke is a twelfth of the width but at least 2 px; a width of 120 px gives a 10 px
        // stroke.
        float stroke = Math.max(2f, getWidth() / 12f);
        paint.setStrokeWidth(stroke);
        // Insetting the oval by the stroke width keeps the whole ring inside the view's bounds.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#FF5A5F"));
        // The arc starts at -90 degrees, the top; progress 25 of 100 sweeps 90 degrees, a quarter
        // turn.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
