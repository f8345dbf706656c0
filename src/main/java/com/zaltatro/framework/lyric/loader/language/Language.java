package com.zaltatro.framework.lyric.loader.language;

/**
 * Which text of a lyric row is shown: the original words or a translation.
 */
public enum Language {
    Origin
}
