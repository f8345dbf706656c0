// Stand-in for the unserved ShareSDK chat-app helpers (cn.sharesdk.wechat.utils): a message from the chat app.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public String title;
    public String description;
    public WXMediaObject mediaObject;
}
