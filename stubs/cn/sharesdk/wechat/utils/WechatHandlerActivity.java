// Stand-in for the unserved ShareSDK chat-app helpers (cn.sharesdk.wechat.utils.WechatHandlerActivity):
// the callback activity the chat app opens. Without the chat app nothing is delivered, so it just
// closes; subclasses override the two message hooks.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
