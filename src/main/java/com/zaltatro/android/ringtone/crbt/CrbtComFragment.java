/*
 * Shows one category's ringback-tone entries as a paged list. Pages load the first time the
 * fragment becomes visible, on pull-to-refresh, when the list scrolls to its end, and when the
 * empty view is tapped; every load goes through requestPage, whose tag 2 is what onSuccess and
 * onError switch on. pageIndex, nextPage and rankList are the shared paging state: pull-to-refresh
 * resets pageIndex to 1, and only a response that names a next page advances it. A first-page
 * response replaces the list and is saved to a cache file. Tapping an item opens the
 * color-ringtone ordering screen.
 */
package com.zaltatro.android.ringtone.crbt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseShowLoadingReceiverFragment;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.firstpage.classify.RankClassifyAdapter;
import com.zaltatro.android.ringtone.http.api.BasicRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.UserSpace;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.android.ringtone.widget.view.PtrDefaultHeader;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import org.greenrobot.eventbus.Subscribe;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CrbtComFragment extends BaseShowLoadingReceiverFragment implements HttpRequestHelper.ResponseListener<String>,
        ItemClickCallback, ListPageView.OnPageLoadListener {

    /**
     * This one list instance is handed to the adapter and to RingPlayDataManager, so it is cleared
     * and appended in place rather than replaced.
     */
    ArrayList<RankInfo> rankList;
    private ListPageView listView;
    private View rootView;
    private int pageSize = 20;
    /**
     * The 1-based page to request next; pull-to-refresh resets it and onSuccess advances it.
     */
    private int pageIndex = 1;
    /**
     * Paging marker from the last parsed response; null, empty or the literal text "null" means no
     * further page, which disables onPageLoad and hasMorePages.
     */
    private String nextPage;
    private BasicRequests requestClient;
    private View loadingLayout;
    private TextView emptyView;

    private RankClassifyAdapter adapter;
    boolean visibleToUser;
    /**
     * 是否已经请求过数据
     */
    private boolean dataRequested;
    /**
     * Receives the raw JSON of each non-empty page-1 response.
     */
    private String cacheFilePath;
    private String categoryId = "";
    private String categoryName = "";

    private PtrClassicFrameLayout refreshLayout;
    private PtrDefaultHeader headerView;

    /**
     * Forwarded unchanged into the ordering intent built in onItemClick.
     */
    public boolean fromMsg = false;

    /**
     * The keys "CID", "NAME" and "fromMsg" must match those read back in readArguments.
     */
    public static CrbtComFragment newInstance(String title_Id, String categoryName, boolean fromMsg) {
        CrbtComFragment fragment = new CrbtComFragment();
        Bundle args = new Bundle();
        args.putString("CID", title_Id);
        args.putString("NAME", categoryName);
        args.putBoolean("fromMsg", fromMsg);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments the defaults stay: empty id and name, fromMsg false.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            categoryId = args.getString("CID");
            categoryName = args.getString("NAME");
            fromMsg = args.getBoolean("fromMsg");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the first inflated view, so a recreated view hierarchy reuses the same list and
        // its loaded rows.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_common_pull_list, container, false);
        }
        setLoadingMode(2);
        return rootView;
    }

    @Override
    protected void initViews(View customTitle) {
        requestClient = (BasicRequests) getHttpManager().createRequest(3);
        listView = (ListPageView) rootView.findViewById(R.id.common_listView);
        loadingLayout = customTitle.findViewById(R.id.loading_layout);
        emptyView = (TextView) customTitle.findViewById(R.id.common_nodata_img);
        refreshLayout = (PtrClassicFrameLayout) customTitle.findViewById(R.id.rotate_header_list_view_frame);
    }

    /**
     * Order matters: readArguments must run before setTexts reads categoryName, and rankList must
     * exist before the adapter wraps it. The EventHelper registration here is undone in onDestroy.
     */
    @Override
    protected void initData() {
        super.initData();
        EventHelper.register(this);
        readArguments();
        rankList = new ArrayList<>();
        // The file name is fixed and does not include categoryId.
        cacheFilePath = activity.getCacheDir() + File.separator + "diyRecommend_" + ".data";
        adapter = new RankClassifyAdapter(activity, rankList);
        setStateListener(adapter.getCallback());
        setRingtoneView(listView);
        adapter.setTexts("V360_coloring_palylist", categoryName);
        listView.setAdapter(adapter);
        listView.setOnPageLoadListener(this);
        listView.setDividerHeight(0);
        listView.setPageSize(pageSize);
        listView.setPageIndex(pageIndex);
        listView.setSelection(0);
        listView.setEmptyView(emptyView);
        // Starts hidden so no "no data" text shows before the first response arrives.
        emptyView.setVisibility(View.INVISIBLE);
        emptyView.setText(KGRingApplication.getMyApplication().getApplication()
                .getResources().getString(R.string.color_all_no_data));

        headerView = new PtrDefaultHeader(KGRingApplication.getMyApplication().getApplication());
        refreshLayout.setHeaderView(headerView);
        refreshLayout.addPtrUIHandler(headerView);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Restarting at page 1 makes onSuccess clear the list and rewrite the cache
                // instead of appending.
                pageIndex = 1;
                requestPage(pageSize, pageIndex);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                        header);
            }
        });
        refreshLayout.setResistance(1.7f);
        // A refresh fires only once the header is pulled to 1.2 times its own height.
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(true);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.disableWhenHorizontalMove(true);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        adapter.setHandler(handler);
        adapter.setPanelListener(this);
        adapter.setParentFragment(this);
        bindClickView(emptyView);
    }

    /**
     * Page size and index travel as strings. HttpError(2) is the tag that comes back in onSuccess
     * and onError to identify this request type.
     */
    private void requestPage(int page_size, int page_id) {
        requestClient.requestCategoryRings(
                categoryId, page_size
                        + "", page_id + "", this,
                new HttpError(2));
    }

    @Override
    protected void onMessage(Message msg) {
    }

    @Override
    public void onSuccess(String response, HttpError httpError) {

        // This is the tag set in requestPage, not an HTTP status.
        int requestType = httpError.code;
        loadingLayout.setVisibility(View.GONE);
        hideLoading();
        refreshLayout.refreshComplete();
        // The container is shown before parsing and hidden again below if the list is still empty.
        refreshLayout.setVisibility(View.VISIBLE);
        switch (requestType) {
            case 2:
                try {
                    RingBackMusicRespone<UserSpace> result = (RingBackMusicRespone<UserSpace>) HttpRequestHelper
                            .fromJsonType(
                                    response,
                                    new TypeToken<RingBackMusicRespone<UserSpace>>() {
                                    }.getType());

                    // A response with no items leaves the list untouched, but nextPage is still
                    // updated from it.
                    if (result != null && result.getResponse() != null) {
                        UserSpace userSpace = result.getResponse();
                        if (userSpace != null && userSpace.musicInfo != null
                                && userSpace.musicInfo.size() > 0) {
                            List<RankInfo> mBeans = userSpace.musicInfo;
                            // Clearing only on page 1 makes a refresh replace the list: with 20
                            // rows shown, a refreshed page of 20 leaves 20 rows, not 40.
                            if (pageIndex == 1) {
                                ToolUtils.saveToFile(cacheFilePath, response);
                                rankList.clear();
                            }
                            rankList.addAll(mBeans);
                            // The player manager receives both the whole list and the newly added
                            // page.
                            RingPlayDataManager.getInstance().setRankList(rankList, mBeans);
                        }

                        nextPage = result.getNextPage();
                        // Example: nextPage "null" shows the end-of-list footer and pageIndex
                        // stays put. Any other non-empty value moves pageIndex from 1 to 2, so the
                        // next onPageLoad fetches page 2.
                        if (TextUtils.isEmpty(nextPage) || nextPage.equals("null")) {
                            listView.setProggressBarVisible(KGRingApplication
                                    .getMyApplication().getApplication()
                                    .getApplicationContext().getResources()
                                    .getString(R.string.xlistview_footer_hint_empty));
                        } else {
                            pageIndex++;
                            listView.setProggressBarVisible(false);
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // With no rows, the list container is hidden and only the empty view remains.
                if (rankList != null && rankList.size() <= 0) {
                    refreshLayout.setVisibility(View.GONE);
                }

                adapter.refreshFromPlayer();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int code, String msg, HttpError httpError) {
        int requestType = httpError.code;
        loadingLayout.setVisibility(View.GONE);
        hideLoading();
        refreshLayout.refreshComplete();
        listView.setProggressBarVisible(false);
        switch (requestType) {
            case 2:
                // Error text replaces the empty view only when nothing is listed. A failure on a
                // later page keeps the rows and just stops the footer progress.
                if (rankList.size() <= 0) {
                    // 3: network unavailable
                    if (code == 3) {
                        emptyView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.error_wifi, 0, 0);
                        emptyView.setText(KGRingApplication.getMyApplication().getApplication()
                                .getResources().getString(R.string.no_network_default));
                    } else {
                        String errorEx = ErrorHandler.getErrorMessage(code, null);
                        emptyView.setText(errorEx);
                    }
                }
                // Runs for every error of this request type, whether or not rows are shown.
                ErrorHandler.handleError(code);
                if (rankList.size() <= 0) {
                    refreshLayout.setVisibility(View.GONE);
                }
                adapter.refreshFromPlayer();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, Object item) {
        // Only the set-ringback row is handled. With no network it shows a toast and returns
        // before any statistics are sent.
        switch (view.getId()) {
            case R.id.rb_ringback_music_ll:
                if (!ToolUtils.isNetworkConnected(KGRingApplication.getMyApplication().getApplication()
                        .getApplicationContext())) {
                    showToastById(R.string.ringtone_download_failed);
                    return;
                }
                StatisticsUtil.onEventWithValue(activity, "V341_ringlist_colorring_click", "彩铃Tab");
                StatisticsUtil.onEventWithValue(activity, "V410_coloringtab_setcoloring_click", categoryName);

                // For this view id the item must be a RankInfo, or the cast throws
                // ClassCastException.
                RankInfo mBeanSearch = (RankInfo) item;
                Intent intent = new Intent(activity, OrderColorRingtone.class);
                intent.putExtra("mColorRingtoneBean",
                        ColorRingtoneApi.toColorRingtoneBean(mBeanSearch));
                intent.putExtra("color_type", 0);
                intent.putExtra("fromMsg", fromMsg);
                // Navigation receives the ring id and the prepared intent, which carries the
                // converted bean, color_type 0 and fromMsg.
                PageNavigator.openOrderRingtone(mBeanSearch.getRingId(),
                        activity, false, intent);
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设彩铃"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        switch (view.getId()) {
            // Retries the current pageIndex, which is still 1 if the first load failed.
            case R.id.common_nodata_img:
                requestPage(pageSize, pageIndex);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration done in initData.
        EventHelper.unregister(this);
        if (adapter != null) {
            adapter.onPause();
            adapter.setParentFragment(activity);
        }
    }

    @Subscribe
    public void onEventMainThread(EventData event) {
        // Only event value 20 is acted on, by refreshing user info in the adapter; all other
        // values are ignored.
        switch (event.value) {
            case 20:
                adapter.updateUserInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // The first time the fragment becomes visible, it shows a loading indicator and requests a
        // page. dataRequested then stays true, so later visibility changes never reload.
        if (isVisibleToUser && !dataRequested) {
            showLoading("", true);
            requestPage(pageSize, pageIndex);
            dataRequested = true;
        }
    }

    @Override
    protected void onPlaybackUpdated() {
        if (adapter != null) {
            adapter.refreshFromPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPlaybackStopped() {
        super.onPlaybackStopped();
        // Refreshes only when there are rows to redraw.
        if (adapter != null && rankList != null && rankList.size() > 0) {
            adapter.refreshFromPlayer();
        }
    }

    @Override
    public void onPageLoad(int page_size, int page_id) {
        // The page_id argument is ignored. The fragment's own pageIndex is requested and pushed
        // back to the list view to keep both in step.
        if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
            listView.setProggressBarVisible(true);
            listView.setPageIndex(pageIndex);
            requestPage(page_size, pageIndex);
        }
    }

    @Override
    public boolean hasMorePages() {
        // Same test as onPageLoad, so the list asks for more only when a request would actually be
        // sent.
        return !TextUtils.isEmpty(nextPage) && !nextPage.equals("null") ? true : false;
    }
}
