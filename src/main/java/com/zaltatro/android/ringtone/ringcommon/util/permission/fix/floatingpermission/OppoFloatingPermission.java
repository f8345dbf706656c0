/*
 * Checks and requests the draw-over-other-apps permission for the devices that RomTypeUtils gives
 * codes 12 and 13. showOverlayRequest lets a configured intent and then hasFallback go first.
 * Otherwise it walks a fixed list of security-center activities, launches the first one
 * hasExportedActivity accepts and finally falls back to the platform app details screen. The tip
 * getters prefer configured text, then pick strings by the inherited romType.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OppoFloatingPermission extends BasePermission {


    private static Map<String, String> safeCenterActivities = new HashMap<String, String>() {
        {
            put("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity|com.coloros.privacypermissionsentry.PermissionTopActivity");
        }
    };

    private ArrayList<String> oppoWhitelistModels = new ArrayList<String>() {
        {
            add("OPPO A37m");
            add("R8207");
        }
    };


    /**
     * Returns true only for a model string exactly equal, case included, to an entry in
     * oppoWhitelistModels.
     */
    @Override
    public boolean isSupported(String model) {
        return oppoWhitelistModels.contains(model);
    }


    @Override
    public void showOverlayRequest(Context context, int code, boolean fromFragment) {
        // Each step returns as soon as it starts a screen, so the order of the attempts below is
        // the order of preference.
        if (tryConfiguredIntent(context, code, fromFragment)) {
            return;
        }
        if (hasFallback(context, code)) {
            return;
        }
        // One Intent is reused for every attempt: setClassName swaps the target component, while
        // the packageName extra set here stays on each attempt.
        Intent intent = new Intent();
        intent.putExtra("packageName", context.getPackageName());
        intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.floatwindow.FloatWindowListActivity");
        if (hasExportedActivity(context, intent)) {
            launch(context, intent, code, fromFragment);
            return;
        }

        intent.setClassName("com.color.safecenter", "com.color.safecenter.permission.floatwindow.FloatWindowListActivity");
        if (hasExportedActivity(context, intent)) {
            launch(context, intent, code, fromFragment);
            return;
        }
        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        if (hasExportedActivity(context, intent)) {
            launch(context, intent, code, fromFragment);
            return;
        }

        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity");

        if (hasExportedActivity(context, intent)) {
            launch(context, intent, code, fromFragment);
            return;
        }

        intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.PermissionTopActivity");

        if (hasExportedActivity(context, intent)) {
            launch(context, intent, code, fromFragment);
            return;
        }
        intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.PermissionTopActivity");

        if (hasExportedActivity(context, intent)) {
            launch(context, intent, code, fromFragment);
            return;
        }

        intent.setClassName("com.color.safecenter", "com.color.safecenter.permission.PermissionTopActivity");

        if (hasExportedActivity(context, intent)) {
            launch(context, intent, code, fromFragment);
            return;
        }

        intent.setClassName("com.color.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity");

        if (hasExportedActivity(context, intent)) {
            launch(context, intent, code, fromFragment);
            return;
        }


        // This last explicit attempt is wrapped, so a throw from the check or the launch still
        // reaches the generic settings fallback.
        intent.setClassName("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity");

        try {
            if (hasExportedActivity(context, intent)) {
                launch(context, intent, code, fromFragment);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fresh Intent drops the packageName extra and addresses this app's details page through
        // a package: URI. It is launched without a resolvability check.
        intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);

        launch(context, intent, code, fromFragment);
        return;
    }


    @Override
    public String getPrimaryTip(Context context) {
        String primaryTip = "";
        if (config != null && !TextUtils.isEmpty(config.pathToast)) {
            primaryTip = config.pathToast;
        } else {
            switch (romType) {
                // 12 and 13 are the codes detectRomType gives when ro.build.version.opporom starts
                // with "V2." or "V3."; any other code uses the default strings.
                case 12:
                    primaryTip = context.getResources().getString(R.string.dialog_tips_for_oppo_2x_secondary_txt1);
                    break;
                case 13:
                    primaryTip = context.getResources().getString(R.string.dialog_tips_for_oppo_3x_secondary_txt1);
                    break;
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
                case 12:
                    secondaryTip = cotext.getResources().getString(R.string.dialog_tips_for_oppo_2x_secondary_txt2);
                    break;
                case 13:
                    secondaryTip = cotext.getResources().getString(R.string.dialog_tips_for_oppo_3x_secondary_txt2);
                    break;
                default:
                    secondaryTip = cotext.getResources().getString(R.string.dialog_tips_for_miui_secondary_txt2);
                    break;
            }
        }
        return secondaryTip;
    }


    /**
     * A throw in the reflective call is logged and leaves result true, and below API 19 true is
     * returned with no check.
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
                Log.e("OppoUtils", Log.getStackTraceString(e));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 24 为 AppOps 中的悬浮窗操作码
            result = checkAppOp(context, 24);
        }
        return result;
    }

}
