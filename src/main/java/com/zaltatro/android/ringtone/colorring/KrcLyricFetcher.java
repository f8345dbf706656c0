/*
 * Looks up KRC lyrics for a song with a chain of blocking HTTP GETs and packs the result into an
 * ApiResponse. A candidate search by keyword, duration and hash supplies the first candidate's id,
 * access key, duration, adjust value and names. A song search fills in the play time when the
 * candidate's duration is too small, and then the lyric download uses the id and access key. On
 * success a filled SongInfo becomes the response data; on an HTTP failure the response message
 * becomes the error; after any exception the ApiResponse comes back with neither set.
 */
package com.zaltatro.android.ringtone.colorring;

import com.lanbetec.ktv.http.ApiResponse;
import com.lanbetec.ktv.http.ApiUrls;
import com.lanbetec.ktv.song.entity.SongInfo;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class KrcLyricFetcher {

    public ApiResponse fetchKrc(String songHash, String keyword, int durationSecond) {
        ApiResponse r = new ApiResponse();
        SongInfo songInfo = new SongInfo();
        try {
            // execute() is synchronous, so each request blocks the calling thread; the duration is
            // sent in milliseconds, so 215 seconds goes out as 215000.
            Response response = OkHttpUtils.get()
                    .url(ApiUrls.lyricsSearchUrl)
                    .addParams("ver", "1")
                    .addParams("man", "no")
                    .addParams("client", "mobi")
                    .addParams("keyword", keyword)
                    .addParams("duration", String.valueOf(durationSecond * 1000))
                    .addParams("hash", songHash)
                    .build()
                    .execute();
            if (response.isSuccessful()) {
                String jsonResult = response.body().string();
                JSONObject jsonObject = new JSONObject(jsonResult);
                JSONArray array = jsonObject.getJSONArray("candidates");
                // Only the first candidate is used; an empty candidates array throws here and ends
                // in the catch below.
                JSONObject candidatesJson = array.getJSONObject(0);
                String accessKey = candidatesJson.getString("accesskey");
                int id = candidatesJson.getInt("id");
                // The candidate duration is in milliseconds and integer division turns it into
                // whole seconds, so 215400 becomes 215.
                songInfo.playTime = candidatesJson.getInt("duration") / 1000;
                songInfo.adjust = candidatesJson.getInt("adjust");

                // A keyword such as "Singer - Song" supplies both names directly; a keyword
                // without that separator falls back to the candidate's singer and song fields.
                String[] nameArray = keyword.split(" - ");
                if (nameArray.length > 1) {
                    songInfo.singerName = nameArray[0];
                    songInfo.songName = nameArray[1];
                } else {
                    songInfo.singerName = candidatesJson.getString("singer");
                    songInfo.songName = candidatesJson.getString("song");
                }
                // A candidate duration under one second gives 0 after the division, so the first
                // hit of a song search by the same keyword supplies Duration, which is stored
                // without conversion.
                if (songInfo.playTime <= 0) {
                    Response responseTmp = OkHttpUtils.get()
                            .url(ApiUrls.songSearchUrl).addParams("keyword", keyword).build().execute();
                    if (responseTmp.isSuccessful()) {
                        String jsonInfo = responseTmp.body().string();
                        JSONObject jsonObjectTmp = new JSONObject(jsonInfo);
                        songInfo.playTime = jsonObjectTmp.getJSONObject("data").getJSONArray("lists").getJSONObject(0).getInt("Duration");
                    }
                }

                // The download needs the id and access key of the chosen candidate, so it can only
                // run after the search above.
                Response krcResponse = OkHttpUtils.get()
                        .url(ApiUrls.lyricsDownloadUrl)
                        .addParams("ver", "1")
                        .addParams("client", "mobi")
                        .addParams("id", String.valueOf(id))
                        .addParams("accesskey", accessKey)
                        .addParams("fmt", "krc")
                        .addParams("charset", "utf8")
                        .build()
                        .execute();

                if (krcResponse.isSuccessful()) {
                    JSONObject krcJson = new JSONObject(krcResponse.body().string());
                    String krcContent = krcJson.getString("content");
                    songInfo.krcContent = krcContent;
                    r.data = songInfo;
                    r.loaded = false;
                } else {
                    r.setErrorMessage(krcResponse.message());
                }
            } else {
                r.setErrorMessage(response.message());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

}
