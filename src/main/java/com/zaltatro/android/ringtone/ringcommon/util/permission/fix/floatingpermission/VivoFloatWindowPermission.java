/*
 * Decides whether the app may draw overlay windows on vivo devices, and opens a screen where the
 * user can grant that permission. canShowOverlay needs two checks to pass. The first is the
 * platform check: Settings.canDrawOverlays, called by reflection, or the overlay AppOps code on
 * KitKat through Lollipop. The second is a vendor content-provider mode that must equal 0.
 * showOverlayRequest and getAlertJson both probe the shared static package-to-activity map through
 * getVivoPermissionActivity's search. The first exported vendor activity found decides the launch
 * route and which alert JSON is shown. Overrides from the base class's config take priority for
 * the intent and the tip texts.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.R;
import com.zaltatro.common.permission.PermissionActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * vivo 悬浮窗权限
 *
 */
public class VivoFloatWindowPermission extends BasePermission {

    /**
     * Vivo Launch Map
     */
    private static Map<String, String> permissionActivityMap = new HashMap<String, String>() {
        {
            // The value lists candidate activity class names in one string, separated by "|",
            // which the callers split. Within a package they are tried left to right, and the
            // first exported one wins. The order between the two packages depends on HashMap
            // iteration and is not defined.
            put("com.iqoo.secure", "com.iqoo.secure.authority.FloatWindowManager" +
                    "|com.iqoo.secure.safeguard.PurviewTabActivity" +
                    "|com.iqoo.secure.ui.phoneoptimize.SoftwareManagerActivity" +
                    "|com.iqoo.secure.MainActivity");
            put("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity" +
                    "|com.vivo.permissionmanager.activity.PurviewTabActivity");
        }
    };

    /**
     * 适配机型
     */
    private ArrayList<String> supportedModels = new ArrayList<String>() {
        {
            // isSupported needs an exact, case-sensitive match of the whole model string against
            // this list.
            add("vivo X6D");
        }
    };

    @Override
    public boolean canShowOverlay(Context context) {
        // Starts as true, so below KitKat the platform check is skipped and only the vendor mode
        // decides the result.
        boolean result  = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // If the reflective lookup or the call throws, the error is logged and result
                // stays true.
                Method canDrawOverlays = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                Log.e("VivoUtils", Log.getStackTraceString(e));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 24: 悬浮窗的 AppOps 操作码
            result = checkAppOp(context, 24);
        }
        // The vendor mode is read only when the platform check passed, and mode 0 counts as
        // allowed. If the provider query throws, the platform result is kept.
        if (result) {
            try {
                result = getIqooFloatWindowMode(context) == 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void showOverlayRequest(Context context, int requestCode, boolean isFromAppList) {
        try {
            // A configured intent from the base class takes priority, and returning true means it
            // was handled.
            if (tryConfiguredIntent(context, requestCode, isFromAppList)) {
                return;
            }
            Intent intent = new Intent();
            boolean hasComponent = false;
            // The one Intent is reused for every probe. When a match is found it still holds that
            // component, so launch below opens the matched activity.
            for (Map.Entry<String, String> entry : permissionActivityMap.entrySet()) {
                String pkg = entry.getKey();
                String clazzArray = entry.getValue();
                String[] clazzs = clazzArray.split("\\|");
                for (String clazz : clazzs) {
                    intent.setComponent(new ComponentName(pkg, clazz));
                    try {
                        if (hasExportedActivity(context, intent)) {
                            hasComponent = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (hasComponent) {
                    break;
                }
            }
            // A vendor screen is launched only below Android N and only when some candidate is
            // exported. Otherwise the request falls back to PermissionActivity, whose callback
            // does nothing.
            if (hasComponent && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                String vivoPermissionActivity = getVivoPermissionActivity(context);
                if (null != vivoPermissionActivity) {
                    // The search is run again to get the class name. For
                    // SoftPermissionDetailActivity the settings route from the base class is used
                    // instead of launching the component directly.
                    if (vivoPermissionActivity.equals("com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")) {
                        requestViaSettings(context, requestCode, isFromAppList);
                        return;
                    }
                }
                launch(context, intent, requestCode, isFromAppList);

            } else {
                PermissionActivity.start(context, new PermissionActivity.Callback() {
                    @Override
                    public void onResult() {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the steps above ends at the system app-details page for this
            // package.
            openAppDetailSettings(context, requestCode, isFromAppList);
        }

    }

    /**
     * Builds a "package:<own package name>" URI for the system's per-app details screen.
     */
    private void openAppDetailSettings(Context context, int requestCode, boolean isFromAppList) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        launch(context, intent, requestCode, isFromAppList);
    }

    @Override
    public boolean isSupported(String model) {
        return supportedModels.contains(model);
    }

    @Override
    public String getPrimaryTip(Context context) {
        // Falls back to the string resource when there is no config or its pathToast is null or
        // empty. getSecondaryTip does the same with actToast.
        if (config == null || TextUtils.isEmpty(config.pathToast)) {
            return context.getResources()
                    .getString(R.string.dialog_tips_for_vivo_secondary_txt1);
        }
        return config.pathToast;
    }


    @Override
    public String getSecondaryTip(Context context) {
        if (config == null || TextUtils.isEmpty(config.actToast)) {
            return context.getResources()
                    .getString(R.string.dialog_tips_for_vivo_secondary_txt2);
        }
        return config.actToast;
    }

    @Override
    public String getAlertJson(Context context) {
        // Starts from the generic JSON and switches to a vivo-specific JSON when one of the two
        // permission-manager activities is found. A match on an iqoo activity keeps the generic
        // JSON.
        String json = context.getString(R.string.alert_window_json);
        String vivoPermissionActivity = getVivoPermissionActivity(context);
        if (null != vivoPermissionActivity) {
            if (vivoPermissionActivity.equals("com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")) {//针对vivo这个界面进行适配
                json = context.getString(R.string.alert_window_vivo_4x_json);
            } else if (vivoPermissionActivity.equals("com.vivo.permissionmanager.activity.PurviewTabActivity")) {//针对vivo这个界面进行适配
                json = context.getString(R.string.alert_window_vivo_purviewTabActivity_json);
            }
        }
        return json;
    }

    /**
     * Returns the class name of the first exported candidate, or null if none is exported. Probes
     * that throw are logged and skipped.
     */
    private String getVivoPermissionActivity(Context context) {
        Intent intent = new Intent();
        boolean hasComponent = false;
        String target = null;
        for (Map.Entry<String, String> entry : permissionActivityMap.entrySet()) {
            String pkg = entry.getKey();
            String clazzArray = entry.getValue();
            String[] clazzs = clazzArray.split("\\|");
            for (String clazz : clazzs) {
                intent.setComponent(new ComponentName(pkg, clazz));
                try {
                    if (hasExportedActivity(context, intent)) {
                        hasComponent = true;
                        target = clazz;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (hasComponent) {
                break;
            }
        }
        if (hasComponent) {
            return target;
        }
        return null;
    }

    /**
     * Reads the float-window mode for this package from the iqoo secure provider, looking up the
     * row whose pkgname equals the app's package name. A failed query, a null cursor or a missing
     * row falls through to the vivo provider below.
     */
    private int getIqooFloatWindowMode(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Cursor cursor = null;
        try {
            String pkgName = context.getPackageName();
            Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp");
            String selection = "pkgname = ?";
            String[] selectionArgs = new String[]{pkgName};
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.getColumnNames();
            if (cursor.moveToFirst()) {
                // The column name is read as "currentlmode", while the vivo provider below uses
                // "currentmode".
                int currentmode = cursor.getInt(cursor.getColumnIndex("currentlmode"));
                cursor.close();
                return currentmode;
            }
            cursor.close();
        }
        return getVivoFloatWindowMode(context);
    }

    /**
     * Does the same lookup on the vivo permission-manager provider. It returns 0 when the cursor
     * is null or has no row, which canShowOverlay reads as allowed. An exception from query
     * reaches the caller.
     */
    private static int getVivoFloatWindowMode(Context context) {
        String pkgName = context.getPackageName();
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{pkgName};
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int currentmode = cursor.getInt(cursor.getColumnIndex("currentmode"));
                cursor.close();
                return currentmode;
            }
            cursor.close();
        }
        return 0;
    }
}
