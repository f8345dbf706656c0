/*
 * Runs as a scheduled job that starts VideoShowService whenever its static videoShowRunning flag
 * is false. onStartJob records this instance in a static field, then posts the job parameters to a
 * handler. The handler's callback starts the service if needed and reports the job finished
 * without asking for a reschedule. onStopJob drops any message still queued, so a stopped job is
 * not finished a second time.
 */
package com.zaltatro.android.ringtone.vshow.daemon;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.vshow.service.VideoShowService;

@TargetApi(21)
public class AliveVShowJobService extends JobService {
    /**
     * Built without an explicit looper, so it uses the looper of the thread that creates the
     * service object. msg.obj must hold the JobParameters sent by onStartJob, since the callback
     * casts it and passes it to jobFinished.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Logger.logDebugTagged("AliveVShowJobService", "handleMessage");

            //开启视频秀服务
            if (!VideoShowService.videoShowRunning){
                Logger.logDebugTagged("AliveVShowJobService", "!VideoShowService.isRunning");
                Intent intent = new Intent(getApplicationContext(), VideoShowService.class);
                startService(intent);
            }

            AliveVShowJobService.this.jobFinished((JobParameters) msg.obj, false);
            return true;
        }

    });

    /**
     * Set on each job start and not cleared anywhere in this class, so isRunning reports true once
     * any job has started in this process.
     */
    private static volatile Service runningService = null;

    public static boolean isRunning() {
        return runningService != null;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.logDebugTagged("AliveVShowJobService", "--onStartJob(JobParameters params)---") ;
        runningService = this;
        //执行任务
        Message m = Message.obtain(handler, 1, params);
        handler.sendMessage(m);
        // Returning true keeps the job open until the handler calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Removes the queued message so the handler does not call jobFinished for a job the system
        // already stopped. Returning false asks for no reschedule.
        handler.removeMessages(1);
        return false;
    }

}
