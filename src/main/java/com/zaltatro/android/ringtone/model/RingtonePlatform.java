/*
 * Registers WeChat app credentials with ShareSDK, choosing between two credential pairs held as
 * constants. Both methods register under the same platform name, Wechat.NAME, with identical
 * remaining settings. Whichever method ran last therefore decides which app ID sharing uses.
 */
package com.zaltatro.android.ringtone.model;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class RingtonePlatform {
    public static final String QQ_KUGOU_APPID = "YOUR_QQ_APP_ID";

    public static final String WECHAT_APPID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_SECRET = "YOUR_WECHAT_APP_SECRET";
    public static final String WECHAT_KUGOU_APPID = "YOUR_SECOND_WECHAT_APP_ID";
    private static final String WECHAT_KUGOU_SECRET = "YOUR_SECOND_WECHAT_APP_SECRET";

    /**
     * Registers WECHAT_APPID with its secret, replacing whatever pair was registered before under
     * this platform name.
     */
    public static void resetRingtonePlatform() {
        HashMap<String, Object> wechatMoments = new HashMap<>();
        wechatMoments.put("AppId", WECHAT_APPID);
        wechatMoments.put("AppSecret", WECHAT_SECRET);
        wechatMoments.put("BypassApproval", "false");
        wechatMoments.put("Enable", "true");
        wechatMoments.put("Id", "2");
        wechatMoments.put("SortId", "2");
        ShareSDK.setPlatformDevInfo(Wechat.NAME, wechatMoments);
    }

    /**
     * Registers the second pair, WECHAT_KUGOU_APPID and its secret, in place of the first. Its
     * other settings match resetRingtonePlatform.
     */
    public static void switchKugouPlatform() {
        HashMap<String, Object> wechat = new HashMap<>();
        wechat.put("AppId", WECHAT_KUGOU_APPID);
        wechat.put("AppSecret", WECHAT_KUGOU_SECRET);
        wechat.put("BypassApproval", "false");
        wechat.put("Enable", "true");
        wechat.put("Id", "2");
        wechat.put("SortId", "2");
        ShareSDK.setPlatformDevInfo(Wechat.NAME, wechat);
    }

}
