/*
 * Runs a bound Android service that accepts ringtone download tasks and handles them one at a time
 * on a background HandlerThread. addDownloadTask puts tasks into taskQueue and notifies its
 * monitor. The worker loop in DownloadHandler waits on that monitor and takes the oldest task. It
 * then either moves an already downloaded file into place or passes the task to a
 * NormalDownloadExecutor built with progressListener. The progressListener callbacks keep
 * progressMap, the RingtoneDao records and the listchanged and load_down broadcasts in step, and
 * on success they resume the last task in pausedTasks. onDestroy clears the queue, then enqueues a
 * task with ring id quit to end the worker loop before stopping the thread.
 */
package com.zaltatro.android.ringtone.down;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.model.ProgressStatus;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.RingtoneSettingHelper;
import com.zaltatro.android.ringtone.util.StorageUtils;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.apm.util.ApmCodeUtil;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.TrackEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class DownloadServiceImpl extends Service implements DownloadController {
    /**
     * Running tasks that addDownloadTask set aside when a new task arrived; onSuccess takes
     * entries from the end, so the most recently set aside task resumes first.
     */
    private List<DownloadTask> pausedTasks;
    /**
     * FIFO queue read by the worker loop; its monitor is also used for wait/notify and guards most
     * writes to currentTask.
     */
    private List<DownloadTask> taskQueue;
    /**
     * Set by the worker when a task starts and cleared by the success, pause and failure
     * callbacks, so a non-null value means a task is in progress.
     */
    private DownloadTask currentTask;
    private IBinder binder = new DownloadBinder(this);
    /**
     * In-memory status and progress per ring id, filled by the callbacks and lazily from the
     * database in getProgressStatus.
     */
    private Map<String, ProgressStatus> progressMap = new HashMap<String, ProgressStatus>();
    /**
     * Changed through setUiVisible; when false, pause and failure also send a load_down broadcast,
     * and when true the failure toast is shown.
     */
    private boolean uiVisible = true;
    private int downloadCount = 1;

    private HandlerThread handlerThread;
    private DownloadHandler workHandler;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * service; onFailure uses it to show toasts from there.
     */
    private Handler mainHandler = new Handler();
    /**
     * Callbacks passed to every NormalDownloadExecutor this service creates; the worker loop also
     * calls onSuccess directly when a file is already present.
     */
    public DownloadCallback progressListener = new DownloadCallback() {

        @Override
        public void onProgress(Ringtone ringtone, int progress) {
            Logger.logDebugTagged("DownloadService", ringtone.getSong() + "  progress " + progress);
            try {
                // Records status 1 with the new percentage, then tells lists to refresh and sends
                // the ringtone with setting state 4. Any exception is swallowed, so a failed
                // broadcast or database write does not reach the caller.
                updateProgress(ringtone.getId(), 1, progress);
                Intent intent = new Intent("com.zaltatro.android.movecall.single.music.listchanged");
                sendBroadcast(intent);
                if (ringtone != null) {
                    Intent ddownloadIntent = new Intent("com.zaltatro.android.movecall.single.ringtone.load_down");
                    Bundle ddownloadBundle = new Bundle();
                    ringtone.setmSettingState(4);
                    ringtone.setProgress(progress);
                    ddownloadBundle.putSerializable("com.zaltatro.android.ringtone.down_state", ringtone);
                    ddownloadIntent.putExtras(ddownloadBundle);
                    sendBroadcast(ddownloadIntent);
                    RingtoneDao.updateSongState(DownloadServiceImpl.this, ringtone, 4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onSuccess(Ringtone ringtone, int progress) {
            // Clearing currentTask means the next addDownloadTask queues its task without setting
            // this one aside.
            synchronized (taskQueue) {
                currentTask = null;
            }
            updateProgress(ringtone.getId(), 3, 100);
            RingtonePrefs.setDownloadMark(DownloadServiceImpl.this, 1);
            // Update the stored record first; insert it when nothing was updated
            if (RingtoneDao.updateSongProgress(DownloadServiceImpl.this, ringtone, progress, 1) == 0) {
                RingtoneDao.insertSong(DownloadServiceImpl.this, ringtone, progress, 1);
                Logger.logDebugTagged("test", "DownloadStatusMark.DOWN_SUCCESS = 1");
            }
            try {
                // Asks the media scanner to index the finished file; a failure here is only
                // printed and does not stop the rest of the success handling.
                MediaScannerConnection.scanFile(KGRingApplication.getContext(), new String[]{
                        ringtone.getFilePath()
                }, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            StatisticsUtil.onEvent(DownloadServiceImpl.this, "Download_ringtone_success");

            try {
                // Analytics are reported only when down_fo_type is positive; an empty fo falls
                // back to the path held by PathStack.
                if (ringtone.down_fo_type > 0) {
                    if (TextUtils.isEmpty(ringtone.fo)) {
                        ringtone.fo = PathStack.getInstance().getPath();
                    }

                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.DOWNLOAD_EVENT)
                            .setSongType(ringtone.getDuration() + "").setIntVar1(ringtone.getId())
                            .setSongHash(ringtone.kg_hash).setEventSource(Ringtone.getRingSource(ringtone)).setFromSource(ringtone.fo)
                            .setStyle(ringtone.sty).setSongName(ringtone.getSong()).setStringVar2(ringtone.svar2));

                    ApmReporter.report(ApmEvent.ringDownload);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent("com.zaltatro.android.movecall.single.music.listchanged");
            sendBroadcast(intent);
            // Setting state 1 is attached to the ringtone before it is broadcast, so receivers see
            // the finished state.
            ringtone.setmSettingState(1);
            Intent doneloadIntent = new Intent("com.zaltatro.android.movecall.single.ringtone.load_down");
            Bundle doneloadBundle = new Bundle();
            doneloadBundle.putSerializable("com.zaltatro.android.ringtone.down_state", ringtone);
            doneloadIntent.putExtras(doneloadBundle);
            sendBroadcast(doneloadIntent);

            EventData eventData = new EventData(57);
            eventData.payload = ringtone;
            EventHelper.postEvent(eventData);

            // Ringtone settings are applied only when getIsRingOrpackage() is 1.
            if (ringtone.getIsRingOrpackage() == 1) {
                RingtoneSettingHelper.setRingtoneSettings(DownloadServiceImpl.this, ringtone);
            }

            // Resume the most recently paused task
            if (pausedTasks.size() > 0) {
                // Example: with pausedTasks [A, B], B is removed and resumed. Its action is reset
                // to 0 before re-adding, and because currentTask is already null, addDownloadTask
                // queues it without setting anything aside.
                DownloadTask presentTask = pausedTasks.remove(pausedTasks.size() - 1);
                presentTask.setAction(0);
                addDownloadTask(presentTask);
            }

            return true;
        }

        @Override
        public void onPause(Ringtone ringtone, int progress, int size) {
            Logger.logDebugTagged("DownloadService", "onPause" + ringtone.getSong() + "  progress " + progress + "  size " + size);

            // Pausing records status 2 with the progress and stores the size under database state
            // 7; currentTask is cleared first so a new task can start.
            synchronized (taskQueue) {
                currentTask = null;
            }
            updateProgress(ringtone.getId(), 2, progress);

            if (RingtoneDao.updateSongProgress(DownloadServiceImpl.this, ringtone, size, 7) == 0) {
                RingtoneDao.insertSong(DownloadServiceImpl.this, ringtone, size, 7);
            }

            Intent intent = new Intent("com.zaltatro.android.movecall.single.music.listchanged");
            sendBroadcast(intent);
            // The load_down broadcast with setting state 7 is sent only while the UI is not
            // visible.
            if (!uiVisible && ringtone != null) {
                ringtone.setmSettingState(7);
                Intent ddownloadIntent = new Intent("com.zaltatro.android.movecall.single.ringtone.load_down");
                Bundle ddownloadBundle = new Bundle();
                ddownloadBundle.putSerializable("com.zaltatro.android.ringtone.down_state", ringtone);
                ddownloadIntent.putExtras(ddownloadBundle);
                sendBroadcast(ddownloadIntent);
            }
        }

        @Override
        public void onDownloading(Ringtone ringtone, int progress, int size) {
            // Stores the byte size under database state 0, then reuses onProgress for the status,
            // broadcasts and state 4, so each call writes the database twice.
            if (RingtoneDao.updateSongProgress(DownloadServiceImpl.this, ringtone, size, 0) == 0) {
                RingtoneDao.insertSong(DownloadServiceImpl.this, ringtone, size, 0);
            }
            onProgress(ringtone, progress);
        }

        @Override
        public void onFailure(Ringtone ringtone, int progress, Exception e) {
            Logger.logDebugTagged("DownloadService", "onFail");

            synchronized (taskQueue) {
                currentTask = null;
            }

            StatisticsUtil.onEventWithValue(DownloadServiceImpl.this, "Download_failed_detail", e.getMessage());

            // The APM error code is derived from the exception and reported together with the
            // event.
            int code = ApmCodeUtil.getErrorCode(e);
            ApmReporter.reportCode(ApmEvent.ringDownload, code, "00");

            // Failure leaves status 4 with the last progress, and it stays in progressMap until it
            // is removed or the task is added again.
            updateProgress(ringtone.getId(), 4, progress);
            // The toast is posted to mainHandler, and the state and visibility checks run there,
            // at the time the toast would show.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ringtone.getState() != 0 && uiVisible) {
                        Toast.makeText(DownloadServiceImpl.this, ringtone.getSong() + getString(R.string.ringtone_download_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // When the UI is hidden, a load_down broadcast with setting state 6 is sent.
            if (!uiVisible && ringtone != null) {
                ringtone.setmSettingState(6);
                Intent ddownloadIntent = new Intent("com.zaltatro.android.movecall.single.ringtone.load_down");
                Bundle ddownloadBundle = new Bundle();
                ddownloadBundle.putSerializable("com.zaltatro.android.ringtone.down_state", ringtone);
                ddownloadIntent.putExtras(ddownloadBundle);
                sendBroadcast(ddownloadIntent);
            }
        }

        @Override
        public void onStart(Ringtone ringtone) {
            Logger.logDebugTagged("DownloadService", "onStrat");
        }
    };

    /**
     * Puts a fresh ProgressStatus object each time, so an object returned earlier by
     * getProgressStatus does not see later changes made here.
     */
    private void updateProgress(String fullPath, int state, int progress) {
        ProgressStatus progressStatus = new ProgressStatus();
        progressStatus.setProgress(progress);
        progressStatus.setStatus(state);
        progressMap.put(fullPath, progressStatus);
    }

    /**
     * Worker that runs the download loop on handlerThread's looper.
     */
    private class DownloadHandler extends Handler {

        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Entered once, from the message sent in onCreate, and it keeps the handler thread
            // busy until a quit task arrives.
            while (true) {
                DownloadTask task = null;
                synchronized (taskQueue) {
                    // wait releases the monitor until addDownloadTask calls notify; the
                    // surrounding while checks again after any wake-up or interrupt.
                    while (taskQueue.size() == 0) {
                        try {
                            taskQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    task = taskQueue.remove(0);
                    // This break leaves the outer while(true), not just the synchronized block,
                    // ending the worker.
                    if ("quit".equals(task.getRingId())) {
                        break;
                    }
                }
                Logger.logDebugTagged("DownloadService", "ringName" + task.getRingtone().getSong() + "  progress" + task.getRingtone().getProgress());

                currentTask = task;
                Ringtone ringtone = task.getRingtone();
                // Called before the path, size and status are read below, so those checks see
                // whatever it loads into the ringtone.
                RingtoneDao.loadDownloadInfo(ringtone);
                Logger.logDebugTagged("hzd", "task " + ringtone.getSong() + "  ring path :===" + ringtone.getFilePath() + "   size ==== " + ringtone.getSize());
                String path = ringtone.getFilePath();
                File file = null;
                // new File(null) throws NullPointerException; the empty catch leaves file null,
                // which sends the task to startDownload.
                try {
                    file = new File(path);
                } catch (Exception e) {
                }

                // An existing file with status 0, 6 or 7 goes straight to the executor, keeping
                // its path. Status 1 moves the file and reports success. Any other status, or no
                // file, goes through startDownload.
                if (file != null && file.exists()) {
                    Logger.logDebugTagged("hzd", "file exist");
                    File dir = new File(StoragePaths.RINGTONE_DIR);
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    if (ringtone.getStatus() == 0 || ringtone.getStatus() == 6 || ringtone.getStatus() == 7) {
                        File dir2 = new File(StoragePaths.RINGTONE_DIR);
                        if (dir2 != null && !dir2.exists()) {
                            dir2.mkdirs();
                        }
                        // If the standard file name is already recorded for a different ringtone
                        // id, a unique path is used so the two records do not share one file.
                        File newFile = StorageUtils.buildRingtoneFile(dir, task.getRingtone());
                        Ringtone DefaultRing = RingtoneDao.getRingtoneByPath(DownloadServiceImpl.this,
                                newFile.getAbsolutePath());
                        if (DefaultRing != null && !TextUtils.equals(DefaultRing.getId(), task.getRingtone()
                                .getId())) {
                            File newRingFile = StorageUtils.buildUniqueRingtoneFile(dir2, task.getRingtone());
                            Logger.logDebugTagged("DownloadService", " DefaultFile.getAbsolutePath()) != null newRingFilePath=" + newRingFile.getAbsolutePath());
                            if (newRingFile != null) {
                                task.getRingtone().setFilePath(newRingFile.getAbsolutePath());
                            }
                        }
                        new NormalDownloadExecutor(DownloadServiceImpl.this, progressListener).execute(task);
                    } else if (ringtone.getStatus() == 1) {
                        // Already downloaded: move the existing file into place and report success
                        File newFile = StorageUtils.buildRingtoneFile(dir, ringtone);

                        Ringtone DefaultRing = RingtoneDao.getRingtoneByPath(DownloadServiceImpl.this,
                                newFile.getAbsolutePath());
                        if (DefaultRing != null && !TextUtils.equals(DefaultRing.getId(), task.getRingtone()
                                .getId())) {
                            newFile = StorageUtils.buildUniqueRingtoneFile(dir, ringtone);
                            ringtone.setFilePath(newFile.getAbsolutePath());
                            Logger.logDebugTagged("DownloadService", "file.exists() getRingtoneByPath!= null newFile =" + newFile.getAbsolutePath());
                        }
                        Logger.logDebugTagged("DownloadService", "newFile =" + newFile.getAbsolutePath());
                        // Moves the present file to the name worked out above, and the ringtone
                        // then records that path.
                        file.renameTo(newFile);
                        ringtone.setFilePath(newFile.getAbsolutePath());
                        updateProgress(task.getRingId(), 3, 100);
                        // The size is stored as an int.
                        if (RingtoneDao.updateSongProgress(DownloadServiceImpl.this, ringtone, (int) ringtone.getSize(), 1) == 0) {
                            RingtoneDao.insertSong(DownloadServiceImpl.this, ringtone, (int) ringtone.getSize(), 1);
                        }
                        RingtoneDao.markDownloaded(DownloadServiceImpl.this, ringtone.getId());
                        RingtonePrefs.setDownloadMark(DownloadServiceImpl.this, 1);
                        Intent intent = new Intent("com.zaltatro.android.movecall.single.music.listchanged");
                        sendBroadcast(intent);
                        // The task's own listener gets onStart and onSuccess at 100.
                        // progressListener.onSuccess then runs the shared success path, which also
                        // resumes a set-aside task.
                        if (task != null && task.getListener() != null) {
                            task.getListener().onStart(ringtone);
                            task.getListener().onSuccess(ringtone, 100);
                        }
                        progressListener.onSuccess(ringtone, 100);

                        // progressListener.onSuccess has already broadcast load_down; this extra
                        // broadcast is sent only when getIsRingOrpackage() is not 1.
                        if (ringtone.getIsRingOrpackage() != 1 && ringtone != null) {
                            ringtone.setmSettingState(1);
                            Intent doneloadIntent = new Intent("com.zaltatro.android.movecall.single.ringtone.load_down");
                            Bundle doneloadBundle = new Bundle();
                            doneloadBundle.putSerializable("com.zaltatro.android.ringtone.down_state", ringtone);
                            doneloadIntent.putExtras(doneloadBundle);
                            sendBroadcast(doneloadIntent);
                        }

                    } else {
                        startDownload(task);
                    }

                } else {
                    startDownload(task);
                }
            }
            Logger.logDebugTagged("DownloadService", "quit");
        }
    }

    /**
     * Starts a fresh download. It broadcasts setting state 3, stores progress -1 under database
     * state 0, makes sure the ringtone directory exists, and avoids a path already recorded for
     * another ringtone before handing the task to the executor.
     */
    private void startDownload(DownloadTask task) {
        if (task.getRingtone() != null) {
            Ringtone ringtone = task.getRingtone();
            task.getRingtone().setmSettingState(3);
            Intent ddownloadIntent = new Intent("com.zaltatro.android.movecall.single.ringtone.load_down");
            Bundle ddownloadBundle = new Bundle();
            ddownloadBundle.putSerializable("com.zaltatro.android.ringtone.down_state", task.getRingtone());
            ddownloadIntent.putExtras(ddownloadBundle);
            try {
                sendBroadcast(ddownloadIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (RingtoneDao.updateSongProgress(DownloadServiceImpl.this, ringtone, -1, 0) == 0) {
                RingtoneDao.insertSong(DownloadServiceImpl.this, ringtone, -1, 0);
            }
        }

        Logger.logDebugTagged("DownloadService", "   !file.exists()  task.getRingtone().setFilePath" +
                task.getRingtone().getFilePath() + "   size " + task.getRingtone().getSize());
        File dir = new File(StoragePaths.RINGTONE_DIR);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }

        File newFile = StorageUtils.buildRingtoneFile(dir, task.getRingtone());
        Ringtone DefaultRing = RingtoneDao.getRingtoneByPath(DownloadServiceImpl.this, newFile.getAbsolutePath());
        if (DefaultRing != null && !TextUtils.equals(DefaultRing.getId(), task.getRingtone().getId())) {
            File newRingFile = StorageUtils.buildUniqueRingtoneFile(dir, task.getRingtone());
            Logger.logDebugTagged("DownloadService", " DefaultFile.getAbsolutePath()) != null newRingFilePath=" + newRingFile.getAbsolutePath());
            if (newRingFile != null) {
                task.getRingtone().setFilePath(newRingFile.getAbsolutePath());
            }
        }
        new NormalDownloadExecutor(this, progressListener).execute(task);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        taskQueue = new ArrayList<DownloadTask>();
        pausedTasks = new ArrayList<DownloadTask>();

        handlerThread = new HandlerThread(DownloadServiceImpl.class.getSimpleName() + "$DownloadHandler");
        handlerThread.start();

        workHandler = new DownloadHandler(handlerThread.getLooper());
        workHandler.sendEmptyMessage(0);
    }

    /**
     * Gives bound clients the controller; detach, called from onDestroy, makes getService return
     * null for any client still holding the binder.
     */
    public static class DownloadBinder extends Binder {

        DownloadController service;

        DownloadBinder(DownloadController service) {
            this.service = service;
        }

        public DownloadController getService() {
            return service;
        }

        void detach() {
            this.service = null;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void addDownloadTask(DownloadTask task) {
        Log.d("DownloadService", "addDownloadTask");
        if (currentTask != null) {
            currentTask.setAction(1);
            pausedTasks.add(currentTask);
            for (DownloadTask pausedTask : pausedTasks) {
                // Removes only the first match and breaks at once, so the list is not changed
                // while the for-each keeps iterating.
                if (pausedTask.getRingId().equals(task.getRingId())) {
                    pausedTasks.remove(pausedTask);
                    break;
                }
            }
            Logger.logDebugTagged("test", "如果有下载就先暂停下载，并发送广播更新界面");
        }
        synchronized (taskQueue) {
            if (currentTask != null && currentTask.getRingId().equals(task.getRingId())) {
                currentTask.setAction(0);
            } else {
                // A new id gets status 1 with progress 0; a known id keeps its progress and only
                // changes status to 1.
                if (!progressMap.containsKey(task.getRingId())) {
                    updateProgress(task.getRingId(), 1, 0);
                } else {
                    ProgressStatus percent = progressMap.get(task.getRingId());
                    percent.setStatus(1);
                }

                Intent intent1 = new Intent("com.zaltatro.android.movecall.single.music.listchanged");
                sendBroadcast(intent1);
                taskQueue.add(task);
                // Wakes the worker waiting in handleMessage.
                taskQueue.notify();
            }
        }
    }

    @Override
    public ProgressStatus getProgressStatus(String ringId) {
        if (progressMap.containsKey(ringId)) {
            return progressMap.get(ringId);
        } else {
            int progressAll = RingtoneDao.getDownloadProgress(DownloadServiceImpl.this, ringId);
            Logger.logDebugTagged("test", "progress = " + progressAll);

            if (progressAll >= 100) {
                updateProgress(ringId, 3, 100);
            } else if (progressAll >= 0) {
                updateProgress(ringId, 2, progressAll);
            } else {
                updateProgress(ringId, 0, 0);
            }
            return progressMap.get(ringId);
        }
    }

    /**
     * Sets action 1 on the running task and drops everything queued; pausedTasks is left as it is.
     */
    public void cancelAll() {
        synchronized (taskQueue) {
            if (currentTask != null) {
                currentTask.setAction(1);
            }
            taskQueue.clear();
        }
    }

    @Override
    public void setUiVisible(boolean visible) {
        this.uiVisible = visible;
    }

    @Override
    public void onDestroy() {
        // cancelAll empties the queue first so the quit task is the next one the worker takes. The
        // handler's pending message is then removed, the looper quit, and the thread given up to
        // 500 ms to end.
        super.onDestroy();
        cancelAll();
        // A task with the ring id "quit" ends the worker loop
        DownloadTask task = new DownloadTask();
        task.setRingId("quit");
        addDownloadTask(task);
        synchronized (taskQueue) {
            if (workHandler != null) {
                workHandler.removeMessages(0);
            }
            if (handlerThread != null) {
                handlerThread.getLooper().quit();
                try {
                    handlerThread.join(500);
                } catch (InterruptedException e) {
                }
            }
        }
        workHandler = null;
        ((DownloadBinder) binder).detach();
        binder = null;
        currentTask = null;
    }

    @Override
    public void cancelTask(String id) {
        removeProgress(id);
        synchronized (taskQueue) {
            if (currentTask != null && currentTask.getRingId().equals(id)) {
                currentTask.setAction(1);
                if (RingtonePrefs.getPendingCallRingtone(this) == currentTask.getRingtone()) {
                    RingtonePrefs.setPendingCallRingtone(this, null);
                }
                if (RingtonePrefs.getPendingSmsRingtone(this) == currentTask.getRingtone()) {
                    RingtonePrefs.setPendingSmsRingtone(this, null);
                }
                if (RingtonePrefs.getPendingAlarmRingtone(this) == currentTask.getRingtone()) {
                    RingtonePrefs.setPendingAlarmRingtone(this, null);
                }
                if (RingtonePrefs.getPendingNotificationRingtone(this) == currentTask.getRingtone()) {
                    RingtonePrefs.setPendingNotificationRingtone(this, null);
                }
                return;
            }

            for (Iterator<DownloadTask> itr = taskQueue.iterator(); itr.hasNext(); ) {
                DownloadTask task = itr.next();
                if (task.getRingId().equals(id)) {
                    itr.remove();
                    return;
                }
            }
        }
        synchronized (pausedTasks) {
            for (Iterator<DownloadTask> itr = pausedTasks.iterator(); itr.hasNext(); ) {
                DownloadTask task = itr.next();
                if (task.getRingId().equals(id)) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * After removal, the next getProgressStatus for this id reloads the value from the database.
     */
    public void removeProgress(String id) {
        progressMap.remove(id);
    }

}
