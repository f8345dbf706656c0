package com.zaltatro.video.ijk.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Player events of {@link IjkVideoView}; override the ones you need.
 */
public class SimplePlayerListener {

    public void onPrepared(IMediaPlayer mp) {
    }

    public void onFirstFrameRender(IMediaPlayer mp) {
    }

    public void onBufferingStart(IMediaPlayer mp, int bufferingProgress, int extra) {
    }

    public void onBufferingEnd(IMediaPlayer mp, int bufferingProgress) {
    }

    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
    }

    public void onCompletion(IMediaPlayer mp) {
    }

    /**
     * @return true when the error is handled here, so the view's own error listener is skipped
     */
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        return false;
    }
}
