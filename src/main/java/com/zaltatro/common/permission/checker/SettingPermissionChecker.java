/*
 * A permission counts as granted only when the runtime check passes and, from Android 6 on, its
 * app-op is allowed or default. A permission with no app-op, or no AppOpsManager, counts as
 * granted.
 */
package com.zaltatro.common.permission.checker;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Runtime grant plus the app-ops switch the user may have turned off in the settings.
 */
public class SettingPermissionChecker implements PermissionChecker {
    private final PermissionChecker runtime = new RuntimePermissionChecker();

    @Override
    public boolean hasPermission(Context context, String permission) {
        if (!runtime.hasPermission(context, permission)) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        String op = AppOpsManager.permissionToOp(permission);
        if (op == null) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return true;
        }
        int mode = appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
        // Any other mode, such as MODE_IGNORED, counts as denied even though the runtime grant is
        // held.
        return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_DEFAULT;
    }
}
