/*
 * Wraps a single public list of User.UserInfo entries, null until assigned.
 */
package com.zaltatro.android.ringtone.model;

import java.util.List;

public class FeeUserList {
    public List<User.UserInfo> owner_list;
}
