/*
 * Read-only accessors for a signature, a label, string keys and float weights.
 */
package com.zaltatro.fanxing.allinone.base.net.common.info;

public interface NetInfo {

    String getSignature();
    String getLabel();

    String[] getKeys();
    float[] getWeights();
}
