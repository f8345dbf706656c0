/*
 * Stores and reads OutCallRelationCacheBean rows through ContentResolver calls on
 * OutCallHistoryUri.CONTENT_URI. AbstractDao drives the do* hooks: inserts go through insertBean,
 * plain queries go through queryPage with no limit, and findFirst and doCount both run that full
 * unsorted query and look at the list it returns. getInstance hands out one shared instance,
 * though the public constructor also allows separate ones.
 */
package com.zaltatro.android.ringtone.database.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.ringtone.database.AbstractDao;
import com.zaltatro.android.ringtone.database.uri.OutCallHistoryUri;
import com.zaltatro.android.ringtone.model.OutCallRelationCacheBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data-access object that maps OutCallRelationCacheBean to the provider at
 * OutCallHistoryUri.CONTENT_URI; the same bean type is stored elsewhere through a different URI.
 */
public class OutCallHistoryCache extends AbstractDao {
    /**
     * Created by the first getInstance call and reused after that.
     */
    private static OutCallHistoryCache instance;

    @Override
    protected long doInsert(Object object) {
        // The cast means only OutCallRelationCacheBean objects may be inserted; anything else
        // throws ClassCastException.
        return insertBean((OutCallRelationCacheBean) object);
    }

    @Override
    protected Object doQueryFirst(String selection, String[] selectionArgs) {
        // Returns the bean or null, typed as Object to fit the AbstractDao hook.
        return findFirst(selection, selectionArgs);
    }

    /**
     * Synchronised on the class both by the method and by the block, so the first caller's context
     * is kept for every later caller.
     */
    public static synchronized OutCallHistoryCache getInstance(Context context) {
        OutCallHistoryCache outCallHistoryCache;
        synchronized (OutCallHistoryCache.class) {
            if (instance == null) {
                instance = new OutCallHistoryCache(context);
            }
            outCallHistoryCache = instance;
        }
        return outCallHistoryCache;
    }

    public OutCallHistoryCache(Context context) {
        super(context);
    }

    /**
     * Every bean field is written, including nulls, and createTime goes to the create_time column;
     * the column names here must match those read in queryPage.
     */
    protected long insertBean(OutCallRelationCacheBean outCallRelationCacheBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", outCallRelationCacheBean.user_id);
        // int fields are boxed with Integer.valueOf and createTime with Long.valueOf, matching the
        // getInt and getLong reads in queryPage.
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
        contentValues.put("create_time", Long.valueOf(outCallRelationCacheBean.createTime));
        // The id is parsed from the last path segment of the returned URI; a null result maps to
        // -1.
        Uri insertedUri = this.context.getContentResolver().insert(OutCallHistoryUri.CONTENT_URI, contentValues);
        if (insertedUri != null) {
            return ContentUris.parseId(insertedUri);
        }
        return -1;
    }

    @Override
    protected long doUpdate(ContentValues contentValues, String selection, String[] selectionArgs) {
        // The resolver's row count is widened to long because the AbstractDao hook returns long.
        return (long) this.context.getContentResolver().update(OutCallHistoryUri.CONTENT_URI, contentValues, selection, selectionArgs);
    }

    @Override
    protected long doDelete(String selection, String[] selectionArgs) {
        return (long) this.context.getContentResolver().delete(OutCallHistoryUri.CONTENT_URI, selection, selectionArgs);
    }

    @Override
    protected List<OutCallRelationCacheBean> doQuery(String selection, String[] selectionArgs, String sortOrder) {
        // A limit of 0 adds no limit parameter, so this reads every matching row.
        return queryPage(selection, selectionArgs, sortOrder, 0);
    }

    @Override
    protected List<OutCallRelationCacheBean> queryPage(String selection, String[] selectionArgs, String sortOrder, int limit) {
        List<OutCallRelationCacheBean> list;
        Uri queryUri;
        Uri uri = OutCallHistoryUri.CONTENT_URI;
        // A positive limit is sent as a query parameter, e.g. 20 gives CONTENT_URI?limit=20; it
        // has an effect only if the provider reads that parameter.
        if (limit > 0) {
            queryUri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
        } else {
            queryUri = uri;
        }
        // A null projection requests every column, which getColumnIndexOrThrow needs, since each
        // listed column must exist or the read throws IllegalArgumentException.
        Cursor cursor = this.context.getContentResolver().query(queryUri, null, selection, selectionArgs, sortOrder);
        // With no cursor the method returns null rather than an empty list; findFirst and doCount
        // treat both as no rows.
        if (cursor != null) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Each row becomes a new bean, and the column indexes are looked up again for
                // every row.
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
                // Integer and long columns that hold null read back as 0, so a stored null and a
                // stored 0 cannot be told apart.
                outCallRelationCacheBean.video_duration = cursor.getInt(cursor.getColumnIndexOrThrow("video_duration"));
                outCallRelationCacheBean.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                outCallRelationCacheBean.video_path = cursor.getString(cursor.getColumnIndexOrThrow("video_path"));
                outCallRelationCacheBean.is_cached = cursor.getInt(cursor.getColumnIndexOrThrow("is_cached"));
                outCallRelationCacheBean.out_call_num = cursor.getInt(cursor.getColumnIndexOrThrow("out_call_num"));
                outCallRelationCacheBean.is_noticed = cursor.getInt(cursor.getColumnIndexOrThrow("is_noticed"));
                outCallRelationCacheBean.is_video_fragment = cursor.getInt(cursor.getColumnIndexOrThrow("is_video_fragment"));
                outCallRelationCacheBean.out_call_des_tel_num = cursor.getString(cursor.getColumnIndexOrThrow("out_call_des_tel_num"));
                // create_time is read with getLong, matching the Long written in insertBean.
                outCallRelationCacheBean.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
                list.add(outCallRelationCacheBean);
            }
            // The cursor is closed only after the loop; an exception thrown while reading a column
            // leaves it open.
            cursor.close();
        } else {
            list = null;
        }
        return list;
    }

    /**
     * Uses the unsorted query and takes element 0, or null when the result is empty or missing.
     */
    protected OutCallRelationCacheBean findFirst(String selection, String[] selectionArgs) {
        // No sort order is passed, so the first element is whatever row the provider returns
        // first; no order is guaranteed.
        List<OutCallRelationCacheBean> list = doQuery(selection, selectionArgs, null);
        if (list == null || list.size() <= 0) {
            return null;
        }
        return list.get(0);
    }

    @Override
    protected int doCount(String selection, String[] selectionArgs) {
        // Counting loads every matching row and builds a bean for each, then takes the list size;
        // a null list counts as 0.
        List<OutCallRelationCacheBean> list = doQuery(selection, selectionArgs, null);
        if (list != null) {
            return list.size();
        }
        return 0;
    }
}
