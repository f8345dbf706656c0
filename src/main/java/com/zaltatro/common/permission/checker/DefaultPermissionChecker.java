package com.zaltatro.common.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * The grant state as the package manager reports it, on every API level.
 */
public class DefaultPermissionChecker implements PermissionChecker {
    @Override
    public boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
