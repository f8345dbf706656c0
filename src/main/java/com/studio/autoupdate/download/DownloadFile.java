/*
 * Progress record for one download. The URL and path are fixed, while the download thread advances
 * haveRead chunk by chunk and sets fileSize from the response.
 */
package com.studio.autoupdate.download;

/**
 * 一个下载任务: 地址, 保存路径, 已读字节与文件大小
 */
public class DownloadFile {
    private final String url;
    private final String path;
    private long haveRead;
    /**
     * Stays 0 until the response length is set, so percent calculations may divide by it only
     * after that.
     */
    private long fileSize;

    public DownloadFile(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public long getHaveRead() {
        return haveRead;
    }

    public void setHaveRead(long haveRead) {
        this.haveRead = haveRead;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
