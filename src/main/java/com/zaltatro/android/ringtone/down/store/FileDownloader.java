/*
 * Turns a URL into a path under StoragePaths.cacheDir and starts a download there. The download
 * runs through a new DownloadManager backed by DownloadDataSource, with logging set from Logger.
 * download returns the path the manager has recorded for the URL, or the computed path if it has
 * no record.
 */
package com.zaltatro.android.ringtone.down.store;

import android.text.TextUtils;

import com.zaltatro.android.ringtone.callback.DownloadListener;
import com.zaltatro.android.ringtone.down.DownloadInfo;
import com.zaltatro.android.ringtone.down.DownloadManager;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.StoragePaths;

/**
 * 文件下载接口的封装
 * */
public class FileDownloader {
    private static final String tag = FileDownloader.class.getSimpleName();
    /**
     * Overwritten on every download call, so it only holds the path of the latest request.
     */
    private String savePath = "";

    /**
     * @param url 下载地址
     * @param l   附加一个listener监听使用
     * @return 返回下载文件的路径
     */
    public String download(final String url, final DownloadListener l) {
        /* 生成本地保存路径 */
        savePath = StoragePaths.cacheDir + getFileName(url);

        final DownloadManager manager = new DownloadManager(new DownloadDataSource(), Logger.isEnabled());
        manager.startDownload(url, savePath, l);
        // A record already kept for this URL may carry its own file path, which is then returned
        // instead of savePath.
        DownloadInfo info = manager.getInfo(url);
        if (null != info) {
            return info.getFilePath();
        } else {
            return savePath;
        }
    }

    public void cancelAll() {
        new DownloadManager(new DownloadDataSource(), Logger.isEnabled()).cancelAll();
    }

    private String getFileName(String url) {
        // The cut starts at the last slash and keeps it, so ".../tones/a.mp3" yields "/a.mp3" and
        // joins cacheDir without another separator. A name containing "?" is replaced by the
        // current time in milliseconds, which has no extension.
        String fileName = url.substring(url.lastIndexOf("/"), url.length());
        if (!TextUtils.isEmpty(fileName)) {
            if (fileName.indexOf("?") >= 0) {
                return System.currentTimeMillis() + "";
            }
        }
        return fileName;
    }
}
