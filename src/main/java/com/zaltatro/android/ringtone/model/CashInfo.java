package com.zaltatro.android.ringtone.model;

import java.util.List;

/**
 * The user's withdrawable balance and the withdraw options.
 */
public class CashInfo {

    public User.UserInfo user;
    public List<WithDraw> withdraw;
    public String notice;
}
