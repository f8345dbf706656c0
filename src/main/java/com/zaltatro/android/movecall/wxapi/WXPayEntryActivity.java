/*
 * Handles the WeChat payment result: the activity builds a WeChat API object and hands each
 * incoming intent to it, and the API calls back onResp with the outcome. On code 0 it counts the
 * purchase, posts two event codes and reports the paid ringtone's source; any code except 0 and -2
 * shows a failure toast.
 */
package com.zaltatro.android.movecall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** 微信支付 微信支付成功次页面返回 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new one, then feeds it to
		// the same API object created in onCreate.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// finish only schedules closing, so the rest of this method still runs.
		finish();
		if (resp.getType() == 5) {
			Logger.logDebugTagged("debug", "code-->" + resp.errCode);
			switch (resp.errCode) {
			case 0: // 成功
				Toast.makeText(this, "支付成功", 0).show();
				Logger.logDebugTagged("debug", "微信支付成功");
				KGRingApplication.getMyApplication().getUserData().ring_buy_count++;
				EventHelper.postCode(37);
				EventHelper.postCode(117);
				Ringtone mTone= KGRingApplication.getMyApplication().payRingtone;
				// payRingtone may be unset, so the purchase report is sent only when a ringtone is
				// recorded.
				if (mTone != null) {
					EventReporter.getInstance().report(
							new ReportEvent(KGRingApplication.getContext(), TrackEvent.PURCHASE_RINGTONE_SUCCESS_STAT)
									.setFromSource(mTone.buyFo).setEventSource(mTone.source));
				}
				break;
			// Code -2 ends silently, without the failure toast.
			case -2:
				break;
			default:
				// 支付失败
				Toast.makeText(this, "支付失败,请稍后再试!", 0).show();
				break;

			}
		}

	}

}
