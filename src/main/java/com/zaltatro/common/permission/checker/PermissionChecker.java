package com.zaltatro.common.permission.checker;

import android.content.Context;

/**
 * Tells whether one permission is granted.
 */
public interface PermissionChecker {
    boolean hasPermission(Context context, String permission);
}
