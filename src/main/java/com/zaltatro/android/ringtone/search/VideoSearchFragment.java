/*
 * Shows video search results for a keyword in a three-column grid, fetching pages of 30 through
 * SearchApi.searchVideoShows and appending later pages on load-more. The keyword and an optional
 * OutCallUser come in through the arguments set by newInstance, and event-bus events can later
 * swap the keyword, which restarts from page one. pageIndex and dataLoaded are shared by the view
 * setup, the load-more listener, the visibility hint and the event handler to decide which page to
 * request and whether a first load is still due. A tapped item opens a video detail list for an
 * ordinary search, or a per-user video page when an OutCallUser was supplied.
 */
package com.zaltatro.android.ringtone.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.entity.OutCallUser;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.util.HttpUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.LoadingLayout;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;
import com.dalrevan.recyclerview.headfoot.LoadMoreView;
import com.dalrevan.recyclerview.headfoot.RefreshView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoSearchFragment extends Fragment {

    private String keyword;
    private OutCallUser outCallUser;

    VideoSearchAdapter adapter;
    /**
     * Set to true only after a successful load, so a failed first load is retried on the next
     * onViewCreated or visibility change.
     */
    boolean dataLoaded;
    PullRefreshLoadRecyclerViewFor5sing listView;
    /**
     * Last page loaded successfully; load-more asks for pageIndex + 1 and increments it only on
     * success, so a failed load-more retries the same page.
     */
    int pageIndex = 1;
    private LoadingLayout loadingLayout;

    public static VideoSearchFragment newInstance(String keyword) {
        return newInstance(keyword, null);
    }

    /**
     * The argument keys must match those read in loadArguments; the one-argument overload passes a
     * null user, which selects ordinary search mode on click.
     */
    public static VideoSearchFragment newInstance(String keyword, OutCallUser outCallUser) {
        VideoSearchFragment fragment = new VideoSearchFragment();
        Bundle args = new Bundle();
        args.putString("search_text", keyword);
        args.putParcelable("out_call_user_data", outCallUser);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("search_text");
            outCallUser = bundle.getParcelable("out_call_user_data");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregistering in onDestroy, spanning the whole fragment
        // lifetime rather than only the view's.
        EventHelper.register(this);
        loadArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_serach_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (PullRefreshLoadRecyclerViewFor5sing) view.findViewById(R.id.content);
        // Three columns per row.
        listView.getRecyclerView().setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new VideoSearchAdapter(new ArrayList<VideoShow>(), new VideoSearchAdapter.VideoClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FragmentActivity activity = getActivity();
                // Clicks arriving after the activity is gone or finishing are ignored.
                if (activity != null && !activity.isFinishing()) {
                    if (outCallUser == null) {
                        Map<String, String> param = new HashMap<>();
                        param.put("", keyword);
                        param.put("plat", "1");
                        // The URL describes the page after pageIndex with the same page size of 30
                        // that loadSearchResults uses, and is handed to openVideoDetailList
                        // together with the current results.
                        param.put("", String.valueOf(pageIndex + 1));
                        param.put("", String.valueOf(30));
                        String url = HttpUtil.appendSignedQuery(RingUrls.ringShowVideoSearch, param);
                        List<VideoShow> videoShows = adapter.getVideos();
                        // Guards against a stale position that no longer falls inside the current
                        // list.
                        if (position >= 0 && position < videoShows.size()) {
                            VideoShow videoShow = videoShows.get(position);
                            PageNavigator.openVideoDetailList(activity, videoShows, url, position, 0, "");
                            EventReporter.getInstance().report(
                                    new ReportEvent(KGRingApplication.getContext(), TrackEvent.SEARCH_RESULT_VIDEO_TAB_CLICK)
                                            .setKeyword(keyword).setResourceId(videoShow.video_id));
                        }
                    } else {
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CALL_VIDEO_SELECT_CLICK).setEventSource(""));
                        // With an OutCallUser, the click reports a selection event and opens the
                        // per-user page for the clicked video instead of the detail list.
                        PageNavigator.openOutCallCutVideoPageForUser(activity, adapter.getVideos().get(position), outCallUser, "我的-收到的去电");
                    }
                }
            }
        });
        listView.getRecyclerView().setAdapter(adapter);
        // No refresh view is set and onRefresh is empty, so a first-page reload only comes from a
        // tip click, a keyword event or the first load.
        listView.setRefreshView(null);
        listView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.OnLoadRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing for5sing, RefreshView refreshView) {
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing for5sing, LoadMoreView loadMoreView) {
                // The footer shows loading before the request is made; onSuccess or onError moves
                // it to its next state.
                listView.getLoadMoreView().setState(LoadMoreView.STATE.LOADING);
                loadSearchResults(keyword, false);
            }
        });

        // The root of the inflated layout must itself be a LoadingLayout for this cast to succeed.
        loadingLayout = (LoadingLayout) view;
        loadingLayout.setOnTipClickListener(new LoadingLayout.OnTipClickListener() {
            @Override
            public void onTipClick(View v) {
                loadSearchResults(keyword, true);
            }
        });
        loadingLayout.setEmptyText("没有找到相关来电视频，换个关键词试试吧");

        // Skips the request when results were already loaded before this view was created.
        if (!dataLoaded) {
            loadSearchResults(keyword, true);
        }
    }

    /**
     * A refresh requests page 1, puts LoadingLayout into status 3, shows the footer again and
     * starts APM timing; otherwise it requests pageIndex + 1, for example page 4 after two
     * load-mores have taken pageIndex to 3.
     */
    private void loadSearchResults(String keyword, final boolean refresh) {
        int page;
        if (refresh) {
            page = 1;
            loadingLayout.setStatus(3);
            // The footer may have been hidden by an earlier short page, so a new first-page search
            // makes it visible again.
            if (listView.getLoadMoreView() != null)
                listView.getLoadMoreView().setVisibility(View.VISIBLE);
            ApmTracker.getInstance().start(ApmEvent.searchResult, -2L);
        } else {
            page = pageIndex + 1;
        }
        SearchApi.searchVideoShows(keyword, page, 30, new LoadCallback<List<VideoShow>>() {
            @Override
            public void onError(String message, int rspCode) {
                // A failed refresh switches the whole layout to status 2, while a failed load-more
                // only marks the footer and keeps the results already shown.
                if (refresh) {
                    loadingLayout.setStatus(2);
                } else {
                    listView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
                }
                // The failure event is reported only when the network is unavailable.
                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication())) {
                    EventReporter.getInstance().report(
                            new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SEARCH_RESULT_TAB_CLICK).setFailReason(""));
                }
            }

            @Override
            public void onSuccess(List<VideoShow> result) {
                if (refresh) {
                    adapter.setVideos(result);
                    // A first-page result resets the paging count, whatever pages were loaded
                    // before.
                    pageIndex = 1;
                    listView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                    // An empty first page sets LoadingLayout to status 1, any other result to
                    // status 0.
                    if (result.size() == 0) {
                        loadingLayout.setStatus(1);
                    } else {
                        loadingLayout.setStatus(0);
                    }
                    ApmReporter.reportWithInt(ApmEvent.searchResult, 4);
                } else {
                    List<VideoShow> videoShows = adapter.getVideos();
                    // New results are appended to the adapter's current videos and handed back to
                    // the adapter.
                    videoShows.addAll(result);
                    adapter.setVideos(videoShows);
                    pageIndex += 1;
                    // Fewer than 30 results is taken as the last page: with 12 results the footer
                    // is hidden and no further load-more is offered until the next refresh.
                    if (result.size() < 30) {
                        listView.getLoadMoreView().setVisibility(View.INVISIBLE);
                    } else {
                        listView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                    }
                }
                // Passes the fragment's field rather than the keyword parameter, which in every
                // shown call holds the same value.
                adapter.onQueryChanged(VideoSearchFragment.this.keyword);
                dataLoaded = true;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        // Values 7 and 118 carry a new keyword as payload, and value 81 carries a VideoShow whose
        // collect state must be mirrored into the list.
        switch (eventData.value) {
            case 7:
            case 118:
                String keyword = (String) eventData.payload;
                // A null keyword or one equal to the current keyword causes no reload.
                if (keyword != null && !keyword.equals(this.keyword)) {
                    this.keyword = keyword;
                    loadSearchResults(this.keyword, true);
                }
                break;
            case 81:
                VideoShow videoShow = (VideoShow) eventData.payload;
                // Every listed entry with the same video_id takes the new collect_status, then the
                // whole grid is redrawn.
                for (VideoShow show : adapter.getVideos()) {
                    if (videoShow.video_id.equals(show.video_id)) {
                        show.collect_status = videoShow.collect_status;
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A non-null adapter means onViewCreated has run, so the list and LoadingLayout exist; the
        // first page is requested only while nothing has loaded yet.
        if (isVisibleToUser && adapter != null && !dataLoaded) {
            loadSearchResults(keyword, true);
        }
    }
}
