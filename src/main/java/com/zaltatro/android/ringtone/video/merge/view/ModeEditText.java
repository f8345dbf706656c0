/*
 * An EditText that, in mode 1, paints a rounded box in a stored color behind its text and gives
 * the text a contrasting palette color. setTextColor and setMode share the color field: in mode 1
 * a requested color becomes the box fill instead of the text color, and leaving mode 1 turns the
 * stored fill back into the text color. onDraw paints the box before calling super, so the text
 * lands on top of it.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.util.ToolUtils;

public class ModeEditText extends AppCompatEditText {

    /**
     * 10 dp in pixels, computed once when the class loads; used as the horizontal inset on each
     * side of the box and as its corner radius.
     */
    public static final int PADDING = ToolUtils.dipToPx(KGRingApplication.getContext(), 10f);

    /**
     * Only the value 1 changes drawing or color handling; any other value behaves like a plain
     * EditText.
     */
    private int mode;
    private Paint paint;
    /**
     * Box fill color in mode 1; it is only written while mode is 1.
     */
    private int color;

    public ModeEditText(Context context) {
        super(context);
        initPaint();
    }

    public ModeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ModeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
    }

    @Override
    public TextPaint getPaint() {
        return super.getPaint();
    }

    /**
     * Reused on every draw to avoid allocation; in the centered case textBounds is overwritten
     * with the canvas clip bounds.
     */
    Rect textBounds = new Rect();
    RectF roundRect = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {

        String text = getText().toString();

        if (text.length() > 0 && mode == 1) {
            getPaint().getTextBounds(text, 0, text.length(), textBounds);
            float width = Math.abs(textBounds.right - textBounds.left);
            // Caps the box at the view width, e.g. a 300 px view with 30 px padding allows at most
            // 240 px of text width, giving a 300 px box.
            if (width > getWidth() - 2 * PADDING) width = getWidth() - 2 * PADDING;

            paint.setColor(color);

            int h = getHeight();
            // Only exact CENTER takes this branch; any other gravity that includes END is
            // right-aligned, and everything else is left-aligned.
            if (getGravity() == Gravity.CENTER) {
                canvas.getClipBounds(textBounds);
                int centerX = textBounds.centerX();
                roundRect.left = centerX - width / 2 - PADDING;
                roundRect.right = centerX + width / 2 + PADDING;
                roundRect.top = 0;
                roundRect.bottom = h;
            } else if ((getGravity() & Gravity.END) == Gravity.END) {
                roundRect.left = getWidth() - (width + 2 * PADDING);
                roundRect.right = getWidth();
                roundRect.top = 0;
                roundRect.bottom = h;
            } else {
                roundRect.left = 0;
                roundRect.right = width + 2 * PADDING;
                roundRect.top = 0;
                roundRect.bottom = h;
            }

            // Drawn before super.onDraw so the text is painted over the box.
            canvas.drawRoundRect(roundRect, PADDING, PADDING, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setTextColor(int color) {

        int val = color;

        // In mode 1 the argument is kept as the fill, and the text gets palette entry 1 when the
        // fill equals entry 0, otherwise entry 0, so text and box differ.
        if (mode == 1) {
            this.color = color;
            if (color == ColorPalette.colors[0]) {
                val = ColorPalette.colors[1];
            } else {
                val = ColorPalette.colors[0];
            }
        }
        super.setTextColor(val);

        invalidate();
    }

    public void setMode(int mode) {
        int oldMode = this.mode;
        this.mode = mode;
        if (mode == 1) {
            // Entering mode 1: the current text color becomes the fill and the text switches to
            // the contrasting palette color.
            setTextColor(getCurrentTextColor());
        } else if (oldMode == 1) {
            // Leaving mode 1 restores the stored fill as the text color; switching between two
            // non-1 modes changes nothing.
            setTextColor(color);
        }
    }

    public int getMode() {
        return mode;
    }

    public int getColor() {
        // Returns the user-chosen color in either mode, not the contrast color shown as text in
        // mode 1.
        return mode == 1 ? color : getCurrentTextColor();
    }
}
