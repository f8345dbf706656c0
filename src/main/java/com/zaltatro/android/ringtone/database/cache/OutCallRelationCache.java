/*
 * Persists OutCallRelationCacheBean objects as rows of the provider at
 * OutCallRelationCacheUri.CONTENT_URI, one column per bean field. insertBean and queryPage must
 * stay in step: each of the twenty column names written by one is read back by
 * getColumnIndexOrThrow in the other. Int fields are stored as Integer and read with getInt, and
 * createTime goes to create_time as a Long. doQuery, findFirst and doCount all run queryPage with
 * no limit, and getInstance keeps a single lazily built instance.
 */
package com.zaltatro.android.ringtone.database.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.ringtone.database.AbstractDao;
import com.zaltatro.android.ringtone.database.uri.OutCallRelationCacheUri;
import com.zaltatro.android.ringtone.model.OutCallRelationCacheBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Same mapping as OutCallHistoryCache, but it reads and writes
 * OutCallRelationCacheUri.CONTENT_URI, so the rows stored here are separate from that table.
 */
public class OutCallRelationCache extends AbstractDao {
    /**
     * Built on the first getInstance call and reused afterwards, holding that call's Context.
     */
    private static OutCallRelationCache instance;

    @Override
    protected long doInsert(Object object) {
        // Any object other than an OutCallRelationCacheBean makes the cast throw
        // ClassCastException.
        return insertBean((OutCallRelationCacheBean) object);
    }

    @Override
    protected Object doQueryFirst(String selection, String[] selectionArgs) {
        return findFirst(selection, selectionArgs);
    }

    /**
     * Creates the shared instance only once under the class lock; later calls get the same object
     * regardless of the context they pass.
     */
    public static synchronized OutCallRelationCache getInstance(Context context) {
        OutCallRelationCache outCallRelationCache;
        synchronized (OutCallRelationCache.class) {
            if (instance == null) {
                instance = new OutCallRelationCache(context);
            }
            outCallRelationCache = instance;
        }
        return outCallRelationCache;
    }

    /**
     * Public, so instances separate from the shared one can also be made.
     */
    public OutCallRelationCache(Context context) {
        super(context);
    }

    /**
     * Writes all twenty bean fields into one row and returns the id parsed from the inserted row's
     * URI, or -1 if the insert returned null.
     */
    protected long insertBean(OutCallRelationCacheBean outCallRelationCacheBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", outCallRelationCacheBean.user_id);
        // Int flags and counters are boxed as Integer so they are stored as integer values,
        // matching the getInt reads in queryPage.
        contentValues.put("is_all", Integer.valueOf(outCallRelationCacheBean.is_all));
        contentValues.put("out_call_user_id", outCallRelationCacheBean.out_call_user_id);
        contentValues.put("out_call_user_name", outCallRelationCacheBean.out_call_user_name);
        contentValues.put("out_call_user_img", outCallRelationCacheBean.out_call_user_img);
        contentValues.put("out_call_tel_num", outCallRelationCacheBean.out_call_tel_num);
        contentValues.put("image_url", outCallRelationCacheBean.image_url);
        contentValues.put("image_gif", outCallRelationCacheBean.image_gif);
        contentValues.put("video_id", outCallRelationCacheBean.video_id);
        contentValues.put("video_hash", outCallRelationCacheBean.video_hash);
        contentValues.put("video_fragment_filename", outCallRelationCacheBean.video_fragment_filename);
        contentValues.put("video_duration", Integer.valueOf(outCallRelationCacheBean.video_duration));
        contentValues.put("url", outCallRelationCacheBean.url);
        contentValues.put("video_path", outCallRelationCacheBean.video_path);
        contentValues.put("is_cached", Integer.valueOf(outCallRelationCacheBean.is_cached));
        contentValues.put("out_call_num", Integer.valueOf(outCallRelationCacheBean.out_call_num));
        contentValues.put("is_noticed", Integer.valueOf(outCallRelationCacheBean.is_noticed));
        contentValues.put("is_video_fragment", Integer.valueOf(outCallRelationCacheBean.is_video_fragment));
        contentValues.put("out_call_des_tel_num", outCallRelationCacheBean.out_call_des_tel_num);
        // The field createTime maps to the column create_time; renaming either side means changing
        // this line and the matching getLong read together.
        contentValues.put("create_time", Long.valueOf(outCallRelationCacheBean.createTime));
        Uri insertedUri = this.context.getContentResolver().insert(OutCallRelationCacheUri.CONTENT_URI, contentValues);
        if (insertedUri != null) {
            return ContentUris.parseId(insertedUri);
        }
        return -1;
    }

    @Override
    protected long doUpdate(ContentValues contentValues, String selection, String[] selectionArgs) {
        // Returns the provider's count of updated rows, widened to long.
        return (long) this.context.getContentResolver().update(OutCallRelationCacheUri.CONTENT_URI, contentValues, selection, selectionArgs);
    }

    @Override
    protected long doDelete(String selection, String[] selectionArgs) {
        // Returns the provider's count of deleted rows, widened to long.
        return (long) this.context.getContentResolver().delete(OutCallRelationCacheUri.CONTENT_URI, selection, selectionArgs);
    }

    @Override
    protected List<OutCallRelationCacheBean> doQuery(String selection, String[] selectionArgs, String sortOrder) {
        // Limit 0 leaves the URI without a limit parameter, so every matching row is returned.
        return queryPage(selection, selectionArgs, sortOrder, 0);
    }

    @Override
    protected List<OutCallRelationCacheBean> queryPage(String selection, String[] selectionArgs, String sortOrder, int limit) {
        List<OutCallRelationCacheBean> list;
        Uri queryUri;
        Uri uri = OutCallRelationCacheUri.CONTENT_URI;
        if (limit > 0) {
            queryUri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
        } else {
            queryUri = uri;
        }
        // All columns are requested; getColumnIndexOrThrow throws IllegalArgumentException if the
        // table lacks any of the twenty names read below.
        Cursor cursor = this.context.getContentResolver().query(queryUri, null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                OutCallRelationCacheBean outCallRelationCacheBean = new OutCallRelationCacheBean();
                outCallRelationCacheBean.user_id = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
                outCallRelationCacheBean.is_all = cursor.getInt(cursor.getColumnIndexOrThrow("is_all"));
                outCallRelationCacheBean.out_call_user_id = cursor.getString(cursor.getColumnIndexOrThrow("out_call_user_id"));
                outCallRelationCacheBean.out_call_user_name = cursor.getString(cursor.getColumnIndexOrThrow("out_call_user_name"));
                outCallRelationCacheBean.out_call_user_img = cursor.getString(cursor.getColumnIndexOrThrow("out_call_user_img"));
                outCallRelationCacheBean.out_call_tel_num = cursor.getString(cursor.getColumnIndexOrThrow("out_call_tel_num"));
                outCallRelationCacheBean.image_url = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
                outCallRelationCacheBean.image_gif = cursor.getString(cursor.getColumnIndexOrThrow("image_gif"));
                outCallRelationCacheBean.video_id = cursor.getString(cursor.getColumnIndexOrThrow("video_id"));
                outCallRelationCacheBean.video_hash = cursor.getString(cursor.getColumnIndexOrThrow("video_hash"));
                outCallRelationCacheBean.video_fragment_filename = cursor.getString(cursor.getColumnIndexOrThrow("video_fragment_filename"));
                outCallRelationCacheBean.video_duration = cursor.getInt(cursor.getColumnIndexOrThrow("video_duration"));
                outCallRelationCacheBean.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                outCallRelationCacheBean.video_path = cursor.getString(cursor.getColumnIndexOrThrow("video_path"));
                outCallRelationCacheBean.is_cached = cursor.getInt(cursor.getColumnIndexOrThrow("is_cached"));
                outCallRelationCacheBean.out_call_num = cursor.getInt(cursor.getColumnIndexOrThrow("out_call_num"));
                outCallRelationCacheBean.is_noticed = cursor.getInt(cursor.getColumnIndexOrThrow("is_noticed"));
                outCallRelationCacheBean.is_video_fragment = cursor.getInt(cursor.getColumnIndexOrThrow("is_video_fragment"));
                outCallRelationCacheBean.out_call_des_tel_num = cursor.getString(cursor.getColumnIndexOrThrow("out_call_des_tel_num"));
                // create_time is read as a long, so values beyond the int range keep their full
                // value on the way back.
                outCallRelationCacheBean.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
                list.add(outCallRelationCacheBean);
            }
            cursor.close();
        } else {
            // A null cursor gives null rather than an empty list; findFirst and doCount treat it
            // as no rows.
            list = null;
        }
        return list;
    }

    protected OutCallRelationCacheBean findFirst(String selection, String[] selectionArgs) {
        // Loads all matching rows with no sort order and returns the first, so the choice follows
        // the provider's default order; null when nothing matches.
        List<OutCallRelationCacheBean> list = doQuery(selection, selectionArgs, null);
        if (list == null || list.size() <= 0) {
            return null;
        }
        return list.get(0);
    }

    @Override
    protected int doCount(String selection, String[] selectionArgs) {
        // Counts by building every matching bean and taking the list size; a null list counts as
        // 0.
        List<OutCallRelationCacheBean> list = doQuery(selection, selectionArgs, null);
        if (list != null) {
            return list.size();
        }
        return 0;
    }
}
