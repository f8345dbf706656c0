/*
 * Checks the resend path end to end against the local RingServer: a report URL is saved to the
 * statistics file, a boot broadcast is delivered, and the alarm the receiver schedules carries the
 * intent that starts StatisticService. The test starts that service by hand twice; the first run
 * must empty the file, and the second, with a URL the server refuses, must leave that URL in it.
 */
package com.zaltatro.android.ringtone.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.android.ringtone.model.StatisticLog;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.util.ToolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

import localserver.RingServer;

/**
 * Reports that could not be sent are kept in the statistics file; after the phone starts,
 * the statistics receiver schedules the statistics service, which sends them again. A report the
 * server still refuses is kept for the next time.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticResendJobTest {

    @Test
    public void savedReportsAreSentAgainAfterBoot() throws Exception {
        RingServer.start();
        Application app = RuntimeEnvironment.getApplication();
        File saved = new File(StoragePaths.STATISTIC_LOG_FILE);
        // Removes reports left by earlier tests, so the file's absence later can only mean this
        // run sent them.
        saved.delete();
        StatisticLog.SaveUrl("http://ring.example/ring/tracker?event=86");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the queued broadcast delivery on the main looper; without it no alarm would be
        // scheduled yet.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent start = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(StatisticService.class.getName(), start.getComponent().getClassName());
        // The alarm does not fire on its own here, so the service is started with the alarm's own
        // saved intent.
        Robolectric.buildService(StatisticService.class, start).create().startCommand(0, 1);

        for (int i = 0; i < 100 && saved.exists(); i++) {
            Thread.sleep(20);
        }
        // Waits past the file's removal so that a late rewrite of the file would still fail the
        // check.
        Thread.sleep(500);
        assertFalse(saved.exists());

        // the server refuses this one: it is saved again
        StatisticLog.SaveUrl("http://ring.example/ring/no_such_report?event=86");
        Robolectric.buildService(StatisticService.class, start).create().startCommand(0, 2);
        String kept = "";
        for (int i = 0; i < 100 && !kept.contains("no_such_report"); i++) {
            Thread.sleep(20);
            kept = saved.exists() ? ToolUtils.readFileToString(saved.getAbsolutePath()) : "";
        }
        assertTrue(kept, kept.contains("no_such_report"));
    }
}
