/*
 * Stores and reads download records through the content resolver at
 * AppDownloadsUri.appDownloadsUri rather than through a direct database handle. A single lazily
 * created instance, bound to the application context, maps DownloadInfo fields to ContentValues
 * columns on insert and updateByKey. cursorToList maps each result row back to a DownloadInfo.
 * Reads go from queryAll to queryPage to the resolver query to cursorToList.
 */
package com.zaltatro.android.ringtone.database;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.down.DownloadInfo;
import com.zaltatro.android.ringtone.uri.AppDownloadsUri;
import com.zaltatro.framework.component.db.ContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录数据库操作
 */
public class DownloadDao extends ContextHolder<DownloadInfo> {
    private static DownloadDao instance;

    /**
     * Synchronized, so concurrent first callers build just one instance. It throws
     * IllegalArgumentException while the application is not yet available; after one success every
     * later call returns the cached instance.
     */
    public static synchronized DownloadDao getInstance() {
        if (instance == null) {
            Application application = KGRingApplication.getMyApplication().getApplication();
            if (application == null) {
                throw new IllegalArgumentException("context is null!");
            }
            instance = new DownloadDao(application);
        }

        return instance;
    }

    private DownloadDao(Context context) {
        super(context);
    }

    /**
     * 把一条下载文件记录写入数据库
     *
     * @param downloadInfo 新的下载记录
     * @return 返回新纪录的id
     */
    public long insert(DownloadInfo downloadInfo) {
        ContentValues values = new ContentValues();
        values.put("filePath", downloadInfo.getFilePath());
        values.put("fileName", downloadInfo.getFileName());
        values.put("fileSize", downloadInfo.getFileSize());
        values.put("mimeType", downloadInfo.getMimeType());
        values.put("haveRead", downloadInfo.getHaveRead());
        values.put("state", downloadInfo.getState());
        values.put("key", downloadInfo.getKey());
        values.put("ext1", downloadInfo.getExt1());
        values.put("ext2", downloadInfo.getExt2());
        values.put("ext3", downloadInfo.getExt3());
        values.put("ext4", downloadInfo.getExt4());
        values.put("ext5", downloadInfo.getExt5());
        // The provider answers with a URI whose last path segment is the new row id, which parseId
        // reads; for example, a URI ending in /42 yields 42. A null answer becomes -1.
        Uri row = context.getContentResolver().insert(AppDownloadsUri.appDownloadsUri, values);
        if (row != null) {
            return ContentUris.parseId(row);
        } else {
            return -1L;
        }
    }

    public long update(ContentValues values, String whereClause, String[] whereArgs) {

        // Returns the number of rows the provider reports as changed.
        return context.getContentResolver().update(
                AppDownloadsUri.appDownloadsUri, values, whereClause, whereArgs);

    }

    public List<DownloadInfo> queryAll(String selection,
                                       String[] selectionArgs, String sortOrder) {
        return queryPage(selection, selectionArgs, sortOrder, 0);
    }

    public List<DownloadInfo> queryPage(String selection,
                                        String[] selectionArgs, String sortOrder, int limit) {
        // A null projection asks for every column, which cursorToList needs because it looks each
        // one up by name.
        Uri appUri = AppDownloadsUri.appDownloadsUri;
        return cursorToList(context.getContentResolver().query(appUri, null,
                selection, selectionArgs, sortOrder));
    }

    /**
     * Returns null, not an empty list, when the cursor is null. An empty cursor yields an empty
     * list, because moveToFirst leaves it after the last row and the loop never runs. The list is
     * presized to the row count, and the cursor is closed once all rows are read, so callers must
     * not reuse it.
     */
    public static List<DownloadInfo> cursorToList(Cursor cursor) {
        List<DownloadInfo> resultList = null;
        if (cursor != null) {
            resultList = new ArrayList<DownloadInfo>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DownloadInfo entity = new DownloadInfo();
                // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a
                // column, so every listed column, _id included, must be in the result.
                entity.setId(cursor.getLong(cursor
                        .getColumnIndexOrThrow("_id")));
                entity.setFilePath(cursor.getString(cursor
                        .getColumnIndexOrThrow("filePath")));
                entity.setFileName(cursor.getString(cursor
                        .getColumnIndexOrThrow("fileName")));
                entity.setFileSize(cursor.getLong(cursor
                        .getColumnIndexOrThrow("fileSize")));
                entity.setHaveRead(cursor.getLong(cursor
                        .getColumnIndexOrThrow("haveRead")));
                entity.setMimeType(cursor.getString(cursor
                        .getColumnIndexOrThrow("mimeType")));

                entity.setState(cursor.getInt(cursor
                        .getColumnIndexOrThrow("state")));
                entity.setKey(cursor.getString(cursor
                        .getColumnIndexOrThrow("key")));
                entity.setExt1(cursor.getString(cursor
                        .getColumnIndexOrThrow("ext1")));
                entity.setExt2(cursor.getString(cursor
                        .getColumnIndexOrThrow("ext2")));
                entity.setExt3(cursor.getString(cursor
                        .getColumnIndexOrThrow("ext3")));
                entity.setExt4(cursor.getString(cursor
                        .getColumnIndexOrThrow("ext4")));
                entity.setExt5(cursor.getString(cursor
                        .getColumnIndexOrThrow("ext5")));
                resultList.add(entity);
                cursor.moveToNext();
            }

            cursor.close();
        }
        return resultList;
    }

    /**
     * 按key更新已下载文件的记录
     *
     * @param downloadInfo
     * @param value        唯一键值
     * @return 0 标识没有更新上任何数据
     */
    public long updateByKey(DownloadInfo downloadInfo, String value) {
        // The key is bound through selectionArgs rather than concatenated into the SQL, so any
        // characters in value are matched literally.
        String selection = "key = ? ";
        String[] selectionArgs = new String[]{value};

        // Same columns as insert except key, so the matched row keeps the key it was found by.
        ContentValues values = new ContentValues();
        values.put("filePath", downloadInfo.getFilePath());
        values.put("fileName", downloadInfo.getFileName());
        values.put("fileSize", downloadInfo.getFileSize());
        values.put("mimeType", downloadInfo.getMimeType());
        values.put("haveRead", downloadInfo.getHaveRead());
        values.put("state", downloadInfo.getState());
        values.put("ext1", downloadInfo.getExt1());
        values.put("ext2", downloadInfo.getExt2());
        values.put("ext3", downloadInfo.getExt3());
        values.put("ext4", downloadInfo.getExt4());
        values.put("ext5", downloadInfo.getExt5());

        // Goes through this class's update, so the return value is the provider's changed-row
        // count.
        return update(values, selection, selectionArgs);

    }
}
