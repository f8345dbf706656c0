/*
 * Forwards ringtone download-state broadcasts to a listener for as long as this fragment's view
 * exists. initData registers downloadReceiver on the host activity. onDestroyView unregisters it
 * and drops the listener. Each received ringtone is mapped to a setting state and progress and
 * passed to updateRingtoneState. That method reaches the listener only when setStateListener and
 * setRingtoneView have both been called and the fragment is currently shown.
 */
package com.zaltatro.android.ringtone.base.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.firstpage.RingtoneClickListener;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;

import java.util.HashMap;

public class BaseShowLoadingReceiverFragment extends ShowLoadingTitleBarFragment {
    /**
     * Guards against registering the same receiver twice. It is set only after the register call
     * returns and cleared only after unregistering succeeds.
     */
    private boolean receiverRegistered;
    private RingtoneClickListener stateListener;
    private View ringtoneView;

    /**
     * Three actions are registered, but only the load_down action is acted on. The other two are
     * logged and otherwise ignored.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.logDebugTagged("hzd", "receiver ----- action ===" + action);
            if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.ringtone.load_down")) {
                Bundle bundle = intent.getExtras();
                Ringtone ringtone = (Ringtone) bundle.getSerializable("com.zaltatro.android.ringtone.down_state");
                if (ringtone != null) {
                    Logger.logDebugTagged("receiver", "ringtone id  " + ringtone.getId() + "   progress  " + ringtone.getProgress() + "   status  " + ringtone.getStatus());
                    // States 1 and 2 always forward progress 100, and states 1 and 6 also copy the
                    // state into the ringtone's status first. For example, a ringtone with setting
                    // state 1 and progress 40 reaches the listener as (1, 100) with its status set
                    // to 1. Every other state is forwarded with the ringtone's own progress.
                    if (ringtone.getmSettingState() == 4) {
                        updateRingtoneState(ringtone, 4, ringtone.getProgress());
                    } else if (ringtone.getmSettingState() == 6) {
                        ringtone.setStatus(6);
                        updateRingtoneState(ringtone, 6, ringtone.getProgress());
                    } else if (ringtone.getmSettingState() == 1) {
                        ringtone.setStatus(1);
                        updateRingtoneState(ringtone, 1, 100);
                        Logger.logDebugTagged("hzd", "下载成功 " + ringtone.getId() + "   progress  " + ringtone.getProgress() + "   status  " + ringtone.getStatus());
                    } else if (ringtone.getmSettingState() == 7) {
                        updateRingtoneState(ringtone, 7, ringtone.getProgress());
                    } else if (ringtone.getmSettingState() == 2) {
                        Logger.logDebugTagged("hzd", "1111111   ringtoneState is  null is " + (ringtone == null));
                        updateRingtoneState(ringtone, 2, 100);
                    } else {
                        updateRingtoneState(ringtone, ringtone.getmSettingState(), ringtone.getProgress());
                    }
                }
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        registerReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Updates are dropped rather than queued when there is no listener or view, or when the
     * fragment is hidden or its user-visible hint is false. A broadcast that arrives while the
     * page is off screen is therefore lost.
     */
    public void updateRingtoneState(Ringtone ringtoneState, int settingState, int progress) {
        if (getStateListener() != null && ringtoneView != null && isVisible() && getUserVisibleHint()) {
            getStateListener().onRingtoneItemClick(ringtoneView, ringtoneState, settingState, progress);
        }
    }

    /**
     * 所在页被选中时调用；isFirstSelected为第一次选中
     */
    public void onPageSelected(boolean isSelected, boolean isFirstSelected) {
    }

    public void setStateListener(RingtoneClickListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setRingtoneView(View ringtoneView) {
        this.ringtoneView = ringtoneView;
    }

    public RingtoneClickListener getStateListener() {
        return stateListener;
    }

    /**
     * Safe to call repeatedly because of the receiverRegistered guard. If the register call
     * throws, the exception is printed, the flag stays false and a later call tries again.
     */
    public void registerReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zaltatro.android.movecall.single.check_network_state");
            intentFilter.addAction("com.zaltatro.android.movecall.single.setting_down_load_completion");
            intentFilter.addAction("com.zaltatro.android.movecall.single.ringtone.load_down");
            if (!receiverRegistered) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From Android 13 the receiver is registered as not exported, so only
                    // broadcasts from this app's own package reach it.
                    hostActivity.registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    hostActivity.registerReceiver(downloadReceiver, intentFilter);
                }
                receiverRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver is kept, so a later registerReceiver call registers it again.
     */
    private void unregisterReceiver() {
        // If unregistering throws, the exception message is sent to statistics and the flag stays
        // set.
        if (downloadReceiver != null && receiverRegistered) {
            try {
                this.hostActivity.unregisterReceiver(downloadReceiver);
                // The flag is cleared only when unregistering succeeds.
                receiverRegistered = false;
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V403_receiver_fragment_unregister");
            } catch (Exception e) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("receiver_error", e.getMessage().toString());
                StatisticsUtil.onEventWithHashMap(KGRingApplication.getMyApplication().getApplication(), "ringtonefragment_receiver_error", map);
            } catch (Error error) {

            }
        }
        // The listener is cleared whatever the unregister result, so it must be set again once the
        // view is recreated.
        if (stateListener != null) {
            stateListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver();
    }
}
