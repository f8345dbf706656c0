/*
 * Static reads and writes of permission state. Notification access, overlay and, on some ROMs,
 * lock-screen display are read from system sources. Auto-start and the other lock-screen cases are
 * booleans the app stores in FloatingPermissionConfig when the user confirms.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.PhoneHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.FloatingPermissionConfig;

/**
 * 权限状态获取
 */
public class PermissionStateHelper {

    /**
     * 通知栏使用权状态
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        boolean isEnabled = false;
        String pkgName = context.getPackageName();
        // The value is a colon-separated list of flattened component names, such as
        // "a.b/.Listener:c.d/.Svc". Any entry whose package equals this app's counts as enabled; a
        // null or empty value yields false.
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return isEnabled;
    }



    /**
     * 开机自启动权限状态
     */
    public static boolean isBootCompletedEnabled() {
        return FloatingPermissionConfig.getBoolean("bootCompletedEnabledCommonKey", false);
    }

    /**
     * 锁屏显示权限
     */
    public static boolean isLockScreenEnabled(Context context) {
        // AppOps is queried only from API 19 up to, but not including, 29 (Q), and only on ROMs
        // isAppOpsRom accepts. Everywhere else the stored flag is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && PermissionFixHelper.isAppOpsRom() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return AppOpsChecker.getInstance(context).isShowWhenLockedAllowed(context);
        } else {
            return FloatingPermissionConfig.getBoolean("lockCompletedEnabledCommonKey", false);
        }
    }

    /**
     * 悬浮窗权限状态
     */
    public static boolean isFloatingPermissionGranted(Context context) {
        return PhoneHelper.createCompat(context).canShowOverlay(context);
    }


    /**
     * These setters write the same keys the getters read; renaming one side breaks the other.
     */
    public static void setBootCompletedEnabled(boolean value) {
        FloatingPermissionConfig.putBoolean("bootCompletedEnabledCommonKey", value);
    }

    public static void setLockCompletedEnabled(boolean value) {
        FloatingPermissionConfig.putBoolean("lockCompletedEnabledCommonKey", value);
    }

}
