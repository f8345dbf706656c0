/* Stand-in for com.zhy okhttputils (not served by Maven Central): the members the app calls, handing on to OkHttp 3. */
package com.zhy.http.okhttp.https;

import com.zaltatro.android.ringtone.util.SignUtils;

import java.util.Map;

/**
 * Stand-in for com.zhy:okhttputils (not served): the callers take signParams(params) for the
 * request token of the app's API; it hands on to the app's signature.
 */
public class HttpsUtils {

    public static String signParams(Map<String, String> params) {
        return SignUtils.signParams(params);
    }
}
