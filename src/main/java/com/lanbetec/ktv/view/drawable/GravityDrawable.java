/*
 * A drawable that draws a wrapped drawable inside its own bounds, shifting it when the gravity is
 * bottom-centre, and passes alpha, colour filter and opacity through to it.
 */
package com.lanbetec.ktv.view.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public class GravityDrawable extends Drawable {

    private Paint backgroundPaint = new Paint();

    private Drawable content;
    private int gravity = Gravity.CENTER;
    private float offset = 0;
    private float progress = 0;

    public GravityDrawable(Drawable content, Rect bounds) {
        this.content = content;
        // The content keeps these bounds as its own size and position. The wrapper's bounds, set
        // by whatever hosts it, decide where the bottom-centre placement puts it.
        this.content.setBounds(bounds);
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha(0);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        if (content != null) {
            canvas.save();
            int translateX = 0;
            int translateY = 0;
            // Only BOTTOM|CENTER_HORIZONTAL moves the content. The default CENTER and every other
            // gravity draw it unshifted at its own bounds. For example, a 200x100 wrapper with
            // 50x40 content translates by (75, 60).
            switch (gravity) {
                case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                    int right = getBounds().width() - content.getBounds().width();
                    translateX = right / 2;
                    translateY = getBounds().height() - content.getBounds().height();
                    break;
                default:
                    break;
            }
            // The translation adds to any offset already in the content's bounds. The inner save
            // and restore undo it before the overlay is drawn.
            canvas.translate(translateX, translateY);
            content.draw(canvas);
            canvas.restore();
        }
        // The overlay is drawn over the whole bounds whenever progress is not positive, using the
        // black paint whose alpha the constructor sets to 0.
        if (!(progress > 0f)) {
            canvas.drawRect(getBounds(), backgroundPaint);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        if (content != null) {
            content.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (content != null) {
            content.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        // Without content, the opacity is reported as UNKNOWN.
        return content != null ? content.getOpacity() : PixelFormat.UNKNOWN;
    }
}
