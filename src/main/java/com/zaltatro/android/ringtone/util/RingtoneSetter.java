/*
 * Applies a ringtone by downloading it. applyRingtone may first wait for the write-settings
 * permission. prepareAndDownload then runs the payment check and records which usages were chosen.
 * After that, a background task skips a ringtone that is already downloading, and startDownload
 * checks storage and network before it queues a DownloadTask. Work after the payment check runs on
 * the shared cached thread pool, and every user message from there is posted through the
 * main-thread handler. startDownload also sets a callback switch on DownloadServiceClient, and
 * that switch stays in effect for later tasks.
 */
package com.zaltatro.android.ringtone.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.buyRingtone.PayChecker;
import com.zaltatro.android.ringtone.down.DownloadCallback;
import com.zaltatro.android.ringtone.down.DownloadServiceClient;
import com.zaltatro.android.ringtone.down.DownloadTask;
import com.zaltatro.android.ringtone.model.ProgressStatus;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.common.permission.Callback;
import com.zaltatro.common.permission.PermissionChecker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RingtoneSetter {

    /**
     * Messages from executor threads are posted here so that their toasts are shown on the main
     * thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 线程池，用于后台下载 */
    public static ExecutorService executor = Executors.newCachedThreadPool();


    /**
     * 应用铃声（入口方法）
     *
     * @param context              上下文
     * @param ringtone             铃声对象
     * @param ringId               统计用标识
     * @param ringType             类型，为1时先检查权限
     * @param listener             下载回调
     * @param isCall               是否设为来电
     * @param isMessage            是否设为短信
     * @param isAlarm              是否设为闹钟
     * @param isNotification       是否设为通知
     */
    public static void applyRingtone(final Context context, final Ringtone ringtone,
                                   final String ringId, final int ringType, final DownloadCallback listener,
                                   final boolean isCall, final boolean isMessage, final boolean isAlarm, final boolean isNotification) {
        // 来源
        ringtone.source = "下载";
        // 权限检查
        if (ringType == 1) {
            // With ringType 1, nothing is downloaded until the write-settings permission is
            // granted, and a denial only shows a toast. Any other ringType goes straight to
            // prepareAndDownload. The source field is set before either path, so it changes even
            // when permission is denied.
            PermissionChecker.with(context)
                    .writeSettings()
                    .onGranted(new Callback<Void>() {
                        @Override
                        public void onAction(Void result) {
                            // 获得权限，继续下载
                            prepareAndDownload(context, ringtone, ringId, ringType, listener,
                                    isCall, isMessage, isAlarm, isNotification);
                        }
                    })
                    .onDenied(new Callback<Void>() {
                        @Override
                        public void onAction(Void result) {
                            ToastUtil.showToast(context, "铃声设置失败，请检查系统设置权限");
                        }
                    })
                    .start();
        } else {
            // 直接下载
            prepareAndDownload(context, ringtone, ringId, ringType, listener,
                    isCall, isMessage, isAlarm, isNotification);
        }
    }

    /**
     * 准备并开始下载
     */
    public static void prepareAndDownload(final Context context, final Ringtone ringtone,
                                           final String ringId, final int ringType, final DownloadCallback listener,
                                           final boolean isCall, final boolean isMessage, final boolean isAlarm, final boolean isNotification) {
        // 检查付费状态
        PayChecker.checkAndPay(ringtone, context, new PayChecker.PayCallback() {
            @Override
            public void onResult(boolean success) {
                // A false payment result ends the flow silently: the usage flags stay as they
                // were, no statistics are sent and nothing is queued.
                if (!success) {
                    return;
                }
                // 设置铃声应用属性
                ringtone.setCall(isCall);
                // The usage flags are written only after payment succeeds. The ringType that chose
                // the permission path is stored along with them.
                ringtone.setMessage(isMessage);
                ringtone.setAlarm(isAlarm);
                ringtone.setNotification(isNotification);
                ringtone.setIsRingOrpackage(ringType);

                // 统计
                if (!TextUtils.isEmpty(ringId)) {
                    // Each chosen usage sends its own event. With isCall and isAlarm both true,
                    // two events are sent: ringId plus the call suffix, and ringId plus the alarm
                    // suffix. A null or empty ringId sends none.
                    if (isCall) {
                        StatisticsUtil.onEventWithValue(context, "page_setting_count", ringId + "_来电");
                    }
                    if (isMessage) {
                        StatisticsUtil.onEventWithValue(context, "page_setting_count", ringId + "_短信");
                    }
                    if (isAlarm) {
                        StatisticsUtil.onEventWithValue(context, "page_setting_count", ringId + "_闹铃");
                    }
                    if (isNotification) {
                        StatisticsUtil.onEventWithValue(context, "page_setting_count", ringId + "_通知");
                    }
                }

                // 在后台线程执行下载
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 检查下载状态
                        ProgressStatus progressStatus = DownloadServiceClient.getProgressStatus(ringtone.getId());
                        if (progressStatus != null) {
                            if (progressStatus.getStatus() == 1) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToolUtils.showToast(context, "铃声正在下载中");
                                    }
                                });
                                return;
                            }
                        }
                        startDownload(context, ringtone, listener);
                    }
                });
            }
        });
    }

    /**
     * 开始下载任务
     */
    private static void startDownload(final Context context, final Ringtone ringtone, DownloadCallback listener) {
        // The checks run in this order: storage ready, free space, network. Only the first failure
        // sets the message, so with no storage and no network the user sees only the storage
        // message.
        String message = null;
        if (!StorageUtils.isExternalStorageReady()) {
            message = context.getString(R.string.no_sdcard);
        } else if (!StorageUtils.hasEnoughStorage()) {
            message = context.getString(R.string.no_size);
        } else if (!ToolUtils.isNetworkAvailable(context)) {
            message = context.getString(R.string.no_intent);
        }

        // On failure the toast is posted to the main thread. The method returns before the last
        // ringtone is saved or any task is built.
        if (!TextUtils.isEmpty(message)) {
            final String finalMessage = message;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToolUtils.showToast(context, finalMessage);
                }
            });
            return;
        }

        // 保存最后选中的铃声
        RingtonePrefs.saveLastRingtone(context, ringtone);

        DownloadTask task = new DownloadTask();
        // The status and the setting state are both set to 4 before the task takes the ringtone.
        ringtone.setStatus(4);
        ringtone.setmSettingState(4);
        task.setRingtone(ringtone);
        task.setRingId(ringtone.getId());

        // The callback switch is global to DownloadServiceClient: a task with its own listener turns
        // the manager's callbacks off, and one without a listener turns them back on, for every
        // task that follows.
        if (listener != null) {
            task.setListener(listener);
            DownloadServiceClient.setCallbackEnabled(false);
        } else {
            DownloadServiceClient.setCallbackEnabled(true);
        }

        // The task is queued only after the callback switch is set, so the switch already applies
        // to it.
        DownloadServiceClient.addTask(task);
    }
}
