package com.zaltatro.android.ringtone.history;

import android.content.Context;

import com.zaltatro.android.ringtone.http.api.RingApi;

/**
 * Tells the server a list ringtone was played (its play count), off the UI thread.
 */
public class RingtoneDownloadTask extends Thread {

    private final String ringId;
    private final Context context;
    private final int type;

    public RingtoneDownloadTask(String ringId, Context context, int type) {
        this.ringId = ringId;
        this.context = context;
        this.type = type;
    }

    @Override
    public void run() {
        if (ringId == null || ringId.length() == 0) {
            return;
        }
        RingApi.getInstance().reportRingPlay(ringId, null, null);
    }
}
