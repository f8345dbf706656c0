/*
 * Accumulates float samples into three views: the newest value, the sum and count since the last
 * reset, and a longer history sum and count. calcScore blends these three averages with
 * caller-supplied factors. addData either adds a sample or, when computed is true, subtracts the
 * value from the stored sums as a decay step. Both paths then let refreshHistory replace history
 * with the recent window once it is older than historyValidDuration.
 */
package com.zaltatro.fanxing.allinone.base.net.service.model;

public class WeightData {
    /**
     * 72 hours in milliseconds (259,200,000); it is static, so changing it affects every instance.
     */
    public static long historyValidDuration = 72 * 60 * 60 * 1000;

    private int type;

    private float latestData;
    private double latestSum;
    private int latestCount;

    private double historySum;
    private int historyCount;

    public long lastRefreshTime = 0;

    private double weight;
    /**
     * Chooses what calcScore returns with no samples: Double.MAX_VALUE when true, otherwise 0.
     */
    private boolean maxIfEmpty;

    public WeightData(int type, boolean isMax) {
        this.type = type;
        historySum = 0;
        historyCount = 0;
        weight = 0;
        maxIfEmpty = isMax;
        reset();
    }

    /**
     * History is left untouched, so after reset calcScore reports the empty value until the next
     * sample arrives.
     */
    public void reset() {
        latestData = 0;
        latestSum = 0;
        latestCount = 0;
    }

    public void addData(float data, boolean computed) {
        if (computed) {
            decay(data);
        } else {
            addSample(data);
        }
        refreshHistory();
    }

    /**
     * Values at or below max are floored to the smallest positive float or double instead of
     * reaching zero or going negative. Example: latestData 50 with max 20 becomes 30, while
     * latestData 10 becomes Float.MIN_VALUE. Counts still grow by one and restart at
     * Integer.MAX_VALUE.
     */
    private void decay(float max) {
        if (latestData > max) {
            latestData = latestData - max;
        } else {
            latestData = Float.MIN_VALUE;
        }
        if (latestSum > max) {
            latestSum = latestSum - max;
        } else {
            latestSum = Double.MIN_VALUE;
        }
        if (latestCount == Integer.MAX_VALUE) {
            latestSum = latestData;
            latestCount = 1;
        } else {
            latestCount++;
        }
        if (historySum > max) {
            historySum = historySum - max;
        } else {
            historySum = Double.MIN_VALUE;
        }
        if (historyCount == Integer.MAX_VALUE) {
            historySum = latestData;
            historyCount = 1;
        } else {
            historyCount++;
        }
    }

    private void refreshHistory() {
        long now = System.currentTimeMillis();
        // historyCount is 1 right after the first sample or after a restart, and that is when the
        // window clock starts.
        if (historyCount == 1) {
            lastRefreshTime = now;
        }
        // Once the window has lasted historyValidDuration, history is replaced by the recent
        // window rather than merged with it.
        if (now - lastRefreshTime >= historyValidDuration) {
            historySum = latestSum;
            historyCount = latestCount;
            lastRefreshTime = now;
        }
    }

    private void addSample(float data) {
        latestData = data;
        // Restarts the sum from this sample when adding it would overflow the double or when the
        // count is already at Integer.MAX_VALUE.
        if (latestSum > Double.MAX_VALUE - latestData || latestCount == Integer.MAX_VALUE) {
            latestSum = latestData;
            latestCount = 1;
        } else {
            latestSum += latestData;
            latestCount++;
        }
        if (historySum > Double.MAX_VALUE - latestData || historyCount == Integer.MAX_VALUE) {
            historySum = latestData;
            historyCount = 1;
        } else {
            historySum += latestData;
            historyCount++;
        }
    }

    /**
     * Example: samples 10 then 20 with latest, recent and history factors 0.5, 0.3 and 0.2 give
     * 0.5*20 + 0.3*15 + 0.2*15 = 17.5. The result is also kept in weight for toString.
     */
    public double calcScore(WeightFactors weightFactors) {
        if (latestCount == 0 || historyCount == 0) {
            return maxIfEmpty ? Double.MAX_VALUE : 0;
        }

        float latestAvg = latestData;

        double latestSumAvg = latestSum / latestCount;
        double historySumAvg = historySum / historyCount;

        weight = weightFactors.latestFactor * latestAvg + weightFactors.recentFactor * latestSumAvg + weightFactors.historyFactor * historySumAvg;

        return weight;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("WeightData{").append("\n");
        sb.append("\ttype=").append(type).append("\n");
        sb.append("\tmDataOfLatest=").append(latestData).append("\n");
        sb.append("\tmSumOfLatest=").append(latestSum).append("\n");
        sb.append("\tmCntOfLatest=").append(latestCount).append("\n");
        sb.append("\tmSumOfHistory=").append(historySum).append("\n");
        sb.append("\tmCntOfHistory=").append(historyCount).append("\n");
        sb.append("\tmWeight=").append(weight).append("\n");
        sb.append("}").append("\n");
        return sb.toString();
    }
}
