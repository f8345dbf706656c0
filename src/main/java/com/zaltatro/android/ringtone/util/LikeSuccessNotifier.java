package com.zaltatro.android.ringtone.util;

import com.zaltatro.android.ringtone.app.KGRingApplication;

/**
 * Tells the user a like went through.
 */
public class LikeSuccessNotifier {

    public static void notifyLikeSuccess() {
        ToolUtils.showToast(KGRingApplication.getMyApplication().getApplication(), "点赞成功");
    }
}
