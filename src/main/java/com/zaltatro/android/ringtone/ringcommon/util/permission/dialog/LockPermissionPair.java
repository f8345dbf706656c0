/*
 * Permission row for showing on the lock screen, with step 3, type id 4 and a fixed label. Its
 * granted state comes from PermissionStateHelper.isLockScreenEnabled, called with this view's
 * Context on each call.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionStateHelper;

/**
 * Description: 锁屏显示权限
 */
public class LockPermissionPair extends PermissionPair {

    public LockPermissionPair(Context context) {
        super(context);
    }

    public LockPermissionPair(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LockPermissionPair(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getStep() {
        return 3;
    }

    @Override
    public int getTypeId() {
        // It shares step 3 with CommonPermissionPair but has its own type id, 4 rather than 0.
        return 4;
    }

    @NonNull
    @Override
    String getPermissionName() {
        return "锁屏显示权限";
    }

    @Override
    public boolean getResult() {
        return PermissionStateHelper.isLockScreenEnabled(getContext());
    }
}
