/*
 * Singleton over the shared VideoShowDao, the same instance VideoPathRepository uses, for saving
 * and listing videos and for updating their praise and in-use flags. Saving replaces rows with the
 * same video_id. The callback passed to saveVideoShow is called only when writing fails, with a
 * fixed failure message, and never on success.
 */
package com.zaltatro.android.ringtone.database.repository;

import android.content.ContentValues;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.cache.VideoShowDao;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.video.detail.dialog.VideoMoreDialog;

import java.util.List;

/**
 * Description    : 视频壁纸数据管理
 */
public class VideoShowRepository {

    private VideoShowDao videoDao;//视频壁纸数据库

    private static VideoShowRepository instance = null;

    public static synchronized VideoShowRepository getInstance() {
        if (instance == null) {
            instance = new VideoShowRepository();
        }
        return instance;
    }

    private VideoShowRepository() {
        videoDao = VideoShowDao.getInstance(KGRingApplication.getMyApplication().getApplication());
    }

    public void saveVideoShow(final VideoShow videoShow, VideoMoreDialog.ResultCallback callback) {
        try {
            // A null video is skipped without calling the callback.
            if (videoShow != null) {
                // Any exception from count, delete or insert ends the save, is printed, and is
                // reported through the callback if one was given.
                int count = videoDao.count(VideoShowDao.VIDEO_ID + " = ?", new String[]{String.valueOf(videoShow.video_id)});
                if (count > 0) {//先删除
                    videoDao.delete(VideoShowDao.VIDEO_ID + " = ?", new String[]{String.valueOf(videoShow.video_id)});
                }
                videoDao.insert(videoShow);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult("写入数据库失败");
            }
            e.printStackTrace();
        }
    }

    public List<VideoShow> getAllVideoShows() {
        return videoDao.queryAll(null, null, null);
    }

    //收藏点赞
    public void updatePraiseAndCollect(String video_id, int collect_cont, int collect_status) {
        // The selection uses the DAO's column constants, which match the literal names
        // VideoPathRepository writes for the same columns.
        String selection = VideoShowDao.VIDEO_ID + " = ? ";
        String[] selectionArgs = new String[]{video_id};
        ContentValues cv = new ContentValues();
        cv.put(VideoShowDao.PRAISE_COUNT, String.valueOf(collect_cont));
        cv.put(VideoShowDao.IS_COLLECT, String.valueOf(collect_status));
        int count = videoDao.count(selection, selectionArgs);
        // Only existing rows are changed; an unknown id leaves the table as it was.
        if (count > 0) {
            videoDao.update(cv, selection, selectionArgs);
        }
    }

    //清除正在使用的视频
    public void clearUsedVideos() {
        // Resets every row flagged as in use to 0, and runs the update only when the count finds
        // at least one such row.
        String selection = VideoShowDao.IS_USE + " = 1 ";
        ContentValues cv = new ContentValues();
        cv.put(VideoShowDao.IS_USE, String.valueOf(0));
        int count = videoDao.count(selection, null);
        if (count > 0) {
            videoDao.update(cv, selection, null);
        }
    }
}
