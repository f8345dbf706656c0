/*
 * Starts VideoShowService on each broadcast it gets while the service's static videoShowRunning
 * flag is false, using a foreground start from Android 8.0 and a plain start before that.
 */
package com.zaltatro.android.ringtone.mRecvier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zaltatro.android.ringtone.vshow.service.VideoShowService;

public class PhoneStateReceiver extends BroadcastReceiver {
    public PhoneStateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both start calls sit inside the try, so an exception from either ends onReceive quietly,
        // with no retry until the next broadcast.
        try {
            if (!VideoShowService.videoShowRunning) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, VideoShowService.class));
                } else {
                    context.startService(new Intent(context, VideoShowService.class));
                }
            }
        } catch (Exception e) {
            // failures to start the service are ignored
        }

    }
}
