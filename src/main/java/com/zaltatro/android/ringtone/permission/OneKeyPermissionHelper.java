package com.zaltatro.android.ringtone.permission;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.dialog.AskDialog;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity.NoResultPermissionRequestActivity;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionFixHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.FloatingPermissionConfig;
import com.zaltatro.common.permission.PermissionActivity;

/**
 * Entry point for the one-key permission flow. The static fields carry the pending callback to
 * OneKeyActivity, which the caller does not start directly.
 */
public class OneKeyPermissionHelper {
    private static AskDialog dialog;
    private static PermissionGuideDialog.DismissListener pendingCallback = null;

    /**
     * 先判断是否拥有后台弹出权限，有则一键权限流 否则询问开通后台弹出权限
     * 从权限页面返回后进行一键权限流
     */
    public static boolean requestPermission(final Activity activity,
                                            final PermissionGuideDialog.DismissListener callback,
                                            boolean bindWindow) {
        // Returns false without doing anything while a flow is already running (suspended), so two
        // flows never overlap.
        if (!OneKeyFloatGuide.getInstance(activity).getSuspended()) {
            OneKeyFloatGuide.getInstance(activity).populatePermissionList(bindWindow);
            // Returns true at once when nothing is missing, so no UI is shown and the callback is
            // not stored.
            if (OneKeyFloatGuide.getInstance(activity).allPermissionsGranted()) {
                return true;
            }

            // When the background-popup prompt is shown, this returns false now and the activity
            // is started later from the prompt's buttons.
            if (showBackStageDialog(activity, callback)) {
                return startOneKeyActivity(activity, callback);
            }
            return false;
        }
        return false;
    }

    public static boolean requestPermissionDefault(Activity activity, PermissionGuideDialog.DismissListener callback) {
        return requestPermission(activity,callback,false);
    }

    /**
     * Stores the callback before starting OneKeyActivity so the activity can fetch it through
     * getPendingCallback. It returns the granted state, which is false whenever the activity is
     * started.
     */
    private static boolean startOneKeyActivity(Activity activity, PermissionGuideDialog.DismissListener callback) {
        boolean allPermissionsGranted = OneKeyFloatGuide.getInstance(activity).allPermissionsGranted();
        if (!allPermissionsGranted) {
            try {
                pendingCallback = callback;
                activity.startActivity(new Intent(activity, OneKeyActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return allPermissionsGranted;
    }

    private static boolean showBackStageDialog(final Activity activity,
                                               final PermissionGuideDialog.DismissListener callback) {
        // Asks only on devices that need the background-popup permission and only until the user
        // has confirmed it. After that, the flag makes this return true directly.
        if (PermissionFixHelper.needsBackgroundPopupPermission() &&
                !FloatingPermissionConfig.getBoolean("BackStageCommonKey", false)) {

            dialog = new AskDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.ringtone_common_dialog_btn_ok:
                            PermissionActivity.start(activity, new PermissionActivity.Callback() {

                                @Override
                                public void onResult() {
                                    NoResultPermissionRequestActivity.start(activity, new NoResultPermissionRequestActivity.RequestCallback() {

                                        @Override
                                        public void onConfirm() {
                                            // Records the user's confirmation so later requests
                                            // skip this prompt and automatic opening is allowed.
                                            FloatingPermissionConfig.putBoolean("BackStageCommonKey", true);
                                            startOneKeyActivity(activity, callback);
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Declining still continues into the one-key flow,
                                            // just without the background-popup permission.
                                            startOneKeyActivity(activity, callback);
                                        }
                                    }, "后台弹出界面");
                                }
                            });
                            break;

                        case R.id.ringtone_common_dialog_btn_cancel:
                            startOneKeyActivity(activity, callback);
                            break;
                    }
                    // The prompt is dismissed after either button. The settings flow started by OK
                    // continues through its own callbacks.
                    dialog.dismiss();
                }
            }, "开启<b>【后台弹出界面】</b>权限<br/>就能一键开启其他权限");
            dialog.setOkText("去开启");
            dialog.setCancelText("不用一键权限");
            dialog.show();
            return false;
        }

        return true;
    }

    public static PermissionGuideDialog.DismissListener getPendingCallback() {
        return pendingCallback;
    }
}
