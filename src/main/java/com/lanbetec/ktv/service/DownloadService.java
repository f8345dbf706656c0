/*
 * Runs as an unbound service that turns download table rows into running download tasks. On
 * creation it posts one sync of both tables to a worker thread, then registers a single change
 * listener for both tables. Each sync queries unfinished rows, starts tasks for new ids, passes
 * the current status to existing tasks, and stops tasks whose rows have left the result. The
 * static running flag shows whether the service is alive. onDestroy stops every task and shuts
 * down the thread pool.
 */
package com.lanbetec.ktv.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.lanbetec.ktv.basics.HandlerModel;
import com.lanbetec.ktv.provider.DataChangeListener;
import com.lanbetec.ktv.provider.download.SongDownloadUri;
import com.lanbetec.ktv.provider.download.recommend.RecommendDownloadUri;
import com.lanbetec.ktv.service.download.DownloadTask;
import com.lanbetec.ktv.service.download.RecommendDownloadTask;
import com.lanbetec.ktv.service.download.SongDownloadTask;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

/**
 * Keeps one running DownloadTask per unfinished row of the song and recommend download tables,
 * starting and stopping tasks as the rows change.
 */
public class DownloadService extends Service {
    public static boolean running = false;
    private final ExecutorService executor;
    private HandlerModel taskRunner;
    private final LongSparseArray<DownloadTask> songTasks;
    private final LongSparseArray<DownloadTask> recommendTasks;
    /**
     * Scratch set reused by each sync. It is filled with all current task ids, loses each id still
     * found in the query, and what remains is stopped. It is cleared at the end, and one set
     * serves both tables.
     */
    private final Set<Long> pendingIds;
    private final DataChangeListener changeListener;

    public DownloadService() {
        // With core size 0 and a SynchronousQueue, each submit reuses an idle thread or creates a
        // new one, so no task waits in a queue. Idle threads end after 60 seconds.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), Util.threadFactory("DownloadTask", false));
        songTasks = new LongSparseArray<>(0);
        recommendTasks = new LongSparseArray<>(0);
        pendingIds = new HashSet<>();
        changeListener = new DataChangeListener() {
            // Only the three oldest unfinished rows by time_stamp are returned. A task whose row
            // falls outside those three is stopped, so at most three tasks per table remain after
            // a sync.
            final String sortOrder = "time_stamp ASC LIMIT 3";

            @Override
            public void onChange(Uri uri, long id, int code, String tag, int flags) {
                // ignore self
                if ("update_self".equals(tag)) return;

                List<String> list = uri.getPathSegments();
                if (list.isEmpty()) return;
                String tableName = list.get(0);
                LongSparseArray<DownloadTask> tasks;
                Uri targetUri = null;
                // The first path segment picks the table. Any other table leaves targetUri null,
                // and the sync returns.
                if ("recommend_download".equals(tableName)) {
                    targetUri = RecommendDownloadUri.CONTENT_URI;
                    tasks = recommendTasks;
                } else if ("song_download".equals(tableName)) {
                    targetUri = SongDownloadUri.CONTENT_URI;
                    tasks = songTasks;
                } else {
                    tasks = null;
                }
                if (targetUri == null) return;
                // status<200 selects unfinished rows. onDone writes 200 and an online failure
                // writes 400, so those rows leave the result. An offline failure writes 198, which
                // keeps the row selected.
                Cursor c = getContentResolver().query(targetUri, null,
                        "status<?",
                        new String[]{"200"},
                        sortOrder);
                if (c == null) return;
                String idColumn = "_id";
                int idIndex = c.getColumnIndexOrThrow(idColumn);
                int statusIndex = c.getColumnIndexOrThrow("status");
                // Every current id starts as a candidate for stopping.
                int end = tasks.size();
                for (int i = 0; i < end; i++) {
                    pendingIds.add(tasks.keyAt(i));
                }
                while (c.moveToNext()) {
                    long taskId = c.getLong(idIndex);
                    int status = c.getInt(statusIndex);
                    DownloadTask task = tasks.get(taskId);
                    // A new id gets a task of the table's type. start marks the row 192 with the
                    // update_self tag, so that write does not trigger another sync.
                    if (task == null) {
                        if (tasks == songTasks) {
                            task = new SongDownloadTask(getContentResolver(), c, taskId);
                        } else if (tasks == recommendTasks) {
                            task = new RecommendDownloadTask(getContentResolver(), c, taskId);
                        } else {
                            continue;
                        }
                        task.start(executor);
                        tasks.put(taskId, task);
                    } else {
                        // A task still listed is kept and receives the row's current status, which
                        // may stop it for 400, 450 or 490.
                        pendingIds.remove(taskId);
                        task.onStatusChanged(status);
                    }
                }
                // The cursor is closed before stopping tasks because every later step uses only
                // the task map.
                c.close();
                // stop running tasks that no longer appear in the query result
                for (Long pendingId : pendingIds) {
                    long taskId = pendingId;
                    DownloadTask task = tasks.get(taskId);
                    if (task == null) continue;
                    task.stop();
                    tasks.delete(taskId);
                }
                pendingIds.clear();
            }
        };

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;

        taskRunner = new HandlerModel();
        // The first sync runs on the worker, with null tags, for both tables. An exception there
        // is printed and does not stop registration.
        taskRunner.postToWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    changeListener.onChange(SongDownloadUri.CONTENT_URI, -1L, -1, null, -1);
                    changeListener.onChange(RecommendDownloadUri.CONTENT_URI, -1L, -1, null, -1);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        });
        try {
            // A failure to register is swallowed, and the service keeps running without change
            // callbacks.
            taskRunner.registerObserver(changeListener, SongDownloadUri.CONTENT_URI);
            taskRunner.registerObserver(changeListener, RecommendDownloadUri.CONTENT_URI);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        taskRunner.release();
        for (int i = 0; i < songTasks.size(); i++) {
            songTasks.valueAt(i).stop();
        }
        for (int i = 0; i < recommendTasks.size(); i++) {
            recommendTasks.valueAt(i).stop();
        }
        songTasks.clear();
        recommendTasks.clear();
        // shutdownNow interrupts pool threads still running downloads. The tasks were already
        // stopped above.
        executor.shutdownNow();
        super.onDestroy();
    }
}
