/*
 * Stores User.UserInfo objects as rows behind UserUri.CONTENT_URI through the ContentResolver and
 * rebuilds them on read. insertUserInfo turns one object into a ContentValues row and returns the
 * new row id. doUpdate and doDelete pass the caller's where clause and arguments straight to the
 * resolver. doQuery reads through queryPage, which maps each cursor row back into a new UserInfo,
 * while doQueryFirst and doCount build on the inherited queryAll. Insert and query use the same
 * eighteen column names, so a column added on one side must be added on the other.
 */
package com.zaltatro.android.ringtone.database.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.ringtone.database.AbstractDao;
import com.zaltatro.android.ringtone.database.uri.UserUri;
import com.zaltatro.android.ringtone.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDao extends AbstractDao {

    /**
     * Shared instance handed out by getInstance; it stays null until the first call.
     */
    private static UserInfoDao instance;

    /**
     * The lock on the class stops two threads from both building an instance. The instance built
     * with the first call's Context is returned on every later call, whatever Context is passed
     * then.
     */
    public static synchronized UserInfoDao getInstance(Context context) {
        if (instance == null)
            instance = new UserInfoDao(context);

        return instance;
    }

    /**
     * Public, so calling new directly makes a separate instance that getInstance does not return.
     */
    public UserInfoDao(Context context) {
        super(context);
    }

    @Override
    protected long doInsert(Object object) {
        // Callers must pass a User.UserInfo; any other type fails the cast with a
        // ClassCastException.
        return insertUserInfo((User.UserInfo) object);
    }

    protected long insertUserInfo(User.UserInfo userInfo) {
        // Stays -1 when the resolver returns no Uri for the new row.
        long id = -1;

        ContentValues values = new ContentValues();
        values.put("key", userInfo.getKey());
        values.put("image_url", userInfo.getImage_url());
        values.put("nickname", userInfo.getNickname());
        // The phone field is stored under phoneNumber, and queryPage reads it back from that same
        // column.
        values.put("phoneNumber", userInfo.phone);
        values.put("phone_show", userInfo.phone_show);
        values.put("sex", userInfo.getSex());
        values.put("user_id", userInfo.getUser_id());
        values.put("birthday", userInfo.getBirthday());
        values.put("background_url", userInfo.getBackground_url());
        values.put("fans_count", userInfo.getFans_count());
        values.put("notice_count", userInfo.getNotice_count());
        values.put("is_noticed", userInfo.getIs_noticed());
        values.put("signature", userInfo.getSignature());

        // Both values are read back with getFloat in queryPage.
        values.put("ring_bean", userInfo.getRing_bean());
        values.put("ring_coin", userInfo.getRing_coin());

        // kugou_id is stored under ring_kugou_id, the name queryPage reads it from.
        values.put("ring_kugou_id", userInfo.kugou_id);
        values.put("oauth_type", userInfo.oauth_type);
        values.put("is_kid", userInfo.is_kid);

        Uri uri = context.getContentResolver().insert(UserUri.CONTENT_URI,
                values);
        // parseId reads the trailing numeric path segment, so a returned Uri ending in /5 gives id
        // 5.
        if (uri != null)
            id = ContentUris.parseId(uri);

        return id;
    }

    @Override
    protected long doUpdate(ContentValues values, String where,
                            String[] selectionArgs) {
        // Returns the row count the provider reports as changed, widened to long.
        return context.getContentResolver().update(UserUri.CONTENT_URI,
                values, where, selectionArgs);
    }

    @Override
    protected long doDelete(String where, String[] selectionArgs) {
        return context.getContentResolver().delete(UserUri.CONTENT_URI, where,
                selectionArgs);
    }

    @Override
    protected List<User.UserInfo> doQuery(String where, String[] selectionArgs,
                                     String sortOrder) {
        // A limit of 0 adds no limit parameter, so every matching row is returned.
        return queryPage(where, selectionArgs, sortOrder, 0);
    }

    @Override
    protected List<User.UserInfo> queryPage(String where, String[] selectionArgs,
                                       String sortOrder, int limit) {
        List<User.UserInfo> list = null;

        Uri uri = UserUri.CONTENT_URI;
        // With limit 20 the query goes to CONTENT_URI?limit=20; zero or a negative limit leaves
        // the Uri unchanged.
        if (limit > 0) {
            uri = uri.buildUpon().appendQueryParameter("limit", limit + "")
                    .build();
        }
        // The null projection asks for all columns, which the getColumnIndexOrThrow calls below
        // rely on; a missing column throws IllegalArgumentException.
        Cursor cursor = context.getContentResolver().query(uri, null, where,
                selectionArgs, sortOrder);
        // A null cursor makes the method return null rather than an empty list, which is why the
        // callers below check for null.
        if (cursor != null) {
            list = new ArrayList<User.UserInfo>();

            // The cursor starts before the first row, so moveToNext visits each row once; no rows
            // yields an empty list.
            while (cursor.moveToNext()) {

                User.UserInfo userinfo = new User.UserInfo();

                userinfo.setImage_url(cursor.getString(cursor
                        .getColumnIndexOrThrow("image_url")));
                userinfo.setUser_id(cursor.getString(cursor
                        .getColumnIndexOrThrow("user_id")));
                userinfo.setKey(cursor.getString(cursor
                        .getColumnIndexOrThrow("key")));
                userinfo.setNickname(cursor.getString(cursor
                        .getColumnIndexOrThrow("nickname")));
                userinfo.phone = cursor.getString(cursor
                        .getColumnIndexOrThrow("phoneNumber"));
                userinfo.setSex(cursor.getInt(cursor
                        .getColumnIndexOrThrow("sex")));
                userinfo.setBirthday(cursor.getString(cursor
                        .getColumnIndexOrThrow("birthday")));
                userinfo.setBackground_url(cursor.getString(cursor
                        .getColumnIndexOrThrow("background_url")));
                userinfo.setSignature(cursor.getString(cursor
                        .getColumnIndexOrThrow("signature")));
                userinfo.setFans_count(cursor.getInt(cursor
                        .getColumnIndexOrThrow("fans_count")));
                userinfo.setNotice_count(cursor.getInt(cursor
                        .getColumnIndexOrThrow("notice_count")));
                userinfo.setIs_noticed(cursor.getInt(cursor
                        .getColumnIndexOrThrow("is_noticed")));
                userinfo.setRing_bean(cursor.getFloat(cursor
                        .getColumnIndexOrThrow("ring_bean")));
                userinfo.setRing_coin(cursor.getFloat(cursor
                        .getColumnIndexOrThrow("ring_coin")));

                userinfo.kugou_id = cursor.getString(cursor
                        .getColumnIndexOrThrow("ring_kugou_id"));
                userinfo.oauth_type = cursor.getInt(cursor
                        .getColumnIndexOrThrow("oauth_type"));
                userinfo.is_kid = cursor.getInt(cursor
                        .getColumnIndexOrThrow("is_kid"));

                userinfo.phone_show = cursor.getString(cursor.getColumnIndexOrThrow("phone_show"));

                list.add(userinfo);
            }
            // Closed only after every row has been copied into the list.
            cursor.close();
        }
        return list;
    }

    @Override
    protected Object doQueryFirst(String where, String[] selectionArgs) {
        return queryFirstUserInfo(where, selectionArgs);
    }

    protected User.UserInfo queryFirstUserInfo(String where, String[] selectionArgs) {
        // A null sort order leaves "first" to whatever order the provider returns rows in.
        List<User.UserInfo> list = queryAll(where, selectionArgs, null);
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

    @Override
    protected int doCount(String where, String[] selectionArgs) {
        // Counting loads and maps every matching row; a null list counts as 0.
        List<User.UserInfo> list = queryAll(where, selectionArgs, null);
        return (list != null) ? list.size() : 0;
    }
}
