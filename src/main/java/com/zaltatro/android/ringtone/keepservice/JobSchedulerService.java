package com.zaltatro.android.ringtone.keepservice;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zaltatro.android.ringtone.util.ToolUtils;

/**
 * JobScheduler and JobService exist only from API 21, so callers must check the version first.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {
    /**
     * The ID grows with each buildJobInfo call, so every rescheduled job gets an ID distinct from
     * earlier ones in this instance; it restarts at 0 with each new instance.
     */
    private int jobId = 0;

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning true tells the scheduler that the job is still running; jobFinished is never
        // called, so the job ends only when the system stops it.
        ensureServicesRunning();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A new job is scheduled before returning false, so losing this job never leaves nothing
        // scheduled.
        scheduleJob(buildJobInfo());
        return false;
    }

    @Override
    public void onTaskRemoved(final Intent intent) {
        ensureServicesRunning();
    }

    /**
     * If any of our Services - local or remote (daemon) - is not running, start it
     */
    public void ensureServicesRunning() {
        boolean isLocalServiceRunning = ToolUtils.isServiceRunning(this, RingAlarmLocalService.class.getName());
        boolean isDaemonServiceRunning = ToolUtils.isServiceRunning(this, RingAlarmDaemonService.class.getName());

        if (!isLocalServiceRunning) {
            startService(new Intent(this, RingAlarmLocalService.class));
        }

        if (!isDaemonServiceRunning) {
            startService(new Intent(this, RingAlarmDaemonService.class));
        }
    }

    public void scheduleJob(JobInfo jobInfo) {
        JobScheduler jobScheduler = (JobScheduler)getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }

    public JobInfo buildJobInfo() {
        // The IDs run 0, 1, 2…, while RingAlarmLocalService schedules with ID 0, so the first job
        // built here replaces that one.
        JobInfo.Builder builder = new JobInfo.Builder(jobId++, new ComponentName(this, JobSchedulerService.class));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // A persisted job survives a reboot only if the app holds the RECEIVE_BOOT_COMPLETED
        // permission; otherwise schedule throws.
        builder.setPersisted(true);
        // The period is 60 000 ms (one minute); the system may raise it to its own minimum
        // interval.
        builder.setPeriodic(60*1000);
        return builder.build();
    }
}
