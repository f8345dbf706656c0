/*
 * Shows the logged-in user's trade records as a paged list. initViews builds a UserRequests
 * object, attaches a BillListAdapter to tradeList and requests page 1. Replies come back through
 * onSuccess or onError, which either fill the list or put a message in the empty view.
 * ListPageView calls onPageLoad for further pages while the last reply carried a nextPage value,
 * and pageIndex is the shared cursor: it is incremented before each extra request and decremented
 * again if that request fails. A loading dialog covers requests and is dismissed by either
 * callback.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.BillListAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.Bill;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;

import java.util.ArrayList;
import java.util.List;

public class BillActivity extends BaseUmengActivity
        implements HttpRequestHelper.ResponseListener<String>, ListPageView.OnPageLoadListener {
    private RequestFactory requestHelper;
    private UserRequests billRequest;
    /**
     * Rows requested per page; the same value is given to ListPageView.
     */
    private int pageSize = 20;
    /**
     * 1-based; a reply for page 1 replaces tradeList, while replies for later pages append to it.
     */
    private int pageIndex = 1;
    private User.UserInfo userInfo;
    private TextView emptyView;
    private ListPageView listPageView;
    private BillListAdapter adapter;
    private List<Bill.TradeBean> tradeList;
    private String noDataTip;
    private LoadingDialog progressDialog;
    /**
     * Next-page value from the last successful reply; empty or the text "null" means there are no
     * further pages.
     */
    private String nextPage;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exitActivity(true);// 退出
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bill_list);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();

            if (bundle != null && bundle.getBoolean("isNotify", false)) {
            }
        }
        initViews();

    }

    protected void initViews() {
        requestHelper = new RequestFactory(this);
        billRequest = (UserRequests) requestHelper.createRequest(1);
        // userInfo must be non-null, because its user id is read for every request.
        userInfo = KGRingApplication.getMyApplication().getUserData();

        setHelpButtonVisible(false);
        setBackClickListener(backClickListener);
        setTitleText("\u4ea4\u6613\u8bb0\u5f55");

        listPageView = (ListPageView) findViewById(R.id.common_listView);
        emptyView = (TextView) findViewById(R.id.common_nodata_img);
        // Created before initAdapter so that the adapter is bound to this list, which
        // updateTradeList then changes in place.
        tradeList = new ArrayList<Bill.TradeBean>();

        listPageView.setEmptyView(emptyView);

        if (adapter == null) {
            initAdapter();
        }
        listPageView.setOnPageLoadListener(this);
        listPageView.setDividerHeight(0);
        listPageView.setPageSize(pageSize);
        listPageView.setPageIndex(pageIndex);
        listPageView.setSelection(0);

        emptyView.setVisibility(View.INVISIBLE);
        noDataTip = getResources().getString(R.string.nodata_tip);
        // Tapping the empty view shows the dialog and retries the current pageIndex.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(BillActivity.this);
                requestTrades(userInfo.getUser_id(), pageIndex, pageSize);
            }
        });

        showLoading(this);
        requestTrades(userInfo.getUser_id(), pageIndex, pageSize);

        EventHelper.postCode(36);
    }

    /**
     * Example: page 1 with 20 rows replaces the list; page 2 with 5 more appends them for 25 rows;
     * an empty page 1 clears the list and hides the view.
     */
    private void updateTradeList(List<Bill.TradeBean> list, int code) {
        hideLoading();
        if (list != null && list.size() > 0) {
            listPageView.setVisibility(View.VISIBLE);
            if (pageIndex == 1) {
                tradeList.clear();
            }
            tradeList.addAll(list);

        } else {
            if (pageIndex == 1) {
                tradeList.clear();
                listPageView.setVisibility(View.INVISIBLE);
            }

        }
        // When no rows are loaded, the empty view gets the message for code; onSuccess passes 200,
        // which maps to the no-data tip.
        if (tradeList.size() == 0) {
            showLoadError(code);
        }
        listPageView.setProggressBarVisible(false);
        adapter.notifyDataSetChanged();

    }

    /**
     * Code 200 maps to the no-data tip and any other code to ErrorHandler's message. The text is
     * set only while the list is empty, but handleError runs for every code.
     */
    public void showLoadError(int code) {
        hideLoading();
        if (adapter == null) {
            initAdapter();
        }
        String ret;
        switch (code) {
            case 200:
                ret = noDataTip;

                break;

            default:
                ret = ErrorHandler.getErrorMessage(code, null);
                break;
        }

        listPageView.setProggressBarVisible(false);
        if (tradeList == null || tradeList.size() == 0) {
            setEmptyText(ret);
            adapter.notifyDataSetChanged();
        }

        ErrorHandler.handleError(code);
    }

    private void setEmptyText(String text) {
        emptyView.setText(text);
    }

    @Override
    public void onSuccess(String response, HttpError error) {

        // This is the code 100 that requestTrades put in the HttpError, used here to tell which
        // request answered.
        int requestType = error.code;
        hideLoading();
        switch (requestType) {
            case 100:

                Logger.logDebugTagged("debug", "data--\u4ea4\u6613\u8bb0\u5f55===>" + response);
                RingBackMusicRespone<Bill> respone = HttpRequestHelper.fromJsonType(response,
                        new TypeToken<RingBackMusicRespone<Bill>>() {
                        }.getType());
                Logger.logDebugTagged("debug", "\u4ea4\u6613\u8bb0\u5f55---===>" + respone.getState() + "message--"
                        + respone.getMessage());
                // State 1 marks a successful reply. nextPage is stored even when the Bill body is
                // null, and any other state shows the server message as a toast.
                if (respone != null && respone.getState() == 1) {
                    if (respone != null) {
                        Bill response2 = respone.getResponse();
                        if (response2 != null) {
                            updateTradeList(response2.getTrade(), 200);
                        }
                        nextPage = respone.getNextPage();
                    }
                } else {
                    ToolUtils.showToast(BillActivity.this, respone.getMessage());
                }

                break;

            default:
                break;
        }

    }

    @Override
    public void onError(int requestType, String response, HttpError error) {
        // Code 100 identifies a failed trade request, matching the HttpError built in
        // requestTrades.
        int code = error.code;
        listPageView.setProggressBarVisible(false);
        hideLoading();
        switch (code) {
            case 100:
                // Undoes the increment from onPageLoad so that a retry fetches the same page;
                // pageIndex never drops below 1.
                if (pageIndex > 1) {
                    pageIndex--;
                    listPageView.setPageIndex(pageIndex);
                }
                // The failure is shown in the empty view only when no rows are loaded. requestType
                // 3 gets the wifi error icon and the no-network text; other values clear the icon
                // and use ErrorHandler's message.
                if (tradeList.size() <= 0) {
                    if (requestType == 3) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0,
                                0);
                        emptyView.setText(KGRingApplication.getMyApplication().getApplication()
                                .getResources().getString(R.string.no_network_default));

                    } else {
                        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        String msg = ErrorHandler.getErrorMessage(requestType, null);
                        emptyView.setText(msg);
                    }
                }
                ErrorHandler.handleError(requestType);
                break;

            default:
                break;
        }

    }

    private void initAdapter() {
        adapter = new BillListAdapter(this, tradeList);
        listPageView.setAdapter(adapter);
    }

    private void requestTrades(String userId, int page, int pageSize) {
        // The HttpError carries code 100 to both callbacks, which switch on it.
        HttpError error = new HttpError(100);
        billRequest.requestTradeRecords(userId, page, pageSize, this, error);
    }

    private void showLoading(Context context) {
        // Created once with the first context passed in and reused for later requests; tapping
        // outside does not close it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        try {
            // Skipped while the dialog is already showing or the activity is finishing, so no
            // dialog opens on a closing window.
            if (!progressDialog.isShowing() && !BillActivity.this.isFinishing()) {
                progressDialog.show();
            }
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPageLoad(int page, int pageSize) {
        // When there is no next page (empty or "null"), the load request from ListPageView is
        // ignored.
        if (TextUtils.isEmpty(nextPage) || nextPage.equals("null")) {
            return;
        }
        listPageView.setProggressBarVisible(true);
        // pageIndex is advanced before the request and rolled back on failure, so a later retry
        // asks for the same page.
        pageIndex++;
        listPageView.setPageIndex(pageIndex);
        requestTrades(userInfo.getUser_id(), pageIndex, page);

    }

    @Override
    public boolean hasMorePages() {
        // Uses the same end-of-list test as onPageLoad, so ListPageView stops asking once the
        // server sends no next page.
        return !(TextUtils.isEmpty(nextPage) || nextPage.equals("null"));
    }

}
