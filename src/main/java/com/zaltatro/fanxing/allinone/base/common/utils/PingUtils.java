/*
 * Probes an address a given number of times with InetAddress.isReachable and times each answered
 * probe. From the answered probes it derives the average round-trip time and its mean absolute
 * deviation, both in milliseconds.
 */
package com.zaltatro.fanxing.allinone.base.common.utils;

import java.net.InetAddress;

/**
 * Round-trip times to an address, measured with InetAddress.isReachable.
 */
public class PingUtils {

    public static class PingResult {
        /** 平均时延，毫秒 */
        public float avg;
        /** 时延的平均偏差，毫秒 */
        public float mdev;
    }

    /**
     * Null when the address answered none of the probes.
     */
    public static PingResult ping(String ip, int count, int timeoutMs) {
        // With a null ip, or a count of zero or less, there is nothing to probe, so the result is
        // null.
        if (ip == null || count <= 0) {
            return null;
        }
        float[] times = new float[count];
        int ok = 0;
        try {
            InetAddress address = InetAddress.getByName(ip);
            for (int i = 0; i < count; i++) {
                long start = System.nanoTime();
                if (address.isReachable(timeoutMs)) {
                    // Answered probes are packed at the front of times through ok++, and an
                    // unanswered probe is dropped.
                    times[ok++] = (System.nanoTime() - start) / 1000000f;
                }
            }
        } catch (Exception e) {
            // A failed name lookup or a failed probe discards any times already measured.
            return null;
        }
        if (ok == 0) {
            return null;
        }
        float sum = 0;
        for (int i = 0; i < ok; i++) {
            sum += times[i];
        }
        PingResult result = new PingResult();
        result.avg = sum / ok;
        float dev = 0;
        for (int i = 0; i < ok; i++) {
            // mdev is the mean absolute deviation: for example, times of 10 and 14 ms give avg 12
            // and mdev 2.
            dev += Math.abs(times[i] - result.avg);
        }
        result.mdev = dev / ok;
        return result;
    }
}
