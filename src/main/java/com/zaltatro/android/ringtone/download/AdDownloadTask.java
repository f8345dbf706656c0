/*
 * Hands an app package download to the platform DownloadManager and, when that download completes,
 * broadcasts ACTION_DOWNLOAD_FINISH with the caller's id and state 4. openApp launches an app that
 * is already installed.
 */
package com.zaltatro.android.ringtone.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

/**
 * 推荐应用/广告应用的安装包下载：交给系统下载管理器，下载完成后广播刷新状态(key为应用id)
 */
public class AdDownloadTask {

    public static final String ACTION_DOWNLOAD_FINISH = "com.zaltatro.android.movecall.single.refresh_download_finish_state";
    //下载完成，尚未安装
    public static final int STATE_DOWNLOADED = 4;

    private final Context context;
    private final String name;
    private final String icon;

    public AdDownloadTask(Context context, String name, String icon) {
        // The application context outlives the caller, which matters because the completion
        // receiver is registered on it.
        this.context = context.getApplicationContext();
        this.name = name;
        this.icon = icon;
    }

    public long startDownload(String iconUrl, String url, String version, String appName, final int id) {
        // An empty or null url enqueues nothing and returns -1.
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(TextUtils.isEmpty(appName) ? name : appName);
        request.setDescription(version);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is named after appName, or after the id when appName is empty: id 7 gives
        // app7.apk in the app's external Downloads folder.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, (TextUtils.isEmpty(appName) ? "app" + id : appName) + ".apk");
        final long downloadId = manager.enqueue(request);
        // Each call registers its own receiver, which stays registered until the completion of
        // this download arrives.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The completion broadcast comes for every finished system download, so only the
                // id returned by enqueue is handled.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                    ctx.unregisterReceiver(this);
                    Intent finish = new Intent(ACTION_DOWNLOAD_FINISH);
                    finish.putExtra("key", id);
                    finish.putExtra("state", STATE_DOWNLOADED);
                    ctx.sendBroadcast(finish);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return downloadId;
    }

    public long download(String iconUrl, String url, String version, String appName, int id) {
        return startDownload(iconUrl, url, version, appName, id);
    }

    /**
     * 已安装时直接打开
     */
    public boolean openApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Null when the package is not installed or has no launcher activity, and then the method
        // returns false.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            return false;
        }
        // Needed because the activity is started from the application context rather than from an
        // activity.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
        return true;
    }
}
