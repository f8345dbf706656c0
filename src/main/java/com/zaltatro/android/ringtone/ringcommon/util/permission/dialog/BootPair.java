/*
 * Permission row for starting at boot, with step 2 and type id 2. Its label depends on lock-screen
 * mode, and its granted state comes from PermissionStateHelper.isBootCompletedEnabled, which takes
 * no Context.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.zaltatro.android.ringtone.ringcommon.util.permission.PermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionStateHelper;

/**
 * Description: 保证开机自启
 */
public class BootPair extends PermissionPair {

    public BootPair(Context context) {
        super(context);
    }

    public BootPair(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BootPair(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getStep() {
        return 2;
    }

    @Override
    public int getTypeId() {
        return 2;
    }


    @NonNull
    @Override
    String getPermissionName() {
        // Lock-screen mode asks to keep lock-screen video starting normally; otherwise it asks the
        // same for the video ringtone.
        return PermissionHelper.isLockScreenMode() ? "保证锁屏视频正常启动" : "保证视频铃声正常启动";
    }

    @Override
    public boolean getResult() {
        // Checked on every refresh; the value is not cached in this row.
        return PermissionStateHelper.isBootCompletedEnabled();
    }
}
