/*
 * Shows the playing header of a ringtone detail page: a rotating cover, a circular progress bar
 * and a play-state holder, all kept in step with the shared playback service. updateDetailState is
 * the hub. It runs on resume, on playback updates and on toggle, rebinds the holder from the
 * service's current name and index, and starts or stops the spin and the progress polling. The
 * first resume may append the ringtone to the application-wide detail list, hand that list to the
 * player, and register a PlaybackHandlerCallback, whose delayed messages come back into onMessage.
 * An event with value 120 sets pendingStop, which keeps polling alive across onPause.
 */
package com.zaltatro.android.ringtone.firstpage.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseShowLoadingReceiverFragment;
import com.zaltatro.android.ringtone.firstpage.community.viewholder.DetailRingtoneViewHolder;
import com.zaltatro.android.ringtone.firstpage.community.viewholder.PlayerViewHolder;
import com.zaltatro.android.ringtone.kgplayback.IPlayStateListener;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.util.ShareManager;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @ClassName: RingtoneDetailPlayFragment
 * @Description: 铃声详情播放头
 */
public class RingtoneDetailPlayFragment extends BaseShowLoadingReceiverFragment {
    /**
     * Registered with the playback service on the first resume, and removed in onPause only once
     * the activity is finishing.
     */
    PlaybackHandlerCallback playbackCallback;
    /**
     * 铃声
     */
    private Ringtone ringtone;
    /**
     * 是否显示消息
     */
    private boolean showMessage;
    /**
     * 首次resume
     */
    private boolean firstResume = true;
    private View rootView;
    /**
     * 封面视图
     */
    private ImageView coverView;
    /**
     * 旋转视图
     */
    private View ringView;
    private ObjectAnimator rotationAnimator;
    /**
     * Last angle reported by the spinning animator. A new spin runs from rotation - 360 to
     * rotation, so it picks up from where the previous one stopped.
     */
    private float rotation = 360;
    private boolean animating;
    private DetailRingtoneViewHolder detailHolder;
    private CirclePlayProgress progressBar;
    /**
     * Set by the event with value 120 and cleared in onResume. While it is true, onPause leaves
     * progressRunnable posted, and the runnable refreshes the detail state after pausing other
     * playback.
     */
    boolean pendingStop;

    /**
     * Packs the ringtone and the flag into the arguments bundle; readArguments, called from
     * initData, reads them back under the same keys.
     */
    public static RingtoneDetailPlayFragment newInstance(Ringtone ringtone,
                                                         boolean showMessage) {
        RingtoneDetailPlayFragment fragment = new RingtoneDetailPlayFragment();
        Bundle args = new Bundle();
        args.putSerializable("DETAIL_RINGTONE", ringtone);
        args.putSerializable("DETAIL_SHOW_MESSAGE", showMessage);
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments() {
        Bundle data = getArguments();
        if (data != null) {
            ringtone = (Ringtone) data.getSerializable("DETAIL_RINGTONE");
            showMessage = data.getBoolean("DETAIL_SHOW_MESSAGE", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ringtone_detail_board_head_play, container, false);
        setLoadingMode(1);
        return rootView;

    }

    @Override
    protected void initViews(View view) {
        coverView = (ImageView) view.findViewById(R.id.ringtone_photo);
        ringView = view.findViewById(R.id.ring_play_view);
        detailHolder = new DetailRingtoneViewHolder(rootView, new PlayerViewHolder.PlayStateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onToggle() {
                RingtoneDetailPlayFragment.this.updateDetailState();
            }

            @Override
            public void onStop() {

            }
        });
        this.setStateListener(ShareManager.createSettingStateListener(getActivity()));
        progressBar = (CirclePlayProgress) view.findViewById(R.id.progess_bar);
    }

    @Override
    protected void initData() {
        super.initData();
        readArguments();
        EventHelper.register(this);
        if (ringtone != null) {
            String url = ringtone.coverurl;
            String coverurl = "";
            // Cover choice: for subtype > 0, use coverurl unless it is empty or "0", in which case
            // fall back to the DIY user's head image; otherwise use the head image. For example,
            // subtype 2 with coverurl "0" loads getDiy_user_headurl().
            if (ringtone.getSubtype() > 0) {
                if (!TextUtils.isEmpty(url) && !url.equals("0")) {
                    coverurl = url;
                } else {
                    coverurl = ringtone.getDiy_user_headurl();
                }

            } else {
                coverurl = ringtone.getHead();
            }
            ImageLoader.loadUserAvatar(coverurl, coverView);
        }
    }

    @Override
    protected void onPlaybackUpdated() {
        updateDetailState();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDetailState();
        pendingStop = false;
        // Only the first resume sets up the playlist and the remote listener; later resumes just
        // refresh the state.
        if (firstResume) {
            firstResume = false;
            if (detailHolder.normalIcon != null) {
                // Operator precedence groups this as: not showMessage, and (the ringtone has an id
                // that differs from the playing name, or the service is not playing), and the
                // ringtone is shareable. So a copy of this ringtone that is already playing is
                // left alone.
                if (!showMessage && (ringtone.getId() != null && !ringtone.getId().equals(PlaybackServiceUtil.getPlayName()) || !PlaybackServiceUtil.isServicePlaying()) && ShareManager.isRingtoneShareable(ringtone)) {
                    // indexOf relies on Ringtone equality, so the ringtone is appended only once.
                    // For example, with three entries and no match it goes in at index 3, which
                    // becomes the start index passed to RingPlayDataManager.
                    if (KGRingApplication.getMyApplication().getmDetailRingtoneList().indexOf(ringtone) == -1) {
                        KGRingApplication.getMyApplication().getmDetailRingtoneList().add(ringtone);
                    }
                    int index = KGRingApplication.getMyApplication().getmDetailRingtoneList().indexOf(ringtone);
                    detailHolder.setPlaylist(KGRingApplication.getMyApplication().getmDetailRingtoneList(), ringtone.getId(), PlaybackServiceUtil.getPlayIndex());
                    RingPlayDataManager.getInstance().setPlaylist(KGRingApplication.getMyApplication().getmDetailRingtoneList(), index < 0 ? 0 : index, "", "");
                }
                // The callback holds this fragment's handler, so the 0x10000 messages it posts
                // arrive in onMessage.
                playbackCallback = new PlaybackHandlerCallback(this.handler);
                PlaybackServiceUtil.addRemotePlayer(playbackCallback);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When pendingStop is set, the poller is left running so it can keep pausing other
        // playback while this fragment is paused.
        if (!pendingStop && progressBar != null) {
            progressBar.removeCallbacks(progressRunnable);
        }
        if (activity.isFinishing()) {
            PlaybackServiceUtil.removeRemotePlayer(playbackCallback);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // Posted 200 ms after a playback start that followed onPlayPrevious. If the service is
            // playing this ringtone nothing happens; otherwise playback is paused, which also
            // happens when the comparison throws.
            case 0x10000:
                try {
                    if (!TextUtils.isEmpty(ringtone.getId()) && !TextUtils.isEmpty(PlaybackServiceUtil.getPlayName())
                            && ringtone.getId().equals(PlaybackServiceUtil.getPlayName())) {
                        break;
                    }
                } catch (final Exception e1) {
                    e1.printStackTrace();
                }

                PlaybackServiceUtil.pausePlayback();
                break;

        }
    }

    /**
     * Copies the service's current index and name into the holder and rebinds it before deciding
     * on animation, so the holder reflects the service even when this ringtone is not the one
     * playing.
     */
    private void updateDetailState() {
        detailHolder.loadingState = PlaybackServiceUtil.getPlayIndex();
        detailHolder.sourceId = PlaybackServiceUtil.getPlayName();
        detailHolder.bindRingtone(ringtone);
        detailHolder.setHostFragment(this);
        // This ringtone is not the current track, so any spin is stopped and discarded; the next
        // start builds a fresh animator from the saved angle.
        if (ringtone == null || !detailHolder.sourceId.equals(ringtone.getId())) {
            if (rotationAnimator != null) {
                rotationAnimator.cancel();
                rotationAnimator = null;
                animating = false;
            }
            return;
        }
        // A loading value of 1 starts the spin if it is not already running and restarts progress
        // polling. Calling removeCallbacks before post leaves a single poll chain.
        if (ringtone.getLoading() == 1) {
            if (!animating) {
                animating = true;
                // Runs from rotation - 360 to rotation. With rotation at 360 the first turn runs 0
                // to 360; if the last update left rotation at 90, the next turn runs -270 to 90,
                // which starts at the same visual angle.
                rotationAnimator = ObjectAnimator.ofFloat(ringView, "rotation", rotation - 360, rotation);
                rotationAnimator.setInterpolator(new LinearInterpolator());
                // Linear easing gives a constant speed of one full turn per 10 seconds, repeated
                // up to 100000 times.
                rotationAnimator.setRepeatCount(100000);
                rotationAnimator.setDuration(10000);
                rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        rotation = (float) valueAnimator.getAnimatedValue();
                    }
                });
                rotationAnimator.cancel();
                rotationAnimator.start();
            }
            progressBar.removeCallbacks(progressRunnable);
            progressBar.post(progressRunnable);
        } else {
            if (rotationAnimator != null) {
                rotationAnimator.cancel();
                rotationAnimator = null;
                animating = false;
            }
        }
    }

    /**
     * Polls the service. When something other than this ringtone is playing, it pauses it, resets
     * the bar and retries every 100 ms; when this ringtone is current, it copies the play progress
     * into the bar every 50 ms. It reposts itself until onPause (without pendingStop) or
     * onDestroyView removes it.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                if (TextUtils.isEmpty(ringtone.getId()) || TextUtils.isEmpty(PlaybackServiceUtil.getPlayName()) || !ringtone.getId().equals(PlaybackServiceUtil.getPlayName())) {
                    if (PlaybackServiceUtil.isServicePlaying()) {
                        PlaybackServiceUtil.pausePlayback();
                        progressBar.setProgess(0);
                        if (pendingStop) {
                            RingtoneDetailPlayFragment.this.updateDetailState();
                        }
                    }

                    progressBar.postDelayed(this, 100);
                } else {
                    float progress = PlaybackServiceUtil.getPlayProgress();

                    progressBar.setProgess(progress);
                    progressBar.postDelayed(this, 50);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        if (rotationAnimator != null) {
            // The animator is stopped only when it exists and is still running.
            if (rotationAnimator.isRunning()) {
                animating = false;
                rotationAnimator.end();
                rotationAnimator.cancel();
                rotationAnimator = null;
            }
        }
        // Matches the EventHelper.register call in initData.
        EventHelper.unregister(this);
        if (progressBar != null) {
            progressBar.removeCallbacks(progressRunnable);
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData data) {
        // Only value 120 is handled; it arms pendingStop until the next resume.
        switch (data.value) {
            case 120:
                pendingStop = true;
                break;
        }
    }

    //==============播放回调
    protected static class PlaybackHandlerCallback extends IPlayStateListener.PlayStateListenerStub {

        /**
         * Weak, so this service-side listener does not keep the fragment's handler reachable. A
         * null handler leaves this field null, and every send is then skipped.
         */
        private WeakReference<Handler> handlerRef;
        /**
         * Set by onPlayPrevious and consumed by the next onPlayStart, so only a start that follows
         * a previous-track action triggers a check.
         */
        boolean pendingRefresh;

        public PlaybackHandlerCallback(Handler handler) {
            if (handler != null) {
                this.handlerRef = new WeakReference<Handler>(handler);
            }
        }

        /**
         * Removing pending 0x10000 messages first collapses rapid starts into a single check, 200
         * ms after the last one.
         */
        private void sendDelayedUpdate() {
            if (handlerRef != null) {
                Handler handler = handlerRef.get();
                if (handler != null) {
                    handler.removeMessages(0x10000);
                    handler.sendEmptyMessageDelayed(0x10000, 200);
                }
            }
        }

        @Override
        public void onPlayStart() throws RemoteException {
            if (pendingRefresh) {
                sendDelayedUpdate();
                pendingRefresh = false;
            }
        }

        @Override
        public void onPlayPause() throws RemoteException {

        }

        @Override
        public void onPlayStop() throws RemoteException {

        }

        @Override
        public void onPlayResume() throws RemoteException {

        }

        @Override
        public void onPlayPrevious() throws RemoteException {
            pendingRefresh = true;
        }

        @Override
        public void onPlayNext() throws RemoteException {

        }

        @Override
        public void onPlayComplete() throws RemoteException {

        }

        @Override
        public void onPlayError() throws RemoteException {

        }

        @Override
        public void onDurationChanged(int position, int duration) throws RemoteException {

        }

        @Override
        public void onModeChanged(int mode) throws RemoteException {

        }

        @Override
        public void onProgressChanged(int progress, int max) throws RemoteException {

        }

        @Override
        public void onBufferingUpdate(int progress, int max) throws RemoteException {

        }

        @Override
        public void onTrackChanged(int playPosition, int track, String data) throws RemoteException {
        }
    }
    //==============播放回调
}
