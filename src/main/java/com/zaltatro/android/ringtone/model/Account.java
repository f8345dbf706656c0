/*
 * Builds the JSON request bodies and the captcha address for a partner account. Every body starts
 * from base(), which puts the app id and the client time in seconds, and then adds the fields of
 * that call. The builders keep no state, so any Kugou instance gives the same result, and
 * JSONException passes to the caller.
 */
package com.zaltatro.android.ringtone.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accounts of partner services the user can sign in with.
 */
public class Account {

    /**
     * Request bodies of the partner music account (login, SMS code, token hand-off, user info).
     */
    public static class Kugou {

        public static final int APP_ID = 3116;

        /**
         * Fresh object on each call, so builders never share fields.
         */
        private JSONObject base() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("appid", APP_ID);
            // Integer division drops the milliseconds: 12,999 ms gives 12.
            json.put("clienttime", System.currentTimeMillis() / 1000);
            return json;
        }

        /**
         * With org.json, putting a null value removes the key, so a null argument leaves that
         * field out.
         */
        public String createPostLoginStr(String userName, String password) throws JSONException {
            JSONObject json = base();
            json.put("username", userName);
            json.put("pwd", password);
            return json.toString();
        }

        /** Login again with the captcha the server asked for. */
        public String createPostLoginStr(String userName, String password, String verifyKey, String verifyCode)
                throws JSONException {
            JSONObject json = base();
            json.put("username", userName);
            json.put("pwd", password);
            json.put("verifykey", verifyKey);
            json.put("verifycode", verifyCode);
            return json.toString();
        }

        public String createPostMobileCode(String mobile, int type) throws JSONException {
            JSONObject json = base();
            json.put("mobile", mobile);
            json.put("type", type);
            return json.toString();
        }

        public String createPostLoginBySms(String mobile, String code) throws JSONException {
            JSONObject json = base();
            json.put("mobile", mobile);
            json.put("code", code);
            return json.toString();
        }

        /**
         * Takes userId as a long and sends it under "userid"; createPostLoginByToken sends a
         * String under the same key.
         */
        public String createPostThirdToken(String token, long userId) throws JSONException {
            JSONObject json = base();
            json.put("token", token);
            json.put("userid", userId);
            return json.toString();
        }

        public String createPostLoginByToken(String thirdToken, String userId) throws JSONException {
            JSONObject json = base();
            json.put("third_token", thirdToken);
            json.put("userid", userId);
            return json.toString();
        }

        public String createPostUserInfo(String userId, String token) throws JSONException {
            JSONObject json = base();
            json.put("userid", userId);
            json.put("token", token);
            return json.toString();
        }

        /** The captcha image address for this app. */
        public String createGetVerifyCode(String url) {
            // The separator depends on whether url already has a query: no '?' gives "?appid=…",
            // otherwise "&appid=…". The values added are digits and fixed words, so none is
            // encoded.
            return url + (url.contains("?") ? "&" : "?") + "appid=" + APP_ID + "&type=LoginCheckCode&codetype=1"
                    + "&clienttime=" + System.currentTimeMillis() / 1000;
        }
    }
}
