/*
 * Static helpers for overlay windows. One gives the status bar height in pixels, read by
 * reflection from the platform's internal dimension resources. The other picks the window type
 * that FloatingWindow uses, based on the Android version and two overlay-permission checks.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.dialog;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionStateHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.BasePermission;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.PhoneHelper;

import java.lang.reflect.Field;

public class WindowUtils {

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Looks up the internal status_bar_height id and resolves it through this context's
            // resources. Any failure leaves the height at 0, so FloatingWindow.showAt then
            // subtracts nothing for the status bar.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * From Android O every case returns TYPE_APPLICATION_OVERLAY. Below O it is TYPE_TOAST when on
     * KitKat or later and neither permission check passes, else TYPE_SYSTEM_ALERT (the overlay
     * permission's window type).
     */
    public static int getWindowType(Context context) {

        int type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        BasePermission permission = PhoneHelper.createCompat(context);
        // 8.0以下：无悬浮窗权限时用toast窗口，否则用系统提示窗口；8.0及以上一律用应用悬浮窗
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !permission.getOverlayEnabled() && !PermissionStateHelper.isFloatingPermissionGranted(context)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        return type;
    }
}
