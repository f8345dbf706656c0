/*
 * Base content provider that owns one SQLiteOpenHelper: subclasses name the database and its
 * version and supply table creation and upgrade code, which the inner DbHelper calls when the
 * database is first created or found at an older version. onCreate must run before
 * getReadableDatabase or getWritableDatabase, since both use the helper it builds.
 */
package com.zaltatro.framework.component.db;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

/**
 * 基本Content Provider
 * 
 */
public abstract class BaseContentProvider extends ContentProvider {

	/**
	 * Static and non-final, so shared by every subclass; contentUri is built from it once, when
	 * the class loads, so changing dbName later leaves contentUri as it was.
	 */
	public static String dbName = "colorringtonedb";
	public static String contentUri = "content://" + dbName + "/";
	private DbHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DbHelper(getContext());
		// Always true, since a freshly constructed helper is never null; the database file itself
		// is opened lazily on the first getReadableDatabase or getWritableDatabase call.
		return null != dbHelper;
	}

	protected SQLiteDatabase getReadableDatabase() {
		return dbHelper.getReadableDatabase();
	}

	protected SQLiteDatabase getWritableDatabase() {
		return dbHelper.getWritableDatabase();
	}

	protected abstract String getDbName();

	protected abstract void createTables(SQLiteDatabase db);

	protected abstract void upgradeTables(SQLiteDatabase db, int oldVersion,
			int newVersion);

	protected abstract int getDbVersion();

	private class DbHelper extends SQLiteOpenHelper {
		public DbHelper(Context context) {
			// getDbName and getDbVersion are called here, during the provider's onCreate, so a
			// subclass must be able to answer them at that point.
			super(context, getDbName(), null, getDbVersion());
			Logger.logDebugTagged(
					"test111",
					"CREATE TABLE IF NOT EXISTS cmm_color_ringtone (_id INTEGER PRIMARY KEY,musicId TEXT,listenNums LONG,crbtValidity TEXT,price INTEGER,songName TEXT,singerName TEXT,singerId TEXT,crbtListenDir TEXT,listenState INTEGER,filelocalPath TEXT,fileSize LONG,haveRead LONG,downstate INTEGER,fileType TEXT,classid TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT,createAt INTEGER,modifiedAt INTEGER);");
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Logger.logDebugTagged(
					"test222",
					"CREATE TABLE IF NOT EXISTS cmm_color_ringtone (_id INTEGER PRIMARY KEY,musicId TEXT,listenNums LONG,crbtValidity TEXT,price INTEGER,songName TEXT,singerName TEXT,singerId TEXT,crbtListenDir TEXT,listenState INTEGER,filelocalPath TEXT,fileSize LONG,haveRead LONG,downstate INTEGER,fileType TEXT,classid TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT,createAt INTEGER,modifiedAt INTEGER);");
			// 创建数据表
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.logDebugTagged(
					"test333",
					"CREATE TABLE IF NOT EXISTS cmm_color_ringtone (_id INTEGER PRIMARY KEY,musicId TEXT,listenNums LONG,crbtValidity TEXT,price INTEGER,songName TEXT,singerName TEXT,singerId TEXT,crbtListenDir TEXT,listenState INTEGER,filelocalPath TEXT,fileSize LONG,haveRead LONG,downstate INTEGER,fileType TEXT,classid TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT,createAt INTEGER,modifiedAt INTEGER);");
			// 升级数据库
			upgradeTables(db, oldVersion, newVersion);
		}

		@Override
		@SuppressLint("Override")
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 不处理降级
		}
	}
}
