package com.zaltatro.android.ringtone.util;

import android.widget.TextView;

import com.zaltatro.android.ringtone.model.Ringtone;

/**
 * The tag beside a ringtone in lists.
 */
public class CrbtTagHelper {

    public static void bindCrbtTag(Object host, TextView tagView, Ringtone ringtone) {
        RingtoneIconHelper.setIcons(tagView, ringtone);
    }
}
