/*
 * Runs one measurement through ApmReporter and then searches the monitor's records for it,
 * allowing for the record to appear later. Lastly, hands a hand-built entity to the collector
 * client while nothing is listening.
 */
package com.zaltatro.apmlib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.apmlib.common.AppConfig;
import com.zaltatro.apmlib.cscc.ipc.CsccClient;
import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.monitorupload.MonitorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * APM measurements of the started app: a failed step is recorded by the monitor with its state,
 * and sending to the collector fails quietly when no collector answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ApmPipelineTest {

    @Test
    public void failedMeasurementIsRecordedAndUploadFailsQuietly() throws Exception {
        assertTrue(AppConfig.isInitialized());
        ApmReporter.begin(ApmEvent.searchResult);
        ApmReporter.reportCode(ApmEvent.searchResult, 1001, "00");

        String wanted = "type:" + ApmEvent.searchResult.getType();
        String found = null;
        // Up to 100 passes 50 ms apart give the record about five seconds to appear. Each pass
        // keeps the last matching record, and the outer loop stops once one is found.
        for (int i = 0; i < 100 && found == null; i++) {
            for (String record : MonitorManager.getInstance().getRecords()) {
                if (record.contains(wanted)) {
                    found = record;
                }
            }
            if (found == null) {
                Thread.sleep(50);
            }
        }
        assertTrue("no monitor record for " + wanted, found != null);
        // Reporting code 1001 must leave state 0 and fs=1001 in the record; the record is passed
        // as the message so that a failure prints it.
        assertTrue(found, found.contains("state 0"));
        assertTrue(found, found.contains("fs=1001"));

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "1");
        // Here, failing quietly means that report returns false instead of throwing.
        assertFalse(CsccClient.report(new CsccEntity(10, null, params, false, 1), false));
    }
}
