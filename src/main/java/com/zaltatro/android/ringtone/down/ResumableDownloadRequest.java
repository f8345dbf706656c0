package com.zaltatro.android.ringtone.down;

/**
 * A download that advances by steps (current of max) rather than by bytes.
 */
public class ResumableDownloadRequest extends DownloadInfo {

    private long current;
    private long step;
    private long max;

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getStep() {
        return step;
    }

    public void setStep(long step) {
        this.step = step;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }
}
