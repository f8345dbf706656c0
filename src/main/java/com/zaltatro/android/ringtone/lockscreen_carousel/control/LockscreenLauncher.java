/*
 * Stops the lock-screen carousel service through the application context; the true wake extra is
 * what the service's onStartCommand checks, while stopService uses the intent only to find the
 * service.
 */
package com.zaltatro.android.ringtone.lockscreen_carousel.control;

import android.content.Intent;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.lockscreen_carousel.service.LockscreenNCarouselService;

public class LockscreenLauncher {

    public static void stopCarousel() {
        Intent intent = new Intent(KGRingApplication.getMyApplication().getApplication(), LockscreenNCarouselService.class);
        intent.putExtra("intent_data_launcher_wake", true);
        KGRingApplication.getMyApplication().getApplication().stopService(intent);
    }
}
