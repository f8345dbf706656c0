package com.lanbetec.ktv.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanbetec.ktv.provider.message.MessageProviderUtils;

/**
 * 偏好设置使用数据库实现
 */
public final class PrefDatabaseHelper extends SQLiteOpenHelper {
    public PrefDatabaseHelper(Context context) {
        super(context, "ktv_pref.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // hashKey is UNIQUE, so a second row for the same song fails to insert unless the
        // statement uses a conflict clause.
        db.execSQL("CREATE TABLE IF NOT EXISTS song_download"
                + " (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "status INTEGER,"
                + "time_stamp LONG,"
                + "_progress INTEGER,"
                + "url TEXT,"
                + "hashKey TEXT NOT NULL UNIQUE,"
                + "fileName TEXT,"
                + "krcId INTEGER,"
                + "albumURL TEXT,"
                + "singerName TEXT,"
                + "playTime INTEGER,"
                + "fileSize LONG,"
                + "patchId LONG,"
                + "hasPitch INTEGER,"
                + "songName TEXT,"
                + "krcContent TEXT,"
                + "adjust INTEGER,"
                + "ext1 TEXT,"
                + "ext2 TEXT,"
                + "ext3 TEXT,"
                + "ext4 TEXT,"
                + "ext5 TEXT" + ");");
        // packageName is UNIQUE, allowing one row per package.
        db.execSQL("CREATE TABLE IF NOT EXISTS recommend_download"
                + " (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "status INTEGER,"
                + "time_stamp LONG,"
                + "_progress INTEGER,"
                + "url TEXT,"
                + "packageName TEXT NOT NULL UNIQUE,"
                + "albumURL TEXT,"
                + "name TEXT,"
                + "summary TEXT,"
                + "version TEXT,"
                + "fileSize LONG,"
                + "ext1 TEXT,"
                + "ext2 TEXT,"
                + "ext3 TEXT,"
                + "ext4 TEXT,"
                + "ext5 TEXT" + ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS message"
                + " (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_uid INTEGER,"
                + "title TEXT,"
                + "subTitle TEXT,"
                + "_time LONG,"
                + "iconUrl TEXT,"
                + "maxTimestamp LONG,"
                + "_count INTEGER,"
                + "_userId INTEGER,"
                + "_type INTEGER" + ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS message_chat"
                + " (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_uid INTEGER,"
                + "nickname TEXT,"
                + "gender INTEGER,"
                + "avatar_url TEXT,"
                + "from_account_id INTEGER,"
                + "to_account_id INTEGER,"
                + "created_at LONG,"
                + "_type INTEGER,"
                + "message_id TEXT,"
                + "message TEXT,"
                + "user_str TEXT,"
                + "user_avatar_url TEXT,"
                + "_userId INTEGER,"
                + "status INTEGER" + ");");
        // Extra message tables are created between message_chat and message_cash; they share this
        // database and its version.
        MessageProviderUtils.createTables(db);
        db.execSQL("CREATE TABLE IF NOT EXISTS message_cash"
                + " (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_msg_id TEXT,"
                + "_type INTEGER,"
                + "_body TEXT,"
                + "_push_at LONG" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS song_work"
            + " (id"
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "songId INTEGER,"
            + "songName TEXT,"
            + "file_path TEXT,"
            + "level TEXT,"
            + "score TEXT,"
            + "hashKey TEXT,"
            + "fileName TEXT,"
            + "krcId INTEGER,"
            + "albumURL TEXT,"
            + "singerName TEXT,"
            + "playTime INTEGER,"
            + "fileSize LONG,"
            + "krcContent TEXT,"
            + "patchId INTEGER,"
            + "user_id INTEGER,"
            + "url TEXT,"
            + "isUpload INTEGER,"
            + "upload_song_id INTEGER,"
            + "time LONG" + ");");
        // Runs every upgrade step from version 0 so a fresh install follows the same path as an
        // upgraded one. Here song_download already has adjust, and hasColumn makes step 2 a no-op.
        onUpgrade(db, 0, 2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies each version step in order, e.g. 1 to 2 runs only step 2; a new version needs a
        // new case and a higher constructor version.
        for (int v = oldVersion + 1; v <= newVersion; v++) {
            upgradeToVersion(db, v);
        }
    }

    /**
     * Left empty so a downgrade keeps the existing tables instead of failing.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void upgradeToVersion(SQLiteDatabase db, int newVersion) {
        switch (newVersion) {
            case 2:
                // 第一个版本是1，这里从第二个版本开始,版本号为2
                boolean hasAdjust = hasColumn(db, "song_download", "adjust");
                if (!hasAdjust) {
                    db.execSQL("ALTER TABLE song_download"
                            + " ADD COLUMN adjust INTEGER");
                }
                break;
        }
    }

    /** 是否存在某个列 */
    public boolean hasColumn(SQLiteDatabase db, String tablename, String columnName) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still gives the column names for the table.
            cursor = db.rawQuery("SELECT * FROM " + tablename + " LIMIT 0", null);
            return cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Any query error, such as a missing table, is reported as the column not existing.
        return false;
    }

}
