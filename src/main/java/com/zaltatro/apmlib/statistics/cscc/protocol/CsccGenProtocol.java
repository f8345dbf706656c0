package com.zaltatro.apmlib.statistics.cscc.protocol;

/**
 * Answer of the collector's gen endpoint.
 */
public class CsccGenProtocol {
    public static class CsccGenEntity {
        public int status;
        public String data;
    }
}
