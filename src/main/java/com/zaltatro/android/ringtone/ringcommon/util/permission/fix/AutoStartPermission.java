/*
 * Auto-start permission item. The granted state is a boolean the app stores itself, not a system
 * query. getSettingsIntent opens a settings page chosen per manufacturer through a check activity.
 * When that activity reports back, requestPermission shows a confirmation, and confirming writes
 * the stored flag. buildAutoStartIntent tries candidate pages in order, probing each with
 * hasExportedActivity, and ends on the system app-details page if none resolves. Guide text and
 * guide JSON also depend on the device, with remote config preferred over bundled resources.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.R;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity.NoResultPermissionCheckActivity;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity.NoResultPermissionRequestActivity;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.launcher.GuidTipLauncher;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.BasePermission;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.FloatingPermissionConfig;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.FloatingPermissionUtils;
import com.zaltatro.common.permission.PermissionActivity;

/**
 * 自启动权限
 */
public class AutoStartPermission extends PermissionItem {

    @Override
    public Intent getSettingsIntent(Context context) {
        // When the check activity reports a result, requestPermission runs with a null callback,
        // so the confirmation appears only while the stored flag is still false.
        NoResultPermissionCheckActivity.launch(context, buildAutoStartIntent(context), new PermissionActivity.Callback() {
            @Override
            public void onResult() {
                requestPermission(context, null);
            }
        });
        // The returned Intent has no action or component; navigation has already been started
        // above, so callers should not start it.
        return new Intent();
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        return PermissionStateHelper.isBootCompletedEnabled();
    }

    @Override
    public void showGuide(Context context) {
        // The text is chosen in this order: the background-run requirement wins, then the
        // isHuawei() wording, then the default auto-start wording.
        String action = PermissionFixHelper.isBackgroundRunRequired() ? "开启[允许后台运行]"
                : FloatingPermissionUtils.isHuawei() ? "[关闭自动管理]" : "开启[自启动]和[关联启动]";
        // isHuawei() devices get the image guide, and the action text goes unused there; all other
        // devices get a text guide with the action highlighted.
        if (FloatingPermissionUtils.isHuawei()) {
            GuidTipLauncher.startImageGuide(context);
        } else {
            GuidTipLauncher.startAccessibilityGuide(context, "找到动来电并<font color='#1ea1f9'>" + action + "</font>");
        }
    }

    @Override
    public int getPriority() {
        // Item priorities here are: auto-start 2, notification 3, lock screen 4, power saver 6.
        // How the caller orders them is decided outside this class.
        return 2;
    }

    @Override
    public String getGuideJson(Context context) {
        String json;
        // isHuawei() devices on Android O or later read the "hw_boot_json" key; all others read
        // "boot_json". A null or empty config value falls back to the bundled string resource. For
        // example, if config returns "", TextUtils.isEmpty is true and R.string.boot_json is used.
        if (FloatingPermissionUtils.isHuawei()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                json = FloatingPermissionConfig.getString("hw_boot_json", null);
                if (TextUtils.isEmpty(json)) {
                    json = context.getString(R.string.hw_boot_json);
                }
            } else {
                json = FloatingPermissionConfig.getString("boot_json", null);
                if (TextUtils.isEmpty(json)) {
                    json = context.getString(R.string.boot_json);
                }
            }
        } else {
            json = FloatingPermissionConfig.getString("boot_json", null);
            if (TextUtils.isEmpty(json)) {
                json = context.getString(R.string.boot_json);
            }
        }
        return json;
    }

    @Override
    public boolean requestPermission(Context context, CompletionCallback callback) {
        boolean started = false;
        // Returns true only when the confirmation screen was started; once the flag is set it
        // returns false without calling the callback.
        if (!PermissionStateHelper.isBootCompletedEnabled()) {
            NoResultPermissionRequestActivity.start(context, new NoResultPermissionRequestActivity.RequestCallback() {
                @Override
                public void onConfirm() {
                    // Only confirming sets the flag; both confirm and cancel call onComplete, so
                    // callers learn the flow ended but not its outcome.
                    PermissionStateHelper.setBootCompletedEnabled(true);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }, "自启动");
            started = true;
        }
        return started;
    }

    /**
     * Vendor checks run in order and the first match wins, so a device matching several checks
     * gets the earliest branch. An exception in any branch is printed, and the intent built so far
     * still goes through the fallback check below.
     */
    private Intent buildAutoStartIntent(Context context) {
        Intent intent = new Intent();
        String manufacturer = android.os.Build.MANUFACTURER;
        try {
            if (FloatingPermissionUtils.isMiui()) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if (manufacturer.equals("Letv")) {
                intent.setAction("com.letv.android.permissionautoboot");
                intent.setComponent(null);
            } else if (PermissionFixHelper.isSamsung()) {
                intent.setComponent(ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity"));
            } else if (FloatingPermissionUtils.isHuawei()) {
                intent.setComponent(ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity"));

                // Each later candidate replaces the component only when the current one has no
                // exported activity. The last candidate is kept even if it also fails; the
                // fallback below catches that.
                if (!BasePermission.hasExportedActivity(context, intent)) {
                    intent.setComponent(ComponentName.unflattenFromString("com.huawei.systemmanager/.optimize.bootstart.BootStartActivity"));
                }

                if (!BasePermission.hasExportedActivity(context, intent)) {
                    intent.setComponent(ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity"));
                }
            } else if (FloatingPermissionUtils.isVivo()) {
                intent.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity"));
                if (!BasePermission.hasExportedActivity(context, intent)) {
                    intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                }

                // The "packagename" extra stays on the intent for any later candidate and for the
                // fallback.
                if (!BasePermission.hasExportedActivity(context, intent)) {
                    intent.putExtra("packagename", context.getPackageName());
                    intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
                }

                if (!BasePermission.hasExportedActivity(context, intent)) {
                    intent.putExtra("packagename", context.getPackageName());
                    intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity"));
                }
            } else if (FloatingPermissionUtils.isMeizu()) {
                intent.setComponent(ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity"));
            } else if (FloatingPermissionUtils.isOppo()) {
                intent = buildOppoIntent(context);
            } else if (FloatingPermissionUtils.isYulong()) {
                intent.setComponent(new ComponentName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("z", "hasActivity:" + BasePermission.hasExportedActivity(context, intent));
        // Also reached when no vendor branch matched and the intent is still empty. The component
        // is cleared so the details-settings action resolves by action and data alone. The two SDK
        // branches together cover every level, since FROYO is 8 and GINGERBREAD is 9.
        if (!BasePermission.hasExportedActivity(context, intent)) {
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

    /**
     * Same cascade pattern: each setClassName runs only if the previous target has no exported
     * activity. The final target is returned unchecked. The "packageName" extra is set once and
     * carried through every candidate.
     */
    private Intent buildOppoIntent(Context context) {
        Intent intent = new Intent();
        intent.putExtra("packageName", context.getPackageName());
        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
        if (!BasePermission.hasExportedActivity(context, intent)) {
            intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
            if (!BasePermission.hasExportedActivity(context, intent)) {
                intent.setClassName("com.color.safecenter", "com.color.safecenter.permission.startup.StartupAppListActivity");
                if (!BasePermission.hasExportedActivity(context, intent)) {
                    intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.PermissionTopActivity");
                    if (!BasePermission.hasExportedActivity(context, intent)) {
                        intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.PermissionTopActivity");
                        if (!BasePermission.hasExportedActivity(context, intent)) {
                            intent.setClassName("com.color.safecenter", "com.color.safecenter.permission.PermissionTopActivity");
                            if (!BasePermission.hasExportedActivity(context, intent)) {
                                intent.setClassName("com.color.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity");
                                if (!BasePermission.hasExportedActivity(context, intent)) {
                                    intent.setClassName("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity");
                                }
                            }
                        }
                    }
                }
            }
        }
        return intent;
    }

}
