package com.zaltatro.android.ringtone.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.ringcommon.util.permission.PermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.dialog.BaseGuideDialog;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionFixHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.FloatingPermissionConfig;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

/**
 * Hosts the shared OneKeyFloatGuide view in a dialog that cannot be cancelled. Back and close lead
 * to the give-up prompt until every permission is granted.
 */
public class PermissionGuideDialog extends BaseGuideDialog {
    GiveUpHintDialog giveUpDialog;
    private DismissListener dismissListener;

    public PermissionGuideDialog(final Activity activity) {
        super(activity);
        this.setOwnerActivity(activity);

        // The give-up confirmation closes both dialogs. Dismissing this dialog runs its cleanup
        // and stops the accessibility run and the overlay.
        giveUpDialog = new GiveUpHintDialog(activity, true);
        giveUpDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveUpDialog.dismiss();
                PermissionGuideDialog.this.dismiss();
                EventReporter.getInstance()
                        .report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.PERMISSION_ENABLE_PAGE_EXIT_CLICK)
                            .setFromType("关闭")
                            .setFromSource(PermissionHelper.getSource()));
            }
        });

        // Binds the guide to this Activity, which AccessibilityGuideManager and
        // PermissionGuideWindow later use to launch settings.
        OneKeyFloatGuide.getInstance(activity).attachActivity(activity);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getWindow() != null) {
            OneKeyFloatGuide.getInstance(this.getContext()).setWindowManager(this.getWindow().getWindowManager());
        }
    }

    @Override
    protected View createContentView() {
        // The guide view is a shared object and may still be attached to an earlier parent, so it
        // is detached before being reused here.
        View view = OneKeyFloatGuide.getInstance(this.getContext()).getView();
        ViewParent viewParent = view.getParent();
        if (viewParent != null && viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(view);
        }

        OneKeyFloatGuide.getInstance(this.getContext()).setDismissListener(new OneKeyFloatGuide.OnDismissListener() {
            @Override
            public void onDismissed() {
                // After the guide signals dismissal, the owner Activity is relaunched, which
                // brings the app back from settings, and the view is reattached.
                Activity activity = PermissionGuideDialog.this.getOwnerActivity();
                activity.startActivity(new Intent(activity, activity.getClass()));
                PermissionGuideDialog.this.setContentView(OneKeyFloatGuide.getInstance(PermissionGuideDialog.this.getContext()).getView());
            }
        });

        OneKeyFloatGuide.getInstance(this.getContext()).setCloseListener(new OneKeyFloatGuide.OnCloseListener() {
            @Override
            public void onClose() {
                // Closing when permissions are incomplete asks for confirmation; closing when all
                // are granted dismisses directly.
                if (!OneKeyFloatGuide.getInstance(PermissionGuideDialog.this.getContext()).allPermissionsGranted()) {
                    giveUpDialog.show();
                } else {

                    PermissionGuideDialog.this.dismiss();
                }
            }
        });

        return view;
    }

    @Override
    public synchronized void show() {
        // Tells the guide whether automatic opening applies, before the exposure report and before
        // the flow is marked suspended.
        OneKeyFloatGuide.getInstance(this.getContext()).showResult(shouldAutoStart());

        boolean autoStart = shouldAutoStart();
        if (autoStart) {
            EventReporter.getInstance().report( new ReportEvent(KGRingApplication.getContext(), TrackEvent.PERMISSION_ENABLE_PAGE_EXPOSURE)
                    .setFromSource("自动开启页").setIntVar1(PermissionHelper.getSource() ));
        }

        // Marks the flow as in progress. OneKeyPermissionHelper refuses new requests while it is
        // set, and dismiss clears it.
        OneKeyFloatGuide.getInstance(this.getContext()).setSuspended(true);
        super.show();
    }

    /**
     * Automatic opening needs SDK 16 or later, and either no background-popup requirement or that
     * permission already recorded as granted. It is always off on devices whose manufacturer is
     * "vivo", in any letter case.
     */
    public static boolean shouldAutoStart() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (!PermissionFixHelper.needsBackgroundPopupPermission() || FloatingPermissionConfig.getBoolean("BackStageCommonKey", false)) && !PermissionFixHelper.getManufacturer().equalsIgnoreCase("vivo");
    }

    @Override
    public void onBackPressed() {
        if (!OneKeyFloatGuide.getInstance(this.getContext()).allPermissionsGranted()) {
            giveUpDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Tears down in order: guide receiver and listener, detaching the shared view, stopping
     * accessibility, destroying the overlay, and clearing the suspended flag. The caller's
     * listener runs only if everything ended up granted.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        OneKeyFloatGuide.getInstance(this.getContext()).unregisterReceiver();
        OneKeyFloatGuide.getInstance(this.getContext()).setDismissListener((OneKeyFloatGuide.OnDismissListener) null);
        View view = OneKeyFloatGuide.getInstance(this.getContext()).getView();
        ViewParent viewParent = view.getParent();
        if (viewParent != null && viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(view);
        }
        // 中断无障碍引导
        AccessibilityGuideManager.getInstance(this.getContext().getApplicationContext()).stop();
        // 取消权限框提示
        PermissionGuideWindow.destroy();
        // 中断流程
        OneKeyFloatGuide.getInstance(this.getContext()).setSuspended(false);
        if (OneKeyFloatGuide.getInstance(this.getContext()).allPermissionsGranted()) {
            this.dismissListener.onDismiss();
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismiss();
    }

}
