/*
 * Contract each permission item implements: a support check (true by default), settings
 * navigation, a granted check, guide display, a priority, guide JSON, and a request flow that
 * reports back through CompletionCallback.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix;

import android.content.Context;
import android.content.Intent;

/**
 * 权限基类
 */
public abstract class PermissionItem {
    /**
     * 是否支持
     */
    public boolean isSupported(Context context) {
        return true;
    }

    /**
     * 获取系统设置页面的Intent
     */
    public abstract Intent getSettingsIntent(Context context);

    /**
     * 检查权限是否已经获取
     */
    public abstract boolean isPermissionGranted(Context context);

    /**
     * 显示指引
     */
    public abstract void showGuide(Context context);

    /**
     * 权限优先级
     */
    public abstract int getPriority();

    /**
     * 获取引导 Json
     */
    public abstract String getGuideJson(Context context);

    /**
     * 申请权限入口,包括回调
     */
    public abstract boolean requestPermission(Context context, CompletionCallback callback);

    /**
     * AutoStartPermission and LockScreenPermission call this when their confirmation closes,
     * whether the user confirmed or cancelled.
     */
    public interface CompletionCallback {
        void onComplete();
    }
}
