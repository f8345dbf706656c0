/*
 * Describes one gift by id, name, image URL, status and type, all as strings. Only getters are
 * declared, so each returns null unless the fields are filled by means other than these methods.
 */
package com.zaltatro.android.ringtone.model;

public class GiftInfoList {

    private String gift_id;
    private String gift_name;
    private String img_url;
    private String status;
    private String type;


    public String getGift_id() {
        return gift_id;
    }

    public String getGift_name() {
        return gift_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }
}
