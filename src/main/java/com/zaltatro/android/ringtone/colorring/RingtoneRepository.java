/*
 * Turns server JSON into RingtoneResponse or AllSongsSearchResponse objects whose Ringtone lists
 * are built by passing RankInfo entries through RankInfo.toRintone. The paged category and singer
 * loaders fetch a URL, write any non-empty body to a file in the app cache directory, and parse
 * that file instead if the fetch yields null or throws. The loadCached methods read those same
 * files without any network call. A resCode of "000000" marks success and sets status 1, while
 * status 0 means neither the network nor the cache gave data. Most loaders get the typed list by
 * parsing the whole body with Gson as RingBackMusicRespone<UserSpace>; loadNextPage instead parses
 * each array element as a RankInfo.
 */
package com.zaltatro.android.ringtone.colorring;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.AllSongsSearchResponse;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneResponse;
import com.zaltatro.android.ringtone.model.UserSpace;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.search.LoadCallback;
import com.zaltatro.android.ringtone.util.HttpUtil;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.StorageUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads ringtone lists from the server, falling back to responses cached on disk.
 */
public class RingtoneRepository {

    /**
     * Status becomes 1 whenever a body arrives, without any resCode check. The next page comes
     * from the next_page key, and the ringtones come from the list field of the parsed response
     * rather than musicInfo. A null body returns an empty response with default status, and
     * network exceptions propagate to the caller.
     */
    public AllSongsSearchResponse searchAllSongs(String url) throws ConnectTimeoutException, IOException,
            JSONException {
        String response = HttpUtil.fetchStringIfOnline(url);
        AllSongsSearchResponse searchResponse = new AllSongsSearchResponse();
        if (response != null) {
            Log.e("z", "searchAllSongs:" + response);

            // A body that is not JSON throws JSONException to the caller.
            JSONObject json = new JSONObject(response);
            searchResponse.setStatus(1);
            searchResponse.setNextpage(json.optString("next_page"));
            searchResponse.setTotal(json.optInt("resCounter"));
            String res = json.optString("response");// 数据节点
            if (!TextUtils.isEmpty(res)) {
                RingBackMusicRespone<UserSpace> list = HttpRequestHelper.fromJsonType(response,
                        new TypeToken<RingBackMusicRespone<UserSpace>>() {
                        }.getType());
                if (list != null) {
                    List<Ringtone> ringtoneList = new ArrayList<>();
                    List<RankInfo> musicInfo = list.getResponse().list;
                    if (musicInfo != null) {
                        for (RankInfo rankInfo : musicInfo) {
                            ringtoneList.add(RankInfo.toRintone(rankInfo));
                        }
                        searchResponse.setRingtoneList(ringtoneList);
                    }
                }
            }
        }
        return searchResponse;
    }

    /**
     * A null body reports a tracking event and returns an empty response. Otherwise resCode is
     * stored on the result whatever its value, and the list is filled only on success.
     */
    public RingtoneResponse search(String url, LoadCallback<String> callback) throws ConnectTimeoutException,
            IOException, JSONException {
        RingtoneResponse searchResponse = new RingtoneResponse();
        String response = HttpUtil.fetchStringWithCallback(url, callback);
        if (response == null) {
            // The report carries a fixed text in its file size field to mark this outcome.
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SEARCH_RESULT_TAB_CLICK).setFileSize("接口异常"));
            return searchResponse;
        }
        Log.e("z", "Search:" + response);
        JSONObject json = new JSONObject(response);

        String resCode = json.optString("resCode");
        searchResponse.resCode = resCode;
        // Any other resCode returns the response with default status and no list.
        if (TextUtils.equals(resCode, "000000")) {
            searchResponse.setStatus(1);
            searchResponse.setNextpage(json.optString("nextPage"));
            searchResponse.setTotal(json.optInt("resCounter"));
            String string = json.optString("response");// 数据节点
            if (!TextUtils.isEmpty(string)) {
                JSONObject jsonObject = new JSONObject(string);
                String optString = jsonObject.optString("musicInfo");
                // org.json's optString turns a JSON null into the text "null", so this catches an
                // explicit null musicInfo before Gson parsing.
                if (TextUtils.equals(optString, "null")) {
                    return searchResponse;
                }
                // Gson reparses the whole body, not just the response node, to get typed RankInfo
                // entries.
                RingBackMusicRespone<UserSpace> list = HttpRequestHelper.fromJsonType(response,
                        new TypeToken<RingBackMusicRespone<UserSpace>>() {
                        }.getType());
                if (list != null) {
                    List<Ringtone> ringtoneList = new ArrayList<>();
                    List<RankInfo> musicInfo = list.getResponse().musicInfo;
                    for (RankInfo rankInfo : musicInfo) {
                        // Every search result gets the same fixed buyFo label, set before
                        // conversion.
                        rankInfo.buyFo = "搜索";
                        ringtoneList.add(RankInfo.toRintone(rankInfo));
                    }
                    searchResponse.setRingtoneList(ringtoneList);
                }
            }
        }
        return searchResponse;
    }

    /**
     * Fetches one page of a category as a JSON array and caches it as
     * ctid_<ctId>_<pageIndex>_.data. For example, ctId 7 with pageIndex 2 gives
     * <cacheDir>/ctid_7_2_.data. loadCategoryDetails, loadColorRingCategory and loadCachedCategory
     * use the same name for that id and page, so they read or overwrite each other's cache.
     */
    public RingtoneResponse loadNextPage(Context context, int ctId, int pageIndex, int pageSize) throws IOException, JSONException {

        Logger.logDebugTagged("mytest", "------?" + pageIndex);
        RingtoneResponse ringtoneResponse = new RingtoneResponse();
        String slot = ImsiUtils.getSimSlotParam(context);
        // For example, ctId 7, pageSize 20 and pageIndex 2 append
        // v3/next_page?ctId=7&ctype=<slot>&pageSize=20&pageIndex=2 to the slot content base URL.
        String url = RingUrls.getPrefs().getSlotContentUrl() + "v3/next_page?ctId=" + ctId + "&ctype=" + slot + "&pageSize=" + pageSize + "&pageIndex=" + pageIndex;
        Logger.logDebugTagged("test", "铃声tab--》 " + url);
        //根据id选择本地缓存文件进行读取
        String cacheFile = context.getCacheDir() + "/" + "ctid_" + ctId + "_" + pageIndex + "_.data";
        String response = null;
        // Any exception from the fetch or the cache write is swallowed and treated like a null
        // body, which sends control to the cache fallback below.
        try {
            response = HttpUtil.fetchStringIfOnline(url);
            // An empty body is neither cached nor treated as missing, so it reaches new JSONObject
            // and throws JSONException.
            if (response != null && response.length() > 0) {
                ToolUtils.writeFile(cacheFile, response);
            }
        } catch (Exception e) {
            response = null;
        }

        // Each fallback failure (no file, a null read or an empty read) returns status 0 with no
        // list.
        if (response == null) {
            File cacheFile2 = new File(cacheFile);
            if (!cacheFile2.isFile()) {
                ringtoneResponse.setStatus(0);
                return ringtoneResponse;
            }
            response = ToolUtils.readFile(cacheFile);
            if (response == null) {
                ringtoneResponse.setStatus(0);
                return ringtoneResponse;
            }
            if (response.length() <= 0) {
                ringtoneResponse.setStatus(0);
                return ringtoneResponse;
            }

        }

        // Parse errors here are not caught and propagate as JSONException, whether the text came
        // from the network or from the cache.
        JSONObject json = new JSONObject(response);
        Logger.logDebugTagged("mytest", "res-->" + response);
        String resCode = json.optString("resCode");
        if (TextUtils.equals(resCode, "000000")) {
            ringtoneResponse.setStatus(1);
            ringtoneResponse.setTotal(json.optInt("resCounter"));
            // optString on an array yields its JSON text, so this only checks that the response
            // node is present and non-empty before it is read as an array.
            String optString = json.optString("response");
            if (!TextUtils.isEmpty(optString)) {
                JSONArray jsonArray = json.optJSONArray("response");
                if (jsonArray != null) {
                    List<Ringtone> ringtones = new ArrayList<>(jsonArray.length());
                    int length = jsonArray.length();
                    RankInfo rankInfo = null;
                    for (int i = 0; i < length; i++) {
                        // Elements for which fromJson returns null are skipped, so the list can be
                        // shorter than the array.
                        rankInfo = HttpRequestHelper.fromJson(jsonArray.get(i).toString(), RankInfo.class);
                        if (rankInfo != null) {
                            Ringtone ringtone = RankInfo.toRintone(rankInfo);
                            File mTargetDirectory = new File(StoragePaths.ringtoneDir);
                            // mkdir creates only the last directory level. The check runs for
                            // every item, but once the directory exists later iterations skip the
                            // call.
                            if (!mTargetDirectory.exists() || !mTargetDirectory.isDirectory()) {
                                mTargetDirectory.mkdir();
                            }
                            // Each ringtone's file path is the one StorageUtils.buildRingtoneFile
                            // builds under the ringtone directory.
                            File file = StorageUtils.buildRingtoneFile(mTargetDirectory, ringtone);
                            ringtone.setFilePath(file.getAbsolutePath());
                            ringtones.add(ringtone);
                        }
                    }
                    ringtoneResponse.setRingtoneList(ringtones);
                }
            }
        }
        return ringtoneResponse;
    }

    /**
     * Loads a category detail page: metadata (intro, counters, favourite flag, image, name) plus
     * its ringtones, using the shared ctid cache file. For example, ctId 12, page 1 and pageNum 30
     * give ctgdetails?ctid=12&t=<slot>&p=1&pn=30.
     */
    public RingtoneResponse loadCategoryDetails(Context context, int ctId,
                                                int page, int pageNum) throws IOException, JSONException {
        RingtoneResponse ringtoneResponse = new RingtoneResponse();
        String slot = ImsiUtils.getSimSlotParam(context);
        String url = RingUrls.getPrefs().getSlotContentUrl() + "ctgdetails?ctid=" + ctId + "&t=" + slot + "&p=" + page
                + "&pn=" + pageNum;
        Logger.logDebugTagged("mytest", "url = " + url);
        //根据id选择本地缓存文件进行读取
        String cacheFile = context.getCacheDir() + "/" + "ctid_" + ctId + "_" + page + "_.data";
        String response = null;
        try {
            response = HttpUtil.fetchStringIfOnline(url);
            // Because the body is written before it is parsed, any non-empty body replaces the
            // earlier cached page, even one whose resCode is not success.
            if (response != null && response.length() > 0) {
                ToolUtils.writeFile(cacheFile, response);
            }
        } catch (Exception e) {
            response = null;
        }

        if (response == null) {
            File cacheFile2 = new File(cacheFile);
            if (!cacheFile2.isFile()) {
                ringtoneResponse.setStatus(0);
                return ringtoneResponse;
            }
            response = ToolUtils.readFile(cacheFile);
            if (response == null) {
                ringtoneResponse.setStatus(0);
                return ringtoneResponse;
            }
            if (response.length() <= 0) {
                ringtoneResponse.setStatus(0);
                return ringtoneResponse;
            }

        }

        JSONObject json = new JSONObject(response);
        Logger.logDebugTagged("mytest", "res-->" + response);
        String resCode = json.optString("resCode");
        if (TextUtils.equals(resCode, "000000")) {
            ringtoneResponse.setStatus(1);
            ringtoneResponse.setTotal(json.optInt("resCounter"));
            ringtoneResponse.setNextpage(json.optString("nextPage"));
            String res = json.optString("response");
            if (!TextUtils.isEmpty(res)) {
                JSONObject jsonObject = new JSONObject(res);
                String intro = jsonObject.optString("intro");
                // A JSON null intro arrives as the text "null" and is replaced by "0". A missing
                // intro arrives as an empty string and is kept.
                if (!"null".equals(intro)) {
                    ringtoneResponse.setIntro(intro);
                } else {
                    ringtoneResponse.setIntro("0");
                }
                ringtoneResponse.collect_times = jsonObject.optInt("collect_times");
                ringtoneResponse.share_times = jsonObject.optInt("share_times");
                ringtoneResponse.is_favorite = jsonObject.optInt("is_favorite");
                ringtoneResponse.image = jsonObject.optString("image");
                ringtoneResponse.setName(jsonObject.optString("name"));
                String optString = jsonObject.optString("musicInfo");

                // Unlike search, this also returns early when musicInfo is missing entirely,
                // leaving the metadata set but no ringtone list.
                if (TextUtils.isEmpty(optString) || TextUtils.equals(optString, "null"))
                    return ringtoneResponse;

                RingBackMusicRespone<UserSpace> list = HttpRequestHelper.fromJsonType(response,
                        new TypeToken<RingBackMusicRespone<UserSpace>>() {
                        }.getType());
                if (list != null) {
                    List<Ringtone> ringtoneList = new ArrayList<>();
                    List<RankInfo> musicInfo = list.getResponse().musicInfo;
                    for (RankInfo rankInfo : musicInfo) {
                        // Only category 364 gets this buyFo label. Items in other categories keep
                        // the label their parsed RankInfo carries.
                        if (ctId == 364) {
                            rankInfo.buyFo = "独家专区列表";
                        }
                        ringtoneList.add(RankInfo.toRintone(rankInfo));
                    }
                    ringtoneResponse.setRingtoneList(ringtoneList);
                }
            }
        }
        return ringtoneResponse;
    }

    /**
     * Reads only the cached file for the id and page and never touches the network. It fills
     * counters and the list but not nextPage, intro or name. A missing or empty file returns
     * status 0, and a file that is not valid JSON throws JSONException.
     */
    public RingtoneResponse loadCachedCategory(Context context, int ctId,
                                               int page) throws IOException, JSONException {
        RingtoneResponse ringtoneResponse = new RingtoneResponse();

        //根据id选择本地缓存文件进行读取
        String cacheFile = context.getCacheDir() + "/" + "ctid_" + ctId + "_" + page + "_.data";
        File cacheFile2 = new File(cacheFile);
        if (!cacheFile2.isFile()) {
            ringtoneResponse.setStatus(0);
            return ringtoneResponse;
        }
        String res = ToolUtils.readFile(cacheFile);
        if (TextUtils.isEmpty(res)) {
            ringtoneResponse.setStatus(0);
            return ringtoneResponse;
        }
        Logger.logDebugTagged("test", "res = " + res);

        JSONObject json = new JSONObject(res);
        String resCode = json.optString("resCode");

        if (TextUtils.equals(resCode, "000000")) {
            ringtoneResponse.setStatus(1);
            ringtoneResponse.setTotal(json.optInt("resCounter"));
            String response = json.optString("response");
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                ringtoneResponse.collect_times = jsonObject.optInt("collect_times");
                ringtoneResponse.share_times = jsonObject.optInt("share_times");
                ringtoneResponse.is_favorite = jsonObject.optInt("is_favorite");

                RingBackMusicRespone<UserSpace> list = HttpRequestHelper.fromJsonType(res,
                        new TypeToken<RingBackMusicRespone<UserSpace>>() {
                        }.getType());
                if (list != null) {
                    List<Ringtone> ringtoneList = new ArrayList<>();
                    List<RankInfo> musicInfo = list.getResponse().musicInfo;
                    // A null musicInfo yields an empty list rather than no list.
                    if (musicInfo != null) {
                        for (RankInfo rankInfo : musicInfo) {
                            ringtoneList.add(RankInfo.toRintone(rankInfo));
                        }
                    }
                    ringtoneResponse.setRingtoneList(ringtoneList);
                }
            }
        }
        return ringtoneResponse;
    }

    /**
     * Like loadCategoryDetails, but it adds plat=3; it writes to the same cache file name.
     */
    public RingtoneResponse loadColorRingCategory(Context context, int ctId,
                                                  int page, int pageNum) throws IOException, JSONException {
        RingtoneResponse ringtoneResponse = new RingtoneResponse();
        String slot = ImsiUtils.getSimSlotParam(context);
        // For example, ctId 12, page 2 and pageNum 30 give
        // ctgdetails?ctid=12&t=<slot>&plat=3&p=2&pn=30.
        String url = RingUrls.getPrefs().getSlotContentUrl() + "ctgdetails?ctid=" + ctId + "&t=" + slot
                + "&plat=3&p=" + page + "&pn=" + pageNum;
        Logger.logDebugTagged("mytest", "彩铃搜索URL11111111111111111111 = " + url);
        //根据id选择本地缓存文件进行读取
        String cacheFile = context.getCacheDir() + "/" + "ctid_" + ctId + "_" + page + "_.data";
        String response = null;
        try {
            response = HttpUtil.fetchStringIfOnline(url);
            if (response != null && response.length() > 0) {
                ToolUtils.writeFile(cacheFile, response);
            }
        } catch (Exception e) {
            response = null;
        }

        if (response == null) {
            File cacheFile2 = new File(cacheFile);
            if (!cacheFile2.isFile()) {
                ringtoneResponse.setStatus(0);
                return ringtoneResponse;
            }
            response = ToolUtils.readFile(cacheFile);
            if (response == null) {
                ringtoneResponse.setStatus(0);
                return ringtoneResponse;
            }
            if (response.length() <= 0) {
                ringtoneResponse.setStatus(0);
                return ringtoneResponse;
            }

        }

        Logger.logDebugTagged("mytest", "res = " + response);

        JSONObject json = new JSONObject(response);
        String resCode = json.optString("resCode");

        if (TextUtils.equals(resCode, "000000")) {
            ringtoneResponse.setStatus(1);
            ringtoneResponse.setTotal(json.optInt("resCounter"));
            ringtoneResponse.setNextpage(json.optString("nextPage"));
            String res = json.optString("response");
            if (!TextUtils.isEmpty(res)) {
                JSONObject jsonObject = new JSONObject(res);
                String intro = jsonObject.optString("intro");
                if (!"null".equals(intro)) {
                    ringtoneResponse.setIntro(intro);
                } else {
                    ringtoneResponse.setIntro("0");
                }
                ringtoneResponse.collect_times = jsonObject.optInt("collect_times");
                ringtoneResponse.share_times = jsonObject.optInt("share_times");
                ringtoneResponse.is_favorite = jsonObject.optInt("is_favorite");
                String optString = jsonObject.optString("musicInfo");
                // Only an explicit JSON null musicInfo returns early. A missing key goes on to
                // Gson parsing.
                if (TextUtils.equals(optString, "null")) {
                    return ringtoneResponse;
                }
                RingBackMusicRespone<UserSpace> list = HttpRequestHelper.fromJsonType(response,
                        new TypeToken<RingBackMusicRespone<UserSpace>>() {
                        }.getType());
                if (list != null) {
                    List<Ringtone>

                            ringtoneList = new ArrayList<>();
                    List<RankInfo> musicInfo = list.getResponse().musicInfo;
                    for (RankInfo rankInfo : musicInfo) {
                        ringtoneList.add(RankInfo.toRintone(rankInfo));
                    }
                    ringtoneResponse.setRingtoneList(ringtoneList);
                }
            }
        }
        return ringtoneResponse;
    }

    /**
     * @param singerName 歌手名称
     * @param page       页码
     * @param pageNum    每页数量
     */
    public RingtoneResponse loadSingerPage(Context context, String singerName,
                                           int page, int pageNum) throws IOException, JSONException {
        RingtoneResponse ringtoneResponse = new RingtoneResponse();
        int simSlot = ImsiUtils.getSimSlotIndexWithPref(context);
        String url;
        // Slot 0 leaves out the t parameter, and any other slot value is sent as t. For example,
        // singerName abc, slot 0, page 1 and pageNum 20 give ?q=abc&p=1&pn=20&plat=3 after the
        // singer home page URL.
        if (simSlot == 0) {
            url = RingUrls.getPrefs().getSingerHomePageUrl() + "?q=" + singerName + "&p=" + page + "&pn=" + pageNum + "&plat=3";
        } else {
            url = RingUrls.getPrefs().getSingerHomePageUrl() + "?q=" + singerName + "&t=" + simSlot + "&p=" + page + "&pn=" + pageNum + "&plat=3";
        }
        // The cache name embeds singerName as given. For example, abc with page 1 gives
        // <cacheDir>/singerName_abc_1_.data, the file loadCachedSingerPage reads.
        Logger.logDebugTagged("mytest", "获取歌手主页url = " + url);
        //需要根据name跟页码选择缓存文件
        String cacheFile = context.getCacheDir() + "/" + "singerName_" + singerName + "_" + page + "_.data";
        String response = null;
        try {
            response = HttpUtil.fetchStringIfOnline(url);
            if (response != null && response.length() > 0) {
                ToolUtils.writeFile(cacheFile, response);
            }
        } catch (Exception e) {
            response = null;
        }

        if (response == null) {
            File cacheFile2 = new File(cacheFile);
            if (!cacheFile2.isFile()) {
                ringtoneResponse.setStatus(0);
                return ringtoneResponse;
            }
            response = ToolUtils.readFile(cacheFile);
            if (response == null) {
                ringtoneResponse.setStatus(0);
                return ringtoneResponse;
            }
            if (response.length() <= 0) {
                ringtoneResponse.setStatus(0);
                return ringtoneResponse;
            }

        }
        Logger.logDebugTagged("mytest", "res = " + response);

        JSONObject json = new JSONObject(response);
        String resCode = json.optString("resCode");

        if (TextUtils.equals(resCode, "000000")) {
            ringtoneResponse.setStatus(1);
            ringtoneResponse.setTotal(json.optInt("resCounter"));
            ringtoneResponse.setNextpage(json.optString("nextPage"));
            String res = json.optString("response");
            if (!TextUtils.isEmpty(res)) {
                JSONObject jsonObject = new JSONObject(res);
                JSONObject jsonObject2 = jsonObject.optJSONObject("singer");
                // The singer's artwork, id and name are set only when a singer object is present,
                // and the singer id is stored through setRingId.
                if (jsonObject2 != null) {
                    ringtoneResponse.setBig(jsonObject2.optString("big"));
                    ringtoneResponse.setHd(jsonObject2.optString("hd"));
                    ringtoneResponse.setRingId(jsonObject2.optString("id"));
                    ringtoneResponse.setName(jsonObject2.optString("name"));
                    ringtoneResponse.setSmall(jsonObject2.optString("small"));
                }

                String optString = jsonObject.optString("musicInfo");
                if (TextUtils.equals(optString, "null")) {
                    return ringtoneResponse;
                }
                // Beyond the JSON null check, this requires musicInfo to be an array, so a string
                // or object value also returns with only the singer data.
                if (jsonObject.optJSONArray("musicInfo") == null) {
                    return ringtoneResponse;
                }
                RingBackMusicRespone<UserSpace> list = HttpRequestHelper.fromJsonType(response,
                        new TypeToken<RingBackMusicRespone<UserSpace>>() {
                        }.getType());
                if (list != null) {
                    List<Ringtone> ringtoneList = new ArrayList<>();
                    List<RankInfo> musicInfo = list.getResponse().musicInfo;
                    for (RankInfo rankInfo : musicInfo) {
                        // Every item gets the same fixed buyFo label, set before conversion.
                        rankInfo.buyFo = "歌手主页";
                        ringtoneList.add(RankInfo.toRintone(rankInfo));
                    }
                    ringtoneResponse.setRingtoneList(ringtoneList);
                }
            }
        }
        return ringtoneResponse;
    }

    /**
     * Offline counterpart of loadSingerPage that reads only the singerName cache file. It sets
     * total and the list but not nextPage or singer details. Each file path comes from
     * StorageUtils.buildUniqueRingtoneFile rather than buildRingtoneFile.
     */
    public RingtoneResponse loadCachedSingerPage(Context context, String singerName,
                                                 int page) throws IOException, JSONException {
        RingtoneResponse ringtoneResponse = new RingtoneResponse();
        //需要根据name跟页码选择缓存文件
        String cacheFile = context.getCacheDir() + "/" + "singerName_" + singerName + "_" + page + "_.data";

        File cacheFile2 = new File(cacheFile);
        if (!cacheFile2.isFile()) {
            ringtoneResponse.setStatus(0);
            return ringtoneResponse;
        }
        String res = ToolUtils.readFile(cacheFile);
        if (TextUtils.isEmpty(res)) {
            ringtoneResponse.setStatus(0);
            return ringtoneResponse;
        }

        JSONObject json = new JSONObject(res);
        String resCode = json.optString("resCode");

        if (TextUtils.equals(resCode, "000000")) {
            ringtoneResponse.setStatus(1);
            ringtoneResponse.setTotal(json.optInt("resCounter"));
            String response = json.optString("response");
            if (!TextUtils.isEmpty(response)) {
                RingBackMusicRespone<UserSpace> list = HttpRequestHelper.fromJsonType(res,
                        new TypeToken<RingBackMusicRespone<UserSpace>>() {
                        }.getType());
                if (list != null) {
                    List<Ringtone> ringtoneList = new ArrayList<>();
                    List<RankInfo> musicInfo = list.getResponse().musicInfo;
                    // A null musicInfo is swapped for an empty list, so the result carries an
                    // empty list rather than none.
                    if (musicInfo == null) {
                        musicInfo = new ArrayList<>();
                    }
                    for (RankInfo rankInfo : musicInfo) {
                        Ringtone ringtone = RankInfo.toRintone(rankInfo);
                        File mTargetDirectory = new File(StoragePaths.ringtoneDir);
                        if (!mTargetDirectory.exists() || !mTargetDirectory.isDirectory()) {
                            mTargetDirectory.mkdir();
                        }
                        File file = StorageUtils.buildUniqueRingtoneFile(mTargetDirectory, ringtone);
                        ringtone.setFilePath(file.getAbsolutePath());
                        ringtoneList.add(ringtone);
                    }
                    ringtoneResponse.setRingtoneList(ringtoneList);
                }
            }
        }
        return ringtoneResponse;
    }

    /**
     * As in searchAllSongs, status 1 is set whenever a body arrives, regardless of resCode. This
     * method reads nextPage, the list name and musicInfo. A null body returns an empty response,
     * and network exceptions propagate.
     */
    public AllSongsSearchResponse fetchSongList(String url) throws ConnectTimeoutException, IOException,
            JSONException {
        String response = HttpUtil.fetchStringIfOnline(url);
        AllSongsSearchResponse searchResponse = new AllSongsSearchResponse();
        if (response != null) {
            JSONObject json = new JSONObject(response);
            searchResponse.setStatus(1);
            searchResponse.setNextpage(json.optString("nextPage"));
            searchResponse.setTotal(json.optInt("resCounter"));
            String string = json.optString("response");
            if (!TextUtils.isEmpty(string)) {
                JSONObject jsonObject = new JSONObject(string);
                searchResponse.setName(jsonObject.optString("name"));
                String optString = jsonObject.optString("musicInfo");

                // A JSON null musicInfo skips list parsing, leaving only the name, total and next
                // page set.
                if (!TextUtils.equals(optString, "null")) {
                    RingBackMusicRespone<UserSpace> list = HttpRequestHelper.fromJsonType(response,
                            new TypeToken<RingBackMusicRespone<UserSpace>>() {
                            }.getType());
                    if (list != null) {
                        List<Ringtone> ringtoneList = new ArrayList<>();
                        List<RankInfo> musicInfo = list.getResponse().musicInfo;
                        for (RankInfo rankInfo : musicInfo) {
                            ringtoneList.add(RankInfo.toRintone(rankInfo));
                        }
                        searchResponse.setRingtoneList(ringtoneList);
                    }
                }
            }
        }
        return searchResponse;
    }
}
