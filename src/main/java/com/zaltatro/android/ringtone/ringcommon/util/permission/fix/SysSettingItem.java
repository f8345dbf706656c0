/*
 * Represents the write-system-settings permission as a PermissionItem. The grant state comes
 * straight from the platform, the request is handed to PermissionChecker, and the guide text is
 * read from FloatingPermissionConfig with a string-resource fallback.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.ringcommon.R;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.FloatingPermissionConfig;
import com.zaltatro.common.permission.Callback;
import com.zaltatro.common.permission.PermissionChecker;

public class SysSettingItem extends PermissionItem {
    @Override
    public int getPriority() {
        return 5;
    }

    @Override
    public boolean requestPermission(Context context, CompletionCallback callback) {
        return false;
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        // Write-settings is checked at runtime only from API 23; below that level the item always
        // counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        return true;
    }

    @Override
    public Intent getSettingsIntent(Context context) {
        // Starts the PermissionChecker write-settings flow with empty callbacks, so its outcome is
        // not observed here; the Intent returned afterwards is blank, with no action or data.
        PermissionChecker.with(context).writeSettings().onGranted(new Callback<Void>() {
            @Override
            public void onAction(Void o) {

            }
        }).onDenied(new Callback<Void>() {
            @Override
            public void onAction(Void o) {

            }
        }).start();
        return new Intent();
    }

    @Override
    public void showGuide(Context context) {

    }

    @Override
    public String getGuideJson(Context context) {
        // An empty config value counts the same as a missing one, so both "" and null lead to the
        // R.string.sys_setting text.
        String tips = FloatingPermissionConfig.getString("sys_setting", null);
        if (TextUtils.isEmpty(tips)) {
            tips = context.getString(R.string.sys_setting);
        }
        return tips;
    }
}
