/*
 * Describes a photo-slideshow video: its photos, background audio, filter and output locations.
 * Every output path comes from a 14-digit timestamp name; MixPathUtil.resolvePath maps that name
 * to a directory. The video file, a "webp" entry and a "cover" entry all sit in that directory.
 * copyWithTime clones a record under a new timestamp so that the copy writes to separate
 * locations.
 */
package com.zaltatro.sourcemix.entity;

import android.text.TextUtils;

import com.zaltatro.sourcemix.core.MixPathUtil;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;

public class VideoPhoto implements Serializable {

    public List<String> photoPaths;

    public int scrollType;

    public MediaSource audioSource; //背景音

    public FilterInfo filterInfo;

    /**
     * HH is the 24-hour clock, so times twelve hours apart give different names and different
     * directories.
     */
    public String videoName = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
    public String videoPath = MixPathUtil.resolvePath(videoName) + File.separator + videoName;
    public String videoWebp = MixPathUtil.resolvePath(videoName) + File.separator + "webp";
    public String videoCover = MixPathUtil.resolvePath(videoName) + File.separator + "cover";
    public String tempVideoCover; //视频封面参考图片
    public boolean isComplete;

    public String ringId;

    public long duration;
    public String txtBitmap;

    /**
     * The record is ready only when it is complete and txtBitmap is null or empty.
     */
    public boolean isReady() {
        return isComplete && TextUtils.isEmpty(txtBitmap);
    }

    /**
     * All fields are assigned by reference, so photoPaths, audioSource and filterInfo are shared
     * with src. new VideoPhoto() first derives a name from the current time, and that name is then
     * replaced by one from time, with the three paths recomputed to match. Two copies made with
     * times in the same second get the same paths.
     */
    public static VideoPhoto copyWithTime(VideoPhoto src, long time) {
        VideoPhoto newVideoPhoto = new VideoPhoto();
        newVideoPhoto.photoPaths = src.photoPaths;
        newVideoPhoto.scrollType = src.scrollType;
        newVideoPhoto.audioSource = src.audioSource;
        newVideoPhoto.filterInfo = src.filterInfo;
        newVideoPhoto.tempVideoCover = src.tempVideoCover;
        newVideoPhoto.isComplete = src.isComplete;
        newVideoPhoto.ringId = src.ringId;
        newVideoPhoto.duration = src.duration;
        newVideoPhoto.txtBitmap = src.txtBitmap;
        newVideoPhoto.videoName = new SimpleDateFormat("yyyyMMddHHmmss").format(time);
        newVideoPhoto.videoPath = MixPathUtil.resolvePath(newVideoPhoto.videoName) + File.separator + newVideoPhoto.videoName;
        newVideoPhoto.videoWebp = MixPathUtil.resolvePath(newVideoPhoto.videoName) + File.separator + "webp";
        newVideoPhoto.videoCover = MixPathUtil.resolvePath(newVideoPhoto.videoName) + File.separator + "cover";
        return newVideoPhoto;
    }
}
