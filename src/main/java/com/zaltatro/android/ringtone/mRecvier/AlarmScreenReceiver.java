package com.zaltatro.android.ringtone.mRecvier;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.lockscreen_carousel.DismissKeyguardActivity;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.List;

/**
 * Receiver that, on each broadcast, brings the app's running task forward, opens
 * DismissKeyguardActivity with the same action, wakes the screen if it is off and disables the
 * keyguard until that page is destroyed.
 */
public class AlarmScreenReceiver extends BroadcastReceiver {
    /** The lock that disabled the keyguard, kept until DismissKeyguardActivity re-enables it. */
    public static KeyguardManager.KeyguardLock keyguardLock;
    Context context;
    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.logDebugTagged("debug", "AlarmReceiver");
        this.context = context;
        final String action = intent.getAction();
        // Only when another package's activity is on top; if the app has no running task in the
        // first 100 returned, nothing is moved.
        if(!isAppOnTop(context)){
            // bring the app's task to the front if it is running in the background
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
                if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                    manager.moveTaskToFront(runningTaskInfo.id, 0);
                    break;
                }
            }
        }

        // The 100 ms delay lets moveTaskToFront take effect before the activity starts; the
        // Handler binds to the looper of the receiving thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context,DismissKeyguardActivity.class);
                intent.setAction(action);
                // NEW_TASK is required because a receiver context is not an activity; SINGLE_TOP
                // reuses an instance already on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        },100);


        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn())
        {
            Logger.logDebugTagged("debug", "screenOn111111");
            PowerManager.WakeLock wakeLock =
                    pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,
                            AlarmScreenReceiver.class.getSimpleName());
            // The timeout bounds the lock at 10 seconds, but the immediate release ends it at
            // once; ACQUIRE_CAUSES_WAKEUP has already turned the screen on by then.
            wakeLock.acquire(10000);// 亮屏
            wakeLock.release();// 释放锁
        }

        Context appContext = KGRingApplication.getContext();
        Context mContext = KGRingApplication.getContext();
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardLock == null) {
            keyguardLock = km.newKeyguardLock("unLock");
        }
        // Disables the keyguard through the application context, so the lock is not tied to this
        // short-lived receiver; the alarm page re-enables it when it is destroyed.
        keyguardLock.disableKeyguard();

    }

    /**
     * Returns true only when the first task reported by getRunningTasks has a top activity from
     * this package; null context or empty package name gives false.
     */
    public static boolean isAppOnTop(Context ctx) {
        if (ctx == null || TextUtils.isEmpty(ctx.getPackageName())) {
            return false;
        }
        ActivityManager am = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        boolean isTop = false;

        if (tasksInfo != null && tasksInfo.size() > 0) {
            ComponentName cn = tasksInfo.get(0).topActivity;
            if (ctx.getPackageName().equals(cn.getPackageName())) {
                isTop = true;
            }
        }
        return isTop;
    }



}
