/*
 * Background service that watches call state and screen events, and drives the call-show overlay
 * and the video lock screen. The telephony listener and the screen receiver post messages to
 * messageHandler, which shows or finishes LockScreenActivity and shows or hides CallShowView. A
 * ringing call goes through postMessage, and onMessage handles it by finding the contact and
 * queuing a show request. videoShowRunning is true from onCreate until onDestroy, and onDestroy
 * sends an autostart broadcast unless stopRequested is set. Binding returns a stub that passes a
 * preference callback on to PreferenceCache.
 */
package com.zaltatro.android.ringtone.vshow.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.zaltatro.android.ringtone.GlobalPreference.provider.PreferenceCache;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.OnePixActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.app.MultiProcessApplication;
import com.zaltatro.android.ringtone.database.repository.VideoUseRepository;
import com.zaltatro.android.ringtone.dialog.PermissionTipDialogs;
import com.zaltatro.android.ringtone.kgplayback.manager.EventLogger;
import com.zaltatro.android.ringtone.model.CallVideoShowReq;
import com.zaltatro.android.ringtone.model.RingtoneContact;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.notification.NotificationChannelHelper;
import com.zaltatro.android.ringtone.permission.PermissionPreferenceHelper;
import com.zaltatro.android.ringtone.ringcommon.component.service.BaseBackgroundService;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.video.lockscreen.LockScreenActivity;
import com.zaltatro.android.ringtone.vshow.IVShowInterface;
import com.zaltatro.android.ringtone.vshow.activity.CallRecorder;
import com.zaltatro.android.ringtone.vshow.view.CallShowView;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.common.permission.PermissionChecker;
import com.zaltatro.framework.component.api.IPreference;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

/**
 * 视频秀服务，处理电话事件和锁屏
 */

public class VideoShowService extends BaseBackgroundService {

    /**
     * AliveVShowJobService reads this flag to decide whether to start the service; it is set in
     * onCreate and cleared in onDestroy.
     */
    public static boolean videoShowRunning;
    /**
     * Pid of the hosting process, reused as the id of the foreground notification.
     */
    private final int processId = android.os.Process.myPid();
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private IPreference remoteService = null;
    private BroadcastReceiver screenReceiver;
    /**
     * True while ringing or off-hook and false when idle; while true, the lock screen is not
     * launched.
     */
    private boolean inCall;
    private boolean bound;
    /**
     * True only in the ringing state. MESSAGE_SHOW_CALLSHOW is dropped when it is false, for
     * example when a delayed show arrives after the call was answered.
     */
    private boolean ringing;
    /**
     * Cleared by the lock-screen close action so that the next canShowLockScreen call returns
     * false; that call sets it back to true.
     */
    public boolean lockScreenAllowed = true;
    CallShowView callShowView;
    /**
     * Set when a call show is displayed. The delayed check after off-hook or idle reads it to
     * decide on the contacts dialog, then clears it.
     */
    private boolean pendingCallShow;
    /**
     * When true, message 769 stops the service and onDestroy sends no autostart broadcast.
     */
    public static boolean stopRequested;
    public boolean notificationShown = false;
    /**
     * Returned from onBind. getCallback hands back the preference read in onCreate, which is null
     * until then. setCallback stores the caller's callback in PreferenceCache and ignores any
     * failure.
     */
    private IVShowInterface.VShowStub remoteBinder = new IVShowInterface.VShowStub() {

        @Override
        public IPreference getCallback() throws RemoteException {
            return remoteService;
        }

        @Override
        public void setCallback(IPreference callback) throws RemoteException {
            try {
                PreferenceCache.setServiceCallback(callback);
            } catch (Exception e) {

            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the flag is already true even if the foreground start below fails.
        videoShowRunning = true;
        try {
            // On Android O and later the service is promoted to the foreground, using the pid as
            // the notification id. Failures are printed, and the listener and receiver setup still
            // runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(processId, foregroundNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initPhoneStateListener();
        registerScreenReceiver();
        Logger.logDebugTagged("VideoShowService", "onCreate");
        this.remoteService = MultiProcessApplication.getApplicationWrapper().getPreference();
        // Called only to obtain the overlay singleton with this context; the returned view is not
        // stored here.
        CallShowView.getInstance(this);
    }

    /**
     * On Android O and later the system rejects a foreground notification whose channel does not
     * exist, so the notification names a channel that is created first.
     */
    private Notification foregroundNotification() {
        Notification notification = new NotificationCompat.Builder(this, "kg_ring_normal")
                .setSmallIcon(R.drawable.kugou_app_icon).build();
        NotificationChannelHelper.ensureChannel(this, notification);
        return notification;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Repeated on every start command, so each start promotes the service to the
            // foreground again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(processId, foregroundNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The null checks keep a repeated start from adding a second listener or registering a
        // second receiver.
        if (phoneStateListener == null) {
            initPhoneStateListener();
        }

        if (screenReceiver == null) {
            registerScreenReceiver();
        }
        Logger.logDebugTagged("VideoShowService", "onStartCommand");
        // 1 is Service.START_STICKY, so the system recreates the service after killing it and
        // calls this method with a null intent.
        return 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.logDebugTagged("VideoShowService", "VideoShowService服务onBind");
        bound = true;
        return remoteBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.logDebugTagged("VideoShowService", "VideoShowService服务onUnbind");
        bound = false;
        // Returning true asks the system to call onRebind when a client later binds again.
        return true;
    }


    private void initPhoneStateListener() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Logger.logDebugTagged("VideoShowService", "onCallStateChanged");
                super.onCallStateChanged(state, incomingNumber);
                // CallRecorder receives every state before this service reacts to it.
                CallRecorder.updateCallState(state);
                switch (state) {
                    // Idle and off-hook both hide the call show and, through
                    // MESSAGE_HIDE_VIDEO_CALLSHOW, schedule the 500 ms contacts-permission check.
                    // Idle clears both flags, while off-hook keeps inCall true.
                    case TelephonyManager.CALL_STATE_IDLE:
                        Logger.logDebugTagged("VideoShowService", "CALL_STATE_IDLE");
                        inCall = false;
                        ringing = false;
                        Message msg = new Message();
                        msg.what = MESSAGE_HIDE_VIDEO_CALLSHOW;
                        msg.obj = incomingNumber;
                        messageHandler.sendMessage(msg);
                        break;

                    case TelephonyManager.CALL_STATE_RINGING:
                        inCall = true;
                        ringing = true;
                        Message incomingCallMsg = new Message();
                        incomingCallMsg.what = MESSAGE_INCOMING_CALL;
                        incomingCallMsg.obj = incomingNumber;
                        // Unlike the other states, ringing goes through postMessage and onMessage,
                        // where the contact lookup runs.
                        postMessage(incomingCallMsg);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Logger.logDebugTagged("VideoShowService", "CALL_STATE_OFFHOOK");
                        inCall = true;
                        ringing = false;
                        Message hideCallShowMsg = new Message();
                        hideCallShowMsg.what = MESSAGE_HIDE_VIDEO_CALLSHOW;
                        hideCallShowMsg.obj = incomingNumber;
                        messageHandler.sendMessage(hideCallShowMsg);
                        break;

                }
            }
        };
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Subscribes to call-state changes only; onDestroy ends the subscription with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        Logger.logDebugTagged("VideoShowService", " end initPhoneStateListener");
    }


    private void registerScreenReceiver() {
        if (screenReceiver == null) {
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.setPriority(1000);
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction("action_lock_screen_close");
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String s = intent.getAction();
                    if (Intent.ACTION_SCREEN_ON.equals(s)) {
                        // Screen on opens the lock screen with is_open_lock true and logs the
                        // invocation. Screen off opens it with is_open_lock false and logs
                        // nothing. Both go through the same inCall and canShowLockScreen checks.
                        messageHandler.sendEmptyMessage(MESSAGE_SHOW_LOCK_SCREEN);
                    } else if (Intent.ACTION_SCREEN_OFF.equals(s)) {
                        messageHandler.sendEmptyMessage(MESSAGE_SHOW_LOCK_SCREEN_FAST);
                    } else if ("action_lock_screen_close".equals(s)) {
                        // The close action makes the next canShowLockScreen check fail, and
                        // finishes a lock screen that is currently showing.
                        lockScreenAllowed = false;
                        messageHandler.sendEmptyMessage(MESSAGE_HIDE_LOCK_SCREEN);
                    }
                }
            };
            registerReceiver(screenReceiver, screenFilter);
        }
    }

    /**
     * Message ids for messageHandler; MESSAGE_INCOMING_CALL is handled in onMessage instead. The
     * stop request uses the bare id 769.
     */
    private static final int MESSAGE_SHOW_LOCK_SCREEN = 1025;
    private static final int MESSAGE_HIDE_LOCK_SCREEN = 1027;
    private static final int MESSAGE_SHOW_CALLSHOW = 513;
    private static final int MESSAGE_HIDE_VIDEO_CALLSHOW = 514;
    private static final int MESSAGE_SHOW_LOCK_SCREEN_FAST = 1026;
    private static final int MESSAGE_DELAY_SHOW_CALLSHOW = 1028;
    private static final int MESSAGE_INCOMING_CALL = 2305;

    /**
     * A Handler built without a looper binds to the thread that creates the service, which for a
     * service is the main thread, so every case below runs on the UI thread.
     */
    private final Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 请求停止服务
                case 769:
                    // Stops the service only when stopRequested is already set; otherwise a 769
                    // message is ignored.
                    if (stopRequested) {
                        VideoShowService.this.stopSelf();
                    }
                    break;

                // Hides the overlay, then after 500 ms checks whether the contacts dialog is
                // needed, passing the incoming number along in obj.
                case MESSAGE_HIDE_VIDEO_CALLSHOW: {
                    hideCallShow();
                    Message message = new Message();
                    message.what = MESSAGE_DELAY_SHOW_CALLSHOW;
                    message.obj = msg.obj;
                    sendMessageDelayed(message, 500);
                }
                break;
                case MESSAGE_SHOW_LOCK_SCREEN: {
                    try {
                        // With no video in use nothing happens, not even the logging. Exceptions
                        // from the repository or from the activity start are only printed.
                        VideoShow vs = VideoUseRepository.getInstance().getUsedVideo();
                        if (vs != null) {
                            // A call in progress or a false canShowLockScreen skips the launch,
                            // but both events below are still logged whenever a video is in use.
                            if (!inCall && canShowLockScreen()) {
                                Intent intent = new Intent(getApplicationContext(), LockScreenActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("video_show", vs);
                                intent.putExtra("is_open_lock", true);
                                VideoShowService.this.startActivity(intent);
                            }

                            EventLogger.logEvent(VideoShowService.this.getApplicationContext(), "V445_lockscreen_allservice");
                            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOCK_SCREEN_TOTAL_INVOKE));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case MESSAGE_SHOW_LOCK_SCREEN_FAST: {
                    try {
                        VideoShow vs = VideoUseRepository.getInstance().getUsedVideo();
                        // Same checks as the screen-on case, but the lock screen opens with
                        // is_open_lock false and nothing is logged.
                        if (vs != null && !inCall && canShowLockScreen()) {
                            Intent intent = new Intent(getApplicationContext(), LockScreenActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("video_show", vs);
                            intent.putExtra("is_open_lock", false);
                            VideoShowService.this.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case MESSAGE_HIDE_LOCK_SCREEN: {
                    try {
                        // The lock screen is finished by starting it again with is_finish, and
                        // only while it reports itself showing and a video is in use.
                        if (LockScreenActivity.isShowing) {
                            if (VideoUseRepository.getInstance().getUsedVideo() != null) {
                                Intent intent = new Intent(getApplicationContext(), LockScreenActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("is_finish", true);
                                VideoShowService.this.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                //秀秀
                case MESSAGE_SHOW_CALLSHOW:
                    // Dropped if ringing ended before this message arrived, for example when the
                    // call is answered during the pre-N delay in handleIncomingCall.
                    if (ringing) {
                        CallVideoShowReq callShowRequest = (CallVideoShowReq) msg.obj;
                        showCallShow(callShowRequest);
                        pendingCallShow = true;
                    }
                    break;

                case MESSAGE_DELAY_SHOW_CALLSHOW:
                    String incomingNumber = (String) msg.obj;
                    // The dialog needs a displayed call show, a non-empty number and READ_CONTACTS
                    // still missing. pendingCallShow is cleared in every case, so a second hide
                    // for the same call, such as idle after off-hook, brings no second dialog.
                    if (pendingCallShow && !TextUtils.isEmpty(incomingNumber) && !PermissionChecker.hasPermissions(VideoShowService.this, RuntimePermissionHelper.READ_CONTACTS_PERMISSIONS)) {
                        try {
                            showContactPermDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    pendingCallShow = false;
                    break;
            }
        }
    };

    private void showContactPermDialog() {
        Log.d("xwt", "showContactPermDialog");
        // Off Xiaomi devices the permission dialog is shown directly. On Xiaomi,
        // PermissionPreferenceHelper chooses between that dialog and plain tips, and the
        // statistics value records which one. In both dialogs the repair button opens the main
        // page only if the permission is still missing when tapped.
        if (!MzSystemUtils.isXiaoMi()) {
            StatisticsUtil.onEventWithValue(this, "V460_contact_show", "去修复");
            PermissionTipDialogs.showPermissionDialog(KGRingApplication.getContext(), new PermissionTipDialogs.PermissionActionListener() {
                @Override
                public void onOpenClick(View view) {
                    StatisticsUtil.onEvent(VideoShowService.this, "V460_contact_repair_click");
                    if (!PermissionChecker.hasPermissions(VideoShowService.this, RuntimePermissionHelper.READ_CONTACTS_PERMISSIONS)) {
                        PageNavigator.openMainPage(VideoShowService.this, true);
                    }
                }

                @Override
                public void onCancelClick(View view) {

                }
            });
        } else {
            PermissionPreferenceHelper.initPreferenceThen(this, new PermissionPreferenceHelper.ResultCallback() {
                @Override
                public void onResult(boolean hasShow) {
                    if (hasShow) {
                        StatisticsUtil.onEventWithValue(VideoShowService.this, "V460_contact_show", "去修复");
                        PermissionTipDialogs.showPermissionDialog(KGRingApplication.getContext(), new PermissionTipDialogs.PermissionActionListener() {
                            @Override
                            public void onOpenClick(View view) {
                                StatisticsUtil.onEvent(VideoShowService.this, "V460_contact_repair_click");
                                if (!PermissionChecker.hasPermissions(VideoShowService.this, RuntimePermissionHelper.READ_CONTACTS_PERMISSIONS)) {
                                    PageNavigator.openMainPage(VideoShowService.this, true);
                                }
                            }

                            @Override
                            public void onCancelClick(View view) {

                            }
                        });
                    } else {
                        StatisticsUtil.onEventWithValue(VideoShowService.this, "V460_contact_show", "我知道了");
                        PermissionTipDialogs.showPermissionTips(VideoShowService.this);
                    }
                }

            });
        }
    }

    /**
     * Returns false once after the close action, using up the flag. Otherwise it returns false
     * only when a secure keyguard is set and currently unlocked; for example, screen-on after a
     * PIN unlock gives false, while a device with no secure lock always gives true. Any exception
     * leaves the result true.
     */
    private boolean canShowLockScreen() {
        boolean result = true;

        if (!lockScreenAllowed) {
            result = false;
            lockScreenAllowed = true;
        } else {
            try {
                KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && km.isKeyguardSecure()) {
                    if (!km.isKeyguardLocked()) {
                        result = false;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    private void showCallShow(CallVideoShowReq callShowRequest) {
        // Keeps the singleton in callShowView so that hideCallShow can reach it; before the first
        // show, hideCallShow does nothing.
        callShowView = CallShowView.getInstance(this);
        if (callShowView != null) {
            callShowView.showCall(callShowRequest);

            try {
                // After the overlay, OnePixActivity is started as a new task; any failure is
                // ignored.
                Intent intent = new Intent(this, OnePixActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
            }

        } else {
            Logger.logDebugTagged("VideoShowService", "callShowView == null");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change to portrait re-lays out the overlay.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            CallShowView.getInstance(this).updateLayout();
        }
    }

    private void hideCallShow() {
        if (callShowView != null) {
            callShowView.hangUpDelayed();
        }
    }

    @Override
    public void onDestroy() {
        Logger.logDebugTagged("VideoShowService", "onDestroy");
        if (this.telephonyManager != null && this.phoneStateListener != null) {
            // Ends the call-state subscription and clears the listener field.
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
            this.phoneStateListener = null;
        }

        videoShowRunning = false;

        // A destroy that was not requested sends the autostart broadcast; errors while sending are
        // ignored.
        if (!stopRequested) {
            try {
                sendBroadcast(new Intent("kgring.autostart.action"));
            } catch (Exception e) {
            }
        }

        if (this.screenReceiver != null) {
            unregisterReceiver(this.screenReceiver);
        }

        super.onDestroy();
    }


    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_INCOMING_CALL:
                String mobile = (String) msg.obj;
                // The lock screen is finished before the contact lookup. A non-empty number is
                // normalized first, while an empty or null one is passed on unchanged.
                messageHandler.sendEmptyMessage(MESSAGE_HIDE_LOCK_SCREEN);
                if (!TextUtils.isEmpty(mobile)) {
                    mobile = ImsiUtils.normalizePhone(mobile);
                }
                handleIncomingCall(mobile);
                break;
            default:
                break;
        }
    }

    private void handleIncomingCall(String mobile) {
        try {
            RingtoneContact incomingContact = ToolUtils.findContact(this, mobile);
            // Only numbers that ToolUtils.findContact resolves to a contact get a call show;
            // unknown numbers and any exception end here silently.
            if (incomingContact != null) {
                CallVideoShowReq callShowRequest = new CallVideoShowReq();
                callShowRequest.inCallEntity = incomingContact;
                callShowRequest.outCallEntity = null;
                callShowRequest.type = 257;
                Message message = new Message();
                message.what = MESSAGE_SHOW_CALLSHOW;
                message.obj = callShowRequest;
                // Before Android N the show waits getRingDelayFactor × 500 ms, so a factor of 2
                // gives 1000 ms; from N onward it is queued at once. If ringing ends first, the
                // MESSAGE_SHOW_CALLSHOW case drops the request.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    int factor = ToolUtils.getRingDelayFactor(this);
                    messageHandler.sendMessageDelayed(message, factor * 500);
                } else { // 7.0 及以上立即发送
                    messageHandler.sendMessage(message);
                }

            }
        } catch (Exception e) {
        }
    }
}
