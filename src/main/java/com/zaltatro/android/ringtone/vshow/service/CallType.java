/*
 * Direction of a call, incoming or outgoing.
 */
package com.zaltatro.android.ringtone.vshow.service;

public enum CallType {
    //打进（来电）
    CALL_IN,

    /**
     * 拨出
     */
    CALL_OUT
}
