/*
 * Makes an activity draw behind the status bar and colours that bar, with separate paths for API
 * 21 and later and for API 19 to 20; older releases are left unchanged. setTranslucentStatusBar
 * must come first. It sets the window flags that isStatusBarTranslucent checks later and, on API
 * 19 to 20, adds the placeholder view that setStatusBarColor paints. Full-screen windows are
 * skipped throughout, and the mode value decides whether content views added later keep clear of
 * the bar.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class StatusBarUtil {

    /**
     * The ids come from string hash codes, so the placeholder view can be found again by the same
     * id on later calls.
     */
    static final int ID_STATUS_BAR = "ID_STATUS_BAR".hashCode();
    /**
     * Only MODE_COLOR is ever compared; MODE_IMAGE, like any other value, simply counts as not
     * MODE_COLOR.
     */
    public final static int MODE_COLOR = "MODE_COLOR".hashCode();
    public final static int MODE_IMAGE = "MODE_IMAGE".hashCode();

    private static int getStatusBarHeight(Activity activity) {
        // Stays -1 when the activity is null or the platform dimension is not found.
        int statusBarHeight = -1;
        if (activity != null) {
            Resources resources = activity.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    private static boolean isFullScreen(Activity activity) {
        return activity != null && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    public static final boolean isStatusBarTranslucent(Activity activity) {
        // False for full-screen windows, below API 19, and when the flag is absent. On API 21 and
        // later the flag tested is the one setTranslucentStatusBar adds; on API 19 to 20 it is the
        // translucent-status flag.
        boolean not = false;
        if (activity != null && !isFullScreen(activity)) {
            int flags = activity.getWindow().getAttributes().flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                not = (flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) == WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                not = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
        }
        return not;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity != null && !isFullScreen(activity)) {
            // Children already in the content view, such as those from an earlier setContentView,
            // were never seen by the hierarchy listener, so they get fitsSystemWindows here, but
            // only once the window is translucent.
            applyFitsSystemWindows(activity, true);
            Window window = activity.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(color);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On API 19 to 20 the bar itself is transparent, so the colour goes onto the
                // placeholder view; if setTranslucentStatusBar has not added it, no colour
                // appears.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                View mStatusBar = decorView.findViewById(ID_STATUS_BAR);
                if (mStatusBar != null) {
                    mStatusBar.setBackgroundColor(color);
                }
            }
        }
    }

    private static void applyFitsSystemWindows(Activity activity, boolean isFitsSystemWindows) {
        if (activity != null && isStatusBarTranslucent(activity)) {
            ViewGroup contentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
            int count = contentView.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = contentView.getChildAt(i);
                childView.setFitsSystemWindows(isFitsSystemWindows);
            }
        }
    }

    public static void setTranslucentStatusBar(Activity activity, final int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isFullScreen(activity) && activity != null) {
            Window window = activity.getWindow();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0以上融合状态栏
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // These layout flags let content extend under the bar, while the window paints the
                // bar background in the colour set later.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                //5.0以下添加状态栏背景视图
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                View mStatusBar = decorView.findViewById(ID_STATUS_BAR);
                // Reuses the placeholder when one exists, so repeated calls add only one view; its
                // height comes from getStatusBarHeight.
                if (mStatusBar == null) {
                    mStatusBar = new View(activity);
                    mStatusBar.setId(ID_STATUS_BAR);
                    int statusBarHeight = getStatusBarHeight(activity);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                    decorView.addView(mStatusBar, params);
                }
            }

            //按模式设置内容子视图是否适配系统窗口
            ViewGroup contentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
            // Affects only children added from now on. With MODE_COLOR a later child fits system
            // windows and is inset below the bar; with MODE_IMAGE it draws under the bar.
            contentView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    child.setFitsSystemWindows(mode == MODE_COLOR);
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }
    }
}
