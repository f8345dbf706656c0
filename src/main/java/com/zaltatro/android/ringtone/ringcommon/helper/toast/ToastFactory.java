package com.zaltatro.android.ringtone.ringcommon.helper.toast;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Creates the app's toasts: a toast with its own message view (android.R.id.message), which
 * ToastUtil sets the text and the icon on.
 */
public class ToastFactory {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        toast.setView(message);
        toast.setDuration(duration);
        return toast;
    }
}
