/*
 * Exposes two SQLite tables, ringtoneRecord and ringtoneMake, as a content provider under one
 * authority. Each of query, insert, update and delete opens the database through the shared
 * ProviderDbHelper, maps the URI to a table with the static UriMatcher and runs the matching
 * SQLite call. Writes then notify observers so that cursors registered on the URI can refresh.
 * ProviderDbHelper creates both tables with the full current column list on a fresh install. On
 * upgrade from an older schema version it adds the columns each later version introduced.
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

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.ToolUtils;

public class RingtoneProviders extends ContentProvider {

    /**
     * Static and replaced on every onCreate, so all instances of this provider in the process
     * share whichever helper was built last.
     */
    private static ProviderDbHelper dbHelper;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {

        // Match code 2 selects the ringtoneRecord table and 3 selects ringtoneMake in every
        // operation below. Any other path matches NO_MATCH (-1) and falls through each switch.
        uriMatcher.addURI("com.zaltatro.android.movecall.ringtoneProviders", "ringtoneRecord", 2);

        uriMatcher.addURI("com.zaltatro.android.movecall.ringtoneProviders", "ringtoneMake", 3);

    }

    @Override
    public boolean onCreate() {
        // Building the helper does not open the database; SQLiteOpenHelper opens or creates it,
        // running onCreate or onUpgrade, on the first getReadableDatabase or getWritableDatabase
        // call. The check after it is always true, since new never yields null.
        dbHelper = new ProviderDbHelper(getContext());
        return dbHelper != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        // For an unmatched URI no table is queried and null is returned.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case 2:
                cursor = db.query("ringtoneRecord", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;

            case 3:
                cursor = db.query("ringtoneMake", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
        }

        if (cursor != null) {
            // Registers the cursor on the request URI, so a notifyChange on that URI, or on a URI
            // beneath it, marks the cursor's data as changed.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Returns no MIME type for any URI, including both matched tables.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Uri ui = null;
        // Insert, delete and update open the writable database even for URIs that match no table.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId;
        switch (uriMatcher.match(uri)) {
            case 2:
                // SQLiteDatabase.insert returns the new row id, or -1 on error; ids from an
                // INTEGER PRIMARY KEY start at 1, so the > 0 test separates success from failure.
                rowId = db.insert("ringtoneRecord", null,
                        contentValues);
                if (rowId > 0) {
                    // The returned URI is built from the table's RingtoneContract content URI plus
                    // the id, not from the request URI, and only that URI is notified. On failure
                    // or an unmatched URI the method returns null without notifying.
                    ui = ContentUris.withAppendedId(RingtoneContract.RingtoneRecordTable.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(ui, null);
                }
                break;

            case 3:
                rowId = db.insert("ringtoneMake", null,
                        contentValues);
                if (rowId > 0) {
                    ui = ContentUris.withAppendedId(RingtoneContract.RingtoneMakeTable.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(ui, null);
                }
                break;

        }

        return ui;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteCount = 0;
        switch (uriMatcher.match(uri)) {
            case 2:
                deleteCount = db.delete("ringtoneRecord",
                        selection, selectionArgs);
                break;

            case 3:
                deleteCount = db.delete("ringtoneMake",
                        selection, selectionArgs);
                break;
        }
        // Notifies on the request URI after every call, even when the URI matched no table or no
        // row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return deleteCount;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = 0;
        switch (uriMatcher.match(uri)) {
            case 2:
                updateCount = db.update("ringtoneRecord",
                        contentValues, selection, selectionArgs);
                break;

            case 3:
                updateCount = db.update("ringtoneMake",
                        contentValues, selection, selectionArgs);
                break;
        }
        // As in delete, observers are notified whatever the count; an unmatched URI returns 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return updateCount;
    }

    /**
     * Owns ringtones.db at schema version 7; SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade when the stored version is lower than 7.
     */
    private static class ProviderDbHelper extends SQLiteOpenHelper {

        public ProviderDbHelper(Context context) {
            super(context, "ringtones.db", null, 7);
        }


        /**
         * Creates both tables with identical column lists that already hold every column the
         * upgrade steps add, so a fresh install never needs onUpgrade. The type and subtype
         * columns default to the text '-1'.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            Logger.logErrorTagged("RingtoneProvider", "createDB");
            // IF NOT EXISTS lets this statement run without error if a table is already present.
            db.execSQL("CREATE TABLE IF NOT EXISTS ringtoneRecord (_id INTEGER PRIMARY KEY,singer TEXT,song TEXT,song_download_size INTEGER,song_ext TEXT,song_id TEXT,song_total_size INTEGER,song_url TEXT,status INTEGER,duration INTEGER,download_data TEXT,path TEXT,ext1 TEXT,is_upload TEXT,is_maked TEXT,song_type TEXT,diy_user_id TEXT,diy_user_headurl TEXT,diy_user_nickname TEXT,make_type TEXT,upload_description TEXT,upload_tag_id TEXT,lyric_duration INTEGER,lyric_hash TEXT,lyric_key TEXT,cut_offset_time INTEGER,kg_hash TEXT,tone_quality TEXT,type TEXT DEFAULT '-1',is_kugou TEXT,category TEXT,subtype TEXT DEFAULT '-1',from_ring_type TEXT,flag TEXT,ext2 TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS ringtoneMake (_id INTEGER PRIMARY KEY,singer TEXT,song TEXT,song_download_size INTEGER,song_ext TEXT,song_id TEXT,song_total_size INTEGER,song_url TEXT,status INTEGER,duration INTEGER,download_data TEXT,path TEXT,ext1 TEXT,is_upload TEXT,is_maked TEXT,song_type TEXT,diy_user_id TEXT,diy_user_headurl TEXT,diy_user_nickname TEXT,make_type TEXT,upload_description TEXT,upload_tag_id TEXT,lyric_duration INTEGER,lyric_hash TEXT,lyric_key TEXT,cut_offset_time INTEGER,kg_hash TEXT,tone_quality TEXT,type TEXT DEFAULT '-1',is_kugou TEXT,category TEXT,subtype TEXT DEFAULT '-1',from_ring_type TEXT,flag TEXT,ext2 TEXT);");

        }

        /**
         * The loop starts at oldVersion itself rather than the step after it, and runs through
         * newVersion inclusive. For example, upgrading from 4 to 7 runs steps 4, 5, 6 and 7. Step
         * 4 was already applied when the database reached version 4, so it finds its columns
         * present and skips them. A stored version 1 hits default first, then runs steps 2 through
         * 7.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            int old = oldVersion;
            // Logs both versions at error level under the RingtoneProvider tag before any change
            // is made.
            Logger.logErrorTagged("RingtoneProvider", "old : "+old+" new : "+newVersion);
            // Apply every schema step from the old version up to the new one, adding only missing columns
            while(old <= newVersion) {
                // Each case adds the columns introduced at that version. No case falls through;
                // the outer loop supplies the progression from one step to the next.
                switch(old) {
                    case 2:

                        // SQLite's ALTER TABLE ADD COLUMN fails on a column that already exists,
                        // so every add is guarded by a hasColumn check. This lets each step rerun
                        // without error, as the loop's first step does.
                        if (!ToolUtils.hasColumn(db, "ringtoneMake", "is_upload")) {
                            // VARCHAR(256) gets text affinity in SQLite and the length is not
                            // enforced, so these columns behave like the TEXT columns in onCreate.
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN is_upload VARCHAR(256)");
                        }

                        if (!ToolUtils.hasColumn(db, "ringtoneMake", "diy_user_id")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN diy_user_id VARCHAR(256)");
                        }

                        if (!ToolUtils.hasColumn(db, "ringtoneMake", "diy_user_headurl")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN diy_user_headurl VARCHAR(256)");
                        }

                        if (!ToolUtils.hasColumn(db, "ringtoneMake", "diy_user_nickname")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN diy_user_nickname VARCHAR(256)");
                        }

                        if (!ToolUtils.hasColumn(db, "ringtoneMake", "flag")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN flag VARCHAR(256)");
                        }

                        if(!ToolUtils.hasColumn(db,"ringtoneMake","is_maked")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN is_maked VARCHAR(256)");
                        }
                        break;
                    case 3:
                        if(!ToolUtils.hasColumn(db,"ringtoneMake","song_type")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN song_type VARCHAR(256)");
                        }
                        break;
                    case 4:
                        if (!ToolUtils.hasColumn(db, "ringtoneMake", "make_type")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN make_type VARCHAR(256)");
                        }
                        if(!ToolUtils.hasColumn(db,"ringtoneMake","upload_description")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN upload_description VARCHAR(256)");
                        }
                        if(!ToolUtils.hasColumn(db,"ringtoneMake","upload_tag_id")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN upload_tag_id VARCHAR(256)");
                        }


                        break;
                    case 5:
                        if(!ToolUtils.hasColumn(db,"ringtoneMake","lyric_duration")) {
                            // lyric_duration and cut_offset_time are added as INTEGER, matching
                            // their onCreate types; the other columns in this step are text.
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN lyric_duration INTEGER");
                        }
                        if(!ToolUtils.hasColumn(db,"ringtoneMake","lyric_hash")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN lyric_hash VARCHAR(256)");
                        }
                        if(!ToolUtils.hasColumn(db,"ringtoneMake","lyric_key")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN lyric_key VARCHAR(256)");
                        }
                        if(!ToolUtils.hasColumn(db,"ringtoneMake","cut_offset_time")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN cut_offset_time INTEGER");
                        }
                        break;
                    case 6:
                        if (!ToolUtils.hasColumn(db, "ringtoneMake", "kg_hash")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN kg_hash VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneMake", "tone_quality")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN tone_quality VARCHAR(256)");
                        }
                        break;
                    // Step 7 first adds the last ringtoneMake columns; type and subtype get a
                    // default of -1, as in onCreate.
                    case 7:
                        if (!ToolUtils.hasColumn(db, "ringtoneMake", "type")) {
                            // ADD COLUMN fills every existing row with the column default, so rows
                            // made before the upgrade read -1 here rather than null.
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN type VARCHAR(256) DEFAULT -1");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneMake", "is_kugou")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN is_kugou VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneMake", "category")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN category VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneMake", "subtype")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN subtype VARCHAR(256) DEFAULT -1");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneMake", "from_ring_type")) {
                            db.execSQL("ALTER TABLE ringtoneMake ADD COLUMN from_ring_type VARCHAR(256)");
                        }
                        // The rest of step 7 gives ringtoneRecord every column ringtoneMake gained
                        // in steps 2 through 7, none of which an earlier step adds to this table.
                        // A database upgraded from any earlier version therefore ends up with
                        // these columns in both tables.
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "is_upload")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN is_upload VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "diy_user_id")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN diy_user_id VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "diy_user_headurl")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN diy_user_headurl VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "diy_user_nickname")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN diy_user_nickname VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "flag")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN flag VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "song_type")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN song_type VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "is_maked")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN is_maked VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "make_type")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN make_type VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "upload_description")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN upload_description VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "upload_tag_id")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN upload_tag_id VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "kg_hash")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN kg_hash VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "tone_quality")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN tone_quality VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "type")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN type VARCHAR(256) DEFAULT -1");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "is_kugou")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN is_kugou VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "category")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN category VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "subtype")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN subtype VARCHAR(256) DEFAULT -1");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "from_ring_type")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN from_ring_type VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "lyric_duration")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN lyric_duration INTEGER");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "lyric_hash")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN lyric_hash VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "lyric_key")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN lyric_key VARCHAR(256)");
                        }
                        if (!ToolUtils.hasColumn(db, "ringtoneRecord", "cut_offset_time")) {
                            db.execSQL("ALTER TABLE ringtoneRecord ADD COLUMN cut_offset_time INTEGER");
                        }
                        break;
                    // Versions with no schema step, such as 1, change nothing.
                    default:
                        break;
                }
                // Advancing once per pass ends the loop right after the newVersion step has run.
                old++;
            }
        }
    }
}
