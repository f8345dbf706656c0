/*
 * Looks up where a phone number is registered through an asynchronous HTTP request, and formats
 * 11-digit numbers for display.
 */
package com.zaltatro.android.ringtone.vshow.activity;

import android.text.TextUtils;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.Request;

public class PhoneLocator {


    public static void getLocation(String phone, final Callback cb) {

        // A null number returns without ever calling cb, so a caller waiting on the callback gets
        // no reply.
        if (phone == null) {
            return;
        }

        String url;
        Map<String, String> params = new HashMap<>();
        String format = phone.replace(" ","");
        Log.e("z","getLocation:"+ format);
        url = "http://mobsec-dianhua.baidu.com/dianhua_api/open/location?tel=" + format;
        // enqueue runs the request on OkHttp's own threads, and cb receives the response or the
        // failure there.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).get().build()).enqueue(cb);
    }

    public static String formatPhoneNumber(String phone) {
        // Only 11-character input is split 3-4-4, for example "12345678901" becomes
        // "123-4567-8901". Other values, null included, come back unchanged.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            phone = phone.substring(0, 3) + "-" + phone.substring(3, 7) + "-" + phone.substring(7);
        }
        return phone;
    }
}
