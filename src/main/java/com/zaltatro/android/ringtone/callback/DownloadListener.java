/*
 * Receives the outcome of a download: onFailed or onComplete, each with the DownloadInfo and an
 * int.
 */
package com.zaltatro.android.ringtone.callback;

import com.zaltatro.android.ringtone.down.DownloadInfo;

/**
 * 下载失败与成功的回调；
 */
public interface DownloadListener {
    public void onFailed(DownloadInfo info, int withParam);

    public void onComplete(DownloadInfo info, int withParam);
}
