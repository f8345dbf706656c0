/*
 * Builds a floating mini playback bar that shows the current ringtone's cover, shortened name and
 * ring progress, plus a state icon that opens a panel with close, list, collect, next and set-ring
 * buttons. Two service callback stubs (StateCallback, ProgressCallback) are registered through
 * PlaybackServiceUtil; they may be called off the main thread, so they only post coalesced
 * messages to MiniBarHandler, which re-reads service state and updates the views. Expanding the
 * panel arms a MSG_AUTO_HIDE message that collapses it after hideDelayMillis, and each click
 * re-arms it. The playing flag is shared by click handling, handler messages and refreshStateIcon,
 * which picks the icon from it.
 */
package com.zaltatro.android.ringtone.kgplayback.minibar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.PlayListFragment;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.kgplayback.IPlayStateListener.PlayStateListenerStub;
import com.zaltatro.android.ringtone.kgplayback.IMiniBarNotifyInterface.MiniBarNotifyStub;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.SimpleRingtone;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.CollectionUtil;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.common.player.kugouplayer.base.KGImageView;
import com.zaltatro.common.player.kugouplayer.base.playingbar.KGCommonCircularImageView;
import com.zaltatro.common.player.kugouplayer.base.playingbar.RingProgressView;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * 控制界面中的迷你播放条
 */
public class MiniPlayBar implements View.OnClickListener {

    /**
     * Tag passed to Logger by log(); output appears only while Logger is enabled.
     */
    private final String logTag = "wwhLog_ktv";
    /**
     * Hosting activity, used for inflation, resources, runOnUiThread and broadcasts; the list
     * button casts it to FragmentActivity, so that button only works in one.
     */
    private Activity activity;
    private View rootView;
    private KGCommonCircularImageView closeView;
    private KGCommonCircularImageView listView;
    private KGCommonCircularImageView collectionView;
    private KGCommonCircularImageView nextView;
    private View moreLayout;
    private TextView opusNameView;
    private KGImageView stateView;
    private KGCommonCircularImageView avatarView;
    private RingProgressView progressView;

    /**
     * Loaded in initAnimations. Their listeners set the final visibility only when a retract ends,
     * so the views stay VISIBLE while they animate out.
     */
    private Animation nameSpreadAnimation;
    private Animation nameRetractAnimation;
    private Animation moreSpreadAnimation;
    private Animation moreRetractAnimation;
    /**
     * Created on the first set-ring click and then reused, with its ringtone replaced on each
     * later click.
     */
    private RingtoneSetDialog setRingDialog;
    private final long hideDelayMillis = 5000; // 展开状态自动收起前的停留时间 ms

    /**
     * Created in initViews; the callbacks and the dialog post to it, and it holds the bar only
     * weakly.
     */
    MiniBarHandler uiHandler;
    /**
     * formatName keeps at most this many characters before appending the ellipsis.
     */
    private final int maxNameLength = 10;
    private final String ellipsis = "\u2026";
    /**
     * Cached from the last non-null ringtone the service returned, so show() can redraw the bar
     * when the service currently has none.
     */
    private String currentCover;
    private String currentName;
    private String currentId;
    /**
     * Set to 3 by show(), and to 2 or 1 by hide() depending on its stop and paused arguments.
     */
    private int playState = 1;
    private final int layoutRes = R.layout.ring_mini_playing_bar_layout;

    private StateCallback stateCallback;
    private ProgressCallback progressCallback;
    /**
     * Local copy of the service's play state. The handler and onPlaybackChanged refresh it from
     * PlaybackServiceUtil.isServicePlaying, and a state-icon click flips it before the service
     * reacts.
     */
    private boolean playing = true;
    /**
     * Set by show() and cleared by hide(); it stops show() from re-running and gates the show
     * branch in onPlaybackChanged.
     */
    private boolean barShown = false;

    /**
     * Passed to addPlayListener on every registration of progressCallback.
     */
    int playerType;

    /**
     * Only setProgress and setPlaying do anything; the other notifications are ignored. It holds
     * the handler weakly, so the stub kept by the service does not keep the bar alive.
     */
    protected static class ProgressCallback extends MiniBarNotifyStub {
        private WeakReference<Handler> handlerRef;

        public ProgressCallback(Handler handler) {
            if (handler != null) handlerRef = new WeakReference<>(handler);
        }

        /**
         * Removing any pending progress message before posting collapses a burst of updates into
         * one, carrying the latest value, 100 ms later. If the handler has been collected, nothing
         * is sent.
         */
        private void postProgress(float progress) {
            if (handlerRef != null) {
                Handler handler = handlerRef.get();
                Message msg = new Message();
                msg.what = WHAT_SET_PROGRESS;
                msg.obj = progress;
                if (handler != null) {
                    handler.removeMessages(WHAT_SET_PROGRESS);
                    handler.sendMessageDelayed(msg, 100);
                }
            }
        }

        /**
         * Posted regardless of the isPlaying argument; MiniBarHandler decides what to do by asking
         * the service whether it is still playing.
         */
        private void postNoNext() {
            if (handlerRef != null) {
                Handler handler = handlerRef.get();
                if (handler != null) {
                    handler.removeMessages(WHAT_NO_NEXT);
                    handler.sendEmptyMessageDelayed(WHAT_NO_NEXT, 200);
                }
            }
        }

        @Override
        public void onShow() throws RemoteException {

        }

        @Override
        public void onHide() throws RemoteException {

        }

        @Override
        public void onClose() throws RemoteException {

        }

        @Override
        public void setPlaying(boolean isPlaying) throws RemoteException {
            postNoNext();
        }

        /**
         * Returns its argument unchanged.
         */
        @Override
        public int queryState(int state) throws RemoteException {
            return state;
        }

        @Override
        public void setProgress(float progress) throws RemoteException {
            postProgress(progress);
        }
    }

    /**
     * Turns next, previous, progress, track, error and mode events into one delayed refresh of the
     * bar; the other events are ignored.
     */
    protected static class StateCallback extends PlayStateListenerStub {
        private WeakReference<Handler> handlerRef;

        public StateCallback(Handler handler) {
            if (handler != null) handlerRef = new WeakReference<>(handler);
        }

        /**
         * Works like postProgress: each call cancels the pending refresh and posts a new one 100
         * ms later. While events keep arriving less than 100 ms apart, the refresh keeps moving
         * back until they pause.
         */
        private void postRefresh() {
            if (handlerRef != null) {
                Handler handler = handlerRef.get();
                if (handler != null) {
                    handler.removeMessages(WHAT_MINIBAR_REFRESH);
                    handler.sendEmptyMessageDelayed(WHAT_MINIBAR_REFRESH, 100);
                }
            }
        }

        @Override
        public void onPlayStart() throws RemoteException {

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
        public void onPlayNext() throws RemoteException {
            postRefresh();
        }

        @Override
        public void onPlayPrevious() throws RemoteException {
            postRefresh();
        }

        @Override
        public void onProgressChanged(int duration, int progress) throws RemoteException {
            postRefresh();
        }

        @Override
        public void onBufferingUpdate(int percent, int serial) throws RemoteException {

        }

        @Override
        public void onTrackChanged(int serial, int duration, String path) throws RemoteException {
            postRefresh();
        }

        @Override
        public void onPlayError() throws RemoteException {
            postRefresh();
        }

        @Override
        public void onPlayComplete() throws RemoteException {
        }

        @Override
        public void onDurationChanged(int duration, int serial) throws RemoteException {
        }

        @Override
        public void onModeChanged(int mode) throws RemoteException {
            postRefresh();
        }

    }

    /**
     * Picks the cover for the current ringtone. A subtype above 0 uses coverurl, falling back to
     * the DIY user head URL when coverurl is empty or "0"; any other subtype uses getHead(). If
     * the service returns null, the cached cover, name and id are kept and redisplayed. In every
     * case it then redraws cover and name and syncs the collect icon.
     */
    private void updateNowPlaying() {
        SimpleRingtone current = PlaybackServiceUtil.getCurrentSimpleRingtone();
        if (current != null) {
            if (current.getSubtype() > 0) {
                currentCover = current.coverurl;
                if (TextUtils.isEmpty(currentCover) || currentCover.equals("0")) {
                    currentCover = current.getDiy_user_headurl();
                }
            } else {
                currentCover = current.getHead();
            }
            currentName = current.getName();
            currentId = current.getId();
        }
        showCoverAndName(currentCover, currentName);
        updateCollectState(current);
    }

    /**
     * Re-reads collection membership and stores it on the ringtone. It then calls
     * PlaybackServiceUtil.removeSimpleRingtone and posts EventData 65 with the ringtone on the
     * default EventBus so other screens can react. The icon is updated through runOnUiThread
     * because this can run from a collection callback. A null ringtone leaves the icon unchanged.
     */
    private void updateCollectState(final SimpleRingtone current) {
        if (current != null) {
            boolean contains = CollectionUtil.containsCollectionId(activity, current.getId());
            current.setIsCollect(contains);
            PlaybackServiceUtil.removeSimpleRingtone(current);
            EventData data = new EventData(65);
            data.payload = current;
            EventBus.getDefault().post(data);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    collectionView.setSelected(current.isCollect());
                }
            });
        }
    }

    public View getView() {
        return rootView;
    }

    /**
     * Order matters: initViews creates uiHandler, and the callbacks capture it in their
     * constructors. Built any earlier, they would hold no handler and drop every event.
     */
    public MiniPlayBar(Activity activity, int playerType) {
        this.activity = activity;
        initAnimations();
        initViews();
        this.playerType = playerType;
        stateCallback = new StateCallback(uiHandler);
        progressCallback = new ProgressCallback(uiHandler);
        // Registers at construction; onPlaybackChanged, hideHandle and registerListeners register
        // the same stubs again later.
        PlaybackServiceUtil.addRemotePlayer(stateCallback);
        PlaybackServiceUtil.addPlayListener(progressCallback, playerType);
    }

    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Counts as expanded only when both the button panel and the name are visible. This stays true
     * during a retract animation, until its end listener sets GONE.
     */
    public boolean isMoreShowing() {
        return moreLayout.getVisibility() == View.VISIBLE && opusNameView.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing while the bar is hidden. Each part is animated in only if it is currently GONE.
     * The auto-collapse timer restarts even when the panel was already open.
     */
    public void expandPanel() {
        if (!isShowing()) return;
        if (moreLayout.getVisibility() == View.GONE) {
            moreLayout.setVisibility(View.VISIBLE);
            moreSpreadAnimation.cancel();
            moreLayout.startAnimation(moreSpreadAnimation);
        }
        if (opusNameView.getVisibility() == View.GONE) {
            opusNameView.setVisibility(View.VISIBLE);
            nameSpreadAnimation.cancel();
            opusNameView.startAnimation(nameSpreadAnimation);
        }
        scheduleAutoHide();
    }

    /**
     * With animation, the views stay VISIBLE until the retract listeners set GONE, and those
     * listeners refresh the icon again. Without animation, they go GONE at once, so the
     * refreshStateIcon below already sees the collapsed state.
     */
    public void collapsePanel(boolean withAnimation) {
        if (!isShowing()) return;
        if (moreLayout.getVisibility() == View.VISIBLE) {
            moreRetractAnimation.cancel();
            if (withAnimation) {
                moreLayout.startAnimation(moreRetractAnimation);
            } else {
                moreLayout.setVisibility(View.GONE);
            }
        }
        if (opusNameView.getVisibility() == View.VISIBLE) {
            nameRetractAnimation.cancel();
            if (withAnimation) {
                opusNameView.startAnimation(nameRetractAnimation);
            } else {
                opusNameView.setVisibility(View.GONE);
            }
        }
        refreshStateIcon();
    }

    public void show() {
        // Set before the guard, so even a redundant call marks the service as playing for
        // onPlaybackChanged.
        PlaybackServiceUtil.servicePlaying = true;
        if (barShown || isShowing()) return;

        playState = 3;
        rootView.setVisibility(View.VISIBLE);
        refreshStateIcon();
        // Re-arms auto-collapse if the panel was left open when the bar was last hidden.
        if (isMoreShowing()) scheduleAutoHide();
        showCoverAndName(currentCover, currentName);
        barShown = true;
    }

    /**
     * 隐藏播放条
     *
     * @param stop   为 true 时同时停止进度
     * @param paused 未停止时是否为暂停
     */
    public void hide(boolean stop, boolean paused) {
        // When visible: hides the root, pauses the ring progress and stops the icon animation. The
        // stop flag also resets progress. When already hidden, only playState changes. barShown is
        // cleared either way, so the next show() can run.
        if (isShowing()) {
            playState = 2;
            rootView.setVisibility(View.GONE);
            progressView.pauseProgress();
            refreshStateIcon();
            if (stop) {
                playState = 1;
                progressView.stopProgress();
            } else if (paused) {
                playState = 2;
            }
            collapsePanel(false); // 隐藏时收起展开的面板
        } else {
            if (stop) playState = 1;
            else playState = 2;
        }
        barShown = false;
    }

    /**
     * Each spread listener sets VISIBLE both at start and at end. Each retract listener sets GONE
     * only at end, so the view stays on screen while it animates out. Every end handler refreshes
     * the state icon to match.
     */
    private void initAnimations() {
        nameSpreadAnimation = AnimationUtils.loadAnimation(activity, R.anim.ktv_mini_playing_bar_name_spread);
        nameRetractAnimation = AnimationUtils.loadAnimation(activity, R.anim.ktv_mini_playing_bar_name_retract);
        nameSpreadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                log("name spread animation start");
                opusNameView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                log("name spread animation end");
                opusNameView.setVisibility(View.VISIBLE);
                refreshStateIcon();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        nameRetractAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                log("name retract animation start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                log("name retract animation end");
                opusNameView.setVisibility(View.GONE);
                refreshStateIcon();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        moreSpreadAnimation = AnimationUtils.loadAnimation(activity, R.anim.ktv_mini_playing_bar_more_spread);
        moreRetractAnimation = AnimationUtils.loadAnimation(activity, R.anim.ktv_mini_playing_bar_more_retract);
        moreSpreadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                log("more spread animation start");
                moreLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                log("more spread animation end");
                moreLayout.setVisibility(View.VISIBLE);
                refreshStateIcon();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        moreRetractAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                log("more retract animation start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                log("more retract animation end");
                moreLayout.setVisibility(View.GONE);
                refreshStateIcon();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void initViews() {
        // Inflated without a parent; the caller must attach getView() to a container itself.
        rootView = LayoutInflater.from(activity).inflate(layoutRes, null);
        closeView = (KGCommonCircularImageView) rootView.findViewById(R.id.ktv_minibar_close_view);
        listView = (KGCommonCircularImageView) rootView.findViewById(R.id.ktv_minibar_list_view);
        collectionView = (KGCommonCircularImageView) rootView.findViewById(R.id.ktv_minibar_collection_view);
        nextView = (KGCommonCircularImageView) rootView.findViewById(R.id.ktv_minibar_next_view);
        moreLayout = rootView.findViewById(R.id.ktv_minibar_float_more_layout);
        opusNameView = (TextView) rootView.findViewById(R.id.ktv_minibar_float_opus_name);
        stateView = (KGImageView) rootView.findViewById(R.id.ktv_minibar_state_view);
        avatarView = (KGCommonCircularImageView) rootView.findViewById(R.id.ktv_minibar_avatar_view);
        progressView = (RingProgressView) rootView.findViewById(R.id.ktv_minibar_progress_view);
        // The set-ring button is not kept in a field; only its click is wired here.
        rootView.findViewById(R.id.ktv_minibar_setring_view).setOnClickListener(this);

        closeView.setOnClickListener(this);
        listView.setOnClickListener(this);
        collectionView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        opusNameView.setOnClickListener(this);
        stateView.setOnClickListener(this);
        uiHandler = new MiniBarHandler(this);
        // Any touch that reaches the root collapses an open panel at once, without animation.
        // Returning false leaves the event to normal dispatch.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShowing() && moreLayout.getVisibility() == View.VISIBLE)
                    collapsePanel(false);
                return false;
            }
        });
    }

    /**
     * Three cases. Bar hidden: a running frame animation is stopped. Bar collapsed: the animated
     * icon runs while playing and stops while paused. Panel expanded: a static pause or play image
     * is shown instead. After an expanded period the drawable is no longer an AnimationDrawable,
     * so the next collapsed refresh loads a fresh animation.
     */
    public void refreshStateIcon() {
        if (!isShowing()) {
            Drawable d = stateView.getDrawable();
            if (d != null && (d instanceof AnimationDrawable)) {
                AnimationDrawable anim = (AnimationDrawable) d;
                if (anim.isRunning())
                    anim.stop();
            }
        } else {
            Drawable d = stateView.getDrawable();
            if (!isMoreShowing()) {
                if (d != null && (d instanceof AnimationDrawable)) {
                    if (isPlaying()) {
                        if (!(((AnimationDrawable) d).isRunning()))
                            ((AnimationDrawable) d).start();
                    } else {
                        if (((AnimationDrawable) d).isRunning())
                            ((AnimationDrawable) d).stop();
                    }
                } else {
                    AnimationDrawable anim = createPlayingAnimation();
                    stateView.setImageDrawable(anim);
                    if (isPlaying())
                        anim.start();
                }
            } else {
                if (isPlaying()) {
                    stateView.setImageDrawable(activity.getResources().getDrawable(
                            R.drawable.ring_mini_bar_pause));
                } else {
                    stateView.setImageDrawable(activity.getResources().getDrawable(
                            R.drawable.ring_mini_bar_play));
                }
            }
        }
    }

    private boolean isPlaying() {
        return this.playing;
    }

    /**
     * The cast requires ktv_mini_bar_play_anim to be a frame-animation resource.
     */
    private AnimationDrawable createPlayingAnimation() {
        return (AnimationDrawable) activity.getResources().getDrawable(R.drawable.ktv_mini_bar_play_anim);
    }

    /**
     * Dispatches on view id. Every branch that does not return early ends in scheduleAutoHide,
     * including close.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ktv_minibar_close_view) {
            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(),
                    "V407_playicon_close_click");
            // Clears the flag so onPlaybackChanged will not show the bar again on its own. The
            // service is told to close through the broadcast below.
            PlaybackServiceUtil.servicePlaying = false;
            collapsePanel(true);
            hide(true, false);
            Intent intent = new Intent("com.zaltatro.android.movecall.music.mini.click_action_close");
            activity.sendBroadcast(intent);
        } else if (view.getId() == R.id.ktv_minibar_list_view) {
            // Skips navigation when the top back-stack entry is already named after
            // PlayListFragment, so repeated taps do not stack copies.
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            //检查是否正在显示PlayListFragment,如果是就不要重复跳转
            if (fm.getBackStackEntryCount() >= 1) {
                if (fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName().equals(PlayListFragment.class.getSimpleName())) {
                    return;
                }
            }
            collapsePanel(true);
            FragmentSwitcher.replaceFragment(fm, android.R.id.content,
                    PlayListFragment.newInstance());
            StatisticsUtil.onEvent(KGRingApplication.getContext(), "V420_playicon_playlist");
        } else if (view.getId() == R.id.ktv_minibar_setring_view) {
            // Nothing happens when no ringtone is current. The dialog gets the handler so it can
            // post to this bar's message loop.
            SimpleRingtone current = PlaybackServiceUtil.getCurrentSimpleRingtone();
            if (current == null) {
                return;
            }
            if (setRingDialog == null) {
                setRingDialog = new RingtoneSetDialog(activity, true);
                setRingDialog.setRingtone(current.converToRingtone());
                setRingDialog.setHandler(uiHandler);
                setRingDialog.setSetListener(new RingtoneSetDialog.OnSetSuccessListener() {
                    @Override
                    public void onSetSuccess(View view, Object data) {
                    }
                });
            } else {
                setRingDialog.setRingtone(current.converToRingtone());
            }
            if (!setRingDialog.isShowing()) {
                setRingDialog.show();
            }
        } else if (view.getId() == R.id.ktv_minibar_collection_view) {

            // The click statistic below is logged at once. The collected state, statistics and
            // report are handled in the callback once the toggle has been applied to the ringtone.
            CollectionUtil.toggleCollect(activity,
                    PlaybackServiceUtil.getCurrentSimpleRingtone(),
                    new CollectionUtil.CollectCallback() {
                        @Override
                        public void onToggled(SimpleRingtone ringtone) {
                            updateCollectState(ringtone);
                            String styleTitle = "";
                            if (ringtone.isCollect()) {
                                styleTitle = "收藏成功";
                                StatisticsUtil.onEvent(KGRingApplication.getContext(),
                                        "V420_playicon_collect_success");
                                StatisticsUtil.onEventWithValue(KGRingApplication
                                                .getContext(), "V370_Collection_success",
                                        "全局播放");
                            } else {
                                styleTitle = "取消收藏";
                                StatisticsUtil.onEvent(KGRingApplication.getContext(),
                                        "V420_playicon_collect_delete");
                            }
                            EventReporter.getInstance().report(
                                    new ReportEvent(KGRingApplication.getContext(), TrackEvent.FAVORITE_VIDEO_RINGTONE_PLAYLIST_CLICK)
                                            .setEventSource(Ringtone.getRingSource(ringtone
                                                    .converToRingtone()))
                                            .setSongName(ringtone.getName())
                                            .setFromSource(ringtone.fo)
                                            .setReferrer("铃声")
                                            .setIntVar1(ringtone.getId() + "")
                                            .setStringVar2("播放展开菜单")
                                            .setStyle("音频")
                                            .setStringVar3(styleTitle));
                        }
                    });

            StatisticsUtil.onEventWithValue(KGRingApplication.getContext(),
                    "V370_Collection_click", "全局播放");
        } else if (view.getId() == R.id.ktv_minibar_next_view) {
            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(),
                    "V407_playicon_next_click");
            Intent intent = new Intent("com.zaltatro.android.movecall.music.mini.click_action_next");
            activity.sendBroadcast(intent);
        } else if (view.getId() == R.id.ktv_minibar_float_opus_name) {
            // Returns for the one placeholder ringtone that matches type -1 together with the
            // fixed id and name checked here. Made or is_kugou rings open the detail page only if
            // they were made and uploaded. Other rings open it when getRingtoneType() is 0 or
            // more.
            SimpleRingtone ring = PlaybackServiceUtil.getCurrentSimpleRingtone();
            try {
                if (null != ring && ring.type == -1 && "00001".equals(ring.getId()) && "静音".equals(ring.getName())) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ring != null
                    && (ring.isMake == 1 || "1".equals(ring.is_kugou))) {
                if (ring.isMake == 1 && ring.isUpload == 1) {
                    PageNavigator.openRingtoneDetailWithTag(KGRingApplication.getContext(),
                            ring.converToRingtone(),
                            2, false, 2);
                }
            } else if (ring != null && ring.getRingtoneType() >= 0) {
                PageNavigator.openRingtoneDetailWithTag(KGRingApplication.getContext(),
                        ring.converToRingtone(),
                        2, false, 2);
            }
        } else if (view.getId() == R.id.ktv_minibar_state_view) {
            // When expanded, the icon acts as play/pause. The local flag flips at once so the
            // redrawn icon shows the new state, and the pause broadcast asks the service to act.
            // When collapsed, a tap only expands the panel.
            if (isMoreShowing()) {
                if (isPlaying()) {
                    playing = false;
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(),
                            "V407_playicon_stop_click");
                } else {
                    playing = true;
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(),
                            "V407_playicon_play_click");
                }
                Intent intent = new Intent("com.zaltatro.android.movecall.music.mini.click_action_pause");
                activity.sendBroadcast(intent);
            } else {
                expandPanel();
            }
            refreshStateIcon();
            updateCollectState(PlaybackServiceUtil.getCurrentSimpleRingtone());
        }
        scheduleAutoHide();
    }

    /**
     * Replaces any pending auto-collapse, so the panel closes hideDelayMillis (5000 ms) after the
     * last interaction.
     */
    private void scheduleAutoHide() {
        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_AUTO_HIDE);
            uiHandler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, hideDelayMillis);
        }
    }

    /**
     * Codes must stay distinct: removeMessages cancels by code, and a clash would let one kind of
     * update cancel another.
     */
    protected static final int MSG_AUTO_HIDE = 1;
    private static final int WHAT_SET_PROGRESS = 0x303;
    private static final int WHAT_MINIBAR_REFRESH = 0x9999;
    private static final int WHAT_NO_NEXT = 0x9998;

    /**
     * Wrapped in runOnUiThread so it can be called from any thread. From the main thread, as
     * MiniBarHandler calls it, it runs immediately.
     */
    public void onStartPlay() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                playing = true;
                show();
                progressView.startProgress();
                refreshStateIcon();
            }
        });
    }

    /**
     * Runs on the UI thread. It resets the ring progress to 0 on each redraw and skips image
     * loading once the activity is finishing. Glide uses the application context and a 150×150
     * override with a 1000 ms cross-fade. Errors as well as exceptions are caught, so a failed
     * load leaves the old text in place.
     */
    private void showCoverAndName(final String cover, final String name) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    log("kglo --" + cover + "----name:" + name);
                    progressView.setProgress(0);
                    if (activity.isFinishing()) return;
                    Glide.with(KGRingApplication.getMyApplication().getApplication())
                            .load(cover)
                            .override(150, 150)
                            .placeholder(R.drawable.defalut_picture)
                            .error(R.drawable.other_picture)
                            .transition(DrawableTransitionOptions.withCrossFade(1000))
                            .into(avatarView);
                    opusNameView.setText(formatName(name));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Example: a 12-character name keeps its first 10 characters and gets "…" appended, giving 11
     * characters in all. Null, empty, or names of 10 characters or fewer are returned unchanged.
     */
    private String formatName(String name) {
        if (!TextUtils.isEmpty(name) && name.length() > maxNameLength) {
            StringBuilder buffer = new StringBuilder();
            buffer.append(name.substring(0, maxNameLength));
            buffer.append(ellipsis);
            log("name's length over max , the formatName : " + buffer);
            return buffer.toString();
        }
        return name;
    }

    /**
     * Starts the ring progress if it is not running, so a progress update alone can resume it.
     */
    public void setProgress(float progress) {
        if (progressView != null) {
            if (!progressView.isRunning()) {
                progressView.startProgress();
            }
            progressView.setProgress(progress);
        }
    }

    private void log(String debug) {
        if (Logger.isEnabled())
            Logger.logDebugTagged(logTag, debug);
    }

    /**
     * 根据播放服务的状态显示或隐藏播放条
     */
    public void onPlaybackChanged(boolean playbackServiceConnected, boolean isPause) {
        if (playbackServiceConnected) {
            this.playing = PlaybackServiceUtil.isServicePlaying();
            if ((PlaybackServiceUtil.servicePlaying && !barShown)
                    || (playing && !PlaybackServiceUtil.servicePlaying && !barShown)) {
                show();
                updateNowPlaying();
                Message msg = new Message();
                msg.what = WHAT_SET_PROGRESS;
                // Goes through the same message as ProgressCallback; the handler casts obj to
                // Float, so this must be a boxed float.
                msg.obj = PlaybackServiceUtil.getPlayProgress();
                if (uiHandler != null) {
                    uiHandler.removeMessages(WHAT_SET_PROGRESS);
                    uiHandler.sendMessageDelayed(msg, 100);
                }
                PlaybackServiceUtil.addPlayListener(progressCallback, playerType);
                PlaybackServiceUtil.addRemotePlayer(stateCallback);
            } else if (!(barShown || isShowing())) {
                PlaybackServiceUtil.addPlayListener(progressCallback, playerType);
                PlaybackServiceUtil.addRemotePlayer(stateCallback);
            }
        } else {
            hide(false, isPause);
            PlaybackServiceUtil.removeRemotePlayer(stateCallback);
        }
    }

    /**
     * Only while visible: re-registers both callbacks and schedules a refresh in 100 ms, replacing
     * any refresh already pending.
     */
    public void hideHandle() {
        if (isShowing()) {
            PlaybackServiceUtil.addPlayListener(progressCallback, playerType);
            PlaybackServiceUtil.addRemotePlayer(stateCallback);
            uiHandler.removeMessages(WHAT_MINIBAR_REFRESH);
            uiHandler.sendEmptyMessageDelayed(WHAT_MINIBAR_REFRESH, 100);
        }
    }

    public void registerListeners() {
        PlaybackServiceUtil.addPlayListener(progressCallback, playerType);
        PlaybackServiceUtil.addRemotePlayer(stateCallback);
    }

    /**
     * Handler() binds to the looper of the thread running initViews, so MiniPlayBar must be
     * constructed on the main thread. The weak reference drops messages once the bar has been
     * collected.
     */
    private static class MiniBarHandler extends Handler {
        private WeakReference<MiniPlayBar> ownerRef;

        public MiniBarHandler(MiniPlayBar owner) {
            ownerRef = new WeakReference<MiniPlayBar>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MiniPlayBar owner = ownerRef.get();
            if (owner == null) return;
            switch (msg.what) {
                case MSG_AUTO_HIDE:
                    owner.collapsePanel(true);
                    break;
                case WHAT_SET_PROGRESS: {
                    // Progress is forced to 0 when the service reports not playing, so a paused
                    // track draws an empty ring.
                    float progress = (Float) msg.obj;
                    owner.playing = PlaybackServiceUtil.isServicePlaying();
                    owner.setProgress(owner.playing == false ? 0 : progress);
                }
                break;
                case WHAT_MINIBAR_REFRESH:
                    // Reloads cover, name and collect state. It restarts playback UI through
                    // onStartPlay when playing; otherwise it only updates the icon.
                    owner.playing = PlaybackServiceUtil.isServicePlaying();
                    owner.updateNowPlaying();
                    if (owner.playing) owner.onStartPlay();
                    else owner.refreshStateIcon();
                    break;
                case WHAT_NO_NEXT: {
                    // Sent after setPlaying. If the service still plays, the track did not change,
                    // so a toast says there is no next track. Otherwise progress is stopped and
                    // the icon shows paused.
                    owner.playing = PlaybackServiceUtil.isServicePlaying();
                    if (owner.playing) {
                        Toast.makeText(KGRingApplication.getMyApplication().getApplication(), "没有下一首啦", Toast.LENGTH_SHORT).show();
                    } else {
                        owner.playing = false;
                        owner.progressView.stopProgress();
                        owner.refreshStateIcon();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }
}
