package com.zaltatro.android.ringtone.pay.wechat;

import android.content.Context;

import com.zaltatro.android.ringtone.util.AppUtil;

/**
 * Whether the chat app, which WeChat pay needs, is on the device.
 */
public class WxInstallChecker {

    private final Context context;

    public WxInstallChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isInstalled() {
        return AppUtil.isAppInstalled(context, "com.tencent.mm");
    }
}
