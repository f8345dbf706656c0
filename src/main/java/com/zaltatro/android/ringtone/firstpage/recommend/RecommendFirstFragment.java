/*
 * Builds the home recommendation page: a header RecyclerView of mixed sections sits above a paged
 * ring list, with pull-to-refresh, paging by server token, a file cache and event-bus updates. The
 * first response is parsed into sections, and its type 3, 4 and 9 lists are turned into objects.
 * The last section's rankList feeds the paged list. Rings of types 4 and 9 across all sections go
 * to the shared playlist. Every request carries an HttpError whose code marks it as first load
 * (1), next page (2) or refresh (4), and onSuccess and onError route on that code. Adapters are
 * built only on first visibility, deferred to the next global layout, so initViews must have run
 * before initAdapters.
 */
package com.zaltatro.android.ringtone.firstpage.recommend;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lanbetec.ktv.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseShowLoadingReceiverFragment;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.crbt.CrbtCentFragment;
import com.zaltatro.android.ringtone.firstpage.KGRingtoneFirstFragment;
import com.zaltatro.android.ringtone.firstpage.RingtoneClickListener;
import com.zaltatro.android.ringtone.firstpage.classify.RankClassifyAdapter;
import com.zaltatro.android.ringtone.firstpage.diy.KGDiySquareActivity;
import com.zaltatro.android.ringtone.fragment.KGRingtoneTabActivity;
import com.zaltatro.android.ringtone.http.api.BasicRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.RecommendAllList;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.SongSheet;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.view.RecyclerViewNoBugLinearLayoutManager;
import com.zaltatro.android.ringtone.songSheet.hot.HotSongSheetActivity;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.video.VideoHelper;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.android.ringtone.widget.view.PtrDefaultHeader;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Acts as the HTTP callback for all three request kinds, the click target for both adapters and
 * the paging listener of the list, so most behaviour enters through those interface methods.
 */
public class RecommendFirstFragment extends BaseShowLoadingReceiverFragment implements ItemActionListener, HttpRequestHelper.ResponseListener<String>, ItemClickCallback, ListPageView.OnPageLoadListener {


    private RecyclerView recyclerView;
    private View loadingLayout;
    private RecommendAdapter recommendAdapter;
    /**
     * Refilled in place with clear and addAll rather than replaced, and handed to RecommendAdapter
     * when it is built.
     */
    private List<RecommendAllList> recommendLists = new ArrayList<>();
    /**
     * Rows of the paged list: the last section's rankList followed by every later page, with ring
     * ids already present dropped from each new page.
     */
    private List<RankInfo> rankInfos = new ArrayList<>();
    /**
     * Every ring from type 4 and type 9 sections, in section order, plus appended pages; passed to
     * RingPlayDataManager as the playlist.
     */
    public List<RankInfo> allRankInfos = new ArrayList<>();//所有歌曲（用于播放与下一首）
    private TextView noDataText;
    private BasicRequests httpRequest;
    private View rootView;
    private PtrClassicFrameLayout refreshLayout;
    private PtrDefaultHeader refreshHeader;
    /**
     * Passed to createRequest in initViews to obtain the BasicRequests used for all three request
     * kinds.
     */
    private final int loadType = 3;//请求用的
    Gson gson = new Gson();
    /**
     * Set only inside the layout callback of initAdapters; holds the last non-empty first-page
     * body, which onError replays when a first load fails.
     */
    private String cacheFilePath;

    private ListPageView pageListView;
    private View headerView;

    private RankClassifyAdapter classifyAdapter;
    /**
     * Paging token from the latest response; an empty string or the literal text "null" means
     * there is no further page, and a pull refresh resets it to "".
     */
    private String nextPage = "";
    /**
     * Reset to 0 by requestRecommendData and raised by one for each response that carries a
     * further page token; onPageLoad passes it to the list.
     */
    private int pageIndex = 0;
    KGMainActivity mainActivity;
    /**
     * Name of the last section, reused as the statistics tag of the paged list and in the
     * colour-ringtone click event.
     */
    public String listName;//榜单名字

    /**
     * Sets no arguments; all state comes from the requests made after the page first becomes
     * visible.
     */
    public static RecommendFirstFragment newInstance() {
        RecommendFirstFragment recommendFirstFragment = new RecommendFirstFragment();
        return recommendFirstFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoadingMode(2);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept and reused on later onCreateView calls, so views and adapters
        // wired into it once stay attached; it is not attached to the container here because the
        // fragment system adds the returned view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_first_all_recommend, container, false);
        }
        if (headerView == null) {
            // Inflated with no parent because it later becomes a header row of the paged list
            // rather than a child of rootView.
            headerView = inflater.inflate(R.layout.recyclerview_item_recommed_common_rv, null, false);
        }

        return rootView;
    }


    @Override
    protected void initViews(View rootView) {
        httpRequest = (BasicRequests) getHttpManager().createRequest(loadType);
        // Both headerView and rootView hold a view with the id recommend_listview: here it is the
        // RecyclerView inside the header, while the lookup on rootView below returns the
        // ListPageView, so each lookup must use its own parent.
        recyclerView = (RecyclerView) headerView.findViewById(R.id.recommend_listview);
        headerView.findViewById(R.id.title_layout).setVisibility(View.GONE);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        noDataText = (TextView) rootView.findViewById(R.id.recommend_chart_nodata_img);
        // mainActivity stays null for any other host; onItemClick relies on it for the chart tab
        // and colour-ringtone cases.
        if (activity instanceof KGMainActivity) {
            mainActivity = (KGMainActivity) activity;
        }
        pageListView = (ListPageView) this.rootView.findViewById(R.id.recommend_listview);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
        rootView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageNavigator.openSearchPage(activity, false);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Registration is paired with the unregister in onDestroy; events then arrive in
        // onEventMainThread.
        EventHelper.register(this);
    }

    /**
     * Wiring waits for the next global layout of the window's decor view, and the listener removes
     * itself first so the body runs once per call; callers guard with hasLoaded so it is only
     * requested once.
     */
    public void initAdapters() {
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Fixed file in the app cache directory, overwritten by every non-empty first-page
                // or refresh response.
                cacheFilePath = activity.getCacheDir() + "/recommend_.data";
                recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(activity));
                recommendAdapter = new RecommendAdapter(recommendLists, activity);
                recommendAdapter.setHost(RecommendFirstFragment.this);
                recyclerView.setAdapter(recommendAdapter);
                // The RecyclerView lives inside a list header, so its size is fixed and nested
                // scrolling is off, leaving all scrolling to the outer paged list.
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);

                // The paged list adapter shares the rankInfos list; later changes to it are only
                // drawn after notifyDataSetChanged.
                classifyAdapter = new RankClassifyAdapter(activity, rankInfos);
                classifyAdapter.setParentFragment(RecommendFirstFragment.this);
                setRingtoneView(pageListView);
                classifyAdapter.setHandler(handler);
                pageListView.addHeaderView(headerView);
                pageListView.setAdapter(classifyAdapter);
                pageListView.setOnPageLoadListener(RecommendFirstFragment.this);
                pageListView.setDividerHeight(0);
                // Page size 10 and start index 0 are set before the first page arrives; later
                // indexes come from pageIndex in onPageLoad.
                pageListView.setPageSize(10);
                pageListView.setPageIndex(0);
                pageListView.setSelection(0);
                classifyAdapter.setPanelListener(RecommendFirstFragment.this);
                // The no-data text is the list's empty view but starts invisible; onError later
                // fills it with an error message and makes it visible.
                pageListView.setEmptyView(noDataText);
                noDataText.setVisibility(View.INVISIBLE);
                setupRefresh();
                // Hidden until the first response; onSuccess makes it visible again.
                refreshLayout.setVisibility(View.GONE);

                // A ringtone state change is forwarded to both adapters so header rows and list
                // rows both show the new state.
                setStateListener(new RingtoneClickListener() {
                    @Override
                    public void onRingtoneItemClick(View view, Ringtone ringtone, int position, int type) {
                        recommendAdapter.onRingtoneItemClick(view, ringtone, position, type);
                        classifyAdapter.onRingtoneItemClick(view, ringtone, position, type);
                    }
                });

                // The request is posted to the worker thread, so the handler and click listener
                // set on the next lines are in place before the response is handled.
                requestRecommendData();
                recommendAdapter.setHandler(handler);
                recommendAdapter.setClickListener(RecommendFirstFragment.this);
                bindClickView(noDataText);
            }
        });
    }

    /**
     * Configures the pull-to-refresh frame; a refresh clears the paging token and reloads the
     * first page.
     */
    private void setupRefresh() {
        refreshHeader = new PtrDefaultHeader(KGRingApplication.getMyApplication().getApplication());
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.addPtrUIHandler(refreshHeader);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the content cannot scroll further up, so pulling
                // down mid-list scrolls instead of refreshing.
                return !canScrollUp(content);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Without network the refresh is ended at once so the header closes, and the
                // current content is kept.
                if (!CommonUtils.isNetworkAvailable()) {
                    ToolUtils.showToast(activity, KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.error_not_network));
                    refreshLayout.refreshComplete();
                    return;
                }
                // Cleared so no next-page request runs with an old token while the new first page
                // loads.
                nextPage = "";
                requestRecommendData();
            }

            // For list views, content can scroll up when a row other than the first is at the top,
            // or when the first child's top is above the top padding: with first visible position
            // 0, child top -5 and padding 0 it returns true and blocks refresh. Other views use
            // scrollY.
            public boolean canScrollUp(View view) {
                boolean ret = false;
                if (view instanceof AbsListView) {
                    final AbsListView absListView = (AbsListView) view;
                    ret = absListView.getChildCount() > 0
                            && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                            .getTop() < absListView.getPaddingTop());
                } else {
                    ret = view.getScrollY() > 0;
                }
                return ret;
            }
        });
        // Finger travel is damped by 1.7, a pull beyond 1.2 times the header height arms the
        // refresh, and because pull-to-refresh mode is off it starts on release with the header
        // kept in view.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.disableWhenHorizontalMove(true);
    }


    /**
     * Starts the APM timer that onSuccess reports, shows the loading layout and resets pageIndex
     * before posting the code-1 request to the worker thread; onViewClicked and the pull refresh
     * call it again.
     */
    private void requestRecommendData() {
        ApmTracker.getInstance().start(ApmEvent.firstHome, -2L);
        loadingLayout.setVisibility(View.VISIBLE);
        toggleLoadingAnimation(rootView);
        pageIndex = 0;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                httpRequest.requestRecommend(activity, "", RecommendFirstFragment.this, new HttpError(1));
            }
        });
    }


    //下一页
    private void requestNextPage(String url) {
        // Runs on the calling thread, unlike the first load, and uses code 2 so onSuccess appends
        // rather than replaces.
        httpRequest.requestRecommend(activity, url, RecommendFirstFragment.this, new HttpError(2));
    }

    /**
     * Restarts the header carousels and redraws the list; either adapter may still be null before
     * the first layout callback.
     */
    @Override
    protected void onPageShow() {
        if (recommendAdapter != null) {
            recommendAdapter.startCarousels();
        }

        if (classifyAdapter != null) {
            classifyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMessage(Message msg) {
    }

    /**
     * Every response first hides the loading state and ends any pull refresh; codes 1 and 4
     * rebuild all content, code 2 appends a page, and other codes do nothing further.
     */
    @Override
    public void onSuccess(final String response, HttpError errorEntity) {
        final int requestCode = errorEntity.code;
        RingBackMusicRespone respone;
        RecommendAllList.RecommendNextListBean nextListBean;
        loadingLayout.setVisibility(View.GONE);
        toggleLoadingAnimation(rootView);
        refreshLayout.refreshComplete();
        refreshLayout.setVisibility(View.VISIBLE);
        switch (requestCode) {
            case 1:
            case 4:
                try {
                    if (!TextUtils.isEmpty(response)) {
                        // The raw body is cached before parsing, even when its resCode is not
                        // accepted, so a later failed first load can replay it.
                        ToolUtils.writeFile(this.cacheFilePath, response);
                        respone = parseResponse(response);

                        if (respone != null && respone.getResponse() != null) {
                            // Only the resCode "000000" leads to a rebuild; parseResponse fills
                            // the section list only for that code.
                            if (respone.getResCode().equals("000000")) {
                                List<RecommendAllList> listBeanList = (List<RecommendAllList>) respone.getResponse();
                                String u = respone.getDefaultPicUrl();
                                // The default picture URL from the response is saved to
                                // preferences on every accepted load.
                                CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), PrefKeys.defaultUrlKey, u);
                                if (listBeanList != null) {
                                    // All three lists are cleared before refilling so a refresh or
                                    // repeated load never stacks old items on new ones.
                                    recommendLists.clear();
                                    rankInfos.clear();
                                    allRankInfos.clear();
                                    List<RecommendAllList> emptyLists = new ArrayList<>();
                                    recommendLists.addAll(listBeanList);


                                    for (int i = 0; i < recommendLists.size(); i++) {
                                        RecommendAllList allList = recommendLists.get(i);
                                        // A section counts as empty when its list text is empty,
                                        // "{}" or "[]"; only empty type 4 sections are marked for
                                        // removal, while empty sections of other types stay in the
                                        // header.
                                        if (TextUtils.isEmpty(allList.list) || "{}".equals(allList.list) || "[]".equals(allList.list)) {
                                            if (allList.type == 4) {
                                                emptyLists.add(allList);
                                            }
                                        } else {
                                            String listSlisit = allList.list;
                                            // The list text is parsed by type: 3 into song sheets,
                                            // 4 into rankList, 9 into feeList; sections of other
                                            // types keep only the raw text.
                                            if (allList.type == 3) {
                                                allList.songSheetList = JSONArray.parseArray(listSlisit, SongSheet.class);
                                            }
                                            if (allList.type == 4) {
                                                List<RankInfo> infoList = JSONArray.parseArray(listSlisit, RankInfo.class);
                                                if (infoList != null && infoList.size() > 0) {
                                                    allList.rankList = infoList;
                                                    // Each non-null ring in a type 4 section is stamped
                                                    // with the section name and a fixed source label
                                                    // before joining the playlist.
                                                    for (RankInfo info : allList.rankList) {
                                                        if (info != null) {
                                                            info.fo = "" + allList.name;
                                                            info.buyFo = "首页其他列表";
                                                        }
                                                    }
                                                    // Types 4 and 9 both feed allRankInfos, so the
                                                    // playlist holds every ring from those sections in
                                                    // their order in the response.
                                                    allRankInfos.addAll(allList.rankList);
                                                }
                                            }
                                            if (allList.type == 9) {
                                                List<RankInfo> infoList = JSONArray.parseArray(listSlisit, RankInfo.class);
                                                if (infoList != null && infoList.size() > 0) {
                                                    allList.feeList = infoList;
                                                    for (RankInfo info : allList.feeList) {
                                                        if (info != null) {
                                                            info.fo = "" + allList.name;
                                                            info.buyFo = "独家专区列表";
                                                        }
                                                    }
                                                    allRankInfos.addAll(allList.feeList);
                                                }
                                            }
                                        }
                                    }
                                    // Empty sections are removed after the loop, since removing by
                                    // index inside it would skip the section that follows each
                                    // removed one.
                                    recommendLists.removeAll(emptyLists);

                                    // The last section's rankList becomes the paged list, and
                                    // later pages extend it: with sections [banner, sheets of type
                                    // 3, ranking of type 4], the ranking's rings appear under the
                                    // header.
                                    rankInfos.addAll(recommendLists.get(recommendLists.size() - 1).rankList);
                                    listName = recommendLists.get(recommendLists.size() - 1).name;
                                    classifyAdapter.statisticTag = listName;
                                    classifyAdapter.setListId(recommendLists.get(recommendLists.size() - 1).item_id);//榜单id
                                    classifyAdapter.setTexts("V360_hometab_recommendsong_playlist", listName);
                                    // The playlist is replaced only while the playback service is
                                    // not playing, so a running playback keeps its own queue.
                                    if (!PlaybackServiceUtil.isServicePlaying())//直接在播放则不把播放列表设为推荐页的
                                        RingPlayDataManager.getInstance().setRecommendPlaylist(allRankInfos, 0, "", "");
                                }
                                // pageIndex is raised once when a further page exists, matching
                                // the single page just loaded.
                                nextPage = respone.getNextPage();
                                if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
                                    pageIndex++;
                                }
                                recommendAdapter.clearRankLists();
                                ApmReporter.report(ApmEvent.firstHome);
                            }
                        } else {
                            if (!TextUtils.isEmpty(respone.getResMsg())) {
                                showToast(respone.getResMsg());
                            }
                        }
                    } else {
                        refreshLayout.setVisibility(View.GONE);
                    }
                    // Runs for empty bodies as well as parsed ones, so the paging spinner always
                    // stops after a first load.
                    pageListView.setProggressBarVisible(Boolean.valueOf(false));
                    classifyAdapter.notifyDataSetChanged();
                } catch (IllegalStateException ce) {
                    ce.printStackTrace();
                    refreshLayout.setVisibility(View.GONE);
                    noDataText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                    noDataText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.network_default));
                    ApmReporter.reportCustom(ApmEvent.firstHome, "00", 1, true);
                } catch (JsonSyntaxException cs) {
                    cs.printStackTrace();
                    refreshLayout.setVisibility(View.GONE);
                    noDataText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                    noDataText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.network_default));
                    ApmReporter.reportCustom(ApmEvent.firstHome, "00", 1, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    refreshLayout.setVisibility(View.GONE);
                    noDataText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                    noDataText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.network_default));
                    ApmReporter.reportCustom(ApmEvent.firstHome, "00", 2, true);
                }
                // Runs after the try whatever its outcome, so the header always redraws from the
                // current recommendLists.
                recommendAdapter.notifyDataSetChanged();

                // A non-zero lastExitTime makes the first finished load report app start once;
                // resetting it to 0 stops later loads from reporting again.
                if (KGMainActivity.lastExitTime != 0L) {
                    KGMainActivity.lastExitTime = 0L;
                    ApmReporter.report(ApmEvent.appStart);
                }

                if (pageListView != null) {
                    pageListView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                RecommendAdapter adapter = recommendAdapter;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }

                break;
            // Next page: the body is parsed with Gson into a page object rather than the org.json
            // path used for the first page.
            case 2:
                respone = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(response,
                        new TypeToken<RingBackMusicRespone<RecommendAllList.RecommendNextListBean>>() {
                        }.getType());
                if (respone != null && respone.getResponse() != null) {
                    nextListBean = (RecommendAllList.RecommendNextListBean) respone.getResponse();
                    if (nextListBean != null && nextListBean.list != null && nextListBean.list.size() > 0) {
                        // Drops ring ids already listed: with existing ids [a, b] and a page of
                        // [b, c], duplicates becomes [b] and only c is added; each duplicate is an
                        // element of the page list itself, so remove finds it.
                        if (rankInfos.size() > 0) {
                            List<RankInfo> duplicates = new ArrayList<>();
                            for (int i = 0; i < rankInfos.size(); i++) {
                                RankInfo temp = rankInfos.get(i);
                                for (int j = 0; j < nextListBean.list.size(); j++) {
                                    if (nextListBean.list.get(j).getRingId().equals(temp.getRingId())) {
                                        duplicates.add(nextListBean.list.get(j));
                                    }
                                }
                            }

                            if (duplicates.size() > 0) {
                                for (int k = 0; k < duplicates.size(); k++) {
                                    nextListBean.list.remove(duplicates.get(k));
                                }
                            }
                        }
                        // New rings go to both the visible list and the playlist, and
                        // RingPlayDataManager receives the full list together with the new page.
                        rankInfos.addAll(nextListBean.list);
                        classifyAdapter.notifyDataSetChanged();
                        allRankInfos.addAll(nextListBean.list);
                        RingPlayDataManager.getInstance().setRankList(allRankInfos, nextListBean.list);
                    }

                    // The token only advances when the page parsed; a page with no rings still
                    // moves nextPage on.
                    nextPage = respone.getNextPage();
                    if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
                        pageIndex++;
                    }
                }
                pageListView.setProggressBarVisible(Boolean.valueOf(false));
                break;
            default:
                break;
        }
    }

    /**
     * A failure hides the loading state and ends refresh, but hides the refresh frame only when
     * the list is empty, so rows already shown stay visible.
     */
    @Override
    public void onError(int code, String msg, HttpError errorEntity) {
        final int requestCode = errorEntity.code;
        loadingLayout.setVisibility(View.GONE);
        toggleLoadingAnimation(rootView);
        refreshLayout.refreshComplete();
        if (rankInfos.size() <= 0) {
            refreshLayout.setVisibility(View.GONE);
        }
        switch (requestCode) {
            case 1:
                // On a failed first load the cached body, if the file exists, is parsed through
                // the same steps as a fresh response.
                String json = "";
                File file = new File(cacheFilePath);
                if (file.isFile()) {
                    json = ToolUtils.readFile(cacheFilePath);
                }
                RingBackMusicRespone respone;
                try {
                    // The replay differs from onSuccess: empty sections are skipped but left in
                    // the header, rings get no section stamp, and the parsed type 4 and 9 lists
                    // are added as returned.
                    if (!TextUtils.isEmpty(json)) {
                        respone = parseResponse(json);

                        // Cached content exists, so the refresh frame is shown even though the
                        // request failed.
                        refreshLayout.setVisibility(View.VISIBLE);
                        if (respone != null && respone.getResponse() != null) {
                            if (respone.getResCode().equals("000000")) {
                                List<RecommendAllList> listBeanList = (List<RecommendAllList>) respone.getResponse();
                                String u = respone.getDefaultPicUrl();
                                CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), PrefKeys.defaultUrlKey, u);
                                if (listBeanList != null) {
                                    recommendLists.clear();
                                    rankInfos.clear();
                                    allRankInfos.clear();
                                    recommendLists.addAll(listBeanList);
                                    for (int j = 0; j < recommendLists.size(); j++) {
                                        RecommendAllList allList = recommendLists.get(j);
                                        if (TextUtils.isEmpty(allList.list) || "{}".equals(allList.list) || "[]".equals(allList.list)) {
                                            continue;
                                        } else {
                                            String listSlisit = allList.list;
                                            if (allList.type == 3) {
                                                allList.songSheetList = JSONArray.parseArray(listSlisit, SongSheet.class);
                                            }
                                            if (allList.type == 4) {
                                                allList.rankList = JSONArray.parseArray(listSlisit, RankInfo.class);
                                                allRankInfos.addAll(allList.rankList);

                                            }
                                            if (allList.type == 9) {
                                                allList.feeList = JSONArray.parseArray(listSlisit, RankInfo.class);
                                                allRankInfos.addAll(allList.feeList);
                                            }
                                        }
                                    }

                                    rankInfos.addAll(recommendLists.get(recommendLists.size() - 1).rankList);
                                    listName = recommendLists.get(recommendLists.size() - 1).name;
                                    classifyAdapter.statisticTag = listName;
                                    classifyAdapter.setListId(recommendLists.get(recommendLists.size() - 1).item_id);//榜单id
                                    classifyAdapter.setTexts("V360_hometab_recommendsong_playlist", listName);
                                    if (!PlaybackServiceUtil.isServicePlaying())//直接在播放则不把播放列表设为推荐页的
                                        RingPlayDataManager.getInstance().setRecommendPlaylist(allRankInfos, 0, "", "");
                                }
                                nextPage = respone.getNextPage();
                                if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
                                    pageIndex++;
                                }
                                recommendAdapter.clearRankLists();
                                pageListView.setProggressBarVisible(Boolean.valueOf(false));
                                classifyAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (!TextUtils.isEmpty(respone.getResMsg())) {
                                showToast(respone.getResMsg());
                            }
                        }
                    } else {
                        // With no cache the header list is hidden and the no-data text is shown;
                        // code 3 gets the no-network icon and text, any other code the message
                        // from ErrorHandler, and tapping the text retries through onViewClicked.
                        if (code == 3) {
                            recyclerView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            noDataText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                            noDataText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            String errorMsg = ErrorHandler.getErrorMessage(code, null);
                            noDataText.setText(errorMsg);
                        }
                        // The error is handled whenever there is no cached body, whichever message
                        // is shown.
                        ErrorHandler.handleError(code);
                    }
                } catch (IllegalStateException ce) {
                    ce.printStackTrace();
                } catch (JsonSyntaxException cs) {
                    cs.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The first-load failure is reported with its code whether or not the cache filled
                // the page.
                ApmReporter.reportCode(ApmEvent.firstHome, code, "00");
                break;
            // A failed page keeps nextPage and pageIndex unchanged, so the next load request from
            // the list retries the same token.
            case 2:
                ErrorHandler.handleError(code);
                pageListView.setProggressBarVisible(Boolean.valueOf(false));
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on the id of the clicked view; object carries the row's data, and its type
     * depends on the case.
     */
    @Override
    public void onItemClick(View view, Object object, int position) {
        int typeId = view.getId();//具体的id值，控件的唯一标识
        switch (typeId) {
            case R.id.line_first_ll:
                // Closes any open row panels in the paged list.
                classifyAdapter.clearPanels();
                break;
            case R.id.layout_classify1: //铃声
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V360_ring_click");
                PageNavigator.openActivity(activity, KGRingtoneTabActivity.class, false);
                break;
            case R.id.recommend_classify_music: //排行榜
                StatisticsUtil.onEvent(activity, "V360_hometab_charttab_click");
                // Switches the host activity to its chart tab.
                mainActivity.switchToChartTab();
                break;
            case R.id.layout_classify_diy: //DIY
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "");
                PageNavigator.openActivity(activity, KGDiySquareActivity.class, false);
                break;
            case R.id.recommend_color: //彩铃
                CrbtCentFragment crbtCentFragment = CrbtCentFragment.newInstance(true);
                // Opens the colour-ringtone centre as a fragment added to the host activity.
                mainActivity.addFragment(crbtCentFragment, true);
                break;
            case R.id.rb_ringback_music_ll:
                // Without network only a toast is shown and nothing is opened.
                if (!ToolUtils.hasNetwork(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                    showToastById(R.string.ringtone_download_failed);
                    return;
                }
                StatisticsUtil.onEventWithValue(activity, "V341_ringlist_colorring_click", "");
                // For this id the clicked object must be a RankInfo; it is converted to a
                // colour-ringtone bean and sent with color_type 0 to the order page for its ring
                // id.
                RankInfo rankInfoCai = (RankInfo) object;
                Intent intentRingback = new Intent(activity, OrderColorRingtone.class);
                intentRingback.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(rankInfoCai));
                intentRingback.putExtra("color_type", 0);
                PageNavigator.openOrderRingtone(rankInfoCai.getRingId(), activity, false, intentRingback);
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType(""));
                break;
            case R.id.more_btn:
                classifyAdapter.clearPanels();
                break;

            case R.id.more:
                // The section's type chooses the target: type 3 opens the hot song sheets, and
                // types 4 and 9 open a topic page built from the section's more, name and image.
                if (object instanceof RecommendAllList) {
                    RecommendAllList recommendAllList = (RecommendAllList) object;

                    if (recommendAllList.type == 3) {
                        PageNavigator.openActivity(activity, HotSongSheetActivity.class, false);
                        StatisticsUtil.onEvent(activity, "V390_songlist_click");
                    }
                    if (recommendAllList.type == 4 || recommendAllList.type == 9) {
                        PageNavigator.openKGTopicRingtonePage(activity, recommendAllList.more, recommendAllList.name, recommendAllList.image, "", false, "");
                    }
                }
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, Object object, int position) {

    }


    /**
     * Tapping the no-data text shows the header list again and reloads the first page;
     * initAdapters binds the text for these clicks.
     */
    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        int id = view.getId();
        switch (id) {
            case R.id.recommend_chart_nodata_img:
                recyclerView.setVisibility(View.VISIBLE);
                requestRecommendData();
                break;

            default:
                break;
        }
    }

    /**
     * Unregisters from the event bus and releases both adapters' resources; the null checks cover
     * a page that never reached its first layout callback.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
        if (recommendAdapter != null) {
            recommendAdapter.releaseRankAdapters();
        }

        if (classifyAdapter != null) {
            classifyAdapter.dismissSettingDialog(activity);
        }

    }

    /**
     * Handles bus events by their value; values without a case are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventData eventData) {
        switch (eventData.value) {
            // Restarts the carousels and redraws the list, as onPageShow does.
            case 20: {
                if (recommendAdapter != null) {
                    recommendAdapter.startCarousels();
                }
                if (classifyAdapter != null) {
                    classifyAdapter.notifyDataSetChanged();
                }
            }
            break;
            // Copies the comment and settingtimes from the payload ringtone onto the matching
            // ring, stopping at the first match in each live header holder and at the first match
            // in the paged list.
            case 66: {
                Ringtone type = (Ringtone) eventData.payload;
                if (type != null && recommendAdapter != null) {
                    for (int i = 0; i < recommendAdapter.commonHolders.size(); i++) {
                        // Holders are weakly held; cleared ones are skipped.
                        WeakReference<RecommendAdapter.RecommendHolder> wr = recommendAdapter.commonHolders.get(i);
                        if (wr.get() != null) {
                            // Inside this loop the local list is each holder's own rings and
                            // shadows the field; the loop after it uses the field.
                            List<RankInfo> rankInfos = wr.get().rankInfos;
                            if (rankInfos != null && rankInfos.size() > 0) {
                                for (int j = 0; j < rankInfos.size(); j++) {
                                    RankInfo rid = rankInfos.get(j);
                                    if (rid.getRingId().equals(type.getId())) {
                                        rid.getDiy().comment = type.comment;
                                        rid.settingtimes = type.settingtimes;
                                        wr.get().rankAdapter.refreshFromPlayer();

                                        break;
                                    }
                                }
                            }
                        }
                    }
                    for (int j = 0; j < rankInfos.size(); j++) {
                        RankInfo rid = rankInfos.get(j);
                        if (rid.getRingId() != null && rid.getRingId().equals(type.getId())) {
                            rid.getDiy().comment = type.comment;
                            rid.settingtimes = type.settingtimes;
                            classifyAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
            break;
            case 68:
                // Refresh requests are only made while the fragment's helper is active; what and
                // arg1 become the refresh type and first ring id.
                if (isHelperActive()) {
                    requestRefresh(eventData.what, eventData.arg1);
                }
                break;
            case 25: {
                try {
                    // Opens the video-call guide only when the helper is active, the guide has not
                    // been flagged in preferences, the payload is a Ringtone flagged for calls and
                    // the app holds a guide.
                    if (isHelperActive() && !CommonPrefs.getBooleanOrDefault(activity, PrefKeys.videoCallGuildKey, false) && eventData.payload != null && eventData.payload instanceof Ringtone) {
                        Ringtone ringtone = (Ringtone) eventData.payload;
                        if (ringtone.getCall() && KGRingApplication.getMyApplication().videoShowGuide != null) {
                            // An empty url falls back to video_url; if both are empty the URL is
                            // requested first, otherwise the set page opens at once.
                            if (TextUtils.isEmpty(KGRingApplication.getMyApplication().videoShowGuide.url)) {
                                KGRingApplication.getMyApplication().videoShowGuide.url = KGRingApplication.getMyApplication().videoShowGuide.video_url;
                            }
                            if (TextUtils.isEmpty(KGRingApplication.getMyApplication().videoShowGuide.url)) {
                                VideoHelper.requestVideoUrl(activity, KGRingApplication.getMyApplication().videoShowGuide);
                            } else {
                                PageNavigator.openVideoSetPage(activity, KGRingApplication.getMyApplication().videoShowGuide, "来电设置弹窗");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 81: {
                // Copies the collect status and followed state from the payload onto the spare
                // holder's video with the same id, then redraws that holder's parent list.
                VideoShow clVideoShow = (VideoShow) eventData.payload;
                if (recommendAdapter != null && recommendAdapter.spareHolder != null && recommendAdapter.spareHolder.videoShows != null) {
                    for (int i = 0; i < recommendAdapter.spareHolder.videoShows.size(); i++) {
                        VideoShow videoShow = recommendAdapter.spareHolder.videoShows.get(i);
                        if (videoShow.video_id != null && videoShow.video_id.equals(clVideoShow.video_id)) {
                            videoShow.collect_status = clVideoShow.collect_status;
                            videoShow.account.setIs_noticed(clVideoShow.account.getIs_noticed());//更新关注状态
                            recommendAdapter.spareHolder.parentHolder.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    boolean userVisible;

    /**
     * Each change to visible reports a home exposure event, sending "1" or "0" by the video_open
     * preference; then, while the helper is active, the first call builds the adapters and every
     * call restarts the carousels.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

        if (isVisibleToUser) {
            boolean videoOpen = CommonPrefs.getBoolean(KGRingApplication.getMyApplication().getApplication(), "video_open");
            //视频开关是否打开
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.HOME_PAGE_EXPOSURE).setIntVar1(videoOpen ? "1" : "0"));//曝光
        }

        try {
            if (isHelperActive()) {
                if (!hasLoaded) {
                    initAdapters();
                    hasLoaded = true;
                }
                if (recommendAdapter != null) {
                    this.recommendAdapter.startCarousels();
                }

                if (classifyAdapter != null) {
                    classifyAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by setUserVisibleHint and onLazyLoad so initAdapters is requested only once,
     * whichever of them runs first.
     */
    boolean hasLoaded = false;

    /**
     * 第一次对用户可见(已resume)时加载；之后的可见由setUserVisibleHint处理
     */
    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        if (!hasLoaded) {
            initAdapters();
            hasLoaded = true;
        }
    }

    /**
     * Pausing the banner here pairs with the resume in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (recommendAdapter != null) {
            recommendAdapter.pauseBanner();
        }
    }

    /**
     * The banner resumes only while the helper is active, but the list always redraws when its
     * adapter exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (recommendAdapter != null && isHelperActive()) {
                recommendAdapter.resumeBanner();
                recommendAdapter.startCarousels();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (classifyAdapter != null) {
            classifyAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Reads the raw body with org.json and never returns null; for a resCode other than "000000"
     * it reports that code to APM and leaves the body unset, so callers skip the rebuild.
     */
    private RingBackMusicRespone parseResponse(final String resultString) {
        RingBackMusicRespone response = new RingBackMusicRespone<>();

        try {
            JSONObject result = new JSONObject(resultString);
            String resCode = result.optString("resCode");
            response.setResCode(resCode);
            if (TextUtils.equals(resCode, "000000")) {
                // The response field is read as text and parsed again; for
                // {"response":{"list":[{"type":4}]}} the text of the inner object is parsed and
                // its list array is walked.
                String res = result.optString("response");
                response.setDefaultPicUrl(result.optString("defaultPicUrl"));
                response.setNextPage(result.optString("nextPage"));

                if (!TextUtils.isEmpty(res)) {
                    JSONObject obj = new JSONObject(res);
                    org.json.JSONArray list = obj.optJSONArray("list");
                    List<RecommendAllList> recommends = new ArrayList<>();
                    // A missing list array throws here, and the catch returns the object with
                    // resCode set but no body.
                    int length = list.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject node = list.optJSONObject(i);
                        RecommendAllList reObj = new RecommendAllList();
                        // optInt and optString give 0 and "" for missing keys, so a node without a
                        // type gets 0 and matches none of the typed cases later.
                        reObj.type = node.optInt("type");
                        reObj.name = node.optString("name");
                        reObj.note = node.optString("note");
                        reObj.app_version = node.optString("app_version");
                        reObj.item_id = node.optString("item_id");
                        reObj.more = node.optInt("more");
                        reObj.amount = node.optInt("amount");
                        // Each section's list stays raw text here; callers turn it into objects by
                        // type.
                        reObj.list = node.optString("list");
                        reObj.image = node.optString("image");

                        recommends.add(reObj);
                    }

                    response.setResponse(recommends);
                }
            } else {
                ApmReporter.reportCustom(ApmEvent.firstHome, "00", resCode, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Two-argument click variant: the row ids release the header's rank adapters, and the
     * colour-ringtone case matches the other onItemClick except that it adds an event tagged with
     * listName.
     */
    @Override
    public void onItemClick(View view, Object object) {
        int typeId = view.getId();//具体的id值，控件的唯一标识
        switch (typeId) {
            case R.id.line_first_ll:
                recommendAdapter.releaseRankAdapters();
                break;
            case R.id.more_btn:
                recommendAdapter.releaseRankAdapters();
                break;
            case R.id.rb_ringback_music_ll:
                if (!ToolUtils.hasNetwork(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                    showToastById(R.string.ringtone_download_failed);
                    return;
                }
                StatisticsUtil.onEventWithValue(activity, "V341_ringlist_colorring_click", "");
                RankInfo rankInfoCai = (RankInfo) object;
                int index = rankInfos.indexOf(rankInfoCai);
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V410_hometab_set_coloring_click", listName);

                Intent intentRingback = new Intent(activity, OrderColorRingtone.class);
                intentRingback.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(rankInfoCai));
                intentRingback.putExtra("color_type", 0);
                PageNavigator.openOrderRingtone(rankInfoCai.getRingId(), activity, false, intentRingback);

                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType(""));
                break;
        }
    }


    /**
     * limit and offset are ignored; paging uses the server token, and nothing is requested when
     * the token is empty or "null".
     */
    @Override
    public void onPageLoad(int limit, int offset) {
        if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
            pageListView.setProggressBarVisible(Boolean.valueOf(true));
            pageListView.setPageIndex(pageIndex);
            requestNextPage(nextPage);
        }
    }

    /**
     * Uses the same token test as onPageLoad, so the list stops asking once a response has no
     * further page.
     */
    @Override
    public boolean hasMorePages() {
        if (TextUtils.isEmpty(nextPage) || nextPage.equals("null")) {
            return false;
        }
        return true;
    }

    /**
     * Estimates scroll distance by assuming every row is as tall as the first visible one:
     * position 3, height 100 and top -40 give 3 × 100 + 40 = 340.
     */
    public int getScrollOffset() {
        int scrollOffset = 0;
        View firstView = pageListView.getChildAt(0);
        if (firstView != null) {
            int position = pageListView.getFirstVisiblePosition();
            int top = - (firstView.getTop());
            scrollOffset = position * firstView.getHeight() + top;
        }
        return scrollOffset;
    }

    /**
     * The header counts as at the top while the estimated offset is at most 135dp in pixels, for
     * example 270 at a density of 2.
     */
    private boolean isHeaderAtTop() {
        if (headerView != null) {
            int headerTop = ToolUtils.dip2px(getContext(), 135.0f);
            if (getScrollOffset() > headerTop) {
                return false;
            }
        }
        return true;
    }

    /**
     * A type 1 refresh is skipped once the list has scrolled past the header; other types always
     * run, and their code-4 responses rebuild the page like a first load.
     */
    private void requestRefresh(final int type, final int firstRingId) {
        boolean canRequest = true;
        if (type == 1 && !isHeaderAtTop()) {
            canRequest = false;
        }

        if (canRequest) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    httpRequest.requestRefreshList(type, firstRingId, RecommendFirstFragment.this, new HttpError(4));
                }
            });
        }
    }

    /**
     * Redraws the header list so its rows are laid out again for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recommendAdapter != null) {
            recommendAdapter.notifyDataSetChanged();
        }
    }

    KGRingtoneFirstFragment firstFragment;

    public void setFirstFragment(KGRingtoneFirstFragment fragment) {
        firstFragment = fragment;
    }

    /**
     * Smooth-scrolls the paged list back to its first row; the null check covers calls made before
     * initViews.
     */
    public void scrollToTop() {
        if (pageListView != null) {
            pageListView.smoothScrollToPositionFromTop(0, 0);
        }
    }

}
