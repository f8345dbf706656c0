/*
 * Streams 16-bit PCM audio produced by native code into an Android AudioTrack. The constructor
 * creates the track and a lock, sizes the transfer buffer, and starts one background thread. While
 * holding the lock, that thread asks _FillUpCallBack to fill the buffer and writes the returned
 * byte count to the track. start and resume play the track and pause halts it. stop ends the
 * thread loop and releases the track under the same lock.
 */
package com.dalvatec.common.player.coolshotplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NativeAudioTrack {

    private static final String TAG = "NativeAudioTrack";
    private AudioTrack mAudioTrack = null;
    private int mMinBufferSize = 0;
    // thread
    private volatile boolean mThreadFlag = false;
    private volatile boolean mStartFlag = false;
    private Thread mThread = null;
    private byte[] mAudioBuffer = null;
    private long mNativeContext;
    private Lock mLock = null;

    public NativeAudioTrack(int samplerate, int channels) {
        mAudioTrack = null;
        mLock = null;
        mMinBufferSize = 0;
        int nChannels = AudioFormat.CHANNEL_OUT_STEREO;
        if (channels > 1) {
            nChannels = AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            nChannels = AudioFormat.CHANNEL_OUT_MONO;
        }

        mMinBufferSize = AudioTrack.getMinBufferSize(samplerate, nChannels,
                AudioFormat.ENCODING_PCM_16BIT);
        // A negative result means the rate or channel layout is unsupported; then no track, lock
        // or thread is created and mAudioTrack stays null, which every control method checks.
        if (mMinBufferSize < 0) {
            Log.e(TAG, "Min buffer size allocate failed.");
        } else {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, nChannels,
                    AudioFormat.ENCODING_PCM_16BIT, mMinBufferSize, AudioTrack.MODE_STREAM);
            mLock = new ReentrantLock();

            // One sixteenth of a second of 16-bit audio, e.g. 44100 Hz stereo gives 44100*2*2/16 =
            // 11025 bytes; with a minimum of 8000 the next line rounds up to
            // (11025+7999)/8000*8000 = 16000. The track keeps its unrounded size, and the rounded
            // value sizes only the transfer buffer and each fill request.
            int nFrameSize = samplerate * channels * 2 / 16;
            if (nFrameSize > mMinBufferSize) {
                // Make the AudioTrack buffer as the multiple of the MIN buffer size.
                mMinBufferSize = (nFrameSize + mMinBufferSize - 1) / mMinBufferSize * mMinBufferSize;
            }
            prepare();
            Log.i("KugouPlayer", "audio track buffer size:" + mMinBufferSize);
        }
    }

    private void prepare() {
        mThreadFlag = true;
        mAudioBuffer = new byte[mMinBufferSize];
        mThread = new Thread(new Runnable() {
            public void run() {
                while (mThreadFlag) {

                    mLock.lock();
                    // The thread idles while the track is not started, released or paused; the
                    // lock is dropped before the 62 ms sleep so stop can take it.
                    if (!mStartFlag || mAudioTrack == null
                            || mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                        mLock.unlock();
                        try {
                            // Sleep 62ms, ~16 fps
                            Thread.sleep(62);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    int nSize = mMinBufferSize;
                    // The native layer is the producer.
                    int nLen = _FillUpCallBack(mAudioBuffer, nSize);
                    // A negative return writes nothing; otherwise the first nLen bytes go out, and
                    // in stream mode write blocks until the track accepts them.
                    if (nLen >= 0) {
                        mAudioTrack.write(mAudioBuffer, 0, nLen);
                    }
                    mLock.unlock();
                } // while
            } // run
        });
        mThread.start();
    }

    private void start() {
        try {
            mStartFlag = true;
            if (mAudioTrack != null) {
                mAudioTrack.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pause() {
        if (mAudioTrack != null) {
            mAudioTrack.pause();
        }
    }

    private void resume() {
        if (mAudioTrack != null) {
            mAudioTrack.play();
        }
    }

    private void stop() {
        mStartFlag = false;
        mThreadFlag = false;
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            // Taking the lock before release waits for any fill-and-write pass to finish, so the
            // thread never writes to a released track; it then leaves the loop on the cleared
            // flag.
            mLock.lock();
            mAudioTrack.release();
            mAudioTrack = null;
            mLock.unlock();
        }
    }

    private void setMute(boolean mute) {
        if (mAudioTrack != null) {
            if(mute)
            {
                mAudioTrack.setStereoVolume(0f,0f);
            }
            else
            {
                mAudioTrack.setStereoVolume(1f,1f);
            }
        }
    }

    private boolean initialized() {
        return ((mAudioTrack != null) && (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED));
    }

    private native int _FillUpCallBack(byte[] data, int sizeInBytes);
}
