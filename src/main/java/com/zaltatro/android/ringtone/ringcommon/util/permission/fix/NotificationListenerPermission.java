/*
 * Notification-listener access item. getSettingsIntent starts the system notification-listener
 * settings screen directly. Granted state comes from the secure-settings listener list through
 * PermissionStateHelper. requestPermission starts nothing and returns false, so this item relies
 * on settings navigation plus the guide.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.ringcommon.R;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.launcher.GuidTipLauncher;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.FloatingPermissionConfig;
import com.zaltatro.common.permission.PermissionActivity;

/**
 * 通知栏使用权
 */
public class NotificationListenerPermission extends PermissionItem {
    @Override
    public Intent getSettingsIntent(Context context) {
        Intent intent;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            }

            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            intent = new Intent();
            PermissionActivity.start(context, new PermissionActivity.Callback() {
                @Override
                public void onResult() {

                }
            });
        }
        return intent;
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        return PermissionStateHelper.isNotificationListenerEnabled(context);
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public void showGuide(Context context) {
        GuidTipLauncher.startAccessibilityGuide(
                context,
                "        " + "设置视频铃声需开启" + "<font color='#1ea1f9'>[通知使用权]</font>"
                        + "，以避免视频铃声失效，该权限不会被用于获取其他信息，请放心开启。<br/><br/>"
                        + "找到"
                        + "<font color='#1ea1f9'>[动来电]</font>" + "并开启。"
        );
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public String getGuideJson(Context context) {
        // The remote "notification_json" value wins; a null or empty value falls back to the
        // bundled resource.
        String json = FloatingPermissionConfig.getString("notification_json", null);
        if (TextUtils.isEmpty(json)) {
            json = context.getString(R.string.notification_json);
        }
        return json;
    }

    @Override
    public boolean requestPermission(Context context, CompletionCallback callback) {
        // Returning false tells callers no request flow was started, so no completion callback
        // will follow.
        return false;
    }

}
