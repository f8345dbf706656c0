/*
 * Stores and reads rows of two columns, out_call_tel_num and an is_local int flag, through the
 * content provider at OutCallBlackUserUri.CONTENT_URI. insertBean writes both fields and queryPage
 * reads them back into OutCallBlackUserBean objects. findFirst and doCount build on doQuery, which
 * is queryPage with no limit. getInstance hands out one lazily created shared instance.
 */
package com.zaltatro.android.ringtone.database.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.ringtone.database.AbstractDao;
import com.zaltatro.android.ringtone.database.uri.OutCallBlackUserUri;
import com.zaltatro.android.ringtone.model.OutCallBlackUserBean;

import java.util.ArrayList;
import java.util.List;

public class OutCallBlackUserCache extends AbstractDao {
    /**
     * Set on the first getInstance call; later calls reuse it whatever context they pass.
     */
    private static OutCallBlackUserCache instance;

    @Override
    protected long doInsert(Object object) {
        // Any object other than an OutCallBlackUserBean makes the cast throw ClassCastException.
        return insertBean((OutCallBlackUserBean) object);
    }

    @Override
    protected Object doQueryFirst(String selection, String[] selectionArgs) {
        return findFirst(selection, selectionArgs);
    }

    /**
     * Builds the instance only once under the class lock; the context of later calls is ignored.
     */
    public static synchronized OutCallBlackUserCache getInstance(Context context) {
        OutCallBlackUserCache outCallBlackUserCache;
        synchronized (OutCallBlackUserCache.class) {
            if (instance == null) {
                instance = new OutCallBlackUserCache(context);
            }
            outCallBlackUserCache = instance;
        }
        return outCallBlackUserCache;
    }

    public OutCallBlackUserCache(Context context) {
        super(context);
    }

    /**
     * Returns the id parsed from the inserted row's URI, or -1 when the provider returns null.
     */
    protected long insertBean(OutCallBlackUserBean outCallBlackUserBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("out_call_tel_num", outCallBlackUserBean.out_call_tel_num);
        // is_local is boxed as an Integer so it is stored as an integer value, matching the getInt
        // read in queryPage.
        contentValues.put("is_local", Integer.valueOf(outCallBlackUserBean.is_local));
        Uri insertedUri = this.context.getContentResolver().insert(OutCallBlackUserUri.CONTENT_URI, contentValues);
        if (insertedUri != null) {
            return ContentUris.parseId(insertedUri);
        }
        return -1;
    }

    @Override
    protected long doUpdate(ContentValues contentValues, String selection, String[] selectionArgs) {
        // Returns the provider's count of updated rows, widened to long.
        return (long) this.context.getContentResolver().update(OutCallBlackUserUri.CONTENT_URI, contentValues, selection, selectionArgs);
    }

    @Override
    protected long doDelete(String selection, String[] selectionArgs) {
        // Returns the provider's count of deleted rows, widened to long.
        return (long) this.context.getContentResolver().delete(OutCallBlackUserUri.CONTENT_URI, selection, selectionArgs);
    }

    @Override
    protected List<OutCallBlackUserBean> doQuery(String selection, String[] selectionArgs, String sortOrder) {
        // Limit 0 skips the limit parameter, so all matching rows come back.
        return queryPage(selection, selectionArgs, sortOrder, 0);
    }

    @Override
    protected List<OutCallBlackUserBean> queryPage(String selection, String[] selectionArgs, String sortOrder, int limit) {
        List<OutCallBlackUserBean> list;
        Uri queryUri;
        Uri uri = OutCallBlackUserUri.CONTENT_URI;
        if (limit > 0) {
            queryUri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
        } else {
            queryUri = uri;
        }
        // A null projection requests all columns; a missing out_call_tel_num or is_local column
        // makes getColumnIndexOrThrow throw IllegalArgumentException.
        Cursor cursor = this.context.getContentResolver().query(queryUri, null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                OutCallBlackUserBean outCallBlackUserBean = new OutCallBlackUserBean();
                outCallBlackUserBean.out_call_tel_num = cursor.getString(cursor.getColumnIndexOrThrow("out_call_tel_num"));
                outCallBlackUserBean.is_local = cursor.getInt(cursor.getColumnIndexOrThrow("is_local"));
                list.add(outCallBlackUserBean);
            }
            cursor.close();
        } else {
            // Returns null, not an empty list, when the provider gives no cursor.
            list = null;
        }
        return list;
    }

    protected OutCallBlackUserBean findFirst(String selection, String[] selectionArgs) {
        // Takes the first row in provider order, since no sort order is passed; null when nothing
        // matches or the cursor was null.
        List<OutCallBlackUserBean> list = doQuery(selection, selectionArgs, null);
        if (list == null || list.size() <= 0) {
            return null;
        }
        return list.get(0);
    }

    @Override
    protected int doCount(String selection, String[] selectionArgs) {
        // Counts by materialising every matching row; a null list gives 0.
        List<OutCallBlackUserBean> list = doQuery(selection, selectionArgs, null);
        if (list != null) {
            return list.size();
        }
        return 0;
    }
}
