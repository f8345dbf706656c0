package com.zaltatro.sourcemix.draft.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.sourcemix.draft.VideoTable;
import com.zaltatro.sourcemix.draft.content.ContentSchema;

/**
 * Opens dalvatec_record.db and creates the video and content tables on first use.
 */
public class RecordDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "dalvatec_record.db";
    private static final int DB_VERSION = 1;

    /**
     * @param context To use to open or create the database
     */
    public RecordDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        VideoTable.createTable(db);
        ContentSchema.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies each step from oldVersion+1 through newVersion in order, e.g. 1 to 3 runs
        // migrate 2 then 3.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            migrate(db, i);
        }
    }

    private void migrate(SQLiteDatabase db, int version) {
    }
}
