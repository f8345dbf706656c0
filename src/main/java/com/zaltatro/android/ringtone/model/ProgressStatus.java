package com.zaltatro.android.ringtone.model;

/**
 * Download state of a ringtone (status 1: downloading) and its percent.
 */
public class ProgressStatus {

    private int status;
    private int progress;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
