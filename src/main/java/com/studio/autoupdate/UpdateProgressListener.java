/*
 * Callback contract for downloading a new version: percent progress, completion with the file
 * path, and error.
 */
package com.studio.autoupdate;

/**
 * 新版本下载进度回调
 */
public interface UpdateProgressListener {
    void onProgress(int percent);

    /**
     * @return true 表示已自行处理安装
     */
    boolean DownloaderComplete(String filePath);

    void onError();
}
