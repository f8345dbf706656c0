/*
 * Background-run item. It always reports granted and never runs a request flow. Its settings
 * intent is returned unstarted and targets this package's system app-details page. The guide tells
 * the user to change the battery-protection setting. The guide JSON uses the remote
 * "power_save_json" value first and the bundled resource otherwise.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.R;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.launcher.GuidTipLauncher;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.FloatingPermissionConfig;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.BasePermission;

/**
 * 后台运行权限
 */
public class PowerSaverPermission extends PermissionItem {

    @Override
    public Intent getSettingsIntent(Context context) {
        // Builds the app-details intent and returns it without starting it.
        return buildAppDetailsIntent(context);
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        // Always true, so any check built on isPermissionGranted never lists this item as missing.
        return true;
    }

    @Override
    public void showGuide(Context context) {
        String action = "允许后台运行";
        GuidTipLauncher.startAccessibilityGuide(context,
                "点击耗电保护设置为<font color='#1ea1f9'>"
                        + action + "</font>");
    }

    @Override
    public int getPriority() {
        return 6;
    }

    @Override
    public String getGuideJson(Context context) {
        String json = FloatingPermissionConfig.getString("power_save_json", null);
        if (TextUtils.isEmpty(json)) {
            json = context.getString(R.string.power_save_json);
        }
        return json;
    }

    @Override
    public boolean requestPermission(Context context, CompletionCallback callback) {
        // False means no request flow was started and no callback will be called.
        return false;
    }

    private Intent buildAppDetailsIntent(Context context) {
        Intent intent = new Intent();
        // The intent is still empty here, so the branch below runs whenever hasExportedActivity
        // reports no match for it.
        Log.e("z", "hasActivity:" + BasePermission.hasExportedActivity(context, intent));
        if (!BasePermission.hasExportedActivity(context, intent)) {
            // The two branches cover every SDK level, since FROYO is 8 and GINGERBREAD is 9. On 9
            // and later, package "a.b" becomes the data URI package:a.b for the details screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                intent.setComponent(null);
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                intent.setComponent(null);
            }
        }
        return intent;
    }


}
