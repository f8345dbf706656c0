/*
 * Glide transformation that redraws a bitmap at its own size with rounded corners, leaving the
 * area outside each corner transparent. The radius is given in dp and converted to pixels with the
 * system display density. The no-argument constructor keeps radius 0, which gives square corners.
 * outWidth and outHeight are ignored.
 */
package com.zaltatro.android.ringtone.ringcommon.image;

import android.content.res.Resources;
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
 * that will respond to create Round Corner BitmapTransform.
 */
public class RoundedCornerTransformation extends BitmapTransformation {
    /**
     * Corner radius in pixels for this instance.
     */
    private float radius = 0;

    public RoundedCornerTransformation() {        
    }
    public RoundedCornerTransformation(int cornerDp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // For example, 8 dp on a density 2.0 screen gives a 16 px radius.
        radius = cornerDp * density;
    }
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // ARGB_8888 carries alpha, which the transparent corners outside the rounded rectangle
        // need.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The rectangle matches the source exactly, so the shader maps pixel for pixel and its
        // CLAMP edges never come into play.
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        
    }
}
