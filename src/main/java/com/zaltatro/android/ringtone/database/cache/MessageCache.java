/*
 * Maps message summary beans to and from rows of the content provider at MsgCenterUri.CONTENT_URI,
 * implementing the AbstractDao hooks for insert, update, delete, query and count. Writes go
 * through insertBean, which flattens a summary, its first message and that message's sender into
 * one row. Reads go through queryPage, which rebuilds the three nested objects from each row.
 * doQuery, findFirst and doCount all run queryPage with no limit. getInstance hands out one lazily
 * created instance kept in a static field.
 */
package com.zaltatro.android.ringtone.database.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.ringtone.database.AbstractDao;
import com.zaltatro.android.ringtone.database.uri.MsgCenterUri;
import com.zaltatro.android.ringtone.model.MessageRespone;
import com.zaltatro.android.ringtone.model.User;

import java.util.ArrayList;
import java.util.List;

public class MessageCache extends AbstractDao {
    /**
     * Created on the first getInstance call and kept afterwards, holding the Context passed on
     * that call.
     */
    private static MessageCache instance;

    @Override
    protected long doInsert(Object object) {
        // The cast expects a MessageRespone.MessageAllBean; any other object makes it throw
        // ClassCastException.
        return insertBean((MessageRespone.MessageAllBean) object);
    }

    @Override
    protected Object doQueryFirst(String selection, String[] selectionArgs) {
        return findFirst(selection, selectionArgs);
    }

    /**
     * Creates the shared instance under the class lock, so concurrent first calls still build only
     * one; later calls return it and ignore their context argument.
     */
    public static synchronized MessageCache getInstance(Context context) {
        MessageCache messageCache;
        synchronized (MessageCache.class) {
            if (instance == null) {
                instance = new MessageCache(context);
            }
            messageCache = instance;
        }
        return messageCache;
    }

    /**
     * Public, so callers can also build instances that are separate from the shared one.
     */
    public MessageCache(Context context) {
        super(context);
    }

    /**
     * Returns the new row id parsed from the URI the provider hands back, or -1 when the insert
     * returns null.
     */
    protected long insertBean(MessageRespone.MessageAllBean messageAllBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("total", messageAllBean.getTotal());
        contentValues.put("type", messageAllBean.getType());
        // A summary without a first message writes no title, content or created_at values, so
        // those columns get whatever the table supplies.
        if (messageAllBean.getFirst() != null) {
            contentValues.put("title", messageAllBean.getFirst().getTitle());
            contentValues.put("content", messageAllBean.getFirst().getContent());
            contentValues.put("created_at", messageAllBean.getFirst().getCreated_at());
        }
        contentValues.put("user_id", messageAllBean.getUser_id());
        contentValues.put("sys_deleted", messageAllBean.getSys_deleted());
        contentValues.put("all_total", messageAllBean.getAll_total());
        // Sender columns are written only when both the first message and its from_info exist;
        // testing getFirst first keeps the from_info lookup from throwing NullPointerException.
        if (!(messageAllBean.getFirst() == null || messageAllBean.getFirst().getFrom_info() == null)) {
            contentValues.put("nickname", messageAllBean.getFirst().getFrom_info().getNickname() + "");
            contentValues.put("from_user_id", messageAllBean.getFirst().getFrom_info().getUser_id());
            contentValues.put("image_url", messageAllBean.getFirst().getFrom_info().getImage_url());
        }
        Uri insertedUri = this.context.getContentResolver().insert(MsgCenterUri.CONTENT_URI, contentValues);
        if (insertedUri != null) {
            return ContentUris.parseId(insertedUri);
        }
        return -1;
    }

    @Override
    protected long doUpdate(ContentValues contentValues, String selection, String[] selectionArgs) {
        // Returns the number of rows the provider reports as changed, widened to long.
        return (long) this.context.getContentResolver().update(MsgCenterUri.CONTENT_URI, contentValues, selection, selectionArgs);
    }

    @Override
    protected long doDelete(String selection, String[] selectionArgs) {
        // Returns the number of rows the provider reports as deleted, widened to long.
        return (long) this.context.getContentResolver().delete(MsgCenterUri.CONTENT_URI, selection, selectionArgs);
    }

    @Override
    protected List<MessageRespone.MessageAllBean> doQuery(String selection, String[] selectionArgs, String sortOrder) {
        // A limit of 0 makes queryPage send the plain URI, so every matching row is loaded.
        return queryPage(selection, selectionArgs, sortOrder, 0);
    }

    /**
     * A positive limit adds a "limit" query parameter, e.g. limit=20 builds the URI with ?limit=20; zero
     * or negative sends the plain URI.
     */
    @Override
    protected List<MessageRespone.MessageAllBean> queryPage(String selection, String[] selectionArgs, String sortOrder, int limit) {
        List<MessageRespone.MessageAllBean> list;
        Uri queryUri;
        Uri uri = MsgCenterUri.CONTENT_URI;
        if (limit > 0) {
            queryUri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
        } else {
            queryUri = uri;
        }
        // A null projection asks for all columns; getColumnIndexOrThrow below throws
        // IllegalArgumentException if any expected column is absent.
        Cursor cursor = this.context.getContentResolver().query(queryUri, null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Each row always gets a first message and a from_info object, even when those
                // columns are null, so beans read back never have a null getFirst, unlike ones
                // inserted without it.
                MessageRespone.MessageAllBean messageAllBean = new MessageRespone.MessageAllBean();
                MessageRespone.MessageInfoBean messageInfoBean = new MessageRespone.MessageInfoBean();
                User.UserInfo userInfo = new User.UserInfo();
                messageAllBean.setTotal(cursor.getString(cursor.getColumnIndexOrThrow("total")));
                messageAllBean.setUser_id(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                messageAllBean.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                messageAllBean.setSys_deleted(cursor.getString(cursor.getColumnIndexOrThrow("sys_deleted")));
                messageAllBean.setAll_total(cursor.getString(cursor.getColumnIndexOrThrow("all_total")));
                messageInfoBean.setCreated_at(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
                messageInfoBean.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                messageInfoBean.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                userInfo.setNickname(cursor.getString(cursor.getColumnIndexOrThrow("nickname")));
                userInfo.setUser_id(cursor.getString(cursor.getColumnIndexOrThrow("from_user_id")));
                userInfo.setImage_url(cursor.getString(cursor.getColumnIndexOrThrow("image_url")));
                messageInfoBean.setFrom_info(userInfo);
                messageAllBean.setFirst(messageInfoBean);
                list.add(messageAllBean);
            }
            cursor.close();
        } else {
            // A null cursor yields null rather than an empty list; findFirst and doCount both
            // treat that as no rows.
            list = null;
        }
        return list;
    }

    protected MessageRespone.MessageAllBean findFirst(String selection, String[] selectionArgs) {
        // Loads every matching row with no limit or sort order and keeps the first, so which row
        // wins depends on the provider's default order.
        List<MessageRespone.MessageAllBean> list = doQuery(selection, selectionArgs, null);
        if (list == null || list.size() <= 0) {
            return null;
        }
        return list.get(0);
    }

    @Override
    protected int doCount(String selection, String[] selectionArgs) {
        // Counts by building a bean for every matching row, so the work grows with the number of
        // rows; a null result counts as 0.
        List<MessageRespone.MessageAllBean> list = doQuery(selection, selectionArgs, null);
        if (list != null) {
            return list.size();
        }
        return 0;
    }
}
