/*
 * Describes one merge job: start and end values, a Ringtone as audio, a source video, rotation,
 * filter and a text bitmap, plus three output paths built from a timestamp key. The default
 * constructor takes the key from the current time, while the other takes a key and rebuilds every
 * path from it.
 */
package com.zaltatro.android.ringtone.model;

import android.text.TextUtils;

import com.zaltatro.sourcemix.core.MixPathUtil;
import com.zaltatro.sourcemix.entity.FilterInfo;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;

public class MergeVideo implements Serializable {
    public int start;
    public int end = -1;
    public Ringtone audio;
    public String videoPath;
    public boolean needJumpToMainActivity;
    public int rotate;
    public FilterInfo filter;
    public String txtBitmap;

    /**
     * True only when the isComplete flag is set and txtBitmap is null or empty.
     */
    public boolean isComplete() {
        return isComplete && TextUtils.isEmpty(txtBitmap);
    }

    public boolean isComplete;
    /**
     * The key is the current local time formatted to the second, so two objects created in the
     * same second share a key and the same output paths.
     */
    public String key = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
    public String videoOut = MixPathUtil.resolvePath(key)+File.separator+key;
    public String webpOut = MixPathUtil.resolvePath(key)+File.separator+File.separator+"webp";
    public String coverOut = MixPathUtil.resolvePath(key)+File.separator+File.separator+"cover";

    public MergeVideo() {
    }

    public MergeVideo(String key) {
        this.key = key;
        videoOut = MixPathUtil.resolvePath(key)+File.separator+key;
        webpOut = MixPathUtil.resolvePath(key)+File.separator+File.separator+"webp";
        coverOut = MixPathUtil.resolvePath(key)+File.separator+File.separator+"cover";
    }

}
