/*
 * Records uncaught exceptions before handing them on to the previous handler. Constructing an
 * instance installs it as the process-wide default handler. Each crash is formatted with a
 * timestamp and its stack trace and logged to logcat. When Logger is enabled, it is also written
 * to a log file on external storage.
 */
package com.zaltatro.android.ringtone.app;

import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        // The earlier handler is captured before it is replaced so crashes can still be passed on;
        // a second instance would capture and chain to the first.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        recordException(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the process is killed directly so it does not keep running
            // after the crash.
            Process.killProcess(Process.myPid());
        }

    }

    private boolean recordException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        String crashLogInfo = buildCrashReport(ex);
        Log.e("handleException", crashLogInfo);
        // Logcat always gets the report, but the file write happens only when Logger is enabled.
        if (Logger.isEnabled()) {
            CrashHandler.saveLog(crashLogInfo);
        }
        return true;
    }


    private String buildCrashReport(Throwable ex) {
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);

        StringBuffer sb = new StringBuffer();
        // Date.toLocaleString formats the time in the device locale, so the header text varies
        // with the locale.
        String time = new Date().toLocaleString();
        sb.append(
                "--------------------" + time
                        + "---------------------")
                .append("---------Crash Log Begin---------")
                .append("\n")
                .append(info.toString() + "\n")
                .append("---------Crash Log End---------")
                .append("\n");
        return sb.toString();
    }


    public static void saveLog(String log_msg) {
        if (TextUtils.isEmpty(log_msg)) return;
        FileOutputStream fileOutputStream = null;
        try {
            String path = "";
            // Without mounted external storage, path stays empty and the method returns without
            // writing anything.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                path = StoragePaths.LOG_DIR;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                path = path + "error.log";
            }
            if (TextUtils.isEmpty(path)) {
                return;
            }

            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            // The stream is opened without append, so each saved report replaces the previous one
            // and the file holds only the latest crash.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(log_msg.getBytes());
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
