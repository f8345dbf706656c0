package com.zaltatro.android.ringtone.util;

import android.text.TextUtils;

import com.zaltatro.android.ringtone.model.Audio;

import java.util.List;
import java.util.Locale;

/**
 * Search in the device's audio list.
 */
public class AudioSearchUtil {

    /** Puts into result the audios whose name or path holds the key (case ignored). */
    public static void filterAudios(String key, List<Audio> all, List<Audio> result) {
        result.clear();
        if (all == null) {
            return;
        }
        String k = key == null ? "" : key.trim().toLowerCase(Locale.getDefault());
        for (Audio audio : all) {
            if (TextUtils.isEmpty(k)
                    || (audio.getName() != null && audio.getName().toLowerCase(Locale.getDefault()).contains(k))
                    || (audio.getPath() != null && audio.getPath().toLowerCase(Locale.getDefault()).contains(k))) {
                result.add(audio);
            }
        }
    }
}
