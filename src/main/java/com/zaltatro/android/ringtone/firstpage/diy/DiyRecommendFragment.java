/*
 * Shows the DIY ring list with a banner header, pull-to-refresh and paging. initData builds the
 * adapter and the refresh handler, then fires the banner request and the first list page. Both
 * replies come back to onSuccess or onError, told apart by the HttpError code: 1 means banner and
 * 2 means list. A successful page-1 reply is written to a cache file, and a page-1 failure falls
 * back to that file. The shared pageIndex and nextPage fields drive paging: a nextPage that is
 * neither empty nor "null" advances pageIndex and lets onPageLoad ask for the next page.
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

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseShowLoadingReceiverFragment;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.firstpage.classify.RankClassifyAdapter;
import com.zaltatro.android.ringtone.firstpage.recommend.BannerHolder;
import com.zaltatro.android.ringtone.http.api.BasicRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.BannerListItem;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.UserSpace;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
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

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiyRecommendFragment extends BaseShowLoadingReceiverFragment implements HttpRequestHelper.ResponseListener<String>, ItemClickCallback, ListPageView.OnPageLoadListener {
    private View contentView;
    private View headerView;
    private View loadingLayout;
    private ListPageView listView;
    private PtrClassicFrameLayout refreshLayout;
    private PtrDefaultHeader refreshHeader;
    private ConvenientBanner banner;
    /**
     * Same list instance handed to banner.setPages, so it is refilled in place rather than
     * replaced.
     */
    private List<BannerListItem> banners;
    private RankClassifyAdapter adapter;
    /**
     * Same list instance the adapter was built with; replies mutate it in place and then call
     * adapter.refreshList.
     */
    ArrayList<RankInfo> rankInfos;
    BannerHolder bannerHolder;
    private int pageSize = 20;
    /**
     * Next page to request. It starts at 1, is reset to 1 by pull-to-refresh, and is incremented
     * only when a reply carries a next page. A failed load leaves it unchanged, so a retry asks
     * for the same page again.
     */
    private int pageIndex = 1;
    /**
     * Raw next-page marker from the last list reply; empty or the literal "null" means there are
     * no more pages.
     */
    private String nextPage;
    /**
     * File holding the raw JSON of the first list page, set in initData.
     */
    private String cachePath;
    private TextView emptyText;
    private BasicRequests apiClient;
    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    boolean userVisible;

    public static DiyRecommendFragment newInstance() {
        return new DiyRecommendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are inflated only once and reused if the fragment's view is created again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_common_pull_list, container, false);
        }
        if (headerView == null) {
            // Inflated without a parent because initData attaches it to the list with
            // addHeaderView.
            headerView = inflater.inflate(R.layout.header_diy_list, null, false);
        }
        setLoadingMode(2);
        return contentView;
    }

    @Override
    protected void initViews(View parentView) {
        apiClient = (BasicRequests) getHttpManager().createRequest(3);
        // The banner is looked up in the header, not in parentView, because the header is not in
        // the view hierarchy at this point.
        banner = (ConvenientBanner) headerView.findViewById(R.id.header_diy_hot_banner);
        listView = (ListPageView) contentView.findViewById(R.id.common_listView);
        loadingLayout = parentView.findViewById(R.id.loading_layout);
        emptyText = (TextView) parentView.findViewById(R.id.common_nodata_img);
        refreshLayout = (PtrClassicFrameLayout) parentView.findViewById(R.id.rotate_header_list_view_frame);
    }

    @Override
    protected void initData() {
        super.initData();
        EventHelper.register(this);
        rankInfos = new ArrayList<>();
        banners = new ArrayList<>();

        cachePath = activity.getCacheDir() + File.separator + "diyRecommend_.data";

        // The adapter shares rankInfos, so any change to that list shows up after refreshList.
        adapter = new RankClassifyAdapter(activity, rankInfos);
        setStateListener(adapter.getCallback());
        setRingtoneView(listView);
        adapter.setTexts("V380_DIYtab_playlist", "最热");
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnPageLoadListener(this);
        listView.setDividerHeight(0);
        listView.setPageSize(pageSize);
        listView.setPageIndex(pageIndex);
        listView.setSelection(0);
        listView.setEmptyView(emptyText);
        // The empty view starts hidden until a load finishes.
        emptyText.setVisibility(View.INVISIBLE);
        emptyText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.upload_person_no_data));

        refreshHeader = new PtrDefaultHeader(KGRingApplication.getMyApplication().getApplication());
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.addPtrUIHandler(refreshHeader);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to page 1 makes onSuccess clear the list and overwrite the cache with
                // the fresh first page.
                pageIndex = 1;
                requestBanner();
                requestDiyList(pageSize, pageIndex);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh starts only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(true);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.disableWhenHorizontalMove(true);

        // The banner and the first page are requested independently, and each reply is handled on
        // its own in onSuccess or onError.
        requestBanner();
        requestDiyList(pageSize, pageIndex);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        adapter.setHandler(handler);
        adapter.setPanelListener(this);
        adapter.setParentFragment(this);

        bindClickView(emptyText);
    }

    /**
     * Configures the banner from the current banners list. Two or more items get an indicator,
     * auto-turning every 5000 ms and looping; exactly one item stops turning and looping; an empty
     * list hides the banner. A single BannerHolder is created per call and returned for every
     * page.
     */
    private void initBanner() {
        bannerHolder = new BannerHolder();
        bannerHolder.setFragment(this);
        if (banners != null && banners.size() > 1) {
            banner.setPageIndicator(new int[]{R.drawable.banner_boll_not_focus, R.drawable.banner_boll_focus});
            banner.startTurning(5000L);
            banner.setCanLoop(true);
        } else if (banners != null && banners.size() > 0) {
            banner.stopTurning();
            banner.setCanLoop(false);
        } else {
            banner.setVisibility(View.GONE);
        }
        banner.setPages(new CBViewHolderCreator<BannerHolder>() {
                      @Override
                      public BannerHolder createHolder() {
                          return bannerHolder;
                      }
                  },
                banners).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    private void requestDiyList(int pageSize, int pageIndex) {
        String size = "" + pageSize;
        String index = "" + pageIndex;
        // Picks the api type string from the logging mode; HttpError(2) tags the reply as a list
        // reply for the switch in onSuccess and onError.
        String apiType = Logger.isVerbose() ? "346" : "351";
        apiClient.requestCategoryRings(apiType, size, index, this, new HttpError(2));
    }

    private void requestBanner() {
        // HttpError(1) tags the reply as a banner reply.
        apiClient.requestDefaultBackgrounds("4", this, new HttpError(1));
    }

    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    public void onSuccess(String result, HttpError requestHolder) {
        int type = requestHolder.code;
        loadingLayout.setVisibility(View.GONE);
        toggleLoadingAnimation(contentView);

        refreshLayout.refreshComplete();
        refreshLayout.setVisibility(View.VISIBLE);

        switch (type) {
            case 1:
                String bannerCachePath = activity.getCacheDir() + File.separator + "diy_hot_banner_.data";
                // The raw reply is cached before parsing, so the fallback in onError reads
                // whatever the server last returned.
                ToolUtils.saveToFile(bannerCachePath, result);
                try {
                    RingBackMusicRespone<BannerListItem.BannerGroupInfos> formJson =
                            HttpRequestHelper.fromJsonType(result, new TypeToken<RingBackMusicRespone<BannerListItem.BannerGroupInfos>>() {
                            }.getType());
                    if (formJson == null || formJson.getResponse() == null) {
                        banner.setVisibility(View.GONE);
                    } else {
                        BannerListItem.BannerGroupInfos response = formJson.getResponse();
                        // Any missing or empty level (response, group list, first group's items)
                        // hides the banner; only the first group's items are used.
                        if (response == null || response.getBannerGroupInfo() == null || response.getBannerGroupInfo().isEmpty() || response.getBannerGroupInfo().get(0).getBgInfo() == null || response.getBannerGroupInfo().get(0).getBgInfo().size() <= 0) {
                            banner.setVisibility(View.GONE);
                        } else {
                            // Each banner response replaces the existing items.
                            if (!banners.isEmpty()) {
                                banners.clear();
                            }
                            banners.addAll(response.getBannerGroupInfo().get(0).getBgInfo());
                            for (int i = 0; i < banners.size(); i++) {
                               banners.get(i).remarks = "12";
                            }
                            initBanner();
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                adapter.refreshList();
                break;
            case 2:
                try {
                    RingBackMusicRespone<UserSpace> formJson =
                            HttpRequestHelper.fromJsonType(result, new TypeToken<RingBackMusicRespone<UserSpace>>() {
                            }.getType());
                    if (formJson != null && formJson.getResponse() != null) {
                        UserSpace response = formJson.getResponse();
                        if (response != null) {
                            if (response.musicInfo != null && response.musicInfo.size() > 0) {
                                List<RankInfo> rankInfos1 = response.musicInfo;
                                // Only page 1 clears the list and is cached, so the cache file
                                // always holds just the first page. Example: a refresh resets
                                // pageIndex to 1, a 20-item reply replaces the list, and a
                                // nextPage of "2" makes pageIndex 2; page 2 is then appended and
                                // not cached.
                                if (pageIndex == 1) {
                                    ToolUtils.saveToFile(cachePath, result);
                                    rankInfos.clear();
                                }
                                rankInfos.addAll(rankInfos1);
                                // Receives both the full list and the page just added.
                                RingPlayDataManager.getInstance().setRankList(rankInfos, rankInfos1);
                            }
                        }
                        // nextPage is read even when the page had no items, so paging state
                        // follows every parsed reply.
                        nextPage = formJson.getNextPage();
                        if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
                            ++pageIndex;
                            listView.setProggressBarVisible(false);
                        } else {
                            // No next page: the footer shows the end-of-list hint text instead of
                            // a progress bar.
                            listView.setProggressBarVisible(KGRingApplication.getMyApplication().getApplication().getApplicationContext().
                                    getResources().getString(R.string.xlistview_footer_hint_empty));
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // An empty list hides the pull-to-refresh container.
                if (rankInfos != null && rankInfos.size() <= 0) {
                    refreshLayout.setVisibility(View.GONE);
                }
                adapter.refreshList();
                break;
        }
    }

    @Override
    public void onError(int code, String message, HttpError requestHolder) {
        int type = requestHolder.code;
        loadingLayout.setVisibility(View.GONE);
        toggleLoadingAnimation(contentView);
        refreshLayout.refreshComplete();
        // Any error also hides the footer progress bar started by onPageLoad.
        listView.setProggressBarVisible(false);
        switch (type) {
            case 1:
                String result = "";
                String bannerCachePath = activity.getCacheDir() + File.separator + "diy_hot_banner_.data";
                // The banner cache file is read only if it exists; otherwise result stays empty
                // and the banner is hidden below.
                if (new File(bannerCachePath).isFile()) {
                    result = ToolUtils.readFile(bannerCachePath);
                }
                // Without a cache or past page 1, the banner is hidden and the cached banner file
                // is not read.
                if (TextUtils.isEmpty(result) || pageIndex != 1) {
                    banner.setVisibility(View.GONE);
                } else {
                    try {
                        RingBackMusicRespone<BannerListItem.BannerGroupInfos> formJson =
                                HttpRequestHelper.fromJsonType(result, new TypeToken<RingBackMusicRespone<BannerListItem.BannerGroupInfos>>() {
                                }.getType());
                        if (formJson != null && formJson.getResponse() != null) {
                            BannerListItem.BannerGroupInfos response = formJson.getResponse();
                            if (response == null || response.getBannerGroupInfo() == null || response.getBannerGroupInfo().isEmpty() || response.getBannerGroupInfo().get(0).getBgInfo() == null || response.getBannerGroupInfo().get(0).getBgInfo().size() <= 0) {
                                banner.setVisibility(View.GONE);
                            } else {
                                // The banner list is cleared unconditionally before the cached
                                // items are added.
                                banners.clear();
                                banners.addAll(response.getBannerGroupInfo().get(0).getBgInfo());
                                for (int i = 0; i < banners.size(); i++) {
                                    banners.get(i).remarks = "12";
                                }
                                initBanner();
                            }
                        }
                    } catch (IllegalStateException | JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    adapter.refreshList();
                }
                break;
            case 2:
                String data = "";
                if (new File(cachePath).isFile()) {
                    data = ToolUtils.readFile(cachePath);
                }
                // Without a cache or past page 1, the cached list is skipped and the empty view
                // shows an error when nothing is loaded yet.
                if (TextUtils.isEmpty(data) || pageIndex != 1) {
                    if (rankInfos.size() <= 0) {
                        // Code 3 gets the no-network icon and text; any other code takes its
                        // message from ErrorHandler. The text changes only when nothing is loaded
                        // yet, but handleError runs either way.
                        if (code == 3) {
                            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                            emptyText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
                        } else {
                            String errorStr = ErrorHandler.getErrorMessage(code, null);
                            emptyText.setText(errorStr);
                        }
                    }
                    ErrorHandler.handleError(code);
                } else {
                    refreshLayout.setVisibility(View.VISIBLE);
                    try {
                        // The cached first page is parsed like a fresh reply and replaces the
                        // whole list.
                        RingBackMusicRespone<UserSpace> formJson = HttpRequestHelper.fromJsonType(data, new TypeToken<RingBackMusicRespone<UserSpace>>() {
                        }.getType());
                        if (formJson != null && formJson.getResponse() != null) {
                            UserSpace response = formJson.getResponse();
                            if (response != null) {
                                if (response.getDiy_ring_list().size() > 0) {
                                    List<RankInfo> rankInfos1 = response.getDiy_ring_list();
                                    rankInfos.clear();
                                    rankInfos.addAll(rankInfos1);
                                    RingPlayDataManager.getInstance().setRankList(rankInfos, rankInfos1);
                                }
                            }
                            // The cached nextPage can advance pageIndex. Example: offline at
                            // launch with a cache whose nextPage is set, pageIndex becomes 2, and
                            // scrolling then asks the network for page 2.
                            nextPage = formJson.getNextPage();
                            if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
                                ++pageIndex;
                                listView.setProggressBarVisible(false);
                            } else {
                                listView.setProggressBarVisible(KGRingApplication.getMyApplication().getApplication().getApplicationContext()
                                        .getResources().getString(R.string.xlistview_footer_hint_empty));
                            }
                        }
                    } catch (IllegalStateException | JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                if (rankInfos.size() <= 0) {
                    refreshLayout.setVisibility(View.GONE);
                }
                adapter.refreshList();
                break;
        }
    }

    @Override
    public void onItemClick(View view, Object data) {
        // Only the ringback view is handled, and its data must be a RankInfo.
        int getId = view.getId();
        switch (getId) {
            case R.id.rb_ringback_music_ll:
                // Without a network a toast is shown and nothing is opened or reported.
                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                    showToastById(R.string.ringtone_download_failed);
                    return;
                }
                StatisticsUtil.onEventWithValue(activity, "V341_ringlist_colorring_click", "其他");
                RankInfo rankInfo = (RankInfo) data;
                Intent intent = new Intent(activity, OrderColorRingtone.class);
                intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(rankInfo));
                intent.putExtra("color_type", 0);
                // The ring id and an intent carrying the converted bean with color_type 0 go to
                // PageNavigator, and the click is then reported.
                PageNavigator.openOrderRingtone(rankInfo.getRingId(), activity, false, intent);

                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                        TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设彩铃"));
                break;
        }
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        int getId = view.getId();
        switch (getId) {
            // Tapping the empty view retries both requests with the unchanged pageIndex.
            case R.id.common_nodata_img:
                requestBanner();
                requestDiyList(pageSize, pageIndex);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData.
        EventHelper.unregister(this);
        if (adapter != null) {
            // The adapter is paused and its parent is set to the activity in place of this
            // fragment.
            adapter.onPause();
            adapter.setParentFragment(activity);
        }
    }

    @Subscribe
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            // Event 20 makes the adapter refresh its user info; event 66 carries a Ringtone
            // payload.
            case 20:
                adapter.updateUserInfo();
                break;
            case 66:
                Ringtone mRingtone = (Ringtone) event.payload;
                // A null payload is ignored. Otherwise the first entry with a matching ring id
                // takes the payload's comment and setting count, the list is redrawn, and the
                // search stops.
                if (mRingtone != null) {
                    for (int i = 0; i < rankInfos.size(); i++) {
                        RankInfo rankInfo = rankInfos.get(i);
                        if (rankInfo.getRingId() != null && rankInfo.getRingId().equals(mRingtone.getId())) {
                            rankInfo.getDiy().comment = mRingtone.comment;
                            rankInfo.settingtimes = mRingtone.settingtimes;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        userVisible = isUserVisible;
    }

    @Override
    protected void onPlaybackUpdated() {
        // This can run before initData has created the adapter, hence the null check.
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
        // Redraws only when there are rows to update.
        if (adapter != null && rankInfos != null && rankInfos.size() > 0) {
            adapter.refreshList();
        }
    }

    @Override
    public void onPageLoad(int page, int pageSize) {
        // Uses the same next-page test as onSuccess, so nothing is requested after the last page.
        if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
            listView.setProggressBarVisible(true);
            // pageIndex was already advanced by the last reply, so this requests the page after
            // the one shown.
            listView.setPageIndex(pageIndex);
            // The fragment's page size is passed to requestDiyList.
            requestDiyList(this.pageSize, pageIndex);
        }
    }

    @Override
    public boolean hasMorePages() {
        // True while the last parsed reply named a next page.
        return !TextUtils.isEmpty(nextPage) && !nextPage.equals("null");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null) {
            // Rows are redrawn after a configuration change.
            adapter.notifyDataSetChanged();
        }
    }
}
