package com.zaltatro.android.ringtone.keepservice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.notification.NotificationChannelHelper;

/**
 * 守护服务
 */
public class RingAlarmDaemonService extends Service {

    DaemonRemoteConnection remoteConnection;
    DaemonServiceConnection serviceConnection;

    @Override
    public void onCreate() {

        if (remoteConnection == null) {
            remoteConnection = new DaemonRemoteConnection();
        }

        serviceConnection = new DaemonServiceConnection();

        // 18 及以上与 ChannelService 共用通知 ID 9510 进入前台
        if (Build.VERSION.SDK_INT >= 18) {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.drawable.kugou_app_icon);
            // On Android O and later the system rejects a foreground notification without a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannelHelper.createChannel(this, "kg_ring_normal");
                builder.setChannelId("kg_ring_normal");
            }
            startForeground(9510, builder.build());
            startService(new Intent(getApplicationContext(), ChannelService.class));
        } else {
            // Below 18 an empty Notification gives foreground status without a visible icon.
            startForeground(9510, new Notification());
        }

        super.onCreate();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //启动绑定本地的服务
        bindService(new Intent(this, RingAlarmLocalService.class), serviceConnection,
                Context.BIND_IMPORTANT);

        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Starting itself again with the EndStart action keeps the service alive after the task is
        // swiped away or the service is destroyed.
        sendEndStartIntent();
    }

    @Override
    public void onDestroy() {
        sendEndStartIntent();
        super.onDestroy();

    }

    private void sendEndStartIntent() {
        startService(getEndStartIntent(getApplicationContext()));
    }

    public static Intent getEndStartIntent(Context context) {
        return buildIntent(context, "Ring.DaemonService.Action.EndStart");
    }

    private static Intent buildIntent(Context context, String action) {
        Intent intent = new Intent(context, RingAlarmDaemonService.class);
        intent.setAction(action);
        return intent;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns a binder, so binding from the local service counts as connected and its
        // onServiceDisconnected fires when this process dies.
        return remoteConnection;
    }

    /**
     * 守护服务 - 连接
     */
    class DaemonServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("debug", "本地服务连接成功");

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("debug", "onServiceDisconnected ---==>本地服务连接失败");

            // On disconnect the peer is started again and rebound, since a dead process does not
            // come back through the binding alone.
            startService(new Intent(RingAlarmDaemonService.this, RingAlarmLocalService.class));

            RingAlarmDaemonService.this.bindService(new Intent(RingAlarmDaemonService.this, RingAlarmLocalService.class), serviceConnection,
                    Context.BIND_IMPORTANT);
        }

    }

    /**
     * 守护服务 - 远程接口
     */
    class DaemonRemoteConnection extends KeepConnection.KGKeepConnectionStub {
        @Override
        public String getConnectionName() throws RemoteException {
            return "RemoteConnection----DaemonService";
        }
    }
}
