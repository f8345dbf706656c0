/*
 * Ends the current call by trying up to three ways in turn, stopping at the first that reports
 * success. On API 28 and later it first asks TelecomManager.endCall. If that is skipped or returns
 * false, it fetches the phone service binder by reflecting on ServiceManager and calls
 * ITelephony.endCall. If that also returns false, it runs a shell service call on a background
 * thread and reports success without waiting for the outcome.
 */
package com.zaltatro.android.ringtone.ringcommon.callhelper.scheme;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallSchemeReject implements ICallSchemeReject {

    @Override
    public boolean rejectCall(Context context) throws Exception {
        boolean rejectSuccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (tm != null) {
                rejectSuccess = tm.endCall();
            }
        }
        if (!rejectSuccess) {
            Class<?> c = Class.forName("android.os.ServiceManager");
            // 取得ServiceManager的getService()方法
            Method method = c.getMethod("getService", new Class[]{String.class});
            method.setAccessible(true);
            // 取得远程Phone服务
            Object o = method.invoke(null, new Object[]{Context.TELEPHONY_SERVICE});
            // 取得ITelephony对象
            ITelephony telephony = ITelephony.Stub.asInterface((IBinder) o);
            rejectSuccess = telephony.endCall();
            if (!rejectSuccess) {
                Log.d("CallSchemeReject", "---disconnectCall");
                final ExecutorService singlePool = Executors.newSingleThreadExecutor();
                singlePool.execute(new Runnable() {
                    @Override
                    public void run() {
                        disconnectCall();
                    }
                });
                // Set before the background command has run, so true here only means the shell
                // fallback was queued.
                rejectSuccess = true;
            }
        }
        return rejectSuccess;
    }

    private static boolean disconnectCall() {
        boolean success = false;
        Runtime runtime = Runtime.getRuntime();
        try {
            String command = "service call phone " + 5 + " \n";
            runtime.exec(command);
            // Success only means the process started; the command's exit status and output are
            // never read.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
}
