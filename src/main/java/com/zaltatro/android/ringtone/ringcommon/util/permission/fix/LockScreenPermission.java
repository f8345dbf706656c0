/*
 * Lock-screen display permission item. getSettingsIntent starts PermissionActivity and, when it
 * returns, asks the user to confirm if PermissionStateHelper still reports the permission off.
 * requestPermission runs the same confirmation, with a completion callback. Confirming writes the
 * stored lock flag. On API 19–28 AppOps ROMs, PermissionStateHelper ignores that flag and asks
 * AppOps instead.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.R;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity.NoResultPermissionRequestActivity;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.launcher.GuidTipLauncher;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.FloatingPermissionConfig;
import com.zaltatro.common.permission.PermissionActivity;

/**
 * 锁屏显示权限
 */
public class LockScreenPermission extends PermissionItem {


    /**
     * Fixed title shown by showGuide; the context argument is not used.
     */
    public String getLockTitle(Context context) {
        return "点击锁屏显示";
    }

    public String getAllowText(Context context) {
        return "允许";
    }

    @Override
    public Intent getSettingsIntent(Context context) {
        PermissionActivity.start(context, new PermissionActivity.Callback() {
            @Override
            public void onResult() {
                // Re-checked after returning, so the confirmation is skipped when the state
                // already reports enabled.
                if (!PermissionStateHelper.isLockScreenEnabled(context)) {
                    NoResultPermissionRequestActivity.start(context, new NoResultPermissionRequestActivity.RequestCallback() {
                        @Override
                        public void onConfirm() {
                            Log.e("z", "onRequestCallback ");
                            PermissionStateHelper.setLockCompletedEnabled(true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "锁屏显示");
                }
            }
        });
        // Navigation has already started above; the returned Intent is empty and is not meant to
        // be launched.
        return new Intent();
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        return PermissionStateHelper.isLockScreenEnabled(context);
    }

    @Override
    public void showGuide(Context context) {
        GuidTipLauncher.startPermissionGuideWithImage(context, getLockTitle(context), getAllowText(context), false);
    }

    @Override
    public int getPriority() {
        return 4;
    }

    @Override
    public String getGuideJson(Context context) {
        // Stays null when lock-screen display is unsupported, so callers must handle a null guide.
        String json = null;
        if (PermissionFixHelper.isLockScreenSupported()) {
            json = FloatingPermissionConfig.getString("lock_json", null);
            if (TextUtils.isEmpty(json)) {
                json = context.getString(R.string.lock_json);
            }
        }
        return json;
    }

    @Override
    public boolean requestPermission(Context context, CompletionCallback callback) {
        boolean started = false;
        // Returns true only when the confirmation screen was started. Confirm and cancel both call
        // onComplete, but only confirm sets the flag.
        if (!PermissionStateHelper.isLockScreenEnabled(context)) {
            NoResultPermissionRequestActivity.start(context, new NoResultPermissionRequestActivity.RequestCallback() {
                @Override
                public void onConfirm() {
                    PermissionStateHelper.setLockCompletedEnabled(true);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }, "锁屏显示");
            started = true;
        }
        return started;
    }

}
