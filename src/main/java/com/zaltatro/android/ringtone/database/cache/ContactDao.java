/*
 * Maps RingtoneContact objects to rows of the contact table at ContactUri.CONTENT_URI, using the
 * ContentResolver of the context held by AbstractDao. The do* and queryPage overrides supply the
 * table-specific work: inserts flatten a contact into ContentValues, reads copy each cursor row
 * into a new RingtoneContact, and update and delete pass straight to the resolver. First-row
 * lookup and counting are both built on queryAll from AbstractDao and work from the list it
 * returns.
 */
package com.zaltatro.android.ringtone.database.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.ringtone.database.AbstractDao;
import com.zaltatro.android.ringtone.database.uri.ContactUri;
import com.zaltatro.android.ringtone.model.RingtoneContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Description    : 联系人数据库
 */
public class ContactDao extends AbstractDao {

    /**
     * Created by the first getInstance call, and the context given then is the one kept; later
     * calls ignore their argument.
     */
    private static ContactDao instance = null;

    @Override
    protected long doInsert(Object object) {
        return insertContact((RingtoneContact) object);
    }

    @Override
    protected Object doQueryFirst(String selection, String[] args) {
        return queryFirstContact(selection, args);
    }

    /**
     * Synchronized on the class so that two threads cannot both see null and construct two
     * instances.
     */
    public static synchronized ContactDao getInstance(Context context) {
        if (instance == null) {
            instance = new ContactDao(context);
        }
        return instance;
    }

    /**
     * Public, so new ContactDao(...) builds an instance separate from the shared one.
     */
    public ContactDao(Context context) {
        super(context);
    }

    /**
     * These twelve names are the columns written by insertContact and read by queryPage; callers
     * such as ContactRepository also use them to build selections.
     */
    public static final String CONTACT_ID = "contact_id";//联系人id
    public static final String VIDEO_ID = "video_id";//视频id
    public static final String NICKNAME = "nickname";//昵称
    public static final String PHONE = "phone";//电话号码
    public static final String RINGTONE_NAME = "ringtone_name";//铃声名字
    public static final String RINGTONE_PATH = "ringtone_path";//铃声的路径
    public static final String VIDEO_NAME = "video_name";//视频名字
    public static final String VIDEO_PATH = "video_path";//视频的路径
    public static final String VIDEO_COVER = "video_cover";//视频封面
    public static final String VIDEO_AUTHOR = "video_author";//视频作者
    public static final String VIDEO_AUTHOR_ID = "video_author_id";//作者的id
    public static final String VIDEO_AUTHOR_KUGOU_ID = "video_author_kugou_id";//视频作者酷狗id

    /**
     * Puts all twelve columns as strings, with a null field stored as a null value, and returns
     * the row id that ContentUris.parseId reads from the last segment of the URI the provider
     * returns.
     */
    protected long insertContact(RingtoneContact contact) {

        ContentValues cv = new ContentValues();
        cv.put(CONTACT_ID, contact.contact_id);
        cv.put(VIDEO_ID, contact.video_id);
        cv.put(NICKNAME, contact.nickname);
        cv.put(PHONE, contact.phone);
        cv.put(RINGTONE_NAME, contact.ringtone_name);
        cv.put(RINGTONE_PATH, contact.ringtone_path);
        cv.put(VIDEO_NAME, contact.video_name);
        cv.put(VIDEO_PATH, contact.video_path);
        cv.put(VIDEO_COVER, contact.video_cover);
        cv.put(VIDEO_AUTHOR, contact.video_author);
        cv.put(VIDEO_AUTHOR_ID, contact.video_author_id);
        cv.put(VIDEO_AUTHOR_KUGOU_ID, contact.video_author_kugou_id);
        Uri result = context.getContentResolver().insert(
                ContactUri.CONTENT_URI, cv);
        // Stays -1 when the resolver returns null instead of a row URI.
        long id = -1;
        if (result != null) {
            id = ContentUris.parseId(result);
        }
        return id;
    }

    @Override
    protected long doUpdate(ContentValues cv, String selection, String[] selectionArgs) {
        return context.getContentResolver().update(ContactUri.CONTENT_URI, cv, selection, selectionArgs);
    }

    @Override
    protected long doDelete(String selection, String[] selectionArgs) {
        return context.getContentResolver().delete(ContactUri.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * A limit of 0 means queryPage adds no limit parameter, so the provider decides how many rows
     * come back.
     */
    @Override
    protected List<RingtoneContact> doQuery(String selection, String[] selectionArgs, String sortOrder) {
        return queryPage(selection, selectionArgs, sortOrder, 0);
    }

    @Override
    protected List<RingtoneContact> queryPage(String selection, String[] selectionArgs, String sortOrder, int limit) {
        Uri uri = ContactUri.CONTENT_URI;
        // A positive limit becomes a limit query parameter, e.g. 20 gives ...?limit=20; it
        // restricts rows only if the provider reads it, and 0 or less leaves the URI as it is.
        if (limit > 0) {
            uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
        }
        Cursor cursor = context.getContentResolver().query(uri, null,
                selection, selectionArgs, sortOrder);
        // The result is null when the resolver returns no cursor, as it does when no provider
        // matches the URI, but it is an empty list when the cursor has no rows, so callers must
        // check both.
        List<RingtoneContact> items = null;
        if (cursor != null) {
            items = new ArrayList<>();
            while (cursor.moveToNext()) {
                RingtoneContact item = new RingtoneContact();
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so
                // all twelve must exist in the provider's result.
                item.contact_id = cursor.getString(cursor.getColumnIndexOrThrow(CONTACT_ID));
                item.video_id = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_ID));
                item.nickname = cursor.getString(cursor.getColumnIndexOrThrow(NICKNAME));
                item.phone = cursor.getString(cursor.getColumnIndexOrThrow(PHONE));
                item.ringtone_name = cursor.getString(cursor.getColumnIndexOrThrow(RINGTONE_NAME));
                item.ringtone_path = cursor.getString(cursor.getColumnIndexOrThrow(RINGTONE_PATH));
                item.video_name = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_NAME));
                item.video_path = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PATH));
                item.video_cover = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COVER));
                item.video_author = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_AUTHOR));
                item.video_author_id = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_AUTHOR_ID));
                item.video_author_kugou_id = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_AUTHOR_KUGOU_ID));
                items.add(item);
            }
            // Closed once every row has been copied; the returned list keeps no reference to the
            // cursor.
            cursor.close();
        }
        return items;
    }

    /**
     * Takes element 0 of queryAll with no sort order, so the provider decides which row comes
     * first; a null or empty list gives null.
     */
    protected RingtoneContact queryFirstContact(String selection, String[] args) {
        List<RingtoneContact> list = queryAll(selection, args, null);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Counts by the size of the list queryAll returns, and a null list counts as 0.
     */
    @Override
    protected int doCount(String selection, String[] selectionArgs) {
        List<RingtoneContact> items = queryAll(selection, selectionArgs, null);
        return items != null ? items.size() : 0;
    }
}
