/*
 * Declares no members; LyricMaker creates one and keeps it in its options field.
 */
package com.zaltatro.android.ringtone.lyric.maker;

public class LyricOptions {
}
