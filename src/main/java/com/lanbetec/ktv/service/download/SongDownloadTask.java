/*
 * Downloads a song from the row's url into the download directory, under a file named by its
 * hashKey. It follows the same flow as the recommend task: a tagged request, an 8 KB chunked copy
 * with throttled progress, onDone on completion, and onError with 400 or 198 on failure.
 */
package com.lanbetec.ktv.service.download;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.lanbetec.ktv.provider.download.SongDownloadUri;
import com.lanbetec.ktv.utils.AppDirs;
import com.lanbetec.ktv.utils.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class SongDownloadTask extends DownloadTask {
    private String url;
    private String hashKey;

    public SongDownloadTask(ContentResolver resolver, Cursor c, long taskId) {
        super(resolver, c, taskId);
    }

    @Override
    protected void readFromCursor(Cursor c) {
        url = c.getString(c.getColumnIndex("url"));
        hashKey = c.getString(c.getColumnIndex("hashKey"));
    }

    @Override
    protected Uri getUri() {
        // Every row write from this task goes to this URI plus the row id, carrying hashKey in the
        // tag query parameter.
        return SongDownloadUri.CONTENT_URI.buildUpon()
                .appendQueryParameter("tag", hashKey)
                .build();
    }

    @Override
    public void run() {
        InputStream is = null;
        FileOutputStream fos = null;
        Response response;
        try {
            response = OkHttpUtils.get().url(url).tag(hashCode()).build().execute();
            byte[] buf = new byte[8 << 10];
            try {
                if (!response.isSuccessful()) {
                    onError(400);
                    return;
                }
                is = response.body().byteStream();
                final long total = response.body().contentLength();
                // FileOutputStream truncates an existing file, so a second download with the same
                // hashKey replaces the first.
                File out = AppDirs.getDownloadFile(hashKey);
                fos = new FileOutputStream(out);
                long sum = 0L;
                while (true) {
                    int len = is.read(buf);
                    if (len == -1) break;
                    sum += len;
                    fos.write(buf, 0, len);
                    // Truncating percentage: 3000 of 12000 bytes gives 25. updateProgress writes
                    // at most once per second.
                    updateProgress((int) (sum * 100.0F / total));
                    // A stopped task returns here without calling onDone, and its file stays
                    // partly written.
                    if (cancelled) return;
                }
                fos.flush();
                onDone();
            } finally {
                try {
                    response.body().close();
                    if (is != null) is.close();
                } catch (IOException ignored) {
                }
                try {
                    if (fos != null) fos.close();
                } catch (IOException ignored) {
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // 198 is recorded when there is no network and 400 otherwise. onError ignores both
            // once the task was stopped.
            onError(CommonUtils.isNetworkAvailable() ? 400 : 198);
        }
    }

}
