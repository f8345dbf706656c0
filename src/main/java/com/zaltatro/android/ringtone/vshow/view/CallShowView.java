/*
 * Full-screen video overlay shown for a phone call, built on the floating video view it extends.
 * showCall is the entry point: it stores the request, wakes the screen, lifts the keyguard, fills
 * caller details by request type in bindCallInfo, starts the pulsing answer button, picks which
 * clip or clips to play in playByCallType, and adds the view to the window. Out-call clips play
 * from a local file when one exists; otherwise a signed URL is fetched and played in the main or
 * small view, chosen by videoMode. Dragging the answer button and releasing accepts the call, and
 * the hang-up button rejects it. removeFromWindow undoes the keyguard, animators and bitmaps.
 */
package com.zaltatro.android.ringtone.vshow.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetec.ktv.utils.ViewBackgroundLoader;
import com.dalvilia.library.DensityUtil;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.OutCall.OutCallDbManager;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetRequest;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.kgplayback.manager.EventLogger;
import com.zaltatro.android.ringtone.model.CallVideoShowReq;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.OutCallRelationCacheBean;
import com.zaltatro.android.ringtone.model.RingtoneContact;
import com.zaltatro.android.ringtone.ringcommon.callhelper.CallHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.NetworkUtils;
import com.zaltatro.android.ringtone.util.SafeStringUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.vshow.activity.PhoneLocator;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.common.player.kugouplayer.utils.Utils;
import com.zaltatro.framework.component.api.RingUrls;
import com.zaltatro.android.ringtone.util.SignUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 来电/去电时显示的视频秀界面
 */
public class CallShowView extends FloatVideoViewForCall {
    /**
     * False from showCall until the call is ended here; set by the hang-up tap, hangUpDelayed and
     * removeFromWindow. The hang-up tap and hangUpDelayed read it so a second end signal does not
     * schedule another removal.
     */
    private boolean hungUp;
    /**
     * Created on the first getInstance call and returned from then on; the context passed to later
     * calls is ignored.
     */
    private static CallShowView instance;
    TextView callUpView, callOffView;
    private RoundedImageView userIconView;
    private TextView userNameText, userPhoneText;
    /**
     * Request from the latest showCall that got past its guards. The click handlers, the playback
     * helpers and onModeChanged all read it. Its outCallEntity is the same object that
     * fetchOutCallVideoUrl updates with the fetched URL.
     */
    CallVideoShowReq videoShowReq;
    /**
     * Created lazily in showCall and kept across shows; removeFromWindow re-enables the keyguard
     * but does not clear this field.
     */
    KeyguardManager.KeyguardLock keyguardLock;
    private TextView locationText;
    /**
     * Lets a response callback update a TextView through the main looper, whatever thread delivers
     * the response.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Pulse on the answer button. It loops because its end listener restarts it while this field
     * is non-null, so setting the field to null ends the loop.
     */
    private Animator callUpAnimator;
    /**
     * Loaded on the first tap of the hang-up button that plays the animation, then reused until
     * removeFromWindow clears it.
     */
    private Animator callOffAnimator;
    /**
     * The answer button's own LayoutParams, captured on the first ACTION_DOWN inside the button.
     * Until then adjustCallUpMargin does nothing.
     */
    private RelativeLayout.LayoutParams callUpLayoutParams;
    private RelativeLayout strangerOpenVideoLayout;
    /**
     * Yes/no and tag strings filled by trackShowPage. The mini-window click report reads them
     * again later, so they describe the most recent show.
     */
    String permissionGrantedDesc;
    String hasContactDesc;
    String showEnabledDesc;
    String sourceTag;
    /**
     * Set at the start of every showCall, even when that call then returns early.
     */
    long showStartTime = 0;
    /**
     * Increases by one on each mini-window tap. Nothing in this class resets it, so with the
     * singleton the count carries over between calls.
     */
    int clickCount = 0;
    private TextView outCallUserIdDesc;

    public CallShowView(Context context) {
        super(context);
    }

    public CallShowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getMainView() {
        // Inflates without a parent and stores the result in the inherited mainView, which
        // initViews, showCall and the touch handler read.
        mainView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_video_get_call, null);
        return mainView;
    }

    @Override
    protected void initViews() {
        // Runs first because the listener setup below uses the inherited smallPreviewLayout, which
        // must be non-null by then.
        super.initViews();

        callUpView = (TextView) mainView.findViewById(R.id.call_up);
        callOffView = (TextView) mainView.findViewById(R.id.call_off);
        userNameText = (TextView) mainView.findViewById(R.id.user_name);
        userPhoneText = (TextView) mainView.findViewById(R.id.user_phone);
        userIconView = (RoundedImageView) mainView.findViewById(R.id.user_icon);
        locationText = (TextView) mainView.findViewById(R.id.location);
        strangerOpenVideoLayout = (RelativeLayout) mainView.findViewById(R.id.out_call_stranger_open_video_ll);
        strangerOpenVideoLayout.setOnClickListener(this);
        // These inherited fields get their views from this layout, so the base class draws into
        // the call screen's own watermark and footer views.
        tabLayout = (LinearLayout) mainView.findViewById(R.id.out_call_watermark_ll);
        titleTextView = (TextView) mainView.findViewById(R.id.out_call_watermark_text);
        outCallUserIdDesc = (TextView) mainView.findViewById(R.id.out_call_user_id_desc);
        primaryLabel = (TextView) mainView.findViewById(R.id.video_small_footer_des);


        // Close, hang-up, stranger reveal and mini window are routed to onClick. The answer button
        // gets no click listener; it works only through the drag in setupTouchDrag.
        mainView.findViewById(R.id.show_close).setOnClickListener(this);
        callOffView.setOnClickListener(this);
        smallPreviewLayout.setOnClickListener(this);
        setupTouchDrag();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_off:
                try {
                    // rejectCall runs on every tap, even after hungUp is set; only the animation
                    // and removal are guarded. Its boolean decides whether to show the shrink
                    // animation before removal.
                    boolean isCalling = CallHelper.getsInstance(getContext()).rejectCall(getContext());
                    if (hungUp == false) {
                        // When a call was reported, the animation plays and removal waits 1000 ms
                        // so the animation is visible. Otherwise the overlay goes at once. Any
                        // exception from the helper also removes the overlay.
                        if (isCalling) {
                            if (callOffAnimator == null) {
                                callOffAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.phone_off_anim);
                                // Pivots are set once, when the animator is first loaded, at the
                                // button's centre so the scale runs around its middle. This relies
                                // on the button having been laid out by then.
                                v.setPivotX(v.getWidth() * 0.5f);
                                v.setPivotY(v.getHeight() * 0.5f);
                                callOffAnimator.setTarget(v);
                            }
                            callOffAnimator.start();
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    removeFromWindow();
                                }
                            }, 1000);
                        } else {
                            removeFromWindow();
                        }
                    }

                } catch (Exception e) {
                    removeFromWindow();
                    e.printStackTrace();
                }
                // Set after the branch, so a failed reject also counts as hung up and later
                // hangUpDelayed calls return early.
                hungUp = true;
                break;
            case R.id.show_close://点击关闭
                removeFromWindow();
                break;
            case R.id.out_call_stranger_open_video_ll://陌生人出铃，点击露出视频
                // Hides the cover that held back a stranger's clip and plays that clip in the main
                // view. The report is sent only when an out-call entity exists.
                strangerOpenVideoLayout.setVisibility(GONE);
                playOutCallClip();
                if (videoShowReq != null && videoShowReq.outCallEntity != null) {
                    EventReporter.getInstance()
                            .report(new ReportEvent(KGRingApplication.getContext(),
                                    TrackEvent.CALL_VIEW_TA_VIDEO_CLICK).setIntVar1(videoShowReq.outCallEntity
                                    .video_id));
                }
                break;
            case R.id.video_small_preview_rl:
                clickCount += 1;
                // Empty when there is no in-call contact; otherwise "authorId:decodedId", for
                // example "12:abc".
                String fromSource = "";
                if (videoShowReq.inCallEntity != null) {
                    fromSource = videoShowReq.inCallEntity.video_author_id + ":" + SafeStringUtils.decodeSafely(videoShowReq.inCallEntity.video_author_kugou_id);

                }
                EventReporter.getInstance()
                        .report(new ReportEvent(KGRingApplication.getContext(),
                                TrackEvent
                                        .CALL_VIDEO_MINI_WINDOW_CLICK)
                                .setIntVar1(videoShowReq.outCallEntity.video_id)
                                .setIntVar2(permissionGrantedDesc)
                                .setIntVar3("" + clickCount)
                                .setIntVar4("" + showStartTime)
                                .setStringVar1
                                        (fromSource)
                                .setFileSize
                                        (sourceTag));
                // switchVideos swaps the main and small views. The base class then calls
                // onModeChanged, which swaps the covers.
                switchVideos();
                break;
        }
    }

    private void acceptIncomingCall() {
        // The overlay is removed before answering. If acceptCall throws, the error is only logged
        // and the overlay stays gone.
        removeFromWindow();
        try {
            CallHelper.getsInstance(getContext()).acceptCall(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //加载视频
    protected void playByCallType(CallVideoShowReq showReq) {
        if (showReq != null) {
            // Picks the clip layout: -1 means a single clip, 0 puts the out-call clip in the main
            // view and the in-call clip in the small one, and 1 is the reverse.
            // fetchOutCallVideoUrl reads this value later to decide where a fetched URL plays.
            videoMode = -1;//播放哪个视频
            // 1：两个视频并发播放
            int playConcurrentMode = RingtoneGlobalPreferences.getInstance().getInt
                    (PrefKeys.callVideoShowConcurrentlyKey, 1);
            // Types not listed here start no playback and leave videoMode at -1.
            switch (showReq.type) {
                case 257:
                    playInCallClip();
                    break;
                case 513:
                    playOutCallClip();
                    break;
                case 514:
                    playOutCallClip();
                    break;
                case 515:
                    // With the stranger setting at its default of 1, nothing plays yet; the clip
                    // waits for the reveal tap in onClick. This is the same test bindCallInfo uses
                    // to show the reveal cover.
                    if (RingtoneGlobalPreferences.getInstance().
                            getInt(PrefKeys.callVideoStrangerShowKey, 1) != 1) {
                        playOutCallClip();
                    }
                    break;
                case 516:
                case 517:
                    videoMode = 0;
                    playOutCallClip();
                    // The second clip goes to the small view only when concurrent playback is on,
                    // which is the default of 1; otherwise only the main clip plays.
                    if (playConcurrentMode == 1) {
                        playInCallClipInSmallView();
                    }
                    break;
                case 518:
                    videoMode = 1;
                    playInCallClip();
                    if (playConcurrentMode == 1) {
                        playOutCallClipInSmallView();
                    }
                    break;
            }
        }
    }

    private void fetchOutCallVideoUrl(final OutCallRelationCacheBean relation) {
        // Without a network nothing is fetched and no error is shown, so the view keeps only its
        // cover.
        if (!NetworkUtils.isNetworkAvailable(KGRingApplication.getContext())) {
            return;
        }

        String url;
        Map<String, String> params = new HashMap<>();
        // Fragment clips are looked up by file name; other clips by hash and id, sent to a
        // different endpoint. The dateline is in whole seconds, for example 5_000 ms gives "5".
        if (relation.is_video_fragment == 1) {
            params.put("filename", relation.video_fragment_filename);
            params.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
            // The token is a signature over the parameters already in the map, so it has to be
            // added last. Any parameter added after this line would not be covered by the
            // signature.
            params.put("token", SignUtils.signParams(params));
            url = RingUrls.ringShowVideoTracker + RingApi.getInstance()
                    .buildQuery(params);
        } else {
            params.put("video_hash", relation.video_hash);
            params.put("video_id", relation.video_id);
            params.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("token", SignUtils.signParams(params));
            url = RingUrls.ringShowVideoPlayUrl + RingApi.getInstance()
                    .buildQuery(params);
        }


        //请求视频播放地址，成功后播放
        NetRequest call = NetApi.get(url, new ComCallback() {

            @Override
            public void onFailure(String str, int errcode) {
                Log.d("xwt", "trackerAndPlay err");
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject != null) {
                            String resCode = jsonObject.optString("resCode");
                            String resMsg = jsonObject.optString("resMsg");
                            // Only resCode "000000" with a non-null response object is used. Every
                            // other result, and any JSON error, is logged or ignored, so nothing
                            // plays.
                            if (TextUtils.equals(resCode, "000000") && !jsonObject.isNull("response")) {
                                JSONObject reponse = jsonObject.getJSONObject("response");
                                // Writes into the same relation object the request holds and then
                                // stores it through updateRelationInCache. The value read from
                                // url_valid_duration goes into video_duration.
                                relation.url = reponse.optString("url");
                                relation.video_duration = reponse.optInt("url_valid_duration");
                                OutCallDbManager.getInstance().updateRelationInCache(relation);
                                // Playback is posted through callUpView so the player is touched
                                // on the UI thread. Target: videoMode 0 or -1 puts the clip in the
                                // main view, and 1 in the small view, which matches type 518 where
                                // the out-call clip is the small one.
                                callUpView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (videoMode == 0 || videoMode == -1) {
                                            setMainPaths(relation.url, relation.video_hash);
                                            playMainVideo();
                                        } else {
                                            setSmallPaths(relation.url, relation.video_hash);
                                            playSmallVideo();
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The request NetApi.get built is sent here.
        NetInit.enqueue(call);

    }


    //设置去电视频到主页面
    private void playOutCallClip() {
        if (videoShowReq == null || videoShowReq.outCallEntity == null) {
            return;
        }

        // A local file is used only when its path is non-empty and the file exists. Otherwise the
        // URL is fetched, and the fetch decides the target view from videoMode, not from which
        // helper asked for it.
        if (!TextUtils.isEmpty(videoShowReq.outCallEntity.video_path) && StoragePaths.fileExists
                (videoShowReq.outCallEntity.video_path)) {
            setMainPaths(videoShowReq.outCallEntity.video_path, videoShowReq.outCallEntity
                    .video_hash);
            super.playMainVideo();
        } else {
            fetchOutCallVideoUrl(videoShowReq.outCallEntity);
        }
    }

    //设置去电视频到副页面
    private void playOutCallClipInSmallView() {
        if (videoShowReq == null || videoShowReq.outCallEntity == null) {
            return;
        }

        // Same local-or-fetch choice as playOutCallClip. Only the local branch puts the clip in
        // the small view directly.
        if (!TextUtils.isEmpty(videoShowReq.outCallEntity.video_path) && StoragePaths.fileExists
                (videoShowReq.outCallEntity.video_path)) {
            setSmallPaths(videoShowReq.outCallEntity.video_path, videoShowReq.outCallEntity
                    .video_hash);
            super.playSmallVideo();
        } else {
            fetchOutCallVideoUrl(videoShowReq.outCallEntity);
        }
    }

    //来电视频到主页面
    private void playInCallClip() {
        if (videoShowReq == null || videoShowReq.inCallEntity == null) {
            return;
        }
        // The in-call path is passed with no existence check and an empty hash, unlike the
        // out-call clip.
        setMainPaths(videoShowReq.inCallEntity.video_path, "");
        super.playMainVideo();
    }

    //来电视频到副页面
    private void playInCallClipInSmallView() {
        if (videoShowReq == null || videoShowReq.inCallEntity == null) {
            return;
        }
        setSmallPaths(videoShowReq.inCallEntity.video_path, "");
        super.playSmallVideo();
    }

    private void loadLocation(final String phoneNumber) {
        // With a null number nothing happens and any earlier location text stays. Otherwise the
        // old text is cleared first so the previous caller's location does not show while the
        // lookup runs.
        if (phoneNumber != null) {
            locationText.setText("");
            PhoneLocator.getLocation(phoneNumber, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e("z", call.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The response is keyed by the number without spaces, for example "123
                        // 456" is looked up as "123456".
                        String key = phoneNumber.replace(" ", "");
                        String jsonData = response.body().string();
                        Log.e("z", jsonData);
                        JSONObject jsonObject = new JSONObject(jsonData);
                        // Reads response.<number>.location. Any missing key throws, is caught
                        // below, and leaves the text empty.
                        JSONObject mainJson = jsonObject.getJSONObject("response");
                        JSONObject locationJson = mainJson.getJSONObject(key);
                        final String location = locationJson.getString("location");
                        if (!TextUtils.isEmpty(location)) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    locationText.setText(location);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    public void showCall(CallVideoShowReq showReq) {
        // Stamped before the guard, so even an ignored call moves the start time used by the
        // mini-window report.
        showStartTime = System.currentTimeMillis();
        // A second showCall while the overlay is attached is ignored, and so is a call before the
        // view is inflated or with a null request.
        if (mainView == null || attached == true || showReq == null) {
            return;
        }
        videoShowReq = showReq;
        ToolUtils.wakeUpScreen(mainView.getContext());
        if (keyguardLock == null) {
            keyguardLock = ((KeyguardManager) appContext.getSystemService(Context
                    .KEYGUARD_SERVICE)).newKeyguardLock("CallShowView");
            keyguardLock.disableKeyguard();//关闭系统锁屏
        }
        // Reset before binding so the hang-up paths work again for this call.
        hungUp = false;

        // Order matters: covers and caller details are bound before playback starts, and the view
        // is added to the window last.
        bindCallInfo(showReq);
        adjustCallUpMargin();
        startCallUpAnimation();
        playByCallType(showReq);
        addToWindow();
    }


    /**
     * 绑定类型信息
     */
    private void bindCallInfo(CallVideoShowReq showReq) {
        if (showReq != null) {
            // Every type except 257 gets the wallpaper as background; a loading failure is
            // ignored.
            if (showReq.type != 257) {
                try {
                    ViewBackgroundLoader.loadWallpaperBackground(appContext, videoBg);
                } catch (Exception e) {
                }
            }

            // Both settings are read once here and default to 1. Per its comment below, 1 for the
            // concurrent setting means both videos play together.
            int strangerShowSetting = RingtoneGlobalPreferences.getInstance()
                    .getInt(PrefKeys.callVideoStrangerShowKey, 1);
            // 1：两个视频并发播放
            int playConcurrentlySetting = RingtoneGlobalPreferences.getInstance()
                    .getInt(PrefKeys.callVideoShowConcurrentlyKey, 1);

            switch (showReq.type) {
                case 257://来电界面
                    if (showReq.inCallEntity != null) {
                        userPhoneText.setText(showReq.inCallEntity.phone + "");
                        loadLocation(showReq.inCallEntity.phone);
                        userNameText.setText(showReq.inCallEntity.nickname);
                        setMainCover(showReq.inCallEntity.video_cover, showReq.inCallEntity.video_path);
                        trackIncomingCall(showReq.inCallEntity, "仅来电");
                        smallPreviewLayout.setVisibility(GONE);
                        strangerOpenVideoLayout.setVisibility(GONE);
                        outCallUserIdDesc.setVisibility(GONE);
                        belongToLayout.setVisibility(GONE);
                    } else {
                        // Each case returns early when its required entity is null, which also
                        // skips the page-start log at the end.
                        return;
                    }
                    break;
                case 513://去电界面，通讯录好友
                    if (showReq.outCallEntity != null) {
                        userPhoneText.setText(showReq.outCallEntity.call_raw_tel_num + "");
                        loadLocation(showReq.outCallEntity.call_raw_tel_num);
                        userNameText.setText(showReq.outCallEntity.out_call_user_name);
                        setMainCover(showReq.outCallEntity.image_url, showReq.outCallEntity.video_path);
                        trackOutCallStart(showReq.outCallEntity, "仅去电");
                        trackShowPage(showReq.outCallEntity, showReq.inCallEntity, "通讯录好友");
                        smallPreviewLayout.setVisibility(GONE);
                        strangerOpenVideoLayout.setVisibility(GONE);
                        belongToLayout.setVisibility(VISIBLE);
                        secondaryLabel.setText("TA的视频");
                        outCallUserIdDesc.setVisibility(GONE);
                        ImageLoader.loadPicture(showReq.outCallEntity.out_call_user_img, userIconView);
                    } else {
                        return;
                    }
                    break;
                case 514://去电界面，关注好友
                    if (showReq.outCallEntity != null) {
                        userPhoneText.setText(showReq.outCallEntity.call_raw_tel_num + "");
                        loadLocation(showReq.outCallEntity.call_raw_tel_num);
                        userNameText.setText(showReq.outCallEntity.out_call_user_name);
                        setMainCover(showReq.outCallEntity.image_url, showReq.outCallEntity.video_path);
                        trackOutCallStart(showReq.outCallEntity, "仅去电");
                        trackShowPage(showReq.outCallEntity, showReq.inCallEntity, "关注好友");
                        smallPreviewLayout.setVisibility(GONE);
                        strangerOpenVideoLayout.setVisibility(GONE);
                        belongToLayout.setVisibility(VISIBLE);
                        secondaryLabel.setText("TA的视频");
                        outCallUserIdDesc.setVisibility(VISIBLE);
                        outCallUserIdDesc.setBackgroundResource(R.drawable.shape_outcall_video_friend);
                        outCallUserIdDesc.setText("动来电好友");
                        ImageLoader.loadPicture(showReq.outCallEntity.out_call_user_img, userIconView);
                    } else {
                        return;
                    }
                    break;
                case 515://去电界面，陌生人
                    if (showReq.outCallEntity != null) {
                        userPhoneText.setText(showReq.outCallEntity.call_raw_tel_num + "");
                        loadLocation(showReq.outCallEntity.call_raw_tel_num);
                        userNameText.setText(showReq.outCallEntity.out_call_user_name);
                        setMainCover(showReq.outCallEntity.image_url, showReq.outCallEntity.video_path);
                        trackOutCallStart(showReq.outCallEntity, "仅去电");
                        trackShowPage(showReq.outCallEntity, showReq.inCallEntity, "陌生人");
                        smallPreviewLayout.setVisibility(GONE);
                        belongToLayout.setVisibility(VISIBLE);
                        secondaryLabel.setText("TA的视频");
                        // Matches the check in playByCallType. With the setting at 1 the reveal
                        // cover is shown and the clip waits for a tap; with any other value the
                        // clip starts here and the cover is hidden.
                        if (strangerShowSetting != 1) {
                            playOutCallClip();
                            strangerOpenVideoLayout.setVisibility(GONE);
                        } else {
                            strangerOpenVideoLayout.setVisibility(VISIBLE);
                        }

                        outCallUserIdDesc.setVisibility(VISIBLE);
                        outCallUserIdDesc.setBackgroundResource(R.drawable.shape_outcall_video_stranger);
                        outCallUserIdDesc.setText("陌生人");
                        // Types 513 and 514 load the avatar with loadPicture; this type and 516 to
                        // 518 use loadUserAvatar.
                        ImageLoader.loadUserAvatar(showReq.outCallEntity.out_call_user_img, userIconView);
                    } else {
                        return;
                    }
                    break;
                case 516://来电去电界面，通讯录好友
                    if (showReq.inCallEntity != null) {
                        userPhoneText.setText(showReq.inCallEntity.phone + "");
                        loadLocation(showReq.inCallEntity.phone);
                        // When the in-call nickname is exactly the literal 陌生号码, the out-call user
                        // name is shown instead; any other nickname, including an empty one, is
                        // used as is.
                        if (!TextUtils.isEmpty(showReq.inCallEntity.nickname) && showReq.inCallEntity.nickname.equals("陌生号码")) {
                            userNameText.setText(showReq.outCallEntity.out_call_user_name);
                        } else {
                            userNameText.setText(showReq.inCallEntity.nickname);
                        }
                        setMainCover(showReq.outCallEntity.image_url, showReq.outCallEntity.video_path);
                        trackIncomingCall(showReq.inCallEntity, "来电去电");
                        trackShowPage(showReq.outCallEntity, showReq.inCallEntity, "通讯录好友");
                        // The small preview and its cover appear only when concurrent playback is
                        // on. The in-call clip is then the small one, matching videoMode 0 in
                        // playByCallType.
                        if (playConcurrentlySetting == 1) {
                            smallPreviewLayout.setVisibility(VISIBLE);
                            primaryLabel.setText("我的视频");
                            setSmallCover(showReq.inCallEntity.video_cover, showReq.inCallEntity.video_path);
                        } else {
                            smallPreviewLayout.setVisibility(GONE);
                        }
                        strangerOpenVideoLayout.setVisibility(GONE);
                        belongToLayout.setVisibility(VISIBLE);
                        secondaryLabel.setText("TA的视频");
                        outCallUserIdDesc.setVisibility(GONE);
                        ImageLoader.loadUserAvatar(showReq.outCallEntity.out_call_user_img, userIconView);
                    } else {
                        return;
                    }
                    break;
                case 517://来电去电界面，关注好友
                    if (showReq.inCallEntity != null) {
                        userPhoneText.setText(showReq.inCallEntity.phone + "");
                        loadLocation(showReq.inCallEntity.phone);
                        if (!TextUtils.isEmpty(showReq.inCallEntity.nickname) && showReq.inCallEntity.nickname.equals("陌生号码")) {
                            userNameText.setText(showReq.outCallEntity.out_call_user_name);
                        } else {
                            userNameText.setText(showReq.inCallEntity.nickname);
                        }
                        setMainCover(showReq.outCallEntity.image_url, showReq.outCallEntity.video_path);
                        trackIncomingCall(showReq.inCallEntity, "来电去电");
                        trackShowPage(showReq.outCallEntity, showReq.inCallEntity, "关注好友");
                        if (playConcurrentlySetting == 1) {
                            smallPreviewLayout.setVisibility(VISIBLE);
                            primaryLabel.setText("我的视频");
                            setSmallCover(showReq.inCallEntity.video_cover, showReq.inCallEntity.video_path);
                        } else {
                            smallPreviewLayout.setVisibility(GONE);
                        }

                        strangerOpenVideoLayout.setVisibility(GONE);
                        belongToLayout.setVisibility(VISIBLE);
                        secondaryLabel.setText("TA的视频");
                        outCallUserIdDesc.setVisibility(VISIBLE);
                        outCallUserIdDesc.setBackgroundResource(R.drawable.shape_outcall_video_friend);
                        outCallUserIdDesc.setText("动来电好友");
                        ImageLoader.loadUserAvatar(showReq.outCallEntity.out_call_user_img, userIconView);
                    } else {
                        return;
                    }
                    break;
                case 518://来电去电界面，陌生人
                    if (showReq.inCallEntity != null) {
                        userPhoneText.setText(showReq.inCallEntity.phone + "");
                        loadLocation(showReq.inCallEntity.phone);
                        if (!TextUtils.isEmpty(showReq.inCallEntity.nickname) && showReq.inCallEntity.nickname.equals("陌生号码")) {
                            userNameText.setText(showReq.outCallEntity.out_call_user_name);
                        } else {
                            userNameText.setText(showReq.inCallEntity.nickname);
                        }
                        // Type 518 reverses 516 and 517: the in-call cover is main and the
                        // out-call cover is small, and the labels swap to match. This mirrors
                        // videoMode 1.
                        setMainCover(showReq.inCallEntity.video_cover, showReq.inCallEntity.video_path);
                        trackIncomingCall(showReq.inCallEntity, "来电去电");
                        trackShowPage(showReq.outCallEntity, showReq.inCallEntity, "陌生人");
                        if (playConcurrentlySetting == 1) {
                            smallPreviewLayout.setVisibility(VISIBLE);
                            primaryLabel.setText("TA的视频");
                            setSmallCover(showReq.outCallEntity.image_url, showReq.outCallEntity.video_path);
                        } else {
                            smallPreviewLayout.setVisibility(GONE);
                        }
                        strangerOpenVideoLayout.setVisibility(GONE);
                        belongToLayout.setVisibility(VISIBLE);
                        secondaryLabel.setText("我的视频");
                        outCallUserIdDesc.setVisibility(VISIBLE);
                        outCallUserIdDesc.setBackgroundResource(R.drawable.shape_outcall_video_stranger);
                        outCallUserIdDesc.setText("陌生人");
                        ImageLoader.loadUserAvatar(showReq.outCallEntity.out_call_user_img, userIconView);
                    } else {
                        return;
                    }
                    break;
            }
            // Reached after any matched case that did not return, and also for types no case
            // handles.
            EventLogger.logEvent(KGRingApplication.getContext(), "V430_video_show_page_start_success");
        }
    }

    @Override
    protected void onModeChanged(boolean isMain) {
        // Without an in-call entity there is only one clip, so there are no covers to swap.
        if (videoShowReq == null || videoShowReq.inCallEntity == null) {
            return;
        }
        int concurrentlySetting = RingtoneGlobalPreferences.getInstance().getInt
                (PrefKeys.callVideoShowConcurrentlyKey, 1);
        //TA/我的前后镜头视频并发:
        if (concurrentlySetting == 1) {
            // The covers swap only under concurrent playback. isMain true puts the in-call cover
            // in the main view, and false puts the out-call cover there.
            if (isMain) {
                setMainCover(videoShowReq.inCallEntity.video_cover, videoShowReq.inCallEntity.video_path);
                setSmallCover(videoShowReq.outCallEntity.image_url, videoShowReq.outCallEntity
                        .video_path);
            } else {
                setMainCover(videoShowReq.outCallEntity.image_url, videoShowReq.outCallEntity.video_path);
                setSmallCover(videoShowReq.inCallEntity.video_cover, videoShowReq.inCallEntity.video_path);
            }
        }
    }

    /**
     * Sends two reports: a start event tagged with whether a certain companion package is
     * installed (the tag ends in a space, or is empty), then an exposure event with the clip id
     * and "authorId:decodedId" of the contact.
     */
    private void trackIncomingCall(RingtoneContact contact, String showType) {
        boolean isShiquTouchInstalled = AppUtil.isAppInstalled(KGRingApplication.getContext(),
                "com.zaltatro.shiqutouch");
        String isShiquTouchAppendDesc = isShiquTouchInstalled ? "浮浮雷达 " : "";
        EventReporter.getInstance()
                .report(new ReportEvent(KGRingApplication.getContext(),
                        TrackEvent.SPLASH_PAGE_START)
                        .setFromSource("来电时启动视频铃声")
                        .setStringVar1(isShiquTouchAppendDesc));
        EventReporter.getInstance()
                .report(new ReportEvent(KGRingApplication.getContext(),
                        TrackEvent
                                .INCOMING_CALL_SCREEN_EXPOSURE).setFromSource(showType).setIntVar1(contact.video_id)
                        .setStringVar1(contact.video_author_id + ":" + SafeStringUtils.decodeSafely
                                (contact.video_author_kugou_id)));


    }

    /**
     * Same two reports as trackIncomingCall, but the exposure event carries only the out-call clip
     * id and no author pair.
     */
    private void trackOutCallStart(OutCallRelationCacheBean outCallEntity, String showType) {
        boolean isShiquTouchInstalled = AppUtil.isAppInstalled(KGRingApplication.getContext(),
                "com.zaltatro.shiqutouch");
        String isShiquTouchAppendDesc = isShiquTouchInstalled ? "浮浮雷达 " : "";
        EventReporter.getInstance()
                .report(new ReportEvent(KGRingApplication.getContext(),
                        TrackEvent.SPLASH_PAGE_START)
                        .setFromSource("去电时启动视频铃声")
                        .setStringVar1(isShiquTouchAppendDesc));

        EventReporter.getInstance()
                .report(new ReportEvent(KGRingApplication.getContext(),
                        TrackEvent
                                .INCOMING_CALL_SCREEN_EXPOSURE).setFromSource(showType).setIntVar1(outCallEntity
                        .video_id));
    }

    private void trackShowPage(OutCallRelationCacheBean outCallEntity, RingtoneContact callInEntity, String
            showType) {
        // Stores the tag and yes/no strings in fields, because the mini-window click report sends
        // them again later.
        sourceTag = showType;
        permissionGrantedDesc = RuntimePermissionHelper.hasReadContactsPermission(KGRingApplication.getContext()) ?
                "是" : "否";
        hasContactDesc = callInEntity != null ? "是" : "否";
        int isConcurrentlySetting = RingtoneGlobalPreferences.getInstance()
                .getInt(PrefKeys.callVideoShowConcurrentlyKey, 1);
        showEnabledDesc = (isConcurrentlySetting == 1) ? "是" : "否";


        // The source defaults to the out-call user id and is replaced by "authorId:decodedId" when
        // there is an in-call contact, for example "12:abc".
        String from = outCallEntity.out_call_user_id;
        if (callInEntity != null) {
            from = callInEntity.video_author_id + ":" + SafeStringUtils.decodeSafely(callInEntity
                    .video_author_kugou_id);
        }

        EventReporter.getInstance()
                .report(new ReportEvent(KGRingApplication.getContext(),
                        TrackEvent.CALL_INVOKE_EXPOSURE)
                        .setIntVar1(outCallEntity.video_id)
                        .setIntVar2(permissionGrantedDesc)
                        .setIntVar3(hasContactDesc)
                        .setStringVar2(from)
                        .setStringVar1(showEnabledDesc)
                        .setFileSize(sourceTag));
        StatisticsUtil.onEventWithValue(KGRingApplication.getContext(),
                "V455_outgoingvideo_show",
                showType);
    }


    @Override
    public void removeFromWindow() {
        // The superclass removal runs first, so the overlay is gone even if the cleanup below
        // throws.
        super.removeFromWindow();
        try {
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
            }
            if (callUpAnimator != null) {
                // Listeners are removed before cancel so the end callback does not restart the
                // looping pulse.
                callUpAnimator.removeAllListeners();
                callUpAnimator.cancel();
                callUpAnimator = null;
            }
            if (callOffAnimator != null) {
                callOffAnimator.removeAllListeners();
                callOffAnimator.cancel();
                callOffAnimator = null;
                if (callOffView != null) {
                    // After cancelling the shrink, a scale from 1.0 to 1.0 puts the button back to
                    // full size in case it stopped part way.
                    AnimatorSet cancelAnimatorSet = new AnimatorSet();
                    ObjectAnimator oaScaleX =
                            ObjectAnimator.ofFloat(callOffView, "scaleX", 1.0f, 1.0f);
                    ObjectAnimator oaScaleY =
                            ObjectAnimator.ofFloat(callOffView, "scaleY", 1.0f, 1.0f);
                    cancelAnimatorSet.play(oaScaleX).with(oaScaleY);
                    cancelAnimatorSet.start();
                }
            }

            // Bitmaps are recycled and set to null so the next show loads fresh covers and nothing
            // draws a recycled bitmap.
            if (mainBitmap != null) {
                mainBitmap.recycle();
                mainBitmap = null;
            }
            if (smallBitmap != null) {
                smallBitmap.recycle();
                smallBitmap = null;
            }
            hungUp = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //延迟一秒关闭界面
    public void hangUpDelayed() {
        // Does nothing when the overlay is not showing or the call is already marked ended.
        if (attached == false) {
            return;
        }
        if (hungUp) {
            return;
        }
        // Marked at once rather than when the delay ends, so end signals that arrive within the
        // second do not schedule another removal. If mainView is null the flag stays set and
        // nothing is removed.
        hungUp = true;
        if (mainView != null) {
            mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeFromWindow();
                }
            }, 1000);
        }

    }

    public static CallShowView getInstance(Context context) {
        if (instance == null) {
            instance = new CallShowView(context);
        }
        return instance;
    }

    private void startCallUpAnimation() {
        // The animator is loaded only when removeFromWindow or a drag has cleared it, so each show
        // normally gets a new one with a single listener.
        if (callUpAnimator == null) {
            callUpAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.video_phone_anim);
        }
        callUpAnimator.setTarget(callUpView);
        callUpAnimator.start();
        callUpAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Checks the field, not the animator passed in, so clearing the field in
                // removeFromWindow or on drag start ends the loop after the current run.
                if (callUpAnimator != null) {
                    animator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    /**
     * Drag range for the answer button's bottom margin: minimum is the dimension resource and
     * maximum is 50 dp more, for example 120 px and 270 px at a density of 3.
     */
    private int minBottomMargin;
    private int maxBottomMargin;

    private void adjustCallUpMargin() {
        try {
            // Does nothing until a first drag has captured the LayoutParams. After that it puts
            // the margin back to the resource value if it differs and recomputes the range.
            if (callUpView == null || callUpLayoutParams == null) {
                return;
            }
            int offset = (int) getResources().getDimension(R.dimen.callup_view_margin_bottom);
            RelativeLayout.LayoutParams buttonLP = (RelativeLayout.LayoutParams) callUpView.getLayoutParams();
            if (buttonLP.bottomMargin != offset) {
                callUpLayoutParams.bottomMargin = offset;
                minBottomMargin = offset;
                maxBottomMargin = minBottomMargin + DensityUtil.dp2px(appContext, 50);
                callUpView.setLayoutParams(callUpLayoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private float touchRawY;
    private float touchRawX;
    private float touchStartRawY;

    private boolean dragging;

    /**
     * The answer button slides up with the finger within the margin range, and any release after a
     * drag that began on it accepts the call.
     */
    private void setupTouchDrag() {
        mainView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    touchRawX = event.getRawX();
                    touchRawY = event.getRawY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A drag starts only when the press lands inside the answer button. It
                            // stops the pulse and captures the LayoutParams and range on the first
                            // such press.
                            if (Utils.isTouchPointInView(callUpView, (int) touchRawX, (int) touchRawY)) {
                                dragging = true;
                                if (callUpAnimator != null) {
                                    callUpAnimator.removeAllListeners();
                                    callUpAnimator.cancel();
                                    callUpAnimator = null;
                                }
                                if (callUpLayoutParams == null) {
                                    callUpLayoutParams = (RelativeLayout.LayoutParams) callUpView.getLayoutParams();
                                    minBottomMargin = (int) getResources().getDimension(R.dimen
                                            .callup_view_margin_bottom);
                                    maxBottomMargin = minBottomMargin + DensityUtil.dp2px(appContext, 50);
                                }
                            } else {
                                dragging = false;
                            }
                            // Recorded on every press, inside the button or not, as the zero point
                            // for ACTION_MOVE.
                            touchStartRawY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (dragging) {
                                int moveRawY = (int) (touchRawY - touchStartRawY);
                                if (callUpLayoutParams != null) {
                                    // Moving up makes the offset negative and raises the margin.
                                    // With min 120 and max 270: up 80 px gives 200, up 200 px
                                    // gives 320 which is clamped to 270, and down 30 px gives 90
                                    // which is clamped to 120.
                                    callUpLayoutParams.bottomMargin = minBottomMargin - moveRawY;
                                    if (callUpLayoutParams.bottomMargin < minBottomMargin) {
                                        callUpLayoutParams.bottomMargin = minBottomMargin;
                                    }
                                    if (callUpLayoutParams.bottomMargin > maxBottomMargin) {
                                        callUpLayoutParams.bottomMargin = maxBottomMargin;
                                    }
                                    callUpView.setLayoutParams(callUpLayoutParams);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (dragging) {
                                // Accepts on release however far the button moved, even with no
                                // movement at all, then puts the margin back to its minimum.
                                acceptIncomingCall();
                                if (callUpLayoutParams != null) {
                                    callUpLayoutParams.bottomMargin = minBottomMargin;
                                    callUpView.setLayoutParams(callUpLayoutParams);
                                }
                            }
                            break;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns false for every event, so the view's own touch handling still runs after
                // this listener.
                return false;
            }
        });
    }

}
