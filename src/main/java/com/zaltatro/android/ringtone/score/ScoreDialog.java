/*
 * Shows a rating prompt with two buttons. One opens an app store page for this app, and the other
 * opens the FeedbackAPI feedback screen with the channel ID attached. When a choice completes, the
 * dialog is dismissed and a GUIDE_DIALOG_CLICK event is reported with a label. Every show()
 * reports an exposure event once the dialog is up.
 */
package com.zaltatro.android.ringtone.score;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import org.json.JSONObject;

public class ScoreDialog extends Dialog {
    private View scoreButton;
    private View feedbackButton;

    /**
     * Market app packages that openMarket tries in this order; the first one that can take the
     * intent wins.
     */
    private static final String[] marketPackages = new String[]{
            "com.oppo.market",
            "com.bbk.appstore",
            "com.huawei.appmarket",
            "com.xiaomi.market",
            "com.tencent.android.qqdownloader",
            "com.meizu.mstore",
            "com.baidu.appsearch",
            "com.UCMobile",
            "com.qihoo.appstore"
    };

    public ScoreDialog(Context context) {
        super(context, R.style.dialogStyle);
        setContentView(R.layout.ring_app_score);

        scoreButton = findViewById(R.id.ring_score);
        feedbackButton = findViewById(R.id.ring_roast);
        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the application's own package name so the store page is for this app;
                // dismissing afterwards also fires any dismiss listener, which in
                // RingScoreActivity finishes the activity.
                openMarket(getContext(), KGRingApplication.getMyApplication().getApplication().getPackageName());
                dismiss();
                // The label "满意" travels in the setFileSize slot of the event; the feedback button
                // sends "不满意" the same way.
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication
                        .getContext(), TrackEvent.GUIDE_DIALOG_CLICK).setFileSize("满意"));
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackAPI.openFeedbackActivity();
                JSONObject obj = new JSONObject();
                // If anything in this block throws, the catch skips both dismiss and the report,
                // so the dialog stays open behind the feedback screen.
                try {
                    obj.put("channel", KGRingApplication.getMyApplication().getChannelID());
                    FeedbackAPI.setAppExtInfo(obj);
                    dismiss();
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication
                            .getContext(), TrackEvent.GUIDE_DIALOG_CLICK).setFileSize("不满意"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void show() {
        // super.show() runs first, so the exposure event follows the dialog appearing; a reporting
        // failure is only printed and does not affect the dialog.
        super.show();
        try {
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.GUIDE_DIALOG_EXPOSURE));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 跳转到应用市场
     *
     * @param context
     * @param pkg
     */
    public static void openMarket(Context context, String pkg) {

        for (String packageName : marketPackages) {
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the start succeed from a non-Activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (packageName != null) {
                intent.setPackage(packageName);
            }
            try {
                context.startActivity(intent);
                break;
            } catch (Exception e) {
                continue;
            }
        }

    }
}
