/*
 * Builds and refreshes a playback service's ongoing notification from a custom RemoteViews layout
 * with a title, an artist line, a cover and four buttons that send broadcasts. updateForRingtone
 * is the entry point: it drops the notification when the service is not running, builds it on
 * first use, and afterwards only refreshes the text, cover and play icon. Cover images load
 * asynchronously, and the load callback posts a delayed main-thread message that applies the
 * bitmap or the app icon and puts the service in the foreground under the shared notification id.
 * At construction the class samples the system's default notification text colors so the custom
 * layout can match them.
 */
package com.zaltatro.android.ringtone.notification;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.kgplayback.RingtonePlaybackService;
import com.zaltatro.android.ringtone.model.SimpleRingtone;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.FloatingPermissionUtils;
import com.zaltatro.android.util.DeviceUtils;

public class RingtoneNotification {
    public final String tag = RingtoneNotification.class.getSimpleName();
    private RingtonePlaybackService service = null;
    private RemoteViews remoteViews = null;
    /**
     * Built once and then reused; its being non-null is how updateForRingtone tells a first build
     * from a refresh.
     */
    private android.app.Notification notification = null;
    /**
     * Set by pauseForeground and cleared when a first notification is built; callers read it
     * through isForegroundStopped.
     */
    private boolean foregroundStopped = false;
    private NotificationManager notificationManager = null;
    /*
     * Default text colors sampled from a system notification; null until
     * they have been found.
     */
    private Integer titleColor;
    /**
     * Color sampled for the secondary line and applied to the artist text view.
     */
    protected Integer percentColor;
    // When set, the sampled colors are not applied to the notification.
    private boolean colorOverrideAllowed;
    /**
     * Last bitmap from the image loader; a failed load resets it to null so a queued cover message
     * has no stale image to apply.
     */
    Bitmap cover = null;
    /**
     * Separate codes for success and failure let each be de-duplicated on its own with
     * removeMessages.
     */
    private final int coverMessageWhat = 101;
    private final int defaultCoverMessageWhat = 102;
    /**
     * Marker texts placed in a throwaway sample notification so its title and info text views can
     * be found by matching their text.
     */
    private final String sampleText = "SONE_SAMPLE_TEXT";
    private final String sampleTextInfo = "SONE_SAMPLE_TEXT_INFO";
    /**
     * Bound to the main looper, so the RemoteViews change and startForeground run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case coverMessageWhat:
                    try {
                        // cover can be null here if a failure arrived after this message was
                        // queued; the notification is then posted with whatever image it already
                        // holds.
                        if (cover != null && remoteViews != null) {
                            remoteViews.setImageViewBitmap(R.id.notificationImage, cover);
                        }
                        NotificationChannelHelper.ensureChannel(service, notification);
                        // Same id that cancelNotification removes, so there is only ever one
                        // playback notification to replace or cancel.
                        service.startForeground(567567567, notification);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                    break;
                case defaultCoverMessageWhat:
                    if (remoteViews != null) {
                        remoteViews.setImageViewResource(R.id.notificationImage, R.drawable.kugou_app_icon);
                    }
                    NotificationChannelHelper.ensureChannel(service, notification);
                    service.startForeground(567567567, notification);
                    break;
            }
        }
    };
    /**
     * One target serves every load. Removing the pending message before sending a new one
     * collapses bursts: two covers arriving 200 ms apart produce a single post 500 ms after the
     * second.
     */
    SimpleTarget<Bitmap> coverTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            cover = resource;
            handler.removeMessages(coverMessageWhat);
            handler.sendEmptyMessageDelayed(coverMessageWhat, 500);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable placeholder) {
            cover = null;
            handler.removeMessages(defaultCoverMessageWhat);
            handler.sendEmptyMessageDelayed(defaultCoverMessageWhat, 500);
        }
    };


    /**
     * The service must already work as a Context here, because the notification manager is read
     * and colors are sampled right away.
     */
    public RingtoneNotification(RingtonePlaybackService management) {
        service = management;
        notificationManager = (NotificationManager) service
                .getSystemService(Context.NOTIFICATION_SERVICE);
        colorOverrideAllowed = FloatingPermissionUtils.isCustomRom();
        measureNotificationColors();
    }

    // Notification stuffs--------------------------------------------
    public void cancelNotification() {
        notificationManager.cancel(567567567);
    }

    public void pauseForeground() {
        // Passing true also removes the notification; the flag records this for later checks.
        service.stopForeground(true);
        foregroundStopped = true;
    }

    public boolean isForegroundStopped() {
        return foregroundStopped;
    }

    public void setForegroundStopped(boolean foregroundStopped) {
        this.foregroundStopped = foregroundStopped;
    }

    public void updateForRingtone(SimpleRingtone simpleRingtone) {
        // When the service is not running the notification is taken down, and foreground is
        // stopped only if a notification was ever built.
        if (!DeviceUtils.isServiceRunning(service, RingtonePlaybackService.class.getName())) {
            if (notification != null)
                service.stopForeground(true);
            cancelNotification();
        } else {
            // A null ringtone while the service is running leaves everything unchanged.
            if (simpleRingtone == null)
                return;
            if (notification == null) {
                foregroundStopped = false;
                buildNotification(simpleRingtone);
            } else {
                updateNotificationContent(simpleRingtone);
            }
        }
    }

    /**
     * Creates a fresh RemoteViews on every call, but creates the notification itself on the
     * kg_ring_play channel only the first time, then fills its legacy public fields directly.
     */
    private synchronized void buildNotification(SimpleRingtone simpleRingtone) {
        remoteViews = new RemoteViews(service.getPackageName(),
                R.layout.notification_player);
        if (notification == null) {
            notification = new NotificationCompat.Builder(service, "kg_ring_play").build();
        }
        notification.icon = R.drawable.kugou_app_icon;
        notification.when = System.currentTimeMillis();
        String urlStr;
        String artistName;
        //类型>0，代表是用户的设置
        if (simpleRingtone.getSubtype() > 0) {
            urlStr = simpleRingtone.getDiy_user_headurl();
            artistName = simpleRingtone.getDiy_user_nickname();
        } else {
            urlStr = simpleRingtone.getHead();
            artistName = simpleRingtone.getSinger();
        }
        // "<unknown>" counts as a missing artist: a name "A" with singer "<unknown>" gives the
        // ticker "A" and an empty artist line, while singer "B" gives "A - B".
        if (TextUtils.isEmpty(artistName) || artistName.equals("<unknown>")) {
            artistName = "";
            notification.tickerText = simpleRingtone.getName();
        } else {
            notification.tickerText = simpleRingtone.getName() + " - " + artistName;
        }
        // An empty url, the literal "null" or "0" all mean no image, so a local placeholder chosen
        // by subtype is shown and no load starts.
        if (TextUtils.isEmpty(urlStr) || urlStr.equals("null") || urlStr.equals("0")) {
            if (simpleRingtone.getSubtype() > 0) {
                remoteViews.setImageViewResource(R.id.notificationImage, R.drawable.user_novip);
            } else {
                remoteViews.setImageViewResource(R.id.notificationImage,
                        R.drawable.other_picture);
            }
        } else {
            // The result arrives later through coverTarget, and its handler message is what posts
            // the notification in the foreground.
            ImageLoader.loadIntoTarget(urlStr, coverTarget);
        }

        // A null color means sampling failed, and the layout's own color stays in place.
        if (!colorOverrideAllowed) {
            if (titleColor != null)
                remoteViews.setTextColor(R.id.notificationTitle, titleColor);
            if (percentColor != null)
                remoteViews.setTextColor(R.id.notificationPercent, percentColor);
        }
        remoteViews.setTextViewText(R.id.notificationTitle, simpleRingtone.getName());
        remoteViews.setTextViewText(R.id.notificationPercent, artistName);
        remoteViews.setImageViewResource(R.id.notification_next, R.drawable.statusbar_btn_next);
        notification.contentView = remoteViews;

        // State 6 shows the play icon and every other state the pause icon;
        // updateNotificationContent also shows play for states 8 and 0.
        if (service.getPlayerManager().getPlayer().getState() == 6)
            remoteViews.setImageViewResource(R.id.notification_play, R.drawable.statusbar_btn_play);
        else
            remoteViews.setImageViewResource(R.id.notification_play, R.drawable.statusbar_btn_pause);
        //上一首
        Intent preIntent = new Intent("com.zaltatro.android.movecall.music.click_action_pre");
        PendingIntent prePendingIntent = PendingIntent.getBroadcast(service, preIntent.hashCode(), preIntent,
                0);
        remoteViews.setOnClickPendingIntent(R.id.notification_pre, prePendingIntent);
        //下一首
        Intent nextIntent = new Intent("com.zaltatro.android.movecall.music.click_action");
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(service, nextIntent.hashCode(), nextIntent,
                0);
        remoteViews.setOnClickPendingIntent(R.id.notification_next, nextPendingIntent);
        //暂停
        Intent playIntent = new Intent("com.zaltatro.android.movecall.music.click_action_pause");
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(service, playIntent.hashCode(), playIntent,
                0);
        remoteViews.setOnClickPendingIntent(R.id.notification_play, playPendingIntent);
        //结束
        Intent cancelIntent = new Intent("com.zaltatro.android.movecall.music.click_action_close");
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(service, cancelIntent.hashCode(), cancelIntent,
                0);
        remoteViews.setOnClickPendingIntent(R.id.notification_cancel, cancelPendingIntent);
        // The PendingIntent to launch our activity if the user selects this
        // notification
        Intent resultIntent = new Intent();
        resultIntent.putExtra("isFrom", "isFromPlay");
        resultIntent.putExtra("isFromNotification", true);
        resultIntent.setClass(service, KGMainActivity.class);
        // SINGLE_TOP sends the tap to an existing top instance of the activity instead of stacking
        // a new one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT keeps a matching existing PendingIntent but replaces its extras with
        // these.
        PendingIntent contentIntent = PendingIntent.getActivity(service,
                resultIntent.hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;

        // Below API 14 all four buttons are hidden, leaving only the image and text.
        if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            remoteViews.setViewVisibility(R.id.notification_next, View.GONE);
            remoteViews.setViewVisibility(R.id.notification_play, View.GONE);
            remoteViews.setViewVisibility(R.id.notification_pre, View.GONE);
            remoteViews.setViewVisibility(R.id.notification_cancel, View.GONE);
        }


        // Removes any notification under the shared id; the new one is posted later, by the cover
        // message or by updateNotificationContent.
        cancelNotification();
    }

    @SuppressLint("NewApi")
    public synchronized void updateNotificationContent(SimpleRingtone simpleRingtone) {
        if (remoteViews != null) {
            // The icon is written into remoteViews before the null checks below, so it is kept
            // even when nothing gets posted.
            if (service.getPlayerManager().getPlayer().getState() == 6
                    || service.getPlayerManager().getPlayer().getState() == 8
                    || service.getPlayerManager().getPlayer().getState() == 0)
                remoteViews.setImageViewResource(R.id.notification_play, R.drawable.statusbar_btn_play);
            else
                remoteViews.setImageViewResource(R.id.notification_play, R.drawable.statusbar_btn_pause);
            if (notification == null || notificationManager == null)
                return;

            // If the service has stopped, the notification is cancelled and not posted again.
            if (!DeviceUtils.isServiceRunning(service, RingtonePlaybackService.class.getName())) {
                cancelNotification();
            } else {
                if (simpleRingtone == null) {
                    return;
                }
                String urlStr;
                String artistName;
                //类型>0，代表是用户的设置
                if (simpleRingtone.getSubtype() > 0) {
                    urlStr = simpleRingtone.getDiy_user_headurl();
                    artistName = simpleRingtone.getDiy_user_nickname();
                } else {
                    urlStr = simpleRingtone.getHead();
                    artistName = simpleRingtone.getSinger();
                }
                if (TextUtils.isEmpty(artistName) || artistName.equals("<unknown>")) {
                    artistName = "";
                    notification.tickerText = simpleRingtone.getName();
                } else {
                    notification.tickerText = simpleRingtone.getName() + " - " + artistName;
                }
                remoteViews.setTextViewText(R.id.notificationTitle, simpleRingtone.getName());
                remoteViews.setTextViewText(R.id.notificationPercent, artistName);

                // Unlike buildNotification, an empty url here always uses the same placeholder,
                // whatever the subtype.
                if (TextUtils.isEmpty(urlStr) || urlStr.equals("null") || urlStr.equals("0")) {
                    remoteViews.setImageViewResource(R.id.notificationImage, R.drawable.other_picture);
                } else {
                    ImageLoader.loadIntoTarget(urlStr, coverTarget);
                }
                notification.contentView = remoteViews;
                // Cancelling and then posting under the same id replaces the old layout. A cover
                // still loading is applied later by the handler's own post.
                cancelNotification();
                NotificationChannelHelper.ensureChannel(service, notification);
                service.startForeground(567567567, notification);
            }
        }
    }

    /**
     * Get the Notification colors depending on current notification layout.
     */
    private void measureNotificationColors() {
        // If we haven't yet tested for device default colors, now is the time
        // to do so.
        if (titleColor == null) {
            try {
                android.app.Notification notification;
                // On O and later the builder needs a channel id; the package name serves here
                // because this sample is only inflated, never posted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notification = new android.app.Notification.Builder(service, service.getPackageName()).setContentTitle(sampleText).setSubText(sampleTextInfo)
                            .build();
                } else {
                    notification = new android.app.Notification.Builder(service).setContentTitle(sampleText)
                            .setContentInfo(sampleTextInfo).build();
                }
                // Inflate the sample notification into a detached layout to
                // read its text colors.
                LinearLayout hiddenView = new LinearLayout(KGRingApplication.getContext());
                // Applying the RemoteViews inflates real views whose text colors can be read; any
                // failure lands in the catch and leaves both colors null.
                ViewGroup noti = (ViewGroup) notification.contentView.apply(KGRingApplication.getContext(), hiddenView);
                findSampleTitleColor(noti);
                findSampleInfoColor(noti);
                // Detaches the inflated sample views once the colors have been read.
                hiddenView.removeAllViews();
            } catch (Exception ex) {
                titleColor = null;
                percentColor = null;
            }
        }
    }

    /**
     * Recursive function that searches and extract the proper color.
     *
     * @param layout the view group to search
     * @return true if the color was found among the direct children.
     */
    private boolean findSampleTitleColor(ViewGroup layout) {
        // Depth-first walk: a TextView holding the marker text sets titleColor from its
        // default-state color, and each ViewGroup child is searched recursively.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                TextView text = (TextView) child;
                if (sampleText.equals(text.getText().toString())) {
                    ColorStateList colorStateList = text.getTextColors();
                    int color = colorStateList.getDefaultColor();
                    titleColor = color;
                    return true;
                }
            }
            if (child instanceof ViewGroup) {
                findSampleTitleColor((ViewGroup) layout.getChildAt(i));
            }

        }
        return false;
    }

    /**
     * Recursive function that searches and extract the proper color.
     *
     * @param layout the view group to search
     * @return true if the color was found among the direct children.
     */
    private boolean findSampleInfoColor(ViewGroup layout) {
        // Same walk as findSampleTitleColor, but it matches sampleTextInfo and writes
        // percentColor.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                TextView text = (TextView) child;
                if (sampleTextInfo.equals(text.getText().toString())) {
                    ColorStateList colorStateList = text.getTextColors();
                    int color = colorStateList.getDefaultColor();
                    percentColor = color;
                    return true;
                }
            }
            if (child instanceof ViewGroup) {
                findSampleInfoColor((ViewGroup) layout.getChildAt(i));
            }

        }
        return false;
    }

}
