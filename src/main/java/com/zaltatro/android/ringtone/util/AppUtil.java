/*
 * Static helpers for the UI. Some forward to NumberUtil, FormatUtils, ToolUtils and ScreenUtils;
 * others check installed packages, the live wallpaper system feature, the device maker, a stored
 * preference flag and image file extensions.
 */
package com.zaltatro.android.ringtone.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.app.KGRingApplication;

import java.util.Locale;

/**
 * Device and app checks, and counts / text lengths shown in lists.
 */
public class AppUtil {

    public static String formatCount(long count) {
        return NumberUtil.formatCount(count);
    }

    public static double getTextLength(String s) {
        return FormatUtils.getTextLength(s);
    }

    public static boolean isNumeric(String s) {
        return ToolUtils.isNumeric(s);
    }

    /**
     * The package manager throws NameNotFoundException for an absent package; an empty name
     * returns false without asking.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static boolean isLiveWallpaperSupported() {
        // Uses the application from KGRingApplication, so no caller context is needed.
        return KGRingApplication.getMyApplication().getApplication().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER);
    }

    public static boolean isDynamicWallpaperSupported() {
        return isLiveWallpaperSupported();
    }

    /** Devices whose system date picker needs the app's own picker style. */
    public static boolean isSpecialDevice() {
        // A null manufacturer counts as empty, and Locale.US keeps the lower-casing independent of
        // the device language.
        String brand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        return brand.contains("meizu") || brand.contains("smartisan");
    }

    /** Whether video lists show the uploader's name (server switch "show_video_user", on by default). */
    public static boolean canShowVideoUser() {
        // Read through CommonPrefs with the application context.
        return CommonPrefs.getBooleanOrDefault(KGRingApplication.getMyApplication().getApplication(),
                "show_video_user", true);
    }

    public static boolean isSupportedImage(String path) {
        // Only the five listed extensions match, compared exactly as ToolUtils returns them.
        String ext = ToolUtils.getExtension(path);
        return "jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext) || "webp".equals(ext) || "bmp".equals(ext);
    }

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getStatusBarHeight(context);
    }
}
