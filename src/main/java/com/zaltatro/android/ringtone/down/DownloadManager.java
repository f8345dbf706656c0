/*
 * Downloads a url to a file over HTTP, one thread per url. startDownload puts a Worker into the
 * static running map before starting it, so a second request for the same url is ignored while the
 * first runs. The Worker copies bytes into the file, updates its DownloadInfo and reports each
 * chunk to the listener, then leaves the map, writes the record to storage on success and reports
 * the final state. getInfo reads the live record from the map, or else the stored one, and
 * cancelAll flags every Worker and empties the map.
 */
package com.zaltatro.android.ringtone.down;

import com.zaltatro.android.ringtone.callback.DownloadCallback;
import com.zaltatro.android.ringtone.callback.DownloadListener;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads a url to a file on a worker thread, keeps the record in its FileStorage and reports
 * to the listener: 3 下载中, 5 完成, 4 失败, 12 存储出错. Downloads under way are shared by every
 * manager, keyed by url.
 */
public class DownloadManager {
    private static final String tag = DownloadManager.class.getSimpleName();

    public static final int STATE_DOWNLOADING = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_SUCCEEDED = 5;
    public static final int STATE_STORAGE_ERROR = 12;

    /**
     * Shared by all managers and guarded by synchronizing on itself; holds one Worker per url from
     * start until its thread ends or cancelAll runs.
     */
    private static final Map<String, Worker> running = new HashMap<String, Worker>();

    private final FileStorage storage;
    private final boolean debug;

    public DownloadManager(FileStorage storage, boolean debug) {
        this.storage = storage;
        this.debug = debug;
    }

    public static boolean isDownloading(String url) {
        synchronized (running) {
            return running.containsKey(url);
        }
    }

    public void download(String url, String savePath, DownloadCallback callback) {
        startDownload(url, savePath, callback);
    }

    public void startDownload(String url, String savePath, DownloadListener listener) {
        synchronized (running) {
            // A url already downloading is not restarted, and the new listener is never told
            // anything.
            if (running.containsKey(url)) {
                return;
            }
            DownloadInfo info = new DownloadInfo();
            info.setKey(url);
            info.setFilePath(savePath);
            info.setFileName(new File(savePath).getName());
            Worker worker = new Worker(info, listener);
            // The Worker goes into the map before its thread starts, inside the lock, so
            // isDownloading is true as soon as this returns.
            running.put(url, worker);
            worker.start();
        }
    }

    /** The download under way for this url, else its stored record, else null. */
    public DownloadInfo getInfo(String url) {
        synchronized (running) {
            Worker worker = running.get(url);
            if (worker != null) {
                // Returns the object the Worker is still changing, so its byte count can grow
                // between reads.
                return worker.info;
            }
        }
        try {
            List<DownloadInfo> list = storage.query("key = ?", new String[]{url});
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception e) {
            log("query " + url + ": " + e);
        }
        return null;
    }

    public void cancelAll() {
        synchronized (running) {
            for (Worker worker : running.values()) {
                // A cancelled Worker stops at its next read and then tells neither storage nor the
                // listener.
                worker.cancelled = true;
            }
            running.clear();
        }
    }

    private void log(String msg) {
        if (debug) {
            Logger.logDebugTagged(tag, msg);
        }
    }

    private class Worker extends Thread {
        final DownloadInfo info;
        final DownloadListener listener;
        volatile boolean cancelled;

        Worker(DownloadInfo info, DownloadListener listener) {
            this.info = info;
            this.listener = listener;
        }

        @Override
        public void run() {
            int result;
            try {
                result = fetch();
            } catch (Exception e) {
                log("download " + info.getKey() + ": " + e);
                result = STATE_FAILED;
            }
            synchronized (running) {
                // Removes the entry only if it is still this Worker: after cancelAll a new Worker
                // may hold the same url, and that one must stay.
                if (running.get(info.getKey()) == this) {
                    running.remove(info.getKey());
                }
            }
            if (cancelled) {
                return;
            }
            info.setState(result);
            if (result == STATE_SUCCEEDED) {
                try {
                    // A record that update cannot find is inserted; any exception here turns
                    // success into state 12.
                    if (!storage.update(info)) {
                        storage.insert(info);
                    }
                } catch (Exception e) {
                    log("store " + info.getKey() + ": " + e);
                    result = STATE_STORAGE_ERROR;
                    info.setState(result);
                }
            }
            if (listener == null) {
                return;
            }
            if (result == STATE_SUCCEEDED) {
                // The final call uses onComplete for 5 and onFailed for 4 or 12, while progress
                // also arrives through onComplete with 3, so listeners must check the state.
                listener.onComplete(info, result);
            } else {
                listener.onFailed(info, result);
            }
        }

        private int fetch() throws Exception {
            HttpURLConnection conn = (HttpURLConnection) new URL(info.getKey()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            try {
                // Any status outside 200 to 299 fails; for example 404 / 100 is 4.
                if (conn.getResponseCode() / 100 != 2) {
                    return STATE_FAILED;
                }
                info.setFileSize(conn.getContentLength());
                info.setMimeType(conn.getContentType());
                File file = new File(info.getFilePath());
                if (file.getParentFile() != null) {
                    // If the folder cannot be made, opening the file below throws and the download
                    // ends with state 12.
                    file.getParentFile().mkdirs();
                }
                InputStream in = conn.getInputStream();
                OutputStream out;
                try {
                    out = new FileOutputStream(file);
                } catch (Exception e) {
                    in.close();
                    return STATE_STORAGE_ERROR;
                }
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    // cancelled is checked before each read of up to 8192 bytes; a cancelled loop
                    // still returns 5, but run drops it before storage or the listener see it.
                    while (!cancelled && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        info.setDownloaded(info.downloaded + n);
                        info.setState(STATE_DOWNLOADING);
                        if (listener != null) {
                            listener.onComplete(info, STATE_DOWNLOADING);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // With no Content-Length the size becomes the byte count; for example reads of
                // 8192, 8192 and 1000 give 17384.
                if (info.getFileSize() <= 0) {
                    info.setFileSize(info.downloaded);
                }
                return STATE_SUCCEEDED;
            } finally {
                conn.disconnect();
            }
        }
    }
}
