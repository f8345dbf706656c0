/*
 * Lets the user pick a range of a video on a VideoTimerView while the video and the shared music
 * preview follow it. Dragging pauses both players and stops position tracking. Each drag update
 * sets the video's play range, restarts it from the range start, shows the range length and loops
 * the music for the same length from the music's own start. positionUpdater moves the timeline
 * marker to the video's position every 50 ms. It is rescheduled from onCreate, show and each drag
 * update, and removed on drag start and dismissal.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoCutDialog extends BaseDialog {

    private VideoTimerView timerView;
    private TextView cutDurationText;

    private final String filePath;
    private final FilterPlayerView player;

    public VideoCutDialog(Context context, String filePath, FilterPlayerView player) {
        super(context);
        this.filePath = filePath;
        this.player = player;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops the 50 ms loop, which would otherwise keep reposting itself after the
                // dialog closes.
                timerView.removeCallbacks(positionUpdater);

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_video_cut);
        super.onCreate(savedInstanceState);

        cutDurationText = (TextView) findViewById(R.id.cut_duration);
        timerView = (VideoTimerView) findViewById(R.id.video_timer);
        timerView.setVideo(filePath, new VideoTimerView.TimerListener() {
            @Override
            public void onDragging(float startPos, float endPos) {
                player.setPlayRange((int) startPos, (int) endPos);
                try {
                    player.getPlayer().start();
                    // Float division before rounding: start 2000 and end 14600 give 12.6, shown as
                    // 13.
                    int dur = Math.round((endPos - startPos) / 1000);
                    player.getPlayer().seekTo((int) startPos);

                    // keep only the prefix before appending the new duration
                    text.setLength(3);
                    cutDurationText.setText(text.append(dur).append("s"));
                    timerView.removeCallbacks(positionUpdater);
                    timerView.post(positionUpdater);

                    // Only the loop length comes from the range; the music keeps its own start, to
                    // which resetPosition seeks directly.
                    MusicPreviewPlayer.getInstance().setLoopLength((int) (endPos - startPos));
                    MusicPreviewPlayer.getInstance().resetPosition();
                    MusicPreviewPlayer.getInstance().start();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            long lastTime = 0;
            StringBuffer text = new StringBuffer("已截取:");

            @Override
            public void onDragEnd(float startPos, float endPos) {
            }

            @Override
            public void onDragStart() {
                try {
                    player.getPlayer().pause();
                    MusicPreviewPlayer.getInstance().pause();
                    timerView.removeCallbacks(positionUpdater);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.destroyFilter();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        timerView.removeCallbacks(positionUpdater);
        timerView.post(positionUpdater);
    }

    @Override
    public void show() {
        super.show();
        if (timerView != null) {
            // Removing first keeps a single updater chain, since onCreate may have just posted one
            // during the first show.
            timerView.removeCallbacks(positionUpdater);
            timerView.post(positionUpdater);
        }
    }

    Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // Tracks the video player's position, not the music preview's.
            int pos = player.getCurPosition();
            timerView.setPos(pos);
            timerView.postDelayed(this, 50);
        }
    };
}
