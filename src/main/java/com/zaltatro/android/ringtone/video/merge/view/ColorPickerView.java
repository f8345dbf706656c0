/*
 * Clickable round colour swatch. draw turns the clip bounds into a circle whose diameter equals
 * the height, centred horizontally. It paints that circle white and then a colour circle inset 5
 * px, leaving a white ring. A click passes this view and its colour to the listener set with
 * setOnSelectColorListener.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class ColorPickerView extends View {
    private Paint paint;
    /**
     * Colour reported on click and used for the inner circle; it stays 0 until setColor is called.
     */
    private int color;
    private RectF ovalRect;
    /**
     * Reused on every draw so no new Rect is created per frame.
     */
    private Rect bounds = new Rect();

    public interface OnColorSelectListener {
        void onColorSelected(ColorPickerView colorPickerView, int color);
    }

    private OnColorSelectListener listener;

    public ColorPickerView(Context context) {
        super(context);
        ovalRect = new RectF();
        initView();
    }

    private void initView() {
        paint = new Paint();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the view itself so the listener can enlarge the chosen swatch.
                    listener.onColorSelected(ColorPickerView.this, color);
                }
            }
        });
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        paint.setColor(color);
        canvas.getClipBounds(bounds);
        ovalRect.set(bounds);
        paint.setColor(Color.WHITE);
        float centerX = ovalRect.centerX();
        float centerY = ovalRect.centerY();
        // The oval is made as wide as it is tall: with clip bounds 0,0,100,40, centerX is 50 and
        // centerY is 20, so left = 30 and right = 70, giving a 40 x 40 circle.
        ovalRect.left = centerX - centerY + ovalRect.top;
        ovalRect.right = centerX + centerY - ovalRect.top;
        canvas.drawOval(ovalRect, paint);
        paint.setColor(color);
        // A 5 px inset on every side leaves a 5 px white ring around the coloured disc.
        ovalRect.top += 5;
        ovalRect.left += 5;
        ovalRect.right -= 5;
        ovalRect.bottom -= 5;
        canvas.drawOval(ovalRect, paint);
    }

    public void setOnSelectColorListener(OnColorSelectListener listener) {
        this.listener = listener;
    }
}
