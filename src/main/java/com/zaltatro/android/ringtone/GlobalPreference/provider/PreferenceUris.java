/*
 * Names the one content URI that PreferenceResolver uses for every preference read and write.
 */
package com.zaltatro.android.ringtone.GlobalPreference.provider;

import android.net.Uri;

public interface PreferenceUris {

    interface SettingKeyMap {
        Uri CONTENT_URI = Uri.parse("content://com.zaltatro.android.movecall.KGRingGlobalPreferences/setting_key_map");
    }

}
