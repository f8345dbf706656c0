/*
 * Plain public-field holder for a user's image URL, name, dj_status and money.
 */
package com.zaltatro.android.ringtone.model;

public class RewardedPerson {
    public String user_image_url;
    public String user_name;
    public int dj_status;
    public double money;

}
