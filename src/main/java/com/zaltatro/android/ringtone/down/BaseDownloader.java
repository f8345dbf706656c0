/*
 * Abstract base that keeps the context and the callback a downloader reports to; subclasses
 * implement execute to run one task.
 */
package com.zaltatro.android.ringtone.down;

import android.content.Context;

abstract public class BaseDownloader {

    protected Context context;
    protected DownloadCallback listener;
    public BaseDownloader(Context ctx, DownloadCallback listener){
        this.context = ctx;
        this.listener = listener;
    }

    abstract public void execute(DownloadTask task);

}
