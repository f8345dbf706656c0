package com.zaltatro.android.ringtone.callback;

import com.zaltatro.android.ringtone.down.DownloadInfo;

/**
 * A download listener split by outcome: every state the manager reports goes to onStatusChanged
 * (3: 下载中, 4: 失败, 5: 完成, 12: 存储出错), failures also go to onError.
 */
public abstract class DownloadCallback implements DownloadListener {

    public void onStatusChanged(DownloadInfo info, int code) {
    }

    public void onError(DownloadInfo info, int errorType) {
    }

    @Override
    public void onFailed(DownloadInfo info, int withParam) {
        onStatusChanged(info, withParam);
        onError(info, withParam);
    }

    @Override
    public void onComplete(DownloadInfo info, int withParam) {
        onStatusChanged(info, withParam);
    }
}
