package com.zaltatro.android.ringtone.video.merge;

/**
 * Where the ring center hands a picked ringtone (see PageNavigator.playOrEditRingtone).
 */
public class HandlerHolder {
    public static RingtoneHandler handler;
}
