/*
 * Lets callers trigger toasts and analytics events by inserting into this provider. insert maps
 * the URI to a code, wraps the values in a Message and posts it to a handler bound to the main
 * looper, so the work runs on the main thread rather than on the caller's thread. The handler
 * either shows the msgShow text as a toast or turns the inserted ContentValues into one of three
 * StatisticsUtil calls. Queries, updates and deletes do nothing and return null or 0.
 */
package com.zaltatro.android.ringtone.ContentProvider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class CommonProvider extends ContentProvider {

	private UriMatcher uriMatcher;
	public EventHandler handler;

	@Override
	public boolean onCreate() {

		// The handler must exist before insert runs, since every matched insert posts to it.
		handler = new EventHandler(Looper.getMainLooper());
		initUriMatcher();
		return false;
	}

	private void initUriMatcher() {
		// -1 is what match returns for URIs that fit neither path, which lands in insert's default
		// branch.
		uriMatcher = new UriMatcher(-1);
		uriMatcher.addURI("com.zaltatro.android.movecall.contentprovider.commonprovider",
				"KG_Ring_Msg_Service_Toast", 105); // 服务ToasT
		uriMatcher.addURI("com.zaltatro.android.movecall.contentprovider.commonprovider",
				"KG_Ring_Player_Process_UMeng_Event", 106); // 播放UMeng上报
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int type = uriMatcher.match(uri);
		Message msg = new Message();
		// Code 105 becomes message 205 carrying only the msgShow value; code 106 becomes 206
		// carrying the whole ContentValues.
		switch (type) {
			case 105:
				msg.what = 205;
				msg.obj = values.get("msgShow");
				break;
			case 106:
				msg.what = 206;
				msg.obj = values;
				break;
			default:
				// Unmatched URIs post nothing.
				return null;
		}
		handler.sendMessage(msg);
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	class EventHandler extends Handler {

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 205:
					// The toast needs the application instance, so it is skipped when that is not
					// yet available.
					if (!TextUtils.isEmpty(msg.obj.toString())) {
						if (KGRingApplication.getMyApplication() != null) {
							ToastHelper.showToast(
									KGRingApplication.getMyApplication().getApplication(), msg.obj.toString());
						}
					}
					break;
				case 206: {
					ContentValues map;
					try {
						// A failed cast or a null object stops handling with no report.
						map = (ContentValues) msg.obj;
						if (map == null) {
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						break;
					} catch (Error e) {
						break;
					}
					String eventID = "";
					String eventValue = "";
					String hasValuesChar = "false";
					HashMap<String, String> onEvent = null;
					// A missing eventId leaves it empty, which later blocks all three report
					// calls.
					if (map.containsKey("eventId")) {
						eventID = (String) map.get("eventId");
					}

					// 携带多个key-value,只用于umeng上报
					if (map.containsKey("hasValues")) {
						hasValuesChar = (String) map.get("hasValues");
						onEvent = new HashMap<String, String>();

						try {
							// Below API level 11 ContentValues has no keySet, so the entries are
							// walked through valueSet instead; both paths copy every pair except
							// eventId and hasValues.
							if (android.os.Build.VERSION.SDK_INT < 11) {

								Set<Entry<String, Object>> sets = map.valueSet();
								Iterator<Entry<String, Object>> iteraror = sets.iterator();
								while (iteraror.hasNext()) {
									Entry<String, Object> entry = iteraror.next();
									String key = entry.getKey();
									// A non-string value throws here, and the catch below drops
									// the whole event.
									String v = (String) entry.getValue();
									if (key.equals("eventId") || key.equals("hasValues")) {
										continue;
									}
									onEvent.put(key, v);
								}
							} else {
								Set<String> keyset = map.keySet();
								Iterator<String> iteraror = keyset.iterator();

								while (iteraror.hasNext()) {
									String tKey = iteraror.next();
									String v = (String) map.get(tKey);
									if (tKey.equals("eventId") || tKey.equals("hasValues")) {
										continue;
									}
									onEvent.put(tKey, v);

								}
							}
						} catch (Exception | Error e) {
							// 参数无法读取时不上报
							break;
						}
					}

					boolean hasEventValue = false;
					if (map.containsKey("eventValue")) {
						hasEventValue = true;
						eventValue = (String) map.get("eventValue");
					}

					// Precedence example: {eventId=e1, eventValue=v} reports with a value even if
					// hasValues is also set; {eventId=e1, hasValues=true} reports the collected
					// map; {eventId=e1} alone reports a plain event.
					if (!TextUtils.isEmpty(eventID) && hasEventValue) {

						if (getContext() != null) {
							StatisticsUtil.onEventWithValue(getContext(), eventID, eventValue);
							Logger.logDebugTagged("playerYouMeng", "eventID:" + eventID + ", eventValue:"
									+ eventValue);
						}
					} else if (!TextUtils.isEmpty(eventID) && !hasValuesChar.equals("false")) {
						if (getContext() != null) {
							StatisticsUtil.onEventWithHashMap(getContext(), eventID, onEvent);
							Logger.logDebugTagged("playerYouMeng", "onEventValues:" + eventID);
						}
					} else {

						if (!TextUtils.isEmpty(eventID) && !hasValuesChar.equals("true") && !hasEventValue) {
							if (getContext() != null) {
								StatisticsUtil.onEvent(getContext(), eventID);
								Logger.logDebugTagged("playerYouMeng", "onEvent:" + eventID);
							}
						}
					}
					break;
				}
				default:
					break;
			}
		}
	}
}
