/*
 * Checks and requests the draw-over-other-apps permission on devices that report a version through
 * the ro.miui.ui.version.name property. canShowOverlay asks the platform on API 23 and above and
 * the app-ops service on API 19 to 22, and reports true on anything older. showOverlayRequest
 * first lets a configured intent run, then picks a settings screen by the number that
 * getMiuiVersionCode parses from that property. The tip and alert getters prefer configured text
 * and fall back to string resources chosen by the inherited romType.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.R;

import java.lang.reflect.Method;
import java.util.List;

public class MiuiFloatingPermission extends BasePermission {

    /**
     * Drops the first character of the version-name property and parses the rest, so "V8" gives 8
     * and "V10" gives 10. Returns -1 when the property is null or the remainder is not an integer,
     * and logs the value that failed.
     */
    public static int getMiuiVersionCode() {
        String ver = PhoneHelper.getSystemProperty("ro.miui.ui.version.name");
        if (null != ver) {
            try {
                return Integer.parseInt(ver.substring(1));
            } catch (Exception e) {
                Log.e("MiuiUtils", "get miui version code error, version : " + ver);
                Log.e("MiuiUtils", Log.getStackTraceString(e));
            }
        }
        return -1;
    }

    /**
     * Calls Settings.canDrawOverlays through reflection. If the lookup or the call throws, result
     * keeps its initial true, so a failure is reported as permission granted.
     */
    @Override
    public boolean canShowOverlay(Context context) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                Log.e("MiuiUtils", Log.getStackTraceString(e));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 24 为 AppOps 中的悬浮窗操作码
            result = checkAppOp(context, 24);
        }
        return result;
    }

    @Override
    public void showOverlayRequest(Context context, int code, boolean fromFragment) {
        // A true result from tryConfiguredIntent ends the request. The version-based choice below
        // runs only when it returns false.
        if (!tryConfiguredIntent(context, code, fromFragment)) {
            int version = MiuiFloatingPermission.getMiuiVersionCode();
            // Versions 5 to 8 each map to one opener; 8 uses the opener that retries without a
            // fixed activity class.
            if (version == 5) {
                openAppDetailsSettings(context, code, fromFragment);
            } else if (version == 6) {
                openMiuiPermissionEditor(context, code, fromFragment);
            } else if (version == 7) {
                openMiuiPermissionEditorWithToast(context, code, fromFragment);
            } else if (version == 8) {
                openMiuiPermissionEditorFallback(context, code, fromFragment);
            } else {
                // Reached for any code outside 5 to 8, including -1. The raw-name checks matter
                // mainly when parsing failed: "V7.5" parses to -1 but still contains "V7", so it
                // takes the next branch, while "V10" parses to 10, contains none of the tested
                // names and goes to the fallback opener.
                String versionName = PhoneHelper.getSystemProperty("ro.miui.ui.version.name");
                try {
                    if (version == 9 && versionName != null && versionName.contains("V9")) {
                        openMiuiPermissionEditorFallback(context, code, fromFragment);
                    } else if (versionName != null && (versionName.contains("V6") || versionName.contains("V7") || versionName.contains("V8") || versionName.contains("V9"))) {
                        // Launched without a resolvability check. A throw here, or from either
                        // fallback opener in this try, lands in the catch and opens the generic
                        // app settings screen instead.
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", context.getPackageName());
                        launch(context, intent, code, fromFragment);
                    } else {
                        openMiuiPermissionEditorFallback(context, code, fromFragment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PackageUtils.openAppSettings(context);
                }
                // Logged on every pass through this branch, after whichever screen was chosen.
                Log.e("MiuiUtils", "this is a special MIUI rom version, its version code " + version);
            }
        }
    }

    /**
     * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY; a null intent
     * gives false.
     */
    private boolean hasExportedActivity(Intent intent, Context context, boolean fromFragment) {
        if (intent != null) {
            final List list = context.getPackageManager().queryIntentActivities(
                    intent, PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        }
        return false;
    }

    /**
     * Builds a package: URI from this app's package name for the platform's per-app details
     * screen. When no activity resolves, nothing is launched and only a log line is written.
     */
    public void openAppDetailsSettings(Context context, int code, boolean fromFragment) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        if (hasExportedActivity(intent, context, fromFragment)) {
            launch(context, intent, code, fromFragment);
        } else {
            Log.e("MiuiUtils", "intent is not available!");
        }
    }

    /**
     * MIUI V6 适配
     */
    public void openMiuiPermissionEditor(Context context, int code, boolean fromFragment) {
        // Names the security-center activity explicitly and passes this package under
        // extra_pkgname. If that activity does not resolve, the request ends with a log line and
        // no screen opens.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (hasExportedActivity(intent, context, fromFragment)) {
            launch(context, intent, code, fromFragment);
        } else {
            Log.e("MiuiUtils", "Intent is not available!");
        }
    }

    /**
     * MIUI V7 适配，打开 AppPermissionsEditorActivity 并弹出 Toast 提示用户
     */
    public void openMiuiPermissionEditorWithToast(Context context, int code, boolean fromFragment) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());

        if (hasExportedActivity(intent, context, fromFragment)) {
            launch(context, intent, code, fromFragment);
        } else {
            Log.e("MiuiUtils", "Intent is not available!");
        }
        // The toast is shown whether or not the editor was launched.
        ToastHelper.makeText(context, R.string.swicther_setting_open_permission).show();
    }

    /**
     * MIUI V8 适配，打开 PermissionsEditorActivity，不可用时退回到安全中心的权限编辑页
     */
    public void openMiuiPermissionEditorFallback(Context context, int code, boolean fromFragment) {
        // Tries an explicit activity first. If it does not resolve, the same action is retried
        // restricted only to the security-center package, so any activity there that matches the
        // action can take it.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (hasExportedActivity(intent, context, fromFragment)) {
            launch(context, intent, code, fromFragment);
        } else {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setPackage("com.miui.securitycenter");
            intent.putExtra("extra_pkgname", context.getPackageName());
            if (hasExportedActivity(intent, context, fromFragment)) {
                launch(context, intent, code, fromFragment);
            } else {
                Log.e("MiuiUtils", "Intent is not available!");
            }
        }
    }

    @Override
    public String getPrimaryTip(Context context) {
        String primaryTip = "";
        // A non-empty pathToast from config overrides the built-in text. An empty string counts as
        // unset and falls through to the resources.
        if (config != null && !TextUtils.isEmpty(config.pathToast)) {
            primaryTip = config.pathToast;
        } else {
            // romType holds the ROM type code from RomTypeUtils: 1 is MIUI V5, 4 is V8 and 15
            // is V9. V8 and V9 share the same text.
            switch (romType) {
                case 1:
                    primaryTip = context.getResources().getString(R.string.dialog_tips_for_miui_secondary_txt1);
                    break;
                case 4:
                case 15:
                    primaryTip = context.getResources().getString(R.string.dialog_tips_for_miui_v8_secondary_txt1);
                    break;
                // Other codes, such as 2 and 3 for the versions in between, get the same text as
                // code 1.
                default:
                    primaryTip = context.getResources().getString(R.string.dialog_tips_for_miui_secondary_txt1);
                    break;
            }
        }
        return primaryTip;
    }

    @Override
    public String getSecondaryTip(Context cotext) {
        String secondaryTip = "";
        // Same precedence as getPrimaryTip, using actToast and the second string of each resource
        // pair.
        if (config != null && !TextUtils.isEmpty(config.actToast)) {
            secondaryTip = config.actToast;
        } else {
            switch (romType) {
                case 1:
                    secondaryTip = cotext.getResources().getString(R.string.dialog_tips_for_miui_secondary_txt2);
                    break;
                case 4:
                case 15:
                    secondaryTip = cotext.getResources().getString(R.string.dialog_tips_for_miui_v8_secondary_txt2);
                    break;
                default:
                    secondaryTip = cotext.getResources().getString(R.string.dialog_tips_for_miui_secondary_txt2);
                    break;
            }
        }
        return secondaryTip;
    }

    @Override
    public String getAlertJson(Context context) {
        // The configured value under alert_window_json_miui is used when present; null or empty
        // falls back to the bundled resource string.
        String content = FloatingPermissionConfig.getString("alert_window_json_miui", null);
        if (TextUtils.isEmpty(content)) {
            content = context.getString(R.string.alert_window_json_miui);
        }
        return content;
    }
}
