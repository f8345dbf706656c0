/*
 * Base for ringtone tabs that ties a fragment to playback, visibility tracking and download
 * broadcasts. Lifecycle and visibility calls go to a VisibilityHelper, which calls back
 * onVisibilityChanged. There page statistics start or end, and for play states 1 and 2 a remote
 * playback listener is attached once and detached on hide. registerActions registers one receiver
 * for a subclass's actions; download-state broadcasts pass through updateRingtoneState to the
 * player listener and view a subclass sets, and every broadcast then reaches onBroadcastReceived.
 */
package com.zaltatro.android.ringtone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.ringtone.firstpage.RingtoneClickListener;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.fragment.VisibilityHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.framework.component.base.PlayWorkerFragment;

import java.util.ArrayList;

public abstract class TabFragment extends PlayWorkerFragment implements VisibilityHelper.VisibilityCallback {

    /**
     * Lets registerActions register the receiver at most once, and lets unregisterActions act only
     * when it is registered.
     */
    private boolean receiverRegistered;

    /**
     * The helper receives this object both as the fragment and as its callback.
     */
    private VisibilityHelper mLazyLoader = new VisibilityHelper(this, this);
    private RingtoneClickListener playerListener;
    private View playerView;

    /**
     * Only load_down broadcasts that carry a ringtone become updates. For setting states 6 and 1
     * the ringtone's status is also set to that value. States 1 and 2 force progress to 100, and
     * every other state passes its state and progress through unchanged.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("com.zaltatro.android.movecall.single.ringtone.load_down")) {
                Bundle bundle = intent.getExtras();
                Ringtone ringtone = (Ringtone) bundle
                        .getSerializable("com.zaltatro.android.ringtone.down_state");
                if (null != ringtone) {
                    Logger.logDebugTagged("receiver", "ringtone id  " + ringtone.getId() + "   progress  "
                    + ringtone.getProgress() + "   status  " + ringtone.getStatus());
                    if (ringtone.getmSettingState() == 4) {
                        updateRingtoneState(ringtone,4,ringtone.getProgress());
                    } else if (ringtone.getmSettingState() == 6) {
                        ringtone.setStatus(6);
                        updateRingtoneState(ringtone,6,ringtone.getProgress());
                    } else if (ringtone.getmSettingState() == 1) {
                        ringtone.setStatus(1);
                        updateRingtoneState(ringtone,1,100);
                    } else if (ringtone.getmSettingState() == 7) {
                        updateRingtoneState(ringtone,7,ringtone.getProgress());
                    } else if (ringtone.getmSettingState() == 2){
                        updateRingtoneState(ringtone,2,100);
                    } else {
                        updateRingtoneState(ringtone,ringtone.getmSettingState(),ringtone.getProgress());
                    }
                }
            }
            // Runs for every action, load_down included, so subclasses see all registered
            // broadcasts.
            onBroadcastReceived(context, intent);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mLazyLoader.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLazyLoader.onActivityCreated();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLazyLoader.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mLazyLoader.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean isVisibilityEnabled() {
        return mLazyLoader.isVisibilityEnabled();
    }

    @Override
    public void setVisibilityEnabled(boolean visible) {
        mLazyLoader.setVisibilityEnabled(visible);
    }

    @Override
    public void applyUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onVisibilityChanged(boolean visibleToUser, boolean anim) {

        if (visibleToUser) {
            StatisticsUtil.onPageStart(getContext(), getClass().getName());
            onPlaybackStopped();
            if (playState == 2 || playState == 1) {
                if (playbackListener == null) {
                    playbackListener = new PlaybackProgressListener(handler);
                }
                if (playbackListener != null && !prepared) {
                    PlaybackServiceUtil.addRemotePlayer(playbackListener);
                    prepared = true;
                }
            }
        } else {
            StatisticsUtil.onPageEnd(getContext(), getClass().getName());
            onPlaybackStopped();
            if (playState == 2 || playState == 1) {
                if (playbackListener != null && prepared) {
                    PlaybackServiceUtil.removeRemotePlayer(playbackListener);
                    prepared = false;
                    playbackListener = null;
                }
            }
        }
    }

    /**
     * Empty hook that subclasses override to react to any registered action.
     */
    protected void onBroadcastReceived(Context context, Intent intent) {
    }

    public void updateRingtoneState(Ringtone ringtone, int status, int progress) {
        // Does nothing until both the listener and the view have been set.
        if (getPlayerListener() != null && playerView != null) {
            getPlayerListener().onRingtoneItemClick(playerView, ringtone, status, progress);
        }
    }

    public void setPlayerListener(RingtoneClickListener listener) {
        playerListener = listener;
    }

    public void setPlayerView(View playerView) {
        this.playerView = playerView;
    }

    public RingtoneClickListener getPlayerListener() {
        return playerListener;
    }

    public void registerActions(ArrayList<String> actions) {
        // The filter is rebuilt on every call, but once the receiver is registered, later actions
        // are not added to it. From TIRAMISU on, the receiver is registered as not exported.
        IntentFilter filter = new IntentFilter();
        for (int i=0; i<actions.size(); i++) {
            filter.addAction(actions.get(i).toString());
        }
        if (!receiverRegistered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(downloadReceiver, filter);
            }
            receiverRegistered = true;
        }
    }

    private void unregisterActions() {
        // Exceptions from unregisterReceiver are ignored and leave receiverRegistered true.
        // Clearing the player listener stops updateRingtoneState from forwarding.
        if (downloadReceiver != null && receiverRegistered) {
            try {
                getActivity().unregisterReceiver(downloadReceiver);
                receiverRegistered = false;
            } catch (Exception e) {
            }
        }
        if (playerListener != null) {
            playerListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterActions();
    }

}
