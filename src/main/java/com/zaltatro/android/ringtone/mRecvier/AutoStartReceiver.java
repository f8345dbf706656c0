/*
 * Lets any broadcast this receiver is registered for act as a trigger to bring VideoShowService
 * back up, with the start call chosen by platform version.
 */
package com.zaltatro.android.ringtone.mRecvier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zaltatro.android.ringtone.vshow.service.VideoShowService;

/**
 * Restarts VideoShowService on any delivered broadcast when its static videoShowRunning flag is false.
 */
public class AutoStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!VideoShowService.videoShowRunning) {
            startVideoService(context);
        }
    }

    private void startVideoService(Context context) {
        // From Android 8.0 (O) a background start must go through startForegroundService, after
        // which the service has to call startForeground itself; older versions use a plain
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, VideoShowService.class));
        } else {
            context.startService(new Intent(context, VideoShowService.class));
        }
    }
}
