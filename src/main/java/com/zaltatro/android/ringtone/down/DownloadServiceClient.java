package com.zaltatro.android.ringtone.down;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.ProgressStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages' client of the ringtone download service: binds DownloadServiceImpl once and hands it
 * the tasks (those given before the service is bound wait and go in order once it is).
 */
public class DownloadServiceClient {

    private static Context sContext;
    private static DownloadController sController;
    private static final List<DownloadTask> sPending = new ArrayList<>();
    private static boolean sUiVisible = true;

    private static final ServiceConnection sConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (!(service instanceof DownloadServiceImpl.DownloadBinder)) {
                // no service behind the connection (a host that does not run bound services)
                return;
            }
            List<DownloadTask> tasks;
            synchronized (sPending) {
                sController = ((DownloadServiceImpl.DownloadBinder) service).getService();
                sController.setUiVisible(sUiVisible);
                tasks = new ArrayList<>(sPending);
                sPending.clear();
            }
            for (DownloadTask task : tasks) {
                sController.addDownloadTask(task);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (sPending) {
                sController = null;
            }
        }
    };

    public static synchronized void init(Context context) {
        if (sContext == context.getApplicationContext()) {
            return;
        }
        // once per application: a new application (process) binds its own service
        sController = null;
        synchronized (sPending) {
            sPending.clear();
        }
        sContext = context.getApplicationContext();
        sContext.bindService(new Intent(sContext, DownloadServiceImpl.class), sConnection, Context.BIND_AUTO_CREATE);
    }

    public static boolean isInitialized() {
        return sContext != null && sContext == KGRingApplication.getMyApplication().getApplication();
    }

    public static void addTask(DownloadTask task) {
        synchronized (sPending) {
            if (sController == null) {
                sPending.add(task);
                return;
            }
        }
        sController.addDownloadTask(task);
    }

    public static void startTask(DownloadTask task) {
        task.setAction(0);
        addTask(task);
    }

    public static void cancelDownload(String ringId) {
        synchronized (sPending) {
            for (int i = sPending.size() - 1; i >= 0; i--) {
                if (ringId != null && ringId.equals(sPending.get(i).getRingId())) {
                    sPending.remove(i);
                }
            }
        }
        if (sController != null) {
            sController.cancelTask(ringId);
        }
    }

    /** The ringtone's download state; status 0 when nothing is known of it. */
    public static ProgressStatus getProgressStatus(String ringId) {
        if (sController != null) {
            ProgressStatus status = sController.getProgressStatus(ringId);
            if (status != null) {
                return status;
            }
        }
        ProgressStatus status = new ProgressStatus();
        synchronized (sPending) {
            for (DownloadTask task : sPending) {
                if (ringId != null && ringId.equals(task.getRingId())) {
                    status.setStatus(1);
                }
            }
        }
        return status;
    }

    /**
     * Whether the service itself tells the user about downloads (toasts, state broadcasts); off
     * while a page follows the task with its own callback.
     */
    public static void setCallbackEnabled(boolean enabled) {
        sUiVisible = enabled;
        if (sController != null) {
            sController.setUiVisible(enabled);
        }
    }
}
