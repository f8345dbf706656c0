/*
 * Checks a version endpoint for a newer build of the running app, downloads the package through a
 * download service, and shows the download in a notification. A check runs on a background thread
 * that fills the shared mUpdateInfo from the JSON reply and then posts onPostExecute to mHandle.
 * There the version comparison sets mState, the UpdateListener is told, and UpdateDialogActivity
 * may be opened. startDownload saves to APP_FOLDER under an MD5 name of the URL, and
 * AppDownloadProListener turns service callbacks into handler messages that update the
 * notification and listener and send a completion broadcast. Failed checks and downloads are
 * posted to a report endpoint, and the overloads taking the miracle types or ending in Updator
 * forward to KGMiracleUpdator once init(int, int) has run.
 */
package com.studio.autoupdate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.studio.autoupdate.download.DefaultProgressListener;
import com.studio.autoupdate.download.DownloadFile;
import com.studio.autoupdate.download.Logger;
import com.studio.autoupdate.miracle.KGMiracleUpdator;
import com.studio.autoupdate.miracle.MiracleUpdateResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Vector;

import org.json.JSONObject;

public class UpdateApp {
    /**
     * Log tag passed to every Logger.debug call in this class.
     */
    private String TAG = UpdateApp.class.getSimpleName();

    /**
     * Created lazily by getInstance and cleared by exit, so the next getInstance after exit builds
     * a fresh instance that needs init again.
     */
    private static UpdateApp mUpdateApp;
    /**
     * Evaluated once when the class loads, so the storage root is fixed for the life of the
     * process.
     */
    private static final String ROOT_DIR = Environment.getExternalStorageDirectory().toString();
    /**
     * Folder for downloaded packages; the constructor creates it if it is missing.
     */
    public static final String APP_FOLDER = ROOT_DIR + "/auto_update/";

    private String mAppKey = "";
    private String mCheckUrl = "";
    private String mReportUrl = "";
    private String mProId = "";

    /**
     * Written by the check thread in doInBackground and read on the handler thread in
     * onPostExecute and the notification code; its name field labels the download notification.
     */
    private UpdateInfo mUpdateInfo = new UpdateInfo();
    private UpdateListener mUpdateListener;
    private UpdateProgressListener mProgressListener;
    /**
     * Returned by bindToService and handed back to unbindFromService in exit; it stays null when
     * the service was already initialized before this instance bound.
     */
    private DownloadServiceUtil.DownloadServiceToken mDownloadServiceToken;
    private KGMiracleUpdator kgMiracleUpdator;
    /**
     * Path of the file being downloaded, set in startDownload and reported both to the progress
     * listener and in the completion broadcast.
     */
    private String mFileStr = "";

    /**
     * Status code handed to the UpdateListener: 4 while downloading, 5 after a cancel, 6 after a
     * failed check or download, and 2, 3 or 7 after a successful check.
     */
    private int mState = 1;
    /**
     * Action of the broadcast sent when a download finishes; receivers read the file path from the
     * KEY_PATH_VALUE extra.
     */
    public static final String ACTION_COMPLETE_DOWNLOAD = "action.complete.download";
    public static final String KEY_PATH_VALUE = "path_value";

    private Context mContext;
    private NotificationCompat.Builder builder;
    /**
     * A single fixed id, so each notify replaces the same notification and cancel removes it.
     */
    private static final int Update_Notification_Id = 1638801;

    private MyHandle mHandle = null;
    /**
     * Set by check or checkForDialog just before the thread starts and read in onPostExecute to
     * decide whether to open the dialog.
     */
    private boolean mForDialog = false;
    private NotificationManager mNotificationManager = null;
    private PendingIntent mPendingIntent = null;

    /**
     * Modes for createFolder: UNCOVER leaves an existing folder alone, while COVER deletes and
     * recreates it.
     */
    private static final int MODE_UNCOVER = 0;
    private static final int MODE_COVER = 1;

    private NotificationChannel mNotificationChannel;
    private static final String NOTIFICATION_CHANNEL_ID = "channel_autoupdate";

    /**
     * Keeps the application context so the singleton holds no activity. The Handler built here is
     * bound to the looper of the calling thread, so the first getInstance call must come from a
     * thread with a looper, such as the main thread.
     */
    private UpdateApp(Context context) {
        mContext = context.getApplicationContext();
        checkFolder(APP_FOLDER);
        mHandle = new MyHandle();
    }

    /**
     * The context only matters on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static UpdateApp getInstance(Context context) {
        if (mUpdateApp == null) {
            mUpdateApp = new UpdateApp(context);
        }
        return mUpdateApp;
    }

    /**
     * Sets up the custom-endpoint path: the download service is bound once per process, and the
     * check URL, key and project id are stored for the check and report requests. The report URL
     * is fixed here.
     */
    public void init(String proId, String appKey, String appVersionUrl) {
        if (!DownloadServiceUtil.isInitialized()) {
            mDownloadServiceToken = DownloadServiceUtil.bindToService(mContext.getApplicationContext());
        }
        mCheckUrl = appVersionUrl;
        mAppKey = appKey;
        mProId = proId;
        mReportUrl = "http://applink.update.example/index.php?action=report";
    }

    /**
     * 初始化提醒更新
     *
     * @param appId
     * @param updateType 更新方式
     */
    public void init(int appId, int updateType) {
        if (!DownloadServiceUtil.isInitialized()) {
            mDownloadServiceToken = DownloadServiceUtil.bindToService(mContext.getApplicationContext());
        }
        // After this, the miracle overloads and the methods ending in Updator forward to this
        // delegate; until then they do nothing.
        kgMiracleUpdator = new KGMiracleUpdator(mContext);
        kgMiracleUpdator.init(appId, updateType);
    }

    /**
     * Gathers the listed permissions that are not yet granted and asks for all of them in one
     * dialog with request code 1, so the answer arrives in the activity's
     * onRequestPermissionsResult. Below Android 6 nothing is requested.
     */
    public void requestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Vector<String> permissionlsit = new Vector<>();
            if (!selfPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionlsit.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!selfPermissionGranted(activity, Manifest.permission.INTERNET)) {
                permissionlsit.add(Manifest.permission.INTERNET);
            }
            if (!selfPermissionGranted(activity, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS)) {
                permissionlsit.add(Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
            }
            if (!selfPermissionGranted(activity, Manifest.permission.ACCESS_WIFI_STATE)) {
                permissionlsit.add(Manifest.permission.ACCESS_WIFI_STATE);
            }
            if (!selfPermissionGranted(activity, Manifest.permission.ACCESS_NETWORK_STATE)) {
                permissionlsit.add(Manifest.permission.ACCESS_NETWORK_STATE);
            }
            if (!selfPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE)) {
                permissionlsit.add(Manifest.permission.READ_PHONE_STATE);
            }
            // Only non-empty constants are added to the list, so every slot of the array gets
            // filled.
            String[] permissions = new String[permissionlsit.size()];
            for (int i = 0; i < permissionlsit.size(); i++) {
                String permission = permissionlsit.get(i);
                if (!TextUtils.isEmpty(permission)) {
                    permissions[i] = permission;
                }
            }
            // An empty array means everything is already granted, so no request is made.
            if (permissions.length > 0) {
                ActivityCompat.requestPermissions(activity, permissions, 1);
            }
            permissionlsit.clear();
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so the method returns true there
     * without asking.
     */
    private boolean selfPermissionGranted(Context context, String permission) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    /**
     * 通过手动更新,先联网获取版本信息并没有通过弹出提示更新
     */
    public void check() {
        Logger.debug(TAG, "---------check------------");
        // With the flag false, onPostExecute only informs the UpdateListener and never opens the
        // dialog.
        mForDialog = false;
        new CheckAsyncTask().start();
    }

    /**
     * 通过手动更新,先联网获取版本信息并且通过弹出提示更新
     */
    public void checkForDialog() {
        Logger.debug(TAG, "---------checkForDialog------------");
        mForDialog = true;
        new CheckAsyncTask().start();
    }

    public void checkUpdator() {
        Logger.debug(TAG, "---------checkUpdator------------");
        // Does nothing unless init(int, int) created the delegate.
        if (kgMiracleUpdator != null) kgMiracleUpdator.check();
    }

    public void checkForDialogUpdator() {
        Logger.debug(TAG, "---------checkForDialogUpdator------------");
        if (kgMiracleUpdator != null) kgMiracleUpdator.checkForDialog();
    }

    /**
     * Builds a fresh builder for each download, with the channel id on Android O and later, and
     * posts it at once. Title and ticker come from the name returned by the last check.
     */
    private void initNotification() {
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(mContext.getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(mContext.getApplicationContext());
        }
        builder.setSmallIcon(mContext.getApplicationInfo().icon);
        builder.setTicker("新版" + mUpdateInfo.name + "下载");
        builder.setContentTitle(mUpdateInfo.name);
        builder.setContentText("正在下载新版"
                + mUpdateInfo.name);
        builder.setNumber(0);
        builder.setAutoCancel(true);
        builderNotify(builder);
    }

    /**
     * Every notification post goes through here.
     */
    private void builderNotify(NotificationCompat.Builder mBuilder) {
        Notification notification = mBuilder.build();
        // On Android O and later the channel is registered with low importance before posting, so
        // progress updates appear without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationChannel == null) {
            String channelId = notification.getChannelId();
            NotificationChannel channel = new NotificationChannel(channelId, "应用新版本更新", NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
        }
        mNotificationManager.notify(Update_Notification_Id,notification);
    }

    /**
     * Receivers get the downloaded file path from the KEY_PATH_VALUE extra.
     */
    private void sendDownloadBroadcast() {
        Intent intent = new Intent(ACTION_COMPLETE_DOWNLOAD);
        intent.putExtra(KEY_PATH_VALUE, mFileStr);
        mContext.sendBroadcast(intent);
    }

    /**
     * Both helpers route work through mHandle, so download callbacks arriving on other threads
     * touch the builder and listeners only on the handler's thread.
     */
    private void sendEmptyHandle(int messageId) {
        mHandle.sendEmptyMessage(messageId);
    }

    private void sendMessage(Message msg) {
        mHandle.sendMessage(msg);
    }

    public void setUpdateListener(UpdateListener listener) {
        this.mUpdateListener = listener;
    }

    public void setUpdateListener(com.studio.autoupdate.miracle.UpdateListener listener) {
        if (kgMiracleUpdator != null) kgMiracleUpdator.setUpdateListener(listener);
    }

    /**
     * Clears this class's listener and the delegate's listener together.
     */
    public void removeUpdateListener() {
        mUpdateListener = null;
        if (kgMiracleUpdator != null) kgMiracleUpdator.removeUpdateListener();
    }

    /**
     * Returns 0 when the package lookup fails. onPostExecute compares this value with the server's
     * versionCode, and it is sent as a request header.
     */
    private int getVersionCode() {
        PackageManager packageManager = mContext.getPackageManager();// 获取packagemanager
        int versionCode = 0;
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(
                    mContext.getApplicationInfo().packageName, 0);
            versionCode = packInfo.versionCode;// 获取版本号
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Falls back to "1.0.0" when the lookup fails; the value goes into the check header and the
     * report body.
     */
    private String getVersionName() {
        PackageManager packageManager = mContext.getPackageManager();// 获取packagemanager
        String versionName = "1.0.0";
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(
                    mContext.getApplicationInfo().packageName, 0);
            versionName = packInfo.versionName;// 获取版本名
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 其他界面释放
     */
    public void exit() {
        // Drops the delegate, unbinds the service with the stored token, and clears the singleton,
        // so later calls must start from getInstance and init.
        kgMiracleUpdator = null;
        DownloadServiceUtil.unbindFromService(mDownloadServiceToken);
        mUpdateApp = null;
        Logger.debug(TAG, "exit.....");
    }

    /**
     * Starts a download unless mState is 4. Any other state, including 5 after a cancel or 6 after
     * an error, starts a new download, which guards against two parallel downloads.
     */
    public void startDownload(UpdateInfo updateInfo) {
        if (updateInfo == null) {
            new RuntimeException(UpdateInfo.class.getName() + "不能为空");
        }

        // 4: 下载中
        if (mState == 4) {
            Logger.debug(TAG, "正在下载");
        } else {
            mState = 4;
            initNotification();
            // updateInfo and its url must be non-null here. The file name is the MD5 of the URL
            // bytes in the platform charset, so the same URL always maps to the same file in
            // APP_FOLDER.
            mFileStr = APP_FOLDER + MD5Util.getMD5ofByte(updateInfo.url.getBytes());
            // Each download gets its own listener, whose callbacks flow into mHandle.
            DownloadServiceUtil.download(updateInfo.url, mFileStr, new AppDownloadProListener());
            Logger.debug(TAG, "startDownload[开始下载："
                    + updateInfo.toString() + "]");
        }
    }

    public void startDownload(MiracleUpdateResponse response) {
        if (kgMiracleUpdator != null) kgMiracleUpdator.startDownload(response);
    }

    /**
     * Stops the transfer by its URL and sets mState to 5, which lets a later startDownload begin
     * again.
     */
    public void cancelDownload(UpdateInfo updateInfo) {
        if (updateInfo == null) {
            new RuntimeException(UpdateInfo.class.getName() + "不能为空");
        }

        // 5: 已取消
        mState = 5;
        DownloadServiceUtil.stopDownload(updateInfo.url);
        Logger.debug(TAG, "cancelDownload[取消下载："
                + updateInfo.toString() + "]");
    }

    public void cancelDownload(MiracleUpdateResponse response) {
        if (kgMiracleUpdator != null) kgMiracleUpdator.cancelDownload(response);
    }

    /**
     * Turns Logger debug output on or off process-wide.
     */
    public void setLogDebug(boolean isDebug) {
        Logger.setDebug(isDebug);
    }

    @SuppressLint("HandlerLeak")
    private class MyHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 65539: // 下载进度
                    int progress = msg.arg1;
                    // Caps the value at 100, for example when the read count reported exceeds the
                    // file size.
                    if (progress > 100) {
                        progress = 100;
                    }
                    // Draws a determinate bar out of 100 and shows the percent, such as "25%", as
                    // content info.
                    builder.setProgress(100, progress, false);
                    builder.setContentInfo(progress + "%");
                    builderNotify(builder);
                    if (mProgressListener != null) {
                        mProgressListener.onProgress(progress);
                    }
                    break;
                case 65537: // 下载完成
                    // The notification is posted once more and then cancelled after the broadcast,
                    // so it leaves the shade when the file is ready.
                    builderNotify(builder);
                    if (mProgressListener != null) {
                        mProgressListener.DownloaderComplete(mFileStr);
                    }
                    sendDownloadBroadcast(); //发送广播
                    mNotificationManager.cancel(Update_Notification_Id);
                    break;
                case 65538: // 下载失败
                    // The failure text replaces the percent and the notification stays visible;
                    // the same text is sent to the report endpoint.
                    builder.setContentInfo("新版" + mUpdateInfo.name + "下载失败");
                    builderNotify(builder);
                    actionReport("新版" + mUpdateInfo.name + "下载失败");
                    if (mProgressListener != null) {
                        mProgressListener.onError();
                    }
                    break;
                case 65540: // 完成，不更新通知
                    // Unlike 65537 this branch never touches builder or the notification manager.
                    if (mProgressListener != null)
                        mProgressListener.DownloaderComplete(mFileStr);
                    sendDownloadBroadcast();
                    break;
            }
        }
    }

    /**
     * Bridges download-service callbacks to mHandle messages instead of updating the UI directly.
     */
    private class AppDownloadProListener extends DefaultProgressListener {
        private long haveRead = 0;
        /**
         * Both fields are overwritten from the DownloadFile before the division, so their starting
         * values never reach it.
         */
        private long fileSize = 1;

        @Override
        public void onProgressChanged(DownloadFile file, int changedStatus) {
            // 更新进度
            super.onProgressChanged(file, changedStatus);
            // Status 5 is taken as completion and status 4 is skipped; every other status produces
            // a progress message.
            if (changedStatus == 5) {
                sendEmptyHandle(65537);
            } else if (changedStatus != 4) {
                haveRead = file.getHaveRead();
                fileSize = file.getFileSize();
                // Multiplying by 100 in long before dividing keeps the whole-number percent:
                // 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
                int progressStr = (int) (haveRead * 100 / fileSize);
                Message msg = new Message();
                msg.arg1 = progressStr;
                msg.what = 65539;
                sendMessage(msg);
            }
        }

        @Override
        public void onError(DownloadFile file, int errorType) {
            // 下载失败
            super.onError(file, errorType);
            // Setting mState to 6 lets a later startDownload pass the mState == 4 guard.
            mState = 6;
            sendEmptyHandle(65538);
        }
    }

    /**
     * 后台检查版本更新信息
     */
    private class CheckAsyncTask extends Thread {
        public void run() {
            String result = doInBackground(mCheckUrl);
            // When mUpdateInfo.code is not 200 after the first request, the same path is tried
            // once more on a fixed alternate host, and that second result is what gets reported.
            if (mUpdateInfo.code != 200) {
                final String finalResult = doInBackground(mCheckUrl.replace("applink.update.example", "203.0.113.10"));
                mHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(finalResult);
                    }
                });

            } else {
                mHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }

        /**
         * Returns the raw body on 2xx, the error body otherwise, or the exception message. As a
         * side effect it fills mUpdateInfo, but only on a 2xx reply whose body parses as JSON.
         */
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            String responseMsg = "";
            String checkUrl = params[0];
            try {
                String networkType = NetWorkUtil.getNetworkType(mContext);
                URL url = new URL(checkUrl);
                // On a carrier WAP connection the request goes through a fixed HTTP proxy.
                if (NetWorkUtil.isCmwap(mContext)) {
                    connection = (HttpURLConnection) url.openConnection(new Proxy(
                            Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }
                // Timeouts are 10 seconds on wifi and 16 seconds on other network types.
                if ("wifi".equals(networkType)) {
                    connection.setConnectTimeout(10 * 1000);//设置超时时间
                    connection.setReadTimeout(10 * 1000);
                } else {
                    connection.setConnectTimeout(16 * 1000);//设置超时时间
                    connection.setReadTimeout(16 * 1000);
                }
                // The app key and the installed version name and code travel as request headers.
                connection.addRequestProperty("X-SESSION-KEY", mAppKey);
                connection.addRequestProperty("versionName", getVersionName());
                connection.addRequestProperty("versionCode", String.valueOf(getVersionCode()));
                int responseCode = connection.getResponseCode();
                // Accepts any status from 200 through 299.
                if (HttpURLConnection.HTTP_OK <= responseCode && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    responseMsg = getHttpInfo(connection);
                    JSONObject jsonObject = new JSONObject(responseMsg);
                    int code = 0;
                    String name = null;
                    String versionName = null;
                    String versionCode = null;
                    int forceUpdate = 0;
                    String desc = null;
                    String downloadUrl = null;
                    // Missing keys keep their defaults: code 0, forceUpdate 0, and null strings.
                    // versionCode is read as a string and parsed later in onPostExecute.
                    if (jsonObject.has("code")) {
                        code = jsonObject.getInt("code");
                    }
                    if (jsonObject.has("name")) {
                        name = jsonObject.getString("name");
                    }
                    if (jsonObject.has("versionName")) {
                        versionName = jsonObject.getString("versionName");
                    }
                    if (jsonObject.has("versionCode")) {
                        versionCode = jsonObject.getString("versionCode");
                    }
                    if (jsonObject.has("forceUpdate")) {
                        forceUpdate = jsonObject.getInt("forceUpdate");
                    }
                    if (jsonObject.has("desc")) {
                        desc = jsonObject.getString("desc");
                    }
                    if (jsonObject.has("url")) {
                        downloadUrl = jsonObject.getString("url");
                    }
                    // All seven fields are overwritten together, so a reply that lacks a key
                    // clears that field from an earlier check.
                    mUpdateInfo.code = code;
                    mUpdateInfo.name = name;
                    mUpdateInfo.versionName = versionName;
                    mUpdateInfo.versionCode = versionCode;
                    mUpdateInfo.forceUpdate = forceUpdate;
                    mUpdateInfo.desc = desc;
                    mUpdateInfo.url = downloadUrl;
                } else {
                    // On a non-2xx status mUpdateInfo is left as it was and only the error text is
                    // returned.
                    responseMsg = getHttpErrorInfo(connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseMsg = e.getMessage();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return responseMsg;
        }


        /**
         * Sets mState to 6 first and changes it only when code is 200. Example: server versionCode
         * "12" with 10 installed gives 3 if forceUpdate is 1 and 7 otherwise, while 12 or more
         * installed gives 2. An unparsable versionCode counts as 0, so the result is 2 when the
         * installed code is 0 or more.
         */
        protected void onPostExecute(String result) {
            mState = 6;
            if (mUpdateInfo.code == 200) {
                int netVersionCode = 0;
                try {
                    netVersionCode = Integer.parseInt(mUpdateInfo.versionCode);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (netVersionCode > getVersionCode()) {
                    if (mUpdateInfo.forceUpdate != 1) {
                        mState = 7;
                    } else {
                        mState = 3;
                    }
                } else {
                    mState = 2;
                }
            }
            // The listener gets null instead of the info when the check failed.
            if (mUpdateListener != null) {
                mUpdateListener.onUpdateReturned(
                        mState, mState == 6 ? null : mUpdateInfo);
            }
            // The dialog opens only for states 3 and 7 and only after checkForDialog. NEW_TASK is
            // required because the activity is started from the application context.
            if (mForDialog && mState != 2 && mState != 6) {
                Intent intent = new Intent(mContext, UpdateDialogActivity.class);
                // 如果需要弹出对话框
                intent.putExtra(UpdateInfo.class.getSimpleName(), mUpdateInfo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            Logger.debug(TAG, result);
            Logger.debug(TAG, "UpdateStatus.status:" + mState);
            // Failed checks are reported with the response or exception text.
            if (mState == 6) {
                actionReport(result);
            }
        }
    }

    /**
     * Creates the folder only when it is missing, so existing contents are kept.
     */
    private void checkFolder(String folder) {
        if (!isExist(folder)) {
            createFolder(folder, MODE_UNCOVER);
        }
    }

    /**
     * Returns false for an empty or null path, and also when the check throws.
     */
    private boolean isExist(String path) {
        boolean isFound = false;
        try {
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                isFound = f.exists();
            }
        } catch (Exception e) {
        }
        return isFound;
    }

    /**
     * mkdirs also creates missing parent folders. In MODE_COVER File.delete fails on a non-empty
     * directory, so only an empty folder is actually recreated.
     */
    private void createFolder(String path, int mode) {
        try {
            File f = new File(path);
            if (f.exists()) {
                if (mode == MODE_COVER) {
                    f.delete();
                    f.mkdirs();
                }
            } else {
                f.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up a resource id by type and name in this package; Resources.getIdentifier returns 0
     * when nothing matches.
     */
    private int getIdentifier(Context c, String className, String resName) {
        Resources res = c.getResources();
        return res.getIdentifier(resName, className, c.getPackageName());
    }

    /**
     * Joins the body line by line. readLine strips line breaks, so a multi-line body comes back as
     * one line, decoded in the platform charset.
     */
    public static String getHttpInfo(HttpURLConnection conn) throws IOException {
        InputStream is = conn.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuffer result = new StringBuffer();
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        is.close();
        return result.toString();
    }

    /**
     * Reads the error body the same way. When the server sent none, getErrorStream returns null
     * and building the reader throws, which each caller catches as a general exception.
     */
    public static String getHttpErrorInfo(HttpURLConnection conn) throws IOException {
        InputStream is = conn.getErrorStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuffer result = new StringBuffer();
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        is.close();
        return result.toString();
    }

    /**
     * Returns an empty string when the id is null or the call throws, for example without
     * READ_PHONE_STATE, which requestPermission asks for.
     */
    private String getIMEI(Context context) {
        String IMEI = "";
        try {
            TelephonyManager telephonyMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = telephonyMgr.getDeviceId();
            if (IMEI == null) {
                IMEI = "";
            }
        } catch (Exception e) {

        }
        return IMEI;
    }

    /**
     * Reads Build.MODEL through reflection; Field.get ignores the instance argument for a static
     * field. Falls back to "unknow" on any failure.
     */
    private String getPhoneInfo() {
        String phoneInfo = "unknow";
        try {
            Build build = new Build();

            Field modelField = Build.class.getField("MODEL");
            phoneInfo = (String) modelField.get(build);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneInfo;
    }

    /**
     * Posts the message on its own thread so callers on the handler thread are not blocked. The
     * response is only logged and never returned.
     */
    public void actionReport(final String errorMsg) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection connection = null;
                OutputStream os = null;
                String responseMsg = "";
                String urlStr = mReportUrl;
                try {
                    String networkType = NetWorkUtil.getNetworkType(mContext);
                    URL url = new URL(urlStr);
                    if (NetWorkUtil.isCmwap(mContext)) {
                        connection = (HttpURLConnection) url.openConnection(new Proxy(
                                Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
                    } else {
                        connection = (HttpURLConnection) url.openConnection();
                    }

                    if ("wifi".equals(networkType)) {
                        connection.setConnectTimeout(10 * 1000);//设置超时时间
                        connection.setReadTimeout(10 * 1000);
                    } else {
                        connection.setConnectTimeout(16 * 1000);//设置超时时间
                        connection.setReadTimeout(16 * 1000);
                    }
                    connection.addRequestProperty("X-SESSION-KEY", mAppKey);

                    // Output must be enabled before connect for the form body to be written as a
                    // POST.
                    connection.setDoOutput(true);// 输出:output
                    connection.setDoInput(true);// 读取:input
                    connection.setRequestMethod("POST");
                    connection.setUseCaches(false);
                    connection.setInstanceFollowRedirects(true);

                    // Connects first, then builds the body from project id, device id, model,
                    // message and version name.
                    connection.connect();
                    String proId = "proId=" + mProId;
                    String imei = "imei=" + getIMEI(mContext);
                    String model = "model=" + getPhoneInfo();
                    String content = "content=" + errorMsg;
                    String version = "version=" + getVersionName();
                    os = connection.getOutputStream();
                    // Fields are joined as key=value pairs separated by "&" and sent without URL
                    // encoding, in the platform charset.
                    byte[] bytes = (proId + "&" + imei + "&" + model + "&" + content + "&" + version).getBytes();
                    os.write(bytes);
                    os.flush();
                    os.close();
                    // Reading the status code completes the request; the body is then read from
                    // the normal or error stream according to the 2xx range.
                    int code = connection.getResponseCode();

                    if (HttpURLConnection.HTTP_OK <= code && code < HttpURLConnection.HTTP_MULT_CHOICE) {
                        responseMsg = getHttpInfo(connection);
                    } else {
                        responseMsg = getHttpErrorInfo(connection);
                    }

                    Logger.debug(TAG, responseMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseMsg = e.getMessage();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Stores the listener for this class's downloads and passes the same listener to the delegate
     * when it exists.
     */
    public void setProgressListener(UpdateProgressListener updateProgressListener) {
        this.mProgressListener = updateProgressListener;
        if (kgMiracleUpdator != null) kgMiracleUpdator.setProgressListener(updateProgressListener);
    }
}
