/*
 * Pairs a URL string with a hash string, both public and unset by default.
 */
package com.zaltatro.android.ringtone.model;

public class RingtoneExtInfo {
    public String url;
    public String hash;
}
