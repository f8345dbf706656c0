/*
 * Plain holder for a verification url, key and code, with no logic.
 */
package com.zaltatro.android.ringtone.model;

public class VerifyInfo {
    public String url;
    public String verifykey;
    public String verifycode;
}
