/*
 * Registers notification channels on Android O and later, giving each known channel id a fixed
 * display name and importance and any other id a default pair. ensureChannel reads the id from an
 * already built notification and passes it to createChannel, so it can be called right before each
 * post.
 */
package com.zaltatro.android.ringtone.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

public class NotificationChannelHelper {

    /**
     * Creates the channel named by the notification before posting on Android O and later. An
     * empty id is only logged, and no channel is created for it.
     */
    public static void ensureChannel(final Context context, final android.app.Notification notification) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = notification.getChannelId();
            if (TextUtils.isEmpty(channelId)) {
                if (Logger.isEnabled()) {
                  Logger.logDebugTagged("debug", "channelId was not set");
                }
                return;
            }
            createChannel(context, channelId);
        }
    }

    public static void createChannel(Context context, String channelId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // With no notification service available, the method returns without creating a
            // channel.
            if (notificationManager == null) return;
            CharSequence name = "";
            int importance = NotificationManager.IMPORTANCE_LOW;

            // A switch on a null String throws, so a direct caller must pass a non-null id;
            // ensureChannel screens out null and empty ids first.
            switch (channelId) {
                case "kg_ring_push":
                    name = "动来电推送消息";
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                    break;

                case "kg_ring_normal":
                    name = "动来电消息提示";
                    importance = NotificationManager.IMPORTANCE_LOW;
                    break;

                case "kg_ring_play":
                    name = "动来电播放";
                    importance = NotificationManager.IMPORTANCE_LOW;
                    break;

                // An id not listed above still gets a channel, with default importance rather than
                // the low importance of the known quiet channels.
                default:
                    name = "动来电消息提示";
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                    break;
            }

            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
            // Registering an id that already exists is allowed, which is why this can run before
            // every post.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
