/*
 * Reads display metrics, system bar heights and the soft keyboard's height, and sets window flags
 * so content can draw behind a transparent status bar. The pixel helpers all go through dp2px, and
 * screen sizes come from the default display when a WindowManager is present, else from resources.
 * A keyboard height seen on screen can be stored in preferences and read back before the keyboard
 * opens, and getKeyboardHeight never returns less than 220 dp.
 */
package com.zaltatro.android.ringtone.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen sizes, bars and the soft keyboard's height.
 */
public class ScreenUtils {

    /**
     * Preferences file that holds only the saved keyboard height.
     */
    private static final String PREFS = "screen_prefs";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPxInt(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int pxToDpCeilInt(Context context, float px) {
        // Rounds up so a pixel size never maps to fewer dp: 100 px at density 3 is 33.33, returned
        // as 34.
        return (int) Math.ceil(px / context.getResources().getDisplayMetrics().density);
    }

    /** A text size scaled to the screen width (designs are made for 1080 px). */
    public static int scaleSize(Context context, float size) {
        // Scales by screen width and divides by density, then truncates: size 10 on a 720 px
        // screen at density 2 gives 10 * 720 / 1080 * 3 / 2 = 10.
        return (int) (size * getScreenWidth(context) / 1080f * 3f / context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    private static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            return dm;
        }
        // Without a WindowManager the resources' own metrics are returned as they are.
        return context.getResources().getDisplayMetrics();
    }

    /** Reads the metrics again (after a rotation or a size change). */
    public static void refresh(Context context) {
        getMetrics(context);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the platform's own dimen by name; when it doesn't exist the id is 0 and so is
        // the height.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean hasNavigationBar() {
        // A device with no permanent menu key is taken to have a navigation bar; the application
        // context is used, not a caller's.
        return !ViewConfiguration.get(com.zaltatro.android.ringtone.app.KGRingApplication.getMyApplication()
                .getApplication()).hasPermanentMenuKey();
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isSoftInputShown(Activity activity) {
        return getVisibleKeyboardHeight(activity) > 0;
    }

    /** The keyboard's height now: the part of the screen the window can't use. */
    private static int getVisibleKeyboardHeight(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect r = new Rect();
        decor.getWindowVisibleDisplayFrame(r);
        // The gap between the root view's bottom and the visible frame's bottom holds the keyboard
        // and, on some devices, the navigation bar.
        int height = decor.getRootView().getHeight() - r.bottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // From API 18 the bar height is taken off only when it fits in the gap: a gap of 900
            // with a 126 bar leaves 774, while a gap of 100 stays 100.
            height -= getNavigationBarHeight(activity) > height ? 0 : getNavigationBarHeight(activity);
        }
        return Math.max(0, height);
    }

    public static void saveKeyboardHeight(Context context, int height) {
        // Zero and negative heights are ignored so a closed keyboard never overwrites a real
        // measurement.
        if (height > 0) {
            context.getSharedPreferences(PREFS, 0).edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
        }
    }

    public static int getSavedKeyboardHeight(Context context) {
        // Falls back to the 220 dp minimum when nothing was saved.
        return context.getSharedPreferences(PREFS, 0).getInt(KEY_KEYBOARD_HEIGHT, getMinKeyboardHeight(context));
    }

    /** The keyboard's last seen height, else the least one. */
    public static int getKeyboardHeight(Context context) {
        // Lifts a small saved value to the minimum: saved 400 px with 220 dp at density 2.75 (605
        // px) gives 605.
        return Math.max(getSavedKeyboardHeight(context), getMinKeyboardHeight(context));
    }

    public static int getMinKeyboardHeight(Context context) {
        return dp2px(context, 220);
    }

    public static void setupWindow(Window window) {
        // Lets the window paint the system bar backgrounds itself, which bar colours need.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static void setStatusBarTransparent(Window window) {
        // Translucent status is cleared first because the colour set below has no effect while it
        // is on; the layout flags let content run under the bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // A transparent colour shows the content laid out beneath the bar.
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setTransparentStatusBar(Window window) {
        setStatusBarTransparent(window);
    }
}
