package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

/**
 * A bank the user can withdraw to.
 */
public class BankInfo implements Serializable {

    public String id;
    public String name;
    public String icon;
}
