package com.zaltatro.android.ringtone.ringcommon.helper.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Creates the app's toasts.
 */
public class ToastFactory {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
