/*
 * Wraps an emoji string; getId and getEmoji both return that same string.
 */
package com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.emoji;

/**
 * One emoji: the text it inserts, also used as its id.
 */
public class Emojicon {
    private final String id;

    public Emojicon(String id) {
        this.id = id;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        // toChars gives two chars for code points above the basic plane, so the string may be a
        // surrogate pair.
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public static Emojicon fromChar(char ch) {
        return new Emojicon(Character.toString(ch));
    }

    public String getId() {
        return id;
    }

    public String getEmoji() {
        return id;
    }
}
