/*
 * Three multipliers that WeightData.calcScore applies to the newest sample, the recent average and
 * the history average.
 */
package com.zaltatro.fanxing.allinone.base.net.service.model;

public class WeightFactors {
    public float historyFactor;
    public float recentFactor;
    public float latestFactor;
}
