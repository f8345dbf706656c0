/*
 * Shrinks its window to a single pixel at the top-left corner and stays open until the phone state
 * broadcast reports idle. The receiver is registered in onCreate and unregistered in onDestroy, so
 * those two calls must stay paired.
 */
package com.zaltatro.android.ringtone.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A one-pixel, see-through activity shown while the call video is on screen, so the video
 * process counts as being in the foreground; it closes when the call ends.
 */
public class OnePixActivity extends Activity {

    private final BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the idle state ends the activity; ringing and off-hook broadcasts are ignored.
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        registerReceiver(callStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(callStateReceiver);
        super.onDestroy();
    }
}
