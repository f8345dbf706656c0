/*
 * Tracks up to two telecom calls, one active and one held, in static slots shared by every
 * instance, and offers answer, hang-up and swap on them. Adding a second call holds the first and
 * makes the new one active. Removing or disconnecting the active call resumes the held one. Each
 * instance separately wraps the audio manager to read and set speaker and mute.
 */
package com.zaltatro.android.ringtone.ringcommon.callhelper;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.telecom.Call;

/**
 * 来电管理与保存
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class PhoneCallManager {
    private static Call call;
    private static Call holdCall;
    private Context context;
    private AudioManager audioManager;

    public PhoneCallManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 挂断
     */
    public static void disconnect() {
        if (call != null) {
            call.disconnect();
            call = null;
            // The held call, if any, becomes active and is taken off hold.
            if (holdCall != null) {
                call = holdCall;
                call.unhold();
            }
        }
    }

    /**
     * 接听
     */
    public static void answer() {
        if (call != null) {
            // Passes video state 0, which answers audio-only.
            call.answer(0);
        }
    }

    /**
     * 切换两路电话
     */
    public static void switchCall() {
        // Nothing happens unless both slots are filled. For example, with A active and B held, A
        // is put on hold and B resumed, then the slots swap so B is active and A held.
        if (call != null && holdCall != null) {
            Call tempCall = call;
            call.hold();
            holdCall.unhold();
            call = holdCall;
            holdCall = tempCall;
        }
    }

    /**
     * 去掉当前通话或保留通话
     */
    public static void removeCall(Call c) {
        // c must not be null. A held call, if any, is promoted to active and resumed.
        if (c.equals(call)) {
            call = holdCall;
            holdCall = null;
            if (call != null) {
                call.unhold();
            }
        } else {
            // Any call other than the active one clears the held slot, even a call that was never
            // stored.
            holdCall = null;
        }
    }

    public static boolean isConnect() {
        return call != null;
    }

    /**
     * 添加当前通话或保留通话
     */
    public static void addCall(Call c) {
        // For example, with A active, addCall(B) puts B in the held slot, and switchCall then
        // holds A and resumes B, leaving B active and A held. A third call overwrites the held
        // slot, so the call held before it is no longer tracked.
        if (call == null) {
            call = c;
        } else {
            holdCall = c;
            switchCall();
        }
    }

    /**
     * 获得当前通话
     */
    public static Call getCall() {
        return call;
    }

    public boolean isSpeakerOn() {
        return audioManager != null ? audioManager.isSpeakerphoneOn() : false;
    }

    public void openSpeaker(boolean status) {
        if (audioManager != null) {
            // Both setters switch to in-call mode before changing the route or the mute state.
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(status);
        }
    }

    public boolean isMute() {
        return audioManager != null ? audioManager.isMicrophoneMute() : false;
    }

    public void openMute(boolean status) {
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setMicrophoneMute(status);
        }
    }

    /**
     * Clears the shared active slot too, so every instance sees no call afterward; the held slot
     * is kept. After this the audio getters return false and the setters do nothing.
     */
    public void destroy() {
        call = null;
        context = null;
        audioManager = null;
    }
}
