/*
 * Describes an audio or media file with start and end, volume and lead-in values.
 */
package com.zaltatro.sourcemix.entity;

import java.io.Serializable;

public class MediaSource implements Serializable {
    public String path;
    public int start = 0;
    public int end = 0;
    public int vol = 0; //音量
    public int voidTime = 0; //片头

    /**
     * Builds a new instance field by field; the path string reference is shared.
     */
    public MediaSource copy() {
        MediaSource mediaSource = new MediaSource();
        mediaSource.path = this.path;
        mediaSource.start = this.start;
        mediaSource.end = this.end;
        mediaSource.vol = this.vol;
        mediaSource.voidTime = this.voidTime;
        return mediaSource;
    }
}
