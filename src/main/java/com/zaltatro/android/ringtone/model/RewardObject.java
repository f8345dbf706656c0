/*
 * Plain public-field holder for an id, image URL and name.
 */
package com.zaltatro.android.ringtone.model;

public class RewardObject {
    public String id;
    public String image_url;
    public String name;
}
