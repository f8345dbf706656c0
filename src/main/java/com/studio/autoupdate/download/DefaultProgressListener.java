/*
 * A base download callback that only logs through Logger, so nothing shows unless debug logging is
 * on. The thread in DownloadServiceUtil calls it with status 1, 4 or 5 and error type 1.
 */
package com.studio.autoupdate.download;

/**
 * 下载状态回调, status: 1 下载中, 4 已停止, 5 下载完成
 */
public class DefaultProgressListener {
    private static final String TAG = "DownloadProgress";

    public void onProgressChanged(DownloadFile file, int changedStatus) {
        Logger.debug(TAG, file.getUrl() + " status=" + changedStatus + " " + file.getHaveRead() + "/" + file.getFileSize());
    }

    public void onError(DownloadFile file, int errorType) {
        Logger.debug(TAG, file.getUrl() + " error=" + errorType);
    }
}
