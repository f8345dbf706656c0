/*
 * Holds one domain's weighting outcome, either the ips from DnsCacheManager.calWeight or the
 * per-type scores from calCustomWeight, and renders it as multi-line text. Each result fills only
 * the fields its producer sets, so ips or customDataWeights may be null.
 */
package com.zaltatro.fanxing.allinone.base.net.service.dns.cache;

import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.net.service.model.IpInfo;

public class WeightResult {
    public String domain;
    public IpInfo[] ips;
    public SparseArray<Double> customDataWeights;
    public double ipWeight;

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CalWeightResult{").append("\n");
        sb.append("ip=").append(getFirstIp()).append("\n");
        sb.append("domain=").append(domain).append("\n");
        sb.append("customDataWeight=").append(formatCustomDataWeight()).append("\n");
        sb.append("ipWeight=").append(ipWeight).append("\n");
        sb.append("}").append("\n");
        return sb.toString();
    }

    private String getFirstIp() {
        // Gives an empty string when ips is null or empty, otherwise the ip of the first entry.
        return ips != null && ips.length > 0 ? ips[0].getIp() : "";
    }

    public String formatCustomDataWeight() {
        String weightInfo = "";
        if (customDataWeights != null) {
            StringBuffer sb = new StringBuffer();
            // Walks the SparseArray by index in ascending key order, producing e.g. "type:1
            // weight:0.5" followed by a tab for each entry; a null array gives an empty string.
            for (int i = 0; i < customDataWeights.size(); i++) {
                int key = customDataWeights.keyAt(i);
                Double value = customDataWeights.get(key);
                sb.append("type:").append(key)
                        .append("  weight:")
                        .append(value)
                        .append("\t");
            }
            weightInfo = sb.toString();
        }
        return weightInfo;
    }
}
