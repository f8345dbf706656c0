package com.zaltatro.apmlib.statistics.cscc.protocol;

/**
 * Answer of the collector's post endpoint.
 */
public class CsccPostProtocol {
    public static class CsccPostEntity {
        public int status;
        public int error_code;

        public boolean isSuccess() {
            return status == 1;
        }
    }
}
