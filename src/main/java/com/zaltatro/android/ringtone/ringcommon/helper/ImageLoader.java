/*
 * Wraps Glide requests that are all bound to the application context and all skip animations. The
 * plain loadImage overloads and loadIntoTarget cache every version on disk. The rounded loads
 * center-crop into a RoundedImageViewTarget, and the circle load applies CircleCropTransformation.
 * loadUserAvatar and loadPicture only fix the placeholder and error drawables passed to the
 * general overloads.
 */
package com.zaltatro.android.ringtone.ringcommon.helper;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.ringtone.ringcommon.CommonApplication;
import com.zaltatro.android.ringtone.ringcommon.R;
import com.zaltatro.android.ringtone.ringcommon.image.CircleCropTransformation;
import com.zaltatro.android.ringtone.ringcommon.image.RoundedImageViewTarget;

/**
 * 图片加载工具类（Glide 版）
 */
public class ImageLoader {

    public static void loadImage(String url, ImageView view) {
        // With the application context, requests follow the application lifecycle rather than that
        // of the screen showing the view.
        Glide.with(CommonApplication.getAppContext()).load(url).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
    }

    public static void loadImage(String url, ImageView view, int placeholderId, int errorId) {
        Glide.with(CommonApplication.getAppContext()).load(url).dontAnimate()
                .placeholder(placeholderId).error(errorId).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
    }

    public static void loadImage(String url, ImageView view, int placeholderId, int errorId,
            com.bumptech.glide.load.resource.bitmap.BitmapTransformation transformation) {
        // The caller's transformation is applied to the loaded image in place of any crop chosen
        // here.
        Glide.with(CommonApplication.getAppContext()).load(url).dontAnimate()
                .placeholder(placeholderId).error(errorId).transform(transformation).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
    }

    public static void loadImage(String url, ImageView view, int placeholderId) {
        Glide.with(CommonApplication.getAppContext()).load(url).dontAnimate()
                .placeholder(placeholderId).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
    }

    public static void loadIntoTarget(String url, com.bumptech.glide.request.target.Target target) {
        // asBitmap makes the target receive a decoded Bitmap rather than a Drawable.
        Glide.with(CommonApplication.getAppContext()).asBitmap().load(url).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(target);
    }

    public static void loadRoundedImage(String url, ImageView view, int placeholderId) {
        // The placeholder doubles as the error image, and no disk cache strategy is set, so
        // Glide's default applies.
        Glide.with(CommonApplication.getAppContext()).load(url).dontAnimate()
                .placeholder(placeholderId).error(placeholderId).centerCrop().into(new RoundedImageViewTarget(view));
    }

    public static void loadRoundedImage(String url, ImageView view, int placeholderId, int errorId) {
        Glide.with(CommonApplication.getAppContext()).load(url).dontAnimate()
                .placeholder(placeholderId).error(errorId).centerCrop().into(new RoundedImageViewTarget(view));
    }

    public static void loadRoundedImage(int resId, ImageView view) {
        // Loads a local resource id, with no placeholder or error image.
        Glide.with(CommonApplication.getAppContext()).load(resId).dontAnimate()
                .centerCrop().into(new RoundedImageViewTarget(view));
    }

    public static void loadCircleImage(String url, ImageView view, int borderWidth, int defaultId) {
        // The border width is passed to CircleCropTransformation together with the fixed first
        // argument of 1, and the default image serves as both placeholder and error image.
        Glide.with(CommonApplication.getAppContext()).load(url).dontAnimate()
                .placeholder(defaultId).error(defaultId).transform(new CircleCropTransformation(1, borderWidth)).into(view);
    }

    public static void loadUserAvatar(String url, ImageView view) {
        // Avatars go through the rounded path with a loading drawable and a fallback drawable.
        loadRoundedImage(url, view, R.drawable.pic_userhead_loading, R.drawable.user_novip);
    }

    public static void loadPicture(String url, ImageView view) {
        // Pictures go through the plain path, so unlike avatars they use full disk caching and no
        // rounding.
        loadImage(url, view, R.drawable.defalut_picture, R.drawable.other_picture);
    }
}
