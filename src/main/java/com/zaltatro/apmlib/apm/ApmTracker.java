package com.zaltatro.apmlib.apm;

import android.os.SystemClock;

import com.zaltatro.apmlib.statistics.ApmStatisticsProxy;

/**
 * Records APM timings of the app's points. A time of -2 means "now".
 */
public class ApmTracker {
    private static final ApmTracker INSTANCE = new ApmTracker();

    public static ApmTracker getInstance() {
        return INSTANCE;
    }

    private static long resolve(long time) {
        return time == -2L ? SystemClock.elapsedRealtime() : time;
    }

    /**
     * 开始计时
     */
    public void start(ApmDataEnum item, long time) {
        ApmStatisticsProxy.recordLong(item, resolve(time));
    }

    /**
     * 结束计时并上报
     */
    public void end(ApmDataEnum item, long time) {
        ApmStatisticsProxy.addLong(item, resolve(time));
    }

    public void addParam(ApmDataEnum item, String key, String value) {
        ApmStatisticsProxy.recordText(item, key, value);
    }

    /**
     * Marks the measurement as failed (state 0); it is sent on end.
     */
    public void setFailed(ApmDataEnum item) {
        ApmStatisticsProxy.recordBoolean(item, false);
    }
}
