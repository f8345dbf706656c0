/*
 * Collects the one-key permission items this device supports and finds the settings page for one
 * of them. It also keeps static state for the guide: its rows in pairs and two mode flags.
 * getItems builds the list on first use from the application context and keeps it from then on,
 * and getPermissionIntent searches that list by priority.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.ringtone.ringcommon.CommonApplication;
import com.zaltatro.android.ringtone.ringcommon.util.permission.dialog.PermissionPair;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.AlertWindowItem;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.AutoStartPermission;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.LockScreenPermission;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.NotificationListenerPermission;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionItem;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PowerSaverPermission;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.SysSettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键权限：需要开启的权限项及其在引导页上的行
 */
public class PermissionHelper {
    /**
     * Returned as the same live list, so rows added by one caller are seen by every other caller.
     */
    private static final List<PermissionPair> pairs = new ArrayList<>();
    private static List<PermissionItem> items;
    private static boolean manual;
    private static boolean lockScreenMode;

    public static List<PermissionPair> getPairs() {
        return pairs;
    }

    /**
     * The permission items this device supports, in step order.
     */
    public static synchronized List<PermissionItem> getItems() {
        // Built on the first call from the application context and then cached; synchronized so
        // two first calls cannot both build it. Later changes in what the device supports are not
        // picked up.
        if (items == null) {
            Context context = CommonApplication.getAppContext();
            List<PermissionItem> all = new ArrayList<>();
            all.add(new AlertWindowItem(context));
            all.add(new AutoStartPermission());
            all.add(new NotificationListenerPermission());
            all.add(new LockScreenPermission());
            all.add(new SysSettingItem());
            all.add(new PowerSaverPermission());
            items = new ArrayList<>();
            // The order of addition is the step order; an item is kept only when its isSupported
            // returns true for this device.
            for (PermissionItem item : all) {
                if (item.isSupported(context)) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * The settings page of the item with this priority, or null.
     */
    public static Intent getPermissionIntent(Context context, int priority) {
        // The first supported item with that priority wins; null when no supported item has it,
        // including an item filtered out in getItems.
        for (PermissionItem item : getItems()) {
            if (item.getPriority() == priority) {
                return item.getSettingsIntent(context);
            }
        }
        return null;
    }

    public static void setManual(boolean isManual) {
        manual = isManual;
    }

    /**
     * True while permissions are fixed for the lock-screen video rather than the call video.
     */
    public static boolean isLockScreenMode() {
        return lockScreenMode;
    }

    /**
     * 统计来源
     */
    public static String getSource() {
        return lockScreenMode ? "锁屏视频" : "视频铃声";
    }
}
