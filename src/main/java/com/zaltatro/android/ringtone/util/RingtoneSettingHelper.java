/*
 * Applies a ringtone to the system usages it was chosen for and reports the result.
 * setRingtoneWithNotice asks for the write-settings permission and then calls
 * unsetRingtoneIfMatch. That method applies each chosen usage only when the last ringtone saved
 * for that usage has the same id. When at least one usage is applied, the caller may show a toast,
 * counts the setting, posts events and broadcasts the ringtone with setting state 2. showSetStatus
 * only turns the ringtone's flags into a label.
 */
package com.zaltatro.android.ringtone.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.common.permission.Callback;
import com.zaltatro.common.permission.PermissionChecker;

/**
 * 铃声设置工具类
 */
public class RingtoneSettingHelper {

    /**
     * Each true flag overwrites the text, so the last one in the order call, message, alarm,
     * notification wins. With call and alarm both true, the alarm label is shown. With no flag
     * true, the text is left unchanged.
     */
    public static void showSetStatus(TextView tvSrcFrom, Ringtone ringtone) {
        boolean isCall = ringtone.getCall();
        boolean isMessage = ringtone.getMessage();
        boolean isAlarm = ringtone.getAlarm();
        boolean isNotification = ringtone.getNotification();
        if (isCall) {
            tvSrcFrom.setText("已设为来电铃声");
        }
        if (isMessage) {
            tvSrcFrom.setText("已设为短信铃声");
        }
        if (isAlarm) {
            tvSrcFrom.setText("已设为系统闹铃");
        }
        if (isNotification) {
            tvSrcFrom.setText("已设为通知铃声");
        }
    }

    /**
     * 设置铃声（无提示）
     */
    public static void setRingtoneSettings(final Context context, final Ringtone ringtone) {
        // Does the same work as the call with a notice, but without the toast. The alarm title and
        // slot updates are also skipped, because they run inside the notice branch.
        setRingtoneWithNotice(context, ringtone, false);
    }

    /**
     * 设置铃声，并在需要时提示用户设置结果
     */
    public static void setRingtoneWithNotice(final Context context, final Ringtone ringtone, final boolean showNotice) {
        // Nothing is set without the write-settings permission; on denial only a failure toast is
        // shown.
        PermissionChecker.with(context)
                .writeSettings()
                .onGranted(new Callback<Void>() {
                    @Override
                    public void onAction(Void result) {
                        // 权限已授予
                        boolean caller = ringtone.getCall();
                        boolean message = ringtone.getMessage();
                        boolean alarm = ringtone.getAlarm();
                        boolean notification = ringtone.getNotification();

                        // Everything below depends on at least one usage matching its saved
                        // ringtone. With no match there is no toast, no event and no broadcast.
                        if (unsetRingtoneIfMatch(context, ringtone)) {
                            StatisticsUtil.onEvent(context, "V395_settingsuccess_sing_show");
                            if (showNotice) {
                                // The toast joins the chosen usages in the order call, message,
                                // notification, alarm. A separator is added only when an earlier
                                // usage was chosen, so call and alarm give the success prefix,
                                // call, separator, alarm, then the ringtone suffix. The toast is
                                // built from the flags read above, not from which usages matched.
                                StringBuffer settingOk = new StringBuffer();
                                settingOk.append("成功设置");
                                if (caller) {
                                    settingOk.append("来电");
                                    StatisticsUtil.onEvent(context, "V350_setcall_click");
                                }
                                if (message) {
                                    if (caller) {
                                        settingOk.append("、");
                                    }
                                    settingOk.append("短信");
                                    StatisticsUtil.onEvent(context, "V350_setmessage_click");
                                }
                                if (notification) {
                                    if (caller || message) {
                                        settingOk.append("、");
                                    }
                                    settingOk.append("通知");
                                    StatisticsUtil.onEvent(context, "V350_setmessage_click");
                                }
                                if (alarm) {
                                    if (caller || message || notification) {
                                        settingOk.append("、");
                                    }
                                    settingOk.append("闹钟");
                                    StatisticsUtil.onEvent(context, "V350_setalarm_click");
                                    // Only for the alarm usage, and only when showNotice is true,
                                    // the song becomes the alarm title and the alarm slot is set
                                    // to "0".
                                    com.zaltatro.android.ringtone.colorring.RingtoneSettings.setAlarmTitle(context, ringtone.getSong());
                                    com.zaltatro.android.ringtone.colorring.RingtoneSettings.setAlarmSlot(context, "0");
                                }
                                settingOk.append("铃声");
                                ToolUtils.showToast(context, settingOk);
                            }

                            // 事件发送和状态更新
                            ringtone.settingtimes++;
                            EventData ed = new EventData(67);
                            ed.payload = ringtone;
                            EventHelper.postEvent(ed);

                            // When the call usage was chosen and the preference under
                            // videoCallGuildKey is false or absent, event 25 is posted with the
                            // ringtone. If that preference is true, or the call usage was not
                            // chosen, the ActivityHelper state is reset instead.
                            if (caller) {
                                if (!CommonPrefs.getBooleanOrDefault(KGRingApplication.getMyApplication().getApplication(), PrefKeys.videoCallGuildKey, false)) {
                                    EventData guideEvent = new EventData(25);
                                    guideEvent.payload = ringtone;
                                    EventHelper.postEvent(guideEvent);
                                } else {
                                    com.zaltatro.android.ringtone.util.ActivityHelper.resetState();
                                }
                            } else {
                                com.zaltatro.android.ringtone.util.ActivityHelper.resetState();
                            }

                            // Setting state 2 is written before the ringtone is put into the
                            // refresh broadcast, so the broadcast carries the updated state.
                            ringtone.setmSettingState(2);
                            Intent itRefresh = new Intent("com.zaltatro.android.movecall.single.ringtone.load_down");
                            Bundle bData = new Bundle();
                            bData.putSerializable("com.zaltatro.android.ringtone.down_state", ringtone);
                            itRefresh.putExtras(bData);
                            context.sendBroadcast(itRefresh);
                        }
                    }
                })
                .onDenied(new Callback<Void>() {
                    @Override
                    public void onAction(Void result) {
                        com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil.showToast(
                                context,
                                "铃声设置失败，请检查系统设置权限"
                        );
                    }
                })
                .start();
    }
    /**
     * 仅当与已保存的该类型铃声匹配时才“处理”设置数据，不执行权限，也不在这里弹任何窗
     * @return true 表示完成了一项或多项匹配更新；false 表示没有匹配上
     */
    public static boolean unsetRingtoneIfMatch(Context ctx, Ringtone r) {
        // Becomes true once any usage is applied. A null ringtone returns false without any
        // broadcast.
        boolean settingSMS = false;
        if (r == null) {
            return false;
        }

        boolean c = r.getCall();
        boolean m = r.getMessage();
        boolean a = r.getAlarm();
        boolean n = r.getNotification();

        // Each usage is handled on its own. It must be chosen on the ringtone, and the last
        // ringtone saved for it must exist and have the same id; TextUtils.equals is used, so two
        // null ids also match. A match sets the system default, stores the current id and saves
        // the ringtone. With call and message chosen and only the saved call id matching, just the
        // call usage is applied and true is returned.
        if (c) {
            Ringtone last = RingtonePrefs.getLastCallRingtone(ctx);
            if (last != null && TextUtils.equals(r.getId(), last.getId())) {
                DefaultRingtoneSetter.setCall(ctx, r);
                RingtonePrefs.setCurrentCallId(ctx, r.getId());
                RingtonePrefs.saveCallRingtone(ctx, r);
                settingSMS = true;
            }
        }
        if (m) {
            Ringtone last = RingtonePrefs.getLastMessageRingtone(ctx);
            if (last != null && TextUtils.equals(r.getId(), last.getId())) {
                DefaultRingtoneSetter.setMessage(ctx, r);
                RingtonePrefs.setCurrentMessageId(ctx, r.getId());
                RingtonePrefs.saveMessageRingtone(ctx, r);
                settingSMS = true;
            }
        }
        if (a) {
            Ringtone last = RingtonePrefs.getLastAlarmRingtone(ctx);
            if (last != null && TextUtils.equals(r.getId(), last.getId())) {
                DefaultRingtoneSetter.setAlarm(ctx, r);
                RingtonePrefs.setCurrentAlarmId(ctx, r.getId());
                RingtonePrefs.saveAlarmRingtone(ctx, r);
                settingSMS = true;
            }
        }
        if (n) {
            Ringtone last = RingtonePrefs.getLastNotificationRingtone(ctx);
            if (last != null && TextUtils.equals(r.getId(), last.getId())) {
                DefaultRingtoneSetter.setNotification(ctx, r);
                RingtonePrefs.setCurrentNotificationId(ctx, r.getId());
                RingtonePrefs.saveNotificationRingtone(ctx, r);
                settingSMS = true;
            }
        }

        // The two refresh broadcasts go out once per call, and only if something was applied.
        if (settingSMS) {
            // 广播通知更新
            ctx.sendBroadcast(new Intent("com.zaltatro.android.movecall.single.manage_notifys"));
            ctx.sendBroadcast(new Intent("com.zaltatro.android.movecall.ring.single.manage_notify"));
        }
        return settingSMS;
    }
}
