/*
 * Fetches the video id set for a phone number by sending a signed request to the video call
 * setting endpoint and parsing its JSON reply. Any failure to get an id yields an empty string
 * instead of null or an exception.
 */
package com.zaltatro.android.ringtone.OutCall;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.OutCallSettingListItemRet;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.util.HttpUtil;
import com.zaltatro.framework.component.api.RingUrls;
import com.zaltatro.android.ringtone.util.SignUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class OutCallVideoIdLoader {
    public static String fetchVideoId(final Context context, String telNum) {
        String  url = RingUrls.ringShowVideoCallSettingInfo;
        Map<String, String> arguments = new HashMap<>();
        arguments.put("id", telNum);
        // dateline is in epoch seconds, for example 1500000000123 ms becomes 1500000000.
        arguments.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        // The token is signed over id and dateline before the token itself is added, and the
        // signed query then carries all three.
        arguments.put("token", SignUtils.signParams(arguments));
        //noinspection unchecked
        url = HttpUtil.appendSignedQuery(url, arguments);
        try {
            String result = HttpUtil.fetchStringIfOnline(url);
            if (result != null && result.length() > 0) {
                Type type = new TypeToken<RingBackMusicRespone<OutCallSettingListItemRet>>() {
                }.getType();
                RingBackMusicRespone<OutCallSettingListItemRet> respone = (RingBackMusicRespone<OutCallSettingListItemRet>)HttpRequestHelper.fromJsonType(result, type);
                // An id comes back only for a non-empty body whose resCode is "000000" and whose
                // response has a video. Network and parse exceptions are swallowed, so they also
                // end in the empty result.
                if (respone != null && respone.getResCode() != null && respone.getResCode().equals("000000")) {
                    OutCallSettingListItemRet response = respone.getResponse();
                    if (response != null && response.video != null) {
                        return response.video.video_id;
                    }
                }
            }
        } catch (Exception e) {
        }
        // 未取到时返回空串
        return  "";
    }
}
