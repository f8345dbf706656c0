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

/**
 * Data-access object for out-call blacklist rows at OutCallBlackUserUri.CONTENT_URI, storing only
 * the phone number and the is_local flag.
 */
public class OutCallBlackUserCache extends AbstractDao {
    private static OutCallBlackUserCache instance;

    @Override
    protected long doInsert(Object object) {
        return insertBean((OutCallBlackUserBean) object);
    }

    @Override
    protected Object doQueryFirst(String str, String[] strArr) {
        return findFirst(str, strArr);
    }

    /**
     * Both locks use the class object, so only one instance is ever created; later calls ignore
     * their context argument.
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
     * Returns the inserted row id, or -1 when the provider gives back no URI.
     */
    protected long insertBean(OutCallBlackUserBean outCallBlackUserBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("out_call_tel_num", outCallBlackUserBean.out_call_tel_num);
        contentValues.put("is_local", Integer.valueOf(outCallBlackUserBean.is_local));
        Uri insert = this.context.getContentResolver().insert(OutCallBlackUserUri.CONTENT_URI, contentValues);
        if (insert != null) {
            return ContentUris.parseId(insert);
        }
        return -1;
    }

    @Override
    protected long doUpdate(ContentValues contentValues, String str, String[] strArr) {
        return (long) this.context.getContentResolver().update(OutCallBlackUserUri.CONTENT_URI, contentValues, str, strArr);
    }

    @Override
    protected long doDelete(String str, String[] strArr) {
        return (long) this.context.getContentResolver().delete(OutCallBlackUserUri.CONTENT_URI, str, strArr);
    }

    @Override
    protected List<OutCallBlackUserBean> doQuery(String str, String[] strArr, String str2) {
        return queryPage(str, strArr, str2, 0);
    }

    @Override
    protected List<OutCallBlackUserBean> queryPage(String str, String[] strArr, String str2, int i) {
        List<OutCallBlackUserBean> list;
        Uri build;
        Uri uri = OutCallBlackUserUri.CONTENT_URI;
        if (i > 0) {
            build = uri.buildUpon().appendQueryParameter("limit", "" + i).build();
        } else {
            build = uri;
        }
        // Returns null, not an empty list, when the provider returns no cursor.
        Cursor query = this.context.getContentResolver().query(build, null, str, strArr, str2);
        if (query != null) {
            list = new ArrayList<>();
            while (query.moveToNext()) {
                OutCallBlackUserBean outCallBlackUserBean = new OutCallBlackUserBean();
                outCallBlackUserBean.out_call_tel_num = query.getString(query.getColumnIndexOrThrow("out_call_tel_num"));
                // getInt on a null is_local column gives 0.
                outCallBlackUserBean.is_local = query.getInt(query.getColumnIndexOrThrow("is_local"));
                list.add(outCallBlackUserBean);
            }
            query.close();
        } else {
            list = null;
        }
        return list;
    }

    /**
     * Returns the first row in provider order, or null if none match.
     */
    protected OutCallBlackUserBean findFirst(String str, String[] strArr) {
        List<OutCallBlackUserBean> doQuery = doQuery(str, strArr, (String) null);
        if (doQuery == null || doQuery.size() <= 0) {
            return null;
        }
        return doQuery.get(0);
    }

    @Override
    protected int doCount(String str, String[] strArr) {
        List<OutCallBlackUserBean> doQuery = doQuery(str, strArr, (String) null);
        if (doQuery != null) {
            return doQuery.size();
        }
        return 0;
    }
}
