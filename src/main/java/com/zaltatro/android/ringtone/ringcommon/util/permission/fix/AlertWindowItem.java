/*
 * Adapts the overlay-window permission to the PermissionItem contract by delegating to a
 * device-specific BasePermission that PhoneHelper.createCompat chooses once, in the constructor.
 * The grant check goes through PermissionStateHelper rather than the compat. The settings intent,
 * guide JSON and tip texts all come from the stored compat, so they reflect the config and device
 * type it was built with.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.launcher.GuidTipLauncher;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.BasePermission;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.PhoneHelper;

/**
 * 监测悬浮窗权限
 */
public class AlertWindowItem extends PermissionItem {
    /**
     * Set once in the constructor and never replaced afterwards.
     */
    private BasePermission compat;

    public AlertWindowItem(Context context) {
        compat = PhoneHelper.createCompat(context);
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean requestPermission(Context context, CompletionCallback callback2) {
        return false;
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        return PermissionStateHelper.isFloatingPermissionGranted(context);
    }

    @Override
    public Intent getSettingsIntent(Context context) {
        // Passing -1 makes launch use plain startActivity even for an Activity context, and false
        // suppresses the guide. The screen is launched here as a side effect, and getLastIntent
        // then returns the intent used. If nothing was launched, it returns an earlier intent, or
        // null on a fresh compat.
        compat.showOverlayRequest(context, -1, false);
        return compat.getLastIntent();
    }

    @Override
    public void showGuide(Context context) {
        GuidTipLauncher.startPermissionGuide(context, getPrimaryTip(context), getSecondaryTip(context));
    }

    @Override
    public String getGuideJson(Context context) {
        return compat.getAlertJson(context);
    }

    public String getPrimaryTip(Context context) {
        return compat.getPrimaryTip(context);
    }

    public String getSecondaryTip(Context context) {
        return compat.getSecondaryTip(context);
    }
}
