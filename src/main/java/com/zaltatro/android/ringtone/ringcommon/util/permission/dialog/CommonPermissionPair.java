/*
 * Generic permission row at step 3 with type id 0 and a fixed label. getResult always returns
 * false, so PermissionPair shows it as loading in refreshStateIcon and as a reminder in
 * refreshResultIcon.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * Description: 通用权限
 */
public class CommonPermissionPair extends PermissionPair {

    /**
     * There is no Context-only constructor, so every caller must pass an AttributeSet, which may
     * be null.
     */
    public CommonPermissionPair(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonPermissionPair(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getStep() {
        return 3;
    }

    @Override
    public int getTypeId() {
        return 0;
    }

    @NonNull
    @Override
    String getPermissionName() {
        return "通用权限";
    }

    @Override
    public boolean getResult() {
        return false;
    }
}
