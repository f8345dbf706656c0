/*
 * Permission row for changing the phone's ringtone through system settings, with step 4, type id 5
 * and a fixed label. Its granted state comes from the platform check for writing system settings.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.dialog;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * Description: 修改系统设置
 */
public class SysSettingPermissionPair extends PermissionPair {

    public SysSettingPermissionPair(Context context) {
        super(context);
    }

    public SysSettingPermissionPair(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SysSettingPermissionPair(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getStep() {
        return 4;
    }

    @Override
    public int getTypeId() {
        return 5;
    }

    @NonNull
    @Override
    String getPermissionName() {
        return "修改手机来电铃声";
    }

    @Override
    public boolean getResult() {
        // Before Android M (API 23) no runtime grant is needed, so the permission counts as
        // granted; from M on, Settings.System.canWrite decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(getContext())) {
            return true;
        }
        return false;
    }
}
