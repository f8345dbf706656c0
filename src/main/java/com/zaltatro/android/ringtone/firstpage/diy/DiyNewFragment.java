/*
 * Shows a paged, pull-to-refresh list of DIY ringtones and keeps the raw first-page response in a
 * cache file to fall back on when a request fails. initData sets up the list, adapter and refresh
 * header and sends the first request. Every request goes through requestPage and comes back to
 * onSuccess or onError. Both hide the loading state, parse the JSON into rankInfos and advance
 * pageIndex while the response names a next page. Further pages come from the list's onPageLoad, a
 * pull resets pageIndex to 0, and a tap on the empty view retries the current page. Event bus
 * messages, playback callbacks and item clicks read or update the same rankInfos list the adapter
 * shows.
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
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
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
 * The fragment is its own response listener, item click callback and page-load listener, so the
 * request helper, adapter and list all call back into this one instance and share its paging
 * fields.
 */
public class DiyNewFragment extends BaseShowLoadingReceiverFragment implements HttpRequestHelper.ResponseListener<String>, ItemClickCallback, ListPageView.OnPageLoadListener {
    private View rootView; //根容器
    /**
     * Filled and cleared in place and never reassigned after initData, so the instance handed to
     * the adapter's constructor stays the one holding the rows.
     */
    ArrayList<RankInfo> rankInfos;
    private ListPageView listView;
    private RankClassifyAdapter adapter;
    private BasicRequests requestHelper;
    private View loadingLayout;
    private TextView emptyView;
    /**
     * Holds only the raw JSON of a successful page-0 response; onError reads it back when the
     * first page cannot be fetched.
     */
    String cachePath;//本地缓存地址
    boolean isUserVisible;
    /**
     * Raw next-page marker from the last parsed response; empty, null or the literal text "null"
     * all mean no more pages, tested the same way in onSuccess, onError, onPageLoad and
     * hasMorePages.
     */
    private String nextPage;
    /**
     * pageIndex is the page to request next, not the last one loaded: it starts at 0, grows by one
     * after each response that names a next page, and a pull resets it to 0. For example, after
     * page 0 succeeds with a next page it becomes 1, and onPageLoad then requests page 1 with size
     * 20.
     */
    private int pageSize = 20, pageIndex = 0;
    private PtrClassicFrameLayout refreshLayout;
    private PtrDefaultHeader headerView;

    public static DiyNewFragment newInstance() {
        return new DiyNewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {//当Fragment中的View未被初始化的时候，进行初始化操作
            rootView = inflater.inflate(R.layout.fragment_common_pull_list, container, false);
        }
        setLoadingMode(2);
        return rootView;
    }

    @Override
    protected void initViews(View view) {
        requestHelper = (BasicRequests) getHttpManager().createRequest(3);
        listView = (ListPageView) rootView.findViewById(R.id.common_listView);
        loadingLayout = view.findViewById(R.id.loading_layout);
        emptyView = (TextView) view.findViewById(R.id.common_nodata_img);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
    }

    @Override
    protected void initData() {
        super.initData();
        EventHelper.register(this);
        rankInfos = new ArrayList<RankInfo>();
        // The file name is fixed, so every instance of this fragment shares one cache file, and
        // each successful first-page load overwrites it.
        cachePath = context.getCacheDir() + File.separator + "diyNew_" + ".data";
        adapter = new RankClassifyAdapter(context, rankInfos);
        setStateListener(adapter.getCallback());
        // The same pair of strings is recorded as a statistics event in onPlaybackUpdated.
        adapter.setTexts("V380_DIYtab_playlist", "\u6700\u65b0");
        setStateListener(adapter.getCallback());
        setRingtoneView(listView);
        listView.setAdapter(adapter);
        listView.setOnPageLoadListener(this);
        listView.setDividerHeight(0);
        listView.setPageSize(pageSize);
        listView.setPageIndex(pageIndex);
        listView.setSelection(0);
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.INVISIBLE);
        emptyView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.upload_person_no_data));
        headerView = new PtrDefaultHeader(KGRingApplication.getMyApplication().getApplication());
        refreshLayout.setHeaderView(headerView);
        refreshLayout.addPtrUIHandler(headerView);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // A pull starts again from page 0; because onSuccess clears rankInfos when pageIndex is 0,
        // refreshed results replace the old rows instead of being appended.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageIndex = 0;
                requestPage(pageSize, pageIndex);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The library helper allows a refresh only when the content is scrolled to its
                // top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Pull resistance 1.7; a refresh triggers once the pull reaches 1.2 times the header
        // height; close durations are in milliseconds; the header stays visible while refreshing.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(true);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // The loading state is shown before the first request. Both onSuccess and onError hide
        // it.
        showLoading("", true);
        requestPage(pageSize, pageIndex);
    }


    @Override
    protected void bindListeners() {
        super.bindListeners();
        // The adapter gets the fragment's handler and this fragment as panel listener and parent,
        // which is how row clicks reach onItemClick.
        adapter.setHandler(handler);
        adapter.setPanelListener(this);
        adapter.setParentFragment(this);
        bindClickView(emptyView);
    }

    /**
     * Both numbers are sent as text, so requestPage(20, 0) sends "20" and "0".
     */
    private void requestPage(int pageSize, int page) {
        // The HttpError(1) passed along carries the request id that onSuccess and onError switch
        // on. Another id would match no case and its result would be dropped.
        requestHelper.requestDiySquare("new", pageSize + "", page + "", this, new HttpError(1));
    }

    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    public void onSuccess(String object, HttpError error) {
        // The request id comes from the HttpError built in requestPage, not from a failure.
        int requestid = error.code;
        // Loading, the footer spinner and the refresh header are all closed before parsing, so the
        // screen leaves its loading state even if parsing throws.
        hideLoading();
        listView.setProggressBarVisible(false);
        refreshLayout.refreshComplete();
        refreshLayout.setVisibility(View.VISIBLE);
        switch (requestid) {
            case 1: {
                try {
                    if (!TextUtils.isEmpty(object)) {
                        RingBackMusicRespone<UserSpace> childRingBackMusicRespone = (RingBackMusicRespone<UserSpace>) HttpRequestHelper.fromJsonType(object, new TypeToken<RingBackMusicRespone<UserSpace>>() {
                        }
                                .getType());
                        if (childRingBackMusicRespone != null && childRingBackMusicRespone.getResponse() != null) {
                            UserSpace userSpace = childRingBackMusicRespone.getResponse();
                            // Only a non-empty page changes rankInfos; an empty one still has its
                            // nextPage read below.
                            if (userSpace != null && userSpace.getDiy_ring_list().size() > 0) {
                                List<RankInfo> list = userSpace.getDiy_ring_list();
                                // Only the first page is written to the cache and clears earlier
                                // rows; later pages are appended.
                                if (pageIndex == 0) {
                                    ToolUtils.writeFile(cachePath, object);
                                    rankInfos.clear();
                                }
                                rankInfos.addAll(list);
                                // The playback manager receives both the whole list and the page
                                // just added.
                                RingPlayDataManager.getInstance().setRankList(rankInfos, list);
                            }
                            nextPage = childRingBackMusicRespone.getNextPage();
                            // With a next page, pageIndex advances so the following onPageLoad
                            // asks for the next page; otherwise the footer shows the end-of-list
                            // text.
                            if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
                                pageIndex++;
                                listView.setProggressBarVisible(false);
                            } else {
                                listView.setProggressBarVisible(KGRingApplication.getMyApplication().getApplication().getApplicationContext().getResources().getString(R.string.xlistview_footer_hint_empty));
                            }
                        }
                    }
                    // With no rows at all, the refresh layout is hidden so no empty list or header
                    // shows.
                    if (rankInfos != null && rankInfos.size() <= 0) {
                        refreshLayout.setVisibility(View.GONE);
                    }
                    adapter.refreshList();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                break;
            }
        }


    }

    @Override
    public void onError(int errorCode, String errorMessage, HttpError error) {
        int requestid = error.code;
        listView.setProggressBarVisible(false);
        refreshLayout.refreshComplete();
        hideLoading();
        // The layout is hidden first when nothing has loaded; the cache branch below shows it
        // again if cached rows are parsed.
        if (rankInfos.size() <= 0) {
            refreshLayout.setVisibility(View.GONE);
        }
        switch (requestid) {
            case 1: {
                String localAllJson = "";
                // The cache is used only while loading page 0 and only if the file exists and is
                // non-empty; a failure on a later page falls through to the error text.
                if (new File(cachePath).isFile()) {
                    localAllJson = ToolUtils.readFile(cachePath);
                }
                if (!TextUtils.isEmpty(localAllJson) && pageIndex == 0) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    try {
                        RingBackMusicRespone<UserSpace> childRingBackMusicRespone = (RingBackMusicRespone<UserSpace>) HttpRequestHelper.fromJsonType(localAllJson, new TypeToken<RingBackMusicRespone<UserSpace>>() {
                        }
                                .getType());
                        if (childRingBackMusicRespone != null && childRingBackMusicRespone.getResponse() != null) {
                            UserSpace userSpace = childRingBackMusicRespone.getResponse();
                            if (userSpace != null && userSpace.getDiy_ring_list().size() > 0) {
                                List<RankInfo> list = userSpace.getDiy_ring_list();
                                if (pageIndex == 0) {
                                    rankInfos.clear();
                                }
                                // Unlike onSuccess, the cached response is not written back to the
                                // file, since it came from it.
                                RingPlayDataManager.getInstance().setRankList(rankInfos, list);
                                rankInfos.addAll(list);
                            }
                            nextPage = childRingBackMusicRespone.getNextPage();
                            // The cached response's nextPage also drives paging, so after a
                            // fallback pageIndex becomes 1 and the next load asks the server for
                            // page 1.
                            if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
                                pageIndex++;
                                listView.setProggressBarVisible(false);
                            } else {
                                listView.setProggressBarVisible(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.xlistview_footer_hint_empty));
                            }
                        }
                        adapter.refreshList();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Error code 3 puts a wifi drawable and the no-network string on the empty
                    // view; any other code takes its text from ErrorHandler before
                    // ErrorHandler.handleError runs.
                    if (errorCode == 3) {
                        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                        emptyView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
                    } else {
                        String str = ErrorHandler.getErrorMessage(errorCode, null);
                        emptyView.setText(str);
                    }
                    ErrorHandler.handleError(errorCode);
                }
                adapter.refreshList();
                break;
            }
        }
    }

    @Override
    public void onItemClick(View view, Object object) {
        switch (view.getId()) {
            // Only the ringback button is handled; without a network it shows a toast and returns
            // before any statistics are recorded.
            case R.id.rb_ringback_music_ll: //设置彩铃
                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                    showToastById(R.string.ringtone_download_failed);
                    return;
                }
                StatisticsUtil.onEventWithValue(context, "V341_ringlist_colorring_click", "\u5176\u4ed6");
                RankInfo rankInfo = (RankInfo) object;
                Intent intent = new Intent(context, OrderColorRingtone.class);
                // The RankInfo is converted into a color ringtone bean and sent with color_type 0;
                // PageNavigator opens the order page by ring id with this intent.
                intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(rankInfo));
                intent.putExtra("color_type", 0);
                PageNavigator.openOrderRingtone(rankInfo.getRingId(), activity, false, intent);
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设彩铃"));
                break;
            default:
                break;
        }
    }


    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {
            case R.id.common_nodata_img:
                // Retries the same pageIndex, which a failure without cache never advances.
                requestPage(pageSize, pageIndex);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
        if (adapter != null) {
            // The adapter is paused, then handed the context in place of this fragment so it no
            // longer holds the destroyed fragment.
            adapter.onPause();
            adapter.setParentFragment(context);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        // Value 20 refreshes the adapter's user info; value 66 carries a Ringtone whose comment
        // and setting times are copied onto the first row with the same ring id, then the loop
        // stops. Rows with a null ring id are skipped.
        switch (eventData.value) {
            case 20:
                adapter.updateUserInfo();
                break;
            case 66:
                Ringtone ringtone = (Ringtone) eventData.payload;
                if (ringtone != null) {
                    for (int i = 0; i < rankInfos.size(); i++) {
                        RankInfo rankInfo = rankInfos.get(i);
                        if (rankInfo.getRingId() != null && rankInfo.getRingId().equals(ringtone.getId())) {
                            rankInfo.getDiy().comment = ringtone.comment;
                            rankInfo.settingtimes = ringtone.settingtimes;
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
        isUserVisible = isVisibleToUser;
    }

    @Override
    protected void onPlaybackUpdated() {
        String name = PlaybackServiceUtil.getPlayName();
        // The statistics event is recorded at most once per callback, and only when the playing
        // name equals a row's ring id and that row's loading flag is 1; the list is redrawn in
        // every case.
        for (RankInfo item : rankInfos) {
            if (!TextUtils.isEmpty(name) && name.equals(item.getRingId()) && item.getLoading() == 1) {
                StatisticsUtil.onEventWithValue(context, "V380_DIYtab_playlist", "\u6700\u65b0");
                break;
            }
        }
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
    protected void onPlaybackStopped() {
        super.onPlaybackStopped();
        // Redraws only when there are rows to redraw.
        if (adapter != null && rankInfos != null && rankInfos.size() > 0) {
            adapter.refreshList();
        }
    }

    @Override
    public void onPageLoad(int curentPage, int lastPage) {
        // The page arguments are ignored; pageIndex set by the last response decides what is
        // requested, and nothing is sent once no next page is known.
        if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
            listView.setProggressBarVisible(true);
            listView.setPageIndex(pageIndex);
            requestPage(pageSize, pageIndex);
        }
    }

    @Override
    public boolean hasMorePages() {
        // Uses the same next-page test as onPageLoad, so the list stops asking for pages once the
        // marker is empty or "null".
        return !TextUtils.isEmpty(nextPage) && !nextPage.equals("null");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rows are rebound so their layout follows the new configuration.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
