/*
 * Per-domain model that keeps a map of IP addresses to their RTT statistics plus a map of custom
 * weight series keyed by an int type. Callers feed samples through updateIpRtt and
 * updateWeightData. They then ask calcAndSortIps for IPs ordered by combined score, or
 * calcWeightScores for per-type scores. An IP entry survives updateIps only while its address is
 * still listed, so its statistics carry over. A weight series must be created with
 * ensureWeightData before updateWeightData has any effect.
 */
package com.zaltatro.fanxing.allinone.base.net.service.model;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

public class DomainInfo {

    private String domain;
    private HashMap<String, IpInfo> ipInfos;
    private HashMap<Integer, WeightData> weightDataMap;
    /**
     * Public counters managed by callers; within this class only failCount is touched, and reset
     * sets it back to 0.
     */
    public int pingIndex = 0;
    public long timestamp = 0;
    public int failCount = 0;

    public DomainInfo(String domain) {
        this.domain = domain;
        ipInfos = new HashMap<>();
        weightDataMap = new HashMap<>();
    }

    public String getDomain() {
        return domain;
    }

    /**
     * After reset every IP scores Double.MAX_VALUE until a new sample arrives, because
     * WeightData.calcScore treats a zero latest count as empty; history sums are kept.
     */
    public void reset() {
        failCount = 0;
        Set<Entry<String, IpInfo>> entrySet = ipInfos.entrySet();
        for (Entry<String, IpInfo> entry : entrySet) {
            IpInfo ipInfo = entry.getValue();
            ipInfo.reset();
        }
        Set<Entry<Integer, WeightData>> wDataEntrySet = weightDataMap.entrySet();
        for (Entry<Integer, WeightData> entry : wDataEntrySet) {
            WeightData weightData = entry.getValue();
            weightData.reset();
        }
    }

    /**
     * The series is created only once, so a later call for the same type keeps the first isMax
     * setting.
     */
    public void ensureWeightData(int type, boolean isMax) {
        WeightData weightData = weightDataMap.get(type);
        if (weightData == null) {
            weightData = new WeightData(type, isMax);
            weightDataMap.put(type, weightData);
        }
    }

    /**
     * Builds a fresh map, so IPs absent from newIps are dropped, existing IpInfo objects keep
     * their statistics, and duplicates collapse into one entry. Example: old {a, b} and new [b, c]
     * give b with its old stats plus a new, empty c.
     */
    public void updateIps(String[] newIps) {
        HashMap<String, IpInfo> newIpInfoMap = new HashMap<>();
        for (int i = 0, len = newIps.length; i < len; i++) {
            String ip = newIps[i];
            IpInfo ipInfo = ipInfos.get(ip);
            if (ipInfo == null) {
                ipInfo = new IpInfo(ip);
            }
            newIpInfoMap.put(ip, ipInfo);
        }
        ipInfos = newIpInfoMap;
    }

    /**
     * Snapshot of the current addresses; the order follows the HashMap and is not stable between
     * calls.
     */
    public String[] getIpKeys() {
        return ipInfos.keySet().toArray(new String[0]);
    }

    /**
     * Unknown keys are ignored silently, for example an address that updateIps has just removed.
     */
    public void updateIpRtt(String key, float avgRtt, float mdevttData) {
        IpInfo ipInfo = ipInfos.get(key);
        if (ipInfo != null) {
            ipInfo.addAvgRtt(avgRtt, false);
            ipInfo.addMdevRtt(mdevttData);
        }
    }

    public void updateWeightData(int type, float data, boolean isUpdate) {
        WeightData weightData = weightDataMap.get(type);
        if (weightData != null) {
            weightData.addData(data, isUpdate);
        }
    }

    /**
     * Returns null, not an empty array, when there are no IPs. Each score is written back into its
     * IpInfo before sorting with IpInfo.compareTo, so the lowest score comes first and IPs scoring
     * Double.MAX_VALUE go last.
     */
    public IpInfo[] calcAndSortIps(SparseArray<WeightFactors> factors) {
        IpInfo[] sortingInfos = null;
        int len = ipInfos.values().size();
        if (len != 0) {
            sortingInfos = new IpInfo[len];
            int i = 0;
            for (IpInfo ipInfo : ipInfos.values()) {
                ipInfo.score = calcIpScore(ipInfo, factors);
                sortingInfos[i++] = ipInfo;
            }
            Arrays.sort(sortingInfos);
        }
        return sortingInfos;
    }

    /**
     * Accepts exactly two factors: key 0 weights the average RTT series and key 1 the deviation
     * series. If either is missing or scores Double.MAX_VALUE, the result is Double.MAX_VALUE. For
     * example, keys {0, 2} leave mdevRtt at its initial value, so the IP ranks last.
     */
    public double calcIpScore(IpInfo ipInfo, SparseArray<WeightFactors> factors) {
        if (factors == null) {
            return Double.MAX_VALUE;
        }
        int len = factors.size();
        if (len != 2) { // 目前只有avgRtt和mdevRtt两个因子需要计算
            return Double.MAX_VALUE;
        }
        double avgRtt = Double.MAX_VALUE;
        double mdevRtt = Double.MAX_VALUE;
        for (int i = 0; i < len; i++) {
            int key = factors.keyAt(i);
            WeightFactors wFactors = factors.get(key);
            if (key == 0) {
                avgRtt = ipInfo.calcAvgRttScore(wFactors);
            } else if (key == 1) {
                mdevRtt = ipInfo.calcMdevRttScore(wFactors);
            }
        }
        return ((avgRtt == Double.MAX_VALUE) || (mdevRtt == Double.MAX_VALUE)) ? Double.MAX_VALUE : avgRtt + mdevRtt;
    }

    /**
     * Only types that already have a series appear in the result, so factors with unknown keys
     * yield an empty array rather than null; null factors return null.
     */
    public SparseArray<Double> calcWeightScores(SparseArray<WeightFactors> factors) {
        if (factors == null) {
            return null;
        }
        int len = factors.size();
        SparseArray<Double> weights = new SparseArray<>();
        for (int i = 0; i < len; i++) {
            int key = factors.keyAt(i);
            WeightFactors wFactors = factors.get(key);
            WeightData weightData = weightDataMap.get(key);
            if (weightData != null) {
                weights.put(key, weightData.calcScore(wFactors));
            }
        }
        return weights;
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DomainInfo{").append("\n");
        sb.append("\tmDomain=").append(domain).append("\n");
        sb.append("\tip:\n");
        for (IpInfo ipInfo : ipInfos.values()) {
            sb.append(ipInfo).append("\n");
        }
        sb.append("\t自定义数据:\n");
        for (WeightData weightData : weightDataMap.values()) {
            sb.append(weightData).append("\n");
        }
        sb.append("}").append("\n");
        return sb.toString();
    }
}
