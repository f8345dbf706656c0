/*
 * Plain holder for order fields such as ids, nonce, signature and timestamp, all kept as strings,
 * with no logic.
 */
package com.zaltatro.android.ringtone.model;

public class WeChatOrder {
    public String appid;
    public String noncestr;
    public String order_id;
    public String package_name;
    public String partnerid;
    public String prepayid;
    public String sign;
    public String timestamp;

}
