/*
 * Builds and sends the app's HTTP requests. Most public methods fill a fresh string map with
 * fields, turn it into a query string with buildQuery and a JSON body with toJson, and pass both
 * to HttpRequestHelper.sendRequest along with the caller's response and error listeners. Shared
 * headers come from HttpHeaders. They are pushed into HttpRequestHelper when the singleton is
 * first built, and again on refreshCommonParams. Carrier-related calls read the SIM slot index
 * from ImsiUtils and stored numbers or tokens from preferences. Some calls add device fields, a tk
 * header or an X-Front-Id header. uploadRing instead goes through NetInit with a Gson body.
 */
package com.zaltatro.android.ringtone.http.api;

import android.content.Context;
import android.text.TextUtils;

import com.lanbetec.ktv.provider.ProviderPrefs;
import com.lanbetec.ktv.provider.pref.PrefKeys;
import com.lanbetec.ktv.utils.CommonUtils;
import com.google.gson.Gson;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.net.RequestHelper;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.HttpHeaders;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.FormatUtils;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.SignUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.framework.component.api.RingUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP请求API类
 * 负责构建和发送HTTP请求
 */
public class RingApi {
    
    /**
     * Created lazily by getInstance. refreshCommonParams checks whether it is still null to tell
     * whether the shared headers have been installed in HttpRequestHelper yet.
     */
    private static RingApi instance;
    
    /**
     * 私有构造函数
     */
    private RingApi() {
        // 设置通用Headers
        HttpRequestHelper.setHeaders(getCommonParams());
        // 设置默认Interceptor
        HttpRequestHelper.setInterceptor(getDefaultInterceptor());
    }

    /**
     * 获取单例实例
     */
    public static synchronized RingApi getInstance() {
        // Because the method is synchronized, the instance is built once, so the constructor's
        // header and interceptor setup on HttpRequestHelper also runs once. Only
        // refreshCommonParams pushes headers again after that.
        if (instance == null) {
            instance = new RingApi();
        }
        return instance;
    }

    /**
     * 刷新通用参数（仅在实例已创建时）
     */
    public static void refreshCommonParams() {
        // If no instance exists yet, there is nothing to refresh. The constructor reads the
        // headers itself when getInstance first runs, so skipping here loses no update.
        if (instance != null) {
            HttpRequestHelper.setHeaders(getCommonParams());
        }
    }

    // ========== Session 管理 ==========

    /**
     * 更新session（空实现）
     */
    public void updateSession(String session) {
    }

    // ========== 公共参数管理 ==========

    /**
     * 获取公共参数
     */
    public static Map<String, String> getCommonParams() {
        // Read by both the constructor and refreshCommonParams. It returns what HttpHeaders builds
        // at call time, so a changed header value reaches HttpRequestHelper only after one of
        // those two runs.
        return HttpHeaders.getHeaders();
    }

    /**
     * 获取默认Interceptor
     */
    private HttpRequestHelper.Interceptor getDefaultInterceptor() {
        // The constructor passes this result straight to setInterceptor, so this class installs no
        // interceptor object of its own.
        return null;
    }

    // ========== 请求构建方法 ==========

    /**
     * 创建参数Map
     */
    private Map<String, String> newParams() {
        // Every request gets its own HashMap, so fields never carry over between calls. HashMap
        // iteration order is not insertion order. The order of keys in the query string, the JSON
        // body and the signing input therefore does not follow the order of the put calls.
        return new HashMap<>();
    }

    // ========== 签名相关 ==========

    /**
     * 添加时间戳并计算签名token
     * 
     * @param params 要签名的参数
     * @param forceOldSign 为true时，数组格式的值不参与签名
     */
    private static void signParams(Map<String, String> params, boolean forceOldSign) {
        // 添加时间戳
        params.put("dateline", String.valueOf(System.currentTimeMillis() / 1000L));
        
        // The dateline was put just above, so it is always one of the signed pairs. Each pair is
        // the key and value joined with no separator. A null value is joined as the text null. A
        // token key already in the map is signed like any other field and is then overwritten at
        // the end.
        List<String> pairs = new ArrayList<>();
        for (String s : params.keySet()) {
            // With forceOldSign, a value shaped like a JSON array (first char [ and last char ])
            // is left out of the signing input but stays in the map to be sent. Example: ids=[1,2]
            // is skipped while name=abc becomes the pair nameabc. An empty value is not
            // array-shaped and is signed as the bare key.
            if (forceOldSign && !TextUtils.isEmpty(params.get(s)) 
                    && params.get(s).startsWith("[") && params.get(s).endsWith("]")) {
                continue;
            } else {
                pairs.add(s + params.get(s));
            }
        }
        // Pairs are sorted as whole strings, not by key alone. For a=1, b=2 and dateline=100, the
        // order is a1, b2, dateline100, giving the pair text a1b2dateline100. A key that is a
        // prefix of another sorts by the concatenated text, so the key order can differ from a
        // key-only sort.
        Collections.sort(pairs);
        // 排序后的键值对前后各拼接密钥再取MD5
        StringBuilder builder = new StringBuilder("<SIGN_SECRET>");
        for (String pair : pairs) {builder.append(pair);}
        builder.append("<SIGN_SECRET>");
        // The token is the md5 hex of the wrapped text. It is put into the map only after hashing,
        // so it is never part of its own input on this call. Calling again on the same map would
        // sign the previous token.
        String token = SignUtils.md5Hex(builder.toString());
        params.put("token", token);
        // Only the key names are logged, after token and dateline are in place, so the log shows
        // which fields were signed but not their values.
        Logger.logDebugTagged("http_volley", "token处理成功" + params.keySet());
    }
    /**
     * Public entry that always uses the array-skipping mode. It changes the caller's map in place,
     * adding dateline and token, so the same map must be the one later sent.
     */
    public static void signRequest(Map<String, String> params) { signParams(params, true);}

    // ========== URL构建 ==========

    /**
     * 构建查询字符串
     */
    public static String buildQuery(Map<String, String> params) {
        // Writes ?key=value& for each entry, then appends &&& so the trailing & becomes &&&&,
        // which replace removes. Example: {a=1, b=2} gives ?a=1&b=2&&&& and then ?a=1&b=2. Keys
        // and values are written as given with no percent-encoding, which is why
        // requestSearchSuggest encodes its key first.
        StringBuilder d = new StringBuilder();
        String query;
        // An empty map yields an empty string, so base + buildQuery(params) is then the bare base
        // URL with no question mark.
        if (params.size() == 0) {
            query = "";
        } else {
            d.append("?");
            for (String s : params.keySet()) {
                d.append(s).append("=").append(params.get(s)).append("&");
            }
            query = d.append("&&&").toString().replace("&&&&", "");
        }
        return query;
    }

    /** 将参数转换为JSON字符串 带选项，可控制数组处理方式 */
    public static String toJsonWithOptions(Map<String, String> map, boolean skipArrayEscape) {
        // Builds a flat JSON object by hand, passing every value through FormatUtils.escapeJson.
        // When skipArrayEscape is true, array-shaped values (first char [, last char ]) are
        // written without quotes, so {ids=[1,2], n=3} yields "ids":[1,2] and "n":"3". With false,
        // both are quoted strings. Scalars are always JSON strings because the map holds strings.
        // Key order follows the HashMap.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (String key : map.keySet()) {
            // 当skipArrayEscape为true且是数组格式时，值不加引号
            if (skipArrayEscape && !TextUtils.isEmpty(map.get(key)) 
                    && map.get(key).startsWith("[") && map.get(key).endsWith("]")) {
                sb.append("\"").append(key).append("\":")
                  .append(FormatUtils.escapeJson(map.get(key))).append(",");
            } else {
                sb.append("\"").append(key).append("\":\"")
                  .append(FormatUtils.escapeJson(map.get(key))).append("\"").append(",");
            }
        }
        // Every entry ends with a comma, and replacing ,} removes the final one. An empty map
        // stays {}, which is the body that parameterless calls using toJson send.
        return sb.append("}").toString().replace(",}", "}");
    }

    /**
     * Every JSON body in this class goes through here with array values left unquoted, except the
     * ones in uploadRing and saveShareInfo.
     */
    public static String toJson(Map<String, String> map) {
        return toJsonWithOptions(map, true);
    }

    public void requestUserAccount(Context context, int i, String phone, String rankey
            , HttpRequestHelper.ResponseListener<String> listener
            , HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("plat", "9");
        String url = RingUrls.crbtOpen;
        // Fields depend on the slot index from ImsiUtils.getSimSlotIndexWithPref. With 3, an
        // AccountCodec-encoded phone and the caller's rankey are added and crbtOpen is kept. With
        // 2, the stored access_token and the device number are added and the URL switches to
        // crbtOpenV2. Any other value sends only plat, t and phone_type to crbtOpen.
        int sim = ImsiUtils.getSimSlotIndexWithPref(context);
        params.put("t", "" + sim);
        // 按运营商类型补充参数
        if (sim == 3) {
            // Only this branch encodes the phone argument. The slot-2 branch sends
            // ToolUtils.getPhoneNumber as it is read, ignoring the phone argument.
            params.put("phno", AccountCodec.encode(phone));
            params.put("rankey", rankey);
        }
        else if (sim == 2) {
            params.put("token", CommonPrefs.getString(context, "access_token"));
            params.put("phno", ToolUtils.getPhoneNumber(context));
            url = RingUrls.crbtOpenV2;
        }
        params.put("phone_type", "1");
        // The same map is sent twice, as the query string and as the JSON body, so both carry
        // identical fields. Most methods below follow this pattern with a different endpoint and
        // method code.
        HttpRequestHelper.sendRequest(1, url + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestPhoneInfo(Context context, String phone
            , HttpRequestHelper.ResponseListener<String> listener
            , HttpError errorListener) {
                Map<String, String> params = newParams();
        params.put("plat", "9");
        String url = RingUrls.crbtIsOpen;
        // Same slot split as requestUserAccount, except that slot 3 sends the device number
        // unencoded and no rankey, and slot 2 moves to crbtIsOpenV2.
        int sim = ImsiUtils.getSimSlotIndexWithPref(context);
        params.put("t", "" + sim);
        if (sim == 3) {
            params.put("phno", ToolUtils.getPhoneNumber(context));
        }
        else if (sim == 2) {
            params.put("token", CommonPrefs.getString(context, "access_token"));
            params.put("phno", ToolUtils.getPhoneNumber(context));
            url = RingUrls.crbtIsOpenV2;
        }
        params.put("phone_type", "1");
        // Sent with method code 0, yet still attaches the JSON body built from the same fields as
        // the query.
        HttpRequestHelper.sendRequest(0, url + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestPhoneNumber(Context context, String phone
            , HttpRequestHelper.ResponseListener<String> listener
            , HttpError errorListener) {
                Map<String, String> params = newParams();
        // No slot branching here. t is the raw slot index, and the phone argument is always
        // encoded, so an unrecognized slot value still produces a complete request to
        // crbtSendCode.
        params.put("t", "" + ImsiUtils.getSimSlotIndexWithPref(context));
        params.put("phone_type", "1");
        params.put("phno", AccountCodec.encode(phone));
        HttpRequestHelper.sendRequest(0, RingUrls.crbtSendCode + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);}

    public void requestSetRing(Context context, String id, String dialogTitle, String rankey, int requestCount
            , HttpRequestHelper.ResponseListener<String> listener
            , HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("plat", "9");
        params.put("ringId", "" + id);
        // phone_type and phno are set only in the slot-3 branch. Slot-2 requests carry plat,
        // ringId, t and token. Any other slot sends just plat, ringId and t.
        int sim = ImsiUtils.getSimSlotIndexWithPref(context);
        params.put("t", "" + sim);
        if (sim == 3) {
            params.put("phone_type", "1");
            params.put("phno", ToolUtils.getPhoneNumber(context));
            params.put("rankey", rankey);
        } else if (sim == 2) {
            params.put("token", CommonPrefs.getString(context, "access_token"));
        }
        HttpRequestHelper.sendRequest(1, RingUrls.crbtOrderRing + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestRingAction(Context context, String id
            , HttpRequestHelper.ResponseListener<String> listener
            , HttpError errorListener) {
                // Always attaches both the device number and the stored access_token, then posts
                // to crbtOrderRingV2 without checking the slot. t still reports the slot.
                Map<String, String> params = newParams();
        params.put("plat", "9");
        params.put("ringId", "" + id);
        params.put("t", "" + ImsiUtils.getSimSlotIndexWithPref(context));
        params.put("phone_type", "1");
        params.put("phno", ToolUtils.getPhoneNumber(context));
        params.put("token", CommonPrefs.getString(context, "access_token"));
        HttpRequestHelper.sendRequest(1, RingUrls.crbtOrderRingV2 + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);}

    public void requestPhoneStatus(Context context, int type
            , HttpRequestHelper.ResponseListener<String> listener
            , HttpError errorListener) {
                Map<String, String> params = newParams();
        params.put("t", "" + type);
        params.put("plat", "9");
        // t is the caller's type rather than the slot index. The number comes from
        // RingtonePrefs.getCmmPhoneNum, so it reflects whatever was stored there earlier, not the
        // device's current reading.
        params.put("phno", RingtonePrefs.getCmmPhoneNum(context));
        params.put("phone_type", "1");
        HttpRequestHelper.sendRequest(0, RingUrls.crbtMemQuery + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);}

    public void requestRingReport(Context context, String id
            , HttpRequestHelper.ResponseListener<String> listener
            , HttpError errorListener) {
                Map<String, String> params = newParams();
        params.put("ringId", "" + id);
        params.put("plat", "9");
        // Same slot-3 and slot-2 split as requestSetRing, minus rankey. The request goes to
        // crbtSetDefaultRing whatever the slot is.
        int sim = ImsiUtils.getSimSlotIndexWithPref(context);
        params.put("t", "" + sim);
        if (sim == 3) {
            params.put("phone_type", "1");
            params.put("phno", ToolUtils.getPhoneNumber(context));
        }
        else if (sim == 2) {
            params.put("token", CommonPrefs.getString(context, "access_token"));
        }
        HttpRequestHelper.sendRequest(1, RingUrls.crbtSetDefaultRing + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);}

    public void requestRingShare(Context context, String id
            , HttpRequestHelper.ResponseListener<String> listener
            , HttpError errorListener) {
                // The unconditional counterpart of requestRingReport: phone and token are always
                // attached, and the V2 endpoint is always used.
                Map<String, String> params = newParams();
        params.put("ringId", "" + id);
        params.put("plat", "9");
        params.put("t", "" + ImsiUtils.getSimSlotIndexWithPref(context));
        params.put("phone_type", "1");
        params.put("phno", ToolUtils.getPhoneNumber(context));
        params.put("token", CommonPrefs.getString(context, "access_token"));
        HttpRequestHelper.sendRequest(1, RingUrls.crbtSetDefaultRingV2 + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);}

    public void requestPhoneCheck(Context context,HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
                Map<String, String> params = newParams();
        // t is fixed at 2 instead of read from ImsiUtils. The same holds for requestTokenStatus,
        // requestTokenBind and requestPhoneRegion, so these four calls describe one slot value
        // whichever slot is active.
        params.put("t", "2");
        params.put("phno", ToolUtils.getPhoneNumber(context));
        params.put("phone_type", "1");
        HttpRequestHelper.sendRequest(0, RingUrls.crbtIsMonthlyAvailable + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestTokenStatus(Context context, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
                Map<String, String> params = newParams();
        params.put("t", "2");
        params.put("plat", "9");
        params.put("phno", ToolUtils.getPhoneNumber(context));
        params.put("phone_type", "1");
        // access_token is read from CommonPrefs on every call, so a token stored after the
        // singleton was built is picked up without refreshing anything.
        params.put("token", CommonPrefs.getString(context, "access_token"));
        HttpRequestHelper.sendRequest(0, RingUrls.crbtMonthlyOpen + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);}

    public void requestTokenBind(Context context, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
                Map<String, String> params = newParams();
        params.put("t", "2");
        params.put("plat", "9");
        params.put("token", CommonPrefs.getString(context, "access_token"));
        params.put("phno", ToolUtils.getPhoneNumber(context));
        params.put("phone_type", "1");
        HttpRequestHelper.sendRequest(0, RingUrls.crbtIsMonthlyOpenV2 + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);}

    public void requestPhoneRegion(Context context, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
                Map<String, String> params = newParams();
        params.put("t", "2");
        params.put("phone_type", "1");
        // The number comes from RingtonePrefs.getUncPhoneNum, the same source checkCrbtRing uses,
        // rather than from the device.
        params.put("phno", RingtonePrefs.getUncPhoneNum(context));
        HttpRequestHelper.sendRequest(0, RingUrls.crbtIsOpenFree + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);}

    /**
     * phone is sent encoded with AccountCodec, and type fills "t".
     */
    public void requestPhoneCode(Context context, String phone, String type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
                Map<String, String> params = newParams();
        params.put("phno", AccountCodec.encode(phone));
        params.put("phone_type", "1");
        params.put("t", "" + type);
        // Goes to ringSendCode, not crbtSendCode. Because of the string concatenation, a null type
        // is sent as the text null.
        HttpRequestHelper.sendRequest(0, RingUrls.ringSendCode + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);}

    public void requestCityList(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
                Map<String, String> params = newParams();
        // No Context is passed in, so the application context from KGRingApplication is used to
        // read the slot index, which is sent as op_type.
        params.put("op_type", "" + ImsiUtils.getSimSlotIndexWithPref(KGRingApplication.getMyApplication().getApplication().getApplicationContext()));
        HttpRequestHelper.sendRequest(0, RingUrls.ringSearchRecommend + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);}

    public void requestLocationList(Context context, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
                Map<String, String> params = newParams();
        // ctype is filled by ImsiUtils.getSimSlotParam here, while requestDiyList fills the same
        // key with getSimSlotIndexWithPref, so the two calls use different helpers for one key.
        params.put("ctype", "" + ImsiUtils.getSimSlotParam(context));
        params.put("location", "2");
        HttpRequestHelper.sendRequest(0, RingUrls.ringIndexRank + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);}

    public void requestDiyList(Context context, int location, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
                Map<String, String> params = newParams();
        params.put("ctype", "" + ImsiUtils.getSimSlotIndexWithPref(context));
        params.put("location", "" + location);
        HttpRequestHelper.sendRequest(0, RingUrls.ringIndexCrbt + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestDiyRingDetail(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
                Map<String, String> params = newParams();
        params.put("need_diy", "1");
        HttpRequestHelper.sendRequest(0, RingUrls.ringTagList+ buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);}

    public void requestDiyRingList(Context context, String url, String id, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // url.equals is called on the argument, so url must not be null. When a different url is
        // given, it is sent unchanged and the fields below travel only in the JSON body.
        Map<String, String> params = newParams();
        params.put("id", "" + id);
        params.put("p", "1");
        params.put("n", "20");
        // Always requests the first page of 20 with plat 3 and diy 1, unlike the carrier calls
        // that send plat 9.
        String sim = "" + ImsiUtils.getSimSlotIndexWithPref(context);
        params.put("t", "" + sim);
        params.put("plat", "3");
        params.put("diy", "1");
        // 传入默认地址时附加查询参数，否则直接使用传入的地址
        HttpRequestHelper.sendRequest(0,
                url.equals(RingUrls.diyRingList) ? RingUrls.diyRingList + buildQuery(params) : url, null,
                toJson(params).getBytes(), listener, errorListener);
    }

    public void updateUserInfo(int field, String nickname, int sex, String birthday, String signature,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // One profile field is sent per call. A field value outside 0 to 3 leaves the map empty,
        // so the body is {} and nothing is updated by this request's content.
        Map<String, String> params = newParams();
        // field决定更新的资料项：0昵称 1性别 2生日 3签名
        if (field == 0) {
            params.put("nickname", nickname);
        } else if (field == 1) {
            params.put("sex", "" + sex);
        } else if (field == 2) {
            params.put("birthday", birthday);
        } else if (field == 3) {
            params.put("signature", signature);
        }
        String url = RingUrls.userUpdate;
        // The logged text includes a query string, but the request goes to the bare userUpdate URL
        // with the chosen field only in the body.
        Logger.logDebugTagged("debug", "getGetParamsString(map)--==>" + url + buildQuery(params));
        HttpRequestHelper.sendRequest(1, url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void updateUserBackground(int backgroundId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // The integer id is sent as text under the key background_url, through the same userUpdate
        // endpoint that updateUserInfo and updateUserAvatar use.
        params.put("background_url", "" + backgroundId);
        String url = RingUrls.userUpdate;
        Logger.logDebugTagged("debug", "getGetParamsString(map)--==>" + buildQuery(params));
        HttpRequestHelper.sendRequest(1, url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void uploadImage(String path, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The whole file is read into memory. Its raw bytes form the body, and their md5 hex goes
        // in the standard Content-MD5 header. extName is jpg whatever the file holds. These
        // headers are a per-request map handed to sendRequest, separate from the shared headers.
        byte[] bytes = StoragePaths.readFileBytes(path);
        String md5 = SignUtils.md5Hex(bytes);
        Map<String, String> headers = newParams();
        headers.put("Content-MD5", md5);
        headers.put("extName", "jpg");
        String url = RingUrls.imageUpload;
        Logger.logDebugTagged("mytest11", "httpUrl-->" + url);
        HttpRequestHelper.sendRequest(1, url, headers, bytes, listener, errorListener);
    }

    public void login(String phone, String password, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // Phone and password both pass through AccountCodec before being put, the same treatment
        // register and resetPassword give them.
        params.put("phoneNumber", AccountCodec.encode(phone));
        params.put("passwd", AccountCodec.encode(password));
        // addDeviceParams runs after the credential fields are set, so it sees the full map and any
        // key it writes wins.
        RequestHelper.addDeviceParams(params);
        HttpRequestHelper.sendRequest(1, RingUrls.userLogin, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestRegisterCode(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // Only the encoded phone is sent, in the body. The registerCode URL gets no query string.
        params.put("phoneNumber", AccountCodec.encode(phone));
        HttpRequestHelper.sendRequest(1, RingUrls.registerCode, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void register(String phone, String checkCode, String password, String imageHash, String imageName,
            String nickname, String sex, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("phoneNumber", AccountCodec.encode(phone));
        // checkCode, nickname, sex and the two image fields go as given. Only phone and password
        // pass through AccountCodec. Device fields are merged after all of them, as in login.
        params.put("checkCode", checkCode);
        params.put("passwd", AccountCodec.encode(password));
        params.put("nickname", nickname);
        params.put("sex", sex);
        params.put("imageHash", imageHash);
        params.put("imageName", imageName);
        RequestHelper.addDeviceParams(params);
        HttpRequestHelper.sendRequest(1, RingUrls.userRegister, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void resetPassword(String phone, String checkCode, String password,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // Unlike login and register, no device fields are merged here.
        params.put("phoneNumber", AccountCodec.encode(phone));
        params.put("checkCode", checkCode);
        params.put("passwd", AccountCodec.encode(password));
        HttpRequestHelper.sendRequest(1, RingUrls.passwordReset, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestResetPasswordCode(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // Same shape as requestRegisterCode but sent to passwordResetCode.
        params.put("phoneNumber", AccountCodec.encode(phone));
        HttpRequestHelper.sendRequest(1, RingUrls.passwordResetCode, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestDiyRingsByUrl(String url, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("is_diy", "1");
        // Both branches of the condition produce the same string as url, so the request always
        // goes to url with ?is_diy=1 appended, even when url is a caller-built address other than
        // diyRingPage.
        HttpRequestHelper.sendRequest(0,
                (!TextUtils.isEmpty(url) && RingUrls.diyRingPage.equals(url)
                ? RingUrls.diyRingPage : url) + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void collectRing(String ringId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // Body-only request: the ringCollect URL has no query, so ringId travels in the JSON
        // alone.
        params.put("ringId", ringId);
        HttpRequestHelper.sendRequest(1, RingUrls.ringCollect, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void recommendRingToUser(String ringId, String toId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // Sends the same two fields as giftRingToUser. Only the endpoint differs between
        // recommending and gifting.
        params.put("ring_id", ringId);
        params.put("to_id", toId);
        HttpRequestHelper.sendRequest(1, RingUrls.ringRecommend, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void giftRingToUser(String ringId, String toId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("ring_id", ringId);
        params.put("to_id", toId);
        // The log joins both ids without a separator between ringId's value and the to_id label.
        Logger.logDebugTagged("debug", "ringId-->" + ringId + "to_id-->" + toId);
        HttpRequestHelper.sendRequest(1, RingUrls.ringGift, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void deleteRing(String ringId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("ringId", ringId);
        HttpRequestHelper.sendRequest(1, RingUrls.ringDelete, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void updateUserAvatar(String imageHash, String imageName, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // Goes through userUpdate with the image hash and name, the same pair of keys register
        // sends when creating an account.
        params.put("imageHash", imageHash);
        params.put("imageName", imageName);
        String url = RingUrls.userUpdate;
        Logger.logDebugTagged("debug", "拍照-->" + url + toJson(params));
        HttpRequestHelper.sendRequest(1, url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestPhoneLookup(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // The encoded phone is sent under the key no, not phno as in the carrier calls.
        params.put("no", AccountCodec.encode(phone));
        params.put("phone_type", "1");
        HttpRequestHelper.sendRequest(0, RingUrls.phoneLookup + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestUserInfo(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("userId", userId);
        HttpRequestHelper.sendRequest(0, RingUrls.userInfo + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestUserRingList(String url, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // The condition yields userRingList only when url already equals it, so the URL sent is
        // always url itself. url must be non-null for equals. No fields are added, so the body is
        // {}.
        HttpRequestHelper.sendRequest(0,
                url.equals(RingUrls.userRingList) ? RingUrls.userRingList : url, null,
                toJson(params).getBytes(), listener, errorListener);
    }

    public void queryRingOrder(String bid, String rid, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // bid and rid appear both in the query and in the body, following the usual pattern.
        params.put("bid", bid);
        params.put("rid", rid);
        HttpRequestHelper.sendRequest(0, RingUrls.ringOrderQuery + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestWithdrawInfo(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("u", userId);
        // The full URL is built once, so the logged string matches exactly what is sent.
        String url = RingUrls.withdrawInfo + buildQuery(params);
        Logger.logDebugTagged("debug", "提现url--===>" + url);
        HttpRequestHelper.sendRequest(0, url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestWalletBalance(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("u", userId);
        HttpRequestHelper.sendRequest(0, RingUrls.walletBalance + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void reportRing(String ringId, String contentType, String remarks, int reportType, String userId,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // reportType is converted to text. The other fields are sent as given, in the body only.
        params.put("ringId", ringId);
        params.put("contentType", contentType);
        params.put("remarks", remarks);
        params.put("reportType", "" + reportType);
        params.put("userId", userId);
        HttpRequestHelper.sendRequest(1, RingUrls.ringReport, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void createOrder(String name, int orderType, String bid, int type, int plat, String cid, int pid,
            int count, int payType, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Logs twice: once before any field is set, and once with the finished body.
        Logger.logDebugTagged("debug", "创建订单url--===>");
        Map<String, String> params = newParams();
        // name is passed through FormatUtils.escapeJson before it is put, and toJson escapes every
        // value again when the body is built.
        params.put("name", FormatUtils.escapeJson(name));
        params.put("ot", "" + orderType);
        params.put("bid", bid);
        params.put("t", "" + type);
        params.put("plat", "" + plat);
        params.put("cid", cid);
        params.put("pid", "" + pid);
        params.put("n", "1");
        params.put("pt", "" + payType);
        String url = RingUrls.orderCreate;
        Logger.logDebugTagged("debug", "创建订单url--===>" + toJson(params));
        HttpRequestHelper.sendRequest(1, url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void createWechatOrder(String name, int orderType, String bid, int type, int plat, String cid, int pid,
            String ip, int payType, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Logger.logDebugTagged("debug", "创建订单url--===>");
        Map<String, String> params = newParams();
        // Same fields as createOrder, except the caller's ip replaces the n field. It uses the
        // same orderCreate endpoint.
        params.put("name", FormatUtils.escapeJson(name));
        params.put("ot", "" + orderType);
        params.put("bid", bid);
        params.put("t", "" + type);
        params.put("plat", "" + plat);
        params.put("cid", cid);
        params.put("pid", "" + pid);
        params.put("ip", ip);
        params.put("pt", "" + payType);
        String url = RingUrls.orderCreate;
        Logger.logDebugTagged("debug", "创建微信订单url--===>" + toJson(params));
        HttpRequestHelper.sendRequest(1, url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void createWithdrawOrder(String name, int orderType, String bid, int type, int plat, String cid, int pid,
            int payType, String bankName, String bankAccount, HttpRequestHelper.ResponseListener<String> listener,
            HttpError errorListener) {
        Logger.logDebugTagged("debug", "提现url--===>");
        Map<String, String> params = newParams();
        params.put("name", FormatUtils.escapeJson(name));
        params.put("ot", "" + orderType);
        params.put("bid", bid);
        params.put("t", "" + type);
        params.put("plat", "" + plat);
        params.put("cid", cid);
        params.put("pid", "" + pid);
        params.put("pt", "" + payType);
        // bank name and bank account are concatenated with an empty string, so null arguments are
        // sent as the text null rather than dropped.
        params.put("bn", "" + bankName);
        params.put("ba", "" + bankAccount);
        String url = RingUrls.orderCreate;
        Logger.logDebugTagged("debug", "提现url--===>" + toJson(params));
        HttpRequestHelper.sendRequest(1, url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void createRewardOrder(String name, int orderType, String bid, int type, int plat, String cid,
            String rid, String sid, double unitPrice, int payType, HttpRequestHelper.ResponseListener<String> listener,
            HttpError errorListener) {
        Logger.logDebugTagged("debug", "提现url--===>");
        Map<String, String> params = newParams();
        params.put("name", FormatUtils.escapeJson(name));
        params.put("ot", "" + orderType);
        params.put("bid", bid);
        params.put("t", "" + type);
        params.put("plat", "" + plat);
        params.put("cid", cid);
        params.put("rid", rid);
        params.put("sid", sid);
        // unitPrice becomes text through double concatenation: 1.5 gives 1.5 and 2 gives 2.0, so
        // whole prices are always sent with a trailing .0.
        params.put("up", "" + unitPrice);
        params.put("pt", "" + payType);
        String url = RingUrls.orderCreate;
        Logger.logDebugTagged("debug", "打赏url--===>" + url + "-->" + toJson(params));
        HttpRequestHelper.sendRequest(1, url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void saveShareInfo(String ringInfo, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        newParams().put("ringInfo", ringInfo);
        // The body is ringInfo's own bytes, not JSON from toJson. It goes to a fixed absolute
        // address rather than a RingUrls entry. getBytes uses the platform default charset.
        HttpRequestHelper.sendRequest(1, "https://api.example/share/test/saveinfo.php", null, ringInfo.getBytes(), listener, errorListener);
    }

    public void requestDetailById(String id, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // id appears in both the query and the JSON body.
        params.put("id", id);
        HttpRequestHelper.sendRequest(0, RingUrls.detailById + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestFollowList(String userId, int type, int pageIndex, int pageSize,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // type 0 asks for fans. Any other value, including negatives, asks for notice.
        if (type == 0) {
            params.put("type", "fans");
        } else {
            params.put("type", "notice");
        }
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        params.put("userId", "" + userId);
        HttpRequestHelper.sendRequest(0, RingUrls.userFollowList + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestWithdrawRecords(String userId, int page, int pageSize,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // u, p and n are the short keys that the withdraw-record and trade-record calls share. A
        // null userId is sent as the text null through concatenation.
        params.put("u", "" + userId);
        params.put("p", "" + page);
        params.put("n", "" + pageSize);
        String url = RingUrls.withdrawRecords + buildQuery(params);
        Logger.logDebugTagged("debug", "提现记录url-->" + url);
        HttpRequestHelper.sendRequest(0, url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestTradeRecords(String userId, int page, int pageSize,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // Same shape as requestWithdrawRecords, pointed at tradeRecords.
        params.put("u", "" + userId);
        params.put("p", "" + page);
        params.put("n", "" + pageSize);
        String url = RingUrls.tradeRecords + buildQuery(params);
        Logger.logDebugTagged("debug", "交易记录url-->" + url);
        HttpRequestHelper.sendRequest(0, url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void cancelFollow(String noticeId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // Sends only noticeId. followUser sends the same field, and the endpoint is what separates
        // cancelling from adding.
        params.put("noticeId", noticeId);
        HttpRequestHelper.sendRequest(1, RingUrls.followCancel, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void followUser(String noticeId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("noticeId", noticeId);
        HttpRequestHelper.sendRequest(1, RingUrls.followAdd, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestUserDynamics(String userId, int type, int pageIndex, int pageSize,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // type 0 maps to all, and anything else maps to main.
        if (type == 0) {
            params.put("type", "all");
        } else {
            params.put("type", "main");
        }
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        params.put("userId", "" + userId);
        HttpRequestHelper.sendRequest(0, RingUrls.userDynamicList + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestComments(String targetId, int pageIndex, int pageSize, int type,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // All four fields are numbers or ids as text, sent in both query and body.
        params.put("targetId", targetId);
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        params.put("type", "" + type);
        HttpRequestHelper.sendRequest(0, RingUrls.commentList + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void addComment(String targetId, String fromId, String toId, String content, int type,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // fromId, toId and content pass through empty-string concatenation, so a null becomes the
        // text null. targetId is put as given.
        params.put("targetId", targetId);
        params.put("fromId", "" + fromId);
        params.put("toId", "" + toId);
        params.put("content", "" + content);
        params.put("type", "" + type);
        HttpRequestHelper.sendRequest(1, RingUrls.commentAdd, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void deleteComment(String targetId, String fromId, String toId, String key,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // Same key pattern as addComment, with the comment identified by key instead of content.
        params.put("targetId", targetId);
        params.put("fromId", "" + fromId);
        params.put("toId", "" + toId);
        params.put("key", "" + key);
        HttpRequestHelper.sendRequest(1, RingUrls.commentDelete, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void reportRingPlay(String ringId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // Only ringId is sent, in the body, to ringPlay.
        params.put("ringId", ringId);
        HttpRequestHelper.sendRequest(1, RingUrls.ringPlay, null, toJson(params).getBytes(), listener, errorListener);
    }

    /**
     * This upload bypasses HttpRequestHelper. The body is serialized by Gson, so array-shaped
     * values stay plain strings, unlike with toJson.
     */
    public void uploadRing(String filePath, String fileName, String coverUrl, String ringName, String singerName,
            String ext, String price, String duration, String remarks, String tagId, String isOriginal,
            String diyType, String category, HttpRequestHelper.ResponseListener<String> listener,
            HttpError errorListener) {
        Map<String, String> params = newParams();
        // The hash is the md5 hex of the whole file read into memory, so the file is fully loaded
        // before the request is built.
        params.put("hash", SignUtils.md5Hex(StoragePaths.readFileBytes(filePath)));
        params.put("ringName", ringName);
        // singerName is forced to an empty string so the key survives Gson, which leaves out null
        // values by default. Other null fields, such as remarks, are dropped from the body
        // instead.
        if (TextUtils.isEmpty(singerName)) {
            params.put("singerName", "");
        } else {
            params.put("singerName", singerName);
        }
        params.put("ext", ext);
        params.put("price", price);
        params.put("duration", duration);
        params.put("remarks", remarks);
        params.put("tagId", tagId);
        params.put("isOriginal", isOriginal);
        params.put("diy-type", diyType);
        params.put("category", category);
        params.put("plat", "3");
        // coverurl and filename go through empty-string concatenation, so a null there is sent as
        // the text null rather than omitted.
        params.put("coverurl", "" + coverUrl);
        params.put("filename", "" + fileName);
        String json = new Gson().toJson(params);
        // Queued through NetInit with NetApi.postString. The ComCallback results are relayed to
        // the same listener type the other methods use, so callers handle both paths alike.
        NetInit.enqueue(NetApi.postString(RingUrls.ringUpload, json,
                new ComCallback() {
            @Override
            public void onFailure(String message, int code) {
                // Failures reach onError with code 0 rather than the code ComCallback receives.
                // Both callbacks do nothing when listener is null.
                if (listener != null) {
                    listener.onError(0, message, errorListener);
                }
            }

            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.onSuccess(response, errorListener);
                }
            }
        }));
    }

    public void requestActivityInfo(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("id", "2018");
        // id is a fixed literal, so every call asks for the same activity record.
        HttpRequestHelper.sendRequest(0, RingUrls.activityInfo + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestBackgrounds(String ctype, String bgid, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("bgid", bgid);
        params.put("ctype", ctype);
        // bgid and ctype are sent as given in both query and body.
        HttpRequestHelper.sendRequest(0, RingUrls.backgroundList + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestDefaultBackgrounds(String ctype, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Delegates with a fixed bgid, so it shares requestBackgrounds' query-plus-body layout.
        requestBackgrounds(ctype, "12", listener, errorListener);
    }

    public void requestDiySquare(String order, String pageSize, String pageIndex,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("order", order);
        params.put("pageSize", pageSize);
        params.put("pageIndex", pageIndex);
        // The URL is built once, so the logged value matches the request.
        String url = RingUrls.diySquare + buildQuery(params);
        Logger.logDebugTagged("debug", "diy广场最新最热url-->" + url);
        HttpRequestHelper.sendRequest(0, url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void bindPushId(String pushId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // The push id is sent as given under jpush_id, in the body only.
        params.put("jpush_id", pushId);
        HttpRequestHelper.sendRequest(1, RingUrls.pushIdBind, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void unbindPushId(String pushId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        HttpRequestHelper.sendRequest(1, RingUrls.pushIdUnbind, null, toJson(params).getBytes(), listener, errorListener);
    }

    /**
     * Signs the user out: the server ends the session the request's headers carry. key is not read.
     */
    public void requestPing(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        HttpRequestHelper.sendRequest(1, RingUrls.userLogout, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void checkUploadSession(String uploadSession, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // uploadSession is sent as given, in the body only.
        params.put("uploadSession", uploadSession);
        HttpRequestHelper.sendRequest(1, RingUrls.uploadSessionCheck, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestCrbtStatus(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // phone is sent as given, without AccountCodec, unlike requestPhoneNumber.
        params.put("phno", phone);
        params.put("plat", "9");
        params.put("phone_type", "1");
        HttpRequestHelper.sendRequest(0, RingUrls.ctmCrbtStatus + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void openCtmCrbt(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Fields are split three ways. plat goes in the query from its own map, phno and
        // phone_type go in the JSON body, and the stored ctm_crbt_token goes in a tk header.
        // Concatenation with an empty string sends the text null if the stored value is null.
        Map<String, String> params = newParams();
        params.put("phno", phone);
        params.put("phone_type", "1");
        Map<String, String> query = newParams();
        query.put("plat", "9");
        Map<String, String> headers = newParams();
        headers.put("tk",
                ""
                + CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "ctm_crbt_token"));
        HttpRequestHelper.sendRequest(1, RingUrls.ctmCrbtOpen + buildQuery(query), headers, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestCtmCode(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("phno", phone);
        Map<String, String> query = newParams();
        query.put("plat", "9");
        // phone_type is added to the body map after the query map is made. The maps are separate,
        // so it lands only in the body. Unlike openCtmCrbt, there is no tk header.
        params.put("phone_type", "1");
        HttpRequestHelper.sendRequest(1, RingUrls.ctmCrbtCode + buildQuery(query), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void orderCtmRing(String phone, String ringId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> query = newParams();
        query.put("plat", "9");
        Map<String, String> params = newParams();
        // The body key is lower-case ringid here, unlike the ringId key used elsewhere. The query
        // carries only plat, and the token goes in tk as in openCtmCrbt.
        params.put("ringid", ringId);
        Map<String, String> headers = newParams();
        headers.put("tk",
                ""
                + CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "ctm_crbt_token"));
        params.put("phno", phone);
        params.put("phone_type", "1");
        HttpRequestHelper.sendRequest(1, RingUrls.ctmCrbtOrder + buildQuery(query), headers, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestOAuthAuthorize(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // state is the md5 hex of a random double in the range 0 to 1000, printed as text. A new
        // value is made on every call, including in requestOAuthToken and requestOAuthUserInfo.
        // These OAuth calls send no body.
        params.put("state", SignUtils.md5Hex(String.valueOf(new SecureRandom().nextDouble() * 1000.0)));
        params.put("redirect_uri", "url");
        HttpRequestHelper.sendRequest(0, RingUrls.oauthAuthorize + buildQuery(params), null, null, listener, errorListener);
    }

    public void requestOAuthToken(String code, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("state", SignUtils.md5Hex(String.valueOf(new SecureRandom().nextDouble() * 1000.0)));
        params.put("redirect_uri", "url");
        // Builds its own fresh state rather than reusing one from requestOAuthAuthorize. The
        // authorization code travels in the query.
        params.put("code", code);
        HttpRequestHelper.sendRequest(0, RingUrls.oauthToken + buildQuery(params), null, null, listener, errorListener);
    }

    public void requestOAuthUserInfo(String accessToken, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("state", SignUtils.md5Hex(String.valueOf(new SecureRandom().nextDouble() * 1000.0)));
        params.put("redirect_uri", "url");
        // The access token is placed in the query string, not in a header.
        params.put("access_token", accessToken);
        HttpRequestHelper.sendRequest(0, RingUrls.oauthUserInfo + buildQuery(params), null, null, listener, errorListener);
    }

    /**
     * addDeviceParams runs after the caller's fields. Every front request carries the X-Front-Id
     * header with value 3.
     */
    public void frontLogin(String tokenId, String openId, String appId,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("open_id", openId);
        params.put("app_id", appId);
        params.put("token_id", tokenId);
        RequestHelper.addDeviceParams(params);
        Map<String, String> headers = newParams();
        headers.put("X-Front-Id", "3");
        HttpRequestHelper.sendRequest(1, RingUrls.frontLogin, headers, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestFrontPage(String pageIndex, String pageSize, String appId,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("page_index", pageIndex);
        params.put("app_id", appId);
        params.put("page_size", pageSize);
        // Device fields are merged into the map used for the query, since this call sends no body.
        RequestHelper.addDeviceParams(params);
        Map<String, String> headers = newParams();
        headers.put("X-Front-Id", "3");
        HttpRequestHelper.sendRequest(0, RingUrls.frontList + buildQuery(params), headers, null, listener, errorListener);
    }

    public void requestFrontInfo(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // Only device fields go in the query. If addDeviceParams adds nothing, buildQuery leaves
        // the URL bare.
        RequestHelper.addDeviceParams(params);
        Map<String, String> headers = newParams();
        headers.put("X-Front-Id", "3");
        HttpRequestHelper.sendRequest(0, RingUrls.frontInfo + buildQuery(params), headers, null, listener, errorListener);
    }

    public void verifyPhoneCode(String phone, String code, String type,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("t", "" + type);
        // Body-only. The encoded phone and the code travel in JSON, and t carries the caller's
        // type text.
        params.put("phno", AccountCodec.encode(phone));
        params.put("code", code);
        params.put("phone_type", "1");
        HttpRequestHelper.sendRequest(1, RingUrls.crbtVerifyCode, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestTabs(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // phone_type here is the slot index, not the constant 1 other calls send. The request has
        // no body.
        params.put("phone_type", "" + ImsiUtils.getSimSlotIndexWithPref(KGRingApplication.getMyApplication().getApplication().getApplicationContext()));
        HttpRequestHelper.sendRequest(0, RingUrls.tabList + buildQuery(params), null, null, listener, errorListener);
    }

    public void requestTabContent(String type, String pageId, String pageSize,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("type", type);
        params.put("phone_type", "" + ImsiUtils.getSimSlotIndexWithPref(KGRingApplication.getMyApplication().getApplication().getApplicationContext()));
        params.put("page_id", pageId);
        params.put("page_size", "" + pageSize);
        // This put writes the same key again with a freshly read value, so the map still holds one
        // phone_type.
        params.put("phone_type", "" + ImsiUtils.getSimSlotIndexWithPref(KGRingApplication.getMyApplication().getApplication().getApplicationContext()));
        HttpRequestHelper.sendRequest(0, RingUrls.tabContent + buildQuery(params), null, null, listener, errorListener);
    }

    public void requestTabContentByUrl(String type, String pageId, String nextUrl,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("type", "" + type);
        params.put("page_id", pageId);
        params.put("page_size", "10");
        params.put("phone_type", "" + ImsiUtils.getSimSlotIndexWithPref(KGRingApplication.getMyApplication().getApplication().getApplicationContext()));
        HttpRequestHelper.sendRequest(0,
                !TextUtils.isEmpty(nextUrl) && !nextUrl.equals("null") ? nextUrl : RingUrls.tabContentMore + buildQuery(params), null,
                null, listener, errorListener);
    }

    public void requestMessageUpdateTime(String type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("type", type);
        // type is sent in both query and body. The URL is logged with the untagged
        // Logger.logDebug.
        String url = RingUrls.messageUpdateTime + buildQuery(params);
        Logger.logDebug("更新获取消息的更新时间-->"
                + url);
        HttpRequestHelper.sendRequest(0, url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void reportCrbtOperation(int opType, String phone, String resCode, String errorMsg, String prodId,
            boolean summary, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("op_type", "" + opType);
        // Each optional text field is normalized so its key is always present, holding an empty
        // string instead of null. The body shape therefore never depends on which values the
        // caller had. Example: phone null and resCode 000 give phno empty and rescode 000.
        if (TextUtils.isEmpty(phone)) {
            params.put("phno", "");
        } else {
            params.put("phno", phone);
        }
        params.put("phone_type", "1");
        params.put("plat", "9");
        params.put("t", "" + ImsiUtils.getSimSlotIndexWithPref(KGRingApplication.getMyApplication().getApplication().getApplicationContext()));
        if (TextUtils.isEmpty(resCode)) {
            params.put("rescode", "");
        } else {
            params.put("rescode", resCode);
        }
        if (TextUtils.isEmpty(errorMsg)) {
            params.put("error_msg", "");
        } else {
            params.put("error_msg", errorMsg);
        }
        // app_ver comes from the version name here, while checkAppUpdate sends the version code
        // under the same key.
        String versionName = KGRingApplication.getMyApplication().getVersionName();
        if (TextUtils.isEmpty(versionName)) {
            params.put("app_ver", "");
        } else {
            params.put("app_ver", versionName);
        }
        if (TextUtils.isEmpty(prodId)) {
            params.put("prod_id", "");
        } else {
            params.put("prod_id", prodId);
        }
        params.put("remarks", "");
        // summary_type is the one optional key: it is absent unless summary is true.
        if (summary) {
            params.put("summary_type", "1");
        }
        HttpRequestHelper.sendRequest(1, RingUrls.crbtOpLog, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestMessages(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> headers = newParams();
        // The build type follows Logger.isEnabled.
        String buildType = "release";
        if (Logger.isEnabled()) {
            buildType = "debug";
        } else {
            headers.put("X-API-ID",
                    "android/" + KGRingApplication.getMyApplication().getVersionName() + "/"
                    + KGRingApplication.getMyApplication().getChannelID() + "/release");
        }
        // This put always runs after the branch above and replaces the header set there, so the
        // header sent uses CommonUtils.getVersionName and the build type chosen above.
        headers.put("X-API-ID",
                "android/" + CommonUtils.getVersionName() + "/" + KGRingApplication.getMyApplication().getChannelID() + "/"
                + buildType);
        Map<String, String> params = newParams();
        // max_timestamp is read from the provider preferences under max_timestamp_tag, and 0 is
        // sent when nothing is stored.
        params.put("max_timestamp",
                "" + ProviderPrefs.of(PrefKeys.commonUri).getInt("max_timestamp_tag", 0));
        // Only the query carries fields. The body is null, and the header map holding X-API-ID is
        // passed per request.
        HttpRequestHelper.sendRequest(0, RingUrls.messages + buildQuery(params), headers, null, listener, errorListener);
    }

    public void requestBanners(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // type is fixed at 2 and sent in both query and body.
        params.put("type", "2");
        HttpRequestHelper.sendRequest(0, RingUrls.bannerList + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestAppConfig(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // No params map: the URL is bare, and there is no body and no extra header.
        HttpRequestHelper.sendRequest(0, RingUrls.appConfig, null, null, listener, errorListener);
    }

    public void requestVideoHome(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // The map stays empty, so the body is {} and the URL has no query.
        HttpRequestHelper.sendRequest(0, RingUrls.videoHome, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void likeVideo(String itemId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // likeVideo and unlikeVideo send the same item_id body. Only the endpoint differs.
        params.put("item_id", itemId);
        HttpRequestHelper.sendRequest(1, RingUrls.videoLike, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void unlikeVideo(String itemId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("item_id", itemId);
        HttpRequestHelper.sendRequest(1, RingUrls.videoUnlike, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestHotVideos(String pageSize, String pageId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // is_hot is fixed at 1. requestVideos sends the same paging keys without is_hot to
        // videoNewList.
        params.put("is_hot", "1");
        params.put("page_id", "" + pageId);
        params.put("page_size", "" + pageSize);
        HttpRequestHelper.sendRequest(0, RingUrls.videoList + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void setVideo(String destination, String itemId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // operator is the slot index read with the Application object itself as the Context.
        // platform is fixed at 3.
        params.put("operator", "" + ImsiUtils.getSimSlotIndexWithPref(KGRingApplication.getMyApplication().getApplication()));
        params.put("platform", "3");
        params.put("destination", "" + destination);
        params.put("item_id", itemId);
        HttpRequestHelper.sendRequest(1, RingUrls.videoSet, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestVideos(String pageSize, String pageId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("page_id", "" + pageId);
        params.put("page_size", "" + pageSize);
        HttpRequestHelper.sendRequest(0, RingUrls.videoNewList + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestCategoryRings(String ctid, String pageSize, String page,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Declared as a raw Map, so puts are not type-checked, and buildQuery and toJson receive
        // it through an unchecked conversion. t takes the value of ImsiUtils.getSimSlotParam.
        Map params = newParams();
        params.put("ctid", ctid);
        params.put("pn", pageSize);
        params.put("p", page);
        params.put("t", ImsiUtils.getSimSlotParam(KGRingApplication.getMyApplication().getApplication()));
        // 可选的筛选条件通过errorListener携带：[音质, 分类]，-1表示不筛选
        if (errorListener != null && errorListener.data != null && errorListener.data instanceof int[]) {
            int[] filters = (int[]) errorListener.data;
            // Arrays shorter than two elements are ignored entirely. Example: data {3, -1} adds
            // tone_quality=3 and no category, and {-1, -1} adds neither.
            if (filters.length >= 2) {
                int toneQuality = filters[0];
                int category = filters[1];
                if (toneQuality != -1) {
                    params.put("tone_quality", String.valueOf(toneQuality));
                }
                if (category != -1) {
                    params.put("category", String.valueOf(category));
                }
            }
        }
        HttpRequestHelper.sendRequest(0, RingUrls.categoryRingList + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void checkNickname(String nickname, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // nickname is sent as given, in the body only.
        params.put("nickname", nickname);
        HttpRequestHelper.sendRequest(1, RingUrls.nicknameCheck, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void loginThird(String kugouId, String userId, String password, String oauthType, String accessToken,
            String head, String nickname, String sex, String phone,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // Every key is always present, holding an empty string when its argument is empty.
        // user_id, password, access_token and phone pass through AccountCodec, while the remaining
        // fields go as given.
        if (TextUtils.isEmpty(kugouId)) {
            params.put("kugou_id", "");
        } else {
            params.put("kugou_id", kugouId);
        }
        if (TextUtils.isEmpty(userId)) {
            params.put("user_id", "");
        } else {
            params.put("user_id", AccountCodec.encode(userId));
        }
        if (TextUtils.isEmpty(password)) {
            params.put("password", "");
        } else {
            params.put("password", AccountCodec.encode(password));
        }
        if (TextUtils.isEmpty(oauthType)) {
            params.put("oauth_type", "");
        } else {
            params.put("oauth_type", "" + oauthType);
        }
        if (TextUtils.isEmpty(accessToken)) {
            params.put("access_token", "");
        } else {
            params.put("access_token", AccountCodec.encode(accessToken));
        }
        if (TextUtils.isEmpty(head)) {
            params.put("head", "");
        } else {
            params.put("head", head);
        }
        if (TextUtils.isEmpty(nickname)) {
            params.put("nickname", "");
        } else {
            params.put("nickname", nickname);
        }
        if (TextUtils.isEmpty(sex)) {
            params.put("sex", "");
        } else {
            params.put("sex", sex);
        }
        if (TextUtils.isEmpty(phone)) {
            params.put("phone", "");
        } else {
            params.put("phone", AccountCodec.encode(phone));
        }
        // Device fields are merged after the normalized fields, as in login.
        RequestHelper.addDeviceParams(params);
        HttpRequestHelper.sendRequest(1, RingUrls.thirdLogin, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestBindPhoneCode(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // An empty phone is sent as an empty string instead of being encoded. bindPhone, by
        // contrast, always encodes its phone.
        if (TextUtils.isEmpty(phone)) {
            params.put("phone", "");
        } else {
            params.put("phone", AccountCodec.encode(phone));
        }
        HttpRequestHelper.sendRequest(1, RingUrls.bindPhoneCode, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void bindPhone(String phone, String code, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("phone", AccountCodec.encode(phone));
        params.put("code", code);
        HttpRequestHelper.sendRequest(1, RingUrls.bindPhone, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void checkThirdAccount(String userId, String oauthType, String accessToken, String kugouId, int needList,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // Unlike loginThird, empty optional values are left out of the map rather than sent empty.
        // user_id is always passed through AccountCodec, even when it is empty.
        params.put("user_id", AccountCodec.encode(userId));
        params.put("oauth_type", "" + oauthType);
        params.put("need_list", String.valueOf(needList));
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("access_token", AccountCodec.encode(accessToken));
        }
        if (!TextUtils.isEmpty(kugouId)) {
            params.put("kugou_id", kugouId);
        }
        RequestHelper.addDeviceParams(params);
        HttpRequestHelper.sendRequest(1, RingUrls.thirdAccountCheck, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void setPassword(String phone, String code, String password,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // Uses the keys phone, code and password, where resetPassword uses phoneNumber, checkCode
        // and passwd.
        params.put("phone", AccountCodec.encode(phone));
        params.put("code", code);
        params.put("password", AccountCodec.encode(password));
        HttpRequestHelper.sendRequest(1, RingUrls.passwordSet, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestFollowCount(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // type is fixed to notice, the value requestFollowList sends for any nonzero type.
        params.put("type", "notice");
        params.put("userId", "" + userId);
        HttpRequestHelper.sendRequest(0, RingUrls.followCount + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void checkPhoneBound(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // phone is sent as given, without AccountCodec.
        params.put("phone", phone);
        HttpRequestHelper.sendRequest(1, RingUrls.phoneBindCheck, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestRingCategoriesByUrl(Context context, String nextUrl,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        String url;
        // With no nextUrl, ring_type from ImsiUtils.getSimSlotParamAlt goes in the query and the
        // body. With a nextUrl, the map stays empty, so the body is {}.
        if (TextUtils.isEmpty(nextUrl)) {
            params.put("ring_type", "" + ImsiUtils.getSimSlotParamAlt(context));
            url = RingUrls.ringCategory + buildQuery(params);
        } else {
            url = nextUrl;
        }
        HttpRequestHelper.sendRequest(0, url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestSearchSuggest(String key, String amount, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("amount", amount);
        try {
            // The key is percent-encoded because buildQuery does not encode, and the same encoded
            // text also ends up in the JSON body. UTF-8 is a charset every Java platform must
            // support, so the catch branch is not reached in practice.
            params.put("key", URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            params.put("key", key);
            e.printStackTrace();
        }
        // The base URL is read from RingUrls.getPrefs() at call time rather than from a static
        // field.
        HttpRequestHelper.sendRequest(0, RingUrls.getPrefs().getSearchKeywordsUrl() + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestBankList(String unused, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        HttpRequestHelper.sendRequest(0, RingUrls.bankList, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestIncomeByUrl(String nextUrl, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        String url;
        // Without nextUrl, the first-page fields go only in the JSON body, because incomeList gets
        // no query. With nextUrl, the body is {}.
        if (TextUtils.isEmpty(nextUrl)) {
            params.put("page_id", "0");
            params.put("page_size", "10");
            url = RingUrls.incomeList;
        } else {
            url = nextUrl;
        }
        HttpRequestHelper.sendRequest(0, url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void withdrawToBank(int priceId, String cofferId, String name, String bankCardNo, String bankId,
            String bankBranchName, String cityCode, String email, String phone, String identityCard,
            String identityCardFront, String identityCardFrontMd5, String identityCardBack,
            String identityCardBackMd5, HttpRequestHelper.ResponseListener<String> listener,
            HttpError errorListener) {
        Map<String, String> params = newParams();
        // order_name, order_type, platform and pay_type are fixed literals. operator and
        // channel_id are read from the app at call time.
        params.put("order_name", "银行卡提现");
        params.put("order_type", "2");
        params.put("operator", "" + ImsiUtils.getSimSlotIndexWithPref(KGRingApplication.getMyApplication().getApplication()));
        params.put("platform", "3");
        params.put("channel_id", "" + KGRingApplication.getMyApplication().getChannelID());
        params.put("pay_type", "6");
        params.put("price_id", "" + priceId);
        // coffer_id is the only field omitted when empty. Every other optional field is sent,
        // holding an empty string when missing.
        if (!TextUtils.isEmpty(cofferId)) {
            params.put("coffer_id", "" + cofferId);
        }
        if (TextUtils.isEmpty(name)) {
            params.put("name", "");
        } else {
            params.put("name", "" + name);
        }
        if (TextUtils.isEmpty(bankCardNo)) {
            params.put("bank_card_no", "");
        } else {
            params.put("bank_card_no", "" + bankCardNo);
        }
        if (TextUtils.isEmpty(bankId)) {
            params.put("bank_id", "");
        } else {
            params.put("bank_id", "" + bankId);
        }
        if (TextUtils.isEmpty(bankBranchName)) {
            params.put("bank_branch_name", "");
        } else {
            params.put("bank_branch_name", "" + bankBranchName);
        }
        // city_code falls back to 0 rather than an empty string.
        if (TextUtils.isEmpty(cityCode)) {
            params.put("city_code", "0");
        } else {
            params.put("city_code", "" + cityCode);
        }
        if (TextUtils.isEmpty(email)) {
            params.put("email", "");
        } else {
            params.put("email", "" + email);
        }
        if (TextUtils.isEmpty(phone)) {
            params.put("phone", "");
        } else {
            params.put("phone", "" + phone);
        }
        if (TextUtils.isEmpty(identityCard)) {
            params.put("identity_card", "");
        } else {
            params.put("identity_card", "" + identityCard);
        }
        if (TextUtils.isEmpty(identityCardFront)) {
            params.put("identity_card_front", "");
        } else {
            params.put("identity_card_front", "" + identityCardFront);
        }
        if (TextUtils.isEmpty(identityCardBack)) {
            params.put("identity_card_back", "");
        } else {
            params.put("identity_card_back", "" + identityCardBack);
        }
        if (TextUtils.isEmpty(identityCardFrontMd5)) {
            params.put("identity_card_front_md5", "");
        } else {
            params.put("identity_card_front_md5", "" + identityCardFrontMd5);
        }
        if (TextUtils.isEmpty(identityCardBackMd5)) {
            params.put("identity_card_back_md5", "");
        } else {
            params.put("identity_card_back_md5", "" + identityCardBackMd5);
        }
        HttpRequestHelper.sendRequest(1, RingUrls.bankWithdraw, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestIncomeSummary(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // These summary and config calls send an empty map, so the body is {} and the URL has no
        // query.
        HttpRequestHelper.sendRequest(0, RingUrls.incomeSummary, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestWithdrawConfig(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        HttpRequestHelper.sendRequest(0, RingUrls.withdrawConfig, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestBoundBankCard(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        HttpRequestHelper.sendRequest(0, RingUrls.bankCardBound, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void addRingComment(String ringId, String content, String targetId, String toId, int type,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // ringId, content, targetId and toId pass through empty-string concatenation, so a null
        // becomes the text null. type is numeric text.
        params.put("ringId", "" + ringId);
        params.put("content", "" + content);
        params.put("targetId", "" + targetId);
        params.put("toId", "" + toId);
        params.put("type", String.valueOf(type));
        HttpRequestHelper.sendRequest(1, RingUrls.ringCommentAdd, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void removeComment(String commentId, int diyFlag, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("commentId", String.valueOf(commentId));
        // is_diy 0 is sent only when diyFlag is zero or negative. Positive flags omit the key.
        // String.valueOf on a null commentId gives the text null.
        if (diyFlag <= 0) {
            params.put("is_diy", "0");
        }
        HttpRequestHelper.sendRequest(1, RingUrls.commentRemove, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestRingComments(String targetId, int pageIndex, int pageSize, int type,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // Same four fields as requestComments, aimed at ringCommentList.
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("targetId", targetId);
        params.put("type", String.valueOf(type));
        HttpRequestHelper.sendRequest(0, RingUrls.ringCommentList + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestRecommendFeed(int pageIndex, int pageSize, String nextUrl,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        String url = RingUrls.recommendFeed + buildQuery(params);
        // nextUrl replaces the built first-page URL unless it is empty or the literal text null,
        // the same rule requestTabContentByUrl uses. The JSON body always holds the paging fields.
        HttpRequestHelper.sendRequest(0, !TextUtils.isEmpty(nextUrl) && !"null".equals(nextUrl) ? nextUrl : url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestDiyFeed(int pageIndex, int pageSize, String nextUrl,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("page_size", String.valueOf(pageSize));
        params.put("page_index", String.valueOf(pageIndex));
        String url = RingUrls.diyFeed + buildQuery(params);
        // Same selection between nextUrl and the first-page URL as requestRecommendFeed.
        HttpRequestHelper.sendRequest(0, !TextUtils.isEmpty(nextUrl) && !"null".equals(nextUrl) ? nextUrl : url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestUserFeed(String userId, int pageIndex, int pageSize, String nextUrl,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("page_size", String.valueOf(pageSize));
        params.put("page_index", String.valueOf(pageIndex));
        params.put("user_id", userId);
        String url = RingUrls.userFeed + buildQuery(params);
        // Adds user_id to the paging fields. A next-page URL still replaces the whole built URL.
        HttpRequestHelper.sendRequest(0, !TextUtils.isEmpty(nextUrl) && !"null".equals(nextUrl) ? nextUrl : url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestHotFeed(int pageIndex, int pageSize, String nextUrl,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        if (KGRingApplication.getMyApplication().isGuest()) {}
        // is_hot is sent as 1 on every call.
        params.put("is_hot", "" + 1);
        String url = RingUrls.hotFeed + buildQuery(params);
        HttpRequestHelper.sendRequest(0, !TextUtils.isEmpty(nextUrl) && !"null".equals(nextUrl) ? nextUrl : url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void checkAppUpdate(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("plat", "9");
        // app_ver is the numeric version code here. t is fixed at 1 rather than read from
        // ImsiUtils.
        params.put("app_ver", "" + KGRingApplication.getMyApplication().getVersionCode());
        params.put("t", "1");
        HttpRequestHelper.sendRequest(1, RingUrls.appUpdate + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void reportUser(String reportedUserId, String content, String reportType, String reportId, String objType,
            String imgUrl, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // All six keys are always present, and empty arguments become empty strings.
        if (TextUtils.isEmpty(reportedUserId)) {
            params.put("reported_user_id", "");
        } else {
            params.put("reported_user_id", reportedUserId);
        }
        if (TextUtils.isEmpty(content)) {
            params.put("content", "");
        } else {
            params.put("content", content);
        }
        if (TextUtils.isEmpty(reportType)) {
            params.put("report_type", "");
        } else {
            params.put("report_type", reportType);
        }
        if (TextUtils.isEmpty(reportId)) {
            params.put("report_id", "");
        } else {
            params.put("report_id", reportId);
        }
        if (TextUtils.isEmpty(objType)) {
            params.put("obj_type", "");
        } else {
            params.put("obj_type", objType);
        }
        if (TextUtils.isEmpty(imgUrl)) {
            params.put("img_url", "");
        } else {
            params.put("img_url", imgUrl);
        }
        HttpRequestHelper.sendRequest(1, RingUrls.userReport, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void checkCrbtRing(String ringId, boolean summary, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("plat", "9");
        params.put("t", "2");
        params.put("phone_type", "1");
        // Fixed t of 2, with the number from getUncPhoneNum as in requestPhoneRegion. summary_type
        // appears only when summary is true.
        params.put("phno", RingtonePrefs.getUncPhoneNum(KGRingApplication.getMyApplication().getApplication()));
        if (summary) {
            params.put("summary_type", "1");
        }
        params.put("ringId", ringId);
        HttpRequestHelper.sendRequest(0, RingUrls.crbtRingCheck + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestCrbtPackage(int type, int businessId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("plat", "9");
        params.put("t", "" + type);
        params.put("bid", "" + businessId);
        String url = RingUrls.crbtPackage;
        // Body-only. The logged value is the bare URL.
        Logger.logDebugTagged("debug", "url-->" + url);
        HttpRequestHelper.sendRequest(1, url, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestVideoDetail(String videoId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("video_id", "" + videoId);
        // The dateline must be in the map before signParams so the token covers it. The token is
        // added last, so it is not part of its own input.
        params.put("dateline", String.valueOf(System.currentTimeMillis() / 1000L));
        // SignUtils.signParams is a separate routine from this class's signParams. The resulting
        // token is then sent in both the query and the body.
        params.put("token", SignUtils.signParams(params));
        HttpRequestHelper.sendRequest(0, RingUrls.videoDetail + buildQuery(params), null, toJson(params).getBytes(), listener, errorListener);
    }

    public void bindKugouAccount(String kugouId, String secondAuth, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        // String.valueOf turns a null id into the text null. second_auth is added only when
        // non-empty, and the request goes to userUpdate like the profile edits.
        params.put("kugou_id", String.valueOf(kugouId));
        if (!TextUtils.isEmpty(secondAuth)) {
            params.put("second_auth", secondAuth);
        }
        HttpRequestHelper.sendRequest(1, RingUrls.userUpdate, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestSwitchConfig(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        HttpRequestHelper.sendRequest(0, RingUrls.switchConfig, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestAdConfig(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        HttpRequestHelper.sendRequest(0, RingUrls.adConfig, null, toJson(params).getBytes(), listener, errorListener);
    }

    // ========== 页面请求 ==========

    public void requestHotWords(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same endpoint as requestCityList, but with no op_type and no body.
        HttpRequestHelper.sendRequest(0, RingUrls.ringSearchRecommend, null, null, listener, errorListener);
    }

    /**
     * 首页推荐换一批：type为列表类型，firstRingId为当前第一首的id
     */
    public void requestRefreshList(int type, int firstRingId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("type", "" + type);
        params.put("ringId", "" + firstRingId);
        // Fields go only in the query. The body is null.
        HttpRequestHelper.sendRequest(0, RingUrls.ringIndexRecommend + buildQuery(params), null, null, listener, errorListener);
    }

    /**
     * 点赞铃声
     */
    public void requestFollow(String ringId, String ownerId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("ringId", ringId);
        params.put("diy_user_id", "" + ownerId);
        // Sends the same two fields as requestSendRing. The userThumbAdd endpoint is what
        // distinguishes the two.
        HttpRequestHelper.sendRequest(1, RingUrls.userThumbAdd, null, toJson(params).getBytes(), listener, errorListener);
    }

    /**
     * 取消点赞
     */
    public void requestSendRing(String ringId, String ownerId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("ringId", ringId);
        params.put("diy_user_id", "" + ownerId);
        // Mirrors requestFollow but is aimed at userThumbCancel.
        HttpRequestHelper.sendRequest(1, RingUrls.userThumbCancel, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void requestThumbTotal(String ringId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("ringId", ringId);
        // ringId goes only in the query. The body is null.
        HttpRequestHelper.sendRequest(0, RingUrls.userThumbTotal + buildQuery(params), null, null, listener, errorListener);
    }

    public void cancelCollectRing(String ringId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("ringId", ringId);
        // Counterpart of collectRing, using the userCollectionDelete endpoint.
        HttpRequestHelper.sendRequest(1, RingUrls.userCollectionDelete, null, toJson(params).getBytes(), listener, errorListener);
    }

    /**
     * 收藏列表，nextPage为空时取第一页
     */
    public void requestCollectionList(String nextPage, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        String url = TextUtils.isEmpty(nextPage) ? RingUrls.userCollectionGetList : nextPage;
        HttpRequestHelper.sendRequest(0, url, null, null, listener, errorListener);
    }

    public void requestCollectSongSheets(String pageSize, String pageIndex, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("pageSize", pageSize);
        params.put("pageIndex", pageIndex);
        // Paging goes only in the query, and there is no body.
        HttpRequestHelper.sendRequest(0, RingUrls.ringSongListFavorite + buildQuery(params), null, null, listener, errorListener);
    }

    public void collectSongSheet(String songListId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("song_list_id", songListId);
        // collectSongSheet and cancelCollectSongSheet send the same song_list_id body. Only the
        // endpoint differs.
        HttpRequestHelper.sendRequest(1, RingUrls.ringSongListCollect, null, toJson(params).getBytes(), listener, errorListener);
    }

    public void cancelCollectSongSheet(String songListId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("song_list_id", songListId);
        HttpRequestHelper.sendRequest(1, RingUrls.ringSongListCancelCollect, null, toJson(params).getBytes(), listener, errorListener);
    }

    /**
     * Reports a song sheet's share: type is the share target, songListId the sheet.
     */
    public void requestTransfer(String type, String songListId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("type", type);
        params.put("song_list_id", songListId);
        HttpRequestHelper.sendRequest(1, RingUrls.ringSongListShare, null, toJson(params).getBytes(), listener, errorListener);
    }

    /**
     * 某类消息的新消息（old为false）或更早的消息（old为true）
     */
    public void requestMessageList(String type, String pageIndex, String pageSize, boolean old,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("type", type);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        // old picks the endpoint. Paging and type go in the query, and there is no body.
        HttpRequestHelper.sendRequest(0, (old ? RingUrls.userMessageOld : RingUrls.userMessageNew) + buildQuery(params),
                null, null, listener, errorListener);
    }

    public void requestMessageOverview(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // This call and the four after it send no fields, no body and no extra headers.
        HttpRequestHelper.sendRequest(0, RingUrls.userMessageOverview, null, null, listener, errorListener);
    }

    public void requestKtvMessageCount(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        HttpRequestHelper.sendRequest(0, RingUrls.ktvMessageNewCount, null, null, listener, errorListener);
    }

    public void requestNewFansCount(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        HttpRequestHelper.sendRequest(0, RingUrls.userNoticeFansNewCount, null, null, listener, errorListener);
    }

    public void requestRecommendUsers(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        HttpRequestHelper.sendRequest(0, RingUrls.userNoticeRecommend, null, null, listener, errorListener);
    }

    public void requestUploadStatus(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        HttpRequestHelper.sendRequest(0, RingUrls.userDiyIsUploadedUser, null, null, listener, errorListener);
    }

    public void requestUserDiyRings(String userId, int type, int pageIndex, int pageSize,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("userId", "" + userId);
        params.put("type", "" + type);
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        // Fields go only in the query, with numbers turned into text by concatenation.
        HttpRequestHelper.sendRequest(0, RingUrls.userDiyUserRingList + buildQuery(params), null, null, listener, errorListener);
    }

    public void reportComment(String targetId, String reason, String type, String source, String commentId, String remarks,
            HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        Map<String, String> params = newParams();
        params.put("targetId", targetId);
        params.put("reason", reason);
        params.put("type", type);
        params.put("source", source);
        params.put("commentId", commentId);
        params.put("remarks", remarks);
        // All six fields are sent as given in the body. Unlike reportUser, null values are not
        // normalized to empty strings.
        HttpRequestHelper.sendRequest(1, RingUrls.ringCommentReport, null, toJson(params).getBytes(), listener, errorListener);
    }
}
