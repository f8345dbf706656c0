/*
 * A RecyclerView holder whose play button starts, pauses or restarts a ringtone through
 * PlaybackServiceUtil, and whose icons mirror that ringtone's loading value. The owner calls
 * setPlaylist with the list, the id the player is on and its loading state, then calls
 * bindRingtone. bindRingtone derives the bound ringtone's loading value and picks the normal icon,
 * showing or hiding a spinning loading icon. A tap on the normal icon clears loading on the whole
 * playlist, then chooses pause or start from PlaybackServiceUtil's current name and index, sets a
 * new loading value and calls the listener's onToggle. pageType, tabIndex and host only decide
 * which statistics and track events are sent.
 */
package com.zaltatro.android.ringtone.firstpage.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.firstpage.community.RingtoneDetailPlayFragment;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class PlayerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Defaults to 0. setRingDetailPage sets it to 1 and setTabIndex(3) sets it to 2; reportPlay
     * and startPlayback choose their statistics labels from it.
     */
    public int pageType;
    public int tabIndex;
    public String sourceId;
    /**
     * Copied onto the bound ringtone in updateIcons, but only when its id matches sourceId.
     */
    public int loadingState;
    public Ringtone ringtone;
    public ImageView normalIcon;
    public ImageView loadingIcon;
    protected PlayStateListener listener;
    private int playIconRes;
    private int playingIconRes;
    private int loadingIconRes;
    /**
     * Starts empty, so until setPlaylist runs, startPlayback queues only the bound ringtone.
     */
    private List<Ringtone> playlist = new ArrayList<>();
    private boolean animationEnabled = true;
    ObjectAnimator rotationAnimator;
    /**
     * Only tested with instanceof RingtoneDetailPlayFragment, to decide whether detail-page track
     * events are sent.
     */
    Object host;
    public PlayerViewHolder(View itemView, PlayStateListener listener) {
        super(itemView);
        normalIcon = (ImageView) itemView.findViewById(R.id.img_player_normal);
        loadingIcon = (ImageView) itemView.findViewById(R.id.img_player_loading);
        // Layouts without a play button get no click listener, and the holder then only displays
        // state.
        if (normalIcon != null) {
            normalIcon.setOnClickListener(new PlayClickListener());
        }
        this.listener = listener;
        playIconRes = R.drawable.diy_ringlist_icon_play;
        playingIconRes = R.drawable.ring_detail_playing;
        loadingIconRes = R.drawable.ringtone_player_loading;
        // Each holder has one animator, which setLoadingVisible retargets to whichever view it
        // shows.
        rotationAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(itemView.getContext(), R.animator.rotation);
    }

    public void setRingDetailPage() {
        pageType = 1;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
        // A tabIndex of 3 forces pageType to 2, while other values leave pageType unchanged; a
        // holder later given another tab keeps 2.
        if (this.tabIndex == 3) {
            pageType = 2;
        }
    }

    public void reportPlay(String event) {
        // Values outside 0 to 2 send no event.
        switch (pageType) {
            case 0:
                StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), event, "动态列表");
                break;
            case 1:
                StatisticsUtil.onEventWithValue(KGRingApplication.getContext(),
                        event, "铃声详情页");
                break;
            case 2:
                StatisticsUtil.onEventWithValue(KGRingApplication.getContext(),
                        event, "个人主页");
                break;
        }
    }

    public void setIconResources(int playIcon, int playingIcon, int loadingIcon) {
        this.playIconRes = playIcon;
        this.playingIconRes = playingIcon;
        this.loadingIconRes = loadingIcon;
        // A value of 0 leaves the loading view's current image in place, although the field itself
        // becomes 0.
        if (loadingIconRes != 0) {
            this.loadingIcon.setImageResource(loadingIconRes);
        }
    }

    /**
     * Must be called before bindRingtone, because updateIcons reads the sourceId and loadingState
     * set here.
     */
    public void setPlaylist(List<Ringtone> playlist, String sourceId, int loadingState) {
        this.playlist = playlist;
        this.sourceId = sourceId;
        this.loadingState = loadingState;
    }

    public void bindRingtone(Ringtone ringtone) {
        this.ringtone = ringtone;
        // When either view is missing, only the ringtone is stored and no icon changes.
        if (loadingIcon != null && normalIcon != null) {
            updateIcons(ringtone, loadingIcon, normalIcon);
        }
    }

    public void updateIcons(Ringtone ringtone, ImageView iconView, ImageView normalView) {
        String pid = sourceId;
        //current playing
        int playAction = loadingState;

        // A sourceId of "-1000" skips matching and keeps the ringtone's own loading value.
        // Example: sourceId "42", ringtone id "42" and loadingState 2 give loading 2 and a
        // spinner. A ringtone with id "7" instead gets 0 and the play icon.
        if (TextUtils.isEmpty(pid) || (!pid.equals("-1000"))) {
            //查看当前铃声的playid是否和正在播放的一样。
            if (TextUtils.isEmpty(pid) || !pid.equals(ringtone.getId())) {
                ringtone.setLoading(0);
            } else {
                ringtone.setLoading(playAction);
            }
        }
        // Only 2 shows the spinner and only 1 shows the playing icon. Every other value, including
        // 4, 5 and 6, shows the play icon with the spinner hidden.
        if (ringtone.getLoading() == 0) {
            normalView.setImageResource(playIconRes);
            setLoadingVisible(iconView, false);
        } else if (ringtone.getLoading() == 2) {
            normalView.setImageResource(R.drawable.ringtone_player_loading_bg);
            setLoadingVisible(iconView, true);
        } else if (ringtone.getLoading() == 1) {
            normalView.setImageResource(playingIconRes);
            setLoadingVisible(iconView, false);
        } else if (ringtone.getLoading() == 6) {
            normalView.setImageResource(playIconRes);
            setLoadingVisible(iconView, false);
        } else if (ringtone.getLoading() == 4) {
            normalView.setImageResource(playIconRes);
            setLoadingVisible(iconView, false);
        } else if (ringtone.getLoading() == 5) {
            normalView.setImageResource(playIconRes);
            setLoadingVisible(iconView, false);
        } else {
            normalView.setImageResource(playIconRes);
            setLoadingVisible(iconView, false);
        }
    }

    public void setLoadingVisible(ImageView loadingView, boolean visible) {
        if (visible) {
            // Starting only when the view is not yet visible keeps repeated binds from restarting
            // the rotation.
            if (loadingView.getVisibility() != View.VISIBLE) {
                if (animationEnabled && rotationAnimator != null) {
                    rotationAnimator.setTarget(loadingView);
                    rotationAnimator.start();
                }
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            // The rotation is cancelled only when it is running on this exact view, so hiding a
            // different view leaves it alone.
            if (animationEnabled && rotationAnimator != null
                    && rotationAnimator.getTarget() != null && loadingView.equals(rotationAnimator.getTarget())
                    && rotationAnimator.isStarted()) {
                rotationAnimator.cancel();
            }
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * With animation off, setLoadingVisible neither starts nor cancels the rotation but still
     * changes visibility.
     */
    public void disableAnimation() {
        animationEnabled = false;
    }

    public interface PlayStateListener {
        void onStart();

        void onToggle();

        void onStop();
    }

    class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clearing every playlist entry first leaves the tapped ringtone as the only one with
            // a non-zero value after the tap.
            resetLoadingStates();
            if (ringtone == null) {
                return;
            }
            // The ringtone counts as current when its id equals PlaybackServiceUtil.getPlayName().
            // Only then does the play index choose between pausing and starting.
            if(ringtone.getId() != null && ringtone.getId().equals(PlaybackServiceUtil.getPlayName()) ) {
                // Play index 1 or 2 pauses and sets 6. Index 6, or any other index, starts
                // playback and sets 2.
                if(PlaybackServiceUtil.getPlayIndex() == 1) {
                    PlaybackServiceUtil.pausePlayback();
                    ringtone.setLoading(6);
                    if (host != null && host instanceof RingtoneDetailPlayFragment) {
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                                TrackEvent.AUDIO_DETAIL_PLAY_CLICK)
                                .setSongHash(ringtone.kg_hash)
                                .setMixId(ringtone.mixId)
                                .setSongName(ringtone.getName())
                                .setFileSize("暂停播放")
                                .setEventSource(Ringtone.getRingSource(ringtone))
                                .setStyle("音频"));
                    }
                } else if(PlaybackServiceUtil.getPlayIndex() == 6) {
                    startPlayback();
                    ringtone.setLoading(2);
                } else if(PlaybackServiceUtil.getPlayIndex() == 2) {
                    PlaybackServiceUtil.pausePlayback();
                    ringtone.setLoading(6);
                    if (host != null && host instanceof RingtoneDetailPlayFragment) {
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                                TrackEvent.AUDIO_DETAIL_PLAY_CLICK)
                                .setSongHash(ringtone.kg_hash)
                                .setMixId(ringtone.mixId)
                                .setSongName(ringtone.getName())
                                .setFileSize("暂停播放")
                                .setEventSource(Ringtone.getRingSource(ringtone))
                                .setStyle("音频"));
                    }
                } else {
                    startPlayback();
                    ringtone.setLoading(2);
                }
            } else {
                // A ringtone other than the current one always starts playback and gets loading
                // value 2.
                startPlayback();
                ringtone.setLoading(2);
            }
            // onToggle runs after every tap that had a ringtone, so the owner can redraw the icons
            // from the new loading values.
            if (listener != null) {
                listener.onToggle();
            }
        }
    }

    private void startPlayback() {
        // An empty playlist queues only this ringtone. Otherwise the whole list is handed to
        // RingPlayDataManager with this ringtone's index as the start.
        if (playlist != null && playlist.isEmpty()) {
            PlaybackServiceUtil.addRingtoneStats(ringtone, "", "");
        } else {
            try {
                int pos = playlist.indexOf(ringtone);
                // A ringtone missing from the list gives -1, which is clamped to 0 so playback
                // starts at the first entry.
                RingPlayDataManager.getInstance().setPlaylist(playlist, pos < 0 ? 0 : pos, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Community statistics are sent only for pageType 0. Tabs 0 to 2 each add a tab-specific
        // event, and the general play event always follows.
        if(pageType == 0) {
            switch (tabIndex) {
                case 0: {
                    StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V420_community_followtab_play_click", "三角图标");
                    break;
                }
                case 1: {
                    StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V420_community_hottab_play_click", "三角图标");
                    break;
                }
                case 2: {
                    StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V420_community_newtab_play_click", "三角图标");
                    break;
                }
            }
            StatisticsUtil.onEventWithValue(KGRingApplication.getContext(),
                    "V420_community_play_click",
                    "三角图标");
        }
        // Detail-page hosts also get a track event labelled as play, separate from the pause
        // events sent in the click listener.
        if (host != null && host instanceof RingtoneDetailPlayFragment) {
            // AUDIO_DETAIL_PLAY_CLICK
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                    TrackEvent.AUDIO_DETAIL_PLAY_CLICK)
                    .setSongHash(ringtone.kg_hash)
                    .setMixId(ringtone.mixId)
                    .setSongName(ringtone.getName())
                    .setFileSize("播放")
                    .setEventSource(Ringtone.getRingSource(ringtone))
                    .setStyle("音频"));
        }
    }

    /**
     * Changes the shared Ringtone objects in place, so other holders showing the same entries read
     * 0 on their next bind.
     */
    public void resetLoadingStates() {
        if (playlist != null) {
            for (Ringtone ringtone : playlist) {
                ringtone.setLoading(0);
            }
        }
    }

    /**
     * Only the host's type matters; it is checked before each track event.
     */
    public void setHostFragment(Object host) {
        this.host = host;
    }
}
