/*
 * Reads and writes VideoShow rows at VideoShowUri.CONTENT_URI through the ContentResolver. The
 * column names and field mapping match VideoShowStore exactly, so an edit to one side of a column
 * has to be made in both classes and in both insertVideoShow and queryPage. Insert returns the new
 * row id, update and delete return the provider's affected row count, and the query hooks rebuild
 * a VideoShow with a fresh author UserInfo from each row. getInstance hands out one shared
 * instance.
 */
package com.zaltatro.android.ringtone.database.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.ringtone.database.AbstractDao;
import com.zaltatro.android.ringtone.database.uri.VideoShowUri;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.VideoShow;

import java.util.ArrayList;
import java.util.List;

public class VideoShowTableDao extends AbstractDao {

	/**
	 * Stays null until getInstance first runs.
	 */
	private static VideoShowTableDao instance;

	/**
	 * Synchronized lazy creation; later calls get the instance built from the first Context
	 * regardless of the one they pass.
	 */
	public static synchronized VideoShowTableDao getInstance(Context context) {
		if (instance == null)
			instance = new VideoShowTableDao(context);

		return instance;
	}

	public VideoShowTableDao(Context context) {
		super(context);
	}

	@Override
	protected long doInsert(Object object) {
		// Only a VideoShow is accepted; other types fail the cast.
		return insertVideoShow((VideoShow) object);
	}

	protected long insertVideoShow(VideoShow video) {
		// Returned unchanged when the insert yields no Uri.
		long id = -1;

		ContentValues values = new ContentValues();
		values.put("video_id", video.video_id);
		values.put("ring_id", video.ring_id);
		// name, image_url and praise_count hold white_nickname, cover_url and collect_cnt;
		// queryPage reverses the same mapping.
		values.put("name", video.white_nickname);
		values.put("content", video.content);
		values.put("image_url", video.cover_url);
		values.put("image_gif", video.video_gif);
		values.put("url", video.url);
		values.put("video_path", video.videoPath);
		values.put("ring_path", video.ringPath);
		values.put("praise_count", video.collect_cnt);
		values.put("set_count", video.set_cnt);
		values.put("label", video.label);
		// share_count holds share_num and is read back by queryPage.
		values.put("share_count", video.share_num);
		values.put("is_collect", video.collect_status);
		values.put("is_noticed", video.is_noticed);
		values.put("is_use", video.isUse);
		values.put("is_local", video.local);
		values.put("is_from_net", video.is_from_net);
		values.put("jump_type", video.jump_type);

		// A VideoShow with no account is stored without author columns.
		if (video.account != null) {
			values.put("video_author_kugou_id", video.account.kugou_id);
			values.put("video_author_id", video.account.getUser_id());
		}

		Uri uri = context.getContentResolver().insert(
				VideoShowUri.CONTENT_URI, values);
		// parseId takes the trailing number of the Uri, so .../7 gives id 7.
		if (uri != null)
			id = ContentUris.parseId(uri);

		return id;
	}

	@Override
	protected long doUpdate(ContentValues values, String where,
			String[] selectionArgs) {
		return context.getContentResolver().update(VideoShowUri.CONTENT_URI,
				values, where, selectionArgs);
	}

	@Override
	protected long doDelete(String where, String[] selectionArgs) {
		return context.getContentResolver().delete(VideoShowUri.CONTENT_URI,
				where, selectionArgs);
	}

	@Override
	protected List<VideoShow> doQuery(String where, String[] selectionArgs,
			String sortOrder) {
		// Zero means no limit, so all rows matching the where clause come back.
		return queryPage(where, selectionArgs, sortOrder, 0);
	}

	@Override
	protected List<VideoShow> queryPage(String where, String[] selectionArgs,
			String sortOrder, int limit) {
		List<VideoShow> list = null;

		Uri uri = VideoShowUri.CONTENT_URI;
		// A positive limit such as 30 is sent as ?limit=30 on the Uri; otherwise none is added.
		if (limit > 0) {
			uri = uri.buildUpon().appendQueryParameter("limit", limit + "")
					.build();
		}
		// A null projection fetches every column so the lookups by name below succeed.
		Cursor cursor = context.getContentResolver().query(uri, null, where,
				selectionArgs, sortOrder);
		// The method returns null when the resolver gives no cursor, and an empty list when the
		// cursor has no rows.
		if (cursor != null) {
			list = new ArrayList<VideoShow>();

			while (cursor.moveToNext()) {
				VideoShow video = new VideoShow();

				video.video_id = cursor.getString(cursor
						.getColumnIndexOrThrow("video_id"));
				video.ring_id = cursor.getString(cursor
						.getColumnIndexOrThrow("ring_id"));
				video.white_nickname=cursor.getString(cursor
						.getColumnIndexOrThrow("name"));
				video.content=cursor.getString(cursor
						.getColumnIndexOrThrow("content"));
				video.cover_url=cursor.getString(cursor
						.getColumnIndexOrThrow("image_url"));
				video.video_gif=cursor.getString(cursor
						.getColumnIndexOrThrow("image_gif"));
				video.url=cursor.getString(cursor
						.getColumnIndexOrThrow("url"));
				video.videoPath=cursor.getString(cursor
						.getColumnIndexOrThrow("video_path"));
				video.ringPath=cursor.getString(cursor
						.getColumnIndexOrThrow("ring_path"));
				video.label=cursor.getString(cursor
						.getColumnIndexOrThrow("label"));


				video.collect_cnt = cursor.getInt(cursor
						.getColumnIndexOrThrow("praise_count"));
				video.set_cnt = cursor.getInt(cursor
						.getColumnIndexOrThrow("set_count"));
				video.share_num = cursor.getInt(cursor
						.getColumnIndexOrThrow("share_count"));
				video.collect_status = cursor.getInt(cursor
						.getColumnIndexOrThrow("is_collect"));
				video.is_noticed = cursor.getInt(cursor
						.getColumnIndexOrThrow("is_noticed"));
				video.isUse = cursor.getInt(cursor
						.getColumnIndexOrThrow("is_use"));
				video.local = cursor.getInt(cursor
						.getColumnIndexOrThrow("is_local"));
				video.jump_type = cursor.getInt(cursor
						.getColumnIndexOrThrow("jump_type"));
				video.is_from_net = cursor.getInt(cursor
						.getColumnIndexOrThrow("is_from_net"));

				// The author is rebuilt for every row, even if none was stored, so account is
				// never null on read.
				video.account = new User.UserInfo();
				video.account.kugou_id = cursor.getString(cursor
						.getColumnIndexOrThrow("video_author_kugou_id"));
				video.account.setUser_id(cursor.getString(cursor
						.getColumnIndexOrThrow("video_author_id")));

				list.add(video);
			}
			// The cursor is closed after the loop finishes.
			cursor.close();
		}
		return list;
	}

	@Override
	protected Object doQueryFirst(String where, String[] selectionArgs) {
		return queryFirstVideoShow(where, selectionArgs);
	}

	protected VideoShow queryFirstVideoShow(String where,
			String[] selectionArgs) {
		// With no sort order the first element depends on the provider's default ordering.
		List<VideoShow> list = queryAll(where, selectionArgs, null);
		return (list != null && list.size() > 0) ? list.get(0) : null;
	}

	@Override
	protected int doCount(String where, String[] selectionArgs) {
		// Counts by mapping every matching row; a null list counts as 0.
		List<VideoShow> list = queryAll(where, selectionArgs, null);
		return (list != null) ? list.size() : 0;
	}
}
