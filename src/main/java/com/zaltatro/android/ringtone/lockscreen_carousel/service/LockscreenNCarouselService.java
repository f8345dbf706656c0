/*
 * Runs the lock screen as a started service that cannot be bound. The controller is built in
 * attachBaseContext with an empty host callback, before onCreate builds the window and wallpaper
 * rotator. Each start command shows the window only when the intent's wake extra is true.
 * onDestroy stops the rotator, then releases the controller.
 */
package com.zaltatro.android.ringtone.lockscreen_carousel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zaltatro.android.ringtone.lockscreen_carousel.LockScreenHost;
import com.zaltatro.android.ringtone.lockscreen_carousel.WallpaperRotator;
import com.zaltatro.android.ringtone.lockscreen_carousel.LockScreenController;
import com.zaltatro.android.ringtone.lockscreen_carousel.LockScreenWindow;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

public class LockscreenNCarouselService extends Service {

    private LockScreenController dispatcher;

    private WallpaperRotator carouselPlayer;
    private LockScreenWindow viewManager;

    private final LockScreenHost serviceCallback = new LockScreenHost() {

    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        dispatcher = new LockScreenController(serviceCallback);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is only started and stopped.
        return null;
    }

    @Override
    public void onDestroy() {
        carouselPlayer.stop();
        dispatcher.release();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        viewManager = new LockScreenWindow(this);
        carouselPlayer = new WallpaperRotator(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Logger.logDebugTagged("debug", "开启锁屏1111");
        // START_STICKY lets the system restart the service with a null intent, and this check then
        // skips showing the window.
        if (intent != null && intent.getBooleanExtra("intent_data_launcher_wake", false)) {
            Logger.logDebugTagged("debug", "开启锁屏");
            viewManager.show();
        }
        return START_STICKY;
    }

}
