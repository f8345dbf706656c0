package com.zaltatro.android.ringtone.permission;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.ringcommon.util.permission.PermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionFixHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionStateHelper;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

/**
 * Confirmation shown when the user tries to leave the permission guide before finishing. It uses
 * the no-window-background style and a replaceable layout.
 */
public class GiveUpHintDialog extends Dialog {
    private View.OnClickListener confirmListener;
    private boolean reportEnabled;

    public GiveUpHintDialog(@NonNull Activity activity, boolean reportEnabled) {
        this(activity, R.layout.dialog_hint, reportEnabled);
    }

    /**
     * The content view is set in the constructor, so findViewById in onCreate finds views from
     * layoutRes. Custom layouts must contain content, cancel, confirm and help.
     */
    public GiveUpHintDialog(@NonNull Activity activity, int layoutRes, boolean reportEnabled) {
        super(activity, R.style.dialogNoWindowBackgroundStyle);

        this.setContentView(layoutRes);
        this.setOwnerActivity(activity);
        this.reportEnabled = reportEnabled;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TextView content = findViewById(R.id.content);
        // The wording depends on whether the flow is for a lock screen video or a video ringtone.
        content.setText(PermissionHelper.isLockScreenMode() ? "只差最后一步\n就可以设置锁屏视频了\n真的要放弃吗？" : "只差最后一步\n就可以设置视频铃声了\n真的要放弃吗？");

        this.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "continue" choice is reported only when the dialog was created with
                // reportEnabled.
                if (reportEnabled) {
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(),
                            TrackEvent.ABANDON_PERMISSION_DIALOG_CONTINUE_CLICK)
                            .setFromType("继续开启")
                            .setFromSource(PermissionHelper.getSource()));
                }
                dismiss();
            }
        });

        this.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a confirm listener, tapping confirm does nothing: it neither dismisses
                // nor reports. The exit report is not gated by reportEnabled.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(),
                            TrackEvent.ABANDON_PERMISSION_DIALOG_CONTINUE_CLICK)
                            .setFromType("退出")
                            .setFromSource(PermissionHelper.getSource()));
                }
            }
        });

        View help = this.findViewById(R.id.help);
        // The help link appears only while the floating-window permission is missing, the device
        // supports the help page, and the SDK is 21 through 24 inclusive.
        boolean showHelp = !PermissionStateHelper.isFloatingPermissionGranted(GiveUpHintDialog.this.getOwnerActivity())
            && PermissionFixHelper.supportsHelpPage()
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N;
        if (showHelp) {
            help.setVisibility(View.VISIBLE);
            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageNavigator.openWebPage(GiveUpHintDialog.this.getOwnerActivity(), "https://help.example/rha/index.html#/video_answer", false);
                }
            });
        } else {
            help.setVisibility(View.GONE);
        }
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
