/*
 * Static facade that forwards each metric call to the ApmStatisticsMgr singleton through the
 * IApmStatisticsManager interface. Every method fetches the service again on each call and catches
 * Exception, including RemoteException, printing the stack trace instead of passing it on, so
 * these exceptions never reach callers.
 */
package com.zaltatro.apmlib.statistics;

import com.zaltatro.apmlib.apm.ApmDataEnum;
import com.zaltatro.apmlib.apm.ApmStatisticsMgr;

public class ApmStatisticsProxy {

    // 获得统计服务的引用
    private static IApmStatisticsManager getService() throws Exception {
        return ApmStatisticsMgr.getInstance();
    }

    // 通过 ApmDataEnum
    public static void recordLong(ApmDataEnum apm_item, long value) {
        // A failed call is only logged, so that metric update is dropped.
        try {
            getService().recordLong(apm_item, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addLong(ApmDataEnum apm_item, long value) {
        try {
            getService().addLong(apm_item, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addCount(ApmDataEnum apm_item, long value) {
        try {
            getService().addCount(apm_item, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addDuration(ApmDataEnum apm_item, long value) {
        try {
            getService().addDuration(apm_item, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLong(ApmDataEnum apm_item, long value) {
        try {
            getService().setLong(apm_item, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addTotal(ApmDataEnum apm_item, long value) {
        try {
            getService().addTotal(apm_item, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both strings are passed through unchanged in the same order, with no null check here.
     */
    public static void recordText(ApmDataEnum apm_item, String value1, String value2) {
        try {
            getService().recordText(apm_item, value1, value2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void recordBoolean(ApmDataEnum apm_item, boolean value) {
        try {
            getService().recordBoolean(apm_item, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
