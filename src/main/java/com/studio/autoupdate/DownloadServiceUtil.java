/*
 * Runs one background download per URL and reports progress through a DefaultProgressListener.
 * download registers a DownloadThread in the shared sTasks map under its URL and starts it.
 * stopDownload removes the entry and raises the thread's stop flag. The thread removes its own
 * entry when it ends, whether it finished, stopped or failed. Every access to sTasks is
 * synchronized on the map itself, and the bind and unbind calls only hold or clear a token
 * wrapping the application context.
 */
package com.studio.autoupdate;

import android.content.Context;

import com.studio.autoupdate.download.DefaultProgressListener;
import com.studio.autoupdate.download.DownloadFile;
import com.studio.autoupdate.download.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 新版本安装包下载: 每个地址一个下载线程, 进度通过 DefaultProgressListener 回调
 * (状态 1 下载中, 4 已停止, 5 下载完成)
 */
public class DownloadServiceUtil {
    private static final String TAG = "DownloadServiceUtil";
    /**
     * Set by bindToService and cleared only by unbindFromService with that same token; a later
     * bind replaces it, so an older token can no longer clear it.
     */
    private static DownloadServiceToken sToken;
    /**
     * Keyed by URL, so at most one thread runs per URL. Entries are added in download and removed
     * either by stopDownload or by the finishing thread itself.
     */
    private static final Map<String, DownloadThread> sTasks = new HashMap<>();

    public static class DownloadServiceToken {
        final Context context;

        DownloadServiceToken(Context context) {
            this.context = context;
        }
    }

    public static boolean isInitialized() {
        return sToken != null;
    }

    public static DownloadServiceToken bindToService(Context context) {
        sToken = new DownloadServiceToken(context.getApplicationContext());
        return sToken;
    }

    public static void unbindFromService(DownloadServiceToken token) {
        // Identity comparison: a stale token from an earlier bind leaves the current one in place.
        if (token != null && token == sToken) {
            sToken = null;
        }
    }

    public static void download(String url, String path, DefaultProgressListener listener) {
        synchronized (sTasks) {
            // A second request for a URL already in the map is ignored even if its path or
            // listener differ, so only the first listener gets events.
            if (sTasks.containsKey(url)) {
                return;
            }
            DownloadThread thread = new DownloadThread(new DownloadFile(url, path), listener);
            sTasks.put(url, thread);
            thread.start();
        }
    }

    public static void stopDownload(String url) {
        synchronized (sTasks) {
            // Removing the entry right away lets a new download of the same URL start while the
            // old thread is still winding down.
            DownloadThread thread = sTasks.remove(url);
            if (thread != null) {
                // The thread reads the flag at its next loop check, so at most the current chunk
                // is still written before it reports status 4.
                thread.stopped = true;
            }
        }
    }

    private static class DownloadThread extends Thread {
        private final DownloadFile file;
        private final DefaultProgressListener listener;
        volatile boolean stopped;

        DownloadThread(DownloadFile file, DefaultProgressListener listener) {
            this.file = file;
            this.listener = listener;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(file.getUrl()).openConnection();
                connection.setConnectTimeout(16 * 1000);
                connection.setReadTimeout(16 * 1000);
                int code = connection.getResponseCode();
                // Any status outside 200 to 299, such as 404, becomes an IOException and is
                // reported through onError.
                if (code < 200 || code >= 300) {
                    throw new java.io.IOException("http " + code);
                }
                // getContentLength returns -1 when the length is unknown; clamping to at least 1
                // keeps the percent division from dividing by zero.
                file.setFileSize(Math.max(1, connection.getContentLength()));
                File target = new File(file.getPath());
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int len;
                int lastPercent = -1;
                try {
                    while (!stopped && (len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        file.setHaveRead(file.getHaveRead() + len);
                        // Example: with a size of 100000, the first 8192-byte chunk gives 8192 *
                        // 100 / 100000 = 8. The product is a long, so large files do not overflow.
                        int percent = (int) (file.getHaveRead() * 100 / file.getFileSize());
                        // Status 1 is sent only when the whole percent changes, not once per
                        // chunk.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.onProgressChanged(file, 1);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // Reached only when the loop ends without an exception: 4 if it was stopped, 5 if
                // the stream reached its end.
                listener.onProgressChanged(file, stopped ? 4 : 5);
            } catch (Exception e) {
                Logger.debug(TAG, "download failed: " + e);
                // Every failure (connection, HTTP status, file or stream) becomes error type 1,
                // and no status 4 or 5 follows it.
                listener.onError(file, 1);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                synchronized (sTasks) {
                    // Removes only its own entry. After a stopDownload and a new download of the
                    // same URL, the map already holds the newer thread, which must stay.
                    if (sTasks.get(file.getUrl()) == this) {
                        sTasks.remove(file.getUrl());
                    }
                }
            }
        }
    }
}
