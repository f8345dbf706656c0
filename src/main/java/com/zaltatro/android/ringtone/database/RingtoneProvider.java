/*
 * Serves one SQLite file, ringtone.db, through a ContentProvider, with each supported URI mapped
 * to exactly one table. A static UriMatcher turns the URI path into an integer code, and query,
 * insert, update and delete each switch on that code to run the matching SQLiteDatabase call
 * before notifying observers. All four methods reach the database through the static
 * DatabaseHelper that the provider's onCreate assigns, so that call must come first. The helper
 * builds all twelve tables in their final shape on a fresh install. On an existing database it
 * walks the schema version numbers one at a time up to 17, creating tables and adding columns.
 */
package com.zaltatro.android.ringtone.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zaltatro.android.ringtone.database.uri.ContactUri;
import com.zaltatro.android.ringtone.database.uri.LiveWallpaperUri;
import com.zaltatro.android.ringtone.database.uri.MsgCenterUri;
import com.zaltatro.android.ringtone.database.uri.OutCallBlackUserUri;
import com.zaltatro.android.ringtone.database.uri.OutCallHistoryUri;
import com.zaltatro.android.ringtone.database.uri.OutCallRelationCacheUri;
import com.zaltatro.android.ringtone.database.uri.UserUri;
import com.zaltatro.android.ringtone.database.uri.VideoLockScreenUri;
import com.zaltatro.android.ringtone.database.uri.VideoShowUri;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.ToolUtils;

/**
 * ContentProvider over twelve tables, where URI codes 0 to 11 each select one table name that is
 * written out as a literal in every method's switch. Adding a table means registering a path,
 * adding a case to all four switches, and adding DDL to both DatabaseHelper.onCreate and a new
 * onUpgrade step.
 */
public class RingtoneProvider extends ContentProvider {
    /**
     * Shared by every instance because it is static; it is set in onCreate and read by every CRUD
     * method. SQLiteOpenHelper defers opening, creating or upgrading the file until the first
     * getWritableDatabase call.
     */
    private static DatabaseHelper dbHelper;
    /**
     * Starts with NO_MATCH (-1) as the root code, so a URI whose path is not registered below
     * matches -1 and falls through every switch without selecting a table.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Each path is matched exactly, with no "#" or "*" wildcard. A URI with a trailing row id,
        // such as .../ringtones/5 returned by insert, therefore matches none of these codes.
        uriMatcher.addURI("com.zaltatro.android.movecall.ringtoneProvider", "ringtones", 0);
        uriMatcher.addURI("com.zaltatro.android.movecall.ringtoneProvider", "ringtoneCache", 1);
        uriMatcher.addURI("com.zaltatro.android.movecall.ringtoneProvider", "ringtoneConfig", 2);
        uriMatcher.addURI("com.zaltatro.android.movecall.ringtoneProvider", "user", 3);
        uriMatcher.addURI("com.zaltatro.android.movecall.ringtoneProvider", "msg_center", 4);
        uriMatcher.addURI("com.zaltatro.android.movecall.ringtoneProvider", "contact", 5);
        uriMatcher.addURI("com.zaltatro.android.movecall.ringtoneProvider", "video_show", 6);
        uriMatcher.addURI("com.zaltatro.android.movecall.ringtoneProvider", "live_wallpaper", 7);
        uriMatcher.addURI("com.zaltatro.android.movecall.ringtoneProvider", "out_call_black_user", 9);
        uriMatcher.addURI("com.zaltatro.android.movecall.ringtoneProvider", "out_call_relation_cache", 10);
        uriMatcher.addURI("com.zaltatro.android.movecall.ringtoneProvider", "video_lock_screen", 11);
        // Code 8 is registered last; registration order does not matter, because the matcher looks
        // up each path by its text and returns the code stored for it.
        uriMatcher.addURI("com.zaltatro.android.movecall.ringtoneProvider", "out_call_history", 8);
    }

    /**
     * Only builds the helper and opens no database, so the file is created or upgraded lazily on
     * the first CRUD call. The null comparison is always true, since a constructor result is never
     * null.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return (dbHelper != null);
    }

    /**
     * Runs a plain table query with no GROUP BY or HAVING, passing projection, selection,
     * arguments and sort order straight to SQLite. The caller's selection is therefore the only
     * row filter.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Uses the writable handle even for reads, which makes the first query the call that may
        // trigger DatabaseHelper.onCreate or onUpgrade.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 0:
                cursor = db.query("ringtones", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 1:
                cursor = db.query("ringtoneCache", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:
                cursor = db.query("ringtoneConfig", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 3:
                cursor = db.query("user", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 4:
                cursor = db.query("msg_center", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 5:
                cursor = db.query("contact", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 6:
                cursor = db.query("video_show", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 7:
                cursor = db.query("live_wallpaper", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 8:
                cursor = db.query("out_call_history", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 9:
                cursor = db.query("out_call_black_user", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 10:
                cursor = db.query("out_call_relation_cache", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 11:
                cursor = db.query("video_lock_screen", projection, selection, selectionArgs, null, null, sortOrder);
                break;
        }
        // Ties the cursor to the requested URI, so a later notifyChange on that same URI from
        // insert, update or delete tells the cursor's observers that the data changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Reports no MIME type for any URI, registered or not.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts one row into the table chosen by the URI code. Each case builds the result from that
     * table's CONTENT_URI constant plus the new row id, not from the incoming URI. For example, a
     * user row that gets id 42 yields UserUri.CONTENT_URI with /42 appended, and observers of that
     * URI are notified. If the insert fails or the code is unmatched, the method returns null and
     * sends no notification.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // -1 is also what SQLiteDatabase.insert returns on failure, so a row id above zero is the
        // only outcome treated as success.
        long rowId = -1;
        Uri insertedUri = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 0:
                rowId = db.insert("ringtones", null, values);
                if (rowId > 0) {
                    // Codes 0 to 2 take their base URI from nested RingtoneContract classes, while
                    // codes 3 to 11 use the separate classes in the uri package.
                    insertedUri = ContentUris.withAppendedId(RingtoneContract.RingtonesTable.CONTENT_URI, rowId);
                    // Notifies the row-specific URI; an observer registered on the plain table URI
                    // receives this only if it registered with descendant notification enabled.
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
            case 1:
                rowId = db.insert("ringtoneCache", null, values);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(RingtoneContract.RingtoneCacheTable.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
            case 2:
                rowId = db.insert("ringtoneConfig", null, values);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(RingtoneContract.RingtoneConfigTable.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
            case 3:
                rowId = db.insert("user", null, values);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(UserUri.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
            case 4:
                rowId = db.insert("msg_center", null, values);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(MsgCenterUri.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
            case 5:
                rowId = db.insert("contact", null, values);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(ContactUri.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
            case 6:
                rowId = db.insert("video_show", null, values);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(VideoShowUri.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
            case 7:
                rowId = db.insert("live_wallpaper", null, values);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(LiveWallpaperUri.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
            case 8:
                rowId = db.insert("out_call_history", null, values);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(OutCallHistoryUri.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
            case 9:
                rowId = db.insert("out_call_black_user", null, values);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(OutCallBlackUserUri.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
            case 10:
                rowId = db.insert("out_call_relation_cache", null, values);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(OutCallRelationCacheUri.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
            case 11:
                rowId = db.insert("video_lock_screen", null, values);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(VideoLockScreenUri.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
        }
        // Reached after a failed insert or for an unregistered URI, since each successful case
        // returns from inside its switch.
        return null;
    }

    /**
     * Deletes the rows of the chosen table that match the selection and returns how many were
     * removed. A null selection removes every row in that table. An unmatched URI leaves the count
     * at 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int i = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 0:
                i = db.delete("ringtones", selection, selectionArgs);
                break;
            case 1:
                i = db.delete("ringtoneCache", selection, selectionArgs);
                break;
            case 2:
                i = db.delete("ringtoneConfig", selection, selectionArgs);
                break;
            case 3:
                i = db.delete("user", selection, selectionArgs);
                break;
            case 4:
                i = db.delete("msg_center", selection, selectionArgs);
                break;
            case 5:
                i = db.delete("contact", selection, selectionArgs);
                break;
            case 6:
                i = db.delete("video_show", selection, selectionArgs);
                break;
            case 7:
                i = db.delete("live_wallpaper", selection, selectionArgs);
                break;
            case 8:
                i = db.delete("out_call_history", selection, selectionArgs);
                break;
            case 9:
                i = db.delete("out_call_black_user", selection, selectionArgs);
                break;
            case 10:
                i = db.delete("out_call_relation_cache", selection, selectionArgs);
                break;
            case 11:
                i = db.delete("video_lock_screen", selection, selectionArgs);
                break;
        }
        // Notifies observers of the incoming URI after every call, including one that removed no
        // rows or matched no table.
        getContext().getContentResolver().notifyChange(uri, null);
        return i;
    }

    /**
     * Applies the given values to every row of the chosen table that matches the selection, or to
     * all rows when the selection is null. Returns the affected-row count, which stays 0 for an
     * unmatched URI.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int i = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 0:
                i = db.update("ringtones", values, selection, selectionArgs);
                break;
            case 1:
                i = db.update("ringtoneCache", values, selection, selectionArgs);
                break;
            case 2:
                i = db.update("ringtoneConfig", values, selection, selectionArgs);
                break;
            case 3:
                i = db.update("user", values, selection, selectionArgs);
                break;
            case 4:
                i = db.update("msg_center", values, selection, selectionArgs);
                break;
            case 5:
                i = db.update("contact", values, selection, selectionArgs);
                break;
            case 6:
                i = db.update("video_show", values, selection, selectionArgs);
                break;
            case 7:
                i = db.update("live_wallpaper", values, selection, selectionArgs);
                break;
            case 8:
                i = db.update("out_call_history", values, selection, selectionArgs);
                break;
            case 9:
                i = db.update("out_call_black_user", values, selection, selectionArgs);
                break;
            case 10:
                i = db.update("out_call_relation_cache", values, selection, selectionArgs);
                break;
            case 11:
                i = db.update("video_lock_screen", values, selection, selectionArgs);
                break;
        }
        // Like delete, this notifies observers of the request URI without regard to the count, so
        // observers cannot tell a no-op from a real change.
        getContext().getContentResolver().notifyChange(uri, null);
        return i;
    }

    /**
     * Owns the schema: onCreate builds every table in its current shape, and onUpgrade carries
     * older files forward step by step. Both must stay in sync, so a new column goes into the
     * onCreate DDL and into a new onUpgrade case.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // Version 17 is the upper bound of the onUpgrade loop, so raising it requires a new
            // case numbered with the new version. A database stored with a higher version than
            // this number makes SQLiteOpenHelper call onDowngrade, which is not overridden here.
            super(context, "ringtone.db", null, 17);
        }

        /**
         * Runs only when ringtone.db does not exist yet, and in that case onUpgrade is not called,
         * so this DDL alone must produce the full version-17 schema. IF NOT EXISTS makes each
         * statement a no-op for a table already present.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.logDebugTagged("RingtoneProvider","createDB");
            // The main ringtone table; type and subtype default to -1 when an insert leaves them
            // out, matching the defaults that step 8 of onUpgrade gives existing rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "ringtones " +
                    "(_id " +
                    "INTEGER PRIMARY KEY," +
                    "singer TEXT," +
                    "song TEXT," +
                    "song_download_size INTEGER," +
                    "song_ext TEXT," +
                    "song_id TEXT," +
                    "song_total_size INTEGER," +
                    "song_url TEXT," +
                    "status INTEGER," +
                    "duration INTEGER," +
                    "download_data TEXT," +
                    "is_np INTEGER," +
                    "path TEXT," +
                    "ext1 TEXT," +
                    "diy_user_id TEXT," +
                    "diy_user_headurl TEXT," +
                    "diy_user_nickname TEXT," +
                    "flag TEXT," +
                    "is_maked TEXT," +
                    "is_upload TEXT," +
                    "kg_hash TEXT," +
                    "tone_quality TEXT," +
                    "type TEXT DEFAULT -1," +
                    "is_kugou TEXT," +
                    "category TEXT," +
                    "subtype TEXT DEFAULT -1," +
                    "from_ring_type TEXT," +
                    "ext2 TEXT" + ");");

            // Holds a subset of the ringtones columns: it has the song, download and path fields
            // but none of the user, flag or category fields.
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "ringtoneCache " +
                    "(_id " +
                    "INTEGER PRIMARY KEY," +

                    "singer TEXT," +
                    "song TEXT," +
                    "song_download_size INTEGER," +
                    "song_ext TEXT," +
                    "song_id TEXT," +
                    "song_total_size INTEGER," +
                    "song_url TEXT," +

                    "status INTEGER," +

                    "duration INTEGER," +
                    "download_data TEXT," +
                    "path TEXT," +
                    "ext1 TEXT," +
                    "ext2 TEXT" + ");");

            // Generic key/value rows, with an integer type per entry.
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "ringtoneConfig " +
                    "(_id " +
                    "INTEGER PRIMARY KEY," +
                    "key TEXT," +
                    "value TEXT," +
                    "type INTEGER" + ");");

            // Profile fields in one table; this same DDL is repeated as onUpgrade step 3.
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "user(" +
                    "_id INTEGER PRIMARY KEY," +
                    "key VARCHAR(128)," +
                    "image_url VARCHAR(128)," +
                    "nickname VARCHAR(128)," +
                    "phoneNumber VARCHAR(128)," +
                    "phone_show VARCHAR(128)," +
                    "sex INTEGER," +
                    "is_kid INTEGER," +
                    "user_id VARCHAR(128)," +
                    "birthday VARCHAR(128)," +
                    "background_url VARCHAR(128)," +
                    "signature VARCHAR(128)," +
                    "fans_count INTEGER," +
                    "notice_count INTEGER," +
                    "ring_bean FLOAT," +
                    "ring_coin FLOAT," +
                    "is_noticed INTEGER," +
                    "ring_kugou_id VARCHAR(128)," +
                    "oauth_type INTEGER" + ");");

            // Message rows whose counters (total, all_total) are stored as VARCHAR, so comparisons
            // on them in a selection are text comparisons unless the caller casts.
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "msg_center(" +
                    "_id INTEGER PRIMARY KEY," +
                    "total VARCHAR(128)," +
                    "image_url VARCHAR(128)," +
                    "nickname VARCHAR(128)," +
                    "created_at VARCHAR(128)," +
                    "user_id VARCHAR(128)," +
                    "from_user_id VARCHAR(128)," +
                    "title VARCHAR(128)," +
                    "content VARCHAR(128)," +
                    "all_total VARCHAR(128)," +
                    "sys_deleted VARCHAR(128)," +
                    "type VARCHAR(128)" + ");");

            // Links a contact to a chosen ringtone and video by path and id; the DDL matches
            // onUpgrade step 9, which includes video_cover, so step 11 finds that column already
            // present.
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "contact(" +
                    "_id INTEGER PRIMARY KEY," +
                    "contact_id VARCHAR(128)," +
                    "video_id VARCHAR(128)," +
                    "nickname VARCHAR(128)," +
                    "phone VARCHAR(128)," +
                    "ringtone_name VARCHAR(128)," +
                    "ringtone_path VARCHAR(256)," +
                    "video_name VARCHAR(128)," +
                    "video_path VARCHAR(256)," +
                    "video_cover VARCHAR(256)," +
                    "video_author VARCHAR(256)," +
                    "video_author_id VARCHAR(256)," +
                    "video_author_kugou_id VARCHAR(256)" + ");");

            // Has the same columns as video_lock_screen below, including ring_id, ring_path and
            // jump_type.
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "video_show(" +
                    "_id INTEGER PRIMARY KEY," +
                    "video_id VARCHAR(128)," +
                    "ring_id VARCHAR(128)," +
                    "is_use INTEGER," +
                    "name VARCHAR(128)," +
                    "video_author_id VARCHAR(128)," +
                    "video_author_kugou_id VARCHAR(128)," +
                    "content VARCHAR(256)," +
                    "image_url VARCHAR(256)," +
                    "image_gif VARCHAR(256)," +
                    "url VARCHAR(256)," +
                    "video_path VARCHAR(256)," +
                    "ring_path VARCHAR(256)," +
                    "praise_count INTEGER," +
                    "label VARCHAR(128)," +
                    "set_count INTEGER," +
                    "share_count INTEGER," +
                    "is_collect INTEGER," +
                    "is_noticed INTEGER," +
                    "is_local INTEGER," +
                    "is_from_net INTEGER," +
                    "jump_type INTEGER" + ");");

            // Differs from video_show by lacking ring_id, ring_path and jump_type.
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "live_wallpaper(" +
                    "_id INTEGER PRIMARY KEY," +
                    "video_id VARCHAR(128)," +
                    "is_use INTEGER," +
                    "name VARCHAR(128)," +
                    "video_author_id VARCHAR(128)," +
                    "video_author_kugou_id VARCHAR(128)," +
                    "content VARCHAR(256)," +
                    "image_url VARCHAR(256)," +
                    "image_gif VARCHAR(256)," +
                    "url VARCHAR(256)," +
                    "video_path VARCHAR(256)," +
                    "praise_count INTEGER," +
                    "label VARCHAR(128)," +
                    "set_count INTEGER," +
                    "share_count INTEGER," +
                    "is_collect INTEGER," +
                    "is_noticed INTEGER," +
                    "is_from_net INTEGER," +
                    "is_local INTEGER" + ");");

            // Column-for-column the same as video_show, and identical to the DDL in onUpgrade step
            // 14.
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "video_lock_screen(" +
                    "_id INTEGER PRIMARY KEY," +
                    "video_id VARCHAR(128)," +
                    "ring_id VARCHAR(128)," +
                    "is_use INTEGER," +
                    "name VARCHAR(128)," +
                    "video_author_id VARCHAR(128)," +
                    "video_author_kugou_id VARCHAR(128)," +
                    "content VARCHAR(256)," +
                    "image_url VARCHAR(256)," +
                    "image_gif VARCHAR(256)," +
                    "url VARCHAR(256)," +
                    "video_path VARCHAR(256)," +
                    "ring_path VARCHAR(256)," +
                    "praise_count INTEGER," +
                    "label VARCHAR(128)," +
                    "set_count INTEGER," +
                    "share_count INTEGER," +
                    "is_collect INTEGER," +
                    "is_noticed INTEGER," +
                    "is_local INTEGER," +
                    "is_from_net INTEGER," +
                    "jump_type INTEGER" + ");");

            // Holds phone numbers with a local flag; it is created in onUpgrade step 17 for older
            // files.
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "out_call_black_user(" +
                    "_id INTEGER PRIMARY KEY," +
                    "out_call_tel_num VARCHAR(128)," +
                    "is_local INTEGER" + ");");

            // Shares its full column list with out_call_history below, so a row from one can be
            // copied to the other with the same ContentValues.
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "out_call_relation_cache(" +
                    "_id INTEGER PRIMARY KEY," +
                    "user_id VARCHAR(128)," +
                    "is_all INTEGER," +
                    "out_call_user_id VARCHAR(128)," +
                    "out_call_user_name VARCHAR(128)," +
                    "out_call_user_img VARCHAR(128)," +
                    "out_call_tel_num VARCHAR(128)," +
                    "image_url VARCHAR(256)," +
                    "image_gif VARCHAR(256)," +
                    "video_id VARCHAR(256)," +
                    "video_hash VARCHAR(256)," +
                    "video_fragment_filename VARCHAR(256)," +
                    "video_duration INTEGER," +
                    "url VARCHAR(256)," +
                    "video_path VARCHAR(256)," +
                    "is_cached INTEGER," +
                    "out_call_num INTEGER," +
                    "is_noticed INTEGER," +
                    "is_video_fragment INTEGER," +
                    "out_call_des_tel_num VARCHAR(256)," +
                    "create_time INTEGER" + ");");

            // Same columns as out_call_relation_cache; both tables appear together in step 17.
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    "out_call_history(" +
                    "_id INTEGER PRIMARY KEY," +
                    "user_id VARCHAR(128)," +
                    "is_all INTEGER," +
                    "out_call_user_id VARCHAR(128)," +
                    "out_call_user_name VARCHAR(128)," +
                    "out_call_user_img VARCHAR(128)," +
                    "out_call_tel_num VARCHAR(128)," +
                    "image_url VARCHAR(256)," +
                    "image_gif VARCHAR(256)," +
                    "video_id VARCHAR(256)," +
                    "video_hash VARCHAR(256)," +
                    "video_fragment_filename VARCHAR(256)," +
                    "video_duration INTEGER," +
                    "url VARCHAR(256)," +
                    "video_path VARCHAR(256)," +
                    "is_cached INTEGER," +
                    "out_call_num INTEGER," +
                    "is_noticed INTEGER," +
                    "is_video_fragment INTEGER," +
                    "out_call_des_tel_num VARCHAR(256)," +
                    "create_time INTEGER" + ");");
        }

        /**
         * Brings an older database up to version 17 by running the case for each version number in
         * turn. SQLite's VARCHAR(n) sizes give TEXT affinity and are not enforced as limits, so
         * the 128 and 256 widths used in different steps store values the same way.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int old, int newv) {
            Logger.logDebugTagged("RingtoneProvider","old : " + old +" new : " + newv);
            // Apply every migration step from the old version up to the new one
            for (int i = old; i <= newv; i++) {
                switch (i) {
                    case 2:
                        // Version 2 introduces the config table, using the same DDL as onCreate.
                        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                                "ringtoneConfig " +
                                "(_id " +
                                "INTEGER PRIMARY KEY," +
                                "key TEXT," +
                                "value TEXT," +
                                "type INTEGER" + ");");
                        break;
                    case 3:
                        // Creates user with its final column list, so when upgrading from 2, the
                        // column checks in steps 4, 9, 13 and 15 find their columns present and
                        // add nothing.
                        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                                "user(" +
                                "_id INTEGER PRIMARY KEY," +
                                "key VARCHAR(128)," +
                                "image_url VARCHAR(128)," +
                                "nickname VARCHAR(128)," +
                                "phoneNumber VARCHAR(128)," +
                                "phone_show VARCHAR(128)," +
                                "sex INTEGER," +
                                "is_kid INTEGER," +
                                "user_id VARCHAR(128)," +
                                "birthday VARCHAR(128)," +
                                "background_url VARCHAR(128)," +
                                "signature VARCHAR(128)," +
                                "fans_count INTEGER," +
                                "notice_count INTEGER," +
                                "ring_bean FLOAT," +
                                "ring_coin FLOAT," +
                                "is_noticed INTEGER," +
                                "ring_kugou_id VARCHAR(128)," +
                                "oauth_type INTEGER" + ");");
                        break;
                    case 4:
                        // Each ALTER is guarded because ALTER TABLE ADD COLUMN fails on a
                        // duplicate name; the guard lets this step run whether user came from an
                        // older shape or already from step 3.
                        if (!ToolUtils.columnExists(db, "user", "birthday"))
                            db.execSQL("ALTER TABLE user ADD COLUMN birthday VARCHAR(256)");
                        if (!ToolUtils.columnExists(db, "user", "fans_count"))
                            db.execSQL("ALTER TABLE user ADD COLUMN fans_count INTEGER");
                        if (!ToolUtils.columnExists(db, "user", "notice_count"))
                            db.execSQL("ALTER TABLE user ADD COLUMN notice_count INTEGER");
                        if (!ToolUtils.columnExists(db, "user", "is_noticed"))
                            db.execSQL("ALTER TABLE user ADD COLUMN is_noticed INTEGER");
                        if (!ToolUtils.columnExists(db, "user", "background_url"))
                            db.execSQL("ALTER TABLE user ADD COLUMN background_url VARCHAR(256)");
                        if (!ToolUtils.columnExists(db, "user", "signature"))
                            db.execSQL("ALTER TABLE user ADD COLUMN signature VARCHAR(256)");
                        if (!ToolUtils.columnExists(db, "user", "user_id"))
                            db.execSQL("ALTER TABLE user ADD COLUMN user_id VARCHAR(256)");
                        if (!ToolUtils.columnExists(db, "user", "ring_coin"))
                            db.execSQL("ALTER TABLE user ADD COLUMN ring_coin FLOAT");
                        if (!ToolUtils.columnExists(db, "user", "ring_bean"))
                            db.execSQL("ALTER TABLE user ADD COLUMN ring_bean FLOAT");

                        // The DIY and upload columns added here appear in the onCreate DDL, so a
                        // fresh database and an upgraded one end with the same column names.
                        if (!ToolUtils.columnExists(db, "ringtones", "diy_user_id"))
                            db.execSQL("ALTER TABLE ringtones ADD COLUMN diy_user_id VARCHAR(256)");
                        if (!ToolUtils.columnExists(db, "ringtones", "diy_user_headurl"))
                            db.execSQL("ALTER TABLE ringtones ADD COLUMN diy_user_headurl VARCHAR(256)");
                        if (!ToolUtils.columnExists(db, "ringtones", "diy_user_nickname"))
                            db.execSQL("ALTER TABLE ringtones ADD COLUMN diy_user_nickname VARCHAR(256)");
                        if (!ToolUtils.columnExists(db, "ringtones", "flag"))
                            db.execSQL("ALTER TABLE ringtones ADD COLUMN flag VARCHAR(256)");
                        if (!ToolUtils.columnExists(db, "ringtones", "is_upload"))
                            db.execSQL("ALTER TABLE ringtones ADD COLUMN is_upload VARCHAR(256)");
                        if (!ToolUtils.columnExists(db, "ringtones", "is_maked"))
                            db.execSQL("ALTER TABLE ringtones ADD COLUMN is_maked VARCHAR(256)");
                        break;
                    case 5:
                        // Version 5 adds the message table, already including content, so step 8
                        // later skips that column when the table came from here.
                        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                                "msg_center(" +
                                "_id INTEGER PRIMARY KEY," +
                                "total VARCHAR(128)," +
                                "image_url VARCHAR(128)," +
                                "nickname VARCHAR(128)," +
                                "created_at VARCHAR(128)," +
                                "user_id VARCHAR(128)," +
                                "from_user_id VARCHAR(128)," +
                                "title VARCHAR(128)," +
                                "content VARCHAR(128)," +
                                "all_total VARCHAR(128)," +
                                "sys_deleted VARCHAR(128)," +
                                "type VARCHAR(128)" + ");");
                        break;
                    case 7:
                        // The two columns added here appear in the onCreate DDL for ringtones.
                        if (!ToolUtils.columnExists(db, "ringtones", "kg_hash"))
                            db.execSQL("ALTER TABLE ringtones ADD COLUMN kg_hash VARCHAR(256)");
                        if (!ToolUtils.columnExists(db, "ringtones", "tone_quality"))
                            db.execSQL("ALTER TABLE ringtones ADD COLUMN tone_quality VARCHAR(256)");
                        break;
                    case 8:
                        // A message table built by step 5 already has content, so this check only
                        // adds it to a table lacking it.
                        if (!ToolUtils.columnExists(db, "msg_center", "content"))
                            db.execSQL("ALTER TABLE msg_center ADD COLUMN content VARCHAR(256)");
                        if (!ToolUtils.columnExists(db, "ringtones", "type"))
                            db.execSQL("ALTER TABLE ringtones ADD COLUMN type VARCHAR(256) DEFAULT -1");
                        if (!ToolUtils.columnExists(db, "ringtones", "is_kugou"))
                            db.execSQL("ALTER TABLE ringtones ADD COLUMN is_kugou VARCHAR(256)");
                        if (!ToolUtils.columnExists(db, "ringtones", "category"))
                            db.execSQL("ALTER TABLE ringtones ADD COLUMN category VARCHAR(256)");
                        if (!ToolUtils.columnExists(db, "ringtones", "subtype"))
                            db.execSQL("ALTER TABLE ringtones ADD COLUMN subtype VARCHAR(256) DEFAULT -1");
                        if (!ToolUtils.columnExists(db, "ringtones", "from_ring_type"))
                            db.execSQL("ALTER TABLE ringtones ADD COLUMN from_ring_type VARCHAR(256)");
                        break;
                    case 9:
                        // Version 9 adds two profile columns and then creates the contact and
                        // video_show tables.
                        if (!ToolUtils.columnExists(db, "user", "ring_kugou_id"))
                            db.execSQL("ALTER TABLE user ADD COLUMN ring_kugou_id VARCHAR(256)");
                        if (!ToolUtils.columnExists(db, "user", "oauth_type"))
                            db.execSQL("ALTER TABLE user ADD COLUMN oauth_type INTEGER");
                        // Identical to the onCreate contact DDL, including video_cover.
                        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                                "contact(" +
                                "_id INTEGER PRIMARY KEY," +
                                "contact_id VARCHAR(128)," +
                                "video_id VARCHAR(128)," +
                                "nickname VARCHAR(128)," +
                                "phone VARCHAR(128)," +
                                "ringtone_name VARCHAR(128)," +
                                "ringtone_path VARCHAR(256)," +
                                "video_name VARCHAR(128)," +
                                "video_path VARCHAR(256)," +
                                "video_cover VARCHAR(256)," +
                                "video_author VARCHAR(256)," +
                                "video_author_id VARCHAR(256)," +
                                "video_author_kugou_id VARCHAR(256)" + ");");
                        // Already includes jump_type and is_from_net, so steps 12 and 16 skip
                        // those columns for a table made here.
                        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                                "video_show(" +
                                "_id INTEGER PRIMARY KEY," +
                                "video_id VARCHAR(128)," +
                                "ring_id VARCHAR(128)," +
                                "is_use INTEGER," +
                                "name VARCHAR(128)," +
                                "video_author_id VARCHAR(128)," +
                                "video_author_kugou_id VARCHAR(128)," +
                                "content VARCHAR(256)," +
                                "image_url VARCHAR(256)," +
                                "image_gif VARCHAR(256)," +
                                "url VARCHAR(256)," +
                                "video_path VARCHAR(256)," +
                                "ring_path VARCHAR(256)," +
                                "praise_count INTEGER," +
                                "label VARCHAR(128)," +
                                "set_count INTEGER," +
                                "share_count INTEGER," +
                                "is_collect INTEGER," +
                                "is_noticed INTEGER," +
                                "is_local INTEGER," +
                                "is_from_net INTEGER," +
                                "jump_type INTEGER" + ");");
                        break;
                    case 10:
                        // Version 10 adds the live wallpaper table, already carrying is_from_net.
                        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                                "live_wallpaper(" +
                                "_id INTEGER PRIMARY KEY," +
                                "video_id VARCHAR(128)," +
                                "is_use INTEGER," +
                                "name VARCHAR(128)," +
                                "video_author_id VARCHAR(128)," +
                                "video_author_kugou_id VARCHAR(128)," +
                                "content VARCHAR(256)," +
                                "image_url VARCHAR(256)," +
                                "image_gif VARCHAR(256)," +
                                "url VARCHAR(256)," +
                                "video_path VARCHAR(256)," +
                                "praise_count INTEGER," +
                                "label VARCHAR(128)," +
                                "set_count INTEGER," +
                                "share_count INTEGER," +
                                "is_collect INTEGER," +
                                "is_noticed INTEGER," +
                                "is_from_net INTEGER," +
                                "is_local INTEGER" + ");");
                        break;
                    case 11:
                        // Only adds video_cover if contact lacks it; a contact table from step 9
                        // or onCreate already has it.
                        if (!ToolUtils.columnExists(db, "contact", "video_cover"))
                            db.execSQL("ALTER TABLE contact ADD COLUMN video_cover VARCHAR(256)");
                        break;
                    case 12:
                        // Skipped for a video_show table created by step 9, which already declares
                        // jump_type.
                        if (!ToolUtils.columnExists(db, "video_show", "jump_type"))
                            db.execSQL("ALTER TABLE video_show ADD COLUMN jump_type INTEGER");
                        break;
                    case 13:
                        // Adds phone_show when the user table lacks it; a table from step 3
                        // already has it.
                        if (!ToolUtils.columnExists(db, "user", "phone_show"))
                            db.execSQL("ALTER TABLE user ADD COLUMN phone_show INTEGER");
                        break;
                    case 14:
                        // Version 14 adds the lock-screen video table, with the same columns as
                        // video_show.
                        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                        "video_lock_screen(" +
                        "_id INTEGER PRIMARY KEY," +
                        "video_id VARCHAR(128)," +
                        "ring_id VARCHAR(128)," +
                        "is_use INTEGER," +
                        "name VARCHAR(128)," +
                        "video_author_id VARCHAR(128)," +
                        "video_author_kugou_id VARCHAR(128)," +
                        "content VARCHAR(256)," +
                        "image_url VARCHAR(256)," +
                        "image_gif VARCHAR(256)," +
                        "url VARCHAR(256)," +
                        "video_path VARCHAR(256)," +
                        "ring_path VARCHAR(256)," +
                        "praise_count INTEGER," +
                        "label VARCHAR(128)," +
                        "set_count INTEGER," +
                        "share_count INTEGER," +
                        "is_collect INTEGER," +
                        "is_noticed INTEGER," +
                        "is_local INTEGER," +
                        "is_from_net INTEGER," +
                        "jump_type INTEGER" + ");");
                        break;
                    case 15:
                        // Skipped when user came from step 3, which already declares is_kid.
                        if (!ToolUtils.columnExists(db, "user", "is_kid"))
                            db.execSQL("ALTER TABLE user ADD COLUMN is_kid INTEGER");
                        break;
                    case 16:
                        // Steps 9, 10 and 14 already create these three tables with is_from_net,
                        // so these checks only add the column to a table that lacks it.
                        if (!ToolUtils.columnExists(db, "video_show", "is_from_net"))
                            db.execSQL("ALTER TABLE video_show ADD COLUMN is_from_net INTEGER");
                        if (!ToolUtils.columnExists(db, "live_wallpaper", "is_from_net"))
                            db.execSQL("ALTER TABLE live_wallpaper ADD COLUMN is_from_net INTEGER");
                        if (!ToolUtils.columnExists(db, "video_lock_screen", "is_from_net"))
                            db.execSQL("ALTER TABLE video_lock_screen ADD COLUMN is_from_net INTEGER");
                        break;
                    case 17:
                        // Version 17 creates the three outgoing-call tables and then adds is_np to
                        // ringtones, bringing an upgraded file to the same table set as onCreate.
                        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                                "out_call_black_user(" +
                                "_id INTEGER PRIMARY KEY," +
                                "out_call_tel_num VARCHAR(128)," +
                                "is_local INTEGER" + ");");
                        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                                "out_call_relation_cache(" +
                                "_id INTEGER PRIMARY KEY," +
                                "user_id VARCHAR(128)," +
                                "is_all INTEGER," +
                                "out_call_user_id VARCHAR(128)," +
                                "out_call_user_name VARCHAR(128)," +
                                "out_call_user_img VARCHAR(128)," +
                                "out_call_tel_num VARCHAR(128)," +
                                "image_url VARCHAR(256)," +
                                "image_gif VARCHAR(256)," +
                                "video_id VARCHAR(256)," +
                                "video_hash VARCHAR(256)," +
                                "video_fragment_filename VARCHAR(256)," +
                                "video_duration INTEGER," +
                                "url VARCHAR(256)," +
                                "video_path VARCHAR(256)," +
                                "is_cached INTEGER," +
                                "out_call_num INTEGER," +
                                "is_noticed INTEGER," +
                                "is_video_fragment INTEGER," +
                                "out_call_des_tel_num VARCHAR(256)," +
                                "create_time INTEGER" + ");");
                        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                                "out_call_history(" +
                                "_id INTEGER PRIMARY KEY," +
                                "user_id VARCHAR(128)," +
                                "is_all INTEGER," +
                                "out_call_user_id VARCHAR(128)," +
                                "out_call_user_name VARCHAR(128)," +
                                "out_call_user_img VARCHAR(128)," +
                                "out_call_tel_num VARCHAR(128)," +
                                "image_url VARCHAR(256)," +
                                "image_gif VARCHAR(256)," +
                                "video_id VARCHAR(256)," +
                                "video_hash VARCHAR(256)," +
                                "video_fragment_filename VARCHAR(256)," +
                                "video_duration INTEGER," +
                                "url VARCHAR(256)," +
                                "video_path VARCHAR(256)," +
                                "is_cached INTEGER," +
                                "out_call_num INTEGER," +
                                "is_noticed INTEGER," +
                                "is_video_fragment INTEGER," +
                                "out_call_des_tel_num VARCHAR(256)," +
                                "create_time INTEGER" + ");");
                        // Last step of the highest version; a new version needs a new case after
                        // this one, since the loop stops at the helper's version number.
                        if (!ToolUtils.columnExists(db, "ringtones", "is_np"))
                            db.execSQL("ALTER TABLE ringtones ADD COLUMN is_np INTEGER");
                        break;
                }
            }
        }
    }
}
