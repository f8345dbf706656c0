package com.zaltatro.android.ringtone.kgplayback;

import android.media.MediaPlayer;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;

/**
 * The system engine of DualEnginePlayer: Android's MediaPlayer behind the IMediaPlayer interface.
 */
public class SystemPlayerWrapper extends AndroidMediaPlayer {

    public MediaPlayer getMediaPlayer() {
        return getInternalMediaPlayer();
    }
}
