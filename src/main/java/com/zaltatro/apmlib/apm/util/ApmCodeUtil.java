/*
 * Maps a failure to an APM error code. Null gives 0, and any throwable matching no case gives
 * 1000.
 */
package com.zaltatro.apmlib.apm.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * APM error code of a failure, by its cause.
 */
public class ApmCodeUtil {
    public static int getErrorCode(Throwable e) {
        if (e == null) {
            return 0;
        }
        // Order matters: these IOException subclasses are tested before IOException itself, whose
        // 1005 would otherwise cover them all.
        if (e instanceof UnknownHostException) {
            return 1001;
        }
        if (e instanceof SocketTimeoutException) {
            return 1002;
        }
        if (e instanceof ConnectException) {
            return 1003;
        }
        if (e instanceof SSLException) {
            return 1004;
        }
        if (e instanceof IOException) {
            return 1005;
        }
        return 1000;
    }
}
