/*
 * Compares a permission against this process's pid and uid, but answers true without asking below
 * Android 6, where permissions are granted at install time.
 */
package com.zaltatro.common.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * The system's runtime grant state; everything is granted below Android 6.
 */
public class RuntimePermissionChecker implements PermissionChecker {
    @Override
    public boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
