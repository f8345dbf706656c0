/*
 * Draws the lyric's current sentence on top of LyricView, as one white, centred line at 14 scaled
 * pixels; nothing is drawn while no lyric is set.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * One-line lyric view: the current row, centred.
 */
public class DeskLyricView extends LyricView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DeskLyricView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lyricData != null) {
            // With Align.CENTER the x value is the middle of the text, and the view's vertical
            // centre is used as the baseline.
            canvas.drawText(lyricData.getCurrentSentence(), getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
