/*
 * Single shared entry point that sends APM events. report drops null events and any event sent
 * before AppConfig is initialized, and wraps the rest in a ReportTask. Sync events run that task
 * on the caller's thread; the others go to TaskDispatcher. The task may prepare the event, then
 * builds its params, logs them in debug mode and uploads a non-empty map with the app's version
 * code.
 */
package com.zaltatro.apmlib.event;

import com.zaltatro.apmlib.ApmLog;
import com.zaltatro.apmlib.common.AppConfig;
import com.zaltatro.apmlib.common.DeviceUtil;
import com.zaltatro.apmlib.event.upload.ReportUploader;
import com.zaltatro.apmlib.event.upload.TaskDispatcher;

import java.util.HashMap;

/**
 * APM EventReporter
 */

public class EventReporter {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile EventReporter instance;

    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter();
                }
            }
        }

        return instance;
    }

    private EventReporter() {
    }

    public void report(BaseEvent event) {
        // Dropped events are not queued, so nothing reported before initialization is ever
        // uploaded.
        if (AppConfig.isInitialized() && event != null) {
            dispatch(event);
        }
    }

    private void dispatch(BaseEvent event) {
        ReportTask task = new ReportTask(event);
        if (event.isSync()) {
            task.run();
        } else {
            TaskDispatcher.getInstance().execute(task);
        }
    }

    private static class ReportTask implements Runnable {
        private BaseEvent event;

        private ReportTask(BaseEvent event) {
            this.event = event;
        }


        @Override
        public void run() {

            try {

                // prepare runs only when DeviceUtil.check returns false for the app context.
                if (!DeviceUtil.check(AppConfig.getAppContext())) {
                    event.prepare();
                }

                HashMap params = event.buildParams();
                if (AppConfig.isDebugMode()) {
                    ApmLog.log("apm-debug", "<-----param=" + params.toString());
                }

                // A null or empty map ends the task without uploading.
                if (null == params || params.size() <= 0) return;

                ReportUploader.upload(params, AppConfig.getInstance().getVersionCode());
            } catch (Throwable e) {
                // Any failure, errors included, is printed and dropped with no retry, so a sync
                // report never throws into the caller.
                e.printStackTrace();
            }
        }
    }
}
