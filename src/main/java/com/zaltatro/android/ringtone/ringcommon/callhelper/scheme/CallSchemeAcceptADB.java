/*
 * Answers a ringing call by running the shell input command to inject a headset hook key event.
 */
package com.zaltatro.android.ringtone.ringcommon.callhelper.scheme;

import android.content.Context;
import android.view.KeyEvent;

public class CallSchemeAcceptADB implements ICallSchemeAccept {
    @Override
    public void acceptCall(Context context) throws Exception {
        String keyCode = Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
        Runtime.getRuntime().exec("input keyevent " +keyCode);
    }
}
