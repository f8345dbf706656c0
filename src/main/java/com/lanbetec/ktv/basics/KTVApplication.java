/*
 * Application that stores itself in a static field when its context is attached and initialises
 * AppInfo. In onCreate, and only in the main process, it creates the app directories, initialises
 * API URLs and HTTP, and starts DownloadService. init lets a host Application drive a fresh
 * instance through the same two steps, and ktvExit stops the service through the stored instance.
 */
package com.lanbetec.ktv.basics;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lanbetec.ktv.http.ApiUrls;
import com.lanbetec.ktv.http.HttpHelper;
import com.lanbetec.ktv.service.DownloadService;
import com.lanbetec.ktv.utils.AppDirs;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

public class KTVApplication extends Application {

    protected static KTVApplication application;
    public String TAG = "KTVApplication";

    public static int isSysnContact = 0;

    public static boolean isRoomPause = false;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        application = this;
        AppInfo.init();
    }

    public static void init(Application base) {
        // The new instance wraps the host's context, and the static application field then points
        // to it, replacing any earlier instance.
        KTVApplication ktvAppLication = new KTVApplication();
        ktvAppLication.attachBaseContext(base);
        ktvAppLication.onCreate();
    }

    public static void ktvExit(){
        if(application != null){
            application.AppExit();
        }
    }

    public static Context getAppContext() {
        Context context  =null;
        if(application != null){
            // For an instance made by init, the base context is the host Application passed in;
            // the result is null before any attach.
            context = application.getBaseContext();
        }
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebugTagged("ktv", "application oncreate");
        try {
            if (AppInfo.isMainProcess) {
                initConfigure();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initConfigure() {
        //创建文件夹路径
        AppDirs.createAppDirectories();
        //初始化API
        ApiUrls.init();
        //初始化网络请求
        HttpHelper.init();

        Intent intent = new Intent(KTVApplication.this, DownloadService.class);
        startService(intent);
    }

    private void AppExit(){
        Intent intent = new Intent(KTVApplication.this, DownloadService.class);
        stopService(intent);
    }

}
