package com.zaltatro.android.ringtone.down;

import com.zaltatro.android.ringtone.model.Ringtone;

/**
 * Progress of one ringtone download, from NormalDownloadExecutor through DownloadServiceImpl to
 * the page that started it.
 */
public interface DownloadCallback {

    void onStart(Ringtone ringtone);

    void onProgress(Ringtone ringtone, int progress);

    /** Progress together with the bytes written so far. */
    void onDownloading(Ringtone ringtone, int progress, int size);

    /** Stopped (paused, cancelled or replaced by another task) at this progress and size. */
    void onPause(Ringtone ringtone, int progress, int size);

    void onFailure(Ringtone ringtone, int progress, Exception e);

    /** The file is complete; returns whether the callback took it. */
    boolean onSuccess(Ringtone ringtone, int progress);
}
