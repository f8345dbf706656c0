package com.zaltatro.android.ringtone.keepservice;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.Arrays;

/**
 * 监听来电通知服务
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListenerDeamonService extends NotificationListenerService {

    private final String wechatPackage = "com.tencent.mm";
    private final String qqPackage = "com.tencent.mobileqq";
    /**
     * Texts are matched exactly against EXTRA_TEXT; any change in wording or language in those
     * apps stops the match.
     */
    private final String[] wechatCallTexts = new String[]{"语音通话中", "视频通话中"};
    private final String[] qqCallTexts = new String[]{"正在呼叫你", "邀请你视频通话"};

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Logger.logDebugTagged("NotificationListenerDeamonService", "onNotificationPosted");
        // Notification.extras exists only from API 19, which is why the body is skipped below that
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Notification notification = sbn.getNotification();
            // getString returns null when there is no text, and contains(null) is false, so such
            // notifications are ignored.
            String callText = notification.extras.getString(Notification.EXTRA_TEXT);

            if (wechatPackage.equals(sbn.getPackageName()) && Arrays.asList(wechatCallTexts).contains(callText)) {
                closeLockScreen();
            }

            if (qqPackage.equals(sbn.getPackageName()) && Arrays.asList(qqCallTexts).contains(callText)) {
                closeLockScreen();
            }
        }
    }

    private void closeLockScreen() {
        // This is an app-wide broadcast with a bare action string; the receiver must register for
        // exactly "action_lock_screen_close".
        KGRingApplication.getMyApplication().getApplication().sendBroadcast(new Intent("action_lock_screen_close"));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Logger.logDebugTagged("NotificationListenerDeamonService", "onNotificationRemoved");
    }


    /**
     * 服务是否启动
     */
    public static boolean isRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        isRunning = false;

        super.onDestroy();
    }
}
