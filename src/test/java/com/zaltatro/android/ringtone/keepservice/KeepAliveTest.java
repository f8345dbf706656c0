/*
 * Robolectric tests of the keep-alive services. The first test opens the main screen and takes the
 * start intent of RingAlarmLocalService from the app's queue of started services. It builds the
 * service from that intent, then checks that exactly one job is pending for JobSchedulerService
 * and that a service connection is bound. After that it checks that onDestroy starts the service
 * again. The second test restarts ChannelService with a null intent and checks that it stops
 * itself.
 */
package com.zaltatro.android.ringtone.keepservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.android.ringtone.activity.KGMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import localserver.RingServer;

/**
 * The main screen starts the local keep-alive service; it binds its daemon partner and schedules the job that restarts both;
 * when it is destroyed it starts itself again.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    @Test
    public void localServiceSchedulesRestartJobAndRestartsItself() {
        Application app = RuntimeEnvironment.getApplication();
        RingServer.start();
        Robolectric.buildActivity(KGMainActivity.class).setup();
        Intent start = null;
        // Drains the started-service queue until the local service's intent turns up or the queue
        // is empty, skipping every other service the main screen started.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null && start == null;
             started = shadowOf(app).getNextStartedService()) {
            if (RingAlarmLocalService.class.getName().equals(started.getComponent().getClassName())) {
                start = started;
            }
        }
        assertNotNull(start);
        // Flags 0 and start id 1 stand for a plain first start.
        RingAlarmLocalService service = Robolectric.buildService(RingAlarmLocalService.class, start).create().startCommand(0, 1).get();

        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // Exactly one pending job: a second schedule request that made another entry would fail
        // this.
        assertEquals(1, jobs.size());
        assertEquals(JobSchedulerService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(shadowOf(app).getBoundServiceConnections().size() > 0);

        // Clearing first means the next started service can only come from onDestroy.
        shadowOf(app).clearStartedServices();
        service.onDestroy();
        Intent restart = shadowOf(app).getNextStartedService();
        assertNotNull(restart);
        assertEquals(RingAlarmLocalService.class.getName(), restart.getComponent().getClassName());
    }

    /** Restarted by the system without an intent, the channel service comes up and stops itself as when started. */
    @Test
    public void channelServiceRestartedWithoutAnIntentStopsItself() {
        ChannelService service = Robolectric.buildService(ChannelService.class).create().get();
        // A null intent with the retry flag is how a restart by the system arrives here, not a
        // start by the app.
        service.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        // 200 ms of main-looper time let any delayed stop run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
