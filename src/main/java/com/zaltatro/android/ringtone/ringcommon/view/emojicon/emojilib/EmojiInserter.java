/*
 * Inserts an emoji's text into an edit box, replacing the selection or inserting at the cursor.
 */
package com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib;

import android.text.Editable;
import android.widget.EditText;

import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.emoji.Emojicon;

/**
 * Puts an emoji into an edit box in place of the selection.
 */
public class EmojiInserter {
    public static void insert(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        Editable text = editText.getText();
        // A negative selection (no cursor) is clamped to 0, so the emoji goes at the start. Min
        // and max order a backwards selection: start 5 and end 2 replaces 2 to 5.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }
}
