package com.zaltatro.common.player.kugouplayer;

/**
 * One piece of a merge: a file, the part of it to take (ms) and its fade style (0 none, 1 fade in,
 * 2 fade out, 3 both), with the volume rates of its two channels.
 */
public class FileSegment {
    public String path;
    public long startMs;
    public long endMs;
    public int fadeStyle;
    public float leftVolumeRate;
    public float rightVolumeRate;

    public FileSegment(String path, long startMs, long endMs, int fadeStyle, float leftVolumeRate, float rightVolumeRate) {
        this.path = path;
        this.startMs = startMs;
        this.endMs = endMs;
        this.fadeStyle = fadeStyle;
        this.leftVolumeRate = leftVolumeRate;
        this.rightVolumeRate = rightVolumeRate;
    }
}
