/*
 * Glide transformation that redraws a bitmap at its own size as a rounded rectangle or a circle,
 * with an optional colored border behind it. The fill-colored shape is drawn first at full size,
 * then the image is drawn over it inset by borderWidth, so the uncovered margin shows as a ring.
 * outWidth and outHeight are ignored.
 */
package com.zaltatro.android.ringtone.ringcommon.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * The class used to provide an {@link e}
 * that will respond to create RoundRect or Circle BitmapTransform.
 */
public class ShapeTransformation extends BitmapTransformation {

    private final boolean circle;
    private final int fillColor;
    /**
     * Border width in pixels: how far the image is inset from the fill shape, and so the visible
     * ring thickness.
     */
    private final int borderWidth;
    private final float radiusX;
    private final float radiusY;

    public ShapeTransformation() {
        this.circle = false;
        this.fillColor = 0;
        this.borderWidth = 0;
        this.radiusX = 0;
        this.radiusY = 0;
    }

    /**
     * Use this constructor to draw a round rect with the given corner radii and without border.
     */
    public ShapeTransformation(float rx, float ry) {
        this.circle = false;
        this.fillColor = 0;
        this.borderWidth = 0;
        this.radiusX = rx;
        this.radiusY = ry;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int px = toTransform.getWidth();
        int py = toTransform.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(px, py,
                Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return null;
        }

        Canvas canvas = new Canvas(bitmap);

        // The background shape is drawn only when both a color and a positive width are set. A
        // color of 0 is fully transparent and would draw nothing anyway.
        if (fillColor != 0 && borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(fillColor);
            if (circle) {
                // For a 100x60 bitmap, isNarrow is false, r = 20 and d = 80, giving the oval (20,
                // 0, 80, 60), a 60x60 circle centered horizontally.
                boolean isNarrow = px < py;
                float r = Math.abs(px - py)/2f;
                float d = Math.abs(px + py) / 2f;
                canvas.drawOval(new RectF(
                                isNarrow ? 0 : r,
                                isNarrow ? r : 0,
                                isNarrow ? px : d,
                                isNarrow ? d : py),
                        borderPaint);
            } else {
                canvas.drawRoundRect(new RectF(0, 0, px,
                                py),
                        radiusX, radiusY, borderPaint);
            }
        }

        Paint imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        imagePaint.setShader(shader);
        if (circle) {
            // The radius is half the shorter side minus the border. For example, 100x60 with
            // borderWidth 4 gives 30 - 4 = 26, centered at (50, 30) by integer division.
            float r = px > py ? py / 2f : px / 2f;
            canvas.drawCircle(px / 2,
                    py / 2, r - borderWidth, imagePaint);
        } else {
            // With borderWidth 0, this rectangle covers the whole bitmap and the image fills it
            // edge to edge.
            canvas.drawRoundRect(new RectF(borderWidth, borderWidth, px
                            - borderWidth, py - borderWidth),
                    radiusX, radiusY, imagePaint);
        }
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }
}
