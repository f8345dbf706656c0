/*
 * Builds a title, text and link for sharing a VideoShow and opens the share dialog of the util
 * ShareHelper singleton. shareType 1 is wallpaper, 2 is lock screen, 3 is call video, which needs
 * a logged-in user with phone_show, and anything else is video ringtone. Choosing a dialog item
 * sends a signed share-record GET and reports an analytics event. A completed share increments
 * share_num and redraws the count on the view's holder. The ShareCallback runs after the record
 * request ends, whether it succeeds or fails.
 */
package com.zaltatro.android.ringtone.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.sharesdk.framework.Platform;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.SignUtils;
import com.zaltatro.android.ringtone.video.detail.VideoDetailViewHolder;
import com.zaltatro.android.util.StringUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;

import java.util.HashMap;
import java.util.Map;

public class ShareHelper {


    /**
     * view and callback may be null. rid is used only for type 3, whose link is built from it
     * instead of video_id.
     */
    public void share(Context context, final View view, final int shareType, final VideoShow video, int rid, final String source, final ShareCallback callback) {
        String sContent = video.content;

        // Shortens long captions for the text: "abcdefgh" becomes "abcde...". Captions of five
        // characters or fewer are kept whole.
        if (!TextUtils.isEmpty(sContent) && sContent.length() > 5) {
            sContent = sContent.substring(0, 5) + "...";
        }

        String title;
        String content;
        String url;

        switch (shareType) {

            //动态壁纸
            case 1:
                title = video.content;
                content = "设置\"" + sContent + "\"为动态壁纸，桌面背景不再单调！";
                // The base link already ends in "&", so the id is appended as another query
                // parameter.
                url = "https://videoshare.example/share/picture_share/index.php?platform=9&";
                url = url + "id=" + video.video_id;

                break;

            //锁屏
            case 2:
                title = video.content;
                content = "设置\"" + sContent + "\"为锁屏视频，让锁屏更炫酷！";
                //测试环境使用测试地址
                url = Logger.isEnabled() ? "https://apitest.videoshare.example/share/lock_share/index.php?platform=9&" : "https://videoshare.example/share/lock_share/index.php?platform=9&";
                url = url + "id=" + video.video_id;
                // Reports the lock-screen share click with the video id before the dialog opens.
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOCK_SHARE_PAGE_SET_LOCK_VIDEO_CLICK).setIntVar1(video.video_id));
                break;

            //去电视频
            case 3:
                User.UserInfo userInfo = KGRingApplication.getMyApplication().getUserData();
                // Without user data or phone_show, a toast is shown and the method returns before
                // any dialog.
                if (userInfo == null || TextUtils.isEmpty(userInfo.phone_show)) {
                    ToastUtil.showToast(KGRingApplication.getContext(), "去电视频需要登录才能分享");
                    return;
                }
                // The test link used when logging is enabled is plain http.
                url = "https://videoshare.example/share/call_share/index.php?rid=" + rid;
                if (Logger.isEnabled()) {
                    url = "http://apitest.videoshare.example/share/call_share/index.php?rid=" + rid;
                }
                title = "接我电话，有惊喜！";
                content = "我给你设了去电视频，进来接收吧！";
                break;
            //视频铃声
            default:
                title = video.content;
                content = "设置\"" + sContent + "\"为视频铃声，让来电更炫酷！";
                url = "https://videoshare.example/share/video_share/index.php?platform=9&";
                url = url + "id=" + video.video_id;
                break;
        }

        // Fully qualified because the util class has the same simple name as this one. The cover
        // URL serves as the share image.
        com.zaltatro.android.ringtone.util.ShareHelper.getInstance().showShareDialogWithCallback(context, title, content, url, video.cover_url, "", "", new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = "";
                // Turns the dialog position into a platform label. Positions past 5 leave it as
                // "".
                switch (position) {
                    case 0:
                        item = "QQ";
                        break;
                    case 1:
                        item = "微信";
                        break;
                    case 2:
                        item = "微信朋友圈";
                        break;
                    case 3:
                        item = "新浪微博";
                        break;
                    case 4:
                        item = "QQ空间";
                        break;
                    case 5:
                        item = "复制链接";
                        break;
                }
                // The record is sent on every item click, before the share finishes or is
                // cancelled.
                submitShareRecord(video.video_id + "", callback);

                //去电视频
                if (shareType == 3) {
                    reportShareEvent(item, video, source);
                } else {
                    reportShareDetail(item, video, source);
                }

            }
        }, new com.zaltatro.android.ringtone.util.ShareHelper.ShareCallback() {
            @Override
            public void onShareComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // The count grows only on completion; cancelling leaves it unchanged.
                video.share_num++;
                if (view != null) {
                    // Expects the view's R.id.tag_video_detail tag to hold its
                    // VideoDetailViewHolder.
                    VideoDetailViewHolder holder = (VideoDetailViewHolder) view.getTag(R.id.tag_video_detail);
                    int shareCount = video.share_num;

                    // Example: 2500 shows "2.5W", and 999 shows "999".
                    if (shareCount / 1000 > 0) {
                        holder.shareText.setText(String.format("%.1fW", shareCount / 1000f));
                    } else {
                        holder.shareText.setText(String.valueOf(shareCount));
                    }
                }

            }

            @Override
            public void onShareCancelled(Platform platform, int i) {

            }
        });
    }

    /**
     * Signs video_id and dateline, appends the token, and sends everything as a GET query built by
     * buildQuery.
     */
    private void submitShareRecord(String video_id, final ShareCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("video_id", video_id);
        params.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        String token = SignUtils.signParams(params);
        params.put("token", token);
        String firstSongUrl = RingUrls.ringShowVideoShare + RingApi.getInstance().buildQuery(params);
        NetInit.enqueue(NetApi.get(firstSongUrl, new ComCallback() {
            @Override
            public void onFailure(String content, int statusCode) {
                // The callback fires on failure too, so the caller continues either way.
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onResponse(String content) {
                try {
                    // The callback runs before parsing, so a bad body cannot block it.
                    if (callback != null) {
                        callback.onComplete();
                    }
                    RingBackMusicRespone<Object> reportResponse = (RingBackMusicRespone<Object>) HttpRequestHelper.fromJsonType(content, new
                            TypeToken<RingBackMusicRespone<Object>>() {
                            }.getType());
                    if (reportResponse != null) {
                        reportResponse.getResCode().equals("000000");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }));
    }


    /**
     * Notified once the share-record request ends, whatever its outcome.
     */
    public interface ShareCallback {

        void onComplete();

    }

    private void reportShareEvent(String item, VideoShow videoShow, String fromSource) {
        try {
            // The platform label goes into the file-size field. Any exception is printed and
            // otherwise ignored.
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CALL_VIDEO_SHOW_CLICK).setIntVar1(videoShow.video_id).setFileSize(item).setFromSource(fromSource));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportShareDetail(String item, VideoShow videoShow, String fromSource) {
        try {
            String uid = "";
            String kgid = "";
            // Without an account the value sent is ":". A non-empty kugou_id is sent through
            // AccountCodec.encode, giving uid ":" encoded id.
            if (videoShow.account != null) {
                uid = videoShow.account.getUser_id();
                kgid = videoShow.account.kugou_id;
                if (!StringUtils.isEmptyOrNull(kgid)) {
                    kgid = AccountCodec.encode(kgid);
                }
            }
            // Records the video id, the owner pair, the platform label, the source and the
            // recommend info.
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.SHARE_CLICK).setIntVar1(videoShow.video_id).setStringVar1(uid + ":" + kgid).setStringVar3(item).setStringVar2(fromSource).setStringVar4(videoShow.getRecommendInfo()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
