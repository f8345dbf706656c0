/*
 * Handles the runtime permissions that outgoing-call video setup needs: read contacts, answer
 * phone calls on API 26+, call phone, and read call log on API 16+. isMissingOutCallPermissions
 * only reports whether any of them, the floating-window permission or a listed PermissionItem is
 * missing. The two requestOutCallPermissions overloads ask for them one at a time. Each pass finds
 * the first runtime permission still missing, shows a rationale dialog for it, and passes a
 * Runnable that calls the same overload again, so the next pass re-checks from the top. When every
 * runtime check passes, OneKeyPermissionHelper.requestPermissionDefault takes over, and success is
 * reported by a toast or a PermissionCallback.
 */
package com.zaltatro.android.ringtone.OutCall;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.permission.OneKeyPermissionHelper;
import com.zaltatro.android.ringtone.permission.PermissionGuideDialog;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.PermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionItem;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionStateHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.FloatingPermissionConfig;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.common.permission.PermissionChecker;

import java.util.List;

public class OutCallPermissions {

    /**
     * 是否缺少权限（创建去电视频设置的所有权限），缺少时返回 true
     */
    public static boolean isMissingOutCallPermissions(Activity context) {
        // A null activity reports nothing missing, so callers treat it as fully permitted.
        if(context == null) return false;
        // The checks run in the same order as requestOutCallPermissions asks for them.
        if(!PermissionChecker.hasPermissions(KGRingApplication.getMyApplication().getApplication(), RuntimePermissionHelper.READ_CONTACTS_PERMISSIONS[0]))
        {
            // The first missing permission ends the scan, so later checks are never reached.
            return true;
        }
        // android API 26以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !PermissionChecker.hasPermissions(KGRingApplication.getMyApplication().getApplication(), Manifest.permission.ANSWER_PHONE_CALLS) && !FloatingPermissionConfig.getBoolean("PhoneCallKey", false)) return true;
        // Reached only when contacts is granted and the answer-calls check passed, because the
        // device is below API 26, the permission is granted or the PhoneCallKey flag is already
        // true.
        if(!PermissionChecker.hasPermissions(KGRingApplication.getMyApplication().getApplication(), RuntimePermissionHelper.CALL_PHONE_PERMISSIONS[0]))
        {
            return true;
        }
        // android API 16以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !PermissionChecker.hasPermissions(KGRingApplication.getMyApplication().getApplication(), Manifest.permission.READ_CALL_LOG)) return true;
        // The floating-window state is checked against the activity itself, while the runtime
        // checks above use the application context.
        if(!PermissionStateHelper.isFloatingPermissionGranted(context))
        {
            return true;
        }

        // Each extra item from PermissionHelper is asked isPermissionGranted. A null list adds no
        // requirement, and the first ungranted item returns true at once.
        List<PermissionItem> permissionItemList = PermissionHelper.getItems();
        if (permissionItemList != null) {
            for (PermissionItem permissionItem : permissionItemList) {
                if (!permissionItem.isPermissionGranted(context)) {
                    return true;
                }
            }
        }
        // Every check above passed, so nothing is reported missing.
        return false;
    }

    /**
     * 需要权限（创建去电视频设置的所有权限）
     */
    public static void requestOutCallPermissions(final Activity activity) {
        // 先判断有没读取联系人权限
        if (!PermissionChecker.hasPermissions(KGRingApplication.getMyApplication().getApplication(), RuntimePermissionHelper.READ_CONTACTS_PERMISSIONS[0]))
        {
            // While contacts is denied, the call stops here. The Runnable re-enters this method,
            // which starts again from this contacts check, so a single call raises at most one
            // rationale dialog.
            RuntimePermissionHelper.showRationaleDialog (
                    activity,
                    RuntimePermissionHelper.READ_CONTACTS_PERMISSIONS[0],
                    "温馨提醒:<br/><br/>去电视频设置需要<font color='#00E284'><b>[读取联系人]</b></font>权限<br/><br/>开启权限后动来电才能正常运作",
                    "不赋予相关权限，动来电无法正常设置去电视频",
                    new Runnable() {
                        @Override
                        public void run() {
                            requestOutCallPermissions(activity);
                        }
                    }, null
            );
        }
        else
        {
            // Stays false unless the answer-calls step is passed on API 26+.
            boolean needRestart = false;
            // android API 26以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !PermissionChecker.hasPermissions(KGRingApplication.getMyApplication().getApplication(), Manifest.permission.ANSWER_PHONE_CALLS)
                    && !FloatingPermissionConfig.getBoolean("PhoneCallKey", false)) {
                FloatingPermissionConfig.getBoolean("PhoneCallKey", true);
                // Shown only while the PhoneCallKey flag is false. isMissingOutCallPermissions
                // also ignores ANSWER_PHONE_CALLS once that flag is true, so both methods hinge on
                // the same flag.
                RuntimePermissionHelper.showRationaleDialog (
                        activity,
                        Manifest.permission.ANSWER_PHONE_CALLS,
                        "温馨提醒:<br/><br/>去电视频设置需要<font color='#00E284'><b>[电话]</b></font>权限<br/><br/>开启权限后动来电才能正常运作",
                        "不赋予相关权限，动来电无法正常设置去电视频",
                        new Runnable() {
                            @Override
                            public void run() {
                                requestOutCallPermissions(activity);
                            }
                        }, null
                );
            } else {
                // True on API 26+ whenever this branch is reached, meaning ANSWER_PHONE_CALLS is
                // granted or the PhoneCallKey flag is true. Below API 26 it is false.
                needRestart = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                // 再判断有没拨打电话权限
                if(!PermissionChecker.hasPermissions(KGRingApplication.getMyApplication().getApplication(), RuntimePermissionHelper.CALL_PHONE_PERMISSIONS[0]))
                {
                    // Same pattern for CALL_PHONE: show its rationale and re-enter. The re-entry
                    // checks contacts and answer-calls again before it gets back here.
                    RuntimePermissionHelper.showRationaleDialog (
                                activity,
                                RuntimePermissionHelper.CALL_PHONE_PERMISSIONS[0],
                                "温馨提醒:<br/><br/>去电视频设置需要<font color='#00E284'><b>[拨打电话]</b></font>权限<br/><br/>开启权限后动来电才能正常运作",
                                "不赋予相关权限，动来电无法正常设置去电视频",
                            new Runnable() {
                                @Override
                                public void run() {
                                    requestOutCallPermissions(activity);
                                }
                            }, null
                        );
                }
                else{
                    // READ_CALL_LOG is required only from API 16. Below that, needReadCall is
                    // false and the flow goes straight to the final step.
                    boolean needReadCall = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !PermissionChecker.hasPermissions(KGRingApplication.getMyApplication().getApplication(), Manifest.permission.READ_CALL_LOG);
                    if(needReadCall) {
                        RuntimePermissionHelper.showRationaleDialog (
                                activity,
                                Manifest.permission.READ_CALL_LOG,
                                "温馨提醒:<br/><br/>去电视频设置需要<font color='#00E284'><b>[读取通话记录]</b></font>权限<br/><br/>开启权限后动来电才能正常运作",
                                "不赋予相关权限，动来电无法正常设置去电视频",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        requestOutCallPermissions(activity);
                                    }
                                }, null
                        );
                    }
                    else {
                        if (needRestart) {
                            // Runs only after every runtime check passed, and only on API 26+,
                            // before the one-key request starts.
                            KGRingApplication.reStartVshow();
                        }
                        // Delegates the last step to
                        // OneKeyPermissionHelper.requestPermissionDefault. A true return shows the
                        // longer success toast right away. The DismissListener shows its own toast
                        // and reports the setting-success dialog exposure, tagged with the
                        // outgoing-call source, when the guide dialog is dismissed.
                        if (OneKeyPermissionHelper.requestPermissionDefault(activity, new PermissionGuideDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                ToastUtil.showToast(activity, "权限开启成功");
                                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.SETTING_SUCCESS_DIALOG_EXPOSURE).setFromSource("去电视频"));
                            }
                        })) {
                            ToastUtil.showToast(activity, "权限开启成功，下次TA打来电话你就能看到去电视频啦");
                        }
                    }
                }
            }
        }
    }

    /**
     * 需要权限（创建去电视频设置的所有权限）
     */
    public static void requestOutCallPermissions(final Activity activity, final PermissionCallback callback) {
        // 先判断有没读取联系人权限
        if (!PermissionChecker.hasPermissions(KGRingApplication.getMyApplication().getApplication(), RuntimePermissionHelper.READ_CONTACTS_PERMISSIONS[0]))
        {
            // Same chain as the one-argument overload, except that success goes to the callback
            // instead of toasts. Every Runnable re-enters this two-argument overload, so the
            // callback is carried through every pass.
            RuntimePermissionHelper.showRationaleDialog (
                    activity,
                    RuntimePermissionHelper.READ_CONTACTS_PERMISSIONS[0],
                    "温馨提醒:<br/><br/>去电视频设置需要<font color='#00E284'><b>[读取联系人]</b></font>权限<br/><br/>开启权限后动来电才能正常运作",
                    "不赋予相关权限，动来电无法正常设置去电视频",
                    new Runnable() {
                        @Override
                        public void run() {
                            requestOutCallPermissions(activity, callback);
                        }
                    }, null
            );
        }
        else
        {
            boolean needRestart = false;
            // android API 26以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !PermissionChecker.hasPermissions(KGRingApplication.getMyApplication().getApplication(), Manifest.permission.ANSWER_PHONE_CALLS)
                    && !FloatingPermissionConfig.getBoolean("PhoneCallKey", false)) {
                FloatingPermissionConfig.getBoolean("PhoneCallKey", true);
                RuntimePermissionHelper.showRationaleDialog (
                        activity,
                        Manifest.permission.ANSWER_PHONE_CALLS,
                        "温馨提醒:<br/><br/>去电视频设置需要<font color='#00E284'><b>[电话]</b></font>权限<br/><br/>开启权限后动来电才能正常运作",
                        "不赋予相关权限，动来电无法正常设置去电视频",
                        new Runnable() {
                            @Override
                            public void run() {
                                requestOutCallPermissions(activity, callback);
                            }
                        }, null
                );
            } else {
                // Same rule as the other overload: true only on API 26+ once the answer-calls step
                // is passed.
                needRestart = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                // 再判断有没拨打电话权限
                if(!PermissionChecker.hasPermissions(KGRingApplication.getMyApplication().getApplication(), RuntimePermissionHelper.CALL_PHONE_PERMISSIONS[0]))
                {
                    RuntimePermissionHelper.showRationaleDialog (
                            activity,
                            RuntimePermissionHelper.CALL_PHONE_PERMISSIONS[0],
                            "温馨提醒:<br/><br/>去电视频设置需要<font color='#00E284'><b>[拨打电话]</b></font>权限<br/><br/>开启权限后动来电才能正常运作",
                            "不赋予相关权限，动来电无法正常设置去电视频",
                            new Runnable() {
                                @Override
                                public void run() {
                                    requestOutCallPermissions(activity, callback);
                                }
                            }, null
                    );
                }
                else{
                    boolean needReadCall = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !PermissionChecker.hasPermissions(KGRingApplication.getMyApplication().getApplication(), Manifest.permission.READ_CALL_LOG);
                    if(needReadCall) {
                        RuntimePermissionHelper.showRationaleDialog (
                                activity,
                                Manifest.permission.READ_CALL_LOG,
                                "温馨提醒:<br/><br/>去电视频设置需要<font color='#00E284'><b>[读取通话记录]</b></font>权限<br/><br/>开启权限后动来电才能正常运作",
                                "不赋予相关权限，动来电无法正常设置去电视频",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        requestOutCallPermissions(activity, callback);
                                    }
                                }, null
                        );
                    }
                    else {
                        if (needRestart) {
                            // As in the other overload, the restart runs before the one-key
                            // request, and so before either onGranted call below.
                            KGRingApplication.reStartVshow();
                        }
                        if (OneKeyPermissionHelper.requestPermissionDefault(activity, new PermissionGuideDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                // The callback may be null. In that case the dismiss path only
                                // reports the exposure event.
                                if (callback != null) {
                                    callback.onGranted();
                                }
                                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.SETTING_SUCCESS_DIALOG_EXPOSURE).setFromSource("去电视频"));
                            }
                        })) {
                            // A true return also signals success at once. This call and the one in
                            // the dismiss listener are separate calls to onGranted.
                            if (callback != null) {
                                callback.onGranted();
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Receives success from the two-argument requestOutCallPermissions. It is called from the
     * one-key guide dialog's dismiss listener, or directly when requestPermissionDefault returns
     * true. It has no method for reporting denial.
     */
    public interface PermissionCallback {
        void onGranted();
    }

}
