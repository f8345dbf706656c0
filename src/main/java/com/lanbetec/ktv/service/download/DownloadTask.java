/*
 * Base for one download tied to one provider row. Subclasses read their fields from the cursor,
 * name the table URI and do the transfer in run. start marks the row as running and submits the
 * task. The worker reports through updateProgress, onDone and onError, and each of these writes
 * back to the row. stop sets cancelled, cancels the HTTP calls tagged with this object's hashCode
 * and cancels the future with interruption.
 */
package com.lanbetec.ktv.service.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lanbetec.ktv.utils.UriBuilder;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public abstract class DownloadTask implements Runnable {

    /**
     * Starts at -1 so the first real progress value always differs.
     */
    private int lastProgress = -1;
    private final ContentResolver resolver;
    private final long taskId;

    protected boolean cancelled;
    private Future<?> future;
    private long lastUpdateTime;

    public DownloadTask(ContentResolver resolver, Cursor c, long taskId) {
        this.resolver = resolver;
        this.taskId = taskId;
        // Runs before the subclass constructor body. readFromCursor must therefore only set
        // fields, and must not use fields that the subclass constructor assigns.
        readFromCursor(c);
    }

    protected abstract void readFromCursor(Cursor c);

    protected abstract Uri getUri();

    public void start(ExecutorService executor) {
        // Writes status 192 before submitting, so the worker's final status is never overwritten
        // by the initial one.
        lastUpdateTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("status", 192);
        values.put("_progress", 0);
        updateRecord(values, true);
        future = executor.submit(this);
    }

    public void updateRecord(ContentValues values, boolean bySelf) {
        // Writes made with bySelf carry the update_self tag so DownloadService ignores them;
        // other writes are left untagged.
        Uri base = ContentUris.withAppendedId(getUri(), taskId);
        Uri uri = bySelf
                ? UriBuilder.of(base).setTag("update_self").build()
                : UriBuilder.of(base).build();
        resolver.update(uri, values, null, null);
    }

    public void stop() {
        cancelled = true;
        Logger.logDebugTagged("DownloadTask", "Download Stop!!!");
        if (future != null) {
            // Subclasses tag their requests with hashCode(), so this cancels only this task's
            // calls.
            OkHttpUtils.getInstance().cancelTag(hashCode());
            future.cancel(true);
        }
    }

    /**
     * 一秒更新一次进度
     *
     * @param progress 下载进度
     */
    public void updateProgress(int progress) {
        long now = System.currentTimeMillis();
        long interval = now - lastUpdateTime;
        // For example, calls at 500 ms and 900 ms after the last write are dropped, and a call at
        // 1200 ms with a new value is written. A repeated value is never written.
        if (interval > 1000 && lastProgress != progress) {
            ContentValues values = new ContentValues();
            values.put("_progress", progress);
            updateRecord(values, true);
            lastUpdateTime = now;
            lastProgress = progress;

            onProgress(progress);
        }
    }

    protected void onProgress(int progress) {

    }

    public void onDone() {
        Logger.logDebugTagged("DownloadTask", "Download Done!!!");
        ContentValues values = new ContentValues();
        values.put("time_stamp", System.currentTimeMillis());
        values.put("_progress", 100);
        values.put("status", 200);
        // This write is untagged, so DownloadService runs a sync. Status 200 drops the row from
        // the unfinished query, and the task is removed.
        updateRecord(values, false);
    }

    public void onError(int status) {
        // After stop, the IOException from the cancelled call ends here without overwriting the
        // row.
        if (cancelled) return;
        Logger.logDebugTagged("DownloadTask", "Download Error!!!");
        ContentValues values = new ContentValues();
        values.put("time_stamp", System.currentTimeMillis());
        values.put("status", status);
        updateRecord(values, false);
    }

    public void onStatusChanged(int status) {
        // Only 400, 450 and 490 stop the task; every other status is ignored. The untagged
        // timestamp write then triggers another sync.
        switch (status) {
            case 400:
            case 450:
            case 490:
                stop();
                ContentValues values = new ContentValues();
                values.put("time_stamp", System.currentTimeMillis());
                updateRecord(values, false);
                break;
        }
    }
}
