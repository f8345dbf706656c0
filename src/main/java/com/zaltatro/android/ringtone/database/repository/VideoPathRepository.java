/*
 * Singleton over the same VideoShowDao instance that VideoShowRepository uses, so both read and
 * change one set of video rows. It adds lookup by local file path and by the in-use flag. Saving
 * replaces rows with the same video_id, and the praise and flag updates touch only rows that
 * already exist.
 */
package com.zaltatro.android.ringtone.database.repository;

import android.content.ContentValues;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.cache.VideoShowDao;
import com.zaltatro.android.ringtone.model.VideoShow;

import java.util.List;

/**
 * Description    : 视频壁纸数据管理，按文件路径查询
 */
public class VideoPathRepository {

    private VideoShowDao videoPathDao;//视频壁纸数据库

    private static VideoPathRepository instance = null;

    public static synchronized VideoPathRepository getInstance() {
        if (instance == null) {
            instance = new VideoPathRepository();
        }
        return instance;
    }

    private VideoPathRepository() {
        videoPathDao = VideoShowDao.getInstance(KGRingApplication.getMyApplication().getApplication());
    }

    public void saveVideoShow(final VideoShow videoShow) {
        //先删除
        try {
            // Count, delete and insert share one try, so a failure at any step is printed and the
            // remaining steps are skipped.
            int count = videoPathDao.count("video_id = ?", new String[]{String.valueOf(videoShow.video_id)});
            if (count > 0) {
                videoPathDao.delete("video_id = ?", new String[]{String.valueOf(videoShow.video_id)});
            }
            videoPathDao.insert(videoShow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<VideoShow> getAllVideoShows() {
        return videoPathDao.queryAll(null, null, null);
    }

    public VideoShow getVideoShowByPath(String path) {
        try {
            int count = videoPathDao.count("video_path = ?", new String[]{String.valueOf(path)});
            // More than one row with the path gives null rather than a pick: two rows for
            // /sdcard/a.mp4 return null, exactly one returns that row, and none gives null from
            // queryFirst.
            if (count > 1) {
                return null;
            }
            return (VideoShow) videoPathDao.queryFirst("video_path = ?", new String[]{String.valueOf(path)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //收藏点赞
    public void updatePraiseAndCollect(String video_id, int collect_cont, int collect_status) {
        String selection = "video_id = ? ";
        String[] selectionArgs = new String[]{video_id};
        ContentValues cv = new ContentValues();
        // Both values are put as decimal strings, and nothing is written when no row has the id.
        cv.put("praise_count", String.valueOf(collect_cont));
        cv.put("is_collect", String.valueOf(collect_status));
        int count = videoPathDao.count(selection, selectionArgs);
        if (count > 0) {
            videoPathDao.update(cv, selection, selectionArgs);
        }
    }

    //清除正在使用的视频
    public void clearUsedVideos() {
        // Every row flagged 1 is reset to 0, so getUsedVideo returns null until some row is
        // flagged again.
        String selection = "is_use = 1 ";
        ContentValues cv = new ContentValues();
        cv.put("is_use", String.valueOf(0));
        int count = videoPathDao.count(selection, null);
        if (count > 0) {
            videoPathDao.update(cv, selection, null);
        }
    }

    //查询正在使用中的视频
    public VideoShow getUsedVideo() {
        // When several rows are flagged, the provider's order decides which one is returned.
        return (VideoShow) videoPathDao.queryFirst("is_use = 1 ", null);
    }

}
