/*
 * Checks a remote service for a newer app version, downloads the package with a progress
 * notification, checks the file's MD5 and installs it, and reports a finished install on a later
 * launch. check and checkForDialog start a CheckAsyncTask thread that sends signed device
 * parameters, stores the parsed reply in the shared miracleUpdateResponse, and then posts to the
 * MyHandle handler, which picks a state code, tells the UpdateListener and may open
 * UpdateDialogActivity. startDownload hands the URL to DownloadServiceUtil with an
 * AppDownloadProListener, whose callbacks become handler messages that update the notification; on
 * completion it saves the version and gray flag in preferences. init must be called first: it sets
 * plat and channel, without which check throws, and runs ReportTask, which sends the install
 * report only when the saved version equals the running versionCode.
 */
package com.studio.autoupdate.miracle;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.studio.autoupdate.DownloadServiceUtil;
import com.studio.autoupdate.MD5Util;
import com.studio.autoupdate.NetWorkUtil;
import com.studio.autoupdate.UpdateApp;
import com.studio.autoupdate.UpdateDialogActivity;
import com.studio.autoupdate.UpdateProgressListener;
import com.studio.autoupdate.download.DefaultProgressListener;
import com.studio.autoupdate.download.DownloadFile;
import com.studio.autoupdate.download.Logger;
import com.zaltatro.android.ringtone.ringcommon.crypto.digest.md5.FileHashUtils;

import java.io.File;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListMap;

import org.json.JSONObject;

public class KGMiracleUpdator {
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder builder;

    /**
     * Sentinel for an unset plat or channel, and the default read back when no version has been
     * saved in preferences.
     */
    private static final int DEFAULT_VALUE = -100;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, so the constructor
     * must run on a looper thread for worker-thread posts to land there.
     */
    private MyHandle mHandle = null;
    /**
     * Also the name of the SharedPreferences file that holds the "version" and "isgray" keys.
     */
    private String TAG = "UpdateApp";
    private String mCheckUrl = "http://update-service.example/sing7/lark/json/v2/cdn/lark/app_version_check";
    private String mReportUrl = "http://update-service.example/sing7/lark/json/v2/lark/app_version_check_install";
    /**
     * One fixed id, so every notify and cancel below acts on the same download notification.
     */
    private static final int Update_Notification_Id = 1638802;
    /**
     * Path of the downloaded package, set in startDownload and read by the handler for the hash
     * check and the install.
     */
    private String mFileStr = "";
    private boolean mForDialog = false;
    /**
     * State code passed to the listener: 0 while a check runs, 4 while downloading, 5 after
     * cancel, 6 on failure or a missing plat, and 2, 3 or 7 as chosen in onPostExecute.
     */
    private int mState = 1;
    private Context mContext;
    private int plat = DEFAULT_VALUE;
    private int channel = DEFAULT_VALUE;
    private UpdateListener mUpdateListener;
    private UpdateProgressListener mProgressListener;
    private PendingIntent mPendingIntent = null;
    /**
     * Filled on the check worker thread and read on the handler thread; it is replaced by a
     * freshly parsed object when the reply carries data.
     */
    private MiracleUpdateResponse miracleUpdateResponse = new MiracleUpdateResponse();

    public KGMiracleUpdator(Context context) {
        // Only the application context is kept, which also explains why activities started later
        // need FLAG_ACTIVITY_NEW_TASK.
        this.mContext = context.getApplicationContext();
        mHandle = new MyHandle();
    }

    /**
     * Each call stores both values and starts another report thread; plat must be set here before
     * check or checkForDialog.
     */
    public void init(int plat, int channel) {
        this.plat = plat;
        this.channel = channel;
        new ReportTask().start();
    }

    private void checkPlat() {
        // Only plat is validated; a channel left at -100 is sent to the server as "-100".
        if (plat == DEFAULT_VALUE) {
            mState = 6;
            throw new IllegalArgumentException("请先配置plat");
        }

    }

    public void check() {
        Logger.debug(TAG, "---------check------------");
        // Both check methods run checkPlat on the caller's thread, so a missing plat throws before
        // any thread starts, leaving mState at 6.
        mState = 0;
        checkPlat();
        mForDialog = false;
        CheckAsyncTask checkAsyncTask = new CheckAsyncTask();
        checkAsyncTask.start();
    }

    public void checkForDialog() {
        Logger.debug(TAG, "---------checkForDialog------------");
        // The flag is read in onPostExecute, which opens the dialog only for states 3 and 7.
        mForDialog = true;
        mState = 0;
        checkPlat();
        CheckAsyncTask checkAsyncTask = new CheckAsyncTask();
        checkAsyncTask.start();
    }

    public void setUpdateListener(UpdateListener listener) {
        this.mUpdateListener = listener;
    }

    public void removeUpdateListener() {
        this.mUpdateListener = null;
    }

    public void startDownload(MiracleUpdateResponse response) {
        if (response == null)
            new RuntimeException(MiracleUpdateResponse.class.getName() + "不能为空");


        // While a download is running (state 4) a second call only logs, so one download runs at a
        // time; a cancel (5) or error (6) allows a new start.
        if (mState == 4) {
            Logger.debug(TAG, "正在下载");
        } else {
            mState = 4;
            initNotification(response);
            // The file name is the MD5 of the URL inside UpdateApp.APP_FOLDER, so the same URL
            // always maps to the same local path.
            mFileStr = UpdateApp.APP_FOLDER + MD5Util.getMD5ofByte(response.getUrl().getBytes());
            DownloadServiceUtil.download(response.getUrl(), mFileStr, new AppDownloadProListener());
            Logger.debug(TAG, "startDownload[开始下载：" + response.toString() + "]");
        }

    }


    public void cancelDownload(MiracleUpdateResponse response) {
        if (response == null)
            new RuntimeException(MiracleUpdateResponse.class.getName() + "不能为空");
        // Setting state 5 lets a later startDownload begin again; the notification is left in
        // place.
        mState = 5;
        DownloadServiceUtil.stopDownload(response.getUrl());
        Logger.debug(TAG, "cancelDownload[取消下载：" + response.toString() + "]");

    }

    private void initNotification(MiracleUpdateResponse response) {
        // Creates the manager and builder that the handler later dereferences for progress,
        // completion and failure, so these must exist before the download reports anything.
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(mContext.getApplicationContext());
        builder.setSmallIcon(mContext.getApplicationInfo().icon);
        builder.setTicker("新版" + response.getTitle() + "下载");
        builder.setContentTitle(response.getTitle());
        builder.setContentText("正在下载新版" + response.getTitle());
        builder.setNumber(0);
        builder.setAutoCancel(true);
        mNotificationManager.notify(Update_Notification_Id, builder.build());
    }


    public void setProgressListener(UpdateProgressListener listener) {
        this.mProgressListener = listener;

    }

    /**
     * 本地记录的版本号与当前版本一致时上报安装，上报成功后清除记录
     */
    private class ReportTask extends BaseThread {
        @Override
        public void run() {
            // Thread.run has no target here, so super.run() does nothing; the report is sent on
            // this thread and onPostExecute is never called.
            super.run();
            // A version is saved only when a download completes, so equality with the installed
            // versionCode means the downloaded package is now running; with nothing saved the -100
            // default is compared instead.
            int versionOld = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt("version", DEFAULT_VALUE);
            int versionNew = getVersionCode(mContext);
            if (versionOld == versionNew) {
                doInBackground(mReportUrl);
            } else {
                Logger.debug(TAG, "版本不一致，不再上报");
            }

        }

        private ConcurrentSkipListMap<String, String> getCommonParams() {
            // A ConcurrentSkipListMap keeps keys sorted, so parameters are signed and appended to
            // the URL in key order.
            ConcurrentSkipListMap<String, String> commonParams = new ConcurrentSkipListMap<String, String>();
            String imei = getIMEI(mContext);
            String model = getMODEL();
            commonParams.put("imei", !TextUtils.isEmpty(imei) ? imei : "");
            commonParams.put("model", !TextUtils.isEmpty(model) ? model : "");
            commonParams.put("uuid", !TextUtils.isEmpty(imei) ? imei : "");
            commonParams.put("mid", imeiToBigInteger(!TextUtils.isEmpty(imei) ? imei : ""));
            commonParams.put("uid", String.valueOf(0));
            commonParams.put("plat", String.valueOf(plat));
            commonParams.put("ver", String.valueOf(getVersionCode(mContext)));
            commonParams.put("chl", String.valueOf(channel));
            // isgray comes from the value saved at download completion, 0 when absent.
            commonParams.put("isgray", String.valueOf(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt("isgray", 0)));

            // The signature is computed over every entry put so far and then added last, so sign
            // itself is not part of the signed set.
            commonParams.put("sign", SignUtil.getGetSign(commonParams));
            return commonParams;
        }


        @Override
        protected String doInBackground(String url) {
            HttpURLConnection urlConnection = null;
            String info = "";
            try {
                Uri uri = Uri.parse(url);
                try {
                    ConcurrentSkipListMap<String, String> commonParams = getCommonParams();
                    if (commonParams != null) {
                        Uri.Builder builder = uri.buildUpon();
                        Iterator<String> iterator = commonParams.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            builder.appendQueryParameter(key, commonParams.get(key));
                        }
                        uri = builder.build();
                    }
                    String type = NetWorkUtil.getNetworkType(mContext);
                    URL mUrl = new URL(uri.toString());
                    // When NetWorkUtil.isCmwap reports true the connection goes through a fixed
                    // HTTP proxy on port 80 instead of a direct connection.
                    if (NetWorkUtil.isCmwap(mContext)) {
                        urlConnection = (HttpURLConnection) mUrl.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
                    } else
                        urlConnection = (HttpURLConnection) mUrl.openConnection();

                    // Wi-Fi gets 10-second connect and read timeouts; any other or unknown network
                    // type gets 16 seconds.
                    if ("wifi".equals(type)) {
                        urlConnection.setConnectTimeout(10 * 1000);
                        urlConnection.setReadTimeout(10 * 1000);
                    } else {
                        urlConnection.setConnectTimeout(16 * 1000);
                        urlConnection.setReadTimeout(16 * 1000);
                    }
                    // The method is POST, but all parameters travel in the query string and no
                    // body is written.
                    urlConnection.setRequestMethod("POST");

                    int code = urlConnection.getResponseCode();
                    if (200 <= code && code < 300) {
                        info = UpdateApp.getHttpInfo(urlConnection);
                        JSONObject object = new JSONObject(info);
                        int respcode = object.optInt("code");
                        if (respcode == MiracleUpdateResponse.SUCCESS) {
                            clear();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    info = e.getMessage();
                }
                return info;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }


        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * 检查版本更新
     */
    private class CheckAsyncTask extends BaseThread {
        @Override
        public void run() {
            // The network call runs on this worker thread; the result is posted to mHandle so
            // onPostExecute, the listener and startActivity run on the handler's thread.
            final String result = doInBackground(mCheckUrl);
            mHandle.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }

        /**
         * Same sorted-map signing as the report parameters, but with device details added: screen
         * is width "x" height, for example "1080x1920"; operator is "00000" without a ready SIM;
         * nettype is "1" on Wi-Fi, "0" on other types and "" when the type is empty.
         */
        private ConcurrentSkipListMap<String, String> getCommonParams() {
            ConcurrentSkipListMap<String, String> commonParams = new ConcurrentSkipListMap<String, String>();
            commonParams.put("version", String.valueOf(getVersionCode(mContext)));
            String imei = getIMEI(mContext);
            String model = getMODEL();
            commonParams.put("imei", !TextUtils.isEmpty(imei) ? imei : "");
            commonParams.put("model", !TextUtils.isEmpty(model) ? model : "");
            int[] screenSize = getScreenSize(mContext);
            commonParams.put("screen", screenSize[0] + "x" + screenSize[1]);
            commonParams.put("osver", Build.VERSION.RELEASE);
            String tempProvider = getProvidersName(mContext);
            commonParams.put("operator", TextUtils.isEmpty(tempProvider) ? "00000" : tempProvider);
            commonParams.put("biztype", "0");
            commonParams.put("viptype", "0");
            commonParams.put("jailbreak", "0");
            commonParams.put("apilevel", String.valueOf(Build.VERSION.SDK_INT));
            String type = NetWorkUtil.getNetworkType(mContext);
            commonParams.put("nettype", !TextUtils.isEmpty(type) ? ("wifi".equals(type) ? "1" : "0") : "");
            commonParams.put("usertype", "0");

            commonParams.put("uuid", !TextUtils.isEmpty(imei) ? imei : "");
            commonParams.put("mid", imeiToBigInteger(!TextUtils.isEmpty(imei) ? imei : ""));
            commonParams.put("plat", String.valueOf(plat));
            commonParams.put("type", String.valueOf(0));
            commonParams.put("channel", String.valueOf(channel));
            commonParams.put("uid", String.valueOf(0));
            commonParams.put("sign", SignUtil.getGetSign(commonParams));
            return commonParams;
        }


        @Override
        protected String doInBackground(String url) {
            HttpURLConnection urlConnection = null;
            String info = "";
            try {
                Uri uri = Uri.parse(url);
                ConcurrentSkipListMap<String, String> commonParams = getCommonParams();
                if (commonParams != null) {
                    Uri.Builder builder = uri.buildUpon();
                    Iterator<String> iterator = commonParams.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        builder.appendQueryParameter(key, commonParams.get(key));
                    }
                    uri = builder.build();
                }
                String type = NetWorkUtil.getNetworkType(mContext);
                URL mUrl = new URL(uri.toString());

                if (NetWorkUtil.isCmwap(mContext)) {
                    urlConnection = (HttpURLConnection) mUrl.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
                } else
                    urlConnection = (HttpURLConnection) mUrl.openConnection();

                if ("wifi".equals(type)) {
                    urlConnection.setConnectTimeout(10 * 1000);
                    urlConnection.setReadTimeout(10 * 1000);

                } else {
                    urlConnection.setConnectTimeout(16 * 1000);
                    urlConnection.setReadTimeout(16 * 1000);
                }

                int code = urlConnection.getResponseCode();

                if (200 <= code && code < 300) {
                    info = UpdateApp.getHttpInfo(urlConnection);
                    JSONObject object = new JSONObject(info);
                    int respcode = object.optInt("code");
                    String msg = object.optString("msg");
                    // Code and msg are written to the current response even on failure; a SUCCESS
                    // reply with data replaces the object with a fresh parse, which is why the
                    // code is set again. A failed request or non-2xx status leaves the earlier
                    // object in place.
                    miracleUpdateResponse.setCode(respcode);
                    miracleUpdateResponse.setMsg(msg);
                    if (respcode == MiracleUpdateResponse.SUCCESS) {
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            miracleUpdateResponse = MiracleUpdateResponse.toMiracleUpdateResponse(data);
                            miracleUpdateResponse.setCode(respcode);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                info = e.getMessage();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return info;
        }

        @Override
        protected void onPostExecute(String result) {
            // Starts from 6 and keeps it unless the reply succeeded with a positive version.
            // Example with installed code 10: server 12 with isforce 0 gives 7, server 12 with
            // isforce 1 gives 3, and server 10 gives 2.
            mState = 6;
            if (miracleUpdateResponse.getVersion() > 0 && miracleUpdateResponse.getCode() == MiracleUpdateResponse.SUCCESS) {
                if (miracleUpdateResponse.getVersion() > getVersionCode(mContext)) {
                    if (miracleUpdateResponse.getIsforce() == 0) {
                        mState = 7;
                    } else {
                        mState = 3;
                    }
                } else {
                    mState = 2;
                }
            }
            if (mUpdateListener != null)
                mUpdateListener.onUpdateReturned(mState, mState == 6 ? null : miracleUpdateResponse);

            if (mForDialog && mState != 2 && mState != 6) {
                Intent intent = new Intent(mContext, UpdateDialogActivity.class);
                // putExtra accepts this object, so MiracleUpdateResponse is Parcelable or
                // Serializable; the dialog gets a copy of the current response.
                intent.putExtra(MiracleUpdateResponse.class.getSimpleName(), miracleUpdateResponse);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }


    }

    /**
     * Mirrors the shape of an async task; each subclass decides in run() whether and on which
     * thread onPostExecute is called.
     */
    private abstract class BaseThread extends Thread {
        protected abstract String doInBackground(String url);

        protected abstract void onPostExecute(String result);
    }


    private void sendEmptyHandle(int what) {
        mHandle.sendEmptyMessage(what);
    }

    private void sendMessage(Message message) {
        mHandle.sendMessage(message);
    }

    /**
     * Returns "" if the telephony call throws; getDeviceId can also return null, which callers
     * turn into "" through TextUtils.isEmpty.
     */
    private String getIMEI(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {

        }
        return imei;
    }

    private String getMODEL() {
        return android.os.Build.MODEL;
    }

    /**
     * The operator code is read only when the SIM is ready; otherwise, or if it is null, "" is
     * returned.
     */
    private String getProvidersName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = "";
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            operator = tm.getSimOperator();
            if (operator == null)
                operator = "";
        }
        return operator;
    }

    /**
     * Reads the MD5 hex string of the input as a base-16 number and returns it in decimal, for
     * example hex "1f" becomes 1*16 + 15 = 31. Any exception yields "0".
     */
    private String imeiToBigInteger(String imei) {
        String id = "0";
        try {
            BigInteger value = new BigInteger("0");
            BigInteger base = new BigInteger("16");
            String md5 = new MD5Util().getMD5ofStr(imei);
            int len = md5.length();
            for (int i = 0; i < len; i++) {
                BigInteger digit = new BigInteger("" + md5.charAt(i), 16);
                value = value.add(digit.multiply(base.pow(len - 1 - i)));
            }
            id = value.toString();
        } catch (Exception e) {

        }
        return id;
    }

    /**
     * Pixel size of the current display metrics, so width and height swap with orientation.
     */
    private int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Returns 0 when the package cannot be found, which any positive server version exceeds.
     */
    private int getVersionCode(Context context) {
        PackageManager pm1 = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm1.getPackageInfo(context.getApplicationInfo().packageName, 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * fileSize starts at 1 so the field never holds zero before the first update.
     */
    private class AppDownloadProListener extends DefaultProgressListener {
        private long haveRead = 0;
        private long fileSize = 1;

        @Override
        public void onProgressChanged(DownloadFile file, int state) {
            super.onProgressChanged(file, state);
            // 5: download complete, 4: paused
            if (state == 5) {
                // Saves the version and gray flag of the checked response, not of the argument
                // passed to startDownload; ReportTask compares this version at the next init.
                putString(miracleUpdateResponse.getVersion(), miracleUpdateResponse.getIsgray());
                sendEmptyHandle(65537);
            } else if(state != 4) {
                haveRead = file.getHaveRead();
                fileSize = file.getFileSize();
                // Long arithmetic keeps large files from overflowing before the division, for
                // example 2,500,000 of 5,000,000 bytes gives 250,000,000 / 5,000,000 = 50.
                int progress = (int) (haveRead * 100 / fileSize);
                Message message = new Message();
                message.arg1 = progress;
                message.what = 65539;
                sendMessage(message);
            }
        }

        @Override
        public void onError(DownloadFile file, int state) {
            super.onError(file, state);
            // State 6 also lets a later startDownload start a fresh download.
            mState = 6;
            sendEmptyHandle(65538);
        }
    }


    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // download progress
                case 65539:
                    int progress = msg.arg1;
                    // Caps the value at 100 so the bar never passes its maximum.
                    progress = progress > 100 ? 100 : progress;
                    builder.setProgress(100, progress, false);
                    builder.setContentInfo(progress + "%");
                    mNotificationManager.notify(Update_Notification_Id, builder.build());
                    if (mProgressListener != null)
                        mProgressListener.onProgress(progress);
                    break;
                // download finished
                case 65537:
                    // The final notify and cancel together remove the download notification.
                    mNotificationManager.notify(Update_Notification_Id, builder.build());
                    mNotificationManager.cancel(Update_Notification_Id);
                    // Installs only when the response has a hash and the file's MD5 matches it; a
                    // listener whose DownloaderComplete returns true handles the file itself and
                    // skips the default install.
                    if (miracleUpdateResponse != null && !TextUtils.isEmpty(miracleUpdateResponse.getHash())
                            && fileMatchesHash(mFileStr, miracleUpdateResponse.getHash())) {
                        if (mProgressListener != null) {
                            boolean handled = mProgressListener.DownloaderComplete(mFileStr);
                            if (!handled) {
                                InstallAppUtils.installApp(mContext, mFileStr);
                            }
                        } else {
                            InstallAppUtils.installApp(mContext, mFileStr);
                        }
                    } else {
                        Toast.makeText(mContext, "安装文件不合法", Toast.LENGTH_LONG).show();
                    }
                    break;
                // download failed
                case 65538:
                    builder.setContentText("新版" + miracleUpdateResponse.getTitle() + "下载失败");
                    mNotificationManager.notify(Update_Notification_Id, builder.build());
                    if (mProgressListener != null) {
                        mProgressListener.onError();
                    }
                    break;
                // install
                case 65540:
                    // Opens the package installer view for mFileStr through a file Uri, with
                    // NEW_TASK because the context is not an activity.
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(mFileStr)),
                            "application/vnd.android.package-archive");
                    mContext.startActivity(intent);
                    break;
            }
        }
    }


    private boolean fileMatchesHash(String path, String hash) {
        String md5 = FileHashUtils.computeMd5(new File(path));
        // The comparison ignores case and surrounding spaces in the expected hash; an empty
        // computed hash always counts as a mismatch.
        return md5.length() > 0 && md5.equalsIgnoreCase(hash.trim());
    }

    private void putString(int version, int isgray) {
        // commit writes synchronously, so the version and flag are stored before the completion
        // message reaches the handler.
        mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putInt("version", version).putInt("isgray", isgray).commit();
    }

    private void clear() {
        // Removes every key in this preferences file, so both version and isgray reset and later
        // reports stop until another download completes.
        mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
