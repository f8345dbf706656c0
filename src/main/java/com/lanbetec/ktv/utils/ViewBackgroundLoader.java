/*
 * Sets a blurred cover image as a view's background, from either a local file path or an
 * http/https URL, falling back to a default drawable resource. Local files are decoded on the
 * calling thread, blurred on a new thread and applied through view.post; network images come from
 * ImageLoader and are blurred inside the posted runnable. The two apply helpers size the drawable
 * bounds: a centered square for blurred covers, or the full area when isDefault is true, and the
 * default image is shown without blurring. A third entry point blurs the device wallpaper instead.
 */
package com.lanbetec.ktv.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.basics.AppInfo;
import com.lanbetec.ktv.utils.display.DensityUtils;
import com.lanbetec.ktv.utils.blur.BlurExecutor;
import com.lanbetec.ktv.utils.blur.BlurUtils;
import com.lanbetec.ktv.view.drawable.GravityDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zaltatro.android.ringtone.ringcommon.helper.DeviceUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundImageDrawable;

public class ViewBackgroundLoader {

    /**
     * Blurred result is sized against the whole screen through applyBlurredBackground; a
     * defaultResId of 0 or less means there is no default for the cases that check it.
     */
    public static void loadBackground(final Context context, final View view, String coverUrl,
                                      final int defaultResId) {
        // Default decode options, shared by every fallback decode of defaultResId in this call.
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // A null or empty URL returns at once, leaving the current background unchanged and
        // applying no default.
        if (TextUtils.isEmpty(coverUrl)) {
            return;
        }

        // Any string that is not an http or https URL is treated as a local file path.
        if (!URLUtil.isHttpsUrl(coverUrl) && !URLUtil.isHttpUrl(coverUrl)) {
            //不是网络地址
            //判断本地文件是否存在
            try {
                // Decoding runs on the calling thread; a missing or unreadable file gives null and
                // leads to the default branch below.
                final Bitmap innerCache = BitmapFactory.decodeFile(coverUrl);
                if (innerCache != null) {
                    // The blur runs on a new thread so the caller is not held up by it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap blurred = null;
                            // API 18 (JELLY_BEAN_MR2) and above use
                            // BlurUtils.blurWithRenderScript; older versions use BlurExecutor with
                            // the value 55.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                blurred = BlurUtils.blurWithRenderScript(innerCache, context);
                            } else {
                                blurred = new BlurExecutor(innerCache).blur(55);
                            }
                            final Bitmap finalBlurred = blurred;

                            // Posting to the view moves the background change onto the view's UI
                            // thread, where views must be changed.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalBlurred != null) {
                                        applyBlurredBackground(context, view, finalBlurred, false);
                                    } else {
                                        // Without a positive resource id a failed blur leaves the
                                        // background as it was.
                                        if (defaultResId > 0) {
                                            //使用默认封面
                                            Bitmap defaultBlurred = BitmapFactory.decodeResource(context.getResources(), defaultResId, options);
                                            // isDefault true makes the bounds match the screen, so
                                            // the unblurred default is stretched to fill it
                                            // instead of being squared.
                                            applyBlurredBackground(context, view, defaultBlurred, true);
                                        }
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    //使用默认封面 进行处理
                    Bitmap defaultBackground = BitmapFactory.decodeResource(context.getResources(), defaultResId, options);
                    // The file could not be decoded, so the default resource is decoded and
                    // applied unblurred with full-screen bounds.
                    applyBlurredBackground(context, view, defaultBackground, true);
                }
            } catch (Exception e) {
                //使用默认封面 进行处理
                Bitmap defaultBackground = BitmapFactory.decodeResource(context.getResources(), defaultResId, options);
                // Any exception while decoding takes the same default path as a null decode.
                applyBlurredBackground(context, view, defaultBackground, true);
            }
        } else {
            //是网络地址
            ImageLoader.loadIntoTarget(coverUrl, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    // Here the blur itself runs inside the posted runnable, so it happens on the
                    // view's UI thread rather than a worker thread.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                try {
                                    // Exceptions from either blur path are caught below and fall
                                    // back to the default resource when one is given.
                                    Bitmap blurred = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                        blurred = BlurUtils.blurWithRenderScript(bitmap, context);
                                    } else {
                                        blurred = new BlurExecutor(bitmap).blur(55);
                                    }

                                    // The source bitmap belongs to the image loader's cache, so it
                                    // is not recycled here.
                                    if (blurred != null) {
                                        //显示毛玻璃
                                        applyBlurredBackground(context, view, blurred, false);
                                    } else {
                                        if (defaultResId > 0) {
                                            //使用默认封面
                                            Bitmap defaultBlurred = BitmapFactory.decodeResource(context.getResources(), defaultResId, options);
                                            applyBlurredBackground(context, view, defaultBlurred, true);
                                        }
                                    }
                                } catch (Exception e) {
                                    //显示毛玻璃失败时，使用默认封面
                                    if (defaultResId > 0) {
                                        Bitmap defaultBlurred = BitmapFactory.decodeResource(context.getResources(), defaultResId, options);
                                        applyBlurredBackground(context, view, defaultBlurred, true);
                                    }
                                }
                            } else {
                                if (defaultResId > 0) {
                                    //使用默认封面
                                    Bitmap defaultBlurred = BitmapFactory.decodeResource(context.getResources(), defaultResId, options);
                                    applyBlurredBackground(context, view, defaultBlurred, true);
                                }
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Same flow as loadBackground, but results are shaped by applyRoundedBackground, which uses
     * the view's own size and rounds the corners by radiusX and radiusY; network results are
     * posted to the given handler instead of the view.
     */
    public static void loadBackgroundWithHandler(final Context context,
                                                 final Handler handler,
                                                 final View view,
                                                 String coverUrl,
                                                 final int defaultResId,
                                                 final int radiusX, final int radiusY) {

        final BitmapFactory.Options options = new BitmapFactory.Options();

        if (TextUtils.isEmpty(coverUrl)) {
            return;
        }

        // As in loadBackground, anything other than an http or https URL is decoded as a local
        // file path.
        if (!URLUtil.isHttpsUrl(coverUrl) && !URLUtil.isHttpUrl(coverUrl)) {
            //不是网络地址
            //判断本地文件是否存在
            try {
                final Bitmap innerCache = BitmapFactory.decodeFile(coverUrl);
                if (innerCache != null) {
                    // Local files are blurred on a new thread and applied through view.post, the
                    // same as in loadBackground; only the network branch uses the handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap blurred = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                blurred = BlurUtils.blurWithRenderScript(innerCache, context);
                            } else {
                                blurred = new BlurExecutor(innerCache).blur(55);
                            }
                            final Bitmap finalBlurred = blurred;

                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalBlurred != null) {
                                        applyRoundedBackground(context, view, finalBlurred, radiusX, radiusY, false);
                                    } else {
                                        if (defaultResId > 0) {
                                            //使用默认封面
                                            Bitmap defaultBlurred = BitmapFactory.decodeResource(context.getResources(), defaultResId, options);
                                            applyRoundedBackground(context, view, defaultBlurred, radiusX, radiusY, true);
                                        }
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    //使用默认封面 进行处理
                    Bitmap defaultBackground = BitmapFactory.decodeResource(context.getResources(), defaultResId, options);
                    applyRoundedBackground(context, view, defaultBackground, radiusX, radiusY, true);
                }
            } catch (Exception e) {
                //使用默认封面 进行处理
                Bitmap defaultBackground = BitmapFactory.decodeResource(context.getResources(), defaultResId, options);
                applyRoundedBackground(context, view, defaultBackground, radiusX, radiusY, true);
            }
        } else {
            //是网络地址
            ImageLoader.loadIntoTarget(coverUrl, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    // Both the blur and the background change run on the thread that owns this
                    // handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                try {
                                    Bitmap blurred = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                        blurred = BlurUtils.blurWithRenderScript(bitmap, context);
                                    } else {
                                        blurred = new BlurExecutor(bitmap).blur(55);
                                    }
                                    // As in loadBackground, the downloaded bitmap is not recycled
                                    // here.
                                    if (blurred != null) {
                                        //显示毛玻璃
                                        applyRoundedBackground(context, view, blurred, radiusX, radiusY, false);
                                    } else {
                                        if (defaultResId > 0) {
                                            //使用默认封面
                                            Bitmap defaultBlurred = BitmapFactory.decodeResource(context.getResources(), defaultResId, options);
                                            applyRoundedBackground(context, view, defaultBlurred, radiusX, radiusY, true);
                                        }
                                    }
                                } catch (Exception e) {
                                    //显示毛玻璃失败时，使用默认封面
                                    if (defaultResId > 0) {
                                        Bitmap defaultBlurred = BitmapFactory.decodeResource(context.getResources(), defaultResId, options);
                                        applyRoundedBackground(context, view, defaultBlurred, radiusX, radiusY, true);
                                    }
                                }
                            } else {
                                if (defaultResId > 0) {
                                    //使用默认封面
                                    Bitmap defaultBlurred = BitmapFactory.decodeResource(context.getResources(), defaultResId, options);
                                    applyRoundedBackground(context, view, defaultBlurred, radiusX, radiusY, true);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Blurs the current device wallpaper, or the bundled call_default_bg drawable when no bitmap
     * can be obtained, and applies it with screen-sized square bounds.
     */
    public static void loadWallpaperBackground(final Context context, final View view) {
        WallpaperManager wm = WallpaperManager.getInstance(context);
        if (wm != null) {

            Bitmap background = null;
            // toBitmap returns null for drawable types other than bitmap and nine-patch, which the
            // fallback below covers.
            Drawable wallpaperManagerDrawable = wm.getDrawable();
            if (wallpaperManagerDrawable != null) {
                background = toBitmap(wallpaperManagerDrawable);
            }

            if (background == null) {
                background = BitmapFactory.decodeResource(context.getResources(), R.drawable.call_default_bg);
            }

            final Bitmap finalBackground = background;
            // The blur runs on a new thread; if it returns null the background stays unchanged, as
            // there is no default for this path.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap resultBitmap = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        resultBitmap = BlurUtils.blurWithRenderScript(finalBackground, context);
                    } else {
                        resultBitmap = new BlurExecutor(finalBackground).blur(55);
                    }
                    final Bitmap finalBlurred = resultBitmap;

                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalBlurred != null) {
                                applyBlurredBackground(context, view, finalBlurred, false);
                            }
                        }
                    });
                }
            }).start();
        }
    }


    /**
     * Drawable转Bitmap
     * drawable为NinePatchDrawable时，不能使用强制转换
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            // A non-opaque drawable needs ARGB_8888 to keep its alpha, while an opaque one fits
            // RGB_565.
            Bitmap bitmap1 = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap1);
            // Without these bounds the drawable would draw into an empty rectangle and the new
            // bitmap would stay blank.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            bitmap = bitmap1;
        }
        return bitmap;
    }

    /**
     * Centers a square sized to the larger of screen width and full height; for example width 1080
     * and height 1920 plus a 60 status bar give a 1980 square offset by (1080 - 1980) / 2 = -450
     * horizontally, so the sides overflow equally.
     */
    private static void applyBlurredBackground(Context context, View parent, Bitmap bitmap, boolean isDefault) {
        // The status bar height is added so the background also covers the area under the status
        // bar.
        int height = AppInfo.screenHeight + DensityUtils.getStatusBarHeight(AppInfo.application);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        android.graphics.Rect bounds = new android.graphics.Rect();
        // Landscape case: width 1920 and height 1080 give a 1920 square moved up by (1080 - 1920)
        // / 2 = -420.
        if (AppInfo.screenWidth > height) {
            bounds.set(0, 0, AppInfo.screenWidth, AppInfo.screenWidth);
            bounds.offsetTo(0, (height - AppInfo.screenWidth) / 2);
        } else {
            bounds.set(0, 0, height, height);
            bounds.offsetTo((AppInfo.screenWidth - height) / 2, 0);
        }

        // Default images skip the square and fill exactly the screen width by the full height.
        if (isDefault) {
            bounds.set(0, 0, AppInfo.screenWidth, height);
        }

        // The drawable and its computed bounds are wrapped in a GravityDrawable and set through
        // DeviceUtil.setBackground.
        GravityDrawable gravityDrawable = new GravityDrawable(bitmapDrawable, bounds);
        DeviceUtil.setBackground(parent, gravityDrawable);
    }

    /**
     * 显示成圆角图片
     */
    public static void applyRoundedBackground(Context context, View parent, Bitmap bitmap, int radiusX, int radiusY, boolean isDefault) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);

        android.graphics.Rect bounds = new android.graphics.Rect();
        // For a 400 by 300 view the square is 400 wide, moved up by (300 - 400) / 2 = -50 so it
        // stays centered vertically.
        if(parent.getWidth() > parent.getHeight()){
            bounds.set(0, 0, parent.getWidth(), parent.getWidth());
            bounds.offsetTo(0, (parent.getHeight() - parent.getWidth()) / 2);
        }else{
            bounds.set(0, 0, parent.getHeight(), parent.getHeight());
            bounds.offsetTo((parent.getWidth() - parent.getHeight()) / 2, 0);
        }

        // Default images fill exactly the view's width and height instead of a centered square.
        if (isDefault) {
            bounds.set(0, 0, parent.getWidth(), parent.getHeight());
        }

        try {
            Drawable bitmapDrawable2 = RoundImageDrawable.fromDrawable(bitmapDrawable);
            bitmapDrawable2.setBounds(bounds);

            // Radii and center-crop are set only when fromDrawable returned a RoundImageDrawable;
            // any other drawable is applied as it is.
            if(bitmapDrawable2 instanceof RoundImageDrawable){
                ((RoundImageDrawable)bitmapDrawable2)
                        .setRadiusX(radiusX)
                        .setRadiusY(radiusY)
                        .setScaleType(ImageView.ScaleType.CENTER_CROP);

            }

            DeviceUtil.setBackground(parent, bitmapDrawable2);
        }catch (Exception e){
            // Any exception is printed and the view keeps its previous background.
            e.printStackTrace();
        }
    }

}
