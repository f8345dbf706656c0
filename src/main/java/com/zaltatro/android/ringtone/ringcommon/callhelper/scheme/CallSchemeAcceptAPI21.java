/*
 * Answers a ringing call by finding the active media session owned by the telecom package and
 * sending it a headset hook key event. Listing active sessions needs the notification listener
 * component, named here by class, to have notification access. Without that access,
 * getActiveSessions throws a SecurityException, which the catch block passes on to the caller.
 */
package com.zaltatro.android.ringtone.ringcommon.callhelper.scheme;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;

import java.util.List;

public class CallSchemeAcceptAPI21 implements ICallSchemeAccept {
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void acceptCall(Context context) {
        // Any failure goes to the caller, so it can tell that the call was not answered.
        try {
                //获取MediaSessionManager
                MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
                //通知使用权的监听服务
                ComponentName componentName = new ComponentName(context.getApplicationContext(), "com.zaltatro.android.ringtone.keepservice.NotificationListenerDeamonService");
                //获得许可的session对象集合
                List<MediaController> mediaControllerList = mediaSessionManager.getActiveSessions(componentName);
                //找到电话服务的session, 发送耳机键事件以接听电话
                for (MediaController controller : mediaControllerList) {
                    if ("com.android.server.telecom".equals(controller.getPackageName())) {
                        //send event
                        controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                        // Only the first telecom session gets the event. If no such session is
                        // active, the loop ends and the method returns normally, so no exception
                        // signals that nothing was sent.
                        break;
                    }
                }
        } catch (Exception e) {
            throw e;
        }
    }
}
