/*
 * Serializable unit of work that pairs a ringtone with its ring id, an optional per-task listener
 * and an action flag starting at 0. The download service sets the action to 1 when it sets a
 * running task aside or cancels it, and back to 0 when it resumes one. A ring id of quit ends its
 * worker loop.
 */
package com.zaltatro.android.ringtone.down;

import com.zaltatro.android.ringtone.model.Ringtone;

import java.io.Serializable;

public class DownloadTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private Ringtone mRingtone;

    private int mAction = 0;

    private DownloadCallback mIProgressListener;

    private String mRingId;

    public Ringtone getRingtone() {
        return mRingtone;
    }

    public void setRingtone(Ringtone mRingtone) {
        this.mRingtone = mRingtone;
    }

    public DownloadCallback getListener() {
        return mIProgressListener;
    }

    public void setListener(DownloadCallback listener) {
        this.mIProgressListener = listener;
    }

    public int getAction() {
        return mAction;
    }

    public void setAction(int mAction) {
        this.mAction = mAction;
    }

    public String getRingId() {
        return mRingId;
    }

    public void setRingId(String mRingId) {
        this.mRingId = mRingId;
    }

}
