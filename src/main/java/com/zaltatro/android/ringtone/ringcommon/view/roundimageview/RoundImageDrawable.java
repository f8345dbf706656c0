/*
 * Draws a bitmap as a rounded rectangle by filling the bounds with a paint whose bitmap shader is
 * mapped onto those bounds. The shader matrix is recomputed when the bounds or the scale type
 * change. The corner radii only take effect at the next draw, so the chained setters can be called
 * in any order. fromDrawable wraps bitmap drawables and returns any other drawable as it is.
 */
package com.zaltatro.android.ringtone.ringcommon.view.roundimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Bitmap drawable with rounded corners, scaled into its bounds by the given scale type.
 */
public class RoundImageDrawable extends Drawable {
    private final Bitmap bitmap;
    /**
     * Anti-aliased so the curved corners get smooth edges.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Copy of the current bounds; this is the shape that draw fills.
     */
    private final RectF rect = new RectF();
    private float radiusX;
    private float radiusY;
    /**
     * Every scale type except CENTER_CROP is drawn like FIT_XY.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

    public RoundImageDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP repeats the edge pixels wherever the matrix leaves part of the shape uncovered.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    /**
     * A BitmapDrawable becomes a RoundImageDrawable; any other drawable is returned unchanged.
     */
    public static Drawable fromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return new RoundImageDrawable(((BitmapDrawable) drawable).getBitmap());
        }
        return drawable;
    }

    public RoundImageDrawable setRadiusX(float radiusX) {
        this.radiusX = radiusX;
        // Only the next draw changes, so the matrix is not recomputed.
        invalidateSelf();
        return this;
    }

    public RoundImageDrawable setRadiusY(float radiusY) {
        this.radiusY = radiusY;
        invalidateSelf();
        return this;
    }

    public RoundImageDrawable setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        updateShaderMatrix();
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix();
    }

    private void updateShaderMatrix() {
        Rect bounds = getBounds();
        rect.set(bounds);
        // Empty bounds would give a zero scale, so the previous shader matrix is kept.
        if (bounds.isEmpty()) {
            return;
        }
        // Per-axis scale from bitmap to bounds. A 200x100 bitmap in 100x100 bounds gives sx 0.5
        // and sy 1.0.
        float sx = bounds.width() / (float) bitmap.getWidth();
        float sy = bounds.height() / (float) bitmap.getHeight();
        Matrix matrix = new Matrix();
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // The larger scale covers both axes and the overflow is centred. In the example, scale
            // 1.0 keeps the bitmap 200 wide, and the shift of (100 - 200) / 2 = -50 shows its
            // middle.
            float scale = Math.max(sx, sy);
            matrix.setScale(scale, scale);
            matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                    bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
        } else {
            // Stretches each axis on its own so the bitmap exactly fills the bounds, ignoring its
            // aspect ratio.
            matrix.setScale(sx, sy);
            matrix.postTranslate(bounds.left, bounds.top);
        }
        paint.getShader().setLocalMatrix(matrix);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, radiusX, radiusY, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the rounded shape are left undrawn.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's pixel size, whatever the radius or scale type.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
