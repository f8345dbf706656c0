/*
 * Stores VideoShow objects as rows of the table at LiveWallpaperUri.CONTENT_URI, using the
 * ContentResolver of the context kept in AbstractDao. insertVideoShow flattens a video and its
 * optional author into ContentValues, and queryPage rebuilds each row into a VideoShow with a
 * fresh User.UserInfo for the author. Several column names differ from the VideoShow fields they
 * hold, so the two mappings must be edited together. VideoShowRepository and VideoPathRepository
 * both take the shared instance, so they act on the same rows.
 */
package com.zaltatro.android.ringtone.database.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.ringtone.database.AbstractDao;
import com.zaltatro.android.ringtone.database.uri.LiveWallpaperUri;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.VideoShow;

import java.util.ArrayList;
import java.util.List;

/**
 * Description    : 视频壁纸数据库
 */
public class VideoShowDao extends AbstractDao {

    /**
     * Created by the first getInstance call, whose context is the one kept; later callers get this
     * instance whatever context they pass.
     */
    private static VideoShowDao instance = null;

    @Override
    protected long doInsert(Object object) {
        return insertVideoShow((VideoShow) object);
    }

    @Override
    protected Object doQueryFirst(String selection, String[] args) {
        return queryFirstVideoShow(selection, args);
    }

    /**
     * Synchronized on the class so that concurrent first calls still build a single instance.
     */
    public static synchronized VideoShowDao getInstance(Context context) {
        if (instance == null) {
            instance = new VideoShowDao(context);
        }
        return instance;
    }

    public VideoShowDao(Context context) {
        super(context);
    }

    /**
     * These column names are used by both mappings below and by repositories building selections;
     * NAME, IMAGE_URL, PRAISE_COUNT, SHARE_COUNT, IS_COLLECT, IS_USE and IS_LOCAL are filled from
     * fields with other names (white_nickname, cover_url, collect_cnt, share_num, collect_status,
     * isUse, local).
     */
    public static final String VIDEO_ID = "video_id";//视频id
    public static final String NAME = "name";
    public static final String CONTENT = "content";//视频简介
    public static final String IMAGE_URL = "image_url";//视频封面
    public static final String IMAGE_GIF = "image_gif";//视频封面gif
    public static final String URL = "url";//视频地址
    public static final String VIDEO_PATH = "video_path";//视频路径
    public static final String PRAISE_COUNT = "praise_count";//点赞个数
    public static final String SET_COUNT = "set_count";//设壁纸个数
    public static final String LABEL = "label";//标签
    public static final String SHARE_COUNT = "share_count";//分享个数
    public static final String IS_COLLECT = "is_collect";//点赞状态
    public static final String IS_NOTICED = "is_noticed";//提醒标识
    /**
     * The repositories select the video in use with is_use = 1 and clear it by writing 0.
     */
    public static final String IS_USE = "is_use";//1 正在使用中
    public static final String IS_LOCAL = "is_local";//本地标识
    public static final String IS_FROM_NET = "is_from_net";//网络标识
    public static final String VIDEO_AUTHOR_KUGOU_ID = "video_author_kugou_id";//视频作者酷狗id
    public static final String VIDEO_AUTHOR_ID = "video_author_id";//作者的id


    /**
     * Returns the row id parsed from the URI the provider hands back, or -1 when that URI is null.
     */
    protected long insertVideoShow(VideoShow videoShow) {

        ContentValues cv = new ContentValues();
        cv.put(VIDEO_ID, videoShow.video_id);
        cv.put(NAME, videoShow.white_nickname);
        cv.put(CONTENT, videoShow.content);
        cv.put(IMAGE_URL, videoShow.cover_url);
        cv.put(IMAGE_GIF, videoShow.video_gif);
        cv.put(URL, videoShow.url);
        cv.put(VIDEO_PATH, videoShow.videoPath);
        cv.put(PRAISE_COUNT, videoShow.collect_cnt);
        cv.put(SET_COUNT, videoShow.set_cnt);
        cv.put(LABEL, videoShow.label);
        cv.put(SHARE_COUNT, videoShow.share_num);
        cv.put(IS_COLLECT, videoShow.collect_status);
        cv.put(IS_NOTICED, videoShow.is_noticed);
        cv.put(IS_USE, videoShow.isUse);
        cv.put(IS_LOCAL, videoShow.local);
        cv.put(IS_FROM_NET, videoShow.is_from_net);
        // With no account, the two author columns are left out of the values, so the row takes
        // whatever the table stores for them by default.
        if (videoShow.account != null) {
            cv.put(VIDEO_AUTHOR_KUGOU_ID, videoShow.account.kugou_id);
            cv.put(VIDEO_AUTHOR_ID, videoShow.account.getUser_id());
        }
        Uri result = context.getContentResolver().insert(
                LiveWallpaperUri.CONTENT_URI, cv);
        long id = -1;
        if (result != null) {
            id = ContentUris.parseId(result);
        }
        return id;
    }

    @Override
    protected long doUpdate(ContentValues cv, String selection, String[] selectionArgs) {
        return context.getContentResolver().update(LiveWallpaperUri.CONTENT_URI, cv, selection, selectionArgs);
    }

    @Override
    protected long doDelete(String selection, String[] selectionArgs) {
        return context.getContentResolver().delete(LiveWallpaperUri.CONTENT_URI, selection, selectionArgs);
    }

    @Override
    protected List<VideoShow> doQuery(String selection, String[] selectionArgs, String sortOrder) {
        return queryPage(selection, selectionArgs, sortOrder, 0);
    }

    @Override
    protected List<VideoShow> queryPage(String selection, String[] selectionArgs, String sortOrder, int limit) {
        Uri uri = LiveWallpaperUri.CONTENT_URI;
        // A positive limit is appended as a limit query parameter, e.g. 5 yields ...?limit=5,
        // which restricts rows only if the provider honours it; doQuery passes 0, which adds
        // nothing.
        if (limit > 0) {
            uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
        }
        Cursor cursor = context.getContentResolver().query(uri, null,
                selection, selectionArgs, sortOrder);
        // Null when the resolver gives no cursor, but an empty list when the cursor has no rows.
        List<VideoShow> items = null;
        if (cursor != null) {
            items = new ArrayList<>();
            while (cursor.moveToNext()) {
                VideoShow item = new VideoShow();
                // Every one of the eighteen columns is looked up with getColumnIndexOrThrow, so a
                // result missing any of them throws IllegalArgumentException.
                item.video_id = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_ID));
                item.white_nickname = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
                item.content = cursor.getString(cursor.getColumnIndexOrThrow(CONTENT));
                item.cover_url = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_URL));
                item.video_gif = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_GIF));
                item.url = cursor.getString(cursor.getColumnIndexOrThrow(URL));
                item.videoPath = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PATH));
                item.label = cursor.getString(cursor.getColumnIndexOrThrow(LABEL));
                item.collect_cnt = cursor.getInt(cursor.getColumnIndexOrThrow(PRAISE_COUNT));
                item.set_cnt = cursor.getInt(cursor.getColumnIndexOrThrow(SET_COUNT));
                item.share_num = cursor.getInt(cursor.getColumnIndexOrThrow(SHARE_COUNT));
                item.collect_status = cursor.getInt(cursor.getColumnIndexOrThrow(IS_COLLECT));
                item.is_noticed = cursor.getInt(cursor.getColumnIndexOrThrow(IS_NOTICED));
                item.isUse = cursor.getInt(cursor.getColumnIndexOrThrow(IS_USE));
                item.local = cursor.getInt(cursor.getColumnIndexOrThrow(IS_LOCAL));
                item.is_from_net = cursor.getInt(cursor.getColumnIndexOrThrow(IS_FROM_NET));
                // An author object is created for every row, including rows inserted without an
                // account, so account == null cannot be used to spot those rows.
                item.account = new User.UserInfo();
                item.account.kugou_id = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_AUTHOR_KUGOU_ID));
                item.account.setUser_id(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_AUTHOR_ID)));
                items.add(item);
            }
            // Closed after all rows are copied; the list keeps no reference to the cursor.
            cursor.close();
        }
        return items;
    }

    /**
     * Takes element 0 of queryAll with no sort order, so the provider's order picks the row; a
     * null or empty list gives null.
     */
    protected VideoShow queryFirstVideoShow(String selection, String[] args) {
        List<VideoShow> list = queryAll(selection, args, null);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * The count is the size of the list queryAll builds, and a null list counts as 0.
     */
    @Override
    protected int doCount(String selection, String[] selectionArgs) {
        List<VideoShow> items = queryAll(selection, selectionArgs, null);
        return items != null ? items.size() : 0;
    }
}
