/*
 * Downloads an app package from the row's url into the recommend directory, as the package's file
 * name plus .apk. Progress and outcome are reported through the base class. A non-success response
 * records 400. An IOException records 400 when the network is up and 198 when it is not.
 */
package com.lanbetec.ktv.service.download;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lanbetec.ktv.basics.AppInfo;
import com.lanbetec.ktv.utils.AppDirs;
import com.lanbetec.ktv.utils.CommonUtils;
import com.lanbetec.ktv.utils.PackageNames;
import com.lanbetec.ktv.provider.download.recommend.RecommendDownloadUri;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class RecommendDownloadTask extends DownloadTask {
    private String url;
    private String packageName;
    private String name;
    private final Handler handler;
    private final NotificationManager notificationManager;

    public RecommendDownloadTask(ContentResolver resolver, Cursor c, long taskId) {
        super(resolver, c, taskId);
        handler = new Handler(Looper.getMainLooper());
        notificationManager = (NotificationManager) AppInfo.application
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void readFromCursor(Cursor c) {
        url = c.getString(c.getColumnIndex("url"));
        packageName = c.getString(c.getColumnIndex("packageName"));
        name = c.getString(c.getColumnIndex("name"));
    }

    @Override
    protected Uri getUri() {
        return RecommendDownloadUri.CONTENT_URI;
    }

    @Override
    public void run() {
        InputStream is = null;
        FileOutputStream fos = null;
        Response response;
        try {
            response = OkHttpUtils.get().url(url).tag(hashCode()).build().execute();

            // 8 << 10 is 8192 bytes per read.
            byte[] buf = new byte[8 << 10];
            try {
                if (!response.isSuccessful()) {
                    onError(400);
                    return;
                }
                is = response.body().byteStream();
                // OkHttp reports -1 when the length is unknown, and the progress percentages below
                // depend on this value.
                final long total = response.body().contentLength();
                File out = AppDirs.getRecommendFile(PackageNames.toFileName(packageName) + ".apk");
                fos = new FileOutputStream(out);
                long sum = 0;
                while (true) {
                    int len = is.read(buf);
                    if (len == -1) break;
                    sum += len;
                    fos.write(buf, 0, len);
                    // Float math keeps sum*100 from overflowing a long. The cast truncates, so
                    // 4096 of 8192 bytes gives 50.
                    updateProgress((int) (sum * 100.0F / total));
                    // Cancellation is checked after each chunk. Returning skips onDone, and the
                    // finally block still closes the streams.
                    if (cancelled) return;
                }
                fos.flush();
                onDone();
            } finally {
                try {
                    // Close errors are ignored so cleanup cannot replace the recorded result.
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
            // A network check picks the status. 198 stays below 200, so the row stays among
            // unfinished rows.
            onError(CommonUtils.isNetworkAvailable() ? 400 : 198);
        }
    }

    @Override
    protected void onProgress(int progress) {
    }
}
