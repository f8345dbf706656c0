/*
 * Dialog for choosing which part of a song to use. A cut view shows the track and a draggable
 * window of the requested length. The shared preview player plays that window, and seekPlayback
 * keeps it in step with the caller's playback clock. Confirm writes the cut view's start time into
 * the Ringtone and passes it to the result listener. Any other dismiss calls onCancel and moves
 * the player back to the Ringtone's previous start. The listener setters use views that onCreate
 * assigns, so they can only be called once the dialog has been created.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;

public class MusicCutDialog extends BaseDialog {

    private final Ringtone ringtone;
    /**
     * Length of the segment to cut, in the same ms units passed to the player and the cut view.
     */
    private final int cutLength;
    private MusicCutFilterView cutView;
    private CutResultListener listener;
    /**
     * Set only by the confirm button; tells the dismiss listener whether to report a cancel.
     */
    private boolean confirmed;
    private TextView startTimeView;

    /**
     * 音乐裁剪弹窗
     *
     * @param context 上下文
     * @param ringto  歌曲信息
     * @param tLength 需裁剪时长
     */
    public MusicCutDialog(Context context, Ringtone ringto, int tLength) {
        super(context);
        this.ringtone = ringto;
        this.cutLength = tLength;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_music_cut);
        super.onCreate(savedInstanceState);
        cutView = findViewById(R.id.cut_view);
        cutView.setOnShowListener(new MusicCutFilterView.ReadyListener() {
            @Override
            public void onReady() {
                // The loading overlay stays up until the cut view reports it is ready.
                findViewById(R.id.loading).setVisibility(View.GONE);
            }
        });
        cutView.load(ringtone.getFilePath(), cutLength, ringtone.getStartTime());

        // Preview starts at the Ringtone's saved start and plays cutLength.
        MusicPreviewPlayer.getInstance().playSegment(ringtone.getFilePath(), ringtone.getStartTime(), cutLength);

        ((TextView) findViewById(R.id.name)).setText(ringtone.getSong());

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss() so the dismiss listener sees a confirm and does not call
                // onCancel.
                confirmed = true;
                dismiss();
                if (listener != null) {
                    // The new start is only written to the Ringtone and the player when a listener
                    // is present.
                    ringtone.setStartTime((int) cutView.getStartTime());
                    MusicPreviewPlayer.getInstance().setStartPosition((int) cutView.getStartTime());
                    listener.onConfirm(ringtone);
                }
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        startTimeView = (TextView) findViewById(R.id.start_time);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On cancel the player is both set and seeked back to the Ringtone's unchanged
                // start, undoing any drag previews.
                if (!confirmed && listener != null) {
                    listener.onCancel();
                    MusicPreviewPlayer.getInstance().setStartPosition(ringtone.getStartTime());
                    MusicPreviewPlayer.getInstance().seekTo(ringtone.getStartTime());
                }
            }
        });
        // The preference is saved as soon as the guide is first shown, so it appears only once,
        // even if the user never taps it away.
        boolean hasShowGuide = CommonPrefs.getBooleanOrDefault(getContext(), "SHOW_LOCAL_VIDEO_MUSIC_CUT_HINT", false);
        if (!hasShowGuide) {
            CommonPrefs.saveBoolean(getContext(), "SHOW_LOCAL_VIDEO_MUSIC_CUT_HINT", true);
            final View guideBg = findViewById(R.id.guide_bg);
            guideBg.setVisibility(View.VISIBLE);
            findViewById(R.id.guide_view).setVisibility(View.VISIBLE);
            guideBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideBg.setVisibility(View.GONE);
                    findViewById(R.id.guide_view).setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 播放进度改变监听
     *
     * @param currentTime 当前播放时间ms
     */
    public void seekPlayback(int currentTime) {
        // Ignored while the user is dragging, so playback updates don't fight the drag.
        if (!cutView.getOnDrag()) {
            // currentTime is relative to the segment, so it is added to the window start. With
            // start 30000 and currentTime 2000, seek is 32000; a player at 31400 differs by 600,
            // more than 500, so it is re-seeked, while one at 31700 is left alone.
            int seek = (int) (cutView.getStartTime() + currentTime);
            if (MusicPreviewPlayer.getInstance().isPlaying()) {
                if (Math.abs(MusicPreviewPlayer.getInstance().getCurrentPosition() - seek) > 500) {
                    Log.e("z", "seek:" + seek + " cur:" + MusicPreviewPlayer.getInstance().getCurrentPosition());
                    MusicPreviewPlayer.getInstance().seekTo(seek);
                }
            }
            cutView.setPosition(seek);
        }
    }

    /**
     * cutView is null until onCreate, so this must be called after the dialog has been shown.
     */
    public void setOnCutResultListener(CutResultListener listener) {
        this.listener = listener;
        cutView.setOnResultListener(listener);
    }

    /**
     * 滑块拖拽监听
     */
    public void setOnDragListener(final OnCutDragListener l) {
        // A null listener is ignored and any earlier drag listener on the cut view is kept;
        // otherwise the given listener is wrapped so that dragging also drives the preview player.
        if (l != null) {
            cutView.setOnDragListener(new OnCutDragListener() {
                StringBuilder builder = new StringBuilder("");
                String prefix = "当前从";

                @Override
                public void onDragging(float timeMs) {
                    l.onDragging(timeMs);
                    // Seeks and moves the segment start together, so the preview plays from the
                    // drag point.
                    MusicPreviewPlayer.getInstance().seekTo((int) timeMs);
                    MusicPreviewPlayer.getInstance().setStartPosition((int) timeMs);
                }

                @Override
                public void onDragTimeChanged(float timeMs) {
                    // Milliseconds become whole seconds by truncation: 65400 ms gives 65 before
                    // formatting. The builder is reused to avoid a new string on every drag event.
                    int i = (int) timeMs / 1000;
                    builder.setLength(0);
                    builder.append(prefix).append(DateUtil.formatDuration(i)).append(" 开始");
                    startTimeView.setText(builder.toString());
                }
            });
        }
    }

    public interface CutResultListener {
        void onCancel();

        void onConfirm(Ringtone info);

        void onClosed();
    }

    public interface OnCutDragListener {
        void onDragging(float timeMs);

        void onDragTimeChanged(float timeMs);
    }
}
