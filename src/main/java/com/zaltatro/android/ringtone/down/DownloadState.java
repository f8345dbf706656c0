package com.zaltatro.android.ringtone.down;

/**
 * Progress of one download: bytes so far against the total size.
 */
public class DownloadState {

    private long progress;
    private long total;

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public boolean isComplete() {
        return total > 0 && progress >= total;
    }
}
