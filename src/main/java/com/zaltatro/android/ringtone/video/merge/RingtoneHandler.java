package com.zaltatro.android.ringtone.video.merge;

import android.content.Context;

import com.zaltatro.android.ringtone.model.Ringtone;

/**
 * Receives the ringtone picked in the ring center for the video maker. It is used once: after a
 * pick it is taken off {@link HandlerHolder}.
 */
public class RingtoneHandler {

    public void applyRingtone(Context context, Ringtone ringtone) {
        onRingtoneChosen(context, ringtone);
    }

    public void onRingtoneChosen(Context context, Ringtone ringtone) {
        if (HandlerHolder.handler == this) {
            HandlerHolder.handler = null;
        }
    }
}
