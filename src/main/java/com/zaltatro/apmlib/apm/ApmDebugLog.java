package com.zaltatro.apmlib.apm;

import com.zaltatro.apmlib.ApmLog;

/**
 * Debug-only log of the APM sampler.
 */
public class ApmDebugLog {
    public static void log(String msg) {
        ApmLog.debug("vz-ApmDebug", msg);
    }
}
