/*
 * Turns an error message into an IllegalStateException when Logger reports logging as enabled, and
 * otherwise only logs it under the "error" tag.
 */
package com.zaltatro.android.ringtone.util;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

public class ErrorHelper {
    public static void reportError(String s) {
        if (Logger.isEnabled()) {
            throw new IllegalStateException(s);
        } else {
            Logger.logErrorTagged("error", s);
        }
    }
}
