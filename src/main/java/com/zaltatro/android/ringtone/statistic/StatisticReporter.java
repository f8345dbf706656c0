/*
 * Builds statistics report URLs and gives each to a StatisticSaveThread that is started at once,
 * so callers never wait on the network; it also arms a repeating alarm that starts a service. The
 * three event reports share one query: a device id with a fallback source, the user key or "-1",
 * platform "0", the app version code, an event type et and an event id eid, after the base report
 * URL and app=0. The ringtone-set report uses its own URL and sends a ring_type and diy_category
 * derived from the Ringtone.
 */
package com.zaltatro.android.ringtone.statistic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.history.StatisticSaveThread;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.DeviceUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.RequestHeaders;
import com.zaltatro.android.util.DeviceUtils;
import com.zaltatro.framework.component.api.RingUrls;

public class StatisticReporter {
	
	/**
	 * 设置按固定间隔重复启动指定服务的闹钟
	 */
	public static void scheduleRepeatingAlarm(Context context, int intervalMillis, Class<?> cls, String action) {  
	    // Request code 0 with FLAG_UPDATE_CURRENT makes a repeat call for the same service class
	    // and action reuse one PendingIntent, so AlarmManager replaces the earlier alarm instead
	    // of adding another.
	    AlarmManager am  = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);  
	    Intent i = new Intent(context, cls);  
	    i.setAction(action);  
	    PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);  
	    long currentTime = SystemClock.elapsedRealtime();
	    Logger.logDebugTagged("time", "" + currentTime);
	    // ELAPSED_REALTIME counts from boot and does not wake a sleeping device; the first trigger
	    // time is now, so the service starts almost at once and then every intervalMillis.
	    am.setRepeating(AlarmManager.ELAPSED_REALTIME, currentTime, intervalMillis, pi);    
	}  
	
	public static void reportEvent(Context context, int eid) {
		// An empty id from DeviceUtils falls back to a new DeviceUtil; every report method here
		// opens with this two-step lookup.
		String did = DeviceUtils.getDeviceId(context);
		if(TextUtils.isEmpty(did)) {
			DeviceUtil deviceUtil = new DeviceUtil();
	   		did = deviceUtil.getDeviceId(context);
		}
		// Stays "-1" when there is no user data, otherwise it is the user data key.
		String uid = "-1";
		if (KGRingApplication.getMyApplication().getUserData() != null) {
			uid = KGRingApplication.getMyApplication().getUserData().getKey();
		}
		String plt = "0";
		String his_sdk = Build.VERSION.SDK;
		String v_code = String.valueOf(RequestHeaders.getVersionCode(context));
		
		StringBuilder params = new StringBuilder();
		params.append("did=" + did);
		params.append("&plt=" + plt);
		params.append("&uid=" + uid);
		params.append("&v=" + v_code);
		params.append("&et=1");
		params.append("&eid=" + eid);
		
		StringBuilder queryLog = new StringBuilder();
		queryLog.append(RingUrls.coreQuotaStatisticReport);
		queryLog.append("?");
		queryLog.append("app=0");
		// For eid 5 this gives base?app=0&did=…&plt=0&uid=-1&v=…&et=1&eid=5 when no user is signed
		// in.
		queryLog.append("&").append(params);
		
		final String uri = queryLog.toString();
		
		StatisticSaveThread s = new StatisticSaveThread(uri);
		s.start();
	}
	
	/**
	 * Sends the same query as reportEvent(context, 1).
	 */
	public static void reportAppOpen(Context context) {
		String did = DeviceUtils.getDeviceId(context);
		if(TextUtils.isEmpty(did)) {
			DeviceUtil deviceUtil = new DeviceUtil();
	   		did = deviceUtil.getDeviceId(context);
		}
		String uid = "-1";
		if (KGRingApplication.getMyApplication().getUserData() != null) {
			uid = KGRingApplication.getMyApplication().getUserData().getKey();
		}
		String plt = "0";
		String his_sdk = Build.VERSION.SDK;
		String v_code = String.valueOf(RequestHeaders.getVersionCode(context));
		
		StringBuilder params = new StringBuilder();
		params.append("did=" + did);
		params.append("&plt=" + plt);
		params.append("&uid=" + uid);
		params.append("&v=" + v_code);
		params.append("&et=1");
		params.append("&eid=" + 1);
		
		StringBuilder queryLog = new StringBuilder();
		queryLog.append(RingUrls.coreQuotaStatisticReport);
		queryLog.append("?");
		queryLog.append("app=0");
		queryLog.append("&").append(params);
		
		final String uri = queryLog.toString();
		
		StatisticSaveThread s = new StatisticSaveThread(uri);
		s.start();
	}
	
	/**
	 * Unlike the other event reports it sends et=6 and eid=2 and adds the category id ctid.
	 */
	public static void reportCategoryView(Context context, int ctid) {
		String did = DeviceUtils.getDeviceId(context);
		if(TextUtils.isEmpty(did)) {
			DeviceUtil deviceUtil = new DeviceUtil();
	   		did = deviceUtil.getDeviceId(context);
		}
		String uid = "-1";
		if (KGRingApplication.getMyApplication().getUserData() != null) {
			uid = KGRingApplication.getMyApplication().getUserData().getKey();
		}
		String plt = "0";
		String his_sdk = Build.VERSION.SDK;
		String v_code = String.valueOf(RequestHeaders.getVersionCode(context));
		
		StringBuilder params = new StringBuilder();
		params.append("did=" + did);
		params.append("&plt=" + plt);
		params.append("&uid=" + uid);
		params.append("&v=" + v_code);
		params.append("&et=6");
		params.append("&eid=2");
		params.append("&ctid=" + ctid);
		
		StringBuilder queryLog = new StringBuilder();
		queryLog.append(RingUrls.coreQuotaStatisticReport);
		queryLog.append("?");
		queryLog.append("app=0");
		queryLog.append("&").append(params);
		
		final String uri = queryLog.toString();
		
		StatisticSaveThread s = new StatisticSaveThread(uri);
		s.start();
	}
	
	/**
	 * 上报铃声设置次数
	 */
	public static void reportRingtoneSet(Context context, String ringId, String t, Ringtone ringTone) {
		// Any exception, including one from a null ringTone, ends the method silently and no
		// report is sent.
		try {
			String imei = DeviceUtils.getDeviceId(context);
			if (TextUtils.isEmpty(imei)) {
				DeviceUtil deviceUtil = new DeviceUtil();
				imei = deviceUtil.getDeviceId(context);
			}

			// Both stay -1 when no branch below matches, and -1 is then sent as it is.
			int ring_type = -1;
			int diy_category = -1;
			// The branches are tried in order, so a ringtone matching this first test reports 3
			// even if getIs_kugou() returns "1", and one with type 1 to 3 reports 1 before that
			// flag is ever checked.
			if ((ringTone.getSubtype() > 0 && ringTone.getType() == 0) || 1 == ringTone.getIsMake()) {// 多类型铃声或自制铃声
				ring_type = 3;
				// Either category or isMakeType can decide, with 3 winning over 4 and 4 over 2:
				// category 2 with isMakeType 4 gives diy_category 4, and neither field being 2, 3
				// or 4 gives 1.
				if (ringTone.category != 3 && ringTone.isMakeType != 3) {
					if (ringTone.category != 4 && ringTone.isMakeType != 4) {
						if (ringTone.category != 2 && ringTone.isMakeType != 2) {
							diy_category = 1;
						} else {
							diy_category = 2;
						}
					} else {
						diy_category = 4;
					}
				} else {
					diy_category = 3;
				}

				if (1 == ringTone.getIsMake()) {
					// Self-made ringtones are reported with an empty ringId.
					ringId = "";
				}
			}else if (ringTone.getType()==1 || ringTone.getType()==2 || ringTone.getType()==3) {
				ring_type = 1;
			} else if("1".equals(ringTone.getIs_kugou())){// 酷狗铃声
				ring_type = 4;
				// This case is also reported without a ringId, and diy_category is kept at -1.
				ringId = "";
				diy_category = -1;
			} else if (ringTone.getType() == 0 && ringTone.getSubtype() == 0) {
				ring_type = 2;
			}

			StringBuilder params = new StringBuilder();
			params.append("ringId=" + ringId);
			params.append("&t=" + t);
			params.append("&ring_type=" + ring_type);
			params.append("&diy_category=" + diy_category);
			params.append("&device_id=" + imei);

			StringBuilder statisticsLog = new StringBuilder();
			// This report goes to its own URL, carries no app=0, and names the device parameter
			// device_id instead of did.
			statisticsLog.append(RingUrls.ringAddSettingTimes);
			statisticsLog.append("?");
			statisticsLog.append(params);

			final String url = statisticsLog.toString();

			StatisticSaveThread s = new StatisticSaveThread(url);
			s.start();
		} catch (Exception e) {

		}
	}
}
