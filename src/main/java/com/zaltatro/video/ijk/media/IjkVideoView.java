/*
 * Plays one media URI through an IjkMediaPlayer drawn into a child TextureView. mCurrentState
 * holds what the player has reached and mTargetState what the caller asked for. Start, seek and
 * volume requests made before preparation are stored and replayed in the prepared callback.
 * setVideoURI releases any previous player and prepares a new one asynchronously. Player callbacks
 * update both states and are forwarded to the SimplePlayerListener and the optional plain
 * listeners.
 */
package com.zaltatro.video.ijk.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view over the ijk player: a TextureView for the picture, the player's state machine, and
 * the events handed to a {@link SimplePlayerListener}.
 */
public class IjkVideoView extends FrameLayout {
    protected static final int STATE_ERROR = -1;
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_PREPARING = 1;
    protected static final int STATE_PREPARED = 2;
    protected static final int STATE_PLAYING = 3;
    protected static final int STATE_PAUSED = 4;
    protected static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Info code of the first rendered video frame, forwarded as onFirstFrameRender.
     */
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    protected int mCurrentState = STATE_IDLE;
    protected int mTargetState = STATE_IDLE;

    private Uri mUri;
    private IMediaPlayer mMediaPlayer;
    private Surface mSurface;
    private boolean mLoop;
    private int mSeekWhenPrepared;
    /**
     * A negative value means no volume was requested, so onPrepared leaves the player's default in
     * place.
     */
    private float mLeftVolume = -1f, mRightVolume = -1f;

    private SimplePlayerListener mPlayerListener;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;

    public IjkVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView(context);
    }

    private void initVideoView(Context context) {
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The surface may arrive before or after the player; whichever comes second
                // connects the two.
                mSurface = new Surface(surface);
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(mSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(null);
                }
                mSurface = null;
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // A new source drops any seek still pending from the previous one.
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (mUri == null) {
            return;
        }
        // Drops the old player but keeps mTargetState, so a start requested earlier still plays
        // the new video once it is prepared.
        release(false);
        try {
            IjkMediaPlayer player = new IjkMediaPlayer();
            player.setOnPreparedListener(mPreparedListener);
            player.setOnCompletionListener(mCompletionListener);
            player.setOnErrorListener(mErrorListener);
            player.setOnInfoListener(mInfoListener);
            player.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer = player;
            String scheme = mUri.getScheme();
            // A plain path or a file: URI is handed over as a file path; other schemes, such as
            // http, go as the full URI string.
            player.setDataSource(scheme == null || "file".equals(scheme) ? mUri.getPath() : mUri.toString());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (mSurface != null) {
                player.setSurface(mSurface);
            }
            player.prepareAsync();
            // The state becomes PREPARING only after prepareAsync returns. Until onPrepared, start
            // and seekTo are deferred.
            mCurrentState = STATE_PREPARING;
        } catch (Exception e) {
            e.printStackTrace();
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // Setup failures go through the same listener as player errors, with what=1 and
            // extra=0. mMediaPlayer may be the new player or null, depending on where the
            // exception arose.
            mErrorListener.onError(mMediaPlayer, 1, 0);
        }
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            // A volume set while preparing is applied now.
            if (mLeftVolume >= 0) {
                mp.setVolume(mLeftVolume, mRightVolume);
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            if (mPlayerListener != null) {
                mPlayerListener.onPrepared(mp);
            }
            // The pending seek runs after the listeners and before start, so playback begins at
            // that position. State is PREPARED here, so seekTo reaches the player and clears the
            // pending value.
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Looping restarts the player directly and leaves both states unchanged, so no
            // completion event reaches the listener.
            if (mLoop && mTargetState == STATE_PLAYING) {
                mp.seekTo(0);
                mp.start();
                return;
            }
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mPlayerListener != null) {
                mPlayerListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // The SimplePlayerListener is asked first. Only if it returns false does
            // mOnErrorListener see the error, and with neither listener set the error counts as
            // handled.
            if (mPlayerListener != null && mPlayerListener.onError(mp, what, extra)) {
                return true;
            }
            if (mOnErrorListener != null) {
                return mOnErrorListener.onError(mp, what, extra);
            }
            return true;
        }
    };

    private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Without a listener the info is reported as unhandled. With one, every code returns
            // true, even codes that are not forwarded.
            if (mPlayerListener == null) {
                return false;
            }
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    // Buffering progress is fixed at 0 when buffering starts and 100 when it ends;
                    // onBufferingUpdate carries the real percentage.
                    mPlayerListener.onBufferingStart(mp, 0, extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    mPlayerListener.onBufferingEnd(mp, 100);
                    break;
                case MEDIA_INFO_VIDEO_RENDERING_START:
                    mPlayerListener.onFirstFrameRender(mp);
                    break;
            }
            return true;
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (mPlayerListener != null) {
                mPlayerListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    public void setPlayerListener(SimplePlayerListener listener) {
        mPlayerListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        // Outside playback states the values are only stored, for onPrepared to apply.
        if (isInPlaybackState()) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * PLAYING is recorded as the target even when the player is not ready, so onPrepared starts
     * playback later.
     */
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // Only a playing player is paused. The target becomes PAUSED either way, which cancels a
        // pending start at prepare time.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        // Before preparation the position is kept in mSeekWhenPrepared; a later setVideoURI clears
        // it.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public int getDuration() {
        // -1 means the duration is unknown because no prepared player exists.
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            if (isInPlaybackState()) {
                // stop is called only once prepared. Release and the return to IDLE happen
                // whenever a player exists.
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    private void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            // Reset precedes release. With clearTargetState false, unlike stopPlayback, the
            // requested target survives reopening.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    private boolean isInPlaybackState() {
        // PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback states, in which
        // start, pause, seek and position queries reach the player.
        return mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
    }
}
