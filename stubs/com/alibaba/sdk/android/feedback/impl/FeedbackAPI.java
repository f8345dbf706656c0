// Stand-in for the unserved Alibaba feedback SDK (com.alibaba.sdk.android.feedback.impl.FeedbackAPI).
// There is no feedback service: the extra info is kept and opening the feedback page does nothing.
package com.alibaba.sdk.android.feedback.impl;

import org.json.JSONObject;

public class FeedbackAPI {
    private static JSONObject sAppExtInfo;

    public static void openFeedbackActivity() {
    }

    public static void setAppExtInfo(JSONObject extInfo) {
        sAppExtInfo = extInfo;
    }

    public static JSONObject getAppExtInfo() {
        return sAppExtInfo;
    }
}
