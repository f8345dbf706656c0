/*
 * Rejects a null record with false and otherwise returns whatever CsccClient.report returns for
 * it.
 */
package com.zaltatro.apmlib.statistics;

import com.zaltatro.apmlib.cscc.ipc.CsccClient;
import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;

/**
 * Hands statistics records to the collector client.
 */
public class StatisticsReporter {
    public static boolean report(CsccEntity entity, boolean isDebugMode) {
        if (entity == null) {
            return false;
        }
        return CsccClient.report(entity, isDebugMode);
    }
}
