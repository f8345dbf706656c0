/*
 * Clips its image content to a centred circle by drawing into offscreen layers. A white disc is
 * drawn first, then the content is drawn through an SRC_IN layer, so only pixels over the disc
 * survive. onLayout sizes the clip rectangle and radius from the view size, so draw depends on
 * layout having run. Pressing or focusing also fades the view to 0.3 alpha unless auto-trans is
 * off.
 */
package com.zaltatro.common.player.kugouplayer.base.playingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zaltatro.common.player.kugouplayer.base.KGImageView;
import com.zaltatro.common.player.kugouplayer.utils.Utils;

public  class KGCommonCircularImageView extends KGImageView {

    private boolean isRound = true;
    private boolean isAutoTrans = true;

    private final RectF roundRect = new RectF();
    /**
     * Starts as 2 and is scaled to pixels in init, but onLayout overwrites it with half the
     * shorter side whenever rounding is on.
     */
    private float rect_adius = 2;

    private final Paint maskPaint = new Paint();
    private final Paint zonePaint = new Paint();
    private final Paint ringPaint = new Paint();


    private final int DEFAULT_RING_WIDTH = 0;
    private int ringWidth = 0;
    private int ringColor = 0;
    int padding = 0;


    public KGCommonCircularImageView(Context context) {
        super(context);
        init(context, null);
    }

    public KGCommonCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public KGCommonCircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        maskPaint.setAntiAlias(true);
        // SRC_IN keeps the content layer's pixels only where the white disc underneath already has
        // alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        zonePaint.setAntiAlias(true);
        zonePaint.setStrokeWidth(Utils.dip2px(getContext(), 1));
        zonePaint.setColor(Color.WHITE);

        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);

        rect_adius *= getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isRound) {
            int width = getWidth();
            int height = getHeight();
            roundRect.set(0, 0, width, height);
            // For a 100x80 view with the zero padding returned below, the radius is (80 - 0) / 2 =
            // 40.
            rect_adius = (Math.min(width, height) - getCircleDrawablePadding() * 2) / 2f;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (isRound) {
            canvas.saveLayer(roundRect, zonePaint, Canvas.ALL_SAVE_FLAG);

            canvas.drawCircle(roundRect.width() / 2, roundRect.height() / 2, rect_adius - ringWidth, zonePaint);

            canvas.saveLayer(roundRect, maskPaint, Canvas.ALL_SAVE_FLAG);
        }

        super.draw(canvas);

        if (isRound) {
            // Restoring composites the content layer onto the disc with SRC_IN, which leaves the
            // circular image.
            canvas.restore();
            if (ringWidth > 0) {

                // The stroke is centred on this radius, so half of ringWidth lies inside it and
                // half outside. Integer division drops the remainder for odd widths.
                canvas.drawCircle(roundRect.width() / 2, roundRect.height() / 2, rect_adius - ringWidth / 2, ringPaint);
            }
        }
    }

    public void setRound(boolean round) {
        isRound = round;
        invalidate();
    }

    public float getCircleDrawablePadding() {
        return 0;
    }


    public void setAutoTrans(boolean autoTrans) {
        isAutoTrans = autoTrans;
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isAutoTrans) {
            this.setAlpha(isPressed() || isFocused() ? 0.3f : 1.0f);
        }
    }

}
