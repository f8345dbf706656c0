/*
 * Builds, in its constructor, the follow-up dialog shown after a video is set, choosing a layout
 * and its texts by type. When sharing is supported it offers a share action that runs the caller's
 * listener; when it is not, the dialog becomes a one-button confirmation. Back cancels it, but
 * touches outside do not.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.util.ActivityHelper;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

public class VideoShareDialog extends Dialog {
    public VideoShareDialog(Activity ctx, VideoShow video, int type, boolean supportsShare, View.OnClickListener listener) {
        super(ctx, R.style.dialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCanceledOnTouchOutside(false);
        this.setCancelable(true);
        // Types 0, 3 and 4 reuse the video share layout and change its texts and background, while
        // 1 and 2 use their own layouts.
        switch (type) {
            case 0:
                setContentView(R.layout.dialog_video_share);
                ((TextView) findViewById(R.id.video_show_text)).setText("秀一下你的来电视频吧");
                ((TextView) findViewById(R.id.dialog_video_share_bg)).setBackgroundResource(R.drawable.video_pic_pop_share);
                break;
            case 1:
                setContentView(R.layout.dialog_wallpaper_share);
                break;
            case 2:
                setContentView(R.layout.dialog_lock_share);
                // The exposure event is reported only when sharing is offered and carries the
                // video id; video is read only here, so other types never touch it.
                if (supportsShare) {
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOCK_SHARE_PAGE_EXPOSURE).setIntVar1(video.video_id));
                }
                break;
            case 3:
                setContentView(R.layout.dialog_video_share);
                ((TextView) findViewById(R.id.video_set_success)).setText("去电视频设置成功");
                ((TextView) findViewById(R.id.video_show_text)).setText("去提醒TA接收吧！");
                ((TextView) findViewById(R.id.video_share)).setText("提醒TA接收");
                ((TextView) findViewById(R.id.dialog_video_share_bg)).setBackgroundResource(R.drawable.video_outcall_pic_pop_share);
                break;
            case 4:
                setContentView(R.layout.dialog_video_share);
                ((TextView) findViewById(R.id.video_set_success)).setText("已成功接收去电视频");
                ((TextView) findViewById(R.id.video_show_text)).setText("等TA来电，即可解锁去电视频");
                ((TextView) findViewById(R.id.video_share)).setText("查看去电管理");
                ((TextView) findViewById(R.id.video_cancel)).setText("我知道了");
                ((TextView) findViewById(R.id.dialog_video_share_bg)).setBackgroundResource(R.drawable.video_outcall_pic_pop_share);
            default:
        }
        // Without share support the dialog becomes a plain confirmation: it shows a type-specific
        // message, relabels the share button with the confirm text, and hides the cancel button
        // and prompt text. Every layout used must therefore contain these ids.
        if (!supportsShare) {
            TextView message = (TextView) findViewById(R.id.video_set_success);
            switch (type) {
                case 0:
                    message.setText("来电视频设置成功啦");
                    break;
                case 1:
                    message.setText("桌面动态壁纸设置成功啦");
                    break;
                case 2:
                    message.setText("锁屏视频设置成功啦");
                    break;
                case 3:
                    message.setText("去电视频设置成功啦");
                    break;
                case 4:
                    message.setText("已成功接收去电视频");
                    break;
            }
            ((TextView) findViewById(R.id.video_share)).setText("确定");
            findViewById(R.id.video_cancel).setVisibility(View.GONE);
            findViewById(R.id.video_show_text).setVisibility(View.GONE);
        }
        // The listener runs only when it is non-null and sharing is supported; in either case the
        // dialog closes.
        findViewById(R.id.video_share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null && supportsShare) {
                    listener.onClick(v);
                }
                VideoShareDialog.this.dismiss();
            }
        });
        // Cancelling also calls ActivityHelper.resetState before the dialog closes.
        findViewById(R.id.video_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityHelper.resetState();
                VideoShareDialog.this.dismiss();
            }
        });
    }
}
