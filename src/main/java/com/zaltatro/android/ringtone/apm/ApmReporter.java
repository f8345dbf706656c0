/*
 * Wraps the ApmTracker singleton to start and end APM measurements keyed by an ApmEvent constant.
 * begin opens a measurement, and every other method finishes by calling report, which ends it.
 * Extra parameters ("para", "te", "fs") are added to the event before report so that they belong
 * to that measurement. A failure is marked with setFailed just before the end.
 */
package com.zaltatro.android.ringtone.apm;

import com.zaltatro.apmlib.apm.ApmDataEnum;
import com.zaltatro.apmlib.apm.ApmTracker;

/**
 * Ends APM measurements of the app: success, or failure with the step ("te") and error code
 * ("fs") where it happened.
 */
public class ApmReporter {

    public static void begin(ApmDataEnum event) {
        ApmTracker.getInstance().start(event, -2L);
    }

    /**
     * 成功结束
     */
    public static void report(ApmDataEnum event) {
        ApmTracker.getInstance().end(event, -2L);
    }

    /**
     * 带参数成功结束
     */
    public static void reportWithInt(ApmDataEnum event, Object para) {
        // String.valueOf turns a null para into the text "null" rather than failing.
        ApmTracker.getInstance().addParam(event, "para", String.valueOf(para));
        report(event);
    }

    /**
     * 失败结束
     */
    public static void reportCode(ApmDataEnum event, Object code, String step) {
        reportCustom(event, step, code, true);
    }

    /**
     * With failed false this still records the step and code, but ends the measurement as a
     * success.
     */
    public static void reportCustom(ApmDataEnum event, String step, Object code, boolean failed) {
        ApmTracker tracker = ApmTracker.getInstance();
        tracker.addParam(event, "te", step);
        tracker.addParam(event, "fs", String.valueOf(code));
        // setFailed has to come before report, because report ends the measurement that the flag
        // belongs to.
        if (failed) {
            tracker.setFailed(event);
        }
        report(event);
    }

    public static void reportCustomWithCode(ApmDataEnum event, String step, int para, Object code, boolean failed) {
        ApmTracker.getInstance().addParam(event, "para", String.valueOf(para));
        reportCustom(event, step, code, failed);
    }
}
