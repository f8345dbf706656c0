/*
 * Static holder for SDK-wide state: the Application, a storage directory under external storage,
 * the config object and one shared PlayController. init must run first; until then getApplication
 * and getMoveCallDir return null and getResources throws. The player is created on the first
 * getPlayer call and shared by all callers, and clearListeners detaches the listeners it sets on
 * that player.
 */
package com.zaltatro.sourcemix.config;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Environment;

import com.dalvatec.common.player.coolshotplayer.PlayController;

import java.util.ArrayList;
import java.util.List;

/**
 * DalvaTec SDK运行环境<br/>
 * <p>
 * 注意：使用前需调用init(application, config)方法初始化
 */
public class SdkEnvironment {
    private static Application application;


    private static PlayController player;

    public static long shortDelayMs = 10000; //10秒
    public static long longDelayMs = 300000; //5分钟

    private static String moveCallDir = null;

    private static List<Activity> activities = new ArrayList<>();


    private static SDKConfigInterface sdkConfig;

    public static void init(Application application, SDKConfigInterface config) {
        SdkEnvironment.application = application;
        // Rebuilt from the external storage root on every init call; StorageDirs reads it as its
        // base directory.
        moveCallDir = Environment.getExternalStorageDirectory().getPath() + "/MoveCall";
        sdkConfig = config;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getMoveCallDir() {
        return moveCallDir;
    }

    public static Resources getResources() {
        return application.getResources();
    }

    public static PlayController getPlayer() {
        // The outer check avoids locking once the player exists, and the inner check stops two
        // threads from both creating one.
        if (player == null) {
            synchronized (SdkEnvironment.class) {
                if (player == null) {
                    player = PlayController.create();
                }
            }
        }
        return player;
    }

    public static void clearListeners() {
        // Requires getPlayer to have run, since player is assigned only there; otherwise this
        // throws NullPointerException.
        player.setOnCompletionListener(null);
        player.setOnPreparedListener(null);
        player.setOnInfoListener(null);
        player.setOnErrorListener(null);

        player.setOnStartRecordListener(null);
        player.setOnCutVideoCompletionListener(null);
        player.setOnReverseCompletionListener(null);
        player.setmOnChangeVoipCompletionListener(null);
        player.setOnMergeCompletionListener(null);
        player.setOnCompressCompletionListener(null);
        player.setOnOperateTrackCompletionListener(null);
    }
}
