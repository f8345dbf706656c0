package com.lanbetec.ktv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanbetec.ktv.utils.FileUtils;

import java.io.File;
import java.io.InputStream;

/**
 * 这个DatabaseHelper用来创建和读取城市数据
 */
public class CityDatabaseHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String CITY_DB_NAME = "city.db";

    /**
     * Runs the asset copy in the constructor so city.db exists on disk before any caller opens it
     * through this helper.
     */
    public CityDatabaseHelper(Context context) {
        super(context, CITY_DB_NAME, null, DATABASE_VERSION);

        initDatabase(context);
    }

    private void initDatabase(Context context) {
        SQLiteDatabase readDb = null;
        File file = context.getDatabasePath(CITY_DB_NAME);
        if (file.exists()) {
            try {
                readDb = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception e) {
                // 如果无法打开
            }
        }
        // Reached when the file is missing or cannot be opened read-only; the old file is deleted
        // and the bundled copy from assets is written in its place.
        if (readDb == null) {
            try {
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (file.exists()) {
                    file.delete();
                }
                // Creating the database first ensures the path is valid before the asset bytes
                // overwrite it; on failure the file is removed so the copy is retried on the next start.
                readDb = SQLiteDatabase.openOrCreateDatabase(file.getPath(), null);

                // 从assets复制城市数据库
                InputStream is = context.getAssets().open(CITY_DB_NAME);
                FileUtils.writeStreamToFile(file.getPath(), is);
            } catch (Exception e) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        // Only a probe handle: it is closed here and later access goes through the helper.
        if (readDb != null) {
            readDb.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //do nothing
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //do nothing
    }
}
