/*
 * Mutable settings for a chat query between two accounts; the flags start false and min_timestamp
 * starts at 0.
 */
package com.lanbetec.ktv.message.entity;

import com.lanbetec.ktv.basics.BaseEntity;

public class ChatParam implements BaseEntity {
    public int from_account_id;
    public int to_account_id;
    public boolean load_net = false;
    public boolean isScrollBottom = false;
    public long min_timestamp = 0;
}
