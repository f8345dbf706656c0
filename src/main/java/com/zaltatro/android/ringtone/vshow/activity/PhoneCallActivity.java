/*
 * Runs a full-screen screen for one incoming or outgoing phone call, with answer, hang-up, in-call
 * controls, a dial pad and a two-call list. onCreate reads the number and call type from the
 * launching intent, builds the views and registers a receiver for three broadcast actions. Those
 * broadcasts drive the call's lifecycle. The active-state action starts the timer and the
 * proximity wake lock, the close action sends message 513 through the handler, and the refresh
 * action redraws the controls. dispatchTouchEvent turns an upward drag and release of the answer
 * button into answering the call. onPause shows a floating return button while a call is
 * connected, onResume removes it, and onDestroy releases every lock, listener and receiver the
 * screen took.
 */
package com.zaltatro.android.ringtone.vshow.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetec.ktv.utils.display.DensityUtils;
import com.lanbetec.ktv.utils.ViewBackgroundLoader;
import com.dalvilia.library.DensityUtil;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.RingtoneContact;
import com.zaltatro.android.ringtone.ringcommon.callhelper.PhoneCallManager;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.vshow.service.CallType;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.common.permission.PermissionChecker;
import com.zaltatro.common.player.kugouplayer.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Activity requiring API level M or later. The fields below are shared between the intent setup,
 * the view setup, the broadcast receiver, the handler and the touch handling, so most of them are
 * only valid after onCreate has passed the SIM check.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class PhoneCallActivity extends Activity implements View.OnClickListener {

    /**
     * Background view that receives the wallpaper in initViews.
     */
    private View defaultBgView;
    TextView callUpButton;
    TextView callOffButton;

    /**
     * Looping pulse on the answer button. Setting it to null is what stops the end listener from
     * restarting it, so each cancel path clears the listeners and nulls it.
     */
    private Animator pulseAnimator;
    private TextView userNameText;
    private TextView userPhoneText;
    private TextView locationText;

    /**
     * Created in initFromIntent and cancelled and nulled in stopCallTiming. Because it is null
     * after that, startCallTiming cannot schedule on it again.
     */
    private Timer timer;
    private TextView callTimeText;

    private RecyclerView controllerList;
    private CallControllerAdapter controllerAdapter;
    private RecyclerView digitalPad;
    private View digitalLayout;

    /**
     * Rows of the two-call list. Their tags hold the numbers, and call1Text's selected state
     * records which row is currently highlighted.
     */
    private TextView call1Text;
    private TextView call2Text;

    private View hidePadView;
    /**
     * True between the two toggles of recordToggleTask, and checked in onDestroy to stop a
     * recording that is still running.
     */
    private boolean recording;

    private View rootView;

    private PhoneCallManager callManager;
    /**
     * Created in onCreate and dispatching to handleCallMessage. It stays null until then, which is
     * why the receiver checks it before sending.
     */
    protected Handler handler;
    /**
     * Seconds counted by the timer, incremented on the UI thread. Zero means timing has not
     * started, and startCallTiming uses that to decide whether to schedule.
     */
    private int callSeconds = 0;
    /**
     * Set to true once the content view has been set in onCreate.
     */
    public boolean contentVisible = false;
    /**
     * Contact lookups keyed by phone number. A value may be null when no contact matched, so every
     * reader checks the value before using its nickname.
     */
    Map<String, RingtoneContact> contactCache = new HashMap<>();

    private PowerManager.WakeLock wakeLock;
    /**
     * Layout params of the answer button, captured and converted to top/left margins on the first
     * press. callUpX and callUpY come from observeCallUpLayout, and the drag keeps the top margin
     * between callUpMinTop and callUpMaxTop.
     */
    private RelativeLayout.LayoutParams callUpLayoutParams;
    private int callUpX, callUpY;
    private int callUpMaxTop;
    /**
     * touchStartY is the raw Y at ACTION_DOWN. touchRawX and touchRawY hold the latest raw
     * position of any event.
     */
    private float touchStartY, touchRawY, touchRawX;
    private int callUpMinTop;
    private boolean callUpPressed;
    /**
     * Guards startCallTiming so the answer release and the active broadcast can both call it, but
     * the button hiding and timer scheduling happen once.
     */
    private boolean callStarted = false;
    KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Puts the call type under the EXTRA_MIME_TYPES key and the number under EXTRA_PHONE_NUMBER,
     * the two keys initFromIntent reads back. FLAG_ACTIVITY_NEW_TASK is needed when the context is
     * not an Activity.
     */
    public static void startPhoneCall(Context context, String phoneNumber, CallType type) {
        Intent intent = new Intent(context, PhoneCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, type);
        intent.putExtra(Intent.EXTRA_PHONE_NUMBER, phoneNumber);
        context.startActivity(intent);
    }

    @Override
    @SuppressLint("MissingPermission")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the default IMSI type is "nonecard", the activity shows a short toast and finishes
        // without building any views, the resume button or the receiver.
        if (ImsiUtils.getDefaultImsiType(this).equals("nonecard")) {
            Toast.makeText(KGRingApplication.getContext(), "\u672a\u68c0\u6d4b\u5230\u53ef\u7528\u7684\u7535\u8bdd\u5361", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The floating return button is built here but only added to the window in onPause.
            // Its click moves this task to the front and relaunches the activity with "isresume"
            // set to true, which onNewIntent treats as a return rather than a second call.
            resumeView = (ImageView) LayoutInflater.from(this).inflate(R.layout.phone_call_resume, null, false);
            resumeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                    am.moveTaskToFront(getTaskId(), 0);
                    Intent it = new Intent(KGRingApplication.getContext(), PhoneCallActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    it.putExtra("isresume", true);
                    startActivity(it);
                }
            });
            // The window feature has to be requested before setContentView, so this step stays
            // above it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            ScreenUtils.setTransparentStatusBar(getWindow());
            rootView = LayoutInflater.from(this).inflate(R.layout.activity_phone_call, null);
            setContentView(rootView);
            contentVisible = true;

            // initFromIntent must run before initViews, because initViews reads phoneNumber,
            // callType, contactCache and callManager.
            initFromIntent();
            if (getIntent() != null) {
                // With an empty number, the intent's data URI is passed to ACTION_CALL and this
                // screen finishes. If starting that activity throws, the toast is shown and setup
                // continues with the empty number.
                if (TextUtils.isEmpty(phoneNumber)) {
                    // No number given: hand the call over to the system dialer
                    try {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(getIntent().getData());
                        startActivity(intent);
                        finish();
                        return;
                    } catch (Exception e) {
                        Toast.makeText(this, "\u8f93\u5165\u7684\u7535\u8bdd\u53f7\u7801\u53c2\u6570\u6709\u9519\u8bef", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // The handler is created before initViews because the location callback started there
            // posts its result through it.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    handleCallMessage(msg);
                }
            };
            initViews();

            // The prefix is a fixed text when one particular other package is installed, and empty
            // otherwise. It is only used as the event's first string variable.
            final String prefix;
            if (AppUtil.isAppInstalled(KGRingApplication.getContext(), "com.zaltatro.shiqutouch")) {
                prefix = "\u6d6e\u6d6e\u96f7\u8fbe ";
            } else {
                prefix = "";
            }

            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.SPLASH_PAGE_START)
                    .setFromSource("\u542f\u52a8\u9ed8\u8ba4\u7535\u8bdd\u754c\u9762")
                    .setStringVar1(prefix)
            );

            StatisticsUtil.onEvent(KGRingApplication.getContext(), "V430_dial_default_page_start_success");

            // Registration is wrapped so a failure is only logged. onDestroy unregisters inside
            // its own try for the same reason.
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.zaltatro.android.movecall.call_active_state_notify");
                filter.addAction("com.zaltatro.android.movecall.call_default_page_close_notify");
                filter.addAction("com.zaltatro.android.movecall.call_default_refresh_notify");
                registerReceiver(callStateReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after initViews, so these UI flags replace the sticky-immersive set applied
            // there. setSystemUiVisibility overwrites the whole flag value.
            setFullScreen();
        }
    }

    /**
     * The activity is relaunched either from the resume button, with "isresume" true, or for
     * another number while this call is up.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setFullScreen();
        boolean isResume = intent.getBooleanExtra("isresume", false);
        // A second number switches the screen from the single-call info block to the two-call
        // list. The new number's row is highlighted and both rows carry their numbers as tags.
        // Hold is shown as unselected and the add control is disabled while two calls are listed.
        if (!isResume) {
            // A second call came in: show both calls in the list
            String sResume = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            final RingtoneContact contact = ToolUtils.getContactByNumber(this, sResume);
            contactCache.put(sResume, contact);
            call2Text.setText((contact != null ? contact.nickname + ":" : "") + sResume);
            findViewById(R.id.info_ll).setVisibility(View.INVISIBLE);
            findViewById(R.id.call_list).setVisibility(View.VISIBLE);

            call1Text.setSelected(false);
            call1Text.setTextColor(getResources().getColor(R.color.white));
            call1Text.setTag(phoneNumber);
            call2Text.setTextColor(getResources().getColor(R.color.textColor_highlight));
            call2Text.setTag(sResume);
            controllerAdapter.setSelected(false);
            controllerAdapter.setAddEnabled(false);
            controllerAdapter.notifyDataSetChanged();
        }
    }

    private String phoneNumber;
    private CallType callType;

    /**
     * A new PhoneCallManager and Timer are created on each call. phoneNumber stays null if the
     * extra is absent, and a null key is still accepted by the HashMap cache.
     */
    private void initFromIntent() {
        callManager = new PhoneCallManager(this);
        timer = new Timer();
        Intent intent = getIntent();
        if (intent != null) {
            phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            callType = (CallType) intent.getSerializableExtra(Intent.EXTRA_MIME_TYPES);
            contactCache.put(phoneNumber, ToolUtils.getContactByNumber(this, phoneNumber));
        }
    }

    private void initViews() {
        // Immersive flags plus the window flags below let the screen turn the display on and show
        // above the lock screen.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        );

        ToolUtils.unlockScreen(this);

        // Created once and disabled here. onDestroy re-enables it, so the keyguard stays off only
        // while this activity lives.
        if (keyguardLock == null) {
            KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardLock = km.newKeyguardLock("PhoneCallActivity");
            keyguardLock.disableKeyguard();
        }

        defaultBgView = findViewById(R.id.video_default_bg);
        callUpButton = findViewById(R.id.call_up);

        callOffButton = findViewById(R.id.call_off);
        callOffButton.setOnClickListener(this);
        userNameText = findViewById(R.id.user_name);
        userPhoneText = findViewById(R.id.user_phone);
        locationText = findViewById(R.id.location);
        callTimeText = findViewById(R.id.call_time);

        // A failure to load the wallpaper is only logged, leaving the default background.
        try {
            ViewBackgroundLoader.loadWallpaperBackground(this, defaultBgView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        userPhoneText.setText(PhoneLocator.formatPhoneNumber(phoneNumber));

        // OkHttp delivers this callback on a background thread, so the text is set through
        // handler.post. The JSON is read as response → number without spaces → location; for
        // example "138 0000 0000" is looked up under "13800000000". A missing key throws
        // JSONException, which is caught, and a failed request is ignored, leaving the location
        // empty.
        PhoneLocator.getLocation(phoneNumber, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                try {
                    if (phoneNumber != null) {
                        String number = phoneNumber.replace(" ", "");
                        String json = response.body().string();
                        JSONObject object = new JSONObject(json);
                        String location = object.getJSONObject("response").getJSONObject(number).getString("location");
                        if (!TextUtils.isEmpty(location)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    locationText.setText(location);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        call1Text = findViewById(R.id.call_1);
        call2Text = findViewById(R.id.call_2);
        call1Text.setOnClickListener(this);
        call2Text.setOnClickListener(this);

        // The contact was cached by initFromIntent. Without one, the name and first row keep their
        // layout defaults.
        RingtoneContact contact = contactCache.get(phoneNumber);

        if (contact != null) {
            call1Text.setText(contact.nickname + ":" + phoneNumber);
            userNameText.setText(contact.nickname);
        }
        // CALL_IN shows the pulsing answer button. CALL_OUT hides it and centres hang-up, and any
        // other type changes neither.
        if (callType == CallType.CALL_IN) {
            callUpButton.setVisibility(View.VISIBLE);
            startCallUpAnimation();
        } else if (callType == CallType.CALL_OUT) {
            callUpButton.setVisibility(View.GONE);
            centerCallOffButton();
        }

        // The controls sit in a three-column grid. The click listener below decides what each cell
        // does by its tag.
        controllerAdapter = new CallControllerAdapter(callManager);
        controllerList = (RecyclerView) findViewById(R.id.call_controller);
        controllerList.setLayoutManager(new GridLayoutManager(this, 3));
        controllerList.setAdapter(controllerAdapter);
        controllerAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is an Integer holding the ordinal of a CallControllerAdapter.Tags
                // constant. A cell without an Integer tag would throw here.
                int tag = (int) v.getTag();
                if (tag == CallControllerAdapter.Tags.MUTE.ordinal()) {
                    // The broadcast carries the mute state read before the toggle, so it holds the
                    // opposite of the new state.
                    boolean isMute = callManager.isMute();
                    callManager.openMute(!isMute);

                    Intent intent = new Intent("com.zaltatro.android.movecall.call_default_page_set_mute");
                    intent.putExtra("isMute", isMute);
                    sendBroadcast(intent);

                    // Refresh a little later so the adapter sees the new state
                    controllerList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            controllerAdapter.notifyDataSetChanged();
                        }
                    }, 200);
                } else if (tag == CallControllerAdapter.Tags.PAD.ordinal()) {
                    setPadVisible(true);
                } else if (tag == CallControllerAdapter.Tags.SPEAKER.ordinal()) {
                    // As with mute, the broadcast extra holds the speaker state from before the
                    // toggle.
                    boolean isSpeakerOn = callManager.isSpeakerOn();
                    callManager.openSpeaker(!isSpeakerOn);

                    Intent intent = new Intent("com.zaltatro.android.movecall.call_default_page_set_speaker");
                    intent.putExtra("isSpeakerOn", isSpeakerOn);
                    sendBroadcast(intent);

                    controllerList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            controllerAdapter.notifyDataSetChanged();
                        }
                    }, 200);
                } else if (tag == CallControllerAdapter.Tags.HOLD.ordinal()) {
                    // Hold is decided by the telecom call's own state. The adapter's selected flag
                    // mirrors it, and with no current call only the redraw happens.
                    android.telecom.Call currentCall = PhoneCallManager.getCall();
                    if (currentCall != null) {
                        if (currentCall.getState() == android.telecom.Call.STATE_HOLDING) {
                            controllerAdapter.setSelected(false);
                            currentCall.unhold();
                        } else {
                            controllerAdapter.setSelected(true);
                            currentCall.hold();
                        }
                    }
                    controllerAdapter.notifyDataSetChanged();
                } else if (tag == CallControllerAdapter.Tags.ADD.ordinal()) {
                    // Opening the dialer through ACTION_CALL_BUTTON needs the call permission.
                    // When it is missing, the runnable is handed to the rationale dialog helper
                    // instead of being run.
                    Runnable callRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_CALL_BUTTON);
                            startActivity(intent);
                        }
                    };
                    if (!PermissionChecker.hasPermissions(PhoneCallActivity.this, RuntimePermissionHelper.CALL_PHONE_PERMISSIONS[0])){
                        RuntimePermissionHelper.showRationaleDialog(PhoneCallActivity.this, RuntimePermissionHelper.CALL_PHONE_PERMISSIONS[0],
                                "\u6e29\u99a8\u63d0\u9192:\n\n\u6dfb\u52a0\u901a\u8bdd\u9700\u8981\u62e8\u53f7\u6743\u9650\n", "\u4e0d\u8d4b\u4e88\u76f8\u5173\u6743\u9650\uff0c\u5c07\u65e0\u6cd5\u4e3a\u60a8\u6dfb\u52a0\u901a\u8bdd", callRunnable, null);
                    }else {
                        callRunnable.run();
                    }
                } else if (tag == CallControllerAdapter.Tags.RECORD.ordinal()) {
                    // Without storage and audio permission, a request with code 0x01 is made and
                    // the toggle is left to onRequestPermissionsResult.
                    if (!PermissionChecker.hasPermissions(KGRingApplication.getContext(), RuntimePermissionHelper.STORAGE_AND_AUDIO_PERMISSIONS)) {
                        requestPermissions(RuntimePermissionHelper.STORAGE_AND_AUDIO_PERMISSIONS, 0x01);
                        return;
                    } else {
                        recordToggleTask.run();
                    }
                }
            }
        });

        digitalLayout = findViewById(R.id.digital_ll);

        digitalPad = (RecyclerView) findViewById(R.id.digital_pad);
        digitalPad.setLayoutManager(new GridLayoutManager(this, 3));
        // The pad adapter is given the EditText that holds the typed digits.
        digitalPad.setAdapter(new DigitalPadAdapter((EditText) findViewById(R.id.digital_et)));

        hidePadView = findViewById(R.id.hide_pad);
        hidePadView.setOnClickListener(this);

        // Must run after callUpButton is set, since the layout listener reads its position.
        observeCallUpLayout();
    }

    /**
     * Below API 16 only FLAG_FULLSCREEN is set. Otherwise the navigation bar is hidden with
     * non-sticky immersive mode, which replaces the flags from initViews.
     */
    private void setFullScreen() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                //for new api versions.
                View decorView = getWindow().getDecorView();
                int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE;
                decorView.setSystemUiVisibility(uiOption);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only message 513 is handled, and it is sent by the close broadcast.
     */
    protected void handleCallMessage(Message msg) {
        switch (msg.what) {
            case 513: {
                // With no connected call left, timing stops and the screen closes. Otherwise the
                // screen returns from the two-call list to the single-call view for the call that
                // remains.
                if (!PhoneCallManager.isConnect()) {
                    stopCallTiming();
                    finish();
                } else {
                    // One call ended while another is still connected: show the remaining one
                    Uri phoneUri = PhoneCallManager.getCall().getDetails().getHandle();
                    if (phoneUri != null) {
                        String number = phoneUri.getSchemeSpecificPart();
                        RingtoneContact contact = contactCache.get(number);
                        if (contact != null) {
                            call1Text.setText(contact.nickname + ":" + phoneNumber);
                            userNameText.setText(contact.nickname);
                            userPhoneText.setText(number);
                        }
                    }
                    findViewById(R.id.info_ll).setVisibility(View.VISIBLE);
                    findViewById(R.id.call_list).setVisibility(View.INVISIBLE);
                    // The add control is enabled again and hold is shown unselected once a single
                    // call is left.
                    controllerAdapter.setAddEnabled(true);
                    controllerAdapter.setSelected(false);
                    controllerAdapter.notifyDataSetChanged();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Hang-up disconnects while a call is connected. Otherwise it just finishes the screen.
        if (v.getId() == R.id.call_off) {
            if (PhoneCallManager.isConnect()) {
                PhoneCallManager.disconnect();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.hide_pad) {
            setPadVisible(false);
        } else if (v.getId() == R.id.call_1 || v.getId() == R.id.call_2) {
            if (!call1Text.isSelected()) {
                call1Text.setSelected(true);
                call1Text.setTextColor(getResources().getColor(R.color.textColor_highlight));
                call2Text.setTextColor(getResources().getColor(R.color.white));
            } else {
                call1Text.setSelected(false);
                call1Text.setTextColor(getResources().getColor(R.color.white));
                call2Text.setTextColor(getResources().getColor(R.color.textColor_highlight));
            }
            PhoneCallManager.switchCall();
        }
    }

    /**
     * The dial pad and the call info share the screen. INVISIBLE rather than GONE keeps the layout
     * positions unchanged while hidden.
     */
    private void setPadVisible(boolean visible) {
        if (visible) {
            digitalLayout.setVisibility(View.VISIBLE);
            hidePadView.setVisibility(View.VISIBLE);
            controllerList.setVisibility(View.INVISIBLE);
            userNameText.setVisibility(View.INVISIBLE);
            callTimeText.setVisibility(View.INVISIBLE);
            userPhoneText.setVisibility(View.INVISIBLE);
            locationText.setVisibility(View.INVISIBLE);
        } else {
            digitalLayout.setVisibility(View.INVISIBLE);
            hidePadView.setVisibility(View.INVISIBLE);
            controllerList.setVisibility(View.VISIBLE);
            userNameText.setVisibility(View.VISIBLE);
            callTimeText.setVisibility(View.VISIBLE);
            userPhoneText.setVisibility(View.VISIBLE);
            locationText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached from the answer release and from the active-state broadcast; callStarted makes only
     * the first call act. With a delay of 0 the first tick runs at once, so the display shows
     * "00:01" immediately. The timer scheduling is skipped when the timer was already cancelled,
     * and an exception from schedule is ignored.
     */
    public void startCallTiming() {
        if (callUpButton != null && !callStarted) {
            callUpButton.setVisibility(View.GONE);
            centerCallOffButton();
            callTimeText.setVisibility(View.VISIBLE);
            callStarted = true;
            if (timer != null && callSeconds == 0) {
                try {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void run() {
                                    callSeconds++;
                                    callTimeText.setText("\u901a\u8bdd\u4e2d\uff1a" + formatDuration());
                                }
                            });
                        }
                    }, 0, 1000);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Adds a horizontal centre rule to the hang-up button's existing layout rules.
     */
    private void centerCallOffButton() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) callOffButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        callOffButton.setLayoutParams(layoutParams);
    }

    /**
     * Minutes are not folded into hours. For example, 75 seconds gives "01:15" and 3725 seconds
     * gives "62:05".
     */
    private String formatDuration() {
        int minutes = callSeconds / 60;
        int seconds = callSeconds % 60;
        return (minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds);
    }

    /**
     * Cancels and nulls the timer, so a later startCallTiming cannot reschedule it, and resets the
     * count to zero.
     */
    private void stopCallTiming() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        callSeconds = 0;
    }

    /**
     * The end listener restarts the animation while pulseAnimator is non-null. Every cancel
     * therefore first removes the listeners, since cancel also fires onAnimationEnd.
     */
    private void startCallUpAnimation() {
        if (pulseAnimator == null)
            pulseAnimator = AnimatorInflater.loadAnimator(this, R.animator.video_phone_anim);
        pulseAnimator.setTarget(callUpButton);
        pulseAnimator.start();
        pulseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Loop the animation until it is cancelled
                if (pulseAnimator != null)
                    animation.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void acquireWakeLock() {
        try {
            // The proximity lock turns the screen off when the phone is held to the ear. One lock
            // is kept per activity and is only acquired when it is not already held.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (wakeLock == null) {
                    wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "PhoneCallActivity");
                }
                // Called on each active-state broadcast; the isHeld check keeps a repeated
                // broadcast from acquiring the lock twice.
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.onPause(this);
        // While a call is running in the background, show a floating button to return to it
        if (PhoneCallManager.isConnect() && !this.isFinishing()) {
            // The view is detached from any parent and from the window manager first, so adding it
            // again does not fail because it is already attached.
            if (resumeView.getParent() != null
                    && resumeView.getParent() instanceof ViewGroup) {
                ((ViewGroup) resumeView.getParent()).removeView(resumeView);
            }

            try {
                getWindowManager().removeViewImmediate(resumeView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                // A 65 dp square, placed so two thirds of it are on screen at the right edge and
                // three quarters of the way down. For example, on 1080 × 1920 px with a 195 px
                // button, x = 1080 − 130 = 950 and y = 1920 / 4 × 3 = 1440.
                params.height = ToolUtils.dip2px(this, 65);
                params.width = ToolUtils.dip2px(this, 65);
                int screenWidth = ScreenUtils.getScreenWidth(this);
                int screenHeight = ScreenUtils.getScreenHeight(this);
                params.x = screenWidth - params.width * 2 / 3;
                params.y = screenHeight / 4 * 3;
                params.gravity = Gravity.TOP | Gravity.LEFT;

                // Overlay windows use TYPE_APPLICATION_OVERLAY from API 26 onward and
                // TYPE_SYSTEM_ERROR before that. If adding the window fails, the exception is only
                // logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                }

                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                params.format = PixelFormat.RGBA_8888;
                getWindowManager().addView(resumeView, params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Built in onCreate. It stays null when onCreate finished early on the no-SIM path.
     */
    private ImageView resumeView;

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Removing a view that is not attached throws; the catch absorbs that on resumes where
            // no overlay was shown.
            getWindowManager().removeViewImmediate(resumeView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatisticsUtil.onResume(this);
        KGRingApplication.getMyApplication().toActiveUser();
    }

    /**
     * Handles the three actions registered in onCreate and ignores intents with no action.
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {

                if ("com.zaltatro.android.movecall.call_active_state_notify".equals(intent.getAction())) {
                    // Timing starts here for calls that become active without the drag gesture.
                    // The control list is shown unless the dial pad is open.
                    startCallTiming();
                    if (digitalLayout.getVisibility() != View.VISIBLE) {
                        controllerList.setVisibility(View.VISIBLE);
                    }
                    acquireWakeLock();

                } else if ("com.zaltatro.android.movecall.call_default_page_close_notify".equals(intent.getAction())) {
                    if (handler != null) {
                        handler.sendEmptyMessage(513);
                    }

                } else if ("com.zaltatro.android.movecall.call_default_refresh_notify".equals(intent.getAction())) {
                    controllerAdapter.notifyDataSetChanged();
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        try {
            // The release is wrapped because a lock that is not held throws when released.
            if (wakeLock != null) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getWindowManager().removeViewImmediate(resumeView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (recording)
            CallRecorder.stopRecording();
        // Listeners are removed before cancel so the end callback does not restart the animation
        // during teardown.
        if (pulseAnimator != null) {
            pulseAnimator.removeAllListeners();
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        // The timer is always stopped here, whether or not the call started.
        stopCallTiming();
        try {
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
            }
            // The receiver is nulled after unregistering, so a second pass skips it. Errors in
            // this block are ignored.
            if (callStateReceiver != null) {
                unregisterReceiver(callStateReceiver);
                callStateReceiver = null;
            }
        } catch (Exception e) {
        }
        if (callManager != null) {
            callManager.destroy();
            callManager = null;
        }
        super.onDestroy();
    }

    /**
     * Left empty so the back key does not close the call screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Flips the recording flag, starts or stops CallRecorder to match and redraws the controls. It
     * runs both from the record control and after permissions are granted.
     */
    private Runnable recordToggleTask = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                recording = true;
                CallRecorder.startRecording();
            } else {
                recording = false;
                CallRecorder.stopRecording();
            }
            controllerAdapter.notifyDataSetChanged();

        }
    };


    /**
     * The request code is not checked. Any result re-checks storage and audio permission and
     * either runs the toggle or shows a dialog whose positive action opens the app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionChecker.hasPermissions(KGRingApplication.getContext(), RuntimePermissionHelper.STORAGE_AND_AUDIO_PERMISSIONS)) {
            recordToggleTask.run();
        } else {
            RuntimePermissionHelper.showMessageDialog(this, "\u6e29\u99a8\u63d0\u9192:\n\n\u901a\u8bdd\u5f55\u97f3\u9700\u8981\u5f55\u97f3\u6743\u9650\u548c\u672c\u5730\u5b58\u50a8\u6743\u9650\n", "\u4e0d\u8d4b\u4e88\u76f8\u5173\u6743\u9650\uff0c\u5c07\u65e0\u6cd5\u4e3a\u60a8\u8fdb\u884c\u901a\u8bdd\u5f55\u97f3", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RuntimePermissionHelper.openAppSettings(PhoneCallActivity.this);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }

            });
        }
    }

    // Dragging the answer button upwards and releasing it answers the call
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before the views get the event. super.dispatchTouchEvent is always called at the
        // end, so normal touch handling continues alongside the drag.
        try {
            touchRawX = event.getRawX();
            touchRawY = event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The hit test uses raw screen coordinates. Pressing the button stops its
                    // pulse for good, because the animator is nulled and not restarted.
                    if (Utils.isTouchPointInView(callUpButton, (int) touchRawX, (int) touchRawY)) {
                        callUpPressed = true;
                        if (pulseAnimator != null) {
                            pulseAnimator.removeAllListeners();
                            pulseAnimator.cancel();
                            pulseAnimator = null;
                        }
                        // On the first press, the bottom/right alignment is replaced by absolute
                        // margins. The left margin becomes callUpX, the resting top becomes the
                        // lowest position, and the highest is 50 dp above it. For example, with
                        // callUpY 1650 at density 3, the top margin ranges from 1500 to 1650.
                        if (callUpLayoutParams == null) {
                            callUpLayoutParams = (RelativeLayout.LayoutParams) callUpButton.getLayoutParams();
                            callUpLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                            callUpLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                            callUpLayoutParams.rightMargin = 0;
                            callUpLayoutParams.bottomMargin = 0;
                            callUpLayoutParams.leftMargin = callUpX;
                            callUpMaxTop = callUpY;
                            callUpMinTop = callUpMaxTop - DensityUtil.dip2px(getApplicationContext(), 50);
                        }
                    } else {
                        callUpPressed = false;
                    }
                    touchStartY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Any release after pressing the button answers, whatever the drag distance.
                    // The button then returns to its resting top margin.
                    if (callUpPressed) {
                        PhoneCallManager.answer();
                        startCallTiming();
                        if (callUpLayoutParams != null && callUpMaxTop != 0) {
                            callUpLayoutParams.topMargin = callUpMaxTop;
                            callUpButton.setLayoutParams(callUpLayoutParams);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (callUpPressed) {
                        // The top margin follows the finger from the resting position and is
                        // clamped to the range set at press time. A downward drag stays pinned at
                        // the resting position.
                        int offsetY = (int) (touchRawY - touchStartY);
                        if (callUpLayoutParams != null) {
                            callUpLayoutParams.topMargin = offsetY + callUpY;
                            if (callUpLayoutParams.topMargin < callUpMinTop) {
                                callUpLayoutParams.topMargin = callUpMinTop;
                            }
                            if (callUpLayoutParams.topMargin > callUpMaxTop) {
                                callUpLayoutParams.topMargin = callUpMaxTop;
                            }
                            callUpButton.setLayoutParams(callUpLayoutParams);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(event);
    }

    private void observeCallUpLayout() {
        // The listener removes itself on the first layout, so the position is measured once.
        // callUpY is the top of a button sitting the bottom-margin dimension above the screen
        // bottom. For example, 1920 − 90 − 180 = 1650.
        callUpButton.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        callUpButton.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        int[] location = new int[2];
                        callUpButton.getLocationOnScreen(location);
                        callUpX = location[0];
                        callUpY = (int) (DensityUtils.getScreenHeight(getApplicationContext())
                                - getResources()
                                .getDimension(
                                        R.dimen.callup_activity_margin_bottom) - callUpButton
                                .getMeasuredHeight());
                    }
                });
    }

}
