/*
 * Copies an event's params, adds the version code under "vc" and reports them as one record whose
 * type id is the app id, with debug mode taken from AppConfig.
 */
package com.zaltatro.apmlib.event.upload;

import com.zaltatro.apmlib.common.AppConfig;
import com.zaltatro.apmlib.statistics.StatisticsReporter;
import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;

import java.util.HashMap;

/**
 * Sends an event's params to the collector as one record of the app's type.
 */
public class ReportUploader {
    public static boolean upload(HashMap params, int versionCode) {
        if (params == null || params.isEmpty() || !AppConfig.isInitialized()) {
            return false;
        }
        // Copying keeps the put below out of the caller's map.
        HashMap<String, Object> data = new HashMap<String, Object>(params);
        data.put("vc", versionCode);
        return StatisticsReporter.report(new CsccEntity(AppConfig.getInstance().getAppId(), null, data, false, 1),
                AppConfig.isDebugMode());
    }
}
