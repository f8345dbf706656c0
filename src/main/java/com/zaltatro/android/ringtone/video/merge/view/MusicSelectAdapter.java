/*
 * Shows a horizontal list of ringtones for use as background music, where row 0 stands for the
 * video's own sound unless mergeType is 1. A tap goes through PayChecker, and on success the
 * placeholder row clears the music and stops the preview, an unselected row starts a download, and
 * a selected, ready row longer than the video asks the listener to cut it. Download progress and
 * completion are posted to the handler before the list refreshes. finishDownload marks the
 * ringtone ready after 200 ms and, if it is still selected, plays it through MusicPreviewPlayer
 * and reports it. selectRingtone merges a ringtone chosen elsewhere into the list.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.buyRingtone.PayChecker;
import com.zaltatro.android.ringtone.down.DownloadCallback;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.util.RingtoneSetter;

import java.util.ArrayList;
import java.util.List;

public class MusicSelectAdapter extends RecyclerView.Adapter {

    private List<Ringtone> ringtones;
    /**
     * Must be set through setListener before any download finishes or the placeholder is tapped,
     * since both paths call it without a null check.
     */
    private VideoMusicSelectDialog.OnRingtoneSelectListener listener;
    /**
     * Records a ringtone found selected, in the constructor and before each tap moves the
     * selection.
     */
    private Ringtone selectedRingtone;
    private final Activity activity;
    /**
     * 1 means the list has no placeholder for the video's own sound at index 0.
     */
    private int mergeType;
    /**
     * In milliseconds, while ringtone durations are in seconds and are multiplied by 1000 before
     * comparing.
     */
    private final long videoDuration;
    /**
     * Bound to the looper of the thread that builds the adapter, so posted refreshes run there.
     */
    private Handler handler = new Handler();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MusicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateItemView(parent, viewType);
    }

    MusicSelectAdapter(Activity activity, int mergeType, long videoDuration, List<Ringtone> ringtones) {
        super();
        this.activity = activity;
        this.ringtones = ringtones;
        this.mergeType = mergeType;
        this.videoDuration = videoDuration;
        for (Ringtone ringtone : ringtones) {
            if (ringtone.getSelected())
                selectedRingtone = ringtone;
        }

    }


    public MusicViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_music_select_dialog, parent, false);

        return new MusicViewHolder(view);
    }

    public void bindItem(MusicViewHolder holder, int position) {

        Ringtone ringtone = ringtones.get(position);

        // Placeholder row: a fixed label with no author, duration or progress.
        if (position == 0 && mergeType != 1) {

            holder.coverImage.setImageResource(R.drawable.video_icon_make_music_default);
            if (ringtone.getSelected()) {
                holder.bgImage.setImageResource(R.drawable.video_icon_make_music_cover);
            } else {
                holder.bgImage.setImageResource(R.color.transparent);
            }

            holder.songName.setText("原视频铃声");
            holder.authorText.setText("");
            holder.progressText.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
        } else {

            // Setting state 4 is shown as an active download with a progress ring and percentage;
            // state 1 is what finishDownload sets once done.
            if (ringtone.getmSettingState() == 4) {
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressText.setText(ringtone.getProgress() + "%");
                holder.loadingView.setProgress(ringtone.getProgress());
                holder.durationText.setVisibility(View.GONE);
            } else {
                holder.progressText.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.GONE);
                holder.durationText.setVisibility(View.VISIBLE);
            }

            if (ringtone.getSelected() && ringtone.getmSettingState() == 4) {
                holder.bgImage.setImageResource(R.drawable.video_icon_make_music_cover);
                holder.durationText.setVisibility(View.GONE);
            } else if (ringtone.getSelected()) {
                // A selected ringtone outside state 4 that covers the whole video gets the second
                // cover and hides its duration: a 15000 ms video and a 30 s ringtone give 15000 <=
                // 30000. A shorter ringtone keeps the duration visible.
                if (videoDuration <= ringtone.getDuration() * 1000) {
                    holder.bgImage.setImageResource(R.drawable.video_icon_make_music_cover2);
                    holder.durationText.setVisibility(View.GONE);
                } else {
                    holder.bgImage.setImageResource(R.drawable.video_icon_make_music_cover);
                }

            } else {
                holder.bgImage.setImageResource(R.color.transparent);
            }


            ImageLoader.loadRoundedImage(ringtone.getHead(), holder.coverImage, R.drawable.pic_video_make_singer);
            holder.songName.setText(ringtone.getSong());
            holder.authorText.setText(ringtone.getSinger().trim());
            holder.durationText.setText(ringtone.getDuration() + "s");

        }

        // is_np equal to 1 shows the fee badge, on the placeholder row as well.
        if (ringtone.is_np == 1) {
            holder.feeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.feeIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    public List<Ringtone> getRingtones() {
        return ringtones;
    }

    public void setRingtones(ArrayList<Ringtone> ringtones) {
        this.ringtones = ringtones;
        notifyDataSetChanged();
    }

    /**
     * Clears every selection and adopts the first list item whose URL or file path matches the
     * argument, copying the argument's file path onto it. If nothing matches, the argument is
     * inserted after the placeholder at index 1, or at index 0 when mergeType is 1. The result is
     * selected, passed through finishDownload and its index returned. An empty list returns 0 and
     * changes nothing.
     */
    public int selectRingtone(Ringtone ringtone, int mergeType) {
        if (ringtones.size() > 0) {
            boolean selected = false;
            for (Ringtone item : ringtones) {
                item.setSelected(false);
                String url = item.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    if (url.equals(ringtone.getUrl())) {
                        if (!selected) {
                            selected = true;
                            item.setFilePath(ringtone.getFilePath());
                            // From here on the matched item replaces the argument, so the
                            // file-path test below compares against the item's newly copied path.
                            ringtone = item;
                        }
                    }
                }
                String filePath = item.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    if (filePath.equals(ringtone.getFilePath())) {
                        if (!selected) {
                            selected = true;
                            item.setFilePath(ringtone.getFilePath());
                            ringtone = item;
                        }
                    }
                }
            }
            if (!selected) {
                ringtones.add(mergeType == 1 ? 0 : 1, ringtone);
            }
            ringtone.setSelected(true);

            finishDownload(ringtone);
            return ringtones.indexOf(ringtone);
        }

        return 0;
    }


    private void downloadRingtone(final Ringtone ringtone) {
        ringtone.setPack(false);
        ringtone.setIsdown(true);
        ringtone.setFromPush(false);
        RingtoneSetter.applyRingtone(activity, ringtone, "", 5, new DownloadCallback() {
            @Override
            public void onStart(Ringtone ringtone) {
            }

            @Override
            public void onDownloading(Ringtone ringtone, int totalLength, int haveRead) {
            }

            @Override
            public void onPause(Ringtone ringtone, int totalLength, int haveRead) {
            }

            @Override
            public void onProgress(Ringtone ringtone, int progress) {
                // Progress lands on the ringtone at once, while the list refresh is posted to the
                // handler's thread.
                ringtone.setProgress(progress);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();

                    }
                });

            }

            @Override
            public boolean onSuccess(Ringtone ringtone, int totalLength) {
                finishDownload(ringtone);
                return true;
            }

            @Override
            public void onFailure(Ringtone ringtone, int errCode, Exception ex) {

            }
        }, false, false, false, false);

    }

    /**
     * Two posts: progress 100 is shown at once, then 200 ms later the ringtone is set to state 1.
     * Only if it is still selected is it played from its start time with a loop length of -1 and
     * passed to the listener.
     */
    private void finishDownload(final Ringtone ringtone) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ringtone.setProgress(100);
                notifyDataSetChanged();

            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ringtone.setmSettingState(1);
                notifyDataSetChanged();

                if (ringtone.getSelected()) {
                    MusicPreviewPlayer.getInstance().playSegment(ringtone.getFilePath(), ringtone.getStartTime(), -1);
                    listener.onRingtoneChosen(ringtone);

                }
            }
        }, 200);
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        ImageView bgImage;
        TextView songName;
        TextView durationText;
        TextView authorText;
        SongLoadAndPlayView loadingView;
        TextView feeIcon;
        TextView progressText;

        public MusicViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A negative adapter position means the row is no longer bound, so the tap is
                    // ignored.
                    if (getAdapterPosition() >= 0) {

                        final Ringtone ringtone = ringtones.get(getAdapterPosition());

                        ringtone.source = "视频背景音";
                        ringtone.buyFo = "视频背景音";
                        PayChecker.checkAndPay(ringtone, activity, new PayChecker.PayCallback() {
                            @Override
                            public void onResult(boolean isPaySuess) {
                                if (!isPaySuess) {
                                    return;
                                }
                                // The position is read again after payment, when the list may have
                                // changed.
                                if (getAdapterPosition() == 0 && mergeType != 1) {
                                    listener.onRingtoneChosen(null);
                                    MusicPreviewPlayer.getInstance().stop();
                                } else {
                                    // An unselected row is always fetched through
                                    // downloadRingtone, even if it already has a file path. A
                                    // selected row only triggers a cut when it is in state 1 and
                                    // its length exceeds the video, for example 30 s against 15000
                                    // ms.
                                    if (!ringtone.getSelected()) {
                                        downloadRingtone(ringtone);
                                    } else if (ringtone.getmSettingState() == 1) {
                                        if (videoDuration < ringtone.getDuration() * 1000) {
                                            listener.onRingtoneCut(ringtone);
                                        }

                                    }
                                }

                                // Moves the selection to the tapped row in every branch, keeping
                                // the previous pick in selectedRingtone.
                                for (Ringtone item : ringtones) {
                                    if (item.getSelected())
                                        selectedRingtone = item;
                                    item.setSelected(false);
                                }
                                ringtone.setSelected(true);
                                notifyDataSetChanged();
                            }
                        });

                    }
                }
            });
            bgImage = (ImageView) itemView.findViewById(R.id.bg);
            coverImage = (ImageView) itemView.findViewById(R.id.img);
            songName = (TextView) itemView.findViewById(R.id.song_name);
            durationText = (TextView) itemView.findViewById(R.id.duration);
            authorText = (TextView) itemView.findViewById(R.id.author);
            loadingView = (SongLoadAndPlayView) itemView.findViewById(R.id.loading);
            feeIcon = (TextView) itemView.findViewById(R.id.fee_icon);
            progressText = (TextView) itemView.findViewById(R.id.progress_tv);

            loadingView.setShowLoading(true);

        }

    }

    public void setListener(VideoMusicSelectDialog.OnRingtoneSelectListener listener) {
        this.listener = listener;
    }
}
