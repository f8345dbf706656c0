/*
 * Sends the user to sing a song in one of two places. If the external app is installed with a
 * version code of at least 20000, an ACTION_VIEW intent opens it with a custom-scheme URI carrying
 * the song name. Otherwise the web page stored in webUrl opens. A statistics event records the
 * path taken, with value "1" for the app and "2" for the web page. The helper is a lazily created
 * singleton obtained from the synchronized getInstance.
 */
package com.zaltatro.android.ringtone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;

public class KtvHelper {

    private static volatile KtvHelper instance;
    /**
     * Must be set before gotoKtv runs, because the web fallback opens whatever is stored here.
     */
    public  static String webUrl = "";

    private KtvHelper() {
    }

    public static synchronized KtvHelper getInstance() {
        if (instance == null) {
            instance = new KtvHelper();
        }
        return instance;
    }

    private boolean isNotInstalled(Context ctx) {
        return !isInstalled(ctx);
    }

    private String getKtvUrlPrefix() {
        return "kugouKGE://start.ktv?type=30&songName=";
    }

    public boolean isInstalled(Context ctx) {
        return AppUtil.isPackageInstalled(ctx, "");
    }

    public int getVersionCode(Context context) {
        // Any failure, such as the package not being found, leaves -1. That is below the 20000
        // threshold, so gotoKtv then opens the web page.
        int versionCode = -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(""
                    , PackageManager.GET_CONFIGURATIONS);
            if (info != null) {
                versionCode = info.versionCode;
            }
        } catch (Exception e) {
        }
        return versionCode;

    }

    public void gotoKtv(Context ctx, String songName) {

        if (!instance.isInstalled(ctx) || getVersionCode(ctx) < 20000) {
            StatisticsUtil.onEventWithValue(ctx, "V440_ringlist_sing_click", "2");
            // ctx must be an Activity on this path, or the cast throws ClassCastException.
            PageNavigator.openWebPageWithTitle((Activity) ctx, "", webUrl, false);
        } else {
            StatisticsUtil.onEventWithValue(ctx, "V440_ringlist_sing_click", "1");
            openKtvIfInstalled(ctx, songName);
        }

        Log.d("debug", "gotoWebViewForChromActivity--1111111111111==>");


    }

    private void openKtvIfInstalled(Context ctx, String contentKey) {
        if (isNotInstalled(ctx))
            return;

        launchKtvIntent(ctx, contentKey);
    }

    private void launchKtvIntent(Context ctx, String contentKey) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The song name is appended to the fixed prefix as-is, without encoding.
            intent.setData(Uri.parse(getKtvUrlPrefix() + contentKey));
            intent.setPackage("");
            // Exceptions such as no matching activity are swallowed, so a failed launch is silent.
            ctx.startActivity(intent);
        } catch (Exception e) {
        }
    }

}
