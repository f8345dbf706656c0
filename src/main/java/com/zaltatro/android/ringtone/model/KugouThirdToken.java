/*
 * Pairs a user id with a token as two public strings, null until assigned.
 */
package com.zaltatro.android.ringtone.model;

public class KugouThirdToken {
    public String userid;
    public String third_token;
}
