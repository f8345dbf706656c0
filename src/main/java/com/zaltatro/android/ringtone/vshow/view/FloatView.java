/*
 * Manages a full-screen overlay window. Construction builds WindowManager layout parameters sized
 * to the screen and inflates the content view that goes into the window. Subclasses supply their
 * views by overriding initViews or getMainView, which run from the constructor. addToWindow
 * attaches mainView once, removeFromWindow detaches it, and the attached flag stops either from
 * repeating. updateLayout rebuilds the parameters with centered gravity and applies them to the
 * view that is already attached. This View itself only carries the state; mainView is what the
 * window shows.
 */
package com.zaltatro.android.ringtone.vshow.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionFixHelper;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.lang.reflect.Field;

public class FloatView extends View {
    protected View mainView;
    protected WindowManager windowManager;
    /**
     * Replaced by updateLayout. Subclasses read its width and height when sizing their video.
     */
    protected LayoutParams layoutParams;
    protected Context appContext;
    /**
     * True only after a successful addView. It is cleared only after a successful removeView.
     */
    protected boolean attached;

    public FloatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Parameters and views are built during construction, so subclass overrides of initViews
        // run before the subclass field initializers.
        initLayoutParams();
    }

    public FloatView(Context context) {
        super(context);
        initLayoutParams();
    }

    private void initLayoutParams() {
        appContext = getContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        // Width comes from the default display and height from ToolUtils.getScreenHeight. The
        // origin is the top-left corner at 0,0.
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = ToolUtils.getScreenHeight(appContext);
        layoutParams = new LayoutParams();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = width;
        layoutParams.height = height;
        // Extra flags are set only when PermissionFixHelper.needExtraFlags returns true. If
        // reflection fails, the error is printed and the other parameters are left as set.
        if(PermissionFixHelper.needExtraFlags()) {
            // extraFlags is not public API, so it is set through reflection
            try {
                Field field = LayoutParams.class.getField("extraFlags");
                field.setAccessible(true);
                field.set(layoutParams, 256 | 512 | 0x400);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Before API 26 the overlay uses TYPE_SYSTEM_ERROR. From API 26 apps must use
        // TYPE_APPLICATION_OVERLAY, because the older system window types are refused there.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else {
            layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        // FLAG_NOT_FOCUSABLE leaves key input to the windows beneath. The translucent status and
        // navigation flags exist only from API 19, so they are added only from KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TRANSLUCENT_STATUS | LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        else
            layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // Called last, after the parameters exist, so overrides can rely on layoutParams.
        initViews();

    }

    protected void initViews() {
        mainView = getMainView();
        if (mainView != null) {
            // Immersive sticky mode also needs API 19, which is why the older branch uses a
            // different value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // hide soft_key
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            else
                mainView.setSystemUiVisibility(8);
        }
    }

    protected View getMainView() {
        // Inflated with a null parent, so the root's size is taken from the window parameters when
        // the view is added.
        mainView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_video_get_call, null);
        return mainView;
    }

    /**
     * Builds a new parameter object instead of editing the old one, so gravity becomes CENTER and
     * the reflective extra flags from the constructor are not carried over.
     */
    public void updateLayout() {
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = ToolUtils.getScreenHeight(appContext);
        layoutParams = new LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            layoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
        else {
            layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TRANSLUCENT_STATUS | LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        else
            layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        try {
            // updateViewLayout throws if mainView is not attached. The exception is printed, but
            // layoutParams has already been replaced.
            windowManager.updateViewLayout(mainView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void addToWindow() {
        if(!attached) {
            // addView can throw, for example without overlay permission. attached is set only
            // after addView returns, so a failure leaves it false.
            windowManager.addView(mainView, layoutParams);
            attached = true;
        }
    }

    public void removeFromWindow() {
        try {
            if (mainView != null) {
                if(attached) {
                    // If removeView throws, the exception is printed and attached stays true.
                    windowManager.removeView(mainView);
                    attached = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
