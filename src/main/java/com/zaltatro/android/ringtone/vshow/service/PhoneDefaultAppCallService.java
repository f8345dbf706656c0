/*
 * Serves as the system in-call service for this app. Each added call gets a state callback and is
 * stored in PhoneCallManager, classified as incoming or outgoing from its first state, and shown
 * through PhoneCallActivity 100 ms later on the main thread. A receiver registered in onCreate
 * turns the app's own broadcasts into answer, hang-up, speaker and mute actions. The call callback
 * turns state changes into active, refresh and close broadcasts. Both onCallRemoved and the
 * disconnected state drop the call from PhoneCallManager, and onDestroy unregisters the receiver.
 */
package com.zaltatro.android.ringtone.vshow.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.callhelper.PhoneCallManager;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.vshow.activity.PhoneCallActivity;
import com.zaltatro.common.permission.PermissionChecker;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.M)
public class PhoneDefaultAppCallService extends InCallService {
    /**
     * Main-looper handler, so the activity launch queued in onCallAdded runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("z", intent.toString());
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            IntentFilter intentFilter = new IntentFilter();
            // Only these four actions reach callActionReceiver, and its onReceive compares against
            // the same strings.
            intentFilter.addAction("com.zaltatro.android.movecall.call_default_page_set_mute");
            intentFilter.addAction("com.zaltatro.android.movecall.call_default_page_set_speaker");
            intentFilter.addAction("com.zaltatro.android.movecall.acceptCall");
            intentFilter.addAction("com.zaltatro.android.movecall.rejectCall");
            // From Android 13 a runtime receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(callActionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Only senders holding the app's own signature permission (the app itself) reach it.
                registerReceiver(callActionReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        } catch (Exception e) {
            // A failed registration is only printed, and the call-control broadcasts then go
            // unhandled.
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionEvent(Call call, String event, Bundle extras) {
        Log.e("z", event + extras.toString());
        super.onConnectionEvent(call, event, extras);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        Logger.logErrorTagged("PhoneDefaultAppCallService", "onCallAdded");
        // With video_open unset or false, the process is killed at once on every brand except
        // meitu (compared ignoring case), so none of the code below runs for that call.
        if (!CommonPrefs.getBooleanOrDefault(this, "video_open", false)) {
            if (!Build.BRAND.equalsIgnoreCase("meitu")) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        // The callback is registered before the call is stored, so every later state change
        // reaches callCallback; onCallRemoved undoes both steps.
        call.registerCallback(callCallback);
        PhoneCallManager.addCall(call);
        Logger.logErrorTagged("PhoneDefaultAppCallService", call.toString());
        // callType stays null for any first state other than ringing, connecting, dialing or
        // select-account, and then no call page is opened. For example, a call first seen as
        // STATE_ACTIVE shows nothing.
        CallType callType = null;
        if (call.getState() == Call.STATE_RINGING) {
            callType = CallType.CALL_IN;
        } else if (call.getState() == Call.STATE_CONNECTING ||
                call.getState() == Call.STATE_DIALING) {
            callType = CallType.CALL_OUT;
        }
        // For a call still waiting for a phone account, more than one call-capable account kills
        // the process, while zero or one account makes it outgoing. Any exception also makes it
        // outgoing. Without READ_PHONE_STATE, callType stays null and no page opens.
        if (call.getState() == Call.STATE_SELECT_PHONE_ACCOUNT) {
            try {
                TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    if (PermissionChecker.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
                        List<PhoneAccountHandle> phoneAccountHandles = telecomManager.getCallCapablePhoneAccounts();
                        if (phoneAccountHandles.size() > 1) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } else{
                            callType = CallType.CALL_OUT;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                callType = CallType.CALL_OUT;
            }
        }
        if (callType != null) {
            Call.Details details = call.getDetails();
            // A call without details or a handle gets no page. The number is the handle's
            // scheme-specific part, such as the digits after "tel:".
            if (details != null && details.getHandle() != null) {
                String number = details.getHandle().getSchemeSpecificPart();
                final CallType finalCallType = callType;
                // Delayed 100 ms on the main thread; number and finalCallType are captured by the
                // anonymous Runnable, so they must be effectively final.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PhoneCallActivity.startPhoneCall(PhoneDefaultAppCallService.this, number, finalCallType);
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        Logger.logDebugTagged("PhoneDefaultAppCallService", "onCallRemoved");
        // Wrapped so that a failure to unregister still lets the call leave PhoneCallManager
        // below.
        try {
            call.unregisterCallback(callCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A call that reached STATE_DISCONNECTED was already removed once by callCallback, so
        // removeCall can see the same call twice.
        PhoneCallManager.removeCall(call);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The field is nulled after unregistering, so a repeated onDestroy skips the second
            // unregister; any exception is swallowed.
            if (callActionReceiver != null) {
                unregisterReceiver(callActionReceiver);
                callActionReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver callActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if ("com.zaltatro.android.movecall.acceptCall".equals(intent.getAction())) {
                    PhoneCallManager.answer();
                } else if ("com.zaltatro.android.movecall.rejectCall".equals(intent.getAction())) {
                    PhoneCallManager.disconnect();

                } else if ("com.zaltatro.android.movecall.call_default_page_set_speaker".equals(intent.getAction())) {
                    // isSpeakerOn carries the sender's current state, so the route is toggled:
                    // false switches to the speaker, true to the wired headset or earpiece. A
                    // missing extra counts as false and turns the speaker on.
                    boolean isSpeaker = intent.getBooleanExtra("isSpeakerOn", false);

                    if (!isSpeaker) {
                        setAudioRoute(CallAudioState.ROUTE_SPEAKER);
                    } else {
                        setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
                    }
                } else if ("com.zaltatro.android.movecall.call_default_page_set_mute".equals(intent.getAction())) {
                    // isMute likewise carries the current state, and the mute flag is set to its
                    // inverse; with the extra missing, the call is muted.
                    boolean isMute = intent.getBooleanExtra("isMute", false);
                    setMuted(!isMute);
                }
            }
        }
    };

    private Call.Callback callCallback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            super.onStateChanged(call, state);
            Logger.logErrorTagged("PhoneDefaultAppCallService", "onStateChanged state:" + call.getState());
            // Only the active, disconnected and holding states send broadcasts; every other listed
            // state is ignored.
            switch (state) {
                case Call.STATE_ACTIVE:  //激活状态
                    //接听电话了，它既可以是拨出也可以是拨入
                    if (call.getState() != Call.STATE_CONNECTING) {
                        sendBroadcast(new Intent("com.zaltatro.android.movecall.call_active_state_notify"));
                        sendBroadcast(new Intent("com.zaltatro.android.movecall.call_default_refresh_notify"));
                    }
                    break;
                case Call.STATE_DISCONNECTED: //断开连接
                    // Removed here on disconnect as well as in onCallRemoved, and the close
                    // broadcast is sent only from this state.
                    PhoneCallManager.removeCall(call);
                    sendBroadcast(new Intent("com.zaltatro.android.movecall.call_default_page_close_notify"));
                    break;
                case Call.STATE_DISCONNECTING:// 正在断开
                    break;
                case Call.STATE_DIALING: // 正在去电
                    break;
                case Call.STATE_HOLDING:
                    //通话被保持
                    sendBroadcast(new Intent("com.zaltatro.android.movecall.call_default_refresh_notify"));
                    break;
                case Call.STATE_NEW:   // 新的状态
                    break;
                case Call.STATE_RINGING: // 来电
                    break;
                case Call.STATE_SELECT_PHONE_ACCOUNT: // 还没有指定的电话账户
                    break;

                case Call.STATE_CONNECTING:
                    break;
            }
        }
    };
}
