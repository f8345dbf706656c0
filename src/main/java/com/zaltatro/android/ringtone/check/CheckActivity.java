/*
 * Runs a login and registration flow inside one activity by swapping fragments into a single
 * container. The int extra "song_info" picks the first screen: 0 shows login, 3 or 4 show
 * third-party phone binding, and any other value shows the phone-check screen with that value
 * passed on. The public show methods replace the container's content for later steps, and all of
 * them except showLogin(false) add to the back stack. The activity listens on the event bus from
 * onCreate to onDestroy. When event 20 arrives and a video came in the "collect_vshow" extra, it
 * sends a signed collect request and, on success, rebroadcasts the video as event 81.
 */
package com.zaltatro.android.ringtone.check;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.check.logout.CallMode;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.ThirdUser;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.framework.component.api.RingUrls;
import com.zaltatro.android.ringtone.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckActivity extends BaseWorkerShowFragmentActivity {


    /**
     * Current login fragment: showLoginIfNeeded points it at one already tagged in the manager,
     * and showLogin points it at a new one.
     */
    LoginFragment loginFragment;

    private FragmentManager fragmentManager;

    /**
     * Copied from the "song_info" extra. Besides choosing the first screen, it is handed to
     * ThirdRegisterPhoneFragment or RegisterCheckPhoneFragment as their mode.
     */
    private int songInfo;

    /**
     * True when onCreate receives a bundle written by onSaveInstanceState, which always stores
     * true under this key.
     */
    private boolean activityRestarted;

    /**
     * Stays null unless the "collect_vshow" extra is present; only event 20 reads it.
     */
    private VideoShow collectedVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Defaults to false when the key is absent from the restored bundle.
            activityRestarted = savedInstanceState.getBoolean("is_activity_resart", false);
            savedInstanceState.putBoolean("is_activity_resart", false);
        }
        // Paired with unregister in onDestroy so the bus never delivers to a destroyed activity.
        EventHelper.register(this);

        Bundle data = getIntent().getExtras();
        songInfo = data.getInt("song_info");
        // Replaces the "" default with the "login_fo" extra, which is null when that extra is
        // absent.
        loginFrom = data.getString("login_fo");

        if (data.containsKey("collect_vshow")) {
            collectedVideo = data.getParcelable("collect_vshow");
        }

        fragmentManager = getSupportFragmentManager();

        // Example: song_info 4 opens ThirdRegisterPhoneFragment with no user, mode 4 and the
        // loginFrom label. Song_info 1 opens RegisterCheckPhoneFragment with mode 1.
        if (songInfo == 0) {
            showLoginIfNeeded();
        } else if (songInfo == 3 || songInfo == 4) {//第三方
            ThirdRegisterPhoneFragment thirdRegisterPhoneFragment = ThirdRegisterPhoneFragment.newInstance(null, songInfo, loginFrom);
            FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), thirdRegisterPhoneFragment);
        } else {
            // Reuses a fragment the manager restored after recreation, so a duplicate is not
            // created.
            RegisterCheckPhoneFragment registerCheckPhoneFragment = (RegisterCheckPhoneFragment) fragmentManager.findFragmentByTag
                    (RegisterCheckPhoneFragment
                            .class.getSimpleName());
            if (registerCheckPhoneFragment == null) {
                registerCheckPhoneFragment = RegisterCheckPhoneFragment.newInstance(songInfo);
            }
            FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), registerCheckPhoneFragment);
        }
    }

    @Override
    protected void onDestroy() {
        EventHelper.unregister(this);
        // Resets the shared CallMode state; its mode field also picks the source label in
        // showThirdRegisterPhone.
        CallMode.resetMode();
        super.onDestroy();
    }

    /**
     * Source label from the "login_fo" extra, passed only to the third-party fragment opened at
     * startup.
     */
    String loginFrom="";

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        // Only value 20 is handled; every other event value is ignored.
        switch (eventData.value) {
            case 20:
                // Sends nothing when there is no collected video or its id is empty.
                if (collectedVideo != null && !TextUtils.isEmpty(collectedVideo.video_id)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("video_id", collectedVideo.video_id);
                    // Seconds since the epoch: 1700000000123 ms becomes "1700000000". The
                    // signature covers video_id and dateline, because token is added afterwards.
                    params.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
                    String token = SignUtils.signParams(params);
                    params.put("token", token);
                    NetInit.enqueue(NetApi.postJson(RingUrls.ringShowVideoCollect, params, new ComCallback() {
                        @Override
                        public void onFailure(String content, int statusCode) {
                        }

                        @Override
                        public void onResponse(String content) {
                            try {
                                // An empty body ends here with no toast and no broadcast.
                                if (TextUtils.isEmpty(content)) {
                                    return;
                                }

                                RingBackMusicRespone<Object> reportResponse = (RingBackMusicRespone<Object>) HttpRequestHelper.fromJsonType(content, new
                                        TypeToken<RingBackMusicRespone<Object>>() {
                                        }.getType());
                                if (reportResponse != null) {
                                    // The server message is toasted whatever the result code. Any
                                    // code other than "000000" then stops before the broadcast. A
                                    // null parse result still reaches it.
                                    ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), reportResponse.getResMsg());
                                    if (!reportResponse.getResCode().equals("000000")) {
                                        return;
                                    }
                                }
                                //广播已收藏的视频
                                EventData deleteEvent = new EventData(81);
                                // Event 81 carries the collected video itself as payload.
                                deleteEvent.payload = collectedVideo;
                                EventHelper.postEvent(deleteEvent);
                            } catch (Exception e) {
                                // Parse and cast errors are only printed, so a bad body just skips
                                // the broadcast.
                                e.printStackTrace();
                            }
                        }
                    }));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates a login screen only when none is already tagged, for example after recreation
     * restored one.
     */
    protected void showLoginIfNeeded() {
        loginFragment = (LoginFragment) fragmentManager.findFragmentByTag(LoginFragment.class.getSimpleName());
        if (loginFragment == null) {
            showLogin(false);
        }
    }

    /**
     * With true, back returns to the previous screen. With false, login replaces the current root
     * screen.
     */
    public void showLogin(boolean addToBackStack) {
        loginFragment = LoginFragment.newInstance();
        if (addToBackStack) {
            FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), loginFragment);
        } else {
            FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), loginFragment);
        }
    }

    /**
     * This method and the show methods below push a new fragment onto the back stack each time, so
     * back walks through the earlier steps.
     */
    public void showRegisterCheckPhone(int changepwd) {
        RegisterCheckPhoneFragment registerCheckPhoneFragment = RegisterCheckPhoneFragment.newInstance(changepwd);
        FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), registerCheckPhoneFragment);
    }

    public void showRegisterPassword(String phone, int changepwd) {
        RegisterPasswordFragment registerPasswordFragment = RegisterPasswordFragment.newInstance(phone, changepwd);
        FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), registerPasswordFragment);
    }

    public void showRegisterPasswordDate(String phone) {
        // Uses the phone-only variant of the same fragment, with a null token.
        LoginFirstRegisterFragment registerPasswordDateFragment = LoginFirstRegisterFragment.newInstanceWithPhone(phone, null);
        FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), registerPasswordDateFragment);
    }

    public void showLoginFirstRegister(String token) {
        LoginFirstRegisterFragment loginFirstRegisterFragment = LoginFirstRegisterFragment.newInstanceWithToken(token);
        FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), loginFirstRegisterFragment);
    }

    public void showLoginFirstRegisterPair(String phone, String token) {
        LoginFirstRegisterFragment loginFirstRegisterFragment = LoginFirstRegisterFragment.newInstanceWithPhone(phone, token);
        FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), loginFirstRegisterFragment);
    }

    public void showThirdRegisterPhone(ThirdUser thirdUser) {
        //数据埋点-第三方注册起始页
        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),"V398_start_register", "第三方注册起始页");

        // The label depends on whether CallMode.mode equals "去电". Mode 0 is passed, unlike the 3
        // or 4 used at startup.
        ThirdRegisterPhoneFragment thirdRegisterPhoneFragment = ThirdRegisterPhoneFragment.newInstance(thirdUser,0,
                CallMode.mode.equals("去电")?"去电-绑定手机号":"第三方注册起绑定手机号"
        );
        FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), thirdRegisterPhoneFragment);
    }

    public void showThirdRegister(ThirdUser thirdUser) {
        ThirdRegisterFragment thirdRegisterFragment = ThirdRegisterFragment.newInstance(thirdUser);
        FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), thirdRegisterFragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the next onCreate tell a recreation apart from a fresh start.
        outState.putBoolean("is_activity_resart", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded by hand to the LoginFirstRegisterFragment found under its simple
        // class name tag. Nothing is forwarded when it is not attached.
        LoginFirstRegisterFragment fragment = (LoginFirstRegisterFragment) fragmentManager.findFragmentByTag(LoginFirstRegisterFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
