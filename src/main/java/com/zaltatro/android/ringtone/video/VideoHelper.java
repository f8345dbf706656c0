/*
 * Turns a VideoShow into a playable link and saves its cover image. requestVideoUrl signs the
 * video hash, the id and a timestamp in seconds, then sends a GET request. It writes the returned
 * URL, its validity duration and the receipt time back into the same VideoShow, then opens the
 * guide page with it. saveCoverImage picks a timestamped JPEG path and fills it asynchronously,
 * either by decoding the local video file through Glide or by downloading cover_url. The failure
 * paths return quietly or only print or log the error.
 */
package com.zaltatro.android.ringtone.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.callback.DownloadCallback;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.down.DownloadInfo;
import com.zaltatro.android.ringtone.down.DownloadManager;
import com.zaltatro.android.ringtone.down.store.DownloadDataSource;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.VideoConstant;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.util.ImageUtils;
import com.zaltatro.android.ringtone.util.NetworkUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.SignUtils;
import com.zaltatro.framework.component.api.RingUrls;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoHelper {

    /**
     * Does nothing unless VideoConstant accepts the item and both hash and id are non-empty. The
     * caller gets no return value, only the side effects of the callback.
     */
    public static void requestVideoUrl(final Activity activity, final VideoShow videoShow) {
        if (!VideoConstant.isVideoIdCanUse(videoShow)) {
            return;
        }
        if(TextUtils.isEmpty(videoShow.video_hash) || TextUtils.isEmpty(videoShow.video_id)){
            return;
        }
        Map<String, String> orderedParams = new HashMap<>();
        orderedParams.put("video_hash", videoShow.video_hash);
        orderedParams.put("video_id", videoShow.video_id);
        // Seconds since the epoch, e.g. 12345678 ms gives 12345.
        orderedParams.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        String token = SignUtils.signParams(orderedParams);
        // The token is computed from the three entries above and added afterwards, so it is not
        // part of its own signed input.
        orderedParams.put("token", token);

        String url = RingUrls.ringShowVideoPlayUrl + RingApi.getInstance().buildQuery(orderedParams);
        // The offline check comes after the URL is built, so an offline call still signs the
        // parameters but sends nothing.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            return;
        }
        NetInit.enqueue(NetApi.get(url, new ComCallback() {

            @Override
            public void onResponse(String response) {
                try {
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject == null) {
                        return;
                    }
                    String resCode = jsonObject.optString("resCode");
                    jsonObject.optString("resMsg");
                    // Only the code "000000" continues. Any other code, an empty body or a null
                    // response object ends the callback with no effect.
                    if (!TextUtils.equals(resCode, "000000")) {
                        return;
                    }
                    if (jsonObject.isNull("response")) {
                        return;
                    }
                    JSONObject dataObj = jsonObject.getJSONObject("response");
                    // The VideoShow passed in is changed in place, so callers holding it see the
                    // new url, duration and createTime.
                    videoShow.url = dataObj.optString("url");
                    videoShow.setUrlValidDuration(dataObj.optInt("url_valid_duration"));
                    videoShow.createTime = System.currentTimeMillis();
                    // The guide page opens only when a non-empty URL came back.
                    if (!TextUtils.isEmpty(videoShow.url)) {
                        PageNavigator.openVideoToGuidePage(activity, videoShow, "来电设置弹窗");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Request failures are ignored and no page opens.
            @Override
            public void onFailure(String error, int statusCode) {
            }
        }));
    }

    public static String saveCoverImage(VideoShow videoShow){
        // The file name is the current date and time under the cover directory.
        String path = StoragePaths.coverDir + DateUtil.currentDateTime() + ".jpg";
        try {
            // Without a cover URL, Glide loads the local file at videoPath as a Bitmap, and the
            // bitmap is written as JPEG once it is ready.
            if(TextUtils.isEmpty(videoShow.cover_url)){
                final String coverPath = path;
                SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        ImageUtils.saveBitmap(resource, coverPath, Bitmap.CompressFormat.JPEG);
                    }
                };
               Glide.with(KGRingApplication.getMyApplication().getApplication()).asBitmap()
                       .load(Uri.fromFile(new File(videoShow.videoPath))).into(target);
            } else {
                // With a cover URL the image is downloaded straight to path, and errors are only
                // logged.
                DownloadManager downloadManager = new DownloadManager(new DownloadDataSource(), Logger.isEnabled());
                DownloadCallback callback = new DownloadCallback() {

                    @Override
                    public void onError(DownloadInfo info, int errorType) {
                        super.onError(info, errorType);
                        Log.e("ss", "" + info.toString() + " errorType=" + errorType);
                    }


                };
                downloadManager.download(videoShow.cover_url, path, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both branches finish asynchronously, so the returned path may not hold a file yet. The
        // path is also returned after a caught exception.
        return path;
    }
}
