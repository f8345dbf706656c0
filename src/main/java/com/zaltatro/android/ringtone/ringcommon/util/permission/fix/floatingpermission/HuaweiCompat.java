/*
 * Walks a chain of settings screens until one launches. The chain is the configured intent, then
 * the platform overlay screen on API 23+, then system-manager activities chosen by
 * FloatingPermissionUtils.getEmuiVersion(), then the app-details screen. Unless the config
 * supplies them, tip texts are chosen by the romType read in the BasePermission constructor.
 * getAlertJson switches to its own config key on API 23+.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.R;

public class HuaweiCompat extends BasePermission {

    @Override
    public void showOverlayRequest(Context context, int reqCode, boolean bMore) {

        if(tryConfiguredIntent(context,reqCode,bMore)){
            return ;
        }
        // BasePermission.hasFallback returns false and this class does not override it, so the
        // chain continues here.
        if(hasFallback(context,reqCode)){
            return ;
        }

        try {
            Intent intent;
            // On API 23+ the platform screen is used when it resolves. Otherwise the same intent,
            // still carrying that action and package data, is redirected to the component set
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                if(hasExportedActivity(context, intent)){
                    launch(context, intent, reqCode, bMore);
                    return ;
                }
            }else{
                intent = new Intent();
            }
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
            Log.d("lmx", "emui:" + FloatingPermissionUtils.getEmuiVersion());
            // Version 3.1 exactly, or any version from 4.0 up, targets the monitor activity; every
            // other version tries the notification-management activity instead.
            if (FloatingPermissionUtils.getEmuiVersion() == 3.1 || FloatingPermissionUtils.getEmuiVersion() >= 4.0) {
                if(hasExportedActivity(context, intent)){
                    launch(context, intent, reqCode, bMore);
                    return ;
                }

                //其他版本尝试通知管理页面，判断页面是否存在
            } else if (FloatingPermissionUtils.getEmuiVersion() != 4.0) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.notificationmanager.ui.NotificationManagmentActivity"));
                if(hasExportedActivity(context, intent)){
                    launch(context, intent, reqCode, bMore);
                    return ;
                }
            }
            // Reaching this line means nothing was launched; throwing SecurityException moves
            // control to the permission-manager attempt in the first catch. For example, on API 21
            // with version 3.0, if neither system-manager activity is exported, control passes to
            // the permission manager and then to the app-details screen.
            throw new SecurityException();
        } catch (SecurityException e) {
            // This catch also receives a SecurityException thrown by a real launch above.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
            if(hasExportedActivity(context, intent)){
                launch(context, intent, reqCode, bMore);
                return ;
            }else{
                Log.e("HuaweiUtils", Log.getStackTraceString(e));
            }
        } catch (ActivityNotFoundException e) {
            // Reached when a launch above throws ActivityNotFoundException.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.Android.settings", "com.android.settings.permission.TabItem"));
            if(hasExportedActivity(context, intent)){
                launch(context, intent, reqCode, bMore);
                return ;
            }else{
                e.printStackTrace();
                Log.e("HuaweiUtils", Log.getStackTraceString(e));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("HuaweiUtils", Log.getStackTraceString(e));
        }

        // Every path that did not return ends here with the app-details settings for this package;
        // this last launch has no surrounding try.
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        launch(context, intent, reqCode, bMore);
    }

    @Override
    public String getPrimaryTip(Context context) {
        String result;
        if (config != null && !TextUtils.isEmpty(config.pathToast)) {
            result = config.pathToast;
        } else {
            // Without config text, romType 7 or 11, romType 8, and romType 9 or 10 each select a
            // different resource; any other value uses the base resource.
            switch (romType) {
                case 7:
                case 11:
                    result = context.getResources().getString(R.string.dialog_tips_for_emui_secondary_txt1);
                    break;
                case 8:
                    result = context.getResources().getString(R.string.dialog_tips_for_emui_3X_secondary_txt1);
                    break;
                case 9:
                case 10:
                    result = context.getResources().getString(R.string.dialog_tips_for_emui_4X_secondary_txt1);
                    break;
                default:
                    result = context.getResources().getString(R.string.dialog_tips_for_miui_secondary_txt1);
                    break;
            }
        }
        return result;
    }


    @Override
    public String getSecondaryTip(Context context) {
        String result;
        if (config != null && !TextUtils.isEmpty(config.actToast)) {
            result = config.actToast;
        } else {
            // Values 7 to 11 all map to the same resource here; only other values fall back to the
            // base text.
            switch (romType) {
                case 7:
                case 11:
                    result = context.getResources().getString(R.string.dialog_tips_for_emui_secondary_txt2);
                    break;
                case 8:
                case 9:
                case 10:
                    result = context.getResources().getString(R.string.dialog_tips_for_emui_secondary_txt2);
                    break;
                default:
                    result = context.getResources().getString(R.string.dialog_tips_for_miui_secondary_txt2);
                    break;
            }
        }
        return result;
    }

    @Override
    public String getAlertJson(Context context) {
        String json = super.getAlertJson(context);
        // Below API 23 the base lookup under alert_window_json is returned. From API 23 the key
        // hw_alert_window_json is read instead, with the same R.string.alert_window_json fallback.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            return json;
        }else{
            json = FloatingPermissionConfig.getString("hw_alert_window_json", null);
            if(TextUtils.isEmpty(json)){
                json = context.getString(R.string.alert_window_json);
            }
        }
        return json;
    }
}
