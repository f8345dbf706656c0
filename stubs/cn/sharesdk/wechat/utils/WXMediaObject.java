// Stand-in for the unserved ShareSDK chat-app helpers (cn.sharesdk.wechat.utils): a message's media part.
package cn.sharesdk.wechat.utils;

public interface WXMediaObject {
}
