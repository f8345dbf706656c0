/*
 * Receives results from the emoji grid: insertEmoji for a tapped emoji, deleteEmoji for the delete
 * key.
 */
package com.zaltatro.android.ringtone.ringcommon.view.emojicon;

import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.emoji.Emojicon;

public interface EmojiEditCallback {
    void insertEmoji(Emojicon emojicon);

    void deleteEmoji();
}
