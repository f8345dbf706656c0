/*
 * Forwards the OAuth authorize, token and user-info calls and the front login, page and info calls
 * unchanged to the object returned by getQueue(), so their results come back through the given
 * ResponseListener and HttpError. signParams is a separate static helper: it stamps a mutable
 * parameter map with a timestamp in seconds and an md5Hex digest token built from the other
 * parameters.
 */
package com.zaltatro.android.ringtone.http.api;

import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.SignUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Thin wrapper that forwards every call to the group's RingApi (the live-room login and list requests), under the tag passed to
 * the group.
 */
public class TokenRequest extends RequestGroup {

  public TokenRequest(String tag) {
    super(tag);
  }
  public void requestOAuthAuthorize(HttpRequestHelper.ResponseListener<String> responseListener, HttpError httperror) {
    getQueue().requestOAuthAuthorize(responseListener, httperror);
  }

  public void requestOAuthToken(String code, HttpRequestHelper.ResponseListener<String> responseListener,
      HttpError httperror) {
    getQueue().requestOAuthToken(code, responseListener, httperror);
  }

  public void requestOAuthUserInfo(String accessToken, HttpRequestHelper.ResponseListener<String> responseListener,
      HttpError httperror) {
    getQueue().requestOAuthUserInfo(accessToken, responseListener, httperror);
  }

  public void frontLogin(String tokenId, String openId, String appId, HttpRequestHelper.ResponseListener<String> responseListener,
      HttpError httperror) {
    getQueue().frontLogin(tokenId, openId, appId, responseListener, httperror);
  }

  public void requestFrontPage(String pageIndex, String pageSize, String appId, HttpRequestHelper.ResponseListener<String> responseListener,
      HttpError httperror) {
    getQueue().requestFrontPage(pageIndex, pageSize, appId, responseListener, httperror);
  }

  public void requestFrontInfo(HttpRequestHelper.ResponseListener<String> responseListener, HttpError httperror) {
    getQueue().requestFrontInfo(responseListener, httperror);
  }

  /**
   * 给参数添加dateline和token。token的算法为：把值不是[...]形式的参数拼成key+value后排序，
   * 首尾加上盐后拼接，将生成的字符串md5，结果作为token参数
   */
  public static void signParams(Map<String, String> params) {
    // dateline is added before the loop, so it is part of the digest. It holds whole seconds: for
    // example, 12345678 ms gives "12345".
    long timestamp = System.currentTimeMillis();
    params.put("dateline", String.valueOf(timestamp / 1000));
    List<String> keys = new ArrayList<String>();
    for (String key : params.keySet()) {
      // Values that start with [ and end with ] are left out of the digest. A null value is kept
      // and is concatenated as key + "null".
      if (params.get(key) != null
          && params.get(key).startsWith("[")
          && params.get(key).endsWith("]"))
        continue;
      keys.add(key + params.get(key));
    }
    // The sort runs on the joined key+value strings, not on the keys alone. For example, {b=2,
    // a=1, c=[x]} with dateline 12345 sorts to a1, b2, dateline12345, so the digest input is the
    // salt + "a1b2dateline12345" + the salt.
    Collections.sort(keys);
    StringBuilder build = new StringBuilder();
    build.append("YOUR_SIGN_SALT");
    for (String key : keys) {
      build.append(key);
    }
    build.append("YOUR_SIGN_SALT");
    String encodedStr = build.toString();
    encodedStr = SignUtils.md5Hex(encodedStr);
    // A token already present in the map went into the digest input before this put replaces it.
    params.put("token", encodedStr);
    Logger.logDebugTagged("http_volley", "token处理成功" + params.toString());
  }
}
