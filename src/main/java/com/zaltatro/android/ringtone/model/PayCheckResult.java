package com.zaltatro.android.ringtone.model;

/**
 * 支付检查结果实体类
 */
public class PayCheckResult {
    /**
     * owned follows the same 0/1 convention for both fields shown here.
     */
    public int owned; //是否已购 0 否 1-是
    public int ring_need;//所需要的酷币或钻石
}
