/*
 * Declares two static methods with empty bodies, so calling either one changes no activity and no
 * state.
 */
package com.zaltatro.android.ringtone.util;

import android.app.Activity;

public class ActivityHelper {

    public static void resetState() {
        // 空实现
    }

    public static void dismissActivity(Activity dismissedActivity) {
        // 空实现
    }
}
