package com.zaltatro.android.ringtone.down;

import com.zaltatro.android.ringtone.model.ProgressStatus;

/**
 * What a client of the download service may ask of it (DownloadServiceImpl through its binder).
 */
public interface DownloadController {

    void addDownloadTask(DownloadTask task);

    ProgressStatus getProgressStatus(String ringId);

    void cancelAll();

    void setUiVisible(boolean visible);

    void cancelTask(String id);

    void removeProgress(String id);
}
