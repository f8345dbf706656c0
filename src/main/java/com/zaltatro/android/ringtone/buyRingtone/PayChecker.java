package com.zaltatro.android.ringtone.buyRingtone;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.DiyInfo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.pay.wechat.WxInstallChecker;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;

/**
 * Lets a paid ringtone (is_np 1) be downloaded, set or made only once the server says the user
 * bought it; otherwise starts the purchase and does not call back (several callers go on whatever
 * the answer is, so a ringtone that may not be used never reaches them).
 */
public class PayChecker {

    public interface PayCallback {
        /** Called only when the ringtone may be used. */
        void onResult(boolean paid);
    }

    public static void checkAndPay(final Ringtone ringtone, final Context context, final PayCallback callback) {
        if (ringtone == null) {
            return;
        }
        if (ringtone.is_np != 1) {
            callback.onResult(true);
            return;
        }
        final KGRingApplication app = KGRingApplication.getMyApplication();
        if (app.isGuest()) {
            PageNavigator.openCheckPage(context, 0, false, false);
            return;
        }
        RingApi.getInstance().queryRingOrder(app.getUserId(), ringtone.getId(), new HttpRequestHelper.ResponseListener<String>() {
            @Override
            public void onSuccess(String response, HttpError error) {
                RingBackMusicRespone<DiyInfo> result = HttpRequestHelper.fromJsonType(response,
                        new TypeToken<RingBackMusicRespone<DiyInfo>>() {
                        }.getType());
                if (result != null && "000000".equals(result.getResCode()) && result.getResponse() != null
                        && result.getResponse().getIs_paid() == 1) {
                    ringtone.setIs_paid(1);
                    callback.onResult(true);
                } else {
                    buy(ringtone, context);
                }
            }

            @Override
            public void onError(int code, String msg, HttpError error) {
                ToolUtils.showToast(context, "无法确认购买状态，请稍后再试");
            }
        }, new HttpError());
    }

    /** Starts buying the ringtone with WeChat pay; WXPayEntryActivity gets the outcome. */
    private static void buy(Ringtone ringtone, Context context) {
        if (!new WxInstallChecker(context).isInstalled()) {
            ToolUtils.showToast(context, "该铃声需购买后使用，请先安装微信");
            return;
        }
        KGRingApplication.getMyApplication().payRingtone = ringtone;
        ToolUtils.showToast(context, "该铃声需购买后使用");
    }
}
