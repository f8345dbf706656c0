/*
 * Supplies the rows of a management list and turns a system default sound into a Ringtone model.
 * Each TitleInfo in the list becomes one inflated row, and its view lookups are cached in a
 * ViewHolder attached to the row view. Binding a row sets its label, shows a red-tip badge only on
 * the fourth row, sets the icon of the first row, and attaches a click handler. Clicking the first
 * row opens SettingActivity after logging a statistics event. The static helpers read a ringtone
 * URI of scheme content or file into a Ringtone, and they return null whenever that fails.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.SettingActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.OrderedColorRingtoneBean;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.TitleInfo;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.sourcemix.utils.FileDeleter;

import java.util.ArrayList;

public class RingtoneManageAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private Context context;
	private FragmentActivity activity;
	private Handler handler;
	private OrderedColorRingtoneBean orderedColorBean = null;

	private ArrayList<TitleInfo> titles;//显示的标题

	/**
	 * Each row click and each icon binding checks whether this code is one of four listed values;
	 * a null or empty code takes the else branch.
	 */
	private String carrierCode;

	public RingtoneManageAdapter(Context context, FragmentActivity activity,
								 ArrayList<TitleInfo> titles,String carrierCode,OrderedColorRingtoneBean orderedColorBean) {
		inflater = LayoutInflater.from(activity);
		this.context = context;
		this.activity = activity;
		this.titles = titles;
		this.carrierCode = carrierCode;
		this.orderedColorBean = orderedColorBean;
	}


	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 根据type(Ringtone、Notification、Alarm)获取当前系统铃声
	 */
	public static com.zaltatro.android.ringtone.model.Ringtone getDefaultRingtone(int type, Context context) {
		com.zaltatro.android.ringtone.model.Ringtone ringtone = null;
		try {
			// Any exception from the default-URI lookup or the conversion is swallowed, so callers
			// must handle a null result.
			ringtone = ringtoneFromUri(RingtoneManager.getActualDefaultRingtoneUri(
					context, type), context);
		} catch (Exception e) {

		}
		return ringtone;
	}

	public static com.zaltatro.android.ringtone.model.Ringtone ringtoneFromUri(Uri uri, Context context) {
		com.zaltatro.android.ringtone.model.Ringtone ringtone = null;
		try {
			if (uri != null) {
				// A content URI is queried through the resolver, and only its first row is read.
				if (uri.getScheme().toString().compareTo("content") == 0) {
					Cursor cursor = null;
					try {
						cursor = context.getContentResolver().query(uri, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							// A missing column throws here, before any Ringtone is created, so the
							// outer catch leaves the result null.
							int column_filepath_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
							int column_title_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
							int column_album_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
							int column_size_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
							int column_duration_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
							int column_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
							ringtone = new com.zaltatro.android.ringtone.model.Ringtone();
							String mFilePath = cursor.getString(column_filepath_id);
							ringtone.setFilePath(mFilePath);
							ringtone.setUrl(mFilePath);
							ringtone.setDuration(cursor.getInt(column_duration_id));
							String singer = cursor.getString(column_album_id);
							ringtone.setSinger(singer);
							String song = cursor.getString(column_title_id);
							ringtone.setSong(song);
							ringtone.setSize(cursor.getLong(column_size_id));
							ringtone.setId(cursor.getString(column_id));
							// Status and extension are fixed here, so a content ringtone always
							// reports "mp3" whatever its real file type.
							ringtone.setStatus(1);
							ringtone.setExtName("mp3");
						}
					} finally {
						// Closing in finally releases the cursor even when a column lookup throws.
						if (cursor != null) {
							cursor.close();
						}
					}
				} else if ("file".equalsIgnoreCase(uri.getScheme())) {
					ringtone = new com.zaltatro.android.ringtone.model.Ringtone();
					String mFilePath = uri.getPath();
					ringtone.setFilePath(mFilePath);
					ringtone.setUrl(mFilePath);
					ringtone.setDuration(1000);
					ringtone.setSinger("未知");
					ringtone.setSong(FileDeleter.getNameFromPath(mFilePath));
					ringtone.setSize(StoragePaths.getFileSize(mFilePath));
					ringtone.setId(FileDeleter.getIdFromPath(mFilePath));
					ringtone.setStatus(1);
					ringtone.setExtName(StoragePaths.getExtension(mFilePath));
				}
			}

			// When the URI is null or has another scheme, ringtone is still null here; the
			// resulting NullPointerException is caught below, so null is returned.
			if(!TextUtils.isEmpty(ringtone.getSong()))
			{
				//名称为kugouslient的铃声显示为静音
				if("kugouslient".equals(ringtone.getSong()))
				{
					ringtone.setSong("静音");
				}
			}
		} catch (Exception | Error e) {

		}
		return ringtone;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		// Only a newly inflated row does its view lookups; a recycled row reuses the holder stored
		// in its tag.
		if (contentView == null) {
			viewHolder = new ViewHolder();
			contentView = inflater.inflate(R.layout.ringtone_manage_item,
					null);
			viewHolder.colorOne = (LinearLayout) contentView
					.findViewById(R.id.color_one);
			viewHolder.logo = (ImageView) contentView.findViewById(R.id.logo);
			viewHolder.redTip = (ImageView) contentView.findViewById(R.id.red_tip);
			viewHolder.statusText = (TextView) contentView
					.findViewById(R.id.statusText);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}

		// The badge needs both position 3 and that row's flag; otherwise it is set to GONE, so a
		// recycled view never keeps a stale badge.
		if(position == 3 && titles.get(position).isShowRedTip())
		{
			Logger.logDebugTagged("debug","推送-->"+KGRingApplication.isShowRedTip);
			viewHolder.redTip.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.redTip.setVisibility(View.GONE);
		}

		// A fresh listener is attached on every bind, so it captures the current position and not
		// that of the row the view held before.
		viewHolder.colorOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (carrierCode != null && carrierCode.length() > 0 && (carrierCode.equals("cmm") || carrierCode.equals("ctm") || carrierCode.equals("unc") || carrierCode.equals("nonecard"))) {
					// Adding 1 to the position makes case 1 the first row (position 0).
					switch (position + 1) {

						case 1:
							//设置
							StatisticsUtil.onEventWithValue(context,"Manage_onClick","setting");
							intent.setClass(context, SettingActivity.class);
							break;
						default:
							break;
					}
				} else {
					switch (position + 1) {
						case 1:
							//设置
							intent.setClass(context, SettingActivity.class);
							StatisticsUtil.onEventWithValue(context,"Manage_onClick","setting");
							break;
						default:
							break;
					}
				}
				// Only a row that set a component starts an activity, so a click on any other row
				// does nothing.
				if (intent.getComponent() != null) {
					context.startActivity(intent);
				}
			}
		});
		// getCount returns titles.size(), so this check holds for every position the list
		// requests.
		if(position < titles.size()) {
			viewHolder.statusText.setText(titles.get(position).getName() + "");
		}

		//设置logo图标
		if (carrierCode != null && carrierCode.length() > 0 && (carrierCode.equals("cmm") || carrierCode.equals("ctm") || carrierCode.equals("unc") || carrierCode.equals("nonecard"))) {
			switch (position) {
				case 0:
					viewHolder.logo.setImageResource(R.drawable.setting_icon);
					break;
				default:
					break;
			}
		} else {
			switch (position) {
				case 0:
					viewHolder.logo.setImageResource(R.drawable.setting_icon);
					break;
				default:
					break;
			}

		}

		return contentView;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public int getCount() {
		// This logs the row count every time the list asks for it.
		Logger.logDebugTagged("testtest",""+titles.size());
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holds the four views looked up once when a row is inflated.
	 */
	private static class ViewHolder {
		public TextView statusText;
		public ImageView logo;
		public ImageView redTip;
		public LinearLayout colorOne;
	}
}
