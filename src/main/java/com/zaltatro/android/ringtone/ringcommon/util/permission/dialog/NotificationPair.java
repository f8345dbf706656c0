/*
 * Permission row for notification access, with step 1 and type id 3. Its label depends on
 * lock-screen mode, and its granted state comes from
 * PermissionStateHelper.isNotificationListenerEnabled, checked anew on each call.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.zaltatro.android.ringtone.ringcommon.util.permission.PermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionStateHelper;

/**
 * Description: 通知栏读取
 */
public class NotificationPair extends PermissionPair {

    public NotificationPair(Context context) {
        super(context);
    }

    public NotificationPair(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationPair(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getStep() {
        return 1;
    }

    @Override
    public int getTypeId() {
        // Step and type id differ here (1 and 3), unlike BootPair, where both are 2.
        return 3;
    }

    @NonNull
    @Override
    String getPermissionName() {
        // Lock-screen mode asks to read system notifications; otherwise it asks to read
        // notifications during an incoming call.
        return PermissionHelper.isLockScreenMode() ? "读取系统通知" : "读取来电时通知";
    }

    @Override
    public boolean getResult() {
        return PermissionStateHelper.isNotificationListenerEnabled(getContext());
    }
}
