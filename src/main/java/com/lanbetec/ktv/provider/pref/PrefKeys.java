/*
 * Holds a provider uri and preference key names, one of them built per user.
 */
package com.lanbetec.ktv.provider.pref;

import android.net.Uri;

import com.lanbetec.ktv.provider.user.UserFacade;

import java.io.File;

public class PrefKeys {
    /**
     * File.separator is "/" on Android, so the uri has the single path segment "common".
     */
    public static final Uri commonUri = Uri.parse("content://com.movecall.ktv.pref_provider" + File.separator + "common");
    public static String songSaveKey() {
        // Appending the user id gives each user a separate key.
        return "ktv_song_save" + UserFacade.getUid();
    }
    public static String showPkSingerKey = "show_pk_singer";
    public static String showDiyNameKey = "show_diy_name";
    public static String showKTabNameKey = "show_k_tab_name";
}
