package com.zaltatro.android.ringtone.dialog;

import android.content.Context;

/**
 * Exposes only a protected constructor that hands the context on.
 */
public class ColorRingtoneBaseDialog extends CommonButtonDialog {

    protected ColorRingtoneBaseDialog(Context context) {
        super(context);
    }

    public interface BaseCallback {
    }

}
