/*
 * Shows a two-column grid of video ringtones for one of several list types (hot, new, favorites,
 * recommended, a person's page, published, categories), fetching pages from VideoListRequest and
 * rendering them through VideoShowAdapter. The integer type, read from the arguments, decides when
 * the first load starts: types 1, 7, 8 and 9 load in initData, while the others load the first
 * time the fragment becomes visible. Each response passes through handleResponse, which on the
 * first page clears the list, drops items already shown, appends the rest and stores the server's
 * next-page cursor for loadMore. Event-bus messages then update the list in place for favorite,
 * publish, delete and login changes. For the hot list it also times the first load, reports the
 * result, and can show a one-time guide dialog over the first item.
 */
package com.zaltatro.android.ringtone.firstpage.video;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.OutCall.OutCallSelectVideoFragment;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.collect.CollectCenterFragment;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.entity.OutCallUser;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.search.LoadCallback;
import com.zaltatro.android.ringtone.space.PersonPageFragment;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.video.fragment.VideoRingCenterFragment;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.dalrevan.recyclerview.headfoot.LoadMoreView;
import com.dalrevan.recyclerview.headfoot.RefreshView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListFragment extends ShowLoadingTitleBarFragment implements com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener, com.zaltatro.android.ringtone.widget.view.ScrollHelper.OnVideoItemListener {
    /**
     * Set in onCreateView and never cleared; the login event and setUserVisibleHint use it to skip
     * work that needs the views.
     */
    private  boolean isViewCreated;
    /**
     * Profile owner id sent with every list request and compared with the signed-in user when the
     * type 5 tab is reported.
     */
    public String userId;

    /**
     * Pull-to-refresh wrapper; the grid itself is reached through getRecyclerView().
     */
    PullRefreshLoadRecyclerViewFor5sing pullRefreshRecyclerView;
    VideoShowAdapter adapter;
    /**
     * 视频列表
     */
    List<VideoShow> videoShows;
    /**
     * 是否已经加载
     */
    private boolean hasLoaded;
    /**
     * 下一页数据id
     */
    String nextPage = "";
    /**
     * List type taken from the "type" argument; it stays 1 only if no arguments were set, and it
     * drives nearly every branch below.
     */
    int type = 1;
    public View rootView;
    /**
     * Spinner used by every type except 5, which uses pageLoadingLayout together with
     * toggleLoadingAnimation.
     */
    private View loadingLayout;
    private View pageLoadingLayout;
    /**
     * Acts as a first-page flag: a refresh resets it to 0, and handleResponse raises it only from
     * 0 to 1, so the value is either 0 or 1.
     */
    int loadedPages = 0;
    /**
     * Source label sent with the hot-list exposure event; type 3 overwrites it when it first
     * becomes visible.
     */
    String statisticsTag;
    public Fragment parentFragment;
    /**
     * Read from "from_info" (default 0); a value of 1 switches the favorite and recommend page
     * names to the live-wallpaper labels.
     */
    private int fromInfo;
    private TextView emptyText;
    private TextView actionButton;
    /**
     * Page label passed to the detail page in playVideo; set per type in initData and again for
     * favorites in setUserVisibleHint.
     */
    String pageName;
    /**
     * Only filled for type 7; for other types it stays the empty string when sent with the
     * request.
     */
    String categoryId = "";
    /**
     * Set only once the guide dialog has been shown (or was already showing), so a delayed attempt
     * that ends up showing nothing lets later calls try again.
     */
    boolean guideShown;
    /**
     * Width in pixels of one grid cell, computed in initData from the screen width.
     */
    int itemWidth;
    com.zaltatro.android.ringtone.firstpage.guide.HollowGuideDialog guideDialog;
    /**
     * Refreshed from the application whenever the login-change event arrives.
     */
    private boolean isGuest;
    /**
     * Builds an instance whose "from_info" argument later selects the wallpaper or ringtone page
     * names for types 3 and 4.
     */
    public static VideoListFragment newInstanceWithFromInfo(int type, int fromInfo) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("from_info", fromInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds an instance with only the type; readArguments then leaves fromInfo at 0 and
     * categoryId at "".
     */
    public static VideoListFragment newInstance(int type) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds an instance with a category id, which readArguments keeps only when type is 7.
     */
    public static VideoListFragment newInstanceWithCategory(int type, String categoryId) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("type_video_category_id", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Request object made in initData from getHttpManager().createRequest(1).
     */
    private com.zaltatro.android.ringtone.http.api.UserRequests requestHelper;

    /**
     * Copies the factory arguments into fields; with no arguments the field defaults (type 1,
     * fromInfo 0, empty category) stay.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            this.type = args.getInt("type");
            this.fromInfo = args.getInt("from_info", 0);
            // The category id is read only for type 7, so types 8 and 9 always send the empty
            // categoryId.
            if (type == 7) {
                this.categoryId = args.getString("type_video_category_id");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the view as created so setUserVisibleHint and the login event can start loading
        // from now on.
        isViewCreated = true;
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        return rootView;
    }

    @Override
    protected void initViews(View view) {
        // Looks up the views that the load, error and empty-state methods show and hide.
        pullRefreshRecyclerView = (PullRefreshLoadRecyclerViewFor5sing) view.findViewById(R.id.com_msg_recyclerview);
        loadingLayout = view.findViewById(R.id.loading_layout);
        pageLoadingLayout = view.findViewById(R.id.page_loading_layout);

        emptyText = (TextView) view.findViewById(R.id.com_msg_nodata_img);
        actionButton = (TextView) view.findViewById(R.id.video_go);
        // Default empty-state icon; onLoadError and showNoDataState swap in other icons later.
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ring_collect_on_data, 0, 0);
        view.findViewById(R.id.loading_show_text_one).setVisibility(View.GONE);
        view.findViewById(R.id.loading_show_text_two).setVisibility(View.GONE);
    }

    /**
     * Sets up the list, adapter, grid and page label, and starts the first load for types 1, 7, 8
     * and 9.
     */
    @Override
    protected void initData() {
        super.initData();
        // Registered here and unregistered in onDestroy, so event-bus messages can arrive while
        // the view is destroyed; handlers that touch views depend on isViewCreated or on the views
        // still existing.
        EventHelper.register(this);
        // The arguments must be read before the adapter is configured and before the type branches
        // below.
        readArguments();
        // The adapter and playVideo share this one list, so every change to it must be followed by
        // notifyDataSetChanged.
        videoShows = new ArrayList<>();
        requestHelper = (com.zaltatro.android.ringtone.http.api.UserRequests) getHttpManager().createRequest(1);

        // Display mode and host follow type and parentFragment, so setParentFragment must be
        // called before initData runs.
        adapter = new VideoShowAdapter(activity, videoShows, 2);
        adapter.setDisplayMode(type);
        adapter.setHost(parentFragment);
        // Two columns; showGuideIfNeeded casts this manager to GridLayoutManager and scrollToTop
        // casts it to LinearLayoutManager, which GridLayoutManager extends.
        pullRefreshRecyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), 2));
        pullRefreshRecyclerView.getRecyclerView().setAdapter(adapter);
        pullRefreshRecyclerView.getRecyclerView().setHasFixedSize(true);
        // Hides the "no more" footer once the cursor runs out, leaving the empty-state views to
        // speak for an empty list.
        pullRefreshRecyclerView.setNoMoreHideWhenNoMoreData(true);

        com.sing.myrecycleview.RefreshViewForRing refreshViewForRing = new com.sing.myrecycleview.RefreshViewForRing(KGRingApplication.getMyApplication().getApplication().getApplicationContext());
        pullRefreshRecyclerView.setRefreshView(refreshViewForRing);

        // Screen width minus 20dp, split across two columns; on a 1080px screen at density 3 that
        // is (1080 - 60) / 2 = 510px per cell.
        itemWidth = (ScreenUtils.getScreenWidth(KGRingApplication.getMyApplication().getApplication()) - ScreenUtils.dip2px(KGRingApplication.getMyApplication().getApplication(), 20.0F)) / 2;
        // Leftover width shared by the three gaps (left, middle, right); with the numbers above
        // and the same 1080px width, (1080 - 1020) / 3 = 20px.
        int space = (com.lanbetec.ktv.utils.display.DensityUtils.getScreenWidth(KGRingApplication.getMyApplication().getApplication()) - itemWidth * 2) / 3;
        pullRefreshRecyclerView.getRecyclerView().addItemDecoration(new GridSpacingDecoration(space, 2));

        // The background follows the host page: dark for classification and outgoing-call
        // selection, white for a person's page; any other host keeps the layout's own background.
        if (parentFragment != null) {
            if (parentFragment instanceof VideoClassificationListFragment) {
                rootView.setBackgroundColor(Color.parseColor("#191D2C"));
            } else if (parentFragment instanceof OutCallSelectVideoFragment) {
                rootView.setBackgroundColor(Color.parseColor("#191D2C"));
            }
            if (parentFragment instanceof PersonPageFragment) {
                rootView.setBackgroundColor(Color.WHITE);
            }
        }
        // Only the hot list reports an exposure and loads in initData among types 1 to 6; types 2
        // to 6 just set labels here and load in setUserVisibleHint.
        if (type == 1) {
            pageName = "首页-视频铃声-最热列表";
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.HOT_RINGTONE_LIST_EXPOSURE).setFromSource(statisticsTag));
            StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V430_videoring_hot", statisticsTag);
            loadingLayout.setVisibility(View.VISIBLE);
            loadData();
        } else if (type == 2) {
            pageName = "首页-视频铃声-最新列表";
        } else if (type == 4) {
            // Favorites take their label from the host: a video ringtone center picks by fromInfo,
            // a collect center uses its own label, and any other host leaves pageName null.
            if (parentFragment != null) {
                if (parentFragment instanceof VideoRingCenterFragment) {
                    if (this.fromInfo == 1) {
                        pageName = "我的-动态壁纸-收藏";
                    } else {
                        pageName = "我的-视频铃声-收藏";
                    }
                }
                if (parentFragment instanceof CollectCenterFragment) {
                    pageName = "我的-我的收藏-视频铃声";
                }
            }
        } else if (type == 3) {
            if (this.fromInfo == 1) {
                pageName = "我的-动态壁纸-推荐";
            } else {
                pageName = "我的-视频铃声-推荐";
            }
        } else if (type == 5) {
            // The person page pushes the error layout down by 70dp, which on a density-3 screen is
            // 210px.
            pageName = "个人主页-视频铃声";
            RelativeLayout errorLayout = (RelativeLayout) rootView.findViewById(R.id.error_rl);
            RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) errorLayout.getLayoutParams();
            lp4.topMargin = ScreenUtils.dip2px(KGRingApplication.getMyApplication().getApplication(), 70.0F);
            errorLayout.setLayoutParams(lp4);
        } else if (type == 6) {
            pageName = "我的-已发布-视频铃声";
        }

        // Category-style lists 7, 8 and 9 show the spinner and load at once, like the hot list.
        if (type == 7) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadData();
        }
        if (type == 8) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadData();
        }
        if (type == 9) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadData();
        }
    }

    /**
     * Clears pending handler work as soon as the view goes away, before the posted guide Runnable
     * can run against a detached list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseResources();
    }

    /**
     * 页面销毁时移除还未执行的延时任务（如引导）
     */
    private void releaseResources() {
        // A null token removes every callback and message posted to this handler, including the
        // delayed guide Runnable.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Requests one page using the current nextPage cursor; an empty cursor asks for the first
     * page. Results come back through handleResponse or onLoadError.
     */
    protected void loadData() {
        // A guest on the favorites list gets a login prompt in place of a request; the action
        // button handler then sends them to the check page.
        if ((type == 4) && KGRingApplication.getMyApplication().isGuest()) {
            loadingLayout.setVisibility(View.GONE);
            pullRefreshRecyclerView.setVisibility(View.GONE);
            emptyText.setText("登录后更多精彩内容");
            actionButton.setText("立即登录");
            emptyText.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            // Starts the hot-list load timer only for the first page, matching the report calls in
            // handleResponse and onLoadError that also check loadedPages == 0.
            if (type == 1 & loadedPages == 0) {
                ApmTracker.getInstance().start(com.zaltatro.android.ringtone.apm.ApmEvent.videoListHot, -2L);
            }
            // All filtering values (type, fromInfo, userId, categoryId) go with every page, so a
            // change to any of them only takes effect together with a reset of nextPage.
            VideoListRequest.requestVideoList(type, fromInfo, userId, categoryId, nextPage, new LoadCallback<String>() {
                @Override
                public void onError(String error, int errorCode) {
                    onLoadError(errorCode);
                }

                @Override
                public void onSuccess(String response) {
                    handleResponse(response);
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wires the retry tap on the empty text, the action button, item clicks, and pull-to-refresh
     * and load-more on the list.
     */
    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Tapping the empty text retries the load, except on the favorites list, where the action
        // button handles the empty case.
        emptyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no network, only a toast is shown and the empty state stays.
                if (!ToolUtils.isNetworkAvailable(activity)) {
                    ToolUtils.showToast(activity, activity.getString(R.string.ringtone_download_failed));
                    return;
                }
                if (type == 4) {
                    return;
                }
                // Resets the header and footer states before reloading, so a footer left in
                // NO_MORE or LOAD_FAIL does not block the next page.
                resetRefreshState();
                // Type 5 toggles the page-level loading animation; the other types show the plain
                // spinner.
                if (type == 5) {
                    pageLoadingLayout.setVisibility(View.GONE);
                    toggleLoadingAnimation(rootView);
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                pullRefreshRecyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                loadData();
            }
        });
        // The action button depends on the type: for favorites it sends guests to sign in and
        // signed-in users to browse; for published videos it opens the upload chooser.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 4) {
                    if (KGRingApplication.getMyApplication().isGuest()) {
                        PageNavigator.openCheckPage(activity, 0, false, false);
                    } else {
                        // Signed-in users on an empty favorites list are sent to tab 1 of a video
                        // ringtone center host, or to the video list page from a collect center
                        // host.
                        try {
                            if (parentFragment != null) {
                                if (parentFragment instanceof VideoRingCenterFragment) {
                                    ((VideoRingCenterFragment) parentFragment).selectTab(1);
                                }
                                if (parentFragment instanceof CollectCenterFragment) {
                                    PageNavigator.openVideoListPage(activity, 0, "我的-收藏-视频铃声");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (type == 6) {
                    PageNavigator.openVideoChoseUploadPage(activity, "我的-已发布（空）-上传铃声作品-diy视频铃声-设置");
                }
            }
        });

        // Item taps go to onItemClick, which picks between playing the list and the outgoing-call
        // flow.
        adapter.setItemClickListener(this);
        pullRefreshRecyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.OnLoadRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing recyclerView, RefreshView view) {
                // Without a network the header goes back to NORMAL at once, so it does not keep
                // spinning with no request in flight.
                if (!ToolUtils.isNetworkAvailable(getActivity())) {
                    showToastById(R.string.ringtone_download_failed);
                    if (pullRefreshRecyclerView.getRefreshView() != null)
                        pullRefreshRecyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
                } else {
                    // Clearing the cursor and the first-page flag makes the next handleResponse
                    // replace the list instead of appending to it.
                    nextPage = "";
                    loadedPages = 0;
                    loadData();
                }
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing recyclerView, LoadMoreView view) {
                loadMore();
            }
        });
    }

    /**
     * Loads the next page only when a cursor exists, or when the list is still empty so that a
     * failed first load can be retried.
     */
    protected void loadMore() {
        // Offline with nothing shown there is no footer to fail, so only a non-empty list gets the
        // toast and the LOAD_FAIL state.
        if (!ToolUtils.isNetworkAvailable(getActivity())) {
            if (videoShows.size() != 0) {
                showToastById(R.string.ringtone_download_failed);
                pullRefreshRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
            }
        } else {
            // An empty cursor or the literal "null" means the server has no more pages.
            if ((!TextUtils.isEmpty(nextPage) && !"null".equals(nextPage)) || videoShows.size() == 0) {
                loadData();
            }
        }
    }


    @Override
    protected void onMessage(Message msg) {

    }

    /**
     * Turns a raw JSON response into list updates: it stops the loading UI, checks the result
     * code, dedupes and appends items, stores the cursor, updates footer and empty states, and
     * reports hot-list timing.
     */
    public void handleResponse(String result) {
        // The loading indicators are stopped before parsing, so they are hidden even when the body
        // is empty or fails to parse.
        if (pullRefreshRecyclerView.getRefreshView() != null)
            pullRefreshRecyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
        loadingLayout.setVisibility(View.GONE);
        if (type == 5) {
            pageLoadingLayout.setVisibility(View.GONE);
            toggleLoadingAnimation(rootView);
        }
        emptyText.setVisibility(View.GONE);
        try {
            // An empty body changes neither the list nor the cursor; for the hot list's first page
            // it only reports custom code "7".
            if (!TextUtils.isEmpty(result)) {
                // The anonymous TypeToken subclass keeps the generic response type so the JSON
                // helper can build the nested VideoShowList.
                Type resultType = new TypeToken<com.zaltatro.android.ringtone.model.RingBackMusicRespone<VideoShow.VideoShowList>>() {
                }.getType();
                com.zaltatro.android.ringtone.model.RingBackMusicRespone<VideoShow.VideoShowList> response = (com.zaltatro.android.ringtone.model.RingBackMusicRespone<VideoShow.VideoShowList>) HttpRequestHelper.fromJsonType(result, resultType);
                // A page counts as successful only when the result code equals "000000"; any other
                // code, or a null response, takes the failure branch below.
                if (response != null && response.getResCode() != null && response.getResCode().equals("000000")) {
                    VideoShow.VideoShowList listContainer = response.getResponse();
                    // A success with a null container or null video_list leaves the list and
                    // cursor untouched, though the empty state is still checked.
                    if (listContainer != null && listContainer.video_list != null) {
                        // First page: the old items are cleared only now that new data has
                        // arrived, so a failed refresh keeps the previous list on screen.
                        if (loadedPages == 0) {
                            videoShows.clear();
                            loadedPages++;
                            // On a classification host, category lists pass the page's cover image
                            // and name to the host banner when the response includes them.
                            if ((type == 7 || type == 9 || type == 8) && (parentFragment instanceof VideoClassificationListFragment)) {
                                if (listContainer.cinfo != null)
                                    ((VideoClassificationListFragment) parentFragment).loadBanner(listContainer.cinfo.cimg, listContainer.cinfo.cname);
                            }
                            if (type == 1) {
                                ApmReporter.report(ApmEvent.videoListHot);
                            }
                            // The guide may appear only after the first page has data, since it
                            // needs the view at position 0.
                            showGuideIfNeeded();
                        }
                        // 去掉列表中已有的视频
                        if (videoShows.size() > 0) {
                            // Collects incoming items whose video_id matches an item already
                            // shown; with A and B shown and an incoming page of B and C, only C is
                            // appended.
                            List<VideoShow> items = new ArrayList<>();
                            for (int j = 0; j < videoShows.size(); j++) {
                                VideoShow ringBackMusic = videoShows.get(j);
                                for (int i = 0; i < listContainer.video_list.size(); i++) {
                                    if (listContainer.video_list.get(i).video_id.equals(ringBackMusic.video_id)) {
                                        items.add(listContainer.video_list.get(i));
                                    }
                                }
                            }
                            // Items are removed from the incoming page, never from videoShows, so
                            // positions already shown stay put.
                            if (items.size() > 0) {
                                for (int i = 0; i < items.size(); i++) {
                                    listContainer.video_list.remove(items.get(i));
                                }
                            }
                        }
                        // The deduped page goes to the end of the shared list; a refresh already
                        // cleared the list above, so this fills it from scratch.
                        videoShows.addAll(listContainer.video_list);
                        // The next load sends this cursor; an empty or "null" value ends paging.
                        nextPage = response.getNextPage();
                        // On the last page the footer switches to NO_MORE and showNoDataState
                        // runs, which shows the empty message only if nothing was collected at
                        // all.
                        if (TextUtils.isEmpty(nextPage) || nextPage.equals("null")) {
                            pullRefreshRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                            actionButton.setVisibility(View.GONE);
                            showNoDataState();
                        } else {
                            pullRefreshRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                        }
                    }
                } else {
                    // Server failure: paging stops, the refresh header view is cleared, and any
                    // server message is shown as a toast.
                    pullRefreshRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                    pullRefreshRecyclerView.setRefreshView(null);
                    if (response != null && !TextUtils.isEmpty(response.getResMsg())) {
                        showToast(response.getResMsg());
                    }
                    actionButton.setVisibility(View.GONE);
                    // Only a failed first page of the hot list reports the server code against the
                    // timer started in loadData.
                    if ((type == 1 & loadedPages == 0) && response != null && response.getResCode() != null) {
                        ApmReporter.reportCustom(com.zaltatro.android.ringtone.apm.ApmEvent.videoListHot, "00", response.getResCode(), true);
                    }
                }
                // Runs after both success and server failure, so an empty list always ends with
                // the empty message visible.
                updateEmptyState();
            } else {
                if (type == 1 & loadedPages == 0) {
                    ApmReporter.reportCustom(com.zaltatro.android.ringtone.apm.ApmEvent.videoListHot, "00", "7", true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A parse or runtime exception on the hot list's first page reports custom code "1";
            // the list keeps whatever it held.
            if (type == 1 & loadedPages == 0) {
                ApmReporter.reportCustom(ApmEvent.videoListHot, "00", "1", true);
            }
        }
        // The adapter is refreshed on every path, including the empty and failed ones.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the empty message with the default empty icon when the list has no items; only the
     * person page (type 5) gets the shorter text, and favorites also get the action button.
     */
    public void updateEmptyState() {
        if (videoShows != null && videoShows.size() == 0) {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ring_collect_on_data, 0, 0);
            if (type == 5) {
                emptyText.setText("空空如也，暂无视频铃声");
            } else {
                emptyText.setText("正有大波视频铃声赶来，稍后再来看看吧");
            }
            emptyText.setVisibility(View.VISIBLE);
            if (type == 4) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("去看看");
            }
        }
    }

    /**
     * Handles a failed request: stops the loaders, sets the error text, and either shows the empty
     * view or marks the footer failed, depending on whether items are already shown.
     */
    public void onLoadError(int errorCode) {
        loadingLayout.setVisibility(View.GONE);
        if (pullRefreshRecyclerView.getRefreshView() != null)
            pullRefreshRecyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
        if (type == 5) {
            pageLoadingLayout.setVisibility(View.GONE);
            toggleLoadingAnimation(rootView);
        }
        // Code 0 is shown as a network problem with the wifi icon; any other code takes its text
        // from ErrorHandler, which also handles the code.
        if (errorCode == 0) {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
            emptyText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
        } else {
            String errorInfo = ErrorHandler.getErrorMessage(errorCode, null);
            emptyText.setText(errorInfo);
            ErrorHandler.handleError(errorCode);
        }
        // With items already shown the list stays visible and only the footer shows LOAD_FAIL;
        // with none, the list is hidden behind the error text.
        if (videoShows != null && videoShows.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            pullRefreshRecyclerView.setVisibility(View.GONE);
        } else {
            pullRefreshRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
            adapter.notifyDataSetChanged();
        }
        // Matches the timer that loadData starts for the hot list's first page.
        if (loadedPages == 0 && type == 1) {
            ApmReporter.reportCode(ApmEvent.videoListHot, errorCode, "00");
        }
    }

    /**
     * Returns both the pull header (if present) and the load-more footer to NORMAL before a fresh
     * load.
     */
    protected void resetRefreshState() {
        if (pullRefreshRecyclerView.getRefreshView() != null)
            pullRefreshRecyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
        pullRefreshRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
    }

    /**
     * Grid taps open the video detail list when no outgoing-call user is set, and the
     * outgoing-call page for that user otherwise.
     */
    @Override
    public void onItemClick(View v, Object ob, int position) {
        switch (v.getId()) {
            case R.id.item_list_video:
                // outCallUser is only set through setOutCallUser, so lists that never receive one
                // always play videos.
                if (outCallUser == null) {
                    Log.d("debugg", "gotoDetail22222222222222222");
                    playVideo(position);
                } else {
                    openItemDetail(position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemLongClick(View v, Object ob, int position) {
    }

    /**
     * Used when paging has ended; types 5 and 6 get the shorter empty text, favorites get the
     * action button, and published videos get an upload button.
     */
    public void showNoDataState() {
        if (videoShows != null && videoShows.size() == 0) {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.default_no_data, 0, 0);
            if (type == 5 || type == 6) {
                emptyText.setText("空空如也，暂无视频铃声");
            } else {
                emptyText.setText("正有大波视频铃声赶来，稍后再来看看吧");
            }
            emptyText.setVisibility(View.VISIBLE);
            if (type == 4) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("去看看");
            }
            if (type == 6) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("上传视频铃声");
            }
        }
    }

    /**
     * Keeps the list in step with changes made on other screens; it runs on the main thread
     * because it touches views and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            // The payload's collect status and the account's notice flag are copied onto the
            // matching item; isDeleted is set to true whenever a match is found.
            case 81: // 收藏状态变化
                VideoShow videoShow = (VideoShow) event.payload;
                boolean isDeleted = false;
                for (int i = 0; i < videoShows.size(); i++) {
                    VideoShow v = videoShows.get(i);
                    if (v.video_id != null && v.video_id.equals(videoShow.video_id)) {
                        v.collect_status = videoShow.collect_status;
                        v.account.setIs_noticed(videoShow.account.getIs_noticed());
                        isDeleted = true;
                        // On the favorites list an item whose status drops to 0 is removed; the
                        // loop breaks right after, so the removal does not disturb the index.
                        if (v.collect_status == 0 && type == 4) {
                            videoShows.remove(v);
                        }
                        break;
                    }
                }
                // On the favorites list an item with no match is put first, so a new favorite
                // shows at the top.
                if (!isDeleted && type == 4) {
                    videoShows.add(0, videoShow);
                }
                // The favorites empty state is recomputed here because the list can go empty or
                // non-empty without a new request.
                if (type == 4) {
                    if (videoShows.size() > 0) {
                        emptyText.setVisibility(View.GONE);
                        actionButton.setVisibility(View.GONE);
                    } else {
                        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.default_no_data, 0, 0);
                        emptyText.setText("正有大波视频铃声赶来，稍后再来看看吧");
                        emptyText.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText("去看看");
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case 100: // 发布视频
                // Only the published list (type 6) takes newly published videos, which are added
                // at the end.
                if (type == 6) {
                    VideoShow item = (VideoShow) event.payload;
                    videoShows.add(item);
                    adapter.notifyDataSetChanged();
                    if (videoShows.size() > 0) {
                        emptyText.setVisibility(View.GONE);
                        actionButton.setVisibility(View.GONE);
                    }
                }
                break;
            case 96: // 删除视频
                VideoShow video = (VideoShow) event.payload;
                // Removes the first item with the same video_id, then showNoDataState shows the
                // empty message if that was the last item.
                for (int i = 0; i < videoShows.size(); i++) {
                    VideoShow v = videoShows.get(i);
                    if (v.video_id != null && v.video_id.equals(video.video_id)) {
                        videoShows.remove(v);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                showNoDataState();
                break;
            case 20: // 登录状态变化
                // Reloads from the first page after a login, but only once the view exists, since
                // the method touches views.
                isGuest = KGRingApplication.getMyApplication().isGuest();
                if (!isGuest && isViewCreated) {
                    videoShows.clear();
                    nextPage = "";
                    resetRefreshState();
                    loadingLayout.setVisibility(View.VISIBLE);
                    pullRefreshRecyclerView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                    loadData();
                }
                break;
        }
    }

    /**
     * Unregisters here, matching the register call in initData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
    }

    @Override
    public View getScrollView() {
        return pullRefreshRecyclerView.getRecyclerView();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Lazy loading: for every type except 1, the first time the fragment is visible with a created
     * view it reports the tab exposure and starts the first load; the hot list only re-checks the
     * guide.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // hasLoaded is set only below, for types other than 1, so the hot list enters this block
        // each time it becomes visible.
        if (isVisibleToUser && isViewCreated && !hasLoaded) {
            if (type == 2) {
                String newRing = "首页-视频铃声-最新";
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.NEW_RINGTONE_LIST_EXPOSURE).setFromSource(newRing));
            } else if (type == 4) {
                if (parentFragment != null) {
                    if (parentFragment instanceof VideoRingCenterFragment) {
                        String sp = "";
                        if (fromInfo == 1) {
                            sp = "我的-动态壁纸-收藏";
                            pageName = sp;
                        } else {
                            sp = "我的-视频铃声-收藏";
                            pageName = sp;
                        }
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.FAVORITE_VIDEO_RINGTONE_PAGE_EXPOSURE).setFromSource("我的-视频铃声-收藏tab"));
                    }
                    if (parentFragment instanceof CollectCenterFragment) {
                        String sp = "我的-我的收藏-视频铃声";
                        pageName = sp;
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.FAVORITE_VIDEO_RINGTONE_PAGE_EXPOSURE).setFromSource(pageName));
                    }
                }
            } else if (type == 3) {
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.RECOMMEND_TAB_EXPOSURE));
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V430_videoring_hot", "我的-视频铃声-推荐");
                statisticsTag = "我的-视频铃声-推荐";
            } else if (type == 5) {
                // Inside this branch the local String type hides the int field; it becomes one of
                // two labels depending on whether userId matches the signed-in user's id, and an
                // empty id on either side picks the second label.
                String type = "主态";
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(KGRingApplication.getMyApplication().getUserId()) || !userId.equals(KGRingApplication.getMyApplication().getUserId())) {
                    type = "客态";
                }
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.VIDEO_RINGTONE_TAB_EXPOSURE).setFromType(type));
            }
            // Here type again means the int field; the hot list is skipped because initData
            // already started its load.
            if (type != 1) {
                hasLoaded = true;
                if (type == 5) {
                    pageLoadingLayout.setVisibility(View.VISIBLE);
                    toggleLoadingAnimation(rootView);
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                loadData();
            }
            // Called on every qualifying visibility change, so the guide can appear once the hot
            // tab is actually visible.
            showGuideIfNeeded();
        }
    }

    public void setStatisticsTag(String statisticsTag) {
        this.statisticsTag = statisticsTag;
    }

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    private OutCallUser outCallUser;

    public void setOutCallUser(OutCallUser outCallUser) {
        this.outCallUser = outCallUser;
    }

    /**
     * Opens the detail list with the shared list, the current cursor, the tapped position and this
     * list's page label.
     */
    public void playVideo(int position) {
        PageNavigator.openVideoDetailList(activity, (ArrayList) videoShows, nextPage, position, 0, this.pageName);
    }

    /**
     * Outgoing-call selection: reports the click with a label chosen from type (1 or anything
     * else), then opens the cut-video page for the chosen video and user.
     */
    public void openItemDetail(int position) {
        String pageName = type == 1 ? "视频铃声-推荐列表" : "视频铃声-最新列表";
        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CALL_VIDEO_SELECT_CLICK).setFromSource(pageName));

        String my = "我的-收到的去电";
        PageNavigator.openOutCallCutVideoPageForUser(activity, videoShows.get(position), outCallUser, my);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private ValueAnimator scrollAnimator;
    private final static Interpolator linearInterpolator = new LinearInterpolator();

    /**
     * Scrolls back to the top: near the top it uses a smooth scroll, and from further down it
     * jumps through positions over 300ms.
     */
    public void scrollToTop() {
        if (pullRefreshRecyclerView != null && pullRefreshRecyclerView.getRecyclerView() != null) {
            // Cancels an earlier animation so two animators do not fight over the scroll position.
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
            LinearLayoutManager manager = (LinearLayoutManager) pullRefreshRecyclerView.getRecyclerView().getLayoutManager();
            int firstVisiblePosition = manager.findFirstVisibleItemPosition();
            // Within the first 10 positions a smooth scroll is short; from position 40, for
            // example, the animator goes linearly from 40 to 0 and jumps to each value.
            if (firstVisiblePosition < 10) {
                pullRefreshRecyclerView.getRecyclerView().smoothScrollToPosition(0);
            } else {
                scrollAnimator = ValueAnimator.ofInt(firstVisiblePosition, 0);
                scrollAnimator.setInterpolator(linearInterpolator);
                scrollAnimator.setDuration(300L);
                scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        pullRefreshRecyclerView.getRecyclerView().scrollToPosition(value);
                    }
                });
                scrollAnimator.start();
            }
        }

    }

    /**
     * For the hot list, shows the guide over the first item once, after a 300ms delay, while the
     * recommend tab is selected and this page is visible; for other types it may ask a
     * VideoCenterFragment host to refresh.
     */
    public void showGuideIfNeeded() {
        // The saved flag is written when the dialog is dismissed or its target is tapped, so after
        // either one the guide never appears again.
        if (type == 1 && !guideShown && !CommonPrefs.getBooleanOrDefault(activity, com.zaltatro.android.ringtone.PrefKeys.videoGuildList452Key, false)) {
            try {
                // The delay lets the grid lay out its first item before it is measured;
                // releaseResources removes this Runnable if the view is destroyed first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Position 0 may have no view (empty list, or scrolled away), and then
                        // nothing is shown and guideShown stays false.
                        if (pullRefreshRecyclerView != null){
                            View view = ((GridLayoutManager)pullRefreshRecyclerView.getRecyclerView().getLayoutManager()).findViewByPosition(0);
                            if (view != null){
                                Rect rect = new Rect();
                                int[] locations = new int[2];
                                view.getHitRect(rect);
                                view.getLocationOnScreen(locations);//坐标
                                // The y value is measured from below the status bar, because the
                                // dialog places its content in that frame.
                                int screenTop = locations[1] - com.zaltatro.android.ringtone.util.AppUtil.getStatusBarHeight(activity);//相对于系统状态栏的y
                                int screenLeft = locations[0];
                                int dx = 0;
                                int dy = 0;
                                // The anchor is the item's bottom-right corner: the left edge plus
                                // the hit-rect width, and the top edge plus the hit-rect height.
                                int anchorX = screenLeft + dx + Math.abs(rect.right) - Math.abs(rect.left) + 0;
                                int anchorY = screenTop + dy + Math.abs(rect.bottom) - Math.abs(rect.top) + 0;
                                // The target is the item's top-left corner on screen; dx and dy
                                // are both zero, so no offset is applied.
                                int targetY = 0 + screenTop - dy;
                                int targetX = 0 + screenLeft -dx;
                                // One dialog is built and reused; its listeners are set again on
                                // every attempt.
                                if (guideDialog == null) {
                                    guideDialog = new com.zaltatro.android.ringtone.firstpage.guide.HollowGuideDialog(activity) {
                                        @Override
                                        protected Bitmap captureTarget() {
                                            return BitmapFactory.decodeResource(activity.getResources(), R.drawable.video_pic_guide_1);
                                        }

                                        @Override
                                        protected int computeX(int targetX, int targetWidth) {
                                            // Places the guide image left of the target by 46% of
                                            // the target width; for a 510px cell that is 510 *
                                            // 0.46 ≈ 234px.
                                            return (int) (targetX - 0.46f * targetWidth);
                                        }

                                        @Override
                                        protected int computeY(int targetY, int screenHeight, int targetHeight) {
                                            // Raises the guide image by 60% of the target height
                                            // above the target's top.
                                            return (int) (targetY - 0.60f * targetHeight);
                                        }
                                    };
                                }
                                // If the flag is already saved by now, touching outside the dialog
                                // no longer dismisses it.
                                if (CommonPrefs.getBooleanOrDefault(activity, PrefKeys.videoGuildList452Key, false)){
                                    guideDialog.setDismissOnTouch(false);
                                }
                                // Dismissing in any way saves the flag, so the guide is a one-time
                                // hint.
                                guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        CommonPrefs.saveBoolean(activity, com.zaltatro.android.ringtone.PrefKeys.videoGuildList452Key, true);
                                    }
                                });
                                // Tapping the highlighted item saves the flag, plays the first
                                // video and closes the guide.
                                guideDialog.setTargetClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonPrefs.saveBoolean(activity, com.zaltatro.android.ringtone.PrefKeys.videoGuildList452Key, true);
                                        playVideo(0);
                                        guideDialog.dismiss();
                                    }
                                });
                                // The guide appears only inside the main activity, while its
                                // recommend tab is selected and this fragment is the visible page.
                                if (activity instanceof KGMainActivity) {
                                    KGMainActivity mainActivity = (KGMainActivity) activity;
                                    boolean isRecommendSlected = mainActivity.isRecommendSelected();
                                    // guideShown becomes true even when the dialog was already
                                    // showing, which keeps later calls from posting another
                                    // attempt.
                                    if (isRecommendSlected && getUserVisibleHint()) {
                                        if (!guideDialog.isShowing()) {
                                            guideDialog.showAt(anchorX, anchorY, targetY, targetX);
                                        }
                                        guideShown = true;
                                    }
                                }
                            }
                        }
                    }
                }, 300L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Non-guide path: for the hot list with isHelperActive() true and a
            // VideoCenterFragment host, the host's refreshOnResume is called; errors are only
            // printed.
            try {
                if (type == 1 && this.isHelperActive()) {
                    if (parentFragment != null && parentFragment instanceof VideoCenterFragment) {
                        ((VideoCenterFragment) parentFragment).refreshOnResume();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
