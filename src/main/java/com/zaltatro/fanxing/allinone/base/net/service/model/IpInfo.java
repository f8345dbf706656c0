/*
 * Holds one IP address with two sample series, average RTT and its deviation, plus a score that
 * DomainInfo computes and stores before sorting; ordering compares only that score, ascending.
 */
package com.zaltatro.fanxing.allinone.base.net.service.model;

import android.support.annotation.NonNull;

public class IpInfo implements Comparable {
    private String ip;
    private WeightData avgRttData;
    private WeightData mdevRttData;
    public double score; // 计算而来的评分，用于排序

    /**
     * Casts the argument, so comparing with anything other than an IpInfo throws
     * ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return compareScore((IpInfo) o);
    }

    public IpInfo(String ip) {
        this.ip = ip;
        // Both series report Double.MAX_VALUE when empty, which makes an unmeasured IP sort after
        // every measured one.
        this.avgRttData = new WeightData(0, true);
        this.mdevRttData = new WeightData(0, true);
    }

    public void addMdevRtt(float pingData) {
        mdevRttData.addData(pingData, false);
    }

    public double calcMdevRttScore(WeightFactors weightFactors) {
        return mdevRttData.calcScore(weightFactors);
    }

    public void addAvgRtt(float pingData, boolean computed) {
        avgRttData.addData(pingData, false);
    }

    public double calcAvgRttScore(WeightFactors weightFactors) {
        return avgRttData.calcScore(weightFactors);
    }

    public String getIp() {
        return ip;
    }

    public void reset() {
        avgRttData.reset();
        mdevRttData.reset();
    }



    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("IPInfo{").append("\n");
        sb.append("\tip=").append(ip).append("\n");
        sb.append("\tavgRtt=======================\n").append(avgRttData).append(">>>>>>>>>>>>>>>").append("\n");
        sb.append("\tmdevRtt=======================\n").append(mdevRttData).append(">>>>>>>>>>>>>>>").append("\n");
        sb.append("}").append("\n");
        return sb.toString();
    }

    /**
     * Equal scores return 0, and Arrays.sort on objects is stable, so tied IPs keep the order in
     * which the HashMap yielded them.
     */
    public int compareScore(@NonNull IpInfo obj) {
        if (score > obj.score) {
            return 1;
        } else if (score < obj.score) {
            return -1;
        } else {
            return 0;
        }
    }
}
