/*
 * Shows the logged-in user's withdrawal records as a paged list, with a header that holds the
 * total amount. initViews builds the header, list and adapter, then requests page 1. Every request
 * carries HttpError code 100, and onSuccess and onError route on that code. A response with state
 * 1 passes its withdraw list to showBills and stores nextPage, which hasMorePages and onPageLoad
 * check before fetching another page. On failure the page index rolls back and the empty view
 * shows an error text.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.ExchangeBillAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ExchangeBillItem;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.FormatUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click, HTTP-response and paging listener. So billItems, pageIndex and
 * nextPage are state shared by the network callbacks and the list callbacks.
 */
public class ExchangeBillActivity extends BaseUmengActivity implements AdapterView.OnItemClickListener, HttpRequestHelper.ResponseListener<String>, ItemClickCallback, ListPageView.OnPageLoadListener {

    /**
     * The adapter gets this list once in initAdapter. After that it is cleared and refilled in
     * place, never replaced, so the adapter always sees current data.
     */
    private List<ExchangeBillItem> billItems;
    private ExchangeBillAdapter billAdapter;
    private ListPageView listView;
    private LoadingDialog loadingDialog;
    private int pageSize = 20;
    /**
     * This is the 1-based page number. It goes up before a next-page request and back down in
     * onError when that page fails, so it stays on the last page that loaded.
     */
    private int pageIndex = 1;
    private RequestFactory requestFactory;
    private UserRequests billService;
    private TextView sumMoneyView;
    private ViewGroup headerView;
    private ExchangeBillItem.ExchageBillModel billModel;
    private User.UserInfo userInfo;
    /**
     * This holds the next-page marker from the last successful response. An empty value or the
     * literal text "null" means there are no more pages.
     */
    private String nextPage;
    private String emptyTip;
    private TextView emptyView;

    /**
     * initViews sets this as the title bar's back handler.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            exitActivity(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchangebill_list);
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.getBoolean("isNotify", false)) {
                }
            }
        }
        // The header is inflated before initViews because initViews looks up the total-amount view
        // inside it and adds it to the list.
        headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.head_exchange_bill, null);
        initViews();
    }


    protected void initViews() {
        requestFactory = new RequestFactory(this);
        // The factory result is cast to UserRequests, which supplies the withdraw-record request.
        billService = (UserRequests) requestFactory.createRequest(1);
        userInfo = KGRingApplication.getMyApplication().getUserData();
        setHelpButtonVisible(false);
        setBackClickListener(retryClickListener);
        setTitleText("提现记录");
        sumMoneyView = (TextView) headerView.findViewById(R.id.bill_sum_money);
        listView = (ListPageView) findViewById(R.id.common_listView);
        listView.setOnItemClickListener(this);
        // Adding a header shifts list positions, and onItemClick corrects for that.
        listView.addHeaderView(headerView);
        emptyView = (TextView) findViewById(R.id.common_nodata_img);
        billItems = new ArrayList<>();
        listView.setEmptyView(emptyView);
        if (billAdapter == null) {
            initAdapter();
        }
        listView.setOnPageLoadListener(this);
        listView.setDividerHeight(0);
        listView.setPageSize(pageSize);
        listView.setPageIndex(pageIndex);
        // The empty view starts invisible. Of the error paths, only onError's no-network branch
        // sets it visible explicitly.
        emptyView.setVisibility(View.INVISIBLE);
        emptyTip = getResources().getString(R.string.common_nodata_tip);
        // Tapping the empty view retries the current page with the same index and size.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(ExchangeBillActivity.this);
                requestBills(userInfo.getUser_id(), pageIndex, pageSize);
            }
        });
        showLoading(this);
        requestBills(userInfo.getUser_id(), pageIndex, pageSize);
        EventHelper.postCode(36);
    }

    /**
     * On page 1 the old items are cleared before the new ones are appended. On later pages the new
     * items are appended. Example: page 1 brings 20 items, giving 20; page 2 brings 5, giving 25.
     * An empty page 1 clears the list and hides the list view, while an empty later page leaves
     * existing items alone. If nothing is left, the status picks the empty text.
     */
    private void showBills(List<ExchangeBillItem> datas, int status) {
        listView.setProggressBarVisible(false);
        hideLoading();
        if (datas != null && datas.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            if (pageIndex == 1) {
                billItems.clear();

            }
            billItems.addAll(datas);
        } else {
            if (pageIndex==1){
                billItems.clear();
            listView.setVisibility(View.INVISIBLE);
            }
        }
        if (billItems.size() == 0) {
            showErrorForCode(status);
        }
        billAdapter.notifyDataSetChanged();

    }

    /**
     * Status 200, which onSuccess passes, maps to the no-data tip; any other code maps to
     * ErrorHandler's message. The text changes only while there are no items, but handleErrorCode
     * runs every time.
     */
    public void showErrorForCode(int status) {
        hideLoading();
        listView.setProggressBarVisible(false);
        if (billAdapter == null) {
            initAdapter();
        }
        String emptyText;
        switch (status) {
            case 200:
                emptyText = emptyTip;
                break;
            default:
                emptyText = com.zaltatro.android.ringtone.util.ErrorHandler.getErrorMessage(status, null);
                break;
        }
        if (billItems == null || billItems.size() == 0) {
            setEmptyText(emptyText);
            billAdapter.notifyDataSetChanged();

        }
        com.zaltatro.android.ringtone.util.ErrorHandler.handleErrorCode(status);
    }


    private void setEmptyText(String emptyText) {
        emptyView.setText(emptyText);
    }

    @Override
    public void onSuccess(String response, HttpError error) {
        // error.code is the tag set in requestBills, not an HTTP status.
        int requestCode = error.code;
        hideLoading();
        listView.setProggressBarVisible(false);
        switch (requestCode) {
            case 100:
                Logger.logDebugTagged("debug", "data--提现===>" + response);
                RingBackMusicRespone<ExchangeBillItem.ExchageBillModel> mRespose = com.zaltatro.android.ringtone.http.framework.HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<ExchangeBillItem.ExchageBillModel>>() {
                }.getType());
                if (mRespose != null) {
                    Logger.logDebugTagged("debug", "提现---===>" + mRespose.getState() + "message--" + mRespose.getMessage());
                    // A state other than 1 shows the server message as a toast and leaves the list
                    // unchanged.
                    if (mRespose.getState() == 1) {
                        billModel = mRespose.getResponse();
                        if (billModel != null) {
                            showBills(billModel.withdraw, 200);
                        }
                        // nextPage is updated even when the model is null, so paging follows the
                        // latest response.
                        nextPage = mRespose.getNextPage();
                        if (billModel != null) {
                            sumMoneyView.setText("¥ " + FormatUtils.formatAmount(billModel.total, true));
                        }
                    } else {
                        ToolUtils.showToast(this, mRespose.getMessage());
                    }
                }
                break;
        }
    }

    @Override
    public void onError(int ec, String em, HttpError error) {
        // The loading dialog and the footer progress bar are hidden before the request tag is
        // checked.
        int requestCode = error.code;
        hideLoading();
        listView.setProggressBarVisible(false);
        switch (requestCode) {
            case 100:
                // This rolls back the increment made in onPageLoad. Example: page 3 fails, the
                // index returns to 2, and the next scroll asks for page 3 again.
                if (pageIndex > 1) {
                    pageIndex--;
                    listView.setPageIndex(pageIndex);
                }
                if (billItems.size() <= 0) {
                    // Error code 3 gets the no-network drawable and text. Other codes clear the
                    // drawable and use ErrorHandler's message.
                    if (ec == 3) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                        emptyView.setText(KGRingApplication.getMyApplication().getApplication().getResources()
                                .getString(R.string.no_network_default));
                    } else {
                        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        String errorMsg = com.zaltatro.android.ringtone.util.ErrorHandler.getErrorMessage(ec, null);
                        setEmptyText(errorMsg);
                    }
                }
                com.zaltatro.android.ringtone.util.ErrorHandler.handleErrorCode(ec);
                break;
        }
    }


    private void initAdapter() {
        billAdapter = new ExchangeBillAdapter(this, billItems);
        listView.setAdapter(billAdapter);
    }

    private void requestBills(String userId, int pageIndex, int pageSize) {
        // Code 100 marks this request so both callbacks can recognise it.
        HttpError requestError = new HttpError(100);
        billService.requestWithdrawRecords(userId, pageIndex, pageSize, this, requestError);
    }

    /**
     * The dialog is created once and reused. Showing is skipped while the activity is finishing,
     * and any Error thrown by show is caught and printed.
     */
    private void showLoading(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        try {
            if (!loadingDialog.isShowing() && this != null && !isFinishing()) {
                loadingDialog.show();
            }
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(View view, Object data) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header sits at position 0. After subtracting the header count it becomes -1 and is
        // ignored, while list position 1 maps to item 0.
        position = position - listView.getHeaderViewsCount();
        if (position >= 0 && position < billItems.size()) {
            PageNavigator.openWithdrawDetailPage(this, billItems.get(position).getTime(), billItems.get(position).getNote(), false);
        }
    }

    @Override
    public void onPageLoad(int start, int limit) {
        // A page is fetched only when the last response gave a usable next-page marker. That is
        // the same test hasMorePages uses.
        if (
              !TextUtils.isEmpty(nextPage) && !nextPage.equals("null"))
        {
            listView.setProggressBarVisible(true);
            // The index goes up before the request. onError lowers it again if this page fails.
            pageIndex++;
            listView.setPageIndex(pageIndex);
            requestBills(userInfo.getUser_id(), pageIndex, start);
        }
    }

    @Override
    public boolean hasMorePages() {

        if (
                !TextUtils.isEmpty(nextPage) && !nextPage.equals("null"))
            return true;
        return false;
    }
}
