/*
 * A static wrapper over the reporting service returned by CsccManager.getService. isConnected only
 * checks that a service object exists. report forwards one entity and turns any exception into
 * false, printing it only in debug mode.
 */
package com.zaltatro.apmlib.cscc.ipc;

import com.zaltatro.apmlib.ApmLog;
import com.zaltatro.apmlib.statistics.cscc.CsccManager;
import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;

public class CsccClient {

    private static ICsccManagerService getManager() throws Exception {
        return CsccManager.getService();
    }

    public static boolean isConnected() {
        boolean isConnected = false;

        try {
            ICsccManagerService manager = getManager();
            if (manager != null) {
                isConnected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isConnected;
    }

    public static boolean report(CsccEntity entity, boolean isDebugMode) {
        boolean rlt = false;

        try {
            // A null service makes this call throw inside the try, so the method returns false
            // instead of propagating the error.
            rlt = getManager().report(entity, isDebugMode);
        } catch (Exception e) {
            if (ApmLog.isDebug) {
                e.printStackTrace();
            }
        }

        return rlt;
    }
}
