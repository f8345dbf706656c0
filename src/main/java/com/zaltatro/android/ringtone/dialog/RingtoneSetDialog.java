/*
 * Shows a dialog that applies one ringtone as the call, SMS, alarm or notification sound, or
 * passes it to a contact picker. A row click goes through onClick and handleViewClick. That step
 * checks a restriction built from sourceType, blocked and the ringtone's subtype and DIY flag,
 * sets exactly one of four checked flags, reports analytics chosen by fromPage, and calls
 * applySetting. Inside the storage-permission helper's Runnable, applySetting either applies a
 * made ringtone directly or hands it to RingtoneSetter with a download callback, whose failures
 * come back through DownloadFailHandler. setRingtone must be called before any click, and
 * setClickListener replaces the built-in row handling with a callback from the caller.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.ContactListActivity;
import com.zaltatro.android.ringtone.activity.KGTopicRingtoneActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.buyRingtone.PayChecker;
import com.zaltatro.android.ringtone.down.DownloadCallback;
import com.zaltatro.android.ringtone.firstpage.recommend.RecommendFirstFragment;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.PostShareRingInfo;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.search.AllRingtoneFragment;
import com.zaltatro.android.ringtone.search.ColorRingtoneFragment;
import com.zaltatro.android.ringtone.search.DiyFragment;
import com.zaltatro.android.ringtone.search.RingtoneFragment;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.RingtoneSetter;
import com.zaltatro.android.ringtone.util.RingtoneSettingHelper;
import com.zaltatro.android.ringtone.util.ToolUtils;

/**
 * 可设定来电铃声、短信铃声、闹铃提示音等
 */
public class RingtoneSetDialog extends Dialog implements android.view.View.OnClickListener, HttpRequestHelper.ResponseListener<String> {

    /**
     * When true, a direct apply skips the success listener, RingtoneSetter gets mode 0 instead of
     * 1, and a finished download is applied with setRingtoneWithNotice.
     */
    private final boolean silentMode;
    /**
     * Type codes passed as obj to OnTypeClickListener by the rows wired in setClickListener.
     */
    public static int TYPE_CALL = 1;
    public static int TYPE_SMS = 2;
    public static int TYPE_ALARM = 3;
    public static int TYPE_NOTIFICATION = 4;
    /**
     * The constructor's context cast to Activity; its isFinishing state guards each dismiss call
     * in this class.
     */
    private Activity activity;
    private final int PERMISSION_REQUEST_CODE = 2004;
    private final int STATE_IDLE = 1;
    private final int STATE_LOADING = 2;
    private final int STATE_DONE = 3;
    private final int STATE_FAILED = 4;
    Context context;
    private TextView titleView;
    /**
     * Compared with 1 in handleViewClick's restriction check; set through setSourceType.
     */
    int sourceType;

    private Ringtone ringtone;
    LinearLayout contactLayout;
    LinearLayout callLayout;
    LinearLayout smsLayout;
    LinearLayout alarmLayout;
    LinearLayout notificationLayout;
    /**
     * Filled from the application in initView only for non-guests, and again in setRingtone if it
     * is still null.
     */
    private User.UserInfo userInfo;
    /**
     * Created in initView, so it binds to the Looper of the thread that built the dialog; download
     * results and success notifications are posted through it.
     */
    private DownloadFailHandler resultHandler;
    private boolean contactClicked = false;
    /**
     * The contact row's restriction check applies only when this equals 1.
     */
    private int ringtoneState = 0;
    private PostShareRingInfo shareInfo = null;
    public Handler handler;
    boolean blocked;
    /**
     * Passed to RingtoneSetter and used as the analytics value for the home recommend page; when
     * empty, that report is skipped.
     */
    public String sourceTag = "";
    private RequestFactory requestManager;
    private UserRequests httpRequest;
    /**
     * Stored by setClickListener.
     */
    OnTypeClickListener clickListener;
    private OnSetSuccessListener setListener;
    /**
     * After a row click in handleViewClick exactly one of these four is true. reportSetEvent,
     * reportDefaultEvent and applySetting read them, so they must be set before those calls.
     */
    private boolean smsChecked;
    private boolean callChecked;
    private boolean alarmChecked;
    private boolean notificationChecked;
    /**
     * When true, the contact row skips its restriction check.
     */
    boolean skipPermission;
    /**
     * The screen that opened the dialog; its runtime class decides which analytics event a row
     * click reports, and null reports nothing.
     */
    Object fromPage;
    View clickedView;

    public void setFromPage(Object fromPage) {
        this.fromPage = fromPage;
    }

    public RingtoneSetDialog(Context context) {
        this(context, false);
    }

    /**
     * A non-null context is cast to Activity, so a non-Activity context throws ClassCastException
     * here. The view is built at once, so the rows exist before any setter runs.
     */
    public RingtoneSetDialog(Context context, boolean silentMode) {
        super(context, R.style.dialogStyle);
        this.context = context;
        if (this.context != null) {
            activity = (Activity) this.context;
        }
        this.silentMode = silentMode;
        initView();
    }

    public void setRingtone(Ringtone ringtone) {
        this.ringtone = ringtone;
        if (userInfo == null) {
            userInfo = KGRingApplication.getMyApplication().getUserData();
        }
    }

    private void initView() {
        setContentView(R.layout.ringtone_item_setting);
        // The dialog registers itself as the response listener of the request factory.
        requestManager = new RequestFactory(this);
        httpRequest = (UserRequests) requestManager.createRequest(1);

        // Guests have no userInfo here; setRingtone fills it later if it is still null.
        if (!KGRingApplication.getMyApplication().isGuest()) {
            userInfo = KGRingApplication.getMyApplication().getUserData();
        }
        resultHandler = new DownloadFailHandler();
        titleView = (TextView) findViewById(R.id.more_title);
        TextView moreCancel = (TextView) findViewById(R.id.more_cancel);
        contactLayout = (LinearLayout) findViewById(R.id.ring_to_contact);
        callLayout = (LinearLayout) findViewById(R.id.rb_call_ll);
        // The four type rows start with this dialog as their listener, which leads to
        // handleViewClick; setClickListener can replace them.
        callLayout.setOnClickListener(this);
        smsLayout = (LinearLayout) findViewById(R.id.rb_sms_ll);
        smsLayout.setOnClickListener(this);
        alarmLayout = (LinearLayout) findViewById(R.id.rb_alarm_ll);
        alarmLayout.setOnClickListener(this);
        notificationLayout = (LinearLayout) findViewById(R.id.rb_notification_ll);
        notificationLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                contactClicked = false;

                // Restricted case: ringtoneState 1, no skipPermission, subtype above 0 and DIY
                // flag 0. It shows a toast and closes the dialog without opening the picker.
                if (ringtoneState == 1 && !skipPermission) {
                    if (ringtone.getSubtype() > 0 && ringtone.getDiy_flag() == 0) {
                        ToastUtil.showToastResource(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), R.string.pesrion_unLoad);
                        if (activity != null && !activity.isFinishing())
                            if (isShowing()) {
                                dismiss();
                            }
                        return;
                    }
                }

                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V420_search_set_click", "指定联系人");
                openContactPicker();

                // The dialog closes right after the picker flow starts; the pay callback uses the
                // context field, not the dialog.
                if (activity != null && !activity.isFinishing())
                    if (isShowing()) {
                        dismiss();
                    }
            }
        });

        moreCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (activity != null && !activity.isFinishing())
                    if (isShowing()) {
                        dismiss();
                    }
            }
        });

        setCanceledOnTouchOutside(true);
        // Any back key event, down or up, returns true, so the host never receives it. isShowing
        // skips the dismiss once the dialog is already closed.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (activity != null && !activity.isFinishing()) {
                        if (isShowing()) {
                            dismiss();
                        }
                    }

                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Both HTTP callbacks have only a default case and do nothing with the result.
     */
    @Override
    public void onSuccess(String response, HttpError httpError) {
        switch (httpError.code) {
            default:
                break;
        }
    }

    @Override
    public void onError(int requestId, String content, HttpError error) {

        switch (error.code) {
            default:
                break;
        }
    }

    /**
     * 打开联系人列表
     */
    public void openContactPicker() {
        // Marks the ringtone's source before the pay check.
        ringtone.source = "设铃声";
        // The callback logs the contact event, then opens ContactListActivity with the ringtone
        // under the "ring" extra; ret is not consulted.
        PayChecker.checkAndPay(ringtone, context, new PayChecker.PayCallback() {
            @Override
            public void onResult(boolean ret) {
                StatisticsUtil.onEvent(context, "more_onClick_contact");

                Intent intent = new Intent(context, ContactListActivity.class);
                intent.putExtra("ring", ringtone);
                context.startActivity(intent);

            }

        });


    }


    /**
     * 处理点击事件
     */
    public void dispatchClick(View view) {
        // Any exception thrown while handling the click is printed and swallowed, so it does not
        // reach the caller of onClick.
        try {
            handleViewClick(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void handleViewClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.rb_call_ll: {
                    // Restricted case, checked left to right: sourceType 1, not blocked, subtype
                    // above 0 and DIY flag 0. Example: sourceType 1, blocked false, subtype 2, diy
                    // 0 shows the toast. The call row then also closes the dialog, while the other
                    // three rows leave it open.
                    if (((sourceType == 1) && !(blocked)) && ((ringtone.getSubtype() > 0) && (ringtone.getDiy_flag() == 0))) {
                        ToastUtil.showToastResource(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), R.string.pesrion_unLoad);
                        if (((activity != null) && (!activity.isFinishing()) && isShowing())) {
                            dismiss();
                        }
                    } else {
                        // Only the call flag is set, so the reports below and applySetting act on
                        // the call type alone.
                        callChecked = true;
                        smsChecked = false;
                        alarmChecked = false;
                        notificationChecked = false;
                        // Report choice: the home recommend page reports only with a non-empty
                        // sourceTag, the topic page only for pushed ringtones, and any other page
                        // goes through reportDefaultEvent.
                        if (fromPage != null) {
                            if (fromPage instanceof RecommendFirstFragment) {
                                if (!TextUtils.isEmpty(sourceTag)) {
                                    reportSetEvent("V398_hometab_set_click", sourceTag);
                                }
                            } else if (fromPage instanceof KGTopicRingtoneActivity) {
                                if (ringtone.isFromPush()) {
                                    reportEvent("msg_set_from_push");
                                }
                            } else {
                                reportDefaultEvent();
                            }
                        }

                        applySetting(v, ringtone);
                    }

                    break;
                }
                case R.id.rb_sms_ll: {
                    // Same restriction as the call row, but the dialog stays open after the toast.
                    if (((sourceType == 1) && !(blocked)) && ((ringtone.getSubtype() > 0) && (ringtone.getDiy_flag() == 0))) {
                        ToastUtil.showToastResource(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), R.string.pesrion_unLoad);

                    } else {
                        callChecked = false;
                        smsChecked = true;
                        alarmChecked = false;
                        notificationChecked = false;
                        if (fromPage != null) {
                            if (fromPage instanceof RecommendFirstFragment) {
                                if (!TextUtils.isEmpty(sourceTag)) {
                                    reportSetEvent("V398_hometab_set_click", sourceTag);
                                }
                            } else if (fromPage instanceof KGTopicRingtoneActivity) {
                                if (ringtone.isFromPush()) {
                                    reportEvent("msg_set_from_push");
                                }
                            } else {
                                reportDefaultEvent();
                            }
                        }

                        applySetting(v, ringtone);

                    }

                    break;
                }
                case R.id.rb_alarm_ll: {
                    if (((sourceType == 1) && !(blocked)) && ((ringtone.getSubtype() > 0) && (ringtone.getDiy_flag() == 0))) {
                        ToastUtil.showToastResource(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), R.string.pesrion_unLoad);


                    } else {
                        callChecked = false;
                        smsChecked = false;
                        alarmChecked = true;
                        notificationChecked = false;
                        if (fromPage != null) {
                            if (fromPage instanceof RecommendFirstFragment) {
                                if (!TextUtils.isEmpty(sourceTag)) {
                                    reportSetEvent("V398_hometab_set_click", sourceTag);
                                }
                            } else if (fromPage instanceof KGTopicRingtoneActivity) {
                                if (ringtone.isFromPush()) {
                                    reportEvent("msg_set_from_push");
                                }
                            } else {
                                reportDefaultEvent();
                            }
                        }
                        applySetting(v, ringtone);
                    }

                    break;
                }

                case R.id.rb_notification_ll: {
                    if (((sourceType == 1) && !(blocked)) && ((ringtone.getSubtype() > 0) && (ringtone.getDiy_flag() == 0))) {
                        ToastUtil.showToastResource(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), R.string.pesrion_unLoad);


                    } else {
                        callChecked = false;
                        smsChecked = false;
                        alarmChecked = false;
                        notificationChecked = true;
                        if (fromPage != null) {
                            if (fromPage instanceof RecommendFirstFragment) {
                                if (!TextUtils.isEmpty(sourceTag)) {
                                    reportSetEvent("V398_hometab_set_click", sourceTag);
                                }
                            } else if (fromPage instanceof KGTopicRingtoneActivity) {
                                if (ringtone.isFromPush()) {
                                    reportEvent("msg_set_from_push");
                                }
                            } else {
                                reportDefaultEvent();
                            }
                        }
                        applySetting(v, ringtone);
                        // The notification row also logs its own click event after applySetting is
                        // called.
                        StatisticsUtil.onEvent(activity, "V440_noticering_click");
                    }

                    break;
                }

            }
        }
    }


    /**
     * Records the clicked row before dispatch; applySetting later passes this row to the success
     * listener.
     */
    public void onClick(View view) {
        clickedView = view;
        dispatchClick(view);
    }


    /**
     * 上报设置事件，多次累加,注意调用之前先修改好checked
     */
    public void reportSetEvent(String id, String fromSource) {
        // Sends one event per true flag, with fromSource as the key and the type label as the
        // value; after handleViewClick exactly one event is sent.
        if (callChecked) {
            StatisticsUtil.onEventWithKeyValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), id, fromSource, "来电");
        }
        if (smsChecked) {
            StatisticsUtil.onEventWithKeyValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), id, fromSource, "短信");
        }
        if (alarmChecked) {
            StatisticsUtil.onEventWithKeyValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), id, fromSource, "闹铃");
        }
        if (notificationChecked) {
            StatisticsUtil.onEventWithKeyValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), id, fromSource, "通知");
        }
    }

    public void reportEvent(String id) {
        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), id);
    }

    /**
     * All four search fragments map to the same event name; any other page leaves event empty, and
     * nothing is sent.
     */
    public void reportDefaultEvent() {
        String event = "";
        if (fromPage instanceof AllRingtoneFragment) {
            event = "V420_search_set_click";
        } else if (fromPage instanceof ColorRingtoneFragment) {
            event = "V420_search_set_click";
        } else if (fromPage instanceof DiyFragment) {
            event = "V420_search_set_click";
        } else if (fromPage instanceof RingtoneFragment) {
            event = "V420_search_set_click";
        }
        if (!TextUtils.isEmpty(event)) {
            if (callChecked) {
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), event, "来电");
            }
            if (smsChecked) {
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), event, "短信");
            }
            if (alarmChecked) {
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), event, "闹铃");
            }
            if (notificationChecked) {
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), event, "通知");
            }
        }
    }

    /**
     * 设置资源类型
     */
    public void setSourceType(int type) {
        sourceType = type;
    }


    public interface OnSetSuccessListener {
        public void onSetSuccess(View v, Object obj);
    }

    public interface OnTypeClickListener {
        public void onTypeClick(View v, Object obj);
    }


    /**
     * 应用铃声，下载完成之后发送消息到handler
     */
    public void applySetting(final View v, final Ringtone ringtone) {
        // The apply work runs inside the Runnable given to the storage-permission helper; both
        // later arguments are null.
        RuntimePermissionHelper.requestStoragePermission(activity,
                new Runnable() {
                    @Override
                    public void run() {
                        // When getIsMake is 1, the ringtone is applied here directly: the four
                        // flags are copied onto it, it is saved as the last ringtone, and it is
                        // applied through RingtoneSettingHelper.
                        if (ringtone.getIsMake() == 1) {
                            ringtone.setCall(callChecked);
                            ringtone.setAlarm(alarmChecked);
                            ringtone.setNotification(notificationChecked);
                            ringtone.setMessage(smsChecked);
                            RingtonePrefs.saveLastRingtone(KGRingApplication.getMyApplication().getApplication(), ringtone);
                            RingtoneSettingHelper.setRingtoneSettings(KGRingApplication.getMyApplication().getApplication(), ringtone);
                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V395_settingsuccess_sing_show");
                            // The success listener runs on resultHandler's thread, and only when
                            // the dialog is not silent and the activity is still alive.
                            if (!silentMode && activity != null && !activity.isFinishing()) {
                                resultHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (setListener != null) {
                                            setListener.onSetSuccess(v, ringtone);
                                        }
                                    }
                                });
                            }

                        } else {


                            // Otherwise RingtoneSetter applies it, with mode 0 when silent and 1
                            // otherwise, and the four flags passed as the last arguments.
                            RingtoneSetter.applyRingtone(activity, ringtone, sourceTag, silentMode ? 0
                                    : 1, new DownloadCallback() {

                                @Override
                                public void onPause(final Ringtone item1,
                                                            int type, int downloadId) {
                                }

                                @Override
                                public void onProgress(Ringtone item1, int downloadId) {
                                }

                                @Override
                                public void onFailure(Ringtone item1, int downloadId,
                                                     Exception e) {
                                    // Message 3 makes DownloadFailHandler show the network-failure
                                    // toast on its own thread.
                                    resultHandler.sendEmptyMessage(3);
                                }

                                @Override
                                public boolean onSuccess(Ringtone item1, int downloadId) {
                                    // A positive downloadId also sends message 1 carrying the
                                    // ringtone.
                                    if (downloadId > 0) {
                                        Message msg = resultHandler
                                                .obtainMessage(1, item1);

                                        resultHandler.sendMessage(msg);
                                    }
                                    // In silent mode the downloaded ringtone is applied here with
                                    // setRingtoneWithNotice.
                                    if (silentMode) {
                                        RingtoneSettingHelper
                                                .setRingtoneWithNotice(activity,
                                                        item1, true);
                                    }
                                    return false;
                                }

                                @Override
                                public void onStart(Ringtone item1) {

                                    // The success listener is called when the apply starts, not
                                    // when it finishes, and this path does not check silentMode.
                                    if (activity == null || activity.isFinishing()) {
                                        return;
                                    } else {
                                        resultHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (setListener != null) {
                                                    setListener.onSetSuccess(v, ringtone);
                                                }
                                            }
                                        });
                                    }

                                }

                                @Override
                                public void onDownloading(Ringtone item, int downloadId,
                                                       int percent) {

                                }

                            }, callChecked, smsChecked, alarmChecked, notificationChecked);
                        }

                        // The dialog closes right after the apply starts, so later download
                        // callbacks arrive after it is gone and reach the user only through
                        // resultHandler and setListener.
                        if (((activity != null) && (!activity.isFinishing())) && (isShowing())) {
                            dismiss();
                        }
                    }
                }, null,
                null);
    }

    /**
     * 下载结果消息处理
     */
    private class DownloadFailHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 3 is handled; any other code, including the 1 sent on download success,
            // does nothing here.
            switch (msg.what) {

                case 3: {//下载失败
                    ToolUtils.showToast(context, "下载失败，请检查网络！");
                    break;
                }
            }

        }
    }

    /**
     * 设置联系人选取栏显示状态
     */
    public void setContactVisibility(int visibility) {


        if (contactLayout != null) {
            contactLayout.setVisibility(visibility);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;

    }


    public void setBlocked(boolean b) {
        blocked = b;
    }


    public void setSetListener(OnSetSuccessListener setListener) {
        this.setListener = setListener;
    }

    /**
     * Replaces the four row listeners set in initView. After this call, row clicks reach only the
     * given listener, with TYPE_CALL through TYPE_NOTIFICATION as obj, and skip handleViewClick,
     * the flags and applySetting.
     */
    public void setClickListener(final OnTypeClickListener listener) {
        clickListener = listener;
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions from the listener are printed and swallowed, as in dispatchClick.
                try {
                    if (listener != null) {
                        listener.onTypeClick(v, TYPE_CALL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (listener != null) {
                        listener.onTypeClick(v, TYPE_SMS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (listener != null) {
                        listener.onTypeClick(v, TYPE_ALARM);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The notification row logs its click event even when listener is null.
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (listener != null) {
                        listener.onTypeClick(v, TYPE_NOTIFICATION);
                    }
                    StatisticsUtil.onEvent(activity, "V440_noticering_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
