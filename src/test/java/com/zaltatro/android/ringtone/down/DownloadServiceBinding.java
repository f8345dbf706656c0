package com.zaltatro.android.ringtone.down;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Robolectric does not run bound services: this creates the real DownloadServiceImpl and hands its
 * binder to the connection the application bound at its start (DownloadServiceClient.init), as Android
 * would once the service is up; and the device has its external storage mounted with room to spare.
 */
public final class DownloadServiceBinding {
    private DownloadServiceBinding() {}

    public static DownloadServiceImpl install() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        DownloadServiceImpl service = Robolectric.buildService(DownloadServiceImpl.class).create().get();
        Intent intent = new Intent(app, DownloadServiceImpl.class);
        ComponentName name = new ComponentName(app, DownloadServiceImpl.class);
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if (connection.getClass().getEnclosingClass() == DownloadServiceClient.class) connection.onServiceConnected(name, binder);
        }
        return service;
    }
}
