/*
 * Fetches color-ringtone data over HTTP and turns the JSON replies into response beans. It covers
 * the category list, a page of ringtones by category or by tag, and the user's ordered and default
 * ringtones. It also reads member status and sends the requests that set a default, buy membership
 * or delete a ringtone. Most methods build a URL, post it with the caller's map, turn any thrown
 * error into a null reply, then read resCode and resMsg and fill a list only when isUseful()
 * accepts the code. The carrier-dependent methods share the lazily filled carrierType field and
 * choose query parameters and credentials from stored preferences by its value. Only the category
 * list keeps a disk copy of its reply to fall back on.
 */
package com.zaltatro.android.ringtone.colorring;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.net.NetRequest;
import com.zaltatro.android.ringtone.net.RequestHelper;
import com.zaltatro.android.ringtone.net.SimpleHeader;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.ColorClassifyRingtoneBean;
import com.zaltatro.android.ringtone.model.ColorRingtoneBean;
import com.zaltatro.android.ringtone.model.ColorRingtoneResponse;
import com.zaltatro.android.ringtone.model.ColorclassifyRingtoneResponse;
import com.zaltatro.android.ringtone.model.IsMemberColorRingtoneBean;
import com.zaltatro.android.ringtone.model.OrderedColorRingtoneBean;
import com.zaltatro.android.ringtone.model.OrderedColorRingtoneResponse;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneBeanCode;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.search.LoadCallback;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.HttpUtil;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.NumberUtil;
import com.zaltatro.android.ringtone.util.RequestHeaders;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.StorageUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.apm.util.ApmCodeUtil;
import com.zaltatro.fanxing.allinone.base.net.core.Response;
import com.zaltatro.fanxing.allinone.base.net.service.ResponseCallback;
import com.zaltatro.framework.component.api.RingUrls;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own carrierType, so a fresh instance reads the carrier again on first
 * use; the two static converters at the end need no instance.
 */
public class ColorRingtoneApi {

	/**
	 * Stays null until a carrier-dependent method reads it and is not refreshed once non-null.
	 * Branches compare it with "cmm", "unc" and "ctm"; any other value matches none of them, and
	 * url stays null.
	 */
	private String carrierType = null;

	/**
	 * 获取铃声分类列表
	 */
	public ColorclassifyRingtoneResponse loadColorClassifyList(Context context, HashMap<String,String> params) {
	    // The raw reply is written here only when non-empty, and read back only when the request
	    // yields null, so the last good category list survives a failed request.
	    String cachePath = context.getCacheDir() + "/colorclassifyringtonetab.data";
		// 先检测运营商类型是否为空
		if (carrierType == null) {
			// This method and the carrier-specific methods all fill the cache from
			// getSettingImsiType, and whichever runs first decides the value for this instance.
			carrierType = ImsiUtils.getSettingImsiType(context);
		}
		// ctype为SIM卡槽序号
		int index = 3;
		// The SIM slot index fills ctype; carrierType, read just above, plays no part in this URL.
		int ctype = ImsiUtils.getSimSlotIndexWithPref(context);
		// location is fixed at 3 whatever the input, e.g. slot index 1 gives "?location=3&ctype=1"
		// after the configured base URL.
		String url = RingUrls.ringIndexRing + "?location=" + index + "&ctype=" + ctype;
		
	
		// The full URL is logged here because it holds no token or code.
		Logger.logDebugTagged("mytest", "铃声tab url-->" + url);
		String res = null;
		try {
			// Any exception from the post is swallowed and turned into null, which sends control
			// into the cache fallback below instead of failing the call.
			res = HttpUtil.postWithParams(url, params);
			if (res != null && res.length() > 0) {
				ToolUtils.writeFile(cachePath, res);
			}
		} catch (Exception e) {
			res = null;
		}

		// Fallback order: fresh reply, then the cached file; only when both are missing does the
		// method return null instead of a response object.
		if (res == null) {
			File file = new File(cachePath);
			if (file.isFile()) {
				res = ToolUtils.readFile(cachePath);
			}
			if (res == null)
				return null;
		}

		// From here a non-null response is always returned, even when parsing fails, so callers
		// must check isUseful() and whether a list was set.
		ColorclassifyRingtoneResponse mFactoryResponse = new ColorclassifyRingtoneResponse();
		try {

			JSONObject json = new JSONObject(res);
			JSONObject response = json.optJSONObject("response");

			// resCode comes from the root object, not from the nested response object, and
			// isUseful() on it gates all further parsing.
			String resCode = json.optString("resCode");
			mFactoryResponse.setResCode(resCode);

			if (mFactoryResponse.isUseful()) {

				String resCounter = json.optString("resCounter");
				String resMsg = json.optString("resMsg");
				mFactoryResponse.setResCounter(resCounter);
				mFactoryResponse.setResMsg(resMsg);

				ArrayList<ColorClassifyRingtoneBean> list = new ArrayList<ColorClassifyRingtoneBean>();
				// A missing response object or categoryList throws into the outer catch and leaves
				// the list unset, while a bad single entry is skipped by the inner catch and the
				// rest are kept.
				JSONArray jsonCateArray = response.getJSONArray("categoryList");
				for (int i = 0; i < jsonCateArray.length(); i++) {
					try {
						ColorClassifyRingtoneBean mFactoryClassifyRingtoneBean = new ColorClassifyRingtoneBean();
						JSONObject jsonCateObject = jsonCateArray.optJSONObject(i);
						// optInt and optString give 0 and an empty string for missing keys, so a
						// partial entry still produces a bean.
						int ctId = jsonCateObject.optInt("ctId");
						String ctName = jsonCateObject.optString("ctName");
						String picUrl = jsonCateObject.optString("picUrl");
						mFactoryClassifyRingtoneBean.setChartName(ctName);
						mFactoryClassifyRingtoneBean.setImageUrl(picUrl);
						int ctgType = jsonCateObject.optInt("ctgType");

						mFactoryClassifyRingtoneBean.setCtgType(ctgType);
						mFactoryClassifyRingtoneBean.setCtgId(ctId);
						list.add(mFactoryClassifyRingtoneBean);
					} catch (Exception e1) {

					}
				}
				mFactoryResponse.setList(list);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mFactoryResponse;

	}


	/**
	 * 获取彩铃列表 的 一页数据
	 */

	public ColorRingtoneResponse loadColorRingtonePage(Context context, int ctgType, int ctgId,
			 HashMap<String,String> httpParams, LoadCallback<String> listener)
			throws ConnectTimeoutException, IOException, JSONException {

		String strRes = null;
		ColorRingtoneResponse colorRingtoneResponse = null;
		// 先检测运营商类型是否为空
		if (carrierType == null) {
			carrierType = ImsiUtils.getSettingImsiType(context);
		}
		// ctype为SIM卡槽序号
		int ctype = ImsiUtils.getSimSlotIndexWithPref(context);
		// ctgType and ctgId fill the p and pn parameters, e.g. slot 0, type 2 and id 15 give
		// "?t=0&p=2&pn=15" on the configured page URL.
		String url = RingUrls.getPrefs().getColorRingtoneUrl() + "?t=" + ctype + "&p=" + ctgType + "&pn=" + ctgId;

		try {
			// listener is handed through to HttpUtil; a thrown error becomes null and the method
			// then returns null.
			strRes = HttpUtil.postWithCallback(url, httpParams, listener);
		} catch (Exception e) {
			strRes = null;
		}

		if (strRes == null)
			return null;

		try {
			colorRingtoneResponse = new ColorRingtoneResponse();
			JSONObject json = new JSONObject(strRes);
			JSONObject response = json.optJSONObject("response");
			String resCode = json.optString("resCode");
			colorRingtoneResponse.setResCode(resCode);

			// Here resCounter is read as an int and stored with setResCounter2, while the tag
			// search keeps it as a string through setResCounter.
			if (colorRingtoneResponse.isUseful()) {
				int resCounter = json.optInt("resCounter");
				String resMsg = json.optString("resMsg");
				colorRingtoneResponse.setResCounter2(resCounter);
				colorRingtoneResponse.setResMsg(resMsg);
			}

			if (colorRingtoneResponse.isUseful()) {
				ArrayList<ColorRingtoneBean> list = new ArrayList<ColorRingtoneBean>();
				// The ringtones sit under response.crbtInfo; if reading them throws outside an
				// entry, the outer catch turns the whole result into null.
				JSONArray musicInfo = response.optJSONArray("crbtInfo");
				for (int i = 0; i < musicInfo.length(); i++) {
					try {
						ColorRingtoneBean crb = new ColorRingtoneBean();
						JSONObject jsonInfo = musicInfo.optJSONObject(i);
						String ringId = jsonInfo.optString("ringId");
						String crbtValidity = jsonInfo.optString("crbtValidity");
						String price = jsonInfo.optString("price");
						// optString returns the text "null" for a JSON null, so empty, null and
						// "null" prices are all stored as "0".
						if (price == null || TextUtils.isEmpty(price)||"null".equals(price)) {
							crb.setPrice("0");
						} else {
							crb.setPrice(price);
						}
						String ringName = jsonInfo.optString("ringName");
						String singerName = jsonInfo.optString("singerName");

						String listenDir = jsonInfo.optString("url");// 可试听
						int duration = jsonInfo.optInt("duration");
						int playtimes = jsonInfo.optInt("playtimes");
						int flag = jsonInfo.optInt("flag");

						int hotOrNew = jsonInfo.optInt("hotOrNew");


						crb.setFlag(flag);
						crb.setMusicId(ringId);
						crb.setCrbtListenDir(listenDir);
						crb.setSingerName(singerName);
						crb.setSongName(ringName);
						crb.setCrbtValidity(crbtValidity);
						crb.setDuration(duration);
						crb.setListenNums(playtimes);
						crb.setHotOrNew(hotOrNew);
						crb.setFilename(jsonInfo.optString("filename"));
						crb.setExt(jsonInfo.optString("ext"));
						crb.setType(jsonInfo.optInt("type"));
						crb.ringDesc=jsonInfo.optString("ringDesc");
						// image and diy are optional nested objects; when absent, their bean
						// fields keep whatever defaults the bean has.
						JSONObject image = jsonInfo.optJSONObject("image");
						if (image != null) {
							crb.setBig(image.optString("big"));
							crb.setHd(image.optString("hd"));
							crb.setHead(image.optString("head"));
							crb.setRingId(image.optString("id"));
							crb.setName(image.optString("name"));
							crb.setSmall(image.optString("small"));
							Logger.logDebugTagged("mytest", "歌手图片数据-->" + image.toString());
						}
						JSONObject diy = jsonInfo.optJSONObject("diy");
						if (diy != null) {
							crb.setDiy_user_headurl(diy.optString("diy_user_headurl"));
							crb.setDiy_user_id(diy.optString("diy_user_id"));
							crb.setDiy_user_nickname(diy.optString("diy_user_nickname"));
							crb.setIs_paid(diy.optInt("is_paid"));
							crb.setDiy_background_url(diy.optString("diy_background_url"));
						}
						// mkdir creates only the last directory level, so StoragePaths.dir's
						// parent must already exist for the directory to appear.
						File file = new File(StoragePaths.dir);
						if (!file.exists() || !file.isDirectory()) {
							file.mkdir();
						}
						// The local path is derived, not downloaded: ringName "Rain" and ringId
						// "88" pass "Rain_88" with extension "mp3" to StorageUtils.buildFileName.
						crb.setFilelocalPath(StorageUtils.buildFileName(file, ringName + "_" + ringId, "mp3").getAbsolutePath());
						// Only entries that parsed without throwing reach the list; a failing one
						// is dropped silently.
						list.add(crb);
					} catch (Exception e) {

					}
				}
				colorRingtoneResponse.setList(list);
			}

		} catch (Exception e) {
			colorRingtoneResponse = null;
		}
		return colorRingtoneResponse;

	}

	/**
	 * 按标签搜索彩铃
	 */
	public ColorRingtoneResponse loadColorRingtonesByTag(Context context, String query, int page, int pageSize,
			 HashMap<String,String> httpParams) throws ConnectTimeoutException, IOException, JSONException {
		String strRes = null;
		ColorRingtoneResponse colorRingtoneResponse = null;
		// URLEncoder.encode without a charset uses the platform default and turns spaces into '+',
		// e.g. "love song" becomes "love+song", which then forms a path segment.
		String tag = URLEncoder.encode(query);
		// page and pageSize go into the query as given; nothing here checks their range.
		String url = RingUrls.getPrefs().getColorRingtoneSearchUrl() + "/" + tag + "?page=" + page + "&pagesize=" + pageSize;
		try {
			strRes = HttpUtil.postWithParams(url, httpParams);
		} catch (Exception e) {
			strRes = null;
		}

		if (!TextUtils.isEmpty(strRes)) {
			try {
				colorRingtoneResponse = new ColorRingtoneResponse();
				JSONObject jsonroot = new JSONObject(strRes);

				// In this reply resCode, resMsg, resCounter and MusicInfo all sit inside the
				// nested response object, unlike the category and page replies, which read resCode
				// from the root.
				JSONObject json = jsonroot.optJSONObject("response");

				String resCode = json.optString("resCode");
				String resMsg = json.optString("resMsg");
				colorRingtoneResponse.setResCode(resCode);
				colorRingtoneResponse.setResMsg(resMsg);

				if (colorRingtoneResponse.isUseful()) {
					String resCounter = json.optString("resCounter");
					colorRingtoneResponse.setResCounter(resCounter);
				}
				if (colorRingtoneResponse.isUseful()) {
					ArrayList<ColorRingtoneBean> list = new ArrayList<ColorRingtoneBean>();
					// getJSONArray throws when MusicInfo is missing, which the outer catch absorbs
					// and leaves the list unset.
					JSONArray musicInfo = json.getJSONArray("MusicInfo");
					for (int i = 0; i < musicInfo.length(); i++) {
						try {
							ColorRingtoneBean crb = new ColorRingtoneBean();
							JSONObject jsonInfo = musicInfo.optJSONObject(i);
							String musicId = jsonInfo.optString("musicId");
							String crbtValidity = jsonInfo.optString("crbtValidity");
							String price = jsonInfo.optString("price");
							if (price == null||TextUtils.isEmpty(price)||price.equals("null")) {
								crb.setPrice("0");
							} else {
								crb.setPrice(price);
							}
							String songName = jsonInfo.optString("songName");
							String singerName = jsonInfo.optString("singerName");

							String listenDir = jsonInfo.optString("crbtListenDir");// 可试听

							crb.setMusicId(musicId);
							crb.setCrbtListenDir(listenDir);
							crb.setSingerName(singerName);
							crb.setSongName(songName);
							crb.setCrbtValidity(crbtValidity);

							File file = new File(StoragePaths.dir);
							if (!file.exists() || !file.isDirectory()) {
								file.mkdir();
							}
							crb.setFilelocalPath(
									StorageUtils.buildFileName(file, songName + "_" + musicId, "mp3").getAbsolutePath());
							// No play count is read from this reply; the shown listen count comes
							// from NumberUtil.randomListenCount.
							crb.setListenNums(NumberUtil.randomListenCount());
							list.add(crb);
						} catch (Exception e) {

						}

					}
					colorRingtoneResponse.setList(list);
				}

			} catch (Exception e) {

			}

		}
		return colorRingtoneResponse;

	}

	/**
	 * 网络请求， 设置某个彩铃为默认铃声
	 */
	public RingtoneBeanCode setColorRingtoneAsDefault(Context context, HashMap<String,String> params, String ringId) {
		// Returns null when carrier credentials are missing or no reply arrives; otherwise returns
		// a bean with resCode, resMsg and oldCode taken from the reply root.
		RingtoneBeanCode mFactoryRingtoneBeanCode = null;
		String url = null;
		if (carrierType == null) {
			carrierType = ImsiUtils.getSettingImsiType(context);
		}
		// Each carrier branch first checks its own credentials and returns null without sending
		// anything: "cmm" needs both stored phone number and SMS code, "unc" an access token,
		// "ctm" a device phone number.
		if (carrierType!=null&&carrierType.equals("cmm")) {
			if (TextUtils.isEmpty(RingtonePrefs.getCmmPhoneNum(context)) || TextUtils.isEmpty(RingtonePrefs.getCmmSmsCode(context))) {
				return mFactoryRingtoneBeanCode;
			}
			// validcode joins the stored phone number and SMS code with '@', e.g. "123" and "9876"
			// give validcode=123@9876.
			url = RingUrls.getPrefs().getSetDefaultColorRingtoneUrl() + "?t=1&plat=9&phone_type=1&ringId=" + ringId
					+ "&validcode=" + RingtonePrefs.getCmmPhoneNum(context) + "@" + RingtonePrefs.getCmmSmsCode(context);
			// stripQuery keeps the validcode value out of the debug log.
			Logger.logDebugTagged("mytest", "移动--》设置彩铃为默认铃声--》" + stripQuery(url));
		} else if (carrierType!=null&&carrierType.equals("unc")) {
			if (TextUtils.isEmpty(CommonPrefs.getString(context, "access_token"))) {
				return mFactoryRingtoneBeanCode;
			}
			// The access token travels as the token query parameter.
			url = RingUrls.getPrefs().getSetDefaultColorRingtoneUrl() + "?t=2&plat=9&ringId=" + ringId + "&token="
					+ CommonPrefs.getString(context, "access_token");
			Logger.logDebugTagged("mytest", "联通--》设置彩铃为默认铃声--》" + stripQuery(url));
		} else if (carrierType!=null&&carrierType.equals("ctm")) {
			if (TextUtils.isEmpty(ToolUtils.getPhoneNumber(context))) {
				return mFactoryRingtoneBeanCode;
			}
			url = RingUrls.getPrefs().getSetDefaultColorRingtoneUrl() + "?t=3&plat=9&phone_type=1&ringId=" + ringId + "&phno="
					+ ToolUtils.getPhoneNumber(context);
			Logger.logDebugTagged("mytest", "电信--》设置彩铃为默认铃声--》" + url);
		}

		String res = null;
		try {
			// The reply body reaches res only through holder: onSuccess stores it, and it is read
			// right after execute() returns.
			final HttpUtil.ResultHolder holder = new HttpUtil.ResultHolder();
			HashMap<String, String> headers = new HashMap<>();
			// The header map starts empty; the caller's entries are attached to the request object
			// below.
			NetRequest request = RequestHelper.postJsonRequest(url, headers,new ResponseCallback() {
				@Override
				public void onSuccess(Response response) {
					holder.value = new String(response.body);
				}

				@Override
				public void onFailure(Response response) {
                	// onFailure stores no body; it reports an APM code under crbtRingManager, with
                	// the SIM slot index attached as "para".
                	int code = ApmCodeUtil.getErrorCode(response.error);
                    ApmTracker.getInstance().addParam(ApmEvent.crbtRingManager, "para", String.valueOf(ImsiUtils.getSimSlotIndexWithPref(
                             KGRingApplication.getMyApplication().getApplication())));
                    ApmReporter.reportCode(ApmEvent.crbtRingManager, code, "00");
				}
			});
			// Caller params become request headers, not body fields, and must be added before
			// execute() sends the request.
			if (params.size() > 0) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					request.addHeader(new SimpleHeader(param.getKey(), param.getValue()));
				}
			}
			request.execute();
			res = holder.value;
		} catch (Exception e) {
			res = null;
		}

		// Any non-null body yields a bean, even if the JSON parse then fails and leaves its fields
		// unset.
		if (res != null) {
			mFactoryRingtoneBeanCode = new RingtoneBeanCode();
			try {
				Logger.logDebugTagged("mytest", "默认铃声res--》" + res);
				JSONObject json = new JSONObject(res);
				json.optJSONObject("response");

				String resCode = json.optString("resCode");
				String resMsg = json.optString("resMsg");
				String oldCode = json.optString("oldCode");

				mFactoryRingtoneBeanCode.setResCode(resCode);
				mFactoryRingtoneBeanCode.setOldCode(oldCode);
				mFactoryRingtoneBeanCode.setResMsg(resMsg);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mFactoryRingtoneBeanCode;
	}

	/**
	 * 获取默认铃声
	 */
	public OrderedColorRingtoneBean getDefaultColorRingtone(Context context, HashMap<String,String> params) {

		// Same carrier switch as setColorRingtoneAsDefault, but the credential checks only gate
		// the request: "unc" needs a token yet sends the device phone number, and "cmm" sends the
		// stored phone number.
		OrderedColorRingtoneBean mFactoryOrderedColorRingtoneBean = null;
		String url = null;
		if (carrierType == null) {
			carrierType = ImsiUtils.getSettingImsiType(context);
		}
		if (carrierType!=null&&carrierType.equals("cmm")) {
			if (TextUtils.isEmpty(RingtonePrefs.getCmmPhoneNum(context))) {
				return mFactoryOrderedColorRingtoneBean;
			}
			url = RingUrls.getPrefs().getDefaultColorRingtoneUrl() + "?t=1&plat=9&phone_type=1&phno="
					+ RingtonePrefs.getCmmPhoneNum(context);
		} else if (carrierType!=null&&carrierType.equals("unc")) {
			String accessToken = CommonPrefs.getString(context, "access_token");
			if (TextUtils.isEmpty(accessToken)) {
				return mFactoryOrderedColorRingtoneBean;
			}
			// "unc" uses the fixed RingUrls.uncDefaultColorRingtoneUrl base instead of the
			// prefs-configured one.
			url = RingUrls.uncDefaultColorRingtoneUrl + "?t=2&plat=9&phone_type=1&phno=" + ToolUtils.getPhoneNumber(context);
		} else if (carrierType!=null &&carrierType.equals("ctm")) {
			if (TextUtils.isEmpty(ToolUtils.getPhoneNumber(context))) {
				return mFactoryOrderedColorRingtoneBean;
			}
			url = RingUrls.getPrefs().getDefaultColorRingtoneUrl() + "?t=3&plat=9&phone_type=1&phno=" + ToolUtils.getPhoneNumber(context);
		}
		Logger.logDebugTagged("mytest", "获取默认铃声URL-->" + url);
		String res = null;
		try {
			res = HttpUtil.postWithParams(url, params);
		} catch (Exception e) {
			res = null;
		}
		// The raw reply is logged in full here.
		Logger.logDebugTagged("mytest", "获取默认铃声数据-->" + res);

		if (res != null) {
			mFactoryOrderedColorRingtoneBean = new OrderedColorRingtoneBean();
			try {
				JSONObject json = new JSONObject(res);

				JSONObject response = null;
				// optString gives an empty string when the response key is missing, so response
				// stays null and no ring data is read even for a useful code.
				if (!TextUtils.isEmpty(json.optString("response"))) {
					response = json.optJSONObject("response");
				}

				String resCode = json.optString("resCode");
				String resMsg = json.optString("resMsg");
				String oldCode = json.optString("oldCode");

				mFactoryOrderedColorRingtoneBean.setResCode(resCode);
				mFactoryOrderedColorRingtoneBean.setResMsg(resMsg);
				mFactoryOrderedColorRingtoneBean.setOldCode(oldCode);

				if (mFactoryOrderedColorRingtoneBean.isUseful()&&response!=null) {
					JSONArray jsonArray = response.getJSONArray("ringInfo");
					// Every entry writes into the same bean, so with several entries the bean
					// holds the last one's values.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonInfo = jsonArray.optJSONObject(i);

						String singerName = jsonInfo.optString("singerName");
						String ext = jsonInfo.optString("ext");
						String ringId = jsonInfo.optString("ringId");
						int duration = jsonInfo.optInt("duration");
						int playtimes = jsonInfo.optInt("playtimes");
						String crbtValidity = jsonInfo.optString("crbtValidity");
						String ringName = jsonInfo.optString("ringName");

						mFactoryOrderedColorRingtoneBean.setSingerName(singerName);
						mFactoryOrderedColorRingtoneBean.setExt(ext);
						mFactoryOrderedColorRingtoneBean.setRingId(ringId);
						mFactoryOrderedColorRingtoneBean.setDuration(duration);
						mFactoryOrderedColorRingtoneBean.setPlaytimes(playtimes);
						mFactoryOrderedColorRingtoneBean.setCrbtValidity(crbtValidity);
						mFactoryOrderedColorRingtoneBean.setRingName(ringName);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return mFactoryOrderedColorRingtoneBean;
	}

	/**
	 * Lists the ringtones ordered for the current carrier. Returns null when that carrier's
	 * credentials are missing, no reply arrives or parsing throws; otherwise the response's list
	 * is set only when isUseful() accepts the code.
	 */
	public OrderedColorRingtoneResponse getOrderedColorRingtones(Context context,  HashMap<String,String> params) {
		OrderedColorRingtoneResponse orderedColorRingtoneResponse = null;
		String url = null;
		String phno = null;
		if (carrierType == null) {
			carrierType = ImsiUtils.getSettingImsiType(context);
		}
		if (carrierType!=null) {
			if (carrierType.equals("cmm")) {
				if (TextUtils.isEmpty(RingtonePrefs.getCmmPhoneNum(context))) {
					return orderedColorRingtoneResponse;
				}
				phno = RingtonePrefs.getCmmPhoneNum(context);
				url = RingUrls.getPrefs().getAllColorRingtoneUrl() + "?t=1&plat=9&phone_type=1&phno=" + phno;
			} else if (carrierType.equals("unc")) {
				String accessToken = CommonPrefs.getString(context, "access_token");
				if (TextUtils.isEmpty(accessToken)) {
					return orderedColorRingtoneResponse;
				}
				phno = ToolUtils.getPhoneNumber(context);
				// "unc" uses the fixed RingUrls.uncAllColorRingtoneUrl base, while "cmm" and "ctm"
				// use the prefs-configured one.
				url = RingUrls.uncAllColorRingtoneUrl + "?t=2&plat=9&phone_type=1&phno=" + phno;

				Logger.logDebugTagged("mytest", "联通请求地址-->" + url);
			} else if (carrierType.equals("ctm")) {
				if (TextUtils.isEmpty(ToolUtils.getPhoneNumber(context))) {
					return orderedColorRingtoneResponse;
				}
				phno = ToolUtils.getPhoneNumber(context);
				url = RingUrls.getPrefs().getAllColorRingtoneUrl() + "?t=3&plat=9&phone_type=1&phno=" + phno;
			}
		}
		Logger.logDebugTagged("mytest", "请求地址-->" + url);

		String res = null;
		try {
			res = HttpUtil.postWithParams(url, params);
		} catch (Exception e) {
			res = null;
		}
		if (res != null) {
			Logger.logDebugTagged("mytest", "联通请求获取数据-->" + res);
			orderedColorRingtoneResponse = new OrderedColorRingtoneResponse();

			try {

				JSONObject root = new JSONObject(res);
				JSONObject response = root.optJSONObject("response");
				String resCode = root.optString("resCode");
				
				// Codes "630001" and "630002" set the stored RINGTON_UNC_TOKEN_IS_FAILURE flag to
				// true; any other code, for every carrier, sets it back to false, so the flag
				// reflects only the latest reply.
				if(resCode!=null&&("630001".equals(resCode)||"630002".equals(resCode))){
					CommonPrefs.saveBoolean(context, "RINGTON_UNC_TOKEN_IS_FAILURE", true);
					Logger.logDebugTagged("mytest","联通token过期或失效");
				}else{
					CommonPrefs.saveBoolean(context, "RINGTON_UNC_TOKEN_IS_FAILURE", false);
				}
				

				String resMsg = root.optString("resMsg");
				String oldCode = root.optString("oldCode");
				orderedColorRingtoneResponse.setResCode(resCode);
				orderedColorRingtoneResponse.setResMsg(resMsg);
				orderedColorRingtoneResponse.setOldCode(oldCode);
				Logger.logDebugTagged("mytest", "订购接口UseFul--》" + orderedColorRingtoneResponse.isUseful());
				ArrayList<OrderedColorRingtoneBean> mFactoryOrderedColorRingtoneBeanList = new ArrayList<>();
				if (orderedColorRingtoneResponse.isUseful()) {
					// A missing or JSON-null ringInfo gives an empty list. Here, unlike the page
					// parser, there is no per-entry catch, so one bad entry sends control to the
					// outer catch and the whole result becomes null.
					if (!response.isNull("ringInfo")) {
						JSONArray jsonArray = response.getJSONArray("ringInfo");
						Logger.logDebugTagged("mytest", "订购接口jsonArray--》" + jsonArray.length());
						for (int i = 0; i < jsonArray.length(); i++) {
							OrderedColorRingtoneBean mFactoryOrderedColorRingtoneBean = new OrderedColorRingtoneBean();
							JSONObject jsonInfo = jsonArray.optJSONObject(i);

							String price = jsonInfo.optString("price");
							String ext = jsonInfo.optString("ext");
							String ringId = jsonInfo.optString("ringId");
							int duration = jsonInfo.optInt("duration");
							int playtimes = jsonInfo.optInt("playtimes");
							String crbtValidity = jsonInfo.optString("crbtValidity");
							String ringName = jsonInfo.optString("ringName");
							String singerName = jsonInfo.optString("singerName");
							String url1 = jsonInfo.optString("url");
							int is_valid = jsonInfo.optInt("is_valid");

							mFactoryOrderedColorRingtoneBean.setPrice(price);
							mFactoryOrderedColorRingtoneBean.setExt(ext);
							mFactoryOrderedColorRingtoneBean.setRingId(ringId);
							mFactoryOrderedColorRingtoneBean.setDuration(duration);
							mFactoryOrderedColorRingtoneBean.setPlaytimes(playtimes);
							mFactoryOrderedColorRingtoneBean.setCrbtValidity(crbtValidity);
							mFactoryOrderedColorRingtoneBean.setRingName(ringName);
							mFactoryOrderedColorRingtoneBean.setSingerName(singerName);
							mFactoryOrderedColorRingtoneBean.setTonePreListenAddress(url1);
							// is_valid is copied into the public field; a missing key gives 0.
							mFactoryOrderedColorRingtoneBean.is_valid = is_valid;
							File file = new File(StoragePaths.dir);
							if (!file.exists() || !file.isDirectory()) {
								file.mkdir();
							}
							// Same derived mp3 path scheme as the page parser: name and id joined
							// by '_' under StoragePaths.dir.
							mFactoryOrderedColorRingtoneBean.setFilelocalPath(StorageUtils
									.buildFileName(file, ringName + "_" + ringId, "mp3").getAbsolutePath());

							mFactoryOrderedColorRingtoneBeanList.add(mFactoryOrderedColorRingtoneBean);
						}
					} else {
						orderedColorRingtoneResponse.setList(mFactoryOrderedColorRingtoneBeanList);
					}
					orderedColorRingtoneResponse.setList(mFactoryOrderedColorRingtoneBeanList);
				}
			} catch (Exception e) {
				orderedColorRingtoneResponse = null;
			}

		}
		return orderedColorRingtoneResponse;
	}

	/**
	 * 查询是否是彩铃会员
	 */
	public IsMemberColorRingtoneBean getMemberStatus(Context context, HashMap<String,String> httpParams) {
		// The URL takes no carrier or phone parameters; everything beyond it comes from
		// httpParams. resCode, resMsg and userInfo are read from the nested response object.
		String url = RingUrls.getPrefs().getMemberColorRingtoneUrl();
		JSONObject response = null;
		String res = null;
		try {
			res = HttpUtil.postWithParams(url, httpParams);
		} catch (Exception e) {
			res = null;
		}

		IsMemberColorRingtoneBean vioP = null;
		if (res != null) {
			vioP = new IsMemberColorRingtoneBean();
			try {
				JSONObject json = new JSONObject(res);
				response = json.optJSONObject("response");
				String resCode = response.optString("resCode");
				String resMsg = response.optString("resMsg");
				vioP.setResCode(resCode);
				vioP.setResMsg(resMsg);
				// memLevel is read only for a useful code; otherwise only the code and message are
				// set.
				if (vioP.isUseful()) {
					JSONObject userInfo = response.optJSONObject("userInfo");
					String memLevel = userInfo.optString("memLevel");
					vioP.setMemLevel(memLevel);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return vioP;
	}

	/**
	 * 开通彩铃会员
	 */
	public RingtoneBeanCode purchaseColorRingtone(Context context,  HashMap<String,String> httpParams, String price) {
		// price is appended to the query as given, so the caller must pass URL-safe text; type is
		// fixed at 3.
		String url = RingUrls.getPrefs().getOpenMemberColorRingtoneUrl() + "?type=3&price=" + price;
		JSONObject response = null;
		String res = null;
		try {
			// A null list is passed as the last argument, and httpParams as the second, for
			// HttpUtil.postFormData.
			res = HttpUtil.postFormData(url, httpParams, (List) null);
		} catch (Exception e1) {
			res = null;
		}
		RingtoneBeanCode vioP = null;
		if (res != null) {
			// A bean is returned for any non-null reply, even if parsing throws before resCode is
			// set.
			vioP = new RingtoneBeanCode();
			try {
				JSONObject json = new JSONObject(res);
				response = json.optJSONObject("response");
				String resCode = response.optString("resCode");
				String resMsg = response.optString("resMsg");
				vioP.setResCode(resCode);
				vioP.setResMsg(resMsg);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return vioP;
	}

	/*
	 * 删除彩铃
	 */

	public RingBackMusicRespone deleteColorRingtone(String ringId, Context context) throws JSONException {

		// This method has no try/catch, so exceptions from postFormData or the JSON parse reach
		// the caller. It returns null for an empty reply or an unmatched carrier, and otherwise a
		// response filled from the reply root.
		RingBackMusicRespone vioP = null;
		String url = null;
		String res = null;
		if (carrierType == null) {
			carrierType = ImsiUtils.getSettingImsiType(context);
		}
		if (carrierType!=null&&carrierType.equals("cmm")) {
			url = RingUrls.getPrefs().getDeleteColorRingtoneUrl() + "?t=1&plat=9&ringId=" + ringId;
			// "cmm" and "unc" send the headers from RequestHeaders.buildAuthHeaderWithImsi; "ctm"
			// builds its own map below.
			res = HttpUtil.postFormData(url,RequestHeaders.buildAuthHeaderWithImsi(context),(List)null);
			Logger.logDebugTagged("mytest", "移动--》设置彩铃为默认铃声--》" + url);

		} else if (carrierType!=null&&carrierType.equals("unc")) {
			// The "unc" request carries both the stored access token and the device phone number
			// in the query.
			url = RingUrls.uncDeleteColorRingtoneUrl + "?t=2&plat=9&phone_type=1&ringId=" + ringId + "&token="
					+ CommonPrefs.getString(context, "access_token")
					+ "&phno=" + ToolUtils.getPhoneNumber(context);
			res = HttpUtil.postFormData(url,RequestHeaders.buildAuthHeaderWithImsi(context),(List)null);
			Logger.logDebugTagged("mytest", "联通--》设置彩铃为默认铃声--》" + stripQuery(url));
			Logger.logDebugTagged("mytest", "删除彩铃res-->" + res);
		} else if (carrierType!=null&&carrierType.equals("ctm")) {
			url = RingUrls.getPrefs().getDeleteColorRingtoneUrl() + "?t=3&plat=9&phone_type=1&ringId=" + ringId + "&phno="
					+ ToolUtils.getPhoneNumber(context);
			HashMap<String, String> ctmdata = RequestHeaders.buildAuthHeader(context);
			String crbtToken = CommonPrefs
					.getString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "ctm_crbt_token");
			// crbtToken + "" turns a missing token into the text "null" instead of a null map
			// value.
			ctmdata.put("tk", crbtToken + "");
			res = HttpUtil.postFormData(url, ctmdata, (List) null);

			Logger.logDebugTagged("mytest", "电信--》设置彩铃为默认铃声--》" + url);
			Logger.logDebugTagged("mytest", "删除彩铃res-->" + res);
		}

		// Logged without the query, which for "unc" holds the token.
		Logger.logDebugTagged("mytest", "删除彩铃url-->" + stripQuery(url));

		// The bean is created before the reply check and replaced by null when res is empty, which
		// also covers an unmatched carrier, where no request is made and res stays null.
		vioP = new RingBackMusicRespone();

		if (!TextUtils.isEmpty(res)) {
			JSONObject json = new JSONObject(res);
			String resCode = json.optString("resCode");
			String resMsg = json.optString("resMsg");
			String oldCode = json.optString("oldCode");
			vioP.setResCode(resCode);
			vioP.setResMsg(resMsg);
			vioP.setOldCode(oldCode);
		} else {
			vioP = null;
		}
		return vioP;
	}

	// 日志中去掉带有令牌和验证码的查询参数
	private static String stripQuery(String url) {
		// Returns everything before the first '?', e.g. "a/b?t=1&token=x" gives "a/b"; a string
		// without '?' comes back unchanged, and null stays null.
		if (url == null) {
			return null;
		}
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}

	/**
	 * Copies a Ringtone into a ColorRingtoneBean: id becomes the music id, url the listen address,
	 * and the numeric price becomes text, e.g. 0 gives "0". The singer id is blank and no local
	 * file path is set.
	 */
	public static ColorRingtoneBean toColorRingtoneBean(Ringtone ringtone) {
		ColorRingtoneBean colorRingtoneBean = new ColorRingtoneBean();
		colorRingtoneBean.setMusicId(ringtone.getId());
		colorRingtoneBean.setCrbtListenDir(ringtone.getUrl());
		colorRingtoneBean.setPrice(String.valueOf(ringtone.getPrice()));
		colorRingtoneBean.setSingerId("");
		colorRingtoneBean.setSingerName(ringtone.getSinger());
		colorRingtoneBean.setSongName(ringtone.getSong());
		colorRingtoneBean.setCrbtValidity(ringtone.getCrbtValidity());
		return colorRingtoneBean;
	}

	/**
	 * Same mapping for a RankInfo, except crbtValidity is not copied and keeps the bean's default.
	 */
	public static ColorRingtoneBean toColorRingtoneBean(RankInfo info) {
		ColorRingtoneBean bean = new ColorRingtoneBean();
		bean.setMusicId(info.getRingId());
		bean.setCrbtListenDir(info.getUrl());
		bean.setPrice(String.valueOf(info.getPrice()));
		bean.setSingerId("");
		bean.setSingerName(info.getSingerName());
		bean.setSongName(info.getRingName());
		return bean;
	}
}
