/*
 * Shows a two-column grid of video categories that are fetched page by page, with pull-to-refresh
 * and load-more. The first load starts when the fragment becomes visible after its view exists.
 * Later loads come from a refresh, a tap on the empty view, load-more, or event value 20 when the
 * app reports a non-guest user. loadData sends a GET to nextPage, and onCategoryResponse and
 * onCategoryError then update the shared categoryList, nextPage and pageIndex and switch between
 * the grid, the load-more footer and the empty view. On the first page a placeholder VideoCategory
 * with list_type 2 is put at index 0, so a list of size 1 holds no real categories.
 */
package com.zaltatro.android.ringtone.firstpage.video;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbetec.ktv.utils.display.DensityUtils;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.VideoCategory;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.view.ScrollHelper;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;
import com.dalrevan.recyclerview.headfoot.LoadMoreView;
import com.dalrevan.recyclerview.headfoot.RefreshView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.sing.myrecycleview.RefreshViewForRing;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoClassifyFragment extends ShowLoadingTitleBarFragment implements ItemActionListener, ScrollHelper.OnVideoItemListener {

    /**
     * Pull-to-refresh wrapper; its inner RecyclerView shows the grid and its load-more view
     * carries the paging state (NORMAL, NO_MORE, LOAD_FAIL).
     */
    PullRefreshLoadRecyclerViewFor5sing recyclerView;
    View rootView;
    /**
     * Backing list handed straight to the adapter, so click positions index into it directly,
     * placeholder included at index 0.
     */
    List<VideoCategory> categoryList;
    VideoCategoryAdapter adapter;
    /**
     * Width of one grid cell: the screen width minus 30dp, halved; for example a 1080px screen at
     * density 3 gives (1080 - 90) / 2 = 495px.
     */
    int itemWidth;
    private View loadingLayout;
    private TextView emptyView;
    private UserRequests categoryRequest;
    private boolean isGuest;
    /**
     * Set in onCreateView and checked before visibility-triggered and event-triggered loads so
     * that they don't run before the views exist.
     */
    private boolean isViewCreated;
    /**
     * Makes the visibility-triggered load in setUserVisibleHint happen once per fragment instance.
     */
    private boolean hasLoaded;
    private int fromType;
    /**
     * Read in initData and passed to the adapter as its host, so setParentFragment has to be
     * called before initData runs.
     */
    public Fragment parentFragment;


    /**
     * The arguments bundle is empty, so readArguments finds no "from_info" key and fromType stays
     * 0.
     */
    public static VideoClassifyFragment newInstance() {
        VideoClassifyFragment fragment = new VideoClassifyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            fromType = bundle.getInt("from_info", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isViewCreated = true;
        rootView = inflater.inflate(R.layout.fragment_com_all_rececleview, container, false);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        recyclerView = (PullRefreshLoadRecyclerViewFor5sing) rootView.findViewById(R.id.com_msg_recyclerview);
        loadingLayout = rootView
                .findViewById(R.id.loading_layout);
        rootView.findViewById(R.id.com_title).setVisibility(View.GONE);
        emptyView = (TextView) rootView.findViewById(R.id.com_msg_nodata_img);
        // The empty view is a TextView with a top drawable; the response and error handlers swap
        // that drawable and the text for each state.
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ring_collect_on_data, 0, 0);

    }

    @Override
    protected void initData() {
        super.initData();
        // The EventBus subscription starts here and ends in onDestroy, so events can arrive after
        // onDestroyView while the fragment still exists.
        EventHelper.register(this);
        readArguments();
        setTitleBarVisible(false);
        categoryList = new ArrayList<>();
        categoryRequest = (UserRequests) getHttpManager().createRequest(1);
        // The adapter shares categoryList, so the grid only shows changes to the list after
        // notifyDataSetChanged.
        adapter = new VideoCategoryAdapter(hostActivity, categoryList, 2);
        adapter.setHost(parentFragment);
        recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.setNoMoreHideWhenNoMoreData(true);
        RefreshViewForRing refreshView = new RefreshViewForRing(KGRingApplication.getMyApplication().getApplication().getApplicationContext());
        recyclerView.setRefreshView(refreshView);
        itemWidth = (ScreenUtils.getScreenWidth(KGRingApplication.getMyApplication().getApplication()) - ScreenUtils.dip2px(KGRingApplication.getMyApplication().getApplication(), 30)) / 2;
        // Horizontal space left after two cells, split into three gaps; with the numbers above,
        // (1080 - 990) / 3 = 30px.
        final int itemGap = (DensityUtils.getScreenWidth(KGRingApplication.getMyApplication().getApplication()) - (itemWidth * 2)) / 3;

        recyclerView.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            int spacing = ToolUtils.dip2px(KGRingApplication.getMyApplication().getApplication(), 15);
            int spanCount = 2;
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view); // item position
                // Only the first row (positions 0 and 1) gets top padding, a third of the 15dp
                // spacing: 45 / 3 = 15px at density 3.
                if (position == 1 || position == 0) {
                    outRect.top = spacing / 3;
                }
                // Left-column items (even positions) get a full gap on the left and right-column
                // items get half a gap, because the right-hand gap comes from the space left over
                // in the cell.
                if (position % spanCount == 0) {
                    outRect.left = itemGap;
                } else {
                    outRect.left = itemGap / 2;
                }
                outRect.bottom = spacing;
            }
        });
        rootView.setBackgroundColor(Color.parseColor("#FFFFFF"));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the loading indicator together with the views so that it does not outlive them.
        hideLoading();
    }

    /**
     * Empty or the literal "null" means there is no next page; loadData then starts again from the
     * base URL, and loadMore stops when items already exist.
     */
    String nextPage = "";
    /**
     * 0 until the first accepted response with a category list, which clears the list and adds the
     * placeholder; a refresh sets it back to 0.
     */
    int pageIndex = 0;

    protected void loadData() {
        setLeftIconRes(R.drawable.back);
        setTitle("");
        titleTextView.setTextColor(-1);
        String url = RingUrls.ringShowVideoCategoryList;
        // Falls back to the category list URL when there is no next page, which covers the first
        // load and reloads after a refresh.
        if (TextUtils.isEmpty(nextPage) || nextPage.equals("null")) {
            nextPage = url;
        }
        ComCallback callback = new ComCallback() {
            @Override
            public void onFailure(String message, int statusCode) {
                onCategoryError(statusCode);
            }

            @Override
            public void onResponse(String response) {
                // A successful response is dropped while the host activity is finishing, but a
                // failure always reaches onCategoryError.
                if (!hostActivity.isFinishing()) {
                    VideoClassifyFragment.this.onCategoryResponse(response);
                }
            }
        };
        NetInit.enqueue(NetApi.get(nextPage, callback));
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline it only shows a toast and the empty view stays; when online it
                // shows the grid again and retries from the current nextPage.
                if (!ToolUtils.isNetworkAvailable(hostActivity)) {
                    ToolUtils.showToast(hostActivity, hostActivity.getString(R.string.ringtone_download_failed));
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    loadData();
                }
            }
        });
        adapter.setItemClickListener(this);
        recyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.OnLoadRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerViewFor5sing, RefreshView refreshView) {
                // Clearing nextPage and pageIndex makes the next response replace the list and
                // re-add the placeholder; when offline the refresh header is just reset.
                if (ToolUtils.isNetworkAvailable(getActivity())) {
                    nextPage = "";
                    pageIndex = 0;
                    loadData();
                } else {
                    refreshView.setState(RefreshView.STATE.NORMAL);
                }
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerViewFor5sing, LoadMoreView loadMoreView) {
                loadMore();
            }
        });

    }

    /**
     * When offline, the footer shows a failure only if items are already loaded. When online, it
     * returns if there is no next page and the list is non-empty, so the last page is not fetched
     * twice. With an empty list it still loads from the base URL.
     */
    protected void loadMore() {
        if (!ToolUtils.isNetworkAvailable(getActivity())) {
            if (categoryList.size() != 0) {
                recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
            }
        } else {
            if ((TextUtils.isEmpty(nextPage) || "null".equals(nextPage))
                    && categoryList.size() != 0) {
                return;
            }
            loadData();
        }
    }

    @Override
    protected void onMessage(Message msg) {
    }


    /**
     * Resets the refresh header and loading views before parsing, so a reply that cannot be parsed
     * or is rejected still ends the loading state, and the adapter is notified either way.
     */
    public void onCategoryResponse(String response) {
        if (recyclerView.getRefreshView() != null) {
            recyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
        }
        hideLoading();
        loadingLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        try {
            if (!TextUtils.isEmpty(response)) {
                Type type = new TypeToken<RingBackMusicRespone<VideoCategory.VideoCategoryList>>() {
                }.getType();
                RingBackMusicRespone<VideoCategory.VideoCategoryList> respone = (RingBackMusicRespone<VideoCategory.VideoCategoryList>) HttpRequestHelper.fromJsonType(response, type);
                // Data is used only when the result code equals "000000"; any other code, a null
                // parse result or an exception leaves categoryList as it was.
                if (respone != null && respone.getResCode() != null && respone.getResCode().equals("000000")) {
                    VideoCategory.VideoCategoryList categoryList = respone.getResponse();
                    if (categoryList != null) {
                        if (categoryList.category_list != null) {
                            // The first accepted page replaces the list: the old items are cleared
                            // and the placeholder goes in at index 0 before the real items.
                            if (pageIndex == 0) {
                                this.categoryList.clear();
                                VideoCategory videoCategory = new VideoCategory();
                                videoCategory.list_type = 2;
                                this.categoryList.add(videoCategory);
                                pageIndex++;
                            }
                            if (categoryList.category_list.size() > 0) {
                                this.categoryList.addAll(categoryList.category_list);
                                // nextPage advances only on a non-empty page; its value then
                                // decides whether the footer shows NO_MORE or NORMAL.
                                nextPage = respone.getNextPage();
                                if (TextUtils.isEmpty(nextPage) || nextPage.equals("null")) {
                                    recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                } else {
                                    recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                                }
                            } else {
                                // an empty page ends the list
                                recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                // Size 1 means only the placeholder is present, so the empty
                                // message is shown on top of the grid.
                                if (this.categoryList.size() == 1) {
                                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.default_no_data, 0, 0);
                                    emptyView.setText("空空如也，暂无视频铃声");
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            //没有更多
                            recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                            // The refresh header is detached when the response carries no category
                            // list, and the server message, if any, is shown as a toast.
                            recyclerView.setRefreshView(null);
                            if (respone != null && !TextUtils.isEmpty(respone.getResMsg())) {
                                showToast(respone.getResMsg());
                            }
                            if (this.categoryList != null){
                                if (this.categoryList.size() == 1) {
                                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.default_no_data, 0, 0);
                                    emptyView.setText("空空如也，暂无视频铃声");
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }


                        }
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after every response, including rejected or unparsable ones.
        adapter.notifyDataSetChanged();
    }

    /**
     * Code 0 shows the no-network drawable and text; any other code uses the ErrorHandler message
     * and handling. The empty view replaces the grid only when the list is empty, which also
     * excludes the placeholder. Otherwise, for example when page 2 fails, the loaded items stay
     * and the footer shows LOAD_FAIL so load-more can try again.
     */
    public void onCategoryError(int code) {
        hideLoading();
        loadingLayout.setVisibility(View.GONE);
        if (recyclerView.getRefreshView() != null) {
            recyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
        }
        if (code == 0)  //网络断开
        {
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
            emptyView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
        } else {
            String errorStr = ErrorHandler.getErrorMessage(code, null);
            emptyView.setText(errorStr);
            ErrorHandler.handleError(code);
        }

        if (categoryList != null && categoryList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the event-driven reload so that a NO_MORE or LOAD_FAIL footer from the previous
     * list does not block the new one.
     */
    protected void resetLoadState() {
        if (recyclerView.getRefreshView() != null) {
            recyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
        }
        recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
    }


    @Override
    public void onItemClick(View view, Object viewModel, final int position) {
        // Only clicks on the item_list_video view open a category; other view ids are ignored.
        switch (view.getId()) {
            case R.id.item_list_video:
                reportVideoClick(position);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, Object obj, final int position) {

    }


    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(EventData data) {
        // On value 20 it reloads from the base URL only when the app is not in guest mode and the
        // view exists, clearing the list and showing the loading layout first.
        switch (data.value) {
            case 20:
                isGuest = KGRingApplication.getMyApplication().isGuest();
                if (!isGuest) {
                    if (isViewCreated) {
                        categoryList.clear();
                        nextPage = "";
                        resetLoadState();
                        loadingLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        loadData();
                    }
                }
                break;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
    }

    @Override
    public View getScrollView() {
        // The inner RecyclerView is the scrolling view returned to ScrollHelper.
        return recyclerView.getRecyclerView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only on the first time the fragment becomes visible after its view exists; pages
        // it has never shown make no request.
        if (isVisibleToUser && isViewCreated && !hasLoaded) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadData();
            hasLoaded = true;
        }
    }

    public void setParentFragment(Fragment videoFragment) {
        this.parentFragment = videoFragment;
    }

    public void reportVideoClick(int pos) {
        // pos indexes categoryList directly and passes 8 with the category id as text; the
        // category name goes into the report event's file-size field.
        PageNavigator.openVideoListByClassify(hostActivity, 8, ""+categoryList.get(pos).id);
        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.VIDEO_CATEGORY_ENTER_CLICK).setFileSize(categoryList.get(pos).cname));
    }


}
