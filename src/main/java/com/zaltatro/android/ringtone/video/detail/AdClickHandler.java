/*
 * Routes a tap on a video detail ad according to adInfo.open_type, and any other value does
 * nothing. For "app-h5" and "app" it first checks whether open_package is installed. If it is, it
 * launches the package or hands apptoh5_url to ACTION_VIEW. If it isn't, "app-h5" opens the in-app
 * ad web page, and "app" opens the web page, the browser or a download depending on from and
 * download_url. openAdWebPage packs the ad fields into a Bundle and starts AdvWebViewActivity.
 */
package com.zaltatro.android.ringtone.video.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.down.DownloadManager;
import com.zaltatro.android.ringtone.download.AdDownloadTask;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.webview.AdvWebViewActivity;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

/**
 * 视频详情广告处理
 */
public class AdClickHandler {
    /**
     * A String switch throws NullPointerException when open_type is null.
     */
    public static void handleAdClick(Context context, VideoShow.AdInfo adInfo, String videoId, String imgUrl, String ad_name, String from) {
        switch (adInfo.open_type) {
            case "app-h5":
                // The install check uses the application context rather than the passed one.
                boolean installed = AppUtil.isAppInstalled(KGRingApplication.getContext(), adInfo.open_package);
                if (installed) {
                    try {
                        // An empty apptoh5_url means launch the package's entry activity;
                        // otherwise the URL is given to whatever handles ACTION_VIEW.
                        if (TextUtils.isEmpty(adInfo.apptoh5_url)) {
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(adInfo.open_package);
                            // getLaunchIntentForPackage returns null for a package with no
                            // launcher entry, and then nothing starts.
                            if (intent != null) {
                                intent.putExtra("type", "110");
                                // FLAG_ACTIVITY_NEW_TASK is needed because the given context may
                                // not be an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        } else {
                            Uri uri = Uri.parse(adInfo.apptoh5_url);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    openAdWebPage(context, adInfo, videoId, imgUrl, ad_name, from);
                }
                break;
            case "h5":
                openAdWebPage(context, adInfo, videoId, imgUrl, ad_name, from);
                break;
            case "app":
                boolean appInstalled = AppUtil.isAppInstalled(KGRingApplication.getContext(), adInfo.open_package);
                if (appInstalled) {
                    try {
                        if (TextUtils.isEmpty(adInfo.apptoh5_url)) {
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(adInfo.open_package);
                            if (intent != null) {
                                intent.putExtra("type", "110");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        } else {
                            Uri uri = Uri.parse(adInfo.apptoh5_url);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reported whenever the package is installed, even if the launch above failed.
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.AD_VIDEO_LAUNCH_APP_CLICK).setFromSource(from).setIntVar1(videoId + ""));
                } else {
                    // from must not be null here; when it equals this fixed label the ad opens as
                    // a web page instead of downloading.
                    if (from.equals("头像")) {
                        openAdWebPage(context, adInfo, videoId, imgUrl, ad_name, from);
                    } else {
                        if (!DownloadManager.isDownloading(adInfo.download_url)) {
                            // An empty download_url does nothing.
                            if (!TextUtils.isEmpty(adInfo.download_url)) {
                                AdDownloadTask adDownloadTask = new AdDownloadTask(context, ad_name, imgUrl);
                                if (adInfo.download_url.startsWith("https")) {
                                    PageNavigator.openUrlInBrowser(context, adInfo.download_url, false);
                                } else {
                                    adDownloadTask.startDownload(imgUrl, adInfo.download_url, videoId, ad_name, adInfo.ad_id);
                                }
                            }
                        } else {
                            if (DownloadManager.isDownloading(adInfo.download_url)) {
                                // Shown when the same URL is already downloading, so no second
                                // download starts.
                                ToastUtil.showToast(context, ad_name + "正在下载中……");
                            }
                        }
                    }
                }
                break;
        }
    }

    public static void openAdWebPage(Context context, VideoShow.AdInfo adInfo, String videoId, String imgUrl, String ad_name, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("key_url", adInfo.open_url);
        bundle.putString("key_title", ad_name);
        // putSerializable compiles here only because VideoShow.AdInfo is Serializable.
        bundle.putSerializable("key_info", adInfo);
        bundle.putSerializable("key_img", imgUrl);
        bundle.putString("key_video_id", videoId);
        PageNavigator.openActivityWithBundle(context, AdvWebViewActivity.class, bundle, false);
    }
}
