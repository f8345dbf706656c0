/*
 * Fetches system settings from the server and stores each returned name and body pair as a string
 * preference. The query carries the device brand and the SDK level. The response is parsed in the
 * callback, and each entry is written through CommonPrefs, so later reads of a setting come from
 * preferences rather than the network.
 */
package com.zaltatro.android.ringtone.app;

import android.os.Build;
import android.util.Log;

import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.PhoneHelper;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.framework.component.api.RingUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述:获取系统配置
 */

public class ConfigFetcher {

    /**
     * 获取系统配置并保存
     */
    public static void fetchAndShowNotices() {

        // first_p is the brand enum name and second_p is the SDK level as text, so 28 is sent as
        // "28"; the last two parameters are sent empty.
        Map<String, String> params = new HashMap<>();
        Log.e("z", "getConfig:" + PhoneHelper.getBrand().name());
        params.put("first_p", PhoneHelper.getBrand().name());  //手机型号
        params.put("second_p", "" + Build.VERSION.SDK_INT); //操作系统版本
        params.put("third_p", "");
        params.put("fourth_p", "");


        // The request is built and passed straight to enqueue.
        NetInit.enqueue(NetApi.get(RingUrls.ringSysSetting + RingApi.buildQuery(params), new ComCallback() {

            // Failures are ignored, so settings saved earlier stay as they were.
            @Override
            public void onFailure(String exception, int responseCode) {

            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject result_json = new JSONObject(json);
                    // The code expects a response object holding a data array of objects with name
                    // and body; a missing key throws before anything is saved.
                    JSONArray json_array = result_json.getJSONObject("response").getJSONArray("data");
                    int size = json_array.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject tempObj = json_array.getJSONObject(i);
                        String name = tempObj.getString("name");
                        String body = tempObj.getString("body");
                        // The setting's name is used as the preference key, so a repeated name
                        // keeps the last body. A bad entry in the middle of the array stops the
                        // loop, and the entries before it stay saved.
                        CommonPrefs.saveString(KGRingApplication.getContext(), name, body);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }));
    }
}
