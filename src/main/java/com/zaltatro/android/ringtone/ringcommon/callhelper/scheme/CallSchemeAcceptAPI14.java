/*
 * Answers a ringing call by broadcasting a headset hook press as two media button intents, key
 * down and then key up.
 */
package com.zaltatro.android.ringtone.ringcommon.callhelper.scheme;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Answers by sending the headset button press and release that the phone app listens to.
 */
public class CallSchemeAcceptAPI14 implements ICallSchemeAccept {
    @Override
    public void acceptCall(Context context) {
        Intent down = new Intent(Intent.ACTION_MEDIA_BUTTON);
        down.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        // Ordered broadcasts that reach only receivers holding CALL_PRIVILEGED; the up event must
        // follow the down so a receiver sees one full press.
        context.sendOrderedBroadcast(down, "android.permission.CALL_PRIVILEGED");
        Intent up = new Intent(Intent.ACTION_MEDIA_BUTTON);
        up.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(up, "android.permission.CALL_PRIVILEGED");
    }
}
