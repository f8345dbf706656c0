package com.zaltatro.android.ringtone.keepservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.colorring.RingtoneSettings;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

/**
 * 本地服务
 */
public class RingAlarmLocalService extends Service {

    //远端连接
    LocalRemoteConnection remoteConnection;
    LocalServiceConnection serviceConnection;

    private WakeLockManager.WakeLocker wakeLocker;

    @Override
    public void onCreate() {
        super.onCreate();
        if (remoteConnection == null) {
            remoteConnection = new LocalRemoteConnection();
        }

        serviceConnection = new LocalServiceConnection();

        wakeLocker = WakeLockManager.getInstance().createWakeLocker();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bindService(new Intent(this, RingAlarmDaemonService.class), serviceConnection,
                Context.BIND_IMPORTANT);

        boolean chargingLock = RingtoneSettings.isChargingLockEnabled(KGRingApplication.getMyApplication().getApplication().getApplicationContext());

        //保持 CPU 唤醒
        wakeLocker.lock();

        if (chargingLock) {
            // The lock screen starts only when charging lock is enabled and the stored state is
            // the string "0".
            if ("0".equals(RingtoneSettings.getChargingLockState(KGRingApplication.getMyApplication().getApplication()))) {
                RingtoneSettings.startLockScreen(this);
            }
        }
        scheduleAlarm();
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return remoteConnection;
    }

    /**
     * 开启定时任务
     * 21以上用 JobScheduler
     * 21以下用 交替 AlarmManager
     */
    private void scheduleAlarm() {
        // JobScheduler : 21以上
        // AlarmManager : 21以下
        if (Build.VERSION.SDK_INT >= 21) {
            // Job ID 0 replaces any earlier job with that ID, so repeated scheduling keeps only
            // one.
            JobInfo.Builder builder = new JobInfo.Builder(0, new ComponentName(getApplication(), JobSchedulerService.class));
            if (Build.VERSION.SDK_INT >= 24) {
                // From API 24 the job fires on changes under external images instead of on a
                // timer; content-trigger jobs cannot be periodic or persisted.
                builder.addTriggerContentUri(
                        new JobInfo.TriggerContentUri(
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS
                        )
                );
            } else if (Build.VERSION.SDK_INT >= 21) {
                builder.setPeriodic(60*1000);
                builder.setPersisted(true);
            }
            // builder is never null here, so this block always runs.
            if (builder != null) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                // Requires charging, so neither kind of job runs on battery.
                builder.setRequiresCharging(true);
                builder.setRequiresDeviceIdle(false);
                // A linear backoff starting at 3000 ms is used when the job asks to be
                // rescheduled.
                builder.setBackoffCriteria(3000, JobInfo.BACKOFF_POLICY_LINEAR);
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(builder.build());
            }

        } else {
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, getAlarmIntent(this), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The old alarm is cancelled first so that repeated starts do not stack alarms;
            // FLAG_UPDATE_CURRENT reuses the same PendingIntent.
            alarmManager.cancel(pendingIntent);
            // The first alarm fires 60 s from now, then every 60 s; RTC_WAKEUP wakes the device
            // and restarts this service with the Alarm action.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60*1000, 60*1000, pendingIntent);
        }
    }

    private static Intent buildIntent(Context context, String action) {
        Intent intent = new Intent(context, RingAlarmLocalService.class);
        intent.setAction(action);
        return intent;
    }

    public static Intent getAlarmIntent(Context context) {
        return buildIntent(context, "Ring.DaemonService.Action.Alarm");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This releases the shared lock no matter how many other WakeLockers hold it, and
        // resets lockCount.
        WakeLockManager.getInstance().release();

        // The service starts itself again while being destroyed so that it keeps running.
        startService(new Intent(getApplicationContext(), RingAlarmLocalService.class));
    }

    /**
     * 本地服务 - 远程接口
     */
    class LocalRemoteConnection extends KeepConnection.KGKeepConnectionStub {
        @Override
        public String getConnectionName() throws RemoteException {
            return "RemoteConnection ---local";
        }
    }

    /**
     * 本地服务 - 连接
     */
    class LocalServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.logDebugTagged("debug", "LocalCastielService -----远程服务连接成功");
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {

            Logger.logDebugTagged("debug", "onServiceDisconnected ---==>远程服务连接失败");

            startService(new Intent(RingAlarmLocalService.this, RingAlarmDaemonService.class));

            RingAlarmLocalService.this.bindService(new Intent(RingAlarmLocalService.this, RingAlarmDaemonService.class), serviceConnection,
                    Context.BIND_IMPORTANT);
        }
    }
}
