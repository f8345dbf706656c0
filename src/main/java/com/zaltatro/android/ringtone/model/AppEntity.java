/*
 * Serializable bean with public fields; any state other than 4 or 5, including the default 0, has
 * no meaning given here.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

/**
 * One recommended app (state: 4 not installed, 5 installed).
 */
public class AppEntity implements Serializable {

    public int id;
    public String name;
    public String icon;
    public String url;
    public String version;
    public String describe;
    public String package_full_name;
    public int state;
}
