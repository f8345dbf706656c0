/*
 * Holds a download url, how long it stays valid, and a separate tracking url.
 */
package com.zaltatro.android.ringtone.model;

public class NewCloudStore {

    public String url; //云存储下载地址
    public int url_valid_duration; //下载地址有效时间
    public String tracker_url; //下载追踪地址
}
