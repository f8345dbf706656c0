/*
 * Talks to the ringtone server about pack (suite) ringtones. reportRingtoneClick sends a play
 * report. fetchPackRingtones pages through one category's suites and turns each suite's JSON into
 * a PackRingtone that holds phone, SMS and alarm Ringtone objects built by parseRingtone. URLs are
 * assembled by hand from base URLs in RingUrls prefs. Each parsed Ringtone gets a local file path
 * under StoragePaths.basePath, and that directory is created on demand.
 */
package com.zaltatro.android.ringtone.colorring;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.model.PackRingtone;
import com.zaltatro.android.ringtone.model.PackRingtoneResponse;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.util.HttpUtil;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.StorageUtils;
import com.zaltatro.framework.component.api.RingUrls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackRingtoneApi {

    /**
     * Returns 0 when the server returns any non-null body and -1 otherwise, without looking at the
     * body; ringId is appended unencoded, giving for example ringId=123&t=2, and context is
     * unused.
     */
    public int reportRingtoneClick(Context context
            , String ringId, int type
    ) throws ConnectTimeoutException, IOException, JSONException {
        int ret = -1;
        StringBuilder sb = new StringBuilder(RingUrls.getPrefs().getRingtonePlayUrl());
        sb.append("?");
        sb.append("ringId=");
        sb.append(ringId);
        sb.append("&");
        sb.append("t=");
        sb.append(type);
        String res = HttpUtil.fetchString(sb.toString());

        if (res != null) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Returns null for a null string; otherwise returns a Ringtone with fixed size 1, bit rate 64
     * and state 1, where keys missing from the JSON become empty strings through optString.
     */
    private Ringtone parseRingtone(String ringtoneJsonStr) throws JSONException {
        Ringtone ringtone = new Ringtone();
        if (null == ringtoneJsonStr) {
            ringtone = null;
        } else {
            JSONObject ringtoneJsonObj = new JSONObject(ringtoneJsonStr);
            ringtone.setId(ringtoneJsonObj.optString("ringId"));
            ringtone.setUrl(ringtoneJsonObj.optString("url"));
            ringtone.setSinger(ringtoneJsonObj.optString("singerName"));
            ringtone.setSize(1);
            // getLong throws on a missing key, so playtimes is read only when present.
            if (ringtoneJsonObj.has("playtimes")) {
                ringtone.setmListenNums(ringtoneJsonObj.getLong("playtimes"));
            }

            ringtone.setSong(ringtoneJsonObj.optString("ringName").trim());
            ringtone.setExtName(ringtoneJsonObj.optString("ext"));

            // A duration value that is not a number becomes 0 through optInt.
            if (ringtoneJsonObj.has("duration")) {//获取歌曲时长
                try {
                    ringtone.setDuration(ringtoneJsonObj.optInt("duration"));
                } catch (Exception e) {
                    ringtone.setDuration(100);
                }
            }
            ringtone.setBitRate(64);
            ringtone.setState(1);
            // The base directory is created first so that the path built below has an existing
            // parent.
            File file = new File(StoragePaths.basePath);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            // Runs after every setter above, so buildRingtoneFile sees the finished Ringtone.
            ringtone.setFilePath(StorageUtils.buildRingtoneFile(file, ringtone).getAbsolutePath());
        }

        return ringtone;
    }

    // suiteInfo:套装信息
    // alarmring:闹铃铃声
    // smsring:短信铃声
    // phonering:来电铃声
    public synchronized PackRingtoneResponse fetchPackRingtones(Context context, int currentPage,
                                                                int pageSize,
                                                                int CategoryId) throws ConnectTimeoutException,
            IOException, JSONException {
        // The caller gets this object with default fields when the body is null, when resCode is
        // not 000000, or when the suite list is empty or absent; status 1 is set only after a
        // success code.
        PackRingtoneResponse packRingtoneResponse = new PackRingtoneResponse();
        // The SIM slot value is sent as parameter t.
        String imsi = ImsiUtils.getSimSlotParam(context);

        // Yields for example base + "ctgdetails?ctid=5&t=<slot>&p=1&pn=20".
        StringBuilder sb = new StringBuilder(RingUrls.getPrefs().getSlotContentUrl());
        sb.append("ctgdetails");
        sb.append("?");
        sb.append("ctid=");
        sb.append(CategoryId);
        sb.append("&");
        sb.append("t=");
        sb.append(imsi);
        sb.append("&");
        sb.append("p=");
        sb.append(currentPage);
        sb.append("&");
        sb.append("pn=");
        sb.append(pageSize);
        Logger.logDebugTagged("mytest","套装url = "+sb.toString());
        String res = HttpUtil.fetchStringIfOnline(sb.toString());

        // A null body skips all parsing and returns the default response.
        if (res != null) {
            Logger.logDebugTagged("mytest","PackRingtoneResponse res = "+res);
            JSONObject response = new JSONObject(res);
            String id = response.optString("resCode");
            if (TextUtils.equals(id, "000000")) {
                packRingtoneResponse.setStatus(1);
            } else {
                return packRingtoneResponse;
            }
            packRingtoneResponse.setTotal(response.optInt("resCounter"));
            packRingtoneResponse.setNextpage(response.optString("nextPage"));

            // The payload is a JSON string nested inside the outer response, so it is parsed a
            // second time.
            String ResponseString = response.optString("response");
            if (TextUtils.isEmpty(ResponseString)) {
                return packRingtoneResponse;
            }
            JSONObject jsonResponse = new JSONObject(ResponseString);
            String suiteInfoString = jsonResponse.optString("suiteInfo");
            if (TextUtils.isEmpty(suiteInfoString))
                return packRingtoneResponse;

            // optString turns a JSON null into the text "null", so that case returns here before
            // getJSONArray is called.
            if (TextUtils.equals(suiteInfoString, "null"))
                return packRingtoneResponse;

            JSONArray jsonRingArr = jsonResponse.getJSONArray("suiteInfo");
            int i, count = jsonRingArr.length();
            List<PackRingtone> packRingtones = new ArrayList<>(count);
            // Each suite becomes one PackRingtone with slot id fixed at -1 and ctId set to the
            // requested category.
            for (i = 0; i < count; i++) {
                PackRingtone packRingtone = new PackRingtone();
                List<Ringtone> ringtones = new ArrayList<Ringtone>();
                JSONObject json = jsonRingArr.getJSONObject(i);
                packRingtone.setPackRingtoneId(json.optInt("suiteId"));
                packRingtone.setTitle(json.optString("suiteName"));
                packRingtone.setMemo(json.optString("remarks").trim());
                packRingtone.setImsiType(json.optInt("type"));
                Logger.logDebugTagged("mytest","type-->"+json.optInt("type"));
                // playtimes and hotOrNew are copied only when present, so absent keys leave the
                // PackRingtone defaults.
                if(json.has("playtimes"))
                    packRingtone.setOrderTimes(json.optInt("playtimes"));
                if(json.has("hotOrNew")) {
                    packRingtone.setHotOrNew(json.optInt("hotOrNew"));
                }
                packRingtone.setSlotId(-1);
                packRingtone.setCtId(CategoryId);
                // The null fallback means a missing ring key reaches parseRingtone as null, which
                // returns null, so that ring is left null.
                Ringtone phoneRingtone = parseRingtone(json.optString("phonering", null));
                packRingtone.setPhoneRingtone(phoneRingtone);
                Ringtone smsRingtone = parseRingtone(json.optString("smsring", null));
                packRingtone.setSMSRingtone(smsRingtone);
                Ringtone alarmRingtone = parseRingtone(json.optString("alarmring", null));
                packRingtone.setAlarmRingtone(alarmRingtone);
                //歌手信息+图片
                JSONObject jsonImage = json.optJSONObject("image");
                // Artist and picture fields come from an optional image object and are skipped
                // when it is absent.
                if(jsonImage!=null) {
                    packRingtone.setBig(jsonImage.optString("big"));
                    packRingtone.setHd(jsonImage.optString("hd"));
                    packRingtone.setHead(jsonImage.optString("head"));
                    packRingtone.setRingId(jsonImage.optString("id"));
                    packRingtone.setName(jsonImage.optString("name"));
                    packRingtone.setSmall(jsonImage.optString("small"));
                    Logger.logDebugTagged("mytest","歌手图片数据-->"+jsonImage.toString());
                }
                packRingtones.add(packRingtone);
            }

            // The list is attached only after the whole loop; a JSONException inside the loop
            // leaves the method with no partial list.
            packRingtoneResponse.setRingtoneList(packRingtones);
        }
        return packRingtoneResponse;
    }
}
