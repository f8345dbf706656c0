package com.zaltatro.android.ringtone.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Content provider for the packRingtones table (RingtoneContract.PackRingtonesTable, read and
 * written by RingtoneDao's pack methods), stored in its own database file, packRingtone.db.
 */
public class PackRingtoneProvider extends SingleTableProvider {

    private static final String TABLE = "packRingtones";

    /** One pack: its header fields, then the same eight fields for each of its four ringtones. */
    private static final String[] COLUMNS = {"packRingtoneId INTEGER", "headIconMash TEXT", "title TEXT", "memo TEXT",
            "orderTimes INTEGER", "packtag TEXT", "hotOrNew INTEGER", "slotId INTEGER", "ctId INTEGER", "status INTEGER",
            "categoryIds TEXT", "types TEXT"};
    private static final String[] KINDS = {"phone", "sMS", "alarm", "rbt"};
    private static final String[] KIND_FIELDS = {"Id", "Url", "Name", "Singer", "Time", "Extname", "SongSize", "Songbps"};

    public PackRingtoneProvider() {
        super(RingtoneContract.PackRingtonesTable.CONTENT_URI.getAuthority(), TABLE,
                "vnd.android.cursor.dir/com.zaltatro.android.ringtone.packRingtoneProvider.packRingtones");
    }

    @Override
    protected String getDbName() {
        return "packRingtone.db";
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY");
        for (String column : COLUMNS) {
            sql.append(',').append(column);
        }
        for (String kind : KINDS) {
            for (String field : KIND_FIELDS) {
                sql.append(',').append(kind).append("Ringtone").append(field).append(" TEXT");
            }
        }
        db.execSQL(sql.append(");").toString());
    }
}
