/*
 * Permission row for the floating-window (overlay) permission, with step 0 and type id 0. Its
 * label depends on lock-screen mode, and its granted state comes from
 * PermissionStateHelper.isFloatingPermissionGranted, checked anew on each call.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.zaltatro.android.ringtone.ringcommon.util.permission.PermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionStateHelper;

/**
 * Description: 显示来电视频
 */
public class AlertWindowPair extends PermissionPair {

    public AlertWindowPair(Context context) {
        super(context);
    }

    public AlertWindowPair(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertWindowPair(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getStep() {
        return 0;
    }

    @Override
    public int getTypeId() {
        return 0;
    }

    @NonNull
    @Override
    String getPermissionName() {
        // Lock-screen mode labels the row as showing lock-screen video; otherwise it shows
        // incoming-call video.
        return PermissionHelper.isLockScreenMode() ? "显示锁屏视频" : "显示来电视频";
    }

    @Override
    public boolean getResult() {
        // Queried live, so refreshStateIcon and refreshResultIcon in PermissionPair reflect the
        // current grant each time they run.
        return PermissionStateHelper.isFloatingPermissionGranted(getContext());
    }
}
