/*
 * Exposes a read-only city table from CityDatabaseHelper through the ContentProvider interface:
 * onCreate builds the helper and query reads from it. Delete, update, insert and getType answer
 * with -1 or null without touching the database.
 */
package com.lanbetec.ktv.provider.city;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lanbetec.ktv.database.CityDatabaseHelper;

public class CityProvider extends ContentProvider{

	private CityDatabaseHelper dbHelper;
	@Override
	public boolean onCreate() {
		dbHelper = new CityDatabaseHelper(this.getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return -1;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The uri is not examined, so any URI routed to this provider reads the city table. The
		// caller owns the returned Cursor and must close it.
		return dbHelper.getReadableDatabase().query("city", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return -1;
	}

}
