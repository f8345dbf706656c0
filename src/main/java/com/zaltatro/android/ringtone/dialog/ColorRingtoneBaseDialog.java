package com.zaltatro.android.ringtone.dialog;

/**
 * Exposes only a protected no-argument constructor that passes a null context.
 */
public class ColorRingtoneBaseDialog extends CommonButtonDialog {

    protected ColorRingtoneBaseDialog() {
        super(null);
    }

    public interface BaseCallback {
    }

}
