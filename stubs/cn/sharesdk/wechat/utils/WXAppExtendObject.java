// Stand-in for the unserved ShareSDK chat-app helpers (cn.sharesdk.wechat.utils): app-extend media with extra info.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaObject {
    public String extInfo;
}
