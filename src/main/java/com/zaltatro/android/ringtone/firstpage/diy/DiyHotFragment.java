/*
 * Shows a paged list of "hot" DIY ringtones from `requestDiySquare`, with pull-to-refresh and
 * load-more. `initData` wires the adapter, list and refresh header, shows a loading state and
 * requests page 0. `onSuccess` parses the JSON into `rankList`: it replaces the list and caches
 * the raw response on page 0, and appends on later pages. `currentPage` advances only when the
 * server returns a usable next-page marker. `onError` falls back to the cached first page,
 * otherwise it puts error text on the empty view. An event-bus subscription, registered in
 * `initData` and removed in `onDestroy`, keeps comment and setting counts in sync.
 */
package com.zaltatro.android.ringtone.firstpage.diy;

import android.content.Intent;
import android.content.res.Configuration;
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
import com.zaltatro.android.ringtone.model.Ringtone;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is itself the HTTP response listener, the adapter's item-click callback and the
 * list's page-load listener, so every callback below arrives here.
 */
public class DiyHotFragment extends BaseShowLoadingReceiverFragment implements HttpRequestHelper.ResponseListener<String>, ItemClickCallback, ListPageView.OnPageLoadListener {

    private ListPageView listView;
    private View rootView;
    /**
     * The same list instance is handed to the adapter, so mutating it and then calling
     * `refreshList` is how new data reaches the screen.
     */
    ArrayList<RankInfo> rankList;
    private RankClassifyAdapter adapter;
    private BasicRequests requests;
    private View loadingLayout;
    private TextView noDataView;
    private int pageSize = 20;
    /**
     * Index of the next page to request. It is reset to 0 by pull-to-refresh and incremented only
     * after a response carries a next-page marker.
     */
    private int currentPage = 0;
    private PtrClassicFrameLayout ptrFrame;
    /**
     * Server marker for further pages; null, empty or the literal text "null" all mean there are
     * no more pages.
     */
    private String nextPage;
    private PtrDefaultHeader ptrHeader;
    /**
     * Cache file holding the raw JSON of the last successful page-0 response; the name is fixed,
     * so every instance shares one file.
     */
    private String cachePath;
    boolean visibleToUser;
    public static DiyHotFragment newInstance() {
        DiyHotFragment fragment = new DiyHotFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Reusing the inflated root keeps the same view tree when the view is created again.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_common_pull_list, viewGroup, false);
        }
        setLoadingMode(2);
        return rootView;
    }


    @Override
    protected void initViews(View view) {
        requests = (BasicRequests) getHttpManager().createRequest(3);
        listView = (ListPageView) rootView.findViewById(R.id.common_listView);
        loadingLayout = view.findViewById(R.id.loading_layout);
        noDataView = (TextView) view.findViewById(R.id.common_nodata_img);
        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
    }

    @Override
    protected void initData() {
        super.initData();
        EventHelper.register(this);
        rankList = new ArrayList<>();
        // Built here rather than in a field initializer because it needs `context` for the cache
        // directory.
        cachePath = context.getCacheDir() + File.separator + "diyHot_" + ".data";
        adapter = new RankClassifyAdapter(context, rankList);
        setStateListener(adapter.getCallback());
        setRingtoneView(listView);
        adapter.setTexts("V380_DIYtab_playlist", "最热");
        listView.setAdapter(adapter);
        listView.setOnPageLoadListener(this);
        listView.setDividerHeight(0);
        listView.setPageSize(pageSize);
        listView.setPageIndex(currentPage);
        listView.setSelection(0);
        // The empty view is shown by the list only when the adapter has no rows, and starts out
        // invisible (`4` is `View.INVISIBLE`) until a load finishes.
        listView.setEmptyView(noDataView);
        noDataView.setVisibility(4);
        noDataView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.upload_person_no_data));
        ptrHeader = new PtrDefaultHeader(KGRingApplication.getMyApplication().getApplication());
        ptrFrame.setHeaderView(ptrHeader);
        ptrFrame.addPtrUIHandler(ptrHeader);
        // Pulling down resets `currentPage` to 0, so `onSuccess` clears the list and rewrites the
        // cache instead of appending.
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                currentPage = 0;
                loadHotList(pageSize, currentPage);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }
        });
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        ptrFrame.setPullToRefresh(true);
        ptrFrame.setKeepHeaderWhenRefresh(true);
        ptrFrame.disableWhenHorizontalMove(true);
        // The first page is requested as soon as data is initialised, with a loading indicator
        // shown until a response or error arrives.
        showLoading("", true);
        loadHotList(pageSize, currentPage);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        adapter.setHandler(handler);
        adapter.setPanelListener(this);
        adapter.setParentFragment(this);
        // Registering the empty view for clicks routes taps to `onViewClicked`, which retries the
        // load.
        bindClickView(noDataView);
    }

    /**
     * Page size and index travel as strings. The `HttpError(2)` tag comes back in `onSuccess` and
     * `onError`, where its code selects `case 2`.
     */
    private void loadHotList(int pageSize, int page) {
        requests.requestDiySquare("hot", pageSize + "", page + "",
                this, new HttpError(2));
    }


    @Override
    protected void onMessage(Message message) {

    }


    // 处理服务器响应数据，更新UI
    @Override
    public void onSuccess(String response, HttpError requestType) {
        int requestCode = requestType.code;
        // Loading and refresh indicators are cleared before parsing, so the UI resets even if the
        // JSON turns out to be malformed.
        loadingLayout.setVisibility(View.GONE);
        toggleLoadingAnimation(rootView);
        hideLoading();
        ptrFrame.refreshComplete();
        ptrFrame.setVisibility(View.VISIBLE);

        switch (requestCode) {
            case 2:

                try {
                    // A `TypeToken` is needed because the generic response type cannot be
                    // expressed with a plain class literal.
                    RingBackMusicRespone<UserSpace> respone = (RingBackMusicRespone<UserSpace>) HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<UserSpace>>() {
                    }.getType());
                    if (respone != null && respone.getResponse() != null) {
                        UserSpace response1 = respone.getResponse();
                        // An empty page leaves `rankList` unchanged, but the next-page marker is
                        // still read below.
                        if(response1 != null && response1.getDiy_ring_list().size() > 0){
                            List<RankInfo> ma = response1.getDiy_ring_list();
                            // Example: page 0 with 20 items caches the JSON and yields 20 rows;
                            // the next response with 20 items is appended, giving 40.
                            if(currentPage == 0){
                                ToolUtils.writeFile(cachePath, response);
                                rankList.clear();
                            }
                            rankList.addAll(ma);
                            // The playback manager receives both the full list and just the newly
                            // added page.
                            RingPlayDataManager.getInstance().setRankList(rankList, ma);
                        }
                        nextPage = respone.getNextPage();
                        // With no next page, the footer shows the "no more" hint; otherwise
                        // `currentPage` moves on so the next `onPageLoad` fetches the following
                        // page.
                        if(TextUtils.isEmpty(nextPage) || nextPage.equals("null")){
                            listView.setProggressBarVisible(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.xlistview_footer_hint_empty));
                        }else{
                            currentPage++;
                            listView.setProggressBarVisible(false);
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // When nothing is loaded, the pull frame is hidden so the empty view is what the
                // user sees.
                if(rankList != null && rankList.size()<=0){
                    ptrFrame.setVisibility(View.GONE);
                }
                // Runs after every response, including one whose parsing threw.
                adapter.refreshList();
                break;

        }
    }


    @Override
    public void onError(int errorType, String errorMsg, HttpError error) {
        int requestCode = error.code;
        loadingLayout.setVisibility(View.GONE);
        toggleLoadingAnimation(rootView);
        hideLoading();
        ptrFrame.refreshComplete();
        // Hides the load-more footer spinner so a failed page request does not keep spinning.
        listView.setProggressBarVisible(false);
        switch (requestCode) {

            case 2:
                // 首页请求失败时改用本地缓存的数据
                String cachedJson = "";
                if (new File(cachePath).isFile()) {
                    cachedJson = ToolUtils.readFile(cachePath);
                }
                // The cache is used only for a first-page failure; a failed load-more on page 2
                // goes to the error branch and keeps the rows already shown.
                if (!TextUtils.isEmpty(cachedJson) && currentPage == 0) {
                    ptrFrame.setVisibility(View.VISIBLE);
                    try {
                        RingBackMusicRespone<UserSpace> respone = (RingBackMusicRespone<UserSpace>) HttpRequestHelper.fromJsonType(cachedJson, new TypeToken<RingBackMusicRespone<UserSpace>>() {
                        }.getType());
                        if (respone != null && respone.getResponse() != null) {
                            UserSpace response1 = respone.getResponse();
                            if(response1 != null && response1.getDiy_ring_list().size() > 0){
                                List<RankInfo> ma = response1.getDiy_ring_list();
                                // Cached data replaces the list outright, as a fresh first page
                                // would.
                                rankList.clear();
                                rankList.addAll(ma);
                                RingPlayDataManager.getInstance().setRankList(rankList, ma);
                            }
                            nextPage = respone.getNextPage();
                            if(TextUtils.isEmpty(nextPage) || nextPage.equals("null")){
                                listView.setProggressBarVisible(KGRingApplication.getMyApplication().getApplication().getApplicationContext().getResources().getString(R.string.xlistview_footer_hint_empty));
                            }else{
                                // A cached next-page marker also advances paging, so load-more
                                // continues from the cached state.
                                currentPage++;
                                listView.setProggressBarVisible(false);
                            }
                        }
                    } catch (IllegalStateException | JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Error text is written only when no rows are shown; with existing rows, only
                    // `handleError` reacts.
                    if (rankList.size() <= 0) {
                        // Error type 3 gets the wifi drawable and the no-network text; other types
                        // get the text from `ErrorHandler`.
                        if (errorType == 3){
                            noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                            noDataView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
                        }else {
                            String err = ErrorHandler.getErrorMessage(errorType, null);
                            noDataView.setText(err);
                        }
                    }
                    ErrorHandler.handleError(errorType);
                }
                // Hides the pull frame when both the request and the cache gave no rows.
                if(rankList.size()<=0){
                    ptrFrame.setVisibility(View.GONE);
                }
                adapter.refreshList();
                break;
        }
    }

    @Override
    public void onItemClick(View view, Object object) {

        // Only the colour-ring button is handled; for it the click payload is a `RankInfo` row.
        switch (view.getId()) {
            case R.id.rb_ringback_music_ll:// 设置彩铃
                // Without network the user gets a toast and no statistics or navigation happen.
                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                    this.showToastById(R.string.ringtone_download_failed);
                    return;
                } else {
                    StatisticsUtil.onEventWithValue(context, "V341_ringlist_colorring_click", "其他");
                    RankInfo model = (RankInfo) object;
                    Intent intent = new Intent(context, OrderColorRingtone.class);
                    // The order screen receives the ring as a colour-ring bean with `color_type`
                    // 0, and is opened through `PageNavigator` together with the ring id.
                    intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(model));
                    intent.putExtra("color_type", 0);
                    PageNavigator.openOrderRingtone(model.getRingId(), activity, false, intent);
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设彩铃"));

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        switch (view.getId()) {
            case R.id.common_nodata_img:
                // Retries from `currentPage`, which a failure leaves unchanged, so the same page
                // is requested again.
                loadHotList(pageSize, currentPage);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in `initData`, so no events are delivered to a destroyed
        // fragment.
        EventHelper.unregister(this);
        if (adapter != null) {
            adapter.onPause();
            adapter.setParentFragment(context);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        // Value 20 refreshes user info in the adapter; value 66 carries a `Ringtone` whose counts
        // are copied into the matching row.
        switch (eventData.value) {
            case 20:
                adapter.updateUserInfo();
                break;
            case 66:// 同步铃声的评论数和设置次数
                Ringtone renkListData = (Ringtone) eventData.payload;
                if (renkListData != null) {
                    // Linear search by ring id; only the first matching row is updated, then the
                    // loop stops after a single adapter notify.
                    for (int i = 0; i < rankList.size(); i++) {
                        RankInfo ringSettingData = rankList.get(i);
                        if (ringSettingData.getRingId() != null && ringSettingData.getRingId().equals(renkListData.getId())) {
                            ringSettingData.getDiy().comment = renkListData.comment;
                            ringSettingData.settingtimes = renkListData.settingtimes;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
        }
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps the latest visibility hint that the framework passes to the fragment.
        visibleToUser = isVisibleToUser;
    }


    @Override
    protected void onPlaybackUpdated() {
        // Redraws rows when playback state changes; the null check covers calls made before
        // `initData` has run.
        if (adapter != null) {
            adapter.refreshList();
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
    protected void onPageShow() {
        super.onPageShow();
        // Refreshes on show only when there are rows, avoiding a redraw of an empty list.
        if (adapter != null && rankList != null && rankList.size() > 0) {
            adapter.refreshList();
        }
    }

    @Override
    public void onPageLoad(int pageSize, int pageIndex) {
        // The framework-supplied `pageIndex` is ignored; `currentPage`, advanced in the response
        // handlers, decides which page is fetched.
        if(!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
            listView.setProggressBarVisible(true);
            listView.setPageIndex(currentPage);
            loadHotList(pageSize, currentPage);
        }
    }

    @Override
    public boolean hasMorePages() {
        // Same end-of-data test as in `onSuccess`, so the list stops asking for pages once the
        // marker is empty or "null".
        return !TextUtils.isEmpty(nextPage) && !nextPage.equals("null");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(adapter != null){
            // Rebinds rows so item layouts pick up the new configuration.
            adapter.notifyDataSetChanged();
        }
    }
}
