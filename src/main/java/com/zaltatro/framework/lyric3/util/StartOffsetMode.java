package com.zaltatro.framework.lyric3.util;

/**
 * Where the current row sits: the view's default position or a custom offset from the top.
 */
public enum StartOffsetMode {
    DEFAULT, CUSTOM
}
