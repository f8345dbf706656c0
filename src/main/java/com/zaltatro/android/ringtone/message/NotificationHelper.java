/*
 * Cancels the app's notifications by fixed ids through one NotificationManager cached on first
 * use: cancelAll walks the whole id list, while the two other public methods each clear one id. A
 * null context makes every public method return without doing anything.
 */
package com.zaltatro.android.ringtone.message;

import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationHelper {
    private final static String TAG = NotificationHelper.class.getSimpleName();
    /**
     * The ids are plain static ints; cancelAll only reaches notifications posted under one of
     * these values, and any other id is left showing.
     */
    private static int commentNotifyId = 0x300;
    private static int likeNotifyId = 0x301;
    private static int systemNotifyId = 0x7000;
    private static int followNotifyId = 0x302;
    private static int fansNotifyId = 0x303;
    private static int downloadNotifyId = 0x304;
    private static int crbtNotifyId = 0x305;
    private static int withdrawNotifyId = 0x306;
    private static int adminNotifyId = 0x307;
    private static int privateNotifyId = 0x308;
    private static int noticeNotifyId = 0x309;

    /**
     * cancelAll cancels only ids in this list, which holds the fixed ids above.
     */
    private static List<Integer> notifyIds = new ArrayList<>(Arrays.asList(commentNotifyId,
            likeNotifyId, systemNotifyId, followNotifyId, fansNotifyId, downloadNotifyId,
            crbtNotifyId, withdrawNotifyId, adminNotifyId, privateNotifyId, noticeNotifyId));

    /**
     * Shared by all calls: fetched from the first context passed in and reused afterwards, even
     * when a later call passes a different context.
     */
    private static NotificationManager notificationManager;

    public static void cancelAll(Context ctx) {
        if (ctx == null)
            return;
        NotificationManager nm = getNotificationManager(ctx);
        if (nm != null) {
            for (int id : notifyIds) {
                nm.cancel(id);
            }
        }
    }

    public static void cancelAdminNotification(Context ctx) {
        if (ctx == null)
            return;
        NotificationManager nm = getNotificationManager(ctx);
        if (nm != null) {
            nm.cancel(adminNotifyId);
        }
    }

    public static void clearFansNotice(Context ctx) {
        if (ctx == null)
            return;
        NotificationManager nm = getNotificationManager(ctx);
        if (nm != null) {
            nm.cancel(fansNotifyId);
        }
    }


    private static NotificationManager getNotificationManager(Context ctx) {
        // If getSystemService returns null nothing is cached, the next call asks again, and the
        // callers' null checks make the cancel a no-op.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

}
