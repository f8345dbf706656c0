/*
 * Supplies pixel sizes for an emoji panel: fixed dp defaults, system bar heights read from
 * framework dimension resources, and a keyboard height stored in the private emoji_layout
 * preferences. The stored height falls back to the 260dp default until one is saved.
 * isSoftInputVisible decides whether a keyboard is showing by comparing the window's visible frame
 * with the root view, using the 100dp minimum as the threshold.
 */
package com.zaltatro.android.ringtone.ringcommon.view.emojicon.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * Sizes for the emoji panel: screen, status and navigation bars, and the soft keyboard height
 * last seen (kept in preferences).
 */
public class EmojiLayoutHelper {
    private static final String PREFS = "emoji_layout";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";

    private static int dp(Context context, int dp) {
        // Converts dp to pixels and truncates the result. For example, 260dp at density 3.0 gives
        // 780 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 表情面板默认高度
     */
    public static int getDefaultHeight(Context context) {
        return dp(context, 260);
    }

    /**
     * Smaller height differences are not a keyboard.
     */
    public static int getMinKeyboardHeight(Context context) {
        return dp(context, 100);
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    private static int dimen(Context context, String name) {
        Resources res = context.getResources();
        // Looks up the framework's own dimension by name. A missing name gives id 0, and the
        // height is then 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean hasNavigationBar() {
        // Uses system resources because the flag belongs to the framework. A missing flag counts
        // as no navigation bar.
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static int getKeyboardHeight(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Until saveKeyboardHeight has run, this returns the default panel height.
        return prefs.getInt(KEY_KEYBOARD_HEIGHT, getDefaultHeight(context));
    }

    public static void saveKeyboardHeight(Context context, int height) {
        // apply writes to disk in the background, but getKeyboardHeight sees the new value at
        // once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
    }

    /**
     * True when the window's visible area is smaller than the screen by at least a keyboard.
     */
    public static boolean isSoftInputVisible(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decor.getWindowVisibleDisplayFrame(rect);
        // Pixels of the root view below the visible frame. A root of 1920 with visible bottom 1100
        // gives 820, above 100dp at density 3 (300 px), so the keyboard counts as shown.
        int hidden = decor.getRootView().getHeight() - rect.bottom;
        return hidden >= getMinKeyboardHeight(activity);
    }
}
