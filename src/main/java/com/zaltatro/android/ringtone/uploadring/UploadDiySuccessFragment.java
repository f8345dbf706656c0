/*
 * Runs the screen shown after a DIY ringtone is published, with a button that opens the collection
 * screen and a three-column grid of share icons. initViews finds the grid and the button. initData
 * reads the ringtone argument, picks a label from its make type, creates the share requester and
 * ShareIconAdapter, and sets up MobSDK. bindListeners then wires the button and the adapter, so
 * the three steps depend on running in that order. A tap on an icon is debounced, turned into a
 * PostShareRingInfo posted as JSON, and dispatched by its grid position to a ShareHelper method or
 * the clipboard.
 */
package com.zaltatro.android.ringtone.uploadring;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.ActionConstants;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.collect.RingtoneCollectionActivity;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.PostShareRingInfo;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ShareHelper;
import com.zaltatro.android.ringtone.util.SignUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.mob.MobSDK;

public class UploadDiySuccessFragment extends ShowLoadingTitleBarFragment implements ItemActionListener, HttpRequestHelper.ResponseListener {
    private TextView lookButton;
    private RecyclerView shareRecyclerView;
    private Ringtone ringtone;
    View rootView;
    ShareIconAdapter shareAdapter;
    UserRequests shareRequester;
    private PostShareRingInfo shareInfo = null;
    private String shareUrl;
    private String headImageUrl;
    private String ringUrl;
    private String nickname;
    String makeTypeLabel;
    private long lastClickTime;
    /**
     * Taps on share icons closer together than this many milliseconds are dropped by onItemClick.
     */
    private int clickIntervalMs = 500;
    /**
     * Used only to tag the HttpError of each share-info post.
     */
    private final int requestCode = 2004;

    /**
     * Stores the ringtone under the key ringtone, which loadArguments reads back; putSerializable
     * requires Ringtone to be Serializable.
     */
    public static UploadDiySuccessFragment newInstance(Ringtone ring) {
        UploadDiySuccessFragment fragment = new UploadDiySuccessFragment();
        Bundle args = new Bundle();
        args.putSerializable("ringtone", ring);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ringtone stays null when there are no arguments; initData copes with that, but onItemClick
     * and buildShareInfo dereference it without a check.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        if(args != null){
            ringtone = (Ringtone) args.getSerializable("ringtone");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_diy_upload_success, container, false);

        return rootView;
    }


    @Override
    protected void initViews(View rootView) {
        shareRecyclerView = (RecyclerView) rootView.findViewById(R.id.diy_success_share_rv);
        lookButton = (TextView) rootView.findViewById(R.id.diy_look_button);
    }

    @Override
    protected void initData() {
        super.initData();
        loadArguments();
        setTitle("发布成功");
        setLeftIconRes(R.drawable.upload_colosed);
        setLeftVisible(true);
        // Make types 3 and 2 get their own labels; any other value, or a missing ringtone, falls
        // back to the third label, which is later sent with every share event.
        if(ringtone != null && ringtone.isMakeType == 3){
            makeTypeLabel = "录音";
        } else if(ringtone != null && ringtone.isMakeType == 2){
            makeTypeLabel = "串烧";
        } else {
            makeTypeLabel = "裁剪";
        }
        // shareRequester is created here, before any tap can reach uploadShareInfo.
        shareRequester = (UserRequests) getHttpManager().createRequest(1);
        // Three columns over the six icons from ShareIconAdapter give two rows.
        shareRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        shareAdapter = new ShareIconAdapter();
        shareRecyclerView.setAdapter(shareAdapter);
        shareRecyclerView.setHasFixedSize(true);
        // The share SDK is set up with the application context and the two keys from
        // ActionConstants before any tap can reach a ShareHelper call.
        MobSDK.init(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), ActionConstants.secretKeyA, ActionConstants.secretKeyB); //初始化 Mob SDK
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        bindClickView(lookButton);
        // shareAdapter exists only after initData, so this registration must run after it.
        shareAdapter.setItemClickListener(this);
    }

    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()){
            case R.id.diy_look_button:
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),"V383_upload_viewring_click","已发布页面");
                Intent intent = new Intent();
                intent.setClass(getActivity(),RingtoneCollectionActivity.class);
                // The host activity is finished after it starts the collection screen, so going
                // back from there does not return to this page.
                getActivity().startActivity(intent);
                getActivity().finish();
                break;

        }
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
    }

    public void uploadShareInfo(String jsonParams) {
        // Each post gets a fresh HttpError tagged with requestCode, and this fragment is passed as
        // the response listener.
        HttpError err = new HttpError(requestCode);
        shareRequester.saveShareInfo(jsonParams,this,err);
    }

    @Override
    public void onItemClick(View v, Object data, int position) {
        // Example: taps at 1000 ms and 1300 ms differ by 300, below 500, so the second is ignored
        // without moving lastClickTime; a third tap at 1600 ms differs by 600 and goes through.
        // Math.abs also applies the same gap when the clock has moved backwards.
        if(Math.abs(System.currentTimeMillis() - lastClickTime) < clickIntervalMs){
            return;
        } else {
            lastClickTime = System.currentTimeMillis();
        }

        // shareInfo is rebuilt on each accepted tap, so its timestamp and token are current, and
        // it is then serialised with a default Gson.
        buildShareInfo();
        Gson gson = new GsonBuilder().create();
        String share = gson.toJson(shareInfo);
        Logger.logDebugTagged("debug","分享上传-->"+share);
        // The post is sent before the share action, and nothing waits for its reply, so a share
        // goes ahead whatever the upload's outcome.
        uploadShareInfo(share);
        // The base link is built from the ringtone id; the cases below append a source tag for
        // each target, except the copy case, which uses the link bare.
        shareUrl = "https://share.example/share/" + ringtone.getId() + "?platform=9";
        // An empty head URL and the value 0 both mean none, so the default URL from preferences is
        // used instead.
        if(TextUtils.isEmpty(ringtone.getDiy_user_headurl()) || ringtone.getDiy_user_headurl().equals("0")){
            headImageUrl = CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), PrefKeys.defaultUrlKey);
        } else {
            headImageUrl = ringtone.getDiy_user_headurl();
        }
        nickname = ringtone.getDiy_user_nickname();
        ringUrl = ringtone.getUrl();
        // Logged on every accepted tap with the make-type label, before the event for the chosen
        // target below.
        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),"V410_upload_summit_success_share_type",makeTypeLabel);
        // Positions follow the icon order in ShareIconAdapter; a position outside 0 to 5 does
        // nothing here, though the upload and the event above have already run.
        switch (position){
            case 0:
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),"V380_upload_submit_success_share_click","朋友圈");
                ShareHelper.getInstance().shareToWechatMoments(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), ringtone.getSong() + "\n", nickname, shareUrl + "?source=weixin",
                        headImageUrl, ringUrl, null);
                break;
            case 1:
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),"V380_upload_submit_success_share_click","qq好友");
                ShareHelper.getInstance().shareToQQ(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), ringtone.getSong(), nickname, shareUrl + "?source=qq"
                        , headImageUrl, ringUrl, null);
                break;
            case 2:
                // The post and events above still run when this check fails; only the share itself
                // is replaced by a toast.
                if(ToolUtils.isWeiboInstalled(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                    StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),"V380_upload_submit_success_share_click","新浪微博");
                    ShareHelper.getInstance().shareToSinaWeibo(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "我分享了一首好听的铃声《" + ringtone.getSong() + "》，你也来听听吧", shareUrl + "?source=weibo",
                            headImageUrl, true, null);
                } else {
                    Toast.makeText(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "微博客户端版本过低或未安装", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),"V380_upload_submit_success_share_click","微信好友");
                ShareHelper.getInstance().shareToWechat(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), ringtone.getSong(), nickname, shareUrl + "?source=weixin",
                        headImageUrl, ringUrl, null);
                break;
            case 4:
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),"V380_upload_submit_success_share_click","qq空间");
                ShareHelper.getInstance().shareToQZone(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), ringtone.getSong() + "\n"+ nickname, shareUrl + "?source=qqzore"
                        , headImageUrl, null);
                break;
            case 5:
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),"V380_upload_submit_success_share_click","复制链接");
                // Copies shareUrl as built above, with no source tag.
                ClipboardManager cbm = (ClipboardManager) KGRingApplication.getMyApplication().getApplication().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cbm.setText(shareUrl);
                Toast.makeText(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "已复制文本", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onItemLongClick(View v, Object data, int position) {

    }

    @Override
    public void onSuccess(Object responseObj, HttpError err) {

    }

    @Override
    public void onError(int requestCode, String method, HttpError err) {

    }

    /**
     * Copies the ringtone into nested beans: name, singer, URL, type, duration as text and id go
     * into the share bean; the image fields and the same id go into its image bean; the uploader's
     * nickname, head and background URLs go into the diy bean.
     */
    private void buildShareInfo(){
        shareInfo = new PostShareRingInfo();
        PostShareRingInfo.ShareBean shareBean = new PostShareRingInfo.ShareBean();
        PostShareRingInfo.ShareBean.ImageBean imageBean = new PostShareRingInfo.ShareBean.ImageBean();
        shareBean.setDuration(String.valueOf(ringtone.getDuration()));
        shareBean.setRingName(ringtone.getSong());
        shareBean.setSingerName(ringtone.getSinger());
        shareBean.setUrl(ringtone.getUrl());
        shareBean.setType(ringtone.getType());
        shareBean.setRingId(ringtone.getId());
        imageBean.setBig(ringtone.getBig());
        imageBean.setSmall(ringtone.getSmall());
        imageBean.setHd(ringtone.getHd());
        imageBean.setHead(ringtone.getHead());
        imageBean.setName(ringtone.getName());
        imageBean.setId(ringtone.getId());
        PostShareRingInfo.DiyBean diyBean = new PostShareRingInfo.DiyBean();
        diyBean.setNickname(ringtone.getDiy_user_nickname());
        diyBean.setImage_url(ringtone.getDiy_user_headurl());
        diyBean.setBackground_url(ringtone.getDiy_background_url());
        shareBean.setImage(imageBean);
        shareInfo.setDiy(diyBean);
        shareInfo.setShare(shareBean);
        shareInfo.setTimestamp("" + System.currentTimeMillis());
        // The token is the MD5 hex of a fixed prefix, the current time in milliseconds and a fixed
        // suffix.
        shareInfo.setToken(SignUtils.md5Hex("RING_SHARE" + System.currentTimeMillis() + "SHARE_TOKEN_SALT_PLACEHOLDER"));
    }

}
