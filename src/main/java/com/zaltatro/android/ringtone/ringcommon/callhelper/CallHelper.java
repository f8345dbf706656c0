/*
 * Answers calls, rejects calls and sets call audio. A process-wide instance picks an accept
 * strategy by platform level once, when it is created. Each accept or reject first asks
 * CallStateChecker whether to send a broadcast instead, and otherwise runs the chosen strategy.
 * The two audio methods switch the audio manager to communication mode, try a hidden routing call
 * through reflection, then set speaker and microphone state.
 */
package com.zaltatro.android.ringtone.ringcommon.callhelper;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.callhelper.scheme.CallSchemeAcceptADB;
import com.zaltatro.android.ringtone.ringcommon.callhelper.scheme.CallSchemeAcceptAPI14;
import com.zaltatro.android.ringtone.ringcommon.callhelper.scheme.CallSchemeAcceptAPI21;
import com.zaltatro.android.ringtone.ringcommon.callhelper.scheme.CallSchemeAcceptAPI26;
import com.zaltatro.android.ringtone.ringcommon.callhelper.scheme.CallSchemeReject;
import com.zaltatro.android.ringtone.ringcommon.callhelper.scheme.ICallSchemeAccept;
import com.zaltatro.android.ringtone.ringcommon.callhelper.scheme.ICallSchemeReject;
import com.zaltatro.android.ringtone.ringcommon.helper.CallStateChecker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallHelper {

    /**
     * 接听电话的广播
     */
    public static final String RINGTONE_ACCEPT_CALL = "com.zaltatro.android.movecall.acceptCall";
    /**
     * 拒接电话的广播
     */
    public static final String RINGTONE_REJECT_CALL = "com.zaltatro.android.movecall.rejectCall";
    private final String TAG = CallHelper.class.getName();
    private static CallHelper sInstance = null;
    // 方案
    private ICallSchemeAccept mICallSchemeAccept;
    private ICallSchemeReject mICallSchemeReject;

    /**
     * Strategies are checked from the newest platform level down: 26 and above, 21 to 25, 14 to
     * 20, and anything older gets the last one. The reject strategy is the same on every level.
     */
    private CallHelper(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mICallSchemeAccept = new CallSchemeAcceptAPI26();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mICallSchemeAccept = new CallSchemeAcceptAPI21();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mICallSchemeAccept = new CallSchemeAcceptAPI14();
        } else {
            mICallSchemeAccept = new CallSchemeAcceptADB();
        }
        mICallSchemeReject = new CallSchemeReject();

    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the application
     * context is stored rather than whatever context the caller passed.
     */
    public static synchronized CallHelper getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CallHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * In broadcast mode this returns true as soon as the broadcast is sent, without knowing
     * whether a receiver ended the call. Otherwise the result and any exception come from the
     * reject strategy.
     */
    public boolean rejectCall(Context context) throws Exception {
        Log.d(TAG, "--rejectCall");
        if(CallStateChecker.shouldUseBroadcast(context)){
            context.sendBroadcast(new Intent(RINGTONE_REJECT_CALL));
            return true;
        }else{
            return mICallSchemeReject.rejectCall(context);
        }
    }

    /**
     * Uses the same routing as rejectCall: a broadcast when CallStateChecker asks for one,
     * otherwise the accept strategy chosen at construction.
     */
    public void acceptCall(Context context) throws Exception {
        Log.d(TAG, "--acceptCall");
        if(CallStateChecker.shouldUseBroadcast(context)){
            context.sendBroadcast(new Intent(RINGTONE_ACCEPT_CALL));
        }else{
            mICallSchemeAccept.acceptCall(context);
        }
    }
    public void dialSpeaker(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Switches to communication mode before the routing changes below, and leaves the mode
        // alone if it is already set.
        if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        //Old-style speaker on
        try {
            // AudioSystem is not public API, so it is reached through reflection. Any of the four
            // failures is printed, and the method goes on to the public speakerphone call below.
            Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
            Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
            setForceUse.setAccessible(true);
            setForceUse.invoke(null, /* FOR_COMMUNICATION */1, /* FORCE_SPEAKER */ 1);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
        //Also, if we turn ON the speaker, we certainly want the mic to be OFF
        audioManager.isMicrophoneMute();
        // The microphone is muted whatever its earlier state was.
        audioManager.setMicrophoneMute(true);
    }
    /**
     * Runs the same mode change and reflective speaker routing as dialSpeaker, then mutes the
     * microphone only if it is not muted yet. It does not call setSpeakerphoneOn.
     */
    public void dialMicMute(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        //Old-style speaker on
        try {
            Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
            Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
            setForceUse.setAccessible(true);
            setForceUse.invoke(null, /* FOR_COMMUNICATION */1, /* FORCE_SPEAKER */ 1);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (audioManager.isMicrophoneMute()) {
        }else{
            audioManager.setMicrophoneMute(true);
        }
    }

}
