/*
 * Checks and requests the draw-over-other-apps permission through a small table of settings
 * activities keyed by package. showOverlayRequest lets a configured intent and then hasFallback go
 * first. Otherwise it tries the activities of each installed package from settingsActivities. It
 * falls back to the platform app details screen if none launches or anything throws.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class QikuFloatingPermission extends BasePermission {

    //定义权限设置界面，Package name => Activity names
    private static Map<String, String> settingsActivities = new HashMap<String, String>() {
        {
            // A value may list several activity names joined by "|", which showOverlayRequest
            // splits and tries in turn; each entry here holds one.
            put("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
            put("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
        }
    };

    @Override
    public boolean canShowOverlay(Context context) {
        boolean result = true;
        // A reflective failure is logged and leaves result true; below API 19 true is returned
        // with no check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                Log.e("QikuUtils", Log.getStackTraceString(e));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 24 为 AppOps 中的悬浮窗操作码
            result = checkAppOp(context, 24);
        }
        return result;
    }

    @Override
    public void showOverlayRequest(Context context, int code, boolean fromFragment) {
        if (tryConfiguredIntent(context, code, fromFragment)) {
            return;
        }
        if (hasFallback(context, code)) {
            return;
        }
        try {
            Intent intent = new Intent();
            boolean isSuccess = false;
            // HashMap iteration order is unspecified, so which installed package is tried first
            // does not follow the order of the put calls.
            for (Map.Entry<String, String> entry : settingsActivities.entrySet()) {
                String packageName = entry.getKey();
                String activityName = entry.getValue();
                // Packages that are not installed are skipped without any launch attempt.
                if (PackageUtils.isPackageInstalled(context, packageName)) {
                    // Possible for more than one activity
                    String[] activityNameArray = activityName.split("\\|");
                    for (String activity : activityNameArray) {
                        intent.setComponent(new ComponentName(packageName, activity));
                        try {
                            // Success means launch did not throw; the activity is not checked
                            // for resolvability beforehand.
                            launch(context, intent, code, fromFragment);
                            isSuccess = true;
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // no success then go general settings page
            if(!isSuccess) {
                // Also reached when none of the listed packages is installed.
                intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);

                launch(context, intent, code, fromFragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the table walk or from the first fallback lands here and retries
            // the same app details screen. A throw from this launch propagates to the caller.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);

            launch(context, intent, code, fromFragment);
        }
    }
}
