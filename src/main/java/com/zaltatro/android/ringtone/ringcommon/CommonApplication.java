/*
 * Holds a process-wide application instance and build version values for the shared ringtone code.
 * init records the version, builds an instance on the host application's context and runs its
 * onCreate. attachBaseContext stores that instance so static code can later reach its context
 * through getAppContext.
 */
package com.zaltatro.android.ringtone.ringcommon;

import android.app.Application;
import android.content.Context;

public class CommonApplication extends Application{

    protected static CommonApplication application;

    static {
        // the views that Glide loads into also carry the code's own tags (list positions)
        com.bumptech.glide.request.target.ViewTarget.setTagId(R.id.glide_tag);
    }

    /**
     * These defaults apply until init replaces them with the host's values.
     */
    public static String VERSION_NAME = "4.5.7";
    public static int VERSION_CODE = 457;

    //页面是否自动播放下一曲
    public static boolean isPlayNext = true;
    //页面是否显示播放出错图标
    public static boolean isShowPlayError = true;


    public static void init(Application context,String version_name,int versionCode) {
        VERSION_NAME = version_name;
        VERSION_CODE = versionCode;
        CommonApplication commonApplication = new CommonApplication();
        commonApplication.attachBaseContext(context);
        commonApplication.onCreate();
    }

    /**
     * Returns null until attachBaseContext has run, either through init or when the system creates
     * this class as the application.
     */
    public static Context getAppContext() {
        return application != null ? application.getBaseContext() : null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        application = this;
    }
}
