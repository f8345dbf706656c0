/*
 * Runs the color-ringtone membership purchase screen, which switches between five layouts: order,
 * success, failure, loading and no-network. Button clicks send MSG_ORDER through postEmptyToWorker
 * to handleWorkerMessage. That method calls ColorRingtoneApi and wraps the result in a
 * MSG_ORDER_RESULT or MSG_QUERY_RESULT message for postToUi. handleUiMessage then picks which
 * layout to show from the result object. The screen opens in the order state, and the membership
 * query runs only when the no-network layout is tapped. Every show* method sets the visibility of
 * all five layouts, so each state change fully replaces the previous one.
 */
package com.zaltatro.android.ringtone.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.model.IsMemberColorRingtoneBean;
import com.zaltatro.android.ringtone.model.RingtoneBeanCode;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.RequestHeaders;
import com.zaltatro.framework.component.api.AppPreference;

/**
 * 开通彩铃会员界面
 */
public class OpenMemberRingtoneActivity extends BaseUmengActivity implements View.OnClickListener {
	private LinearLayout orderLayout;//开通会员界面lay
	private LinearLayout failLayout;//开通会员失败界面lay
	private LinearLayout successLayout;//开通会员成功界面lay
	private Button retryButton, successButton;
	private TextView priceText, successPriceText, disclaimerText;
	private LinearLayout loadingLayout;
	private LinearLayout noInternetLayout;
	private LoadingDialog loadingDialog;
	/**
	 * Monthly price in the unit that onCreate divides by 100 for display; onCreate replaces this
	 * default with the intent's "money" extra.
	 */
	private int price = 600;//会员价格

	/**
	 * 点击返回监听
	 */
	private View.OnClickListener finishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ringtone_open_member_activity);

		noInternetLayout = (LinearLayout) findViewById(R.id.no_internet_id);
		orderLayout = (LinearLayout) findViewById(R.id.open_color_ringtone_order);
		successLayout = (LinearLayout) findViewById(R.id.open_member_success);
		failLayout = (LinearLayout) findViewById(R.id.open_member_fail);
		loadingLayout = (LinearLayout) findViewById(R.id.ringtone_loading);

		retryButton = (Button) findViewById(R.id.open_color_ringtone_but);
		priceText = (TextView) findViewById(R.id.rintone_open_member_price);
		disclaimerText = (TextView) findViewById(R.id.ringtone_dis);
		successPriceText = (TextView) findViewById(R.id.open_member_success_price);

		successButton = (Button) findViewById(R.id.ringtone_click_item_success);
		Bundle extras = this.getIntent().getExtras();
		// Requires the launching intent to carry extras. Bundle.getInt returns 0 when "money" is
		// absent, which replaces the 600 default.
		price = extras.getInt("money");

		// Integer division drops the remainder: 600 shows as "6元/月", and 650 also shows as "6元/月".
		// The same text goes into all three price labels.
		priceText.setText(price / 100 + "元/月");
		disclaimerText.setText(price / 100 + "元/月");
		successPriceText.setText(price / 100 + "元/月");
		retryButton.setOnClickListener(this);
		noInternetLayout.setOnClickListener(this);
		successButton.setOnClickListener(this);

		setupViews();
		// The screen starts in the order state without querying membership status; the query runs
		// only through initViews.
		showOrderState();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.open_color_ringtone_but:
				// Each click creates a new dialog and stores it in the field, so only the latest
				// one is dismissed when the order result arrives.
				loadingDialog = new LoadingDialog(OpenMemberRingtoneActivity.this);
				loadingDialog.show();
				postEmptyToWorker(MSG_ORDER);
				break;
			case R.id.no_internet_id:
				initViews();
				break;
			// The success button also places an order. After a failed order, handleUiMessage
			// relabels it as the retry action.
			case R.id.ringtone_click_item_success:
				loadingDialog = new LoadingDialog(OpenMemberRingtoneActivity.this);
				loadingDialog.show();
				postEmptyToWorker(MSG_ORDER);
				break;
		}
	}

	/**
	 * 显示查询中界面并查询会员状态
	 */
	public void initViews() {
		// Shows the loading layout first so the no-network layout is hidden while the query runs.
		showLoadingState();
		postEmptyToWorker(MSG_QUERY);
	}

	/**
	 * 设置一些界面相关处理
	 */
	public void setupViews() {
		setBackClickListener(finishListener);
		setTitleText(getResources().getString(R.string.member_ringtone_title_txt));
		setBackButtonVisible(Boolean.valueOf(true));
		setHelpButtonVisible(Boolean.valueOf(false));
	}

	/**
	 * 开通
	 */
	private final int MSG_ORDER = 0x1;

	/**
	 * 开通返回结果
	 */
	private final int MSG_ORDER_RESULT = 0x2;
	/**
	 * 查询
	 */
	private final int MSG_QUERY = 0x3;

	/**
	 * 查询结果
	 */
	private final int MSG_QUERY_RESULT = 0x4;


	/**
	 * 处理异步任务
	 */
	@Override
	protected void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);

		switch (msg.what) {
			case MSG_ORDER: {

				StatisticsUtil.onEvent(OpenMemberRingtoneActivity.this, "color_open_menber_start");
				// Logs a statistics event and then purchases, sending the AppPreference "price"
				// value (600 when unset) as a decimal string. This value is separate from the
				// price field read from the intent.
				RingtoneBeanCode res = new ColorRingtoneApi().purchaseColorRingtone(this, RequestHeaders.buildPhoneParams(this), String.valueOf(AppPreference.getInstance().getInt("price", 600)));

				Message m = new Message();
				m.what = MSG_ORDER_RESULT;
				// A null API result is sent as a null obj, and handleUiMessage treats that as the
				// no-network case.
				m.obj = res;
				postToUi(m);
			}
			break;
			case MSG_QUERY: {
				IsMemberColorRingtoneBean res = new ColorRingtoneApi().getMemberStatus(this, RequestHeaders.buildPhoneParams(this));
				Message m = new Message();
				m.what = MSG_QUERY_RESULT;
				m.obj = res;
				postToUi(m);
			}
			break;
		}
	}

	/**
	 * 处理主线程消息
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);

		switch (msg.what) {
			case MSG_ORDER_RESULT: {
				// Any obj that is not a RingtoneBeanCode, including null, falls back to the
				// no-network layout.
				if (msg == null || !(msg.obj instanceof RingtoneBeanCode)) {
					showNoInternetState();
				} else {
					RingtoneBeanCode res = (RingtoneBeanCode) msg.obj;
					if (res.isUseful()) {
						StatisticsUtil.onEvent(OpenMemberRingtoneActivity.this, "color_open_menber_success");
						showSuccessState();
					} else {
						// Both branches show the failure layout with the server's message in
						// disclaimerText and turn successButton into a retry button. Only this
						// branch logs its own statistics event.
						if (res.getResCode().equals("100003")) {
							StatisticsUtil.onEvent(OpenMemberRingtoneActivity.this, "color_open_menber_have_success");
							showFailState();
							disclaimerText.setText(res.getResMsg());
							successButton.setText("重试");
						} else {
							showFailState();
							disclaimerText.setText(res.getResMsg());
							successButton.setText("重试");
						}
					}
				}
				// Dismissed after every order result, whichever layout was chosen.
				if (loadingDialog != null) {

					loadingDialog.dismiss();
				}
			}
			break;
			case MSG_QUERY_RESULT: {
				if (msg == null || !(msg.obj instanceof IsMemberColorRingtoneBean)) {
					showNoInternetState();
				} else {
					IsMemberColorRingtoneBean memberBean = (IsMemberColorRingtoneBean) msg.obj;
					if (memberBean.isUseful()) {
						// Member levels "1", "2" and "3" count as subscribed and show success. Any
						// other level shows the order form, and a bean that is not useful hides
						// every layout.
						if (memberBean.getMemLevel().equals("1") || memberBean.getMemLevel().equals("2") || memberBean.getMemLevel().equals("3")) {
							showSuccessState();
						} else {
							showOrderState();
						}
					} else {
						showEmptyState();
					}
				}
			}
			break;
		}
	}

	/**
	 * 显示查询中界面
	 */
	private void showLoadingState() {
		// Sets all five layouts on each call, so a state switch never leaves an earlier layout
		// visible.
		loadingLayout.setVisibility(View.VISIBLE);
		successLayout.setVisibility(View.GONE);
		orderLayout.setVisibility(View.GONE);
		failLayout.setVisibility(View.GONE);
		noInternetLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示订购界面
	 */
	private void showOrderState() {
		orderLayout.setVisibility(View.VISIBLE);
		successLayout.setVisibility(View.GONE);
		failLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		noInternetLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示网络断开界面
	 */
	private void showNoInternetState() {
		successLayout.setVisibility(View.GONE);
		orderLayout.setVisibility(View.GONE);
		failLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		noInternetLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏所有界面
	 */
	private void showEmptyState() {
		// Used when the membership query returns a bean that is not useful, leaving the content
		// area blank.
		successLayout.setVisibility(View.GONE);
		orderLayout.setVisibility(View.GONE);
		failLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		noInternetLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示订购失败界面
	 */
	private void showFailState() {
		successLayout.setVisibility(View.GONE);
		orderLayout.setVisibility(View.GONE);
		failLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		noInternetLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示订购成功的界面
	 */
	private void showSuccessState() {
		successLayout.setVisibility(View.VISIBLE);
		orderLayout.setVisibility(View.GONE);
		failLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		noInternetLayout.setVisibility(View.GONE);
	}
}
