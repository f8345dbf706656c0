package com.dalvatec.common.player.coolshotplayer;

/**
 * One input piece handed to the native merge, voice change and overlay calls: a file and the part
 * of it to take (ms).
 */
public class FileSegment {
    public String path;
    public long startMs;
    public long endMs;
}
