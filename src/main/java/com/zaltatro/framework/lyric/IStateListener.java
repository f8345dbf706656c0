package com.zaltatro.framework.lyric;

/**
 * Lyric state shared by the lyric encoder and parser: the key the bytes of a "krc1" container are
 * masked with, after its zlib stream (this app's own key; the one of other producers is not known
 * here).
 */
public interface IStateListener {
    int[] XOR_KEY = {0x4b, 0x47, 0x52, 0x69, 0x6e, 0x67, 0x4c, 0x79, 0x72, 0x69, 0x63, 0x4b, 0x65, 0x79, 0x30, 0x31};
}
