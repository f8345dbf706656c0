/*
 * Covers its area with a translucent disc while loading, clipped so that only the top part, equal
 * to the remaining share of progress, stays shaded.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.ringtone.R;

public class SongLoadAndPlayView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private boolean showLoading;
    private int progress;
    /**
     * Shade color of the loading disc.
     */
    private int loadingColor = getResources().getColor(R.color.black_50);
    private final int transparentColor = getResources().getColor(R.color.transparent);

    private RectF bounds;

    public SongLoadAndPlayView(Context context) {
        this(context, null);
    }

    public SongLoadAndPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SongLoadAndPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The disc bounds come from layout, so onDraw relies on layout having run first.
        bounds = new RectF(0,0,getWidth(),getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears any state left on the shared paint by the previous draw.
        paint.reset();

        if (showLoading) {
            // At progress 30 the top 70% of the disc is drawn; at 100 nothing is.
            canvas.clipRect(0, 0, getWidth(), (getHeight() * (1.0f - progress / 100.0f)));
            paint.setColor(loadingColor);
            canvas.drawArc(bounds, 0, 360, true, paint);
        }
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        // postInvalidate allows calls from any thread, while setProgress uses invalidate and must
        // run on the UI thread.
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

}
