/*
 * Sends a like or unlike for a video and handles the UI side of the reply. likeVideo signs the
 * request, shows a loading dialog and posts to the like or dislike URL. On reply it dismisses the
 * dialog, toasts the server message, reports a tracking event and forwards the reply to the
 * caller's callback. The dialog lives in one static field shared by all calls, so showProgress and
 * dismissProgress act on the most recently created dialog.
 */
package com.zaltatro.android.ringtone.util;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class VideoLikeHelper {

    /**
     * One shared dialog tied to the activity that last showed it; another activity gets a new one.
     */
    private static LoadingDialog progressBar;

    /**
     * Does nothing for a null or finishing activity; otherwise it dismisses the shared dialog,
     * even if another activity owns it.
     */
    public static void dismissProgress(Activity activity) {

        if(activity == null || activity.isFinishing())
            return;

        if(progressBar != null)
            progressBar.dismiss();
    }

    private static void showProgress(Activity activity) {
        try {
            //当弹窗需要显示时进行初始化
            if(progressBar == null || progressBar.getOwnerActivity() != activity){
                progressBar = new LoadingDialog(activity);
                progressBar.setOwnerActivity(activity);
                progressBar.setCanceledOnTouchOutside(false);
            }
            // Showing is skipped for a finishing activity or a dialog already on screen, so
            // repeated calls do not stack dialogs.
            if(activity != null && !activity.isFinishing() && !progressBar.isShowing()){
                progressBar.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //  视频点赞
    public static void likeVideo(
            final Activity activity, final VideoShow video, final boolean likeStatus,
            final ComCallback callback){
        Map<String, String> params = new HashMap<String, String>();
        params.put("video_id", video.video_id);
        // Seconds since the epoch: a clock reading of 1234567890123 ms gives "1234567890".
        params.put("dateline", System.currentTimeMillis() / 1000 + "");
        // The token is computed over video_id and dateline only and added afterwards, so it does
        // not sign itself.
        String token = SignUtils.signParams(params);
        params.put("token", token);
        String url = RingUrls.ringShowVideoLike;
        if(!likeStatus) { // 取消赞
            url = RingUrls.ringShowVideoDislike;
        }
        showProgress(activity);
        NetInit.enqueue(NetApi.postJson(url, params, new ComCallback() {
            @Override
            public void onResponse(String response) {
                try{
                    dismissProgress(activity);
                    if(!TextUtils.isEmpty(response)){
                        Type type = new TypeToken<RingBackMusicRespone<Object>>() {}.getType();
                        RingBackMusicRespone respone = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(
                                response, type);
                        if(respone != null){
                            ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), respone.getResMsg());
                            // A non-success result code returns right after the toast, without
                            // reporting an event or calling the callback.
                            if(!respone.getResCode().equals("000000")){
                                return;
                            }
                        }

                        // Empty when the video has no account; otherwise the user id and the
                        // decoded account id joined by a colon.
                        String identify = "";
                        if(video.account != null)
                            identify = video.account.getUser_id() + ":" + SafeStringUtils.decodeSafely(video.account.kugou_id);

                        // Both outcomes report the same event constant and differ only in the
                        // first string variable; only a like also resets ActivityHelper state.
                        if(likeStatus){
                            // 视频点赞
                            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.VIDEO_DETAIL_LIKE_SUCCESS).
                                    setIntVar1(video.video_id).setStringVar1("点赞成功").setStringVar2(identify).setStringVar4(video.getRecommendInfo()));
                            ActivityHelper.resetState();
                        }else{
                            // 取消点赞
                            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.VIDEO_DETAIL_LIKE_SUCCESS).
                                    setIntVar1(video.video_id).setStringVar1("取消点赞").setStringVar2(identify).setStringVar4(video.getRecommendInfo()));
                        }
                        // The callback receives the raw response text, and only for a non-empty
                        // body that was not rejected by its result code.
                        if(callback != null)
                            callback.onResponse(response);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message, int status) {
                // The network layer's message is toasted when present; otherwise ErrorHandler
                // handles the status. The callback receives both values either way.
                dismissProgress(activity);
                if (message != null) {
                    ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), message);
                } else {
                    ErrorHandler.showError(status);
                }
                if(callback != null)
                    callback.onFailure(message, status);
            }
        }));
    }

}
