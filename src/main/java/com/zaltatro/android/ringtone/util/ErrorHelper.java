package com.zaltatro.android.ringtone.util;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger2;

/**
 * Fails loudly while logging is enabled so the error surfaces during development; otherwise it
 * only logs under the "error" tag and returns normally.
 */
public class ErrorHelper {
    public static void reportError(String s) {
        if (Logger2.isEnabled()) {
            throw new IllegalStateException(s);
        } else {
            Logger2.logErrorTagged("error", s);
        }
    }
}
