/*
 * Schedules the repeating statistics alarm for StatisticService after boot, and again on each
 * connectivity change that leaves a network available.
 */
package com.zaltatro.android.ringtone.mRecvier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zaltatro.android.ringtone.statistic.StatisticReporter;
import com.zaltatro.android.ringtone.statistic.StatisticService;
import com.zaltatro.android.ringtone.util.ToolUtils;

public class StatisticReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // 1000 * 60 * 10 evaluates to 600,000; both branches pass the same arguments, so boot
            // and reconnect set up the same schedule.
            StatisticReporter.scheduleRepeatingAlarm(context, 1000 * 60 * 10, StatisticService.class, "com.zaltatro.android.ringtone.statistic.statisticService");
        }
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // A connectivity change reschedules only when ToolUtils reports a network, so losing
            // the connection leaves any existing schedule untouched.
            if (ToolUtils.isNetworkAvailable(context)) {
                StatisticReporter.scheduleRepeatingAlarm(context, 1000 * 60 * 10, StatisticService.class, "com.zaltatro.android.ringtone.statistic.statisticService");
            }
        }
    }
}
