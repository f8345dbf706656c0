package com.zaltatro.android.ringtone.keepservice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.notification.NotificationChannelHelper;

public class ChannelService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("ChannelService", "onCreate()");
    }

    @Override
    @TargetApi(16) 
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent can be null when the system restarts a sticky service, so toUri is only called
        // on a non-null intent here.
        Log.d("ChannelService", "onStartCommand(): intent = [" + (intent != null ? intent.toUri(0) : null) + "], flags = [" + flags + "], startId = [" + startId + "]");
        // 以通知 ID 9510 进入前台，100ms 后撤销该通知并停止自身
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.kugou_app_icon);
        // On Android O and later the system rejects a foreground notification without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper.createChannel(this, "kg_ring_normal");
            builder.setChannelId("kg_ring_normal");
        }
        // The ID 9510 must match the one RingAlarmDaemonService uses, so that cancelling it here
        // removes the shared notification.
        startForeground(9510, builder.build());

        // The Handler binds to the looper of the calling thread, which is the main thread in
        // onStartCommand, so run executes there.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                stopForeground(true);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(9510);

                stopSelf();
            }
        }, 100);

        // The caller stops this service after 100 ms, so the returned restart mode matters only if
        // it is killed before then.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ChannelService", "onDestroy()");
    }
}
