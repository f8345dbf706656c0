/*
 * Glide transformation that cuts the largest centered square from a bitmap and draws it as a
 * circle, optionally ringed by a stroke border. The second constructor converts the border width
 * from dp to pixels once. With the default constructor, borderPaint stays null and no ring is
 * drawn. outWidth and outHeight are ignored, so the output size depends only on the source.
 */
package com.zaltatro.android.ringtone.ringcommon.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * The class used to provide an {@link e}
 * that will respond to create Circle BitmapTransform with an optional border.
 */
public class CircleCropTransformation extends BitmapTransformation {
    private float borderWidth;

    private Paint borderPaint;

    public CircleCropTransformation() {
    }

    /**
     * Use this constructor to isolate the cases
     * when it is necessary to display the circle with a border
     */
    public CircleCropTransformation(int borderDp, int colorRes) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // For example, 2 dp on a density 3.0 screen gives a 6 px border.
        borderWidth = borderDp * density;

        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(colorRes);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
    }

    private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // The side is shrunk by half the border width. For example, a 200x100 source with a 4 px
        // border gives min = (int)(100 - 2) = 98, x = (200 - 98) / 2 = 51 and y = 1, a square
        // centered on the source.
        int min = (int) (Math.min(source.getWidth(), source.getHeight()) - (borderWidth / 2));
        int x = (source.getWidth() - min) / 2;
        int y = (source.getHeight() - min) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, min, min);
        Bitmap result = pool.get(min, min, Bitmap.Config.ARGB_8888);

        if (result == null)
            result = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        float r = min / 2f;
        canvas.drawCircle(r, r, r, paint);

        if (borderPaint != null) {
            // A stroke is centered on its path, so pulling the radius in by half the border width
            // keeps the whole ring inside the bitmap instead of clipping its outer half.
            canvas.drawCircle(r, r, r - (borderWidth / 2), borderPaint);
        }

        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
