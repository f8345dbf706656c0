/*
 * Singleton over VideoShowStore for videos marked as in use. setUsedVideo flags the given video
 * and replaces any row with its video_id, while clearUsedVideos resets the flag on all rows.
 * Marking a video without clearing first can therefore leave several flagged rows, and
 * getUsedVideo then returns whichever comes first.
 */
package com.zaltatro.android.ringtone.database.repository;

import android.content.ContentValues;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.cache.VideoShowStore;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.video.detail.dialog.VideoMoreDialog;

import java.util.List;

/**
 * Description    : 使用中的视频壁纸数据管理
 */
public class VideoUseRepository {

    private VideoShowStore videoUseDao;//视频壁纸数据库

    private static VideoUseRepository instance = null;

    public static synchronized VideoUseRepository getInstance() {
        if (instance == null) {
            instance = new VideoUseRepository();
        }
        return instance;
    }

    private VideoUseRepository() {
        videoUseDao = VideoShowStore.getInstance(KGRingApplication.getMyApplication().getApplication());
    }

    public void setUsedVideo(VideoShow videoShow, VideoMoreDialog.ResultCallback callback) {
        try {
            // Sets isUse on the caller's own object before the write; a null videoShow throws
            // NullPointerException here, which the catch turns into the failure callback.
            videoShow.isUse = 1;
            //先删除
            int count = videoUseDao.count("video_id = ?", new String[]{String.valueOf(videoShow.video_id)});
            if (count > 0) {
                videoUseDao.delete("video_id = ?", new String[]{String.valueOf(videoShow.video_id)});
            }
            videoUseDao.insert(videoShow);
        } catch (Exception e) {
            e.printStackTrace();//写入数据库失败
            // The callback is called only on failure, after the stack trace is printed.
            if (callback != null) {
                callback.onResult("写入数据库失败");
            }
        }
    }

    public List<VideoShow> getAllVideoShows() {
        return videoUseDao.queryAll(null, null, null);
    }

    //收藏点赞
    public void updatePraiseAndCollect(String video_id, int collect_cont, int collect_status) {
        String selection = "video_id = ? ";
        String[] selectionArgs = new String[]{video_id};
        ContentValues cv = new ContentValues();
        cv.put("praise_count", String.valueOf(collect_cont));
        cv.put("is_collect", String.valueOf(collect_status));
        int count = videoUseDao.count(selection, selectionArgs);
        if (count > 0) {
            videoUseDao.update(cv, selection, selectionArgs);
        }
    }

    //清除正在使用的视频
    public void clearUsedVideos() {
        // Resets every flagged row to 0, and skips the update when no row is flagged.
        String selection = "is_use = 1 ";
        ContentValues cv = new ContentValues();
        cv.put("is_use", String.valueOf(0));
        int count = videoUseDao.count(selection, null);
        if (count > 0) {
            videoUseDao.update(cv, selection, null);
        }
    }

    public VideoShow getUsedVideo() {
        try {
            // Errors are printed and give null, the same result as having no flagged row.
            return (VideoShow) videoUseDao.queryFirst("is_use = 1 ", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
