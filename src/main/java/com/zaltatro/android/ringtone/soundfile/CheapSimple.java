package com.zaltatro.android.ringtone.soundfile;

/**
 * A sound file whose frame gains were computed elsewhere (by the native decoder of
 * CutAndWaveUtil) and are set from outside.
 */
public class CheapSimple extends CheapSoundFile {

    public void setFrameGains(int[] frameGains) {
        mFrameGains = frameGains;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public void setNumFrames(int numFrames) {
        mNumFrames = numFrames;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setSamplesPerFrame(int samplesPerFrame) {
        mSamplesPerFrame = samplesPerFrame;
    }
}
