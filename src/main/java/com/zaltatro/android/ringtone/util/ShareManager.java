/*
 * Keeps one shared instance holding the ringtone currently being shared, turned into a Ringtone
 * from a Ringtone, RankInfo or ColorRingtoneBean, and the Context passed in last. getInstance must
 * come before the instance methods, and each call replaces both values. share() first posts a JSON
 * summary of the ringtone through UserRequests. It then sends a user-made ringtone that is not yet
 * uploaded to the login or upload page, stops with a toast for a removed ringtone, or otherwise
 * opens the share dialog. The static helpers use the same static currentRingtone to toast setting
 * results and to check whether a ringtone can be shared or is already in a list.
 */
package com.zaltatro.android.ringtone.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.GsonBuilder;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.firstpage.RingtoneClickListener;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.model.ColorRingtoneBean;
import com.zaltatro.android.ringtone.model.PostShareRingInfo;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;

import java.util.List;

/**
 * @Description: 铃声分享引导助手
 */
public class ShareManager {
    /**
     * Static so that the listener built by the static createSettingStateListener can compare
     * clicked items against it. It is only assigned in updateRingtone.
     */
    private static Ringtone currentRingtone;

    private static ShareManager instance = null;
    /**
     * share() casts this to Activity on its upload path, so the last Context given to getInstance
     * must be an Activity there.
     */
    private Context context;
    private UserRequests shareService;

    private RingtoneSetDialog shareDialog;// 分享引导窗
    private boolean statEnabled = true;

    private ShareManager(Context context, Object ringtone) {
        updateRingtone(context, ringtone);
        RequestFactory factory = new RequestFactory(this);
        // The request object is created once, with the first instance, and reused for every later
        // post.
        shareService = (UserRequests) factory.createRequest(1);
    }

    /**
     * Only the first call builds the instance. Later calls keep the same object and its
     * shareService, and only swap in the new context and ringtone.
     */
    public static ShareManager getInstance(Context context, Object ringtone) {
        if (instance == null) {
            instance = new ShareManager(context, ringtone);
        } else {
            instance.updateRingtone(context, ringtone);
        }
        return instance;
    }

    private void updateRingtone(Context context, Object ringtone) {
        this.context = context;
        // A null argument, or an object of any other type, leaves currentRingtone unchanged. For
        // example, passing a String keeps the previously shared ringtone.
        if (ringtone != null) {
            if (ringtone instanceof Ringtone) {
                currentRingtone = (Ringtone) ringtone;
            } else if (ringtone instanceof RankInfo) {
                currentRingtone = RankInfo.toRintone((RankInfo) ringtone);
            } else if (ringtone instanceof ColorRingtoneBean) {
                currentRingtone = ColorRingtoneBean.toRintone((ColorRingtoneBean) ringtone);
            }
        }
    }

    public void showShareDialog(Handler handler, RingtoneSetDialog.OnSetSuccessListener listener) {
        // Each call builds a new dialog and replaces the previous shareDialog reference, which is
        // why the isShowing check below sees the new dialog.
        shareDialog = createShareDialog(context, currentRingtone, true);
        shareDialog.setHandler(handler);
        shareDialog.setSetListener(listener);
        if (!shareDialog.isShowing())
            shareDialog.show();
    }

    public static RingtoneClickListener createSettingStateListener(final Context context) {
        return new RingtoneClickListener() {
            @Override
            public void onRingtoneItemClick(View view, Ringtone ringtone, int position, int tab) {
                // Acts only when the clicked ringtone's non-null id equals the current ringtone's
                // id and its setting state is neither 1 nor 4. State 2 shows the set-result
                // toasts, states 6 and 7 show the same network toast, and states 3 and 0 do
                // nothing.
                if (null != currentRingtone && (null != ringtone && null != ringtone.getId())
                        && (null != currentRingtone.getId() && ringtone.getId().equals(currentRingtone.getId()))
                        && ringtone.getmSettingState() != 1
                        && ringtone.getmSettingState() != 4) {
                    if (ringtone.getmSettingState() == 2) {
                        showSetResultToast(context, ringtone);
                    } else if (ringtone.getmSettingState() == 7) {
                        ToastUtil.showToast(context, "网络异常,请重试");
                    } else if (ringtone.getmSettingState() == 6) {
                        ToastUtil.showToast(context, "网络异常,请重试");
                    } else if (ringtone.getmSettingState() == 3) {

                    } else if (ringtone.getmSettingState() == 0) {

                    }
                }
            }
        };
    }

    public static void showSetResultToast(Context context, Ringtone ringtone) {
        // 结果提示
        boolean call = ringtone.getCall();
        boolean message = ringtone.getMessage();
        boolean alarm = ringtone.getAlarm();
        boolean notification = ringtone.getNotification();
        // Each flag is checked on its own, so a ringtone set for both call and message shows two
        // toasts, call first.
        if (call) {
            ToastUtil.showToast(context, "已设为来电铃声");
        }
        if (message) {
            ToastUtil.showToast(context, "已设为短信铃声");
        }
        if (alarm) {
            ToastUtil.showToast(context, "已设为系统闹铃");
        }
        if (notification) {
            ToastUtil.showToast(context, "已设为通知铃声");
        }
    }

    public void share() {
        // The post happens before any check. With a null currentRingtone, buildShareInfo returns
        // null and Gson serializes it as "null", which is still posted. A ringtone that later
        // turns out to be removed is posted as well.
        final String json = new GsonBuilder().create().toJson(buildShareInfo(currentRingtone));
        Logger.logDebugTagged("debug", "分享上传-->" + json);
        postShare(json);

        // A ringtone that is user-made (isMake 1) and not uploaded is flagged is_share = 1. A
        // guest is then sent to the check page, and anyone else to the upload page with that
        // ringtone.
        if (currentRingtone != null && currentRingtone.getIsMake() == 1
                && currentRingtone.getIsUpload() != 1) {
            // 分享给朋友并上传
            currentRingtone.is_share = 1;
            if (KGRingApplication.getMyApplication().isGuest()) {
                PageNavigator.openCheckPage((Activity) context, 0, false, false);
            } else {
                PageNavigator.openDiyToUploadWithRingtone((Activity) context, 1, currentRingtone, false);
            }
        } else {
            // 不需要上传,分享给朋友
            if (currentRingtone != null && currentRingtone.getSubtype() > 0) {
                // For subtype > 0, only diy_flag 2 counts as removed. For example, subtype 1 with
                // diy_flag 2 shows the toast and returns before the dialog. Other ringtones are
                // removed when flag is 0 and they are not user-made.
                if (currentRingtone != null && currentRingtone.getDiy_flag() == 2) {
                    ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                            "该铃声已下架");
                    return;
                }
            } else if (currentRingtone != null && currentRingtone.getFlag() == 0 && currentRingtone.getIsMake() != 1) {
                ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                        "该铃声已下架");
                return;
            }

            // 分享出去
            if (statEnabled) {
                StatisticsUtil.onEventWithValue(context, "V370_share_click", "铃声分享");
            }
            // statEnabled is reset only on this path, so disableStat skips statistics for one
            // share. After an early return, the flag stays false until a later share reaches this
            // line.
            statEnabled = true;
            ShareHelper.getInstance().showRingtoneShareDialog(context, currentRingtone);
        }
    }

    /**
     * Returns this so calls can chain, for example getInstance(ctx, r).disableStat().share().
     */
    public ShareManager disableStat() {
        statEnabled = false;
        return this;
    }


    private PostShareRingInfo buildShareInfo(Ringtone data) {

        PostShareRingInfo postShareRingInfo = null;

        // A null ringtone gives null here instead of an empty info object.
        if (data == null) return postShareRingInfo;

        postShareRingInfo = new PostShareRingInfo();

        final PostShareRingInfo.ShareBean shareBean = new PostShareRingInfo.ShareBean();
        final PostShareRingInfo.ShareBean.ImageBean image = new PostShareRingInfo.ShareBean.ImageBean();

        shareBean.setDuration(String.valueOf(data.getDuration()));
        shareBean.setRingName(data.getSong());
        shareBean.setSingerName(data.getSinger());
        shareBean.setUrl(data.getUrl());
        shareBean.setType(data.getType());
        shareBean.setRingId(data.getId());


        image.setBig(data.getBig());
        image.setSmall(data.getSmall());
        image.setHd(data.getHd());
        image.setHead(data.getHead());
        image.setName(data.getName());
        image.setId(data.getId());

        final PostShareRingInfo.DiyBean diyBean = new PostShareRingInfo.DiyBean();
        diyBean.setImage_url(data.getDiy_user_headurl());
        diyBean.setNickname(data.getDiy_user_nickname());
        diyBean.setBackground_url(data.getDiy_background_url());


        shareBean.setImage(image);
        postShareRingInfo.setDiy(diyBean);
        postShareRingInfo.setShare(shareBean);
        // The timestamp and the token each read System.currentTimeMillis separately, so the two
        // times can differ by a millisecond or more.
        postShareRingInfo.setTimestamp(System.currentTimeMillis() + "");
        // The token is the MD5 hex of a fixed prefix, the current time and a fixed suffix joined
        // as one string.
        postShareRingInfo.setToken(SignUtils.md5Hex("RING_SHARE" + System.currentTimeMillis() + "SHARE_SIGN_SECRET"));
        return postShareRingInfo;
    }

    public void postShare(final String json) {
        HttpError httpError = new HttpError(2004);


        // The second argument is null and the outcome is not reported back to share(), so the
        // caller never learns whether the post succeeded.
        shareService.saveShareInfo(json, null, httpError);
    }


    public RingtoneSetDialog createShareDialog(Context context, Ringtone ringtone, boolean isShowShare) {
        RingtoneSetDialog dialog = new RingtoneSetDialog(context, isShowShare);
        dialog.setRingtone(ringtone);
        // 宽度为屏幕宽度的80%
        int screenWidth = ToolUtils.getScreenWidth(context);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The cast truncates toward zero. For example, a 1080-pixel screen gives 864, and 1081
        // gives 864 as well.
        lp.width = (int) (screenWidth * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * 判断铃声是否可以分享
     */
    public static boolean isRingtoneShareable(Ringtone ringtone) {
        // A ringtone of type 0 with subtype > 0 can be shared unless diy_flag is 2 or -1. Any
        // other ringtone can be shared unless flag is 0. For example, type 0, subtype 2, diy_flag
        // 0 gives true, while type 1 with flag 0 gives false.
        return ringtone != null && // 铃声不为空
                (
                        ( ringtone.getType() == 0 && ringtone.getSubtype()>0
                                ? ringtone.getDiy_flag() !=2 && ringtone.getDiy_flag() != -1
                                : ringtone.getFlag() != 0));
    }

    public static boolean containsRingtone(List<Ringtone> ringtones, Ringtone ringtone) {
        if (ringtone == null || ringtones == null) return false;
        for (Ringtone r : ringtones) {
            // Because && binds tighter than ||, a match is either equal ids, or equal URLs where
            // r's URL is non-empty. TextUtils.equals treats two nulls as equal, so two ringtones
            // that both have null ids count as a match.
            if (TextUtils.equals(r.getId(), ringtone.getId()) || (TextUtils.equals(r.getUrl(), ringtone.getUrl())) && !TextUtils.isEmpty(r.getUrl()))
                return true;
        }
        return false;
    }
}
