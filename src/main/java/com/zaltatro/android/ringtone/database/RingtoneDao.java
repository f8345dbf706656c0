/*
 * Static helpers that keep the app's ringtone tables through content providers and look up one
 * MediaStore id. Each method builds a selection or a ContentValues and runs one query, insert,
 * update or delete against a RingtoneContract Uri. Read methods map cursor rows by column name
 * into Ringtone, PackRingtone or RingtoneSearchBean objects. Rows are keyed by song_id or by path,
 * and status 1 is read as finished. No method keeps state between calls. The synchronized methods
 * share the class lock, so they exclude one another but not the rest. Three methods reach the
 * provider through ContentHelper.getInstance() instead of a passed Context.
 */
package com.zaltatro.android.ringtone.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lanbetec.ktv.provider.ContentHelper;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.RingtoneContract.PackRingtonesTable;
import com.zaltatro.android.ringtone.database.RingtoneContract.RingtoneCacheTable;
import com.zaltatro.android.ringtone.database.RingtoneContract.RingtoneMakeTable;
import com.zaltatro.android.ringtone.database.RingtoneContract.RingtoneRecordTable;
import com.zaltatro.android.ringtone.database.RingtoneContract.RingtoneSearchTable;
import com.zaltatro.android.ringtone.database.RingtoneContract.RingtonesTable;
import com.zaltatro.android.ringtone.model.PackRingtone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneSearchBean;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RingtoneDao {

    /**
     * Projection for the MediaStore audio query in getMediaIdByPath. Only _ID is read from that
     * result, and it is fetched with getColumnIndexOrThrow, so taking _ID out of this array would
     * make the lookup throw instead of returning an id.
     */
    public static String[] songColumns = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TRACK,
    };

    /**
     * Returns song_download_size of the first downloads-table row whose song_id equals hash, or -1
     * when the cursor is null or empty. Any further rows with the same song_id are ignored. The
     * try/finally closes the cursor even when the column read throws, and the exception still
     * reaches the caller.
     */
    public synchronized static int getDownloadSize(Context context, String hash) {
        int size;
        String where = "song_id = ?";
        Cursor cursor = context.getContentResolver().query(RingtonesTable.CONTENT_URI, null, where,
                new String[] { String.valueOf(hash) }, null);
        // The cursor starts before the first row, so the first moveToNext lands on it; the count
        // check only makes the empty case explicit.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            try {
                size = cursor.getInt(cursor.getColumnIndex("song_download_size"));
            } finally {
                cursor.close();
            }
            return size;
        } else {
            // This branch is also taken when the query returned no cursor at all, which is why the
            // null check is repeated here.
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
    }

    /**
     * Gives the download progress of a song as a whole percent: 100 for a finished row, a computed
     * share for an unfinished one, and -1 when no downloads row has this song_id. Unlike the
     * neighbouring getters it is not synchronized.
     */
    public static int getDownloadProgress(Context context, String hash) {
        int status;
        String where = "song_id = ?";
        Cursor cursor = context.getContentResolver().query(RingtonesTable.CONTENT_URI, null, where,
                new String[] { String.valueOf(hash) }, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            try {
                status = cursor.getInt(cursor.getColumnIndex("status"));

                // status 1 means the download has finished
                if (status != 1) {
                    int downloadsize = cursor.getInt(cursor.getColumnIndex("song_download_size"));
                    int totalsize = cursor.getInt(cursor.getColumnIndex("song_total_size"));
                    // Integer division truncates: 300 of 1200 bytes gives 300 * 100 / 1200 = 25,
                    // and 1199 of 1200 gives 99. A total of zero or less returns 0 instead of
                    // dividing by zero. The product is computed in int, so a download size above
                    // about 21,474,836 wraps before the division.
                    return totalsize <= 0 ? 0 : downloadsize * 100 / totalsize;
                }
                // Reached only for status 1. The size columns are not read in that case, so a
                // finished row reports 100 even if its stored sizes disagree.
                return 100;
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
    }

    /**
     * Returns the path stored for hash in the downloads table, whatever the row's status, or an
     * empty string when no row matches. Any exception from the read is swallowed and leaves the
     * empty string, while a NULL path column comes back as null.
     */
    public synchronized static String getSongPath(Context context, String hash) {
        String path = "";
        String where = "song_id = ?";
        Cursor cursor = context.getContentResolver().query(RingtonesTable.CONTENT_URI, null, where,
                new String[] { String.valueOf(hash) }, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            try {
                path = cursor.getString(cursor.getColumnIndex("path"));
            } catch (Exception exception) {

            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Looks up the record table by song name and returns that same column, so the result is either
     * the name passed in, when some record row has it, or an empty string. listRingtonesSorted
     * uses it as an existence test against the record table.
     */
    public static String getSongTitle(Context context, String diyid) {
        String song = "";
        String[] where = new String[] { diyid };
        Cursor cursor = context.getContentResolver().query(RingtoneRecordTable.CONTENT_URI, null,
                "song = ?", where, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            try {
                song = cursor.getString(cursor.getColumnIndex("song"));
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return song;
    }

    /**
     * Returns the downloads-table path for hash only when the first matching row has status 1; a
     * row in any other status, or no row, yields an empty string. Read exceptions are not caught
     * here and reach the caller after the cursor is closed.
     */
    public static String getFinishedPath(Context context, String hash) {
        String path = "";
        String where = "song_id = ?";
        Cursor cursor = context.getContentResolver().query(RingtonesTable.CONTENT_URI, null, where,
                new String[] { String.valueOf(hash) }, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            try {
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                if (status == 1) {
                    path = cursor.getString(cursor.getColumnIndex("path"));
                }
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Same status-1 path lookup as getFinishedPath, but against the record table, so a song
     * finished in one table and absent from the other gives different answers from the two
     * methods.
     */
    public static String getFinishedPathFromHistory(Context context, String hash) {
        String path = "";
        String where = "song_id = ?";
        Cursor cursor = context.getContentResolver().query(RingtoneRecordTable.CONTENT_URI, null, where,
                new String[] { String.valueOf(hash) }, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            try {
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                if (status == 1) {
                    path = cursor.getString(cursor.getColumnIndex("path"));
                }
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }


    /**
     * Same status-1 path lookup again, this time on the make table.
     */
    public static String getFinishedPathFromDownloads(Context context, String hash) {
        String path = "";
        String where = "song_id = ?";
        Cursor cursor = context.getContentResolver().query(RingtoneMakeTable.CONTENT_URI, null, where,
                new String[] { String.valueOf(hash) }, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            try {
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                if (status == 1) {
                    path = cursor.getString(cursor.getColumnIndex("path"));
                }
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;

    }

    /**
     * Status-1 path lookup on the cache table. Unlike the three finished-path getters above it
     * swallows read exceptions, returning the empty string when the failure comes before the path
     * is read. markDownloaded is what sets the status this check needs.
     */
    public static String getPathFromCache(Context context, String hash) {
        String path = "";
        String where = "song_id = ?";
        Cursor cursor = context.getContentResolver().query(RingtoneCacheTable.CONTENT_URI, null, where,
                new String[] { String.valueOf(hash) }, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            try {
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                if (status == 1) {
                    path = cursor.getString(cursor.getColumnIndex("path"));
                }
            } catch (Exception exception) {

            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Removes every downloads-table row whose path equals filename, then deletes the file when it
     * is a regular file. A null or empty name does nothing. The rows go even when the file is
     * already missing, a directory at that path is left alone because isFile is false for it, and
     * the result of File.delete is not checked.
     */
    public static void deleteSongFile(Context context, String filename) {
        if (!TextUtils.isEmpty(filename)) {
            String[] where = new String[] { filename };
            context.getContentResolver().delete(RingtonesTable.CONTENT_URI, "path = ?", where);
            File file = new File(filename);
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Same row-then-file removal as deleteSongFile, applied to rows of the make table matched by
     * path.
     */
    public static void deleteDownloadFile(Context context, String filename) {
        if (!TextUtils.isEmpty(filename)) {
            String[] where = new String[] { filename };
            context.getContentResolver().delete(RingtoneMakeTable.CONTENT_URI, "path = ?",
                    where);
            File file = new File(filename);
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Returns the provider's count of cache rows deleted for hash, which is 0 when none matched,
     * or -1 when the delete throws.
     */
    public static int deleteCacheById(Context context, String hash) {
        String where = "song_id = ?";
        try {
            return context.getContentResolver().delete(RingtoneCacheTable.CONTENT_URI, where,
                    new String[] { String.valueOf(hash) });
        } catch (Exception exception) {

        }
        return -1;
    }

    public static int deleteAllCache(Context context) {
        try {
            // The always-true selection 1=1 matches every row, so this empties the cache table;
            // exceptions from the delete are swallowed.
            context.getContentResolver().delete(RingtoneCacheTable.CONTENT_URI, "1=1", null);
        } catch (Exception exception) {

        }
        return -1;
    }

    /**
     * Fills a new Ringtone from the first downloads-table row with this song_id, or returns null
     * when no row matches. It copies the same field set as getRingtoneByPath and queryRingtone;
     * download_data is not read, so local_data is left unset. Read exceptions reach the caller
     * after the finally has closed the cursor.
     */
    public static Ringtone getRingtoneById(Context context, String hash) {
        Ringtone ringtone = null;
        String where = "song_id = ?";
        Cursor cursor = context.getContentResolver().query(RingtonesTable.CONTENT_URI, null, where,
                new String[] { String.valueOf(hash) }, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            try {
                ringtone = new Ringtone();

                ringtone.setId(cursor.getString(cursor.getColumnIndex("song_id")));
                ringtone.setExtName(cursor.getString(cursor.getColumnIndex("song_ext")));
                ringtone.setFilePath(
                        cursor.getString(cursor.getColumnIndex("path")));
                ringtone.setSinger(cursor.getString(cursor.getColumnIndex("singer")));

                ringtone.setSize(cursor.getLong(cursor.getColumnIndex("song_total_size")));
                ringtone.setSong(cursor.getString(cursor.getColumnIndex("song")));
                ringtone.setUrl(cursor.getString(cursor.getColumnIndex("song_url")));
                ringtone.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                ringtone.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                ringtone.setIsUpload(cursor.getInt(cursor.getColumnIndex("is_upload")));
                ringtone.setIsMake(cursor.getInt(cursor.getColumnIndex("is_maked")));
                ringtone.setDiy_user_id(cursor.getString(cursor.getColumnIndex("diy_user_id")));
                ringtone.setDiy_user_headurl(cursor.getString(cursor.getColumnIndex("diy_user_headurl")));
                ringtone.setDiy_user_nickname(cursor.getString(cursor.getColumnIndex("diy_user_nickname")));
                ringtone.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
                ringtone.kg_hash = cursor.getString(cursor.getColumnIndex("kg_hash"));
                ringtone.tone_quality = cursor.getInt(cursor.getColumnIndex("tone_quality"));
                ringtone.setType(cursor.getInt(cursor.getColumnIndex("type")));
                ringtone.setIs_kugou(cursor.getString(cursor.getColumnIndex("is_kugou")));
                ringtone.category = cursor.getInt(cursor.getColumnIndex("category"));
                ringtone.setSubtype(cursor.getInt(cursor.getColumnIndex("subtype")));
                ringtone.from_ring_type = cursor.getInt(cursor.getColumnIndex("from_ring_type"));
                ringtone.is_np = cursor.getInt(cursor.getColumnIndex("is_np"));

            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ringtone;
    }

    /**
     * Same mapping as getRingtoneById, but the row is found by its path column instead of song_id;
     * when two rows share a path only the first one returned is used. It takes the class lock,
     * which getRingtoneById does not.
     */
    public static synchronized Ringtone getRingtoneByPath(Context context, String filepath) {
        Ringtone ringtone = null;
        String[] where = new String[] { filepath };
        Cursor cursor = context.getContentResolver().query(RingtonesTable.CONTENT_URI, null,
                "path = ?", where, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            try {
                ringtone = new Ringtone();

                ringtone.setId(cursor.getString(cursor.getColumnIndex("song_id")));
                ringtone.setExtName(cursor.getString(cursor.getColumnIndex("song_ext")));
                ringtone.setFilePath(cursor.getString(cursor.getColumnIndex("path")));
                ringtone.setSinger(cursor.getString(cursor.getColumnIndex("singer")));

                ringtone.setSize(cursor.getLong(cursor.getColumnIndex("song_total_size")));
                ringtone.setSong(cursor.getString(cursor.getColumnIndex("song")));
                ringtone.setUrl(cursor.getString(cursor.getColumnIndex("song_url")));
                ringtone.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                ringtone.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                ringtone.setIsUpload(cursor.getInt(cursor.getColumnIndex("is_upload")));
                ringtone.setIsMake(cursor.getInt(cursor.getColumnIndex("is_maked")));
                ringtone.setDiy_user_id(cursor.getString(cursor.getColumnIndex("diy_user_id")));
                ringtone.setDiy_user_headurl(cursor.getString(cursor.getColumnIndex("diy_user_headurl")));
                ringtone.setDiy_user_nickname(cursor.getString(cursor.getColumnIndex("diy_user_nickname")));
                ringtone.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
                ringtone.setKg_hash(cursor.getString(cursor.getColumnIndex("kg_hash")));
                ringtone.tone_quality = cursor.getInt(cursor.getColumnIndex("tone_quality"));
                ringtone.setType(cursor.getInt(cursor.getColumnIndex("type")));
                ringtone.setIs_kugou(cursor.getString(cursor.getColumnIndex("is_kugou")));
                ringtone.category = cursor.getInt(cursor.getColumnIndex("category"));
                ringtone.setSubtype(cursor.getInt(cursor.getColumnIndex("subtype")));
                ringtone.from_ring_type = cursor.getInt(cursor.getColumnIndex("from_ring_type"));
                ringtone.is_np = cursor.getInt(cursor.getColumnIndex("is_np"));

            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ringtone;
    }

    /**
     * Lists the finished (status 1) downloads rows as Ringtones, ordered by _id ascending unless
     * sort_order is exactly type_down, which reverses the order. A null or unknown sort_order
     * falls back to ascending, since equals is called on the constant and not on the argument.
     */
    public static ArrayList<Ringtone> listRingtonesSorted(Context context, String sort_order) {
        String order = "_id ASC";
        if ("type_down".equals(sort_order)) {
            order = "_id DESC";
        }
        ArrayList<Ringtone> ringtones = new ArrayList<Ringtone>();
        Cursor cursor = context.getContentResolver().query(RingtonesTable.CONTENT_URI, null,
                "status = 1", null, order);
        // An empty result leaves the list empty. The do/while reads a row before advancing, so it
        // must be entered only after moveToFirst has succeeded.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Ringtone ringtone = new Ringtone();

                ringtone.setId(cursor.getString(cursor.getColumnIndex("song_id")));
                ringtone.setExtName(cursor.getString(cursor.getColumnIndex("song_ext")));
                ringtone.setFilePath(cursor.getString(cursor.getColumnIndex("path")));
                ringtone.setSinger(cursor.getString(cursor.getColumnIndex("singer")));

                ringtone.setSize(cursor.getLong(cursor.getColumnIndex("song_total_size")));
                ringtone.setSong(cursor.getString(cursor.getColumnIndex("song")));
                ringtone.setUrl(cursor.getString(cursor.getColumnIndex("song_url")));
                ringtone.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                ringtone.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                ringtone.setIsUpload(cursor.getInt(cursor.getColumnIndex("is_upload")));
                ringtone.setIsMake(cursor.getInt(cursor.getColumnIndex("is_maked")));
                ringtone.setDiy_user_id(cursor.getString(cursor.getColumnIndex("diy_user_id")));
                ringtone.setDiy_user_nickname(cursor.getString(cursor.getColumnIndex("diy_user_nickname")));
                ringtone.setDiy_user_headurl(cursor.getString(cursor.getColumnIndex("diy_user_headurl")));
                ringtone.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));

                ringtone.setKg_hash(cursor.getString(cursor.getColumnIndex("kg_hash")));
                ringtone.tone_quality = cursor.getInt(cursor.getColumnIndex("tone_quality"));
                ringtone.setType(cursor.getInt(cursor.getColumnIndex("type")));
                ringtone.setIs_kugou(cursor.getString(cursor.getColumnIndex("is_kugou")));
                ringtone.category = cursor.getInt(cursor.getColumnIndex("category"));
                ringtone.setSubtype(cursor.getInt(cursor.getColumnIndex("subtype")));
                ringtone.from_ring_type = cursor.getInt(cursor.getColumnIndex("from_ring_type"));
                ringtone.is_np = cursor.getInt(cursor.getColumnIndex("is_np"));

                // getSongTitle runs its own record-table query for every row, so a list of n rows
                // costs n + 1 queries.
                String title = RingtoneDao.getSongTitle(context, ringtone.getSong());
                // Every row is kept when sorting with type_down. Otherwise a row is dropped only
                // when getSongTitle found the same song name in the record table: a row whose song
                // appears in no record row gets an empty title and stays, while one whose name is
                // also there gets that name back and is skipped.
                if ("type_down".equals(sort_order) || title == null || title.length() <= 0 || !title.equals(ringtone.getSong()))
                    ringtones.add(ringtone);

            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }
        }
        return ringtones;
    }

    /**
     * Lists every row newest first, whatever its status. It also carries download_data, in
     * seconds, into local_data.
     */
    public static ArrayList<Ringtone> listAllRingtones(Context context) {
        // The always-true selection returns every row, finished or not, and _id DESC puts the most
        // recently inserted rows first.
        Cursor cursor = context.getContentResolver().query(RingtonesTable.CONTENT_URI, null, " 1 = 1 ", null, "_id DESC");

        ArrayList<Ringtone> ringtones = new ArrayList<Ringtone>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Ringtone ringtone = new Ringtone();
                ringtone.setId(cursor.getString(cursor.getColumnIndex("song_id")));
                ringtone.setExtName(cursor.getString(cursor.getColumnIndex("song_ext")));
                ringtone.setFilePath(cursor.getString(cursor.getColumnIndex("path")));
                ringtone.setSinger(cursor.getString(cursor.getColumnIndex("singer")));

                ringtone.setSize(cursor.getLong(cursor.getColumnIndex("song_total_size")));
                ringtone.setSong(cursor.getString(cursor.getColumnIndex("song")));
                ringtone.setUrl(cursor.getString(cursor.getColumnIndex("song_url")));
                ringtone.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                ringtone.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                ringtone.setDiy_user_id(cursor.getString(cursor.getColumnIndex("diy_user_id")));
                ringtone.setDiy_user_nickname(cursor.getString(cursor.getColumnIndex("diy_user_nickname")));
                ringtone.setDiy_user_headurl(cursor.getString(cursor.getColumnIndex("diy_user_headurl")));
                ringtone.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
                ringtone.setIsUpload(cursor.getInt(cursor.getColumnIndex("is_upload")));
                ringtone.setIsMake(cursor.getInt(cursor.getColumnIndex("is_maked")));
                // download_data holds System.currentTimeMillis() from the last insert or update,
                // so dividing by 1000 gives seconds before the int cast; a stored 5,000,999
                // becomes 5000.
                ringtone.local_data = (int) (cursor.getLong(cursor.getColumnIndex("download_data")) / 1000);
                ringtone.kg_hash = cursor.getString(cursor.getColumnIndex("kg_hash"));
                ringtone.tone_quality = cursor.getInt(cursor.getColumnIndex("tone_quality"));
                ringtone.setType(cursor.getInt(cursor.getColumnIndex("type")));
                ringtone.setIs_kugou(cursor.getString(cursor.getColumnIndex("is_kugou")));
                ringtone.category = cursor.getInt(cursor.getColumnIndex("category"));
                ringtone.setSubtype(cursor.getInt(cursor.getColumnIndex("subtype")));
                ringtone.from_ring_type = cursor.getInt(cursor.getColumnIndex("from_ring_type"));
                ringtone.is_np = cursor.getInt(cursor.getColumnIndex("is_np"));

                RingtoneDao.getSongTitle(context, ringtone.getSong());
                ringtones.add(ringtone);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return ringtones;
    }


    /**
     * Writes one downloads-table row from the ringtone plus the given download size and status,
     * stamping download_data with the current time in milliseconds. The song_id is not looked up
     * first, so a repeated id is left to whatever the provider does with duplicates. Any insert
     * exception is swallowed and the returned Uri is only logged, so the caller gets no sign of
     * failure.
     */
    public static void insertSong(Context context, Ringtone song, int downloadSize, int status) {

        ContentValues values = new ContentValues();

        values.put("singer", song.getSinger());
        values.put("song", song.getSong());
        values.put("song_download_size", downloadSize);
        values.put("song_ext", song.getExtName());
        values.put("song_id", song.getId());
        values.put("song_total_size", song.getSize());
        values.put("song_url", song.getUrl());
        values.put("path", song.getFilePath());
        values.put("duration", song.getDuration());
        values.put("download_data", System.currentTimeMillis());
        values.put("status", status);
        values.put("is_upload", song.getIsUpload());
        values.put("diy_user_id", song.getDiy_user_id());
        values.put("diy_user_headurl", song.getDiy_user_headurl());
        values.put("diy_user_nickname", song.getDiy_user_nickname());
        values.put("flag", song.getFlag());
        values.put("is_maked", song.getIsMake());
        values.put("kg_hash", song.kg_hash);
        values.put("tone_quality", song.tone_quality);
        values.put("type", song.getType());
        values.put("is_kugou", song.getIs_kugou());
        values.put("category", song.category);
        values.put("subtype", song.getSubtype());
        values.put("from_ring_type", song.from_ring_type);
        values.put("is_np", song.is_np);

        try {
            final Uri uri = context.getContentResolver().insert(RingtonesTable.CONTENT_URI,
                    values);
            Logger.logDebugTagged("test", "URi = "+uri);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the first cache-table row for id into a Ringtone, or returns null when there is none.
     * Only the basic columns and is_np are copied; kg_hash, type, category and the other extended
     * fields are not. If a read throws, the trace is printed and the partly filled Ringtone is
     * still returned, because it was created before the reads.
     */
    public static Ringtone getCachedRingtone(Context context, String id){
        Ringtone ringtone = null;
        String where = "song_id = ?";
        Cursor cursor = context.getContentResolver().query(RingtoneCacheTable.CONTENT_URI, null, where,
                new String[] { String.valueOf(id) }, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            try {
                ringtone = new Ringtone();

                ringtone.setId(cursor.getString(cursor.getColumnIndex("song_id")));
                ringtone.setExtName(cursor.getString(cursor.getColumnIndex("song_ext")));
                ringtone.setFilePath(cursor.getString(cursor.getColumnIndex("path")));
                ringtone.setSinger(cursor.getString(cursor.getColumnIndex("singer")));
                ringtone.setSize(cursor.getLong(cursor.getColumnIndex("song_total_size")));
                ringtone.setSong(cursor.getString(cursor.getColumnIndex("song")));
                ringtone.setUrl(cursor.getString(cursor.getColumnIndex("song_url")));
                ringtone.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                ringtone.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                ringtone.setIsUpload(cursor.getInt(cursor.getColumnIndex("is_upload")));
                ringtone.setIsMake(cursor.getInt(cursor.getColumnIndex("is_maked")));
                ringtone.setDiy_user_id(cursor.getString(cursor.getColumnIndex("diy_user_id")));
                ringtone.setDiy_user_headurl(cursor.getString(cursor.getColumnIndex("diy_user_headurl")));
                ringtone.setDiy_user_nickname(cursor.getString(cursor.getColumnIndex("diy_user_nickname")));
                ringtone.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
                ringtone.is_np = cursor.getInt(cursor.getColumnIndex("is_np"));
            }catch (Exception exception){
                exception.printStackTrace();
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ringtone;
    }


    /**
     * Adds a record-table row with the base columns of insertSong plus song_type, make_type, the
     * upload description and tag, the lyric fields and cut_offset_time; is_np is not written here.
     * Unlike insertSong, exceptions from the insert are not caught and reach the caller.
     */
    public static void insertSongRecord(Context context, Ringtone song, int downloadSize, int status) {

        ContentValues values = new ContentValues();

        values.put("singer", song.getSinger());
        values.put("song", song.getSong());
        values.put("song_download_size", downloadSize);
        values.put("song_ext", song.getExtName());
        values.put("song_id", song.getId());
        values.put("song_total_size", song.getSize());
        values.put("song_url", song.getUrl());
        values.put("path", song.getFilePath());
        values.put("duration", song.getDuration());
        values.put("download_data", System.currentTimeMillis());
        values.put("status", status);
        values.put("is_upload", song.getIsUpload());
        values.put("diy_user_id", song.getDiy_user_id());
        values.put("diy_user_headurl", song.getDiy_user_headurl());
        values.put("diy_user_nickname", song.getDiy_user_nickname());
        values.put("flag", song.getFlag());
        values.put("is_maked", song.getIsMake());

        values.put("song_type", song.song_type);
        values.put("make_type", song.isMakeType);

        values.put("upload_description", song.upload_description);
        values.put("upload_tag_id", song.upload_tag_id);

        values.put("lyric_key", song.lyric_key);
        values.put("lyric_hash", song.lyric_hash);
        values.put("lyric_duration", song.lyric_duration);

        values.put("cut_offset_time", song.cut_offset_time);
        values.put("kg_hash", song.kg_hash);
        values.put("tone_quality", song.tone_quality);
        values.put("type", song.getType());
        values.put("is_kugou", song.getIs_kugou());
        values.put("category", song.category);
        values.put("subtype", song.getSubtype());
        values.put("from_ring_type", song.from_ring_type);

        context.getContentResolver().insert(RingtoneRecordTable.CONTENT_URI, values);

    }




    /**
     * Returns finished record-table rows, newest _id first, keeping only those whose path names an
     * existing regular file, so entries whose file was removed outside the app are left out. The
     * list is null only if the query itself throws; a later exception prints its trace and returns
     * the rows collected so far.
     */
    public static List<Ringtone> listExistingFiles(Context context) {
        List<Ringtone> ringtones = null;
        try {
            Cursor cursor = context.getContentResolver().query(RingtoneRecordTable.CONTENT_URI, null,
                    "status = 1", null, "_id DESC");
            ringtones = new ArrayList<Ringtone>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Ringtone ringtone = new Ringtone();

                    ringtone.setId(cursor.getString(cursor.getColumnIndex("song_id")));
                    ringtone.setExtName(cursor.getString(cursor.getColumnIndex("song_ext")));
                    ringtone.setFilePath(cursor.getString(cursor.getColumnIndex("path")));
                    ringtone.setSinger(cursor.getString(cursor.getColumnIndex("singer")));

                    ringtone.setSize(cursor.getLong(cursor.getColumnIndex("song_total_size")));
                    ringtone.setSong(cursor.getString(cursor.getColumnIndex("song")));
                    ringtone.setUrl(cursor.getString(cursor.getColumnIndex("song_url")));
                    ringtone.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                    ringtone.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    ringtone.setIsUpload(cursor.getInt(cursor.getColumnIndex("is_upload")));
                    ringtone.setIsMake(cursor.getInt(cursor.getColumnIndex("is_maked")));
                    ringtone.setDiy_user_id(cursor.getString(cursor.getColumnIndex("diy_user_id")));
                    ringtone.setDiy_user_nickname(cursor.getString(cursor.getColumnIndex("diy_user_nickname")));
                    ringtone.setDiy_user_headurl(cursor.getString(cursor.getColumnIndex("diy_user_headurl")));
                    ringtone.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
                    // The record table's make and upload columns are copied here, but kg_hash,
                    // is_np and the lyric columns are not read back.
                    ringtone.song_type = cursor.getInt(cursor.getColumnIndex("song_type"));
                    ringtone.isMakeType = cursor.getInt(cursor.getColumnIndex("make_type"));
                    ringtone.upload_description = cursor.getString(cursor.getColumnIndex("upload_description"));
                    ringtone.upload_tag_id = cursor.getString(cursor.getColumnIndex("upload_tag_id"));

                    ringtone.tone_quality = cursor.getInt(cursor.getColumnIndex("tone_quality"));
                    ringtone.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    ringtone.setIs_kugou(cursor.getString(cursor.getColumnIndex("is_kugou")));
                    ringtone.category = cursor.getInt(cursor.getColumnIndex("category"));
                    ringtone.setSubtype(cursor.getInt(cursor.getColumnIndex("subtype")));
                    ringtone.from_ring_type = cursor.getInt(cursor.getColumnIndex("from_ring_type"));


                    // The empty check runs first because new File(null) throws
                    // NullPointerException; a path naming a directory also fails isFile and is
                    // skipped.
                    if (!TextUtils.isEmpty(ringtone.getFilePath()) && new File(ringtone.getFilePath()).isFile()) {
                        ringtones.add(ringtone);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ringtones;

    }


    /**
     * A more defensive form of getRingtoneById. It returns null with a debug log when the query
     * throws, and a null cursor makes moveToNext throw inside the try, which is caught and also
     * leaves null. A read failure partway through a row prints the trace and returns the partly
     * filled Ringtone.
     */
    public static Ringtone queryRingtone(Context context, String mediaId) {
        Ringtone ringtone = null;
        String where = "song_id = ?";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(RingtonesTable.CONTENT_URI, null, where,
                    new String[] { String.valueOf(mediaId) }, null);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logDebugTagged("test", "  KGLog.d");
            return ringtone;
        }

        // noRow lets the no-match log happen only after the cursor has been closed in finally.
        boolean noRow = false;
        try {
            if (cursor.moveToNext()) {
                ringtone = new Ringtone();

                ringtone.setId(cursor.getString(cursor.getColumnIndex("song_id")));
                ringtone.setExtName(cursor.getString(cursor.getColumnIndex("song_ext")));
                ringtone.setFilePath(cursor.getString(cursor.getColumnIndex("path")));
                ringtone.setSinger(cursor.getString(cursor.getColumnIndex("singer")));

                ringtone.setSize(cursor.getLong(cursor.getColumnIndex("song_total_size")));
                ringtone.setSong(cursor.getString(cursor.getColumnIndex("song")));
                ringtone.setUrl(cursor.getString(cursor.getColumnIndex("song_url")));
                ringtone.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                ringtone.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                ringtone.setIsUpload(cursor.getInt(cursor.getColumnIndex("is_upload")));
                ringtone.setIsMake(cursor.getInt(cursor.getColumnIndex("is_maked")));
                ringtone.setDiy_user_id(cursor.getString(cursor.getColumnIndex("diy_user_id")));
                ringtone.setDiy_user_headurl(cursor.getString(cursor.getColumnIndex("diy_user_headurl")));
                ringtone.setDiy_user_nickname(cursor.getString(cursor.getColumnIndex("diy_user_nickname")));
                ringtone.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));

                ringtone.setKg_hash(cursor.getString(cursor.getColumnIndex("kg_hash")));
                ringtone.tone_quality = cursor.getInt(cursor.getColumnIndex("tone_quality"));
                ringtone.setType(cursor.getInt(cursor.getColumnIndex("type")));
                ringtone.setIs_kugou(cursor.getString(cursor.getColumnIndex("is_kugou")));
                ringtone.category = cursor.getInt(cursor.getColumnIndex("category"));
                ringtone.setSubtype(cursor.getInt(cursor.getColumnIndex("subtype")));
                ringtone.from_ring_type = cursor.getInt(cursor.getColumnIndex("from_ring_type"));
                ringtone.is_np = cursor.getInt(cursor.getColumnIndex("is_np"));
            } else {
                noRow = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A failure in close is caught so it cannot replace the result; the return inside this
            // catch ends the method with whatever ringtone was built.
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logDebugTagged("test", "  KGLog.d");
                return ringtone;
            }
        }

        // only the no-match case is logged
        if (noRow) {
            Logger.logDebugTagged("test", "  KGLog.d");
        }
        return ringtone;
    }

    /**
     * Updates the record-table row found by the ringtone's file path with a new download size,
     * status, timestamp and song name. The path is both the key and a written value, so it never
     * changes here. Returns the number of rows updated; 0 means no record row has that path.
     */
    public synchronized static int updateSongStatus(Context context, Ringtone song, int downloadSize, int status) {
        ContentValues values = new ContentValues();
        values.put("song_download_size", downloadSize);
        values.put("download_data", System.currentTimeMillis());
        values.put("status", status);
        values.put("path", song.getFilePath());
        values.put("song", song.getSong());
        String[] where = new String[] { song.getFilePath() };
        return context.getContentResolver().update(RingtoneRecordTable.CONTENT_URI, values, "path = ? ", where);
    }

    /**
     * Deletes every record-table row whose song_id matches the ringtone's id and returns how many
     * went; a null ringtone deletes nothing and returns 0. The file on disk is not touched.
     */
    public static int deleteSongRecord(Context context, Ringtone song) {
        int result = 0;
        if (song != null) {
            String where[] = new String[] { song.getId() };
            result =  context.getContentResolver().delete(RingtoneRecordTable.CONTENT_URI, "song_id = ?", where);
        }

        return result;
    }


    /**
     * Adds a make-table row with the same columns as insertSongRecord, except that is_maked is
     * always written as 1 instead of the ringtone's own flag. Exceptions from the insert are not
     * caught.
     */
    public static void insertMakeRecord(Context context, Ringtone song, int downloadSize, int status) {

        ContentValues values = new ContentValues();

        values.put("singer", song.getSinger());
        values.put("song", song.getSong());
        values.put("song_download_size", downloadSize);
        values.put("song_ext", song.getExtName());
        values.put("song_id", song.getId());
        values.put("song_total_size", song.getSize());
        values.put("song_url", song.getUrl());
        values.put("path", song.getFilePath());
        values.put("duration", song.getDuration());
        values.put("download_data", System.currentTimeMillis());
        values.put("status", status);
        values.put("is_upload", song.getIsUpload());
        values.put("diy_user_id", song.getDiy_user_id());
        values.put("diy_user_headurl", song.getDiy_user_headurl());
        values.put("diy_user_nickname", song.getDiy_user_nickname());
        values.put("flag", song.getFlag());
        values.put("is_maked", 1);

        values.put("song_type", song.song_type);
        values.put("make_type", song.isMakeType);

        values.put("upload_description", song.upload_description);
        values.put("upload_tag_id", song.upload_tag_id);

        values.put("lyric_key", song.lyric_key);
        values.put("lyric_hash", song.lyric_hash);
        values.put("lyric_duration", song.lyric_duration);

        values.put("cut_offset_time", song.cut_offset_time);
        values.put("kg_hash", song.kg_hash);
        values.put("tone_quality", song.tone_quality);
        values.put("type", song.getType());
        values.put("is_kugou", song.getIs_kugou());
        values.put("category", song.category);
        values.put("subtype", song.getSubtype());
        values.put("from_ring_type", song.from_ring_type);

        context.getContentResolver().insert(RingtoneMakeTable.CONTENT_URI, values);
    }

    /**
     * Reads the first make-table row for id, or returns null. It copies the base, make and upload
     * columns and the type fields, but not kg_hash, the lyric fields or cut_offset_time, which
     * getDownloadedRingtoneByPath does read. Read exceptions reach the caller after the cursor is
     * closed.
     */
    public static Ringtone getDownloadedRingtone(Context context, String id) {
        String where = "song_id = ?";
        Ringtone ringtone = null;
        Cursor cursor = context.getContentResolver().query(RingtoneMakeTable.CONTENT_URI, null, where,
                new String[] { String.valueOf(id) }, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            try {
                ringtone = new Ringtone();

                ringtone.setId(cursor.getString(cursor.getColumnIndex("song_id")));
                ringtone.setExtName(cursor.getString(cursor.getColumnIndex("song_ext")));
                ringtone.setFilePath(cursor.getString(cursor.getColumnIndex("path")));
                ringtone.setSinger(cursor.getString(cursor.getColumnIndex("singer")));
                ringtone.setSize(cursor.getLong(cursor.getColumnIndex("song_total_size")));
                ringtone.setSong(cursor.getString(cursor.getColumnIndex("song")));
                ringtone.setUrl(cursor.getString(cursor.getColumnIndex("song_url")));
                ringtone.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                ringtone.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                ringtone.setIsUpload(cursor.getInt(cursor.getColumnIndex("is_upload")));
                ringtone.setIsMake(cursor.getInt(cursor.getColumnIndex("is_maked")));
                ringtone.setDiy_user_id(cursor.getString(cursor.getColumnIndex("diy_user_id")));
                ringtone.setDiy_user_nickname(cursor.getString(cursor.getColumnIndex("diy_user_nickname")));
                ringtone.setDiy_user_headurl(cursor.getString(cursor.getColumnIndex("diy_user_headurl")));
                ringtone.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));

                ringtone.song_type = cursor.getInt(cursor.getColumnIndex("song_type"));
                ringtone.isMakeType = cursor.getInt(cursor.getColumnIndex("make_type"));
                ringtone.upload_description = cursor.getString(cursor.getColumnIndex("upload_description"));
                ringtone.upload_tag_id = cursor.getString(cursor.getColumnIndex("upload_tag_id"));

                ringtone.tone_quality = cursor.getInt(cursor.getColumnIndex("tone_quality"));
                ringtone.setType(cursor.getInt(cursor.getColumnIndex("type")));
                ringtone.setIs_kugou(cursor.getString(cursor.getColumnIndex("is_kugou")));
                ringtone.category = cursor.getInt(cursor.getColumnIndex("category"));
                ringtone.setSubtype(cursor.getInt(cursor.getColumnIndex("subtype")));
                ringtone.from_ring_type = cursor.getInt(cursor.getColumnIndex("from_ring_type"));

            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ringtone;
    }

    /**
     * Path-keyed form of getDownloadedRingtone that also restores the lyric key, hash and
     * duration, cut_offset_time and kg_hash, the extra fields insertMakeRecord writes for a made
     * ringtone.
     */
    public static Ringtone getDownloadedRingtoneByPath(Context context, String path) {
        Ringtone ringtone = null;
        String[] where = new String[] { path };
        Cursor cursor = context.getContentResolver().query(RingtoneMakeTable.CONTENT_URI, null,
                "path = ?", where, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            try {
                ringtone = new Ringtone();
                ringtone.setId(cursor.getString(cursor.getColumnIndex("song_id")));
                ringtone.setExtName(cursor.getString(cursor.getColumnIndex("song_ext")));
                ringtone.setFilePath(cursor.getString(cursor.getColumnIndex("path")));
                ringtone.setSinger(cursor.getString(cursor.getColumnIndex("singer")));
                ringtone.setSize(cursor.getLong(cursor.getColumnIndex("song_total_size")));
                ringtone.setSong(cursor.getString(cursor.getColumnIndex("song")));
                ringtone.setUrl(cursor.getString(cursor.getColumnIndex("song_url")));
                ringtone.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                ringtone.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                ringtone.setIsUpload(cursor.getInt(cursor.getColumnIndex("is_upload")));
                ringtone.setIsMake(cursor.getInt(cursor.getColumnIndex("is_maked")));
                ringtone.setDiy_user_id(cursor.getString(cursor.getColumnIndex("diy_user_id")));
                ringtone.setDiy_user_nickname(cursor.getString(cursor.getColumnIndex("diy_user_nickname")));
                ringtone.setDiy_user_headurl(cursor.getString(cursor.getColumnIndex("diy_user_headurl")));
                ringtone.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));

                ringtone.song_type = cursor.getInt(cursor.getColumnIndex("song_type"));
                ringtone.isMakeType = cursor.getInt(cursor.getColumnIndex("make_type"));
                ringtone.upload_description = cursor.getString(cursor.getColumnIndex("upload_description"));
                ringtone.upload_tag_id = cursor.getString(cursor.getColumnIndex("upload_tag_id"));

                ringtone.setLyric_key(cursor.getString(cursor.getColumnIndex("lyric_key")));
                ringtone.setLyric_hash(cursor.getString(cursor.getColumnIndex("lyric_hash")));
                ringtone.setLyric_duration(cursor.getInt(cursor.getColumnIndex("lyric_duration")));
                ringtone.setCut_offset_time(cursor.getInt(cursor.getColumnIndex("cut_offset_time")));

                ringtone.setKg_hash(cursor.getString(cursor.getColumnIndex("kg_hash")));
                ringtone.tone_quality = cursor.getInt(cursor.getColumnIndex("tone_quality"));
                ringtone.setType(cursor.getInt(cursor.getColumnIndex("type")));
                ringtone.setIs_kugou(cursor.getString(cursor.getColumnIndex("is_kugou")));
                ringtone.category = cursor.getInt(cursor.getColumnIndex("category"));
                ringtone.setSubtype(cursor.getInt(cursor.getColumnIndex("subtype")));
                ringtone.from_ring_type = cursor.getInt(cursor.getColumnIndex("from_ring_type"));

            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ringtone;
    }

    /**
     * Returns every finished make-table row. No sort order is passed, so rows come in whatever
     * order the provider returns. Each row also gets local_data in seconds from download_data, the
     * lyric fields and cut_offset_time, and its URL is written to the debug log.
     */
    public static List<Ringtone> listDownloadedRingtones(Context context) {
        Cursor cursor = context.getContentResolver().query(RingtoneMakeTable.CONTENT_URI, null,
                "status = 1", null, null);
        List<Ringtone> ringtones = new ArrayList<Ringtone>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Ringtone ringtone = new Ringtone();
                ringtone.setId(cursor.getString(cursor.getColumnIndex("song_id")));
                ringtone.setExtName(cursor.getString(cursor.getColumnIndex("song_ext")));
                ringtone.setFilePath(cursor.getString(cursor.getColumnIndex("path")));
                ringtone.setSinger(cursor.getString(cursor.getColumnIndex("singer")));
                ringtone.setSize(cursor.getLong(cursor.getColumnIndex("song_total_size")));
                ringtone.setSong(cursor.getString(cursor.getColumnIndex("song")));
                ringtone.setUrl(cursor.getString(cursor.getColumnIndex("song_url")));
                ringtone.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                ringtone.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                ringtone.setIsUpload(cursor.getInt(cursor.getColumnIndex("is_upload")));
                ringtone.setIsMake(cursor.getInt(cursor.getColumnIndex("is_maked")));
                ringtone.setDiy_user_id(cursor.getString(cursor.getColumnIndex("diy_user_id")));
                ringtone.setDiy_user_nickname(cursor.getString(cursor.getColumnIndex("diy_user_nickname")));
                ringtone.setDiy_user_headurl(cursor.getString(cursor.getColumnIndex("diy_user_headurl")));
                ringtone.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));

                ringtone.song_type = cursor.getInt(cursor.getColumnIndex("song_type"));
                ringtone.isMakeType = cursor.getInt(cursor.getColumnIndex("make_type"));
                ringtone.upload_description = cursor.getString(cursor.getColumnIndex("upload_description"));
                ringtone.upload_tag_id = cursor.getString(cursor.getColumnIndex("upload_tag_id"));

                // Milliseconds to seconds, as in listAllRingtones: a stored 90,500 becomes 90.
                ringtone.local_data = (int) (cursor.getLong(cursor.getColumnIndex("download_data")) / 1000);
                ringtone.lyric_duration = cursor.getInt(cursor.getColumnIndex("lyric_duration"));
                ringtone.lyric_hash = cursor.getString(cursor.getColumnIndex("lyric_hash"));
                ringtone.lyric_key = cursor.getString(cursor.getColumnIndex("lyric_key"));
                ringtone.kg_hash = cursor.getString(cursor.getColumnIndex("kg_hash"));
                ringtone.setCut_offset_time(cursor.getInt(cursor.getColumnIndex("cut_offset_time")));

                ringtone.tone_quality = cursor.getInt(cursor.getColumnIndex("tone_quality"));
                ringtone.setType(cursor.getInt(cursor.getColumnIndex("type")));
                ringtone.setIs_kugou(cursor.getString(cursor.getColumnIndex("is_kugou")));
                ringtone.category = cursor.getInt(cursor.getColumnIndex("category"));
                ringtone.setSubtype(cursor.getInt(cursor.getColumnIndex("subtype")));
                ringtone.from_ring_type = cursor.getInt(cursor.getColumnIndex("from_ring_type"));

                Logger.logDebugTagged("DBOperation", ringtone.getUrl());
                ringtones.add(ringtone);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return ringtones;
    }

    /**
     * Rewrites the progress, path, upload, lyric and type fields of the make-table row with the
     * ringtone's song_id and returns the number of rows changed. download_data is reset to the
     * current time on every call, while the song_id and the uploader columns keep their stored
     * values.
     */
    public static int updateDownloadedRingtone(Context context, Ringtone ringtone, int downloadSize, int status) {
        ContentValues values = new ContentValues();
        values.put("song_download_size", downloadSize);
        values.put("download_data", System.currentTimeMillis());
        values.put("status", status);
        values.put("path", ringtone.getFilePath());

        values.put("upload_description", ringtone.upload_description);
        values.put("upload_tag_id", ringtone.upload_tag_id);

        values.put("song", ringtone.getSong());

        values.put("lyric_key", ringtone.lyric_key);
        values.put("lyric_hash", ringtone.lyric_hash);
        values.put("lyric_duration", ringtone.lyric_duration);
        values.put("cut_offset_time", ringtone.cut_offset_time);

        values.put("kg_hash", ringtone.kg_hash);
        values.put("tone_quality", ringtone.tone_quality);
        values.put("type", ringtone.getType());
        values.put("is_kugou", ringtone.getIs_kugou());
        values.put("category", ringtone.category);
        values.put("subtype", ringtone.getSubtype());
        values.put("from_ring_type", ringtone.from_ring_type);

        String where = "song_id = ?";

        int result = context.getContentResolver().update(RingtoneMakeTable.CONTENT_URI, values, where,
                new String[] { String.valueOf(ringtone.getId()) });

        return result;
    }

    /**
     * Writes the upload state, uploader details, URL, flag, upload description and tag and song
     * name onto the make-table row found by file path. song_id is among the written values, so
     * this can give the row a new id, and later song_id lookups such as getDownloadedRingtone then
     * need that new id.
     */
    public static int updateRingtoneInfo(Context context, Ringtone ringtone) {
        ContentValues values = new ContentValues();
        values.put("is_upload", ringtone.getIsUpload());
        values.put("diy_user_id", ringtone.getDiy_user_id());
        values.put("diy_user_headurl", ringtone.getDiy_user_headurl());
        values.put("diy_user_nickname", ringtone.getDiy_user_nickname());
        values.put("song_url", ringtone.getUrl());
        values.put("flag", ringtone.getFlag());
        values.put("song_id", ringtone.getId());

        values.put("upload_description", ringtone.upload_description);
        values.put("upload_tag_id", ringtone.upload_tag_id);

        values.put("song", ringtone.getSong());

        String[] where = new String[] { ringtone.getFilePath() };
        return context.getContentResolver().update(RingtoneMakeTable.CONTENT_URI, values, "path = ?", where);
    }

    /**
     * Sets status, path, total size and a fresh timestamp on the downloads-table row with this
     * song_id, leaving song_download_size as stored. Returns the row count, or -1 when the update
     * throws.
     */
    public static int updateSongState(Context context, Ringtone ringtone, int status) {
        ContentValues values = new ContentValues();
        values.put("download_data", System.currentTimeMillis());
        values.put("status", status);
        values.put("path", ringtone.getFilePath());
        values.put("song_total_size", ringtone.getSize());

        String where =  "song_id = ?";

        int result = -1;
        try {
            result = context.getContentResolver().update(RingtonesTable.CONTENT_URI, values, where,
                    new String[] { String.valueOf(ringtone.getId()) });
        } catch (Exception exception) {

        }
        return  result;
    }

    /**
     * Same as updateSongState but also writes song_download_size, which getDownloadProgress
     * divides by song_total_size to report a percentage.
     */
    public static int updateSongProgress(Context context, Ringtone ringtone, int downloadSize,  int status) {
        ContentValues values = new ContentValues();
        values.put("song_download_size", downloadSize);
        values.put("download_data", System.currentTimeMillis());
        values.put("status", status);
        values.put("path", ringtone.getFilePath());
        values.put("song_total_size", ringtone.getSize());

        String where =  "song_id = ?";

        int result = -1;
        try {
            result = context.getContentResolver().update(RingtonesTable.CONTENT_URI, values, where,
                    new String[] { String.valueOf(ringtone.getId()) });
        } catch (Exception exception) {

        }
        return  result;
    }


    /**
     * Looks up a MediaStore audio entry by its DATA path on the given Uri and returns its _ID, or
     * -1 when the path is null or empty, the cursor is null or nothing matches. Only the first
     * match is used.
     */
    public static long getMediaIdByPath(Context context, Uri uri, String data) {

        long ret = -1;
        if (!TextUtils.isEmpty(data)) {
            // The path is bound as a selection argument to DATA=?, so its characters are not
            // parsed as part of the SQL.
            StringBuilder where = new StringBuilder();
            where.append(MediaStore.Audio.Media.DATA).append("=?");

            Cursor cursor = context.getContentResolver().query(uri, songColumns, where.toString(), new String[]{data}
                    , null);
            if (cursor != null) {
                ret = cursor.moveToFirst() ? cursor.getLong(
                        cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)) : -1;
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Never returns null: when the packRingtoneId and ctId pair has no row, or the cursor is null,
     * the caller gets a fresh PackRingtone with nothing set. Otherwise the first match fills the
     * pack fields and four Ringtones, one per column prefix (phone, sMS, alarm, rbt), each with
     * id, URL, name, duration, singer, size, extension and bit rate. slotId is not read here,
     * unlike in listPackRingtonesPage.
     */
    public static PackRingtone getPackRingtone(Context context, int packRingtoneId, int ctId) {
        PackRingtone packRingtone = new PackRingtone();
        String[] where = new String[] { String.valueOf(packRingtoneId), String.valueOf(ctId)};
        Cursor cursor = context.getContentResolver().query(PackRingtonesTable.CONTENT_URI, null,
                "packRingtoneId = ? and ctId= ?",
                where, null);
        if (cursor != null){
            if (cursor.moveToFirst()) {
                packRingtone.setPackRingtoneId(cursor.getInt(cursor.getColumnIndex("packRingtoneId")));
                packRingtone.setHeadIconMash( cursor.getString(cursor.getColumnIndex("headIconMash")));
                packRingtone.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                packRingtone.setMemo( cursor.getString(cursor.getColumnIndex("memo")));
                packRingtone.setOrderTimes(cursor.getInt(cursor.getColumnIndex("orderTimes")));
                packRingtone.setPackTag(cursor.getString(cursor.getColumnIndex("packtag")));
                packRingtone.setHotOrNew(cursor.getInt(cursor.getColumnIndex("hotOrNew")));
                packRingtone.setCtId(cursor.getInt(cursor.getColumnIndex("ctId")));

                Ringtone phoneRingtone = new Ringtone();
                Ringtone smsRingtone = new Ringtone();
                Ringtone alarmRingtone = new Ringtone();
                Ringtone rbtRingtone = new Ringtone();

                phoneRingtone.setId(cursor.getString(cursor.getColumnIndex("phoneRingtoneId")));
                smsRingtone.setId(cursor.getString(cursor.getColumnIndex("sMSRingtoneId")));
                alarmRingtone.setId(cursor.getString(cursor.getColumnIndex("alarmRingtoneId")));
                rbtRingtone.setId(cursor.getString(cursor.getColumnIndex("rbtRingtoneId")));

                phoneRingtone.setUrl(cursor.getString(cursor.getColumnIndex("phoneRingtoneUrl")));
                smsRingtone.setUrl(cursor.getString(cursor.getColumnIndex("sMSRingtoneUrl")));
                alarmRingtone.setUrl(cursor.getString(cursor.getColumnIndex("alarmRingtoneUrl")));
                rbtRingtone.setUrl(cursor.getString(cursor.getColumnIndex("rbtRingtoneUrl")));

                phoneRingtone.setSong(cursor.getString(cursor.getColumnIndex("phoneRingtoneName")));
                smsRingtone.setSong(cursor.getString(cursor.getColumnIndex("sMSRingtoneName")));
                alarmRingtone.setSong(cursor.getString(cursor.getColumnIndex("alarmRingtoneName")));
                rbtRingtone.setSong(cursor.getString(cursor.getColumnIndex("rbtRingtoneName")));

                phoneRingtone.setDuration(cursor.getInt(cursor.getColumnIndex("phoneRingtoneTime")));
                smsRingtone.setDuration(cursor.getInt(cursor.getColumnIndex("sMSRingtoneTime")));
                alarmRingtone.setDuration(cursor.getInt(cursor.getColumnIndex("alarmRingtoneTime")));
                rbtRingtone.setDuration(cursor.getInt(cursor.getColumnIndex("rbtRingtoneTime")));

                phoneRingtone.setSinger(cursor.getString(cursor.getColumnIndex("phoneRingtoneSinger")));
                smsRingtone.setSinger(cursor.getString(cursor.getColumnIndex("sMSRingtoneSinger")));
                alarmRingtone.setSinger(cursor.getString(cursor.getColumnIndex("alarmRingtoneSinger")));
                rbtRingtone.setSinger(cursor.getString(cursor.getColumnIndex("rbtRingtoneSinger")));

                phoneRingtone.setSize(cursor.getLong(cursor.getColumnIndex("phoneRingtoneSongSize")));
                smsRingtone.setSize(cursor.getLong(cursor.getColumnIndex("sMSRingtoneSongSize")));
                alarmRingtone.setSize(cursor.getLong(cursor.getColumnIndex("alarmRingtoneSongSize")));
                rbtRingtone.setSize(cursor.getLong(cursor.getColumnIndex("rbtRingtoneSongSize")));

                phoneRingtone.setExtName(cursor.getString(cursor.getColumnIndex("phoneRingtoneExtname")));
                smsRingtone.setExtName(cursor.getString(cursor.getColumnIndex("sMSRingtoneExtname")));
                alarmRingtone.setExtName(cursor.getString(cursor.getColumnIndex("alarmRingtoneExtname")));
                rbtRingtone.setExtName(cursor.getString(cursor.getColumnIndex("rbtRingtoneExtname")));


                phoneRingtone.setBitRate(cursor.getInt(cursor.getColumnIndex("phoneRingtoneSongbps")));
                smsRingtone.setBitRate(cursor.getInt(cursor.getColumnIndex("sMSRingtoneSongbps")));
                alarmRingtone.setBitRate(cursor.getInt(cursor.getColumnIndex("alarmRingtoneSongbps")));
                rbtRingtone.setBitRate(cursor.getInt(cursor.getColumnIndex("rbtRingtoneSongbps")));

                packRingtone.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                packRingtone.setCategoryIds(cursor.getString(cursor.getColumnIndex("categoryIds")));
                packRingtone.setType(cursor.getString(cursor.getColumnIndex("types")));

                packRingtone.setPhoneRingtone(phoneRingtone);
                packRingtone.setSMSRingtone(smsRingtone);
                packRingtone.setAlarmRingtone(alarmRingtone);
                packRingtone.setRBTRingtone(rbtRingtone);
                packRingtone.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                packRingtone.setCategoryIds(cursor.getString(cursor.getColumnIndex("categoryIds")));
                packRingtone.setType(cursor.getString(cursor.getColumnIndex("types")));
            }
            cursor.close();
        }
        return packRingtone;
    }

    /**
     * Returns one page of packs for a ctId in _id order. The LIMIT clause travels inside the
     * sort-order string, so it takes effect where the provider places that string after ORDER BY.
     */
    public static List<PackRingtone> listPackRingtonesPage(Context context, int cur, int page_size, int ctid){
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(ctid));
        // The single ctid argument is copied from the list into the String[] the query needs,
        // giving a one-element array.
        String[] selectionArgs = new String[args.size()];
        int i = 0;
        for (String arg : args) {
            selectionArgs[i++] = arg;
        }

        // The offset is cur * page_size with a zero-based cur: cur 2 and page_size 20 give "_id
        // ASC limit 40,20", which is rows 41 to 60.
        Cursor cursor = context.getContentResolver().query(PackRingtonesTable.CONTENT_URI, null,
                "ctId = ?",
                selectionArgs, String.format("%s ASC limit %d,%d ", "_id", (cur * page_size) , page_size));
        List<PackRingtone> packRingtones = new ArrayList<PackRingtone>();
        // An empty page yields an empty list. Unlike getPackRingtone, each row here also reads
        // slotId.
        if(cursor.moveToFirst()){
            do {
                PackRingtone packRingtone = new PackRingtone();

                packRingtone.setPackRingtoneId(cursor.getInt(cursor.getColumnIndex("packRingtoneId")));
                packRingtone.setHeadIconMash( cursor.getString(cursor.getColumnIndex("headIconMash")));
                packRingtone.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                packRingtone.setMemo( cursor.getString(cursor.getColumnIndex("memo")));
                packRingtone.setOrderTimes(cursor.getInt(cursor.getColumnIndex("orderTimes")));
                packRingtone.setPackTag(cursor.getString(cursor.getColumnIndex("packtag")));
                packRingtone.setHotOrNew(cursor.getInt(cursor.getColumnIndex("hotOrNew")));
                packRingtone.setSlotId(cursor.getInt(cursor.getColumnIndex("slotId")));
                packRingtone.setCtId(cursor.getInt(cursor.getColumnIndex("ctId")));

                Ringtone phoneRingtone = new Ringtone();
                Ringtone smsRingtone = new Ringtone();
                Ringtone alarmRingtone = new Ringtone();
                Ringtone rbtRingtone = new Ringtone();

                phoneRingtone.setId(cursor.getString(cursor.getColumnIndex("phoneRingtoneId")));
                smsRingtone.setId(cursor.getString(cursor.getColumnIndex("sMSRingtoneId")));
                alarmRingtone.setId(cursor.getString(cursor.getColumnIndex("alarmRingtoneId")));
                rbtRingtone.setId(cursor.getString(cursor.getColumnIndex("rbtRingtoneId")));

                phoneRingtone.setUrl(cursor.getString(cursor.getColumnIndex("phoneRingtoneUrl")));
                smsRingtone.setUrl(cursor.getString(cursor.getColumnIndex("sMSRingtoneUrl")));
                alarmRingtone.setUrl(cursor.getString(cursor.getColumnIndex("alarmRingtoneUrl")));
                rbtRingtone.setUrl(cursor.getString(cursor.getColumnIndex("rbtRingtoneUrl")));

                phoneRingtone.setSong(cursor.getString(cursor.getColumnIndex("phoneRingtoneName")));
                smsRingtone.setSong(cursor.getString(cursor.getColumnIndex("sMSRingtoneName")));
                alarmRingtone.setSong(cursor.getString(cursor.getColumnIndex("alarmRingtoneName")));
                rbtRingtone.setSong(cursor.getString(cursor.getColumnIndex("rbtRingtoneName")));

                phoneRingtone.setDuration(cursor.getInt(cursor.getColumnIndex("phoneRingtoneTime")));
                smsRingtone.setDuration(cursor.getInt(cursor.getColumnIndex("sMSRingtoneTime")));
                alarmRingtone.setDuration(cursor.getInt(cursor.getColumnIndex("alarmRingtoneTime")));
                rbtRingtone.setDuration(cursor.getInt(cursor.getColumnIndex("rbtRingtoneTime")));

                phoneRingtone.setSinger(cursor.getString(cursor.getColumnIndex("phoneRingtoneSinger")));
                smsRingtone.setSinger(cursor.getString(cursor.getColumnIndex("sMSRingtoneSinger")));
                alarmRingtone.setSinger(cursor.getString(cursor.getColumnIndex("alarmRingtoneSinger")));
                rbtRingtone.setSinger(cursor.getString(cursor.getColumnIndex("rbtRingtoneSinger")));

                phoneRingtone.setSize(cursor.getLong(cursor.getColumnIndex("phoneRingtoneSongSize")));
                smsRingtone.setSize(cursor.getLong(cursor.getColumnIndex("sMSRingtoneSongSize")));
                alarmRingtone.setSize(cursor.getLong(cursor.getColumnIndex("alarmRingtoneSongSize")));
                rbtRingtone.setSize(cursor.getLong(cursor.getColumnIndex("rbtRingtoneSongSize")));

                phoneRingtone.setExtName(cursor.getString(cursor.getColumnIndex("phoneRingtoneExtname")));
                smsRingtone.setExtName(cursor.getString(cursor.getColumnIndex("sMSRingtoneExtname")));
                alarmRingtone.setExtName(cursor.getString(cursor.getColumnIndex("alarmRingtoneExtname")));
                rbtRingtone.setExtName(cursor.getString(cursor.getColumnIndex("rbtRingtoneExtname")));


                phoneRingtone.setBitRate(cursor.getInt(cursor.getColumnIndex("phoneRingtoneSongbps")));
                smsRingtone.setBitRate(cursor.getInt(cursor.getColumnIndex("sMSRingtoneSongbps")));
                alarmRingtone.setBitRate(cursor.getInt(cursor.getColumnIndex("alarmRingtoneSongbps")));
                rbtRingtone.setBitRate(cursor.getInt(cursor.getColumnIndex("rbtRingtoneSongbps")));

                packRingtone.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                packRingtone.setCategoryIds(cursor.getString(cursor.getColumnIndex("categoryIds")));
                packRingtone.setType(cursor.getString(cursor.getColumnIndex("types")));

                packRingtone.setPhoneRingtone(phoneRingtone);
                packRingtone.setSMSRingtone(smsRingtone);
                packRingtone.setAlarmRingtone(alarmRingtone);
                packRingtone.setRBTRingtone(rbtRingtone);
                Logger.logDebugTagged("DBOperation", packRingtone.getTitle());

                packRingtones.add(packRingtone);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return packRingtones;

    }

    /**
     * Inserts or updates the pack for this ctid. It returns the same object on success and null on
     * failure, null input or a pack without its phone, SMS or alarm ring.
     */
    public synchronized static PackRingtone savePackRingtone(Context context,PackRingtone packRingtone, int ctid){
        // The rbt ring is not required because insertPackRingtone and updatePackRingtone write its
        // columns only when it is present, while the phone, SMS and alarm rings are dereferenced
        // without checks.
        if(packRingtone == null || packRingtone.getPhoneRingtone() == null
                || packRingtone.getSMSRingtone() == null || packRingtone.getAlarmRingtone() == null){
            return null;
        }
        // getPackRingtone returns an unfilled pack when nothing matches, so whether a row exists
        // is judged from the id it carries.
        PackRingtone pRingtone = getPackRingtone(context, packRingtone.getPackRingtoneId(), ctid);
        // A stored id below 1 leads to an insert, and an insert result of -1 turns the return into
        // null; otherwise the existing row is updated, and zero updated rows also give null.
        if (pRingtone == null || pRingtone.getPackRingtoneId() < 1) {
            long result = insertPackRingtone(context,packRingtone, ctid);
            if (result == -1) {
                packRingtone = null;
            }
        } else {
            int result = updatePackRingtone(context, packRingtone,pRingtone, ctid);
            if (result <= 0) {
                packRingtone = null;
            }
        }
        return packRingtone;
    }


    /**
     * Inserts one pack row for ctid with its four ring groups and status 0, returning the new row
     * id parsed from the Uri the provider returns, or -1 when that Uri is null.
     * ContentUris.parseId reads the Uri's last path segment as a number.
     */
    public static long insertPackRingtone(Context context, PackRingtone packRingtone, int ctid) {

        ContentValues values = new ContentValues();

        values.put("packRingtoneId", packRingtone.getPackRingtoneId());
        values.put("headIconMash", packRingtone.getHeadIconMash());
        values.put("title", packRingtone.getTitle());
        values.put("memo", packRingtone.getMemo());
        values.put("orderTimes", packRingtone.getOrderTimes());
        values.put("packtag", packRingtone.getPackTag());
        values.put("hotOrNew", packRingtone.getHotOrNew());
        values.put("slotId", packRingtone.getSlotId());
        values.put("ctId", ctid);

        values.put("phoneRingtoneId", packRingtone.getPhoneRingtone().getId());
        values.put("sMSRingtoneId", packRingtone.getSMSRingtone().getId());
        values.put("alarmRingtoneId", packRingtone.getAlarmRingtone().getId());
        // Only the rbt ring may be absent; its columns are omitted then and take whatever defaults
        // the table gives them.
        if (packRingtone.getRBTRingtone() != null){
            values.put("rbtRingtoneId", packRingtone.getRBTRingtone().getId());
        }

        values.put("phoneRingtoneUrl", packRingtone.getPhoneRingtone().getUrl());
        values.put("sMSRingtoneUrl", packRingtone.getSMSRingtone().getUrl());
        values.put("alarmRingtoneUrl", packRingtone.getAlarmRingtone().getUrl());
        if (packRingtone.getRBTRingtone() != null){
            values.put("rbtRingtoneUrl", packRingtone.getRBTRingtone().getUrl());
        }

        values.put("phoneRingtoneName", packRingtone.getPhoneRingtone().getSong());
        values.put("sMSRingtoneName", packRingtone.getSMSRingtone().getSong());
        values.put("alarmRingtoneName", packRingtone.getAlarmRingtone().getSong());
        if (packRingtone.getRBTRingtone() != null){
            values.put("rbtRingtoneName", packRingtone.getRBTRingtone().getSong());
        }

        values.put("phoneRingtoneTime", packRingtone.getPhoneRingtone().getDuration());
        values.put("sMSRingtoneTime", packRingtone.getSMSRingtone().getDuration());
        values.put("alarmRingtoneTime", packRingtone.getAlarmRingtone().getDuration());
        if (packRingtone.getRBTRingtone() != null){
            values.put("rbtRingtoneTime", packRingtone.getRBTRingtone().getDuration());
        }

        values.put("phoneRingtoneSinger", packRingtone.getPhoneRingtone().getSinger());
        values.put("sMSRingtoneSinger", packRingtone.getSMSRingtone().getSinger());
        values.put("alarmRingtoneSinger", packRingtone.getAlarmRingtone().getSinger());
        if (packRingtone.getRBTRingtone() != null){
            values.put("rbtRingtoneSinger", packRingtone.getRBTRingtone().getSinger());
        }

        values.put("phoneRingtoneSongSize", packRingtone.getPhoneRingtone().getSize());
        values.put("sMSRingtoneSongSize", packRingtone.getSMSRingtone().getSize());
        values.put("alarmRingtoneSongSize", packRingtone.getAlarmRingtone().getSize());
        if (packRingtone.getRBTRingtone() != null){
            values.put("rbtRingtoneSongSize", packRingtone.getRBTRingtone().getSize());
        }


        values.put("phoneRingtoneExtname", packRingtone.getPhoneRingtone().getExtName());
        values.put("sMSRingtoneExtname", packRingtone.getSMSRingtone().getExtName());
        values.put("alarmRingtoneExtname", packRingtone.getAlarmRingtone().getExtName());
        if (packRingtone.getRBTRingtone() != null){
            values.put("rbtRingtoneExtname", packRingtone.getRBTRingtone().getExtName());
        }

        values.put("phoneRingtoneSongbps", packRingtone.getPhoneRingtone().getBitRate());
        values.put("sMSRingtoneSongbps", packRingtone.getSMSRingtone().getBitRate());
        values.put("alarmRingtoneSongbps", packRingtone.getAlarmRingtone().getBitRate());
        if (packRingtone.getRBTRingtone() != null){
            values.put("rbtRingtoneSongbps", packRingtone.getRBTRingtone().getBitRate());
        }

        // New packs start at status 0; updatePackRingtone writes no status, so an update keeps the
        // stored value.
        values.put("status", 0);


        Uri uri = context.getContentResolver().insert(PackRingtonesTable.CONTENT_URI, values);
        if (uri != null) {
            return ContentUris.parseId(uri);
        } else {
            return -1;
        }
    }

    /**
     * Overwrites the pack row whose packRingtoneId is the new pack's id and whose ctId is the old
     * pack's ctId, returning the number of rows changed. The ctId written into the row comes from
     * the new pack's getCtId. As on insert, the rbt columns are written only when that ring is
     * present.
     */
    public static int updatePackRingtone(Context context,PackRingtone packRingtone, PackRingtone oldPackRingtone, int ctid) {
        ContentValues values = new ContentValues();

        values.put("packRingtoneId", packRingtone.getPackRingtoneId());
        values.put("headIconMash", packRingtone.getHeadIconMash());
        values.put("title", packRingtone.getTitle());
        values.put("memo", packRingtone.getMemo());
        values.put("orderTimes", packRingtone.getOrderTimes());
        values.put("packtag", packRingtone.getPackTag());
        values.put("hotOrNew", packRingtone.getHotOrNew());
        values.put("slotId", packRingtone.getSlotId());
        values.put("ctId", packRingtone.getCtId());

        values.put("phoneRingtoneId", packRingtone.getPhoneRingtone().getId());
        values.put("sMSRingtoneId", packRingtone.getSMSRingtone().getId());
        values.put("alarmRingtoneId", packRingtone.getAlarmRingtone().getId());
        if (packRingtone.getRBTRingtone() != null){
            values.put("rbtRingtoneId", packRingtone.getRBTRingtone().getId());
        }

        values.put("phoneRingtoneUrl", packRingtone.getPhoneRingtone().getUrl());
        values.put("sMSRingtoneUrl", packRingtone.getSMSRingtone().getUrl());
        values.put("alarmRingtoneUrl", packRingtone.getAlarmRingtone().getUrl());
        if (packRingtone.getRBTRingtone() != null){
            values.put("rbtRingtoneUrl", packRingtone.getRBTRingtone().getUrl());
        }

        values.put("phoneRingtoneName", packRingtone.getPhoneRingtone().getSong());
        values.put("sMSRingtoneName", packRingtone.getSMSRingtone().getSong());
        values.put("alarmRingtoneName", packRingtone.getAlarmRingtone().getSong());
        if (packRingtone.getRBTRingtone() != null){
            values.put("rbtRingtoneName", packRingtone.getRBTRingtone().getSong());
        }

        values.put("phoneRingtoneTime", packRingtone.getPhoneRingtone().getDuration());
        values.put("sMSRingtoneTime", packRingtone.getSMSRingtone().getDuration());
        values.put("alarmRingtoneTime", packRingtone.getAlarmRingtone().getDuration());
        if (packRingtone.getRBTRingtone() != null){
            values.put("rbtRingtoneTime", packRingtone.getRBTRingtone().getDuration());
        }

        values.put("phoneRingtoneSinger", packRingtone.getPhoneRingtone().getSinger());
        values.put("sMSRingtoneSinger", packRingtone.getSMSRingtone().getSinger());
        values.put("alarmRingtoneSinger", packRingtone.getAlarmRingtone().getSinger());
        if (packRingtone.getRBTRingtone() != null){
            values.put("rbtRingtoneSinger", packRingtone.getRBTRingtone().getSinger());
        }

        values.put("phoneRingtoneSongSize", packRingtone.getPhoneRingtone().getSize());
        values.put("sMSRingtoneSongSize", packRingtone.getSMSRingtone().getSize());
        values.put("alarmRingtoneSongSize", packRingtone.getAlarmRingtone().getSize());
        if (packRingtone.getRBTRingtone() != null){
            values.put("rbtRingtoneSongSize", packRingtone.getRBTRingtone().getSize());
        }

        values.put("phoneRingtoneExtname", packRingtone.getPhoneRingtone().getExtName());
        values.put("sMSRingtoneExtname", packRingtone.getSMSRingtone().getExtName());
        values.put("alarmRingtoneExtname", packRingtone.getAlarmRingtone().getExtName());
        if (packRingtone.getRBTRingtone() != null){
            values.put("rbtRingtoneExtname", packRingtone.getRBTRingtone().getExtName());
        }

        values.put("phoneRingtoneSongbps", packRingtone.getPhoneRingtone().getBitRate());
        values.put("sMSRingtoneSongbps", packRingtone.getSMSRingtone().getBitRate());
        values.put("alarmRingtoneSongbps", packRingtone.getAlarmRingtone().getBitRate());
        if (packRingtone.getRBTRingtone() != null){
            values.put("rbtRingtoneSongbps", packRingtone.getRBTRingtone().getBitRate());
        }

        // The where clause is built from two ints by concatenation, so no selection arguments are
        // passed to update.
        String docID = "packRingtoneId = " + packRingtone.getPackRingtoneId()
                + " and ctId = " + oldPackRingtone.getCtId();

        return context.getContentResolver().update(PackRingtonesTable.CONTENT_URI, values, docID, null);
    }

    /**
     * Deletes every pack row for one ctId, the int being concatenated straight into the selection.
     */
    public static void deletePackRingtonesByCt(Context context, int ctid){
        String docID = "ctId=" + ctid;
        context.getContentResolver().delete(PackRingtonesTable.CONTENT_URI, docID, null);
    }

    /**
     * Asks for the 30 most recently modified search terms, newest first; as in
     * listPackRingtonesPage, the LIMIT rides in the sort-order string. An empty table or a null
     * cursor gives an empty list.
     */
    public synchronized static ArrayList<RingtoneSearchBean> listSearchHistory(Context context) {

        Cursor cursor = context.getContentResolver().query(RingtoneSearchTable.CONTENT_URI, null,
                null, null, "modify_time desc limit 30");

        ArrayList<RingtoneSearchBean> searchHistories = new ArrayList<RingtoneSearchBean>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                RingtoneSearchBean searchHistoryBean = new RingtoneSearchBean();

                searchHistoryBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                // getColumnIndexOrThrow makes a missing search_name or modify_time column throw
                // IllegalArgumentException instead of reading index -1.
                searchHistoryBean.setSearch_name(
                        cursor.getString(cursor.getColumnIndexOrThrow("search_name")));
                searchHistoryBean.setModify_time(
                        cursor.getLong(cursor.getColumnIndexOrThrow("modify_time")));

                searchHistories.add(searchHistoryBean);

            }
            cursor.close();
        }
        return searchHistories;
    }


    /**
     * Caps the history before adding a term: it reads the newest terms and deletes each listed
     * entry from index 29 on. With the 30-row limit that removes just the oldest listed term, so
     * 30 stored terms drop to 29 and the insert brings them back to 30. Returns the new row id, or
     * -1 when the insert gives no Uri.
     */
    public static long insertSearchHistory(Context context, RingtoneSearchBean ringtoneSearchBean) {
        ArrayList<RingtoneSearchBean> searchHistories = listSearchHistory(context);
        if(searchHistories.size() >= 30) {

            for(int i = 29; i < searchHistories.size() ; i++ ){
                context.getContentResolver().delete(RingtoneSearchTable.CONTENT_URI, "_id = ?", new String[]{"" + searchHistories.get(i).get_id()});

            }
        }
        ContentValues values = new ContentValues();
        values.put("search_name", ringtoneSearchBean.getSearch_name());
        values.put("modify_time", ringtoneSearchBean.getModify_time());

        Uri uir = context.getContentResolver().insert(RingtoneSearchTable.CONTENT_URI, values);
        if (uir != null) {
            return ContentUris.parseId(uir);
        } else {
            return -1;
        }
    }


    /**
     * Refreshes modify_time on every row with this search_name, writing the name back unchanged.
     * The value returned is the number of rows updated, so 0 means no row had this term.
     */
    public static long updateSearchHistory(Context context, RingtoneSearchBean ringtoneSearchBean) {

        String where[] = new String[1];
        where[0] = ringtoneSearchBean.getSearch_name();

        ContentValues values = new ContentValues();
        values.put("search_name", ringtoneSearchBean.getSearch_name());
        values.put("modify_time", ringtoneSearchBean.getModify_time());

        int update_id = context.getContentResolver().update(RingtoneSearchTable.CONTENT_URI, values, "search_name = ?", where);

        return update_id;
    }

    /**
     * Deletes every history row with exactly this name and returns the count.
     */
    public static long deleteSearchHistory(Context context, String name) {
        String where[] = new String[1];
        where[0] = name;
        return context.getContentResolver().delete(RingtoneSearchTable.CONTENT_URI, "search_name = ?  ", where);
    }

    /**
     * A null selection deletes all history rows; the number deleted is returned.
     */
    public synchronized static long clearSearchHistory(Context context) {
        return context.getContentResolver().delete(RingtoneSearchTable.CONTENT_URI, null, null);
    }


    /**
     * Copies status, path and total size from the ringtone's downloads row into the object and
     * derives its progress; returns 1 when a row was found and -1 otherwise, including when the
     * cursor is null.
     */
    public synchronized static int getDownloadStatus(Ringtone ringtone) {

        // The projection fixes the column order, so indexes 0 to 3 below mean status,
        // song_download_size, path and song_total_size; reordering this array changes what each
        // getter reads.
        String[] columnName = new String[] { "status", "song_download_size",
                "path", "song_total_size"};
        String selection = "song_id=?";
        String[] selectionArgs = new String[] { ringtone.getId() };

        Cursor cursor = ContentHelper.getInstance().query(RingtonesTable.CONTENT_URI, columnName, selection,
                selectionArgs, null);
        int ret = -1;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                ringtone.setStatus(cursor.getInt(0));
                ringtone.setFilePath(cursor.getString(2));
                ringtone.setSize(cursor.getInt(3));

                int finish = cursor.getInt(1);
                if(ringtone.getSize() > 0) {
                    // The percentage is finish * 100 / size, cast to int: 512 of 2048 gives 25.
                    // With a size of 0 or less the progress is left as it was.
                    ringtone.setProgress((int) (finish * 100 / ringtone.getSize()));
                }

                ret = 1;
            }
            cursor.close();
        }
        return ret;

    }

    /**
     * Deletes the ringtone's file when it has a path and it exists, then removes its downloads
     * rows by song_id. The file goes first, so a failing row delete still leaves it removed; any
     * exception is printed and swallowed. Concatenating with an empty string turns a null id into
     * the text null.
     */
    public static void deleteRingtoneFile(Ringtone ringtone){
        try {
            String[] where = new String[]{ringtone.getId() + ""};
            if( !TextUtils.isEmpty(ringtone.getFilePath())) {
                File file = new File(ringtone.getFilePath());
                // exists() is also true for a directory, which File.delete removes only when it is
                // empty.
                if (file.exists()) {
                    file.delete();
                }
            }
                ContentHelper.getInstance().delete(RingtonesTable.CONTENT_URI, "song_id = ?", where);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 when the make table has any row for this song_id, whatever its status, and -1
     * otherwise, including when the cursor is null.
     */
    public synchronized static int isDownloaded(Ringtone ringtone) {
        String selection = "song_id=?";
        String[] selectionArgs = new String[] { ringtone.getId() };

        Cursor cursor = ContentHelper.getInstance().query(RingtoneMakeTable.CONTENT_URI, null, selection,
                selectionArgs, null);
        int ret = -1;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                ret = 1;
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Counts every downloads-table row regardless of status; the sort order has no effect on the
     * count. Returns 0 when the cursor is null.
     */
    public static int getSongCount(Context context) {
        Cursor cursor = context.getContentResolver().query(RingtonesTable.CONTENT_URI, null, " 1 = 1 ", null, "_id DESC");

        int count = 0;
        if (cursor != null){
            try {
                count = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Counts finished (status 1) make-table rows, the same set listDownloadedRingtones returns, or
     * 0 when the cursor is null.
     */
    public static int getDownloadedCount(Context context) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(RingtoneMakeTable.CONTENT_URI, null,
                "status = 1", null, null);
        if(cursor != null && cursor != null){
            try {
                count = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return count;
    }

    /**
     * Fills in the stored path, total size and status of the ringtone's download row; a ringtone
     * with no row is left as it is.
     */
    public static void loadDownloadInfo(Ringtone ringtone) {
        // The Context comes from KGRingApplication.getContext() rather than a parameter, so
        // callers need not hold one.
        Context context = KGRingApplication.getContext();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(RingtonesTable.CONTENT_URI, null, "song_id = ?",
                    new String[] { String.valueOf(ringtone.getId()) }, null);
            // Only the first matching row is read. Exceptions are printed and swallowed, so a
            // failure after setFilePath leaves the ringtone partly updated.
            if (cursor != null && cursor.moveToFirst()) {
                ringtone.setFilePath(cursor.getString(cursor.getColumnIndex("path")));
                ringtone.setSize(cursor.getLong(cursor.getColumnIndex("song_total_size")));
                ringtone.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Marks the cached list entry of the ringtone as downloaded (status 1).
     */
    public static int markDownloaded(Context context, String id) {
        // Only status is written; the stored path stays, so getPathFromCache returns that path
        // once this has run.
        ContentValues values = new ContentValues();
        values.put("status", 1);
        try {
            return context.getContentResolver().update(RingtoneCacheTable.CONTENT_URI, values, "song_id = ?",
                    new String[] { String.valueOf(id) });
        } catch (Exception e) {
            // -1 tells a failed update apart from 0, which means no cache row had this id.
            return -1;
        }
    }
}
