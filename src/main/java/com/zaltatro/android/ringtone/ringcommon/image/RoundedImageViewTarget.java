/*
 * Glide target that shows loaded images in an ImageView, turning any BitmapDrawable into a
 * circular RoundedBitmapDrawable and passing other drawables through unchanged. Glide's
 * setResource hands each result to applyDrawable, which subclasses can override, and that calls
 * setDrawable. Placeholder and error drawables that Glide sets through setDrawable are circled the
 * same way when they are bitmaps.
 */
package com.zaltatro.android.ringtone.ringcommon.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

/**
 * Image view target that shows bitmap drawables cropped to a circle.
 */
public class RoundedImageViewTarget extends com.bumptech.glide.request.target.ImageViewTarget<Drawable> {


    @Override
    protected void setResource(@Nullable Drawable resource) {
        applyDrawable(resource);
    }


    public RoundedImageViewTarget(ImageView view) {
        super(view);
    }

    protected void applyDrawable(@Nullable Drawable resource) {
        setDrawable(resource);
    }

    private static void setCircularBitmap(ImageView view, Bitmap bitmap) {
        Resources res = view.getContext().getResources();

        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(res, bitmap);
        // A circular drawable clips to a circle whose diameter is the bitmap's shorter side,
        // centered in its bounds.
        roundedBitmapDrawable.setCircular(true);

        view.setImageDrawable(roundedBitmapDrawable);
    }

    @Override
    public void setDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            setCircularBitmap(view, bitmap);
        } else {
            // Non-bitmap drawables and null are set as they are, so null clears the view.
            view.setImageDrawable(drawable);
        }
    }
}
