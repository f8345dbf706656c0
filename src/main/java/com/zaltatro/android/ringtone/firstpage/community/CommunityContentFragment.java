/*
 * Shows one tab of a paged community feed that mixes ringtone rows and video rows in a
 * RecyclerView with pull-to-refresh and load-more. requestList picks the feed request by tab
 * index. onSuccess and onError receive the JSON, which parseResponse turns into CommunityList
 * items while also filling the ringtone and video lists handed to detail pages. pageIndex,
 * firstPageIndex and the nextPage cursor are shared by the request, parse and error paths, so any
 * page reset must move them together. Event bus messages and playback callbacks patch single rows
 * in place instead of reloading the list.
 */
package com.zaltatro.android.ringtone.firstpage.community;

import android.animation.ValueAnimator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanbetec.ktv.utils.DateFormatter;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.util.StringUtils;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseShowLoadingReceiverFragment;
import com.zaltatro.android.ringtone.firstpage.community.viewholder.PlayerViewHolder;
import com.zaltatro.android.ringtone.http.api.BasicRequests;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.CommunityList;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.VideoConstant;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.view.RecyclerViewNoBugLinearLayoutManager;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.NumberUtil;
import com.zaltatro.android.ringtone.util.NetworkUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.ShareHelper;
import com.zaltatro.android.ringtone.util.ShareManager;
import com.zaltatro.android.ringtone.util.SignUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.util.VideoLikeHelper;
import com.zaltatro.android.ringtone.widget.view.scrollable.ScrollableContainer;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;
import com.dalrevan.recyclerview.headfoot.LoadMoreView;
import com.dalrevan.recyclerview.headfoot.RefreshView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own listener for feed responses and the ScrollableContainer whose scrollable
 * view is the inner RecyclerView. Rows are drawn by listAdapter from communityList. The two view
 * holder classes below are inner, not static, so they read and write the fragment's list, loading
 * dialog and activity directly.
 */
public class CommunityContentFragment extends BaseShowLoadingReceiverFragment implements HttpRequestHelper.ResponseListener<String>, ScrollableContainer {
    /**
     * Backing list of the adapter, in server order. It is cleared when a first page arrives, with
     * or without data, and only appended to for later pages.
     */
    private List<CommunityList> communityList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    /**
     * Holds the fragment root after onCreateView, but onCreateViewHolder reassigns it to each
     * newly inflated row, so later reads see whichever view was inflated last.
     */
    private View currentItemView;
    private PullRefreshLoadRecyclerViewFor5sing pullRefreshList;
    private BasicRequests videoApi;
    /**
     * Reassigned on each requestList call and passed along to the video detail and video set
     * pages.
     */
    String listTag;
    /**
     * Flat side lists rebuilt by parseResponse. Video items feed the video detail pager, and
     * ringtone items become the playlist handed to ringtone rows and to the ringtone detail page.
     * Both are cleared on the first page and appended to on later pages.
     */
    private ArrayList<VideoShow> videoShowList = new ArrayList<>();
    private ArrayList<Ringtone> ringtoneList = new ArrayList<>();
    /**
     * Paging cursor returned by the server. It is passed back unchanged with the next request and
     * reset to empty by refreshList.
     */
    private String nextPage;
    /**
     * Page number sent with the next request. It starts at firstPageIndex and grows by one after
     * each response that reports a further page. For example, tab 1 sends 1 and then 2, while the
     * other tabs send 0 and then 1.
     */
    private int pageIndex = 0;
    private int pageSize = 30;
    /**
     * Playing id seen by the previous updatePlayingState call, kept so the row that stopped
     * playing can be rebound as well.
     */
    public String lastPlayingId;
    /**
     * Snapshot of the playback service's current name and index, taken before rebinding so every
     * ringtone row compares against the same values.
     */
    private String playingId;
    private int playingPosition;
    private Handler handler = new Handler();
    private View loadingLayout;
    private UserRequests ringtoneApi;
    private View noDataImage;
    private TextView noDataText;
    private int lastVisiblePosition = -1;
    private int lastStatePosition = -1;
    /**
     * Page number that counts as the first page: 1 for tab index 1, 0 otherwise. Comparing
     * pageIndex with it decides whether a response replaces the list, writes the cache, or may
     * fall back to the cache on error.
     */
    private int firstPageIndex = 0;
    /**
     * Per-tab cache file in the app cache directory, named from the tab index so each feed keeps
     * its own copy of the last first page.
     */
    private String cacheFilePath;
    /**
     * Set after the cache has been replayed once, so repeated first-page failures show an error
     * instead of re-adding the cached rows.
     */
    private boolean cacheLoaded;
    /**
     * Lets the first visible moment trigger the initial request, so a tab that is never shown
     * never loads.
     */
    private boolean firstLoad = true;
    private boolean needRefresh;
    private String userId;

    /**
     * Callbacks from ringtone rows. The loading dialog is shown when a row starts work and hidden
     * when it stops, and a play toggle rebinds only the rows whose playing state changed.
     */
    private PlayerViewHolder.PlayStateListener itemActionListener = new PlayerViewHolder.PlayStateListener() {
        @Override
        public void onStart() {
            showLoading("", true);
        }

        @Override
        public void onToggle() {
            updatePlayingState();
        }

        @Override
        public void onStop() {
            hideLoading();
        }
    };

    /**
     * Stores the tab index through setIndex. The index decides which feed is requested, which
     * statistics key is sent and how rows are laid out.
     */
    public static CommunityContentFragment newInstance(int type) {
        CommunityContentFragment fragment = new CommunityContentFragment();
        fragment.setIndex(type);
        return fragment;
    }

    /**
     * Puts the tab index and user id into the arguments. readUserIdArgument later copies the id
     * out, so the user feed request for tab 3 can name whose works to load.
     */
    public static CommunityContentFragment newInstanceWithUser(int type, String userId) {
        CommunityContentFragment fragment = new CommunityContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", type);
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        currentItemView = inflater.inflate(R.layout.ringtone_activity_community_list_content, null);
        setLoadingMode(2);
        return currentItemView;
    }

    @Override
    protected void initViews(View parentView) {
        pullRefreshList = (PullRefreshLoadRecyclerViewFor5sing) parentView.findViewById(R.id.community_list_recyclerview);
        loadingLayout = parentView.findViewById(R.id.loading_layout);
        noDataImage = parentView.findViewById(R.id.no_data_img);
        noDataText = (TextView) parentView.findViewById(R.id.no_data_text);
        // Tapping the empty or error placeholder retries from the first page. It hides the
        // placeholder, shows the loading layout, rewinds pageIndex and requests again; nextPage is
        // left as it was.
        noDataImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noDataImage.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                pageIndex = firstPageIndex;
                requestList();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        EventHelper.register(this);
        cacheFilePath = activity.getCacheDir() + File.separator + "ring_community_" + getIndex() + "_" + "" + ".data";
        // Two request objects come from the shared HTTP manager. videoApi serves tabs 0 to 2, and
        // ringtoneApi serves the user feed and is also handed to every ringtone row.
        videoApi = (BasicRequests) getHttpManager().createRequest(3);
        ringtoneApi = (UserRequests) getHttpManager().createRequest(1);
        RecyclerViewNoBugLinearLayoutManager linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        pullRefreshList.getRecyclerView().setLayoutManager(linearLayoutManager);
        // Fixed size means adapter changes do not resize the RecyclerView itself. Over-scroll is
        // enabled at both ends for the pull gestures.
        pullRefreshList.getRecyclerView().setHasFixedSize(true);
        pullRefreshList.setCanOverBottom(true);
        pullRefreshList.setCanOverTop(true);
        pullRefreshList.setAdapter(listAdapter);
        setRingtoneView(pullRefreshList);
        pullRefreshList.setNoMoreHideWhenNoMoreData(true);
        setStateListener(ShareManager.createSettingStateListener(getActivity()));
        // Moves the loading indicator from the centre to 130 dp below the top. removeRule exists
        // only from API 17, so older devices keep the centre rule while still getting the
        // horizontal rule and the margin. Any failure here is caught and only logged.
        try {
            loadingLayout.setVisibility(View.VISIBLE);
            RelativeLayout rlShow = (RelativeLayout) currentItemView.findViewById(R.id.loading_show);
            RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) rlShow.getLayoutParams();
            if (Build.VERSION.SDK_INT >= 17) {
                rllp.removeRule(RelativeLayout.CENTER_IN_PARENT);
            }
            rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rllp.topMargin = ScreenUtils.dip2px(KGRingApplication.getMyApplication().getApplication(), 130.0f);
            rlShow.setLayoutParams(rllp);
            toggleLoadingAnimation(currentItemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tab 1 counts pages from 1, so both the current and the first page index start there. Tab
        // 3 reads the user id now and then reports a works-shown event.
        if (getIndex() == 1) {
            pageIndex = firstPageIndex = 1;
        } else if (getIndex() == 3) {
            readUserIdArgument();
            String fromType = TextUtils.isEmpty(userId) || TextUtils.isEmpty(KGRingApplication.getMyApplication().getUserId()) || !userId.equals(KGRingApplication.getMyApplication().getUserId()) ? "" : "";
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.USER_WORKS_SHOW).setFromType(fromType));
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, boolean isInit) {
        super.onVisibilityChanged(isVisible, isInit);
        if (isVisible) {
            if (firstLoad) {
                requestList();
                firstLoad = false;
            }
            if (needRefresh) {
                pullRefreshList.autoRefresh();
                needRefresh = false;
            }
        }
    }

    View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores a click that comes within 300 ms of the previous accepted one. For example,
            // taps at 0 ms and 200 ms open one detail page, while a further tap at 350 ms opens
            // another.
            if (System.currentTimeMillis() - lastPlayClickTime < 300) {
                return;
            }
            lastPlayClickTime = System.currentTimeMillis();
            Ringtone model = (Ringtone) v.getTag();
            // The channel passed to the detail page follows the tab: tab 0 gives 1, tab 1 gives 2
            // and tab 2 gives 3. Any other tab, such as the user feed, keeps 0. Each listed tab
            // also records its own click statistic.
            int channel = 0;
            switch (getIndex()) {
                case 0:
                    channel = 1;
                    StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V420_community_followtab_play_click", "");
                    break;
                case 1:
                    channel = 2;
                    StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V420_community_hottab_play_click", "");
                    break;
                case 2:
                    channel = 3;
                    StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V420_community_newtab_play_click", "");
                    break;
            }
            StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V420_community_play_click", "");
            // The detail page receives the whole ringtoneList through the application object so it
            // can move through the same ringtones. The clicked ringtone comes from the view tag
            // set in onBindViewHolder.
            KGRingApplication.getMyApplication().setmDetailRingtoneList(ringtoneList);
            PageNavigator.openRingtoneDetailWithTag(v.getContext(), model, 0, false, channel);
        }
    };

    /**
     * Load-more reuses requestList. The pageIndex and nextPage left by the last successful
     * response select the next page.
     */
    protected void loadMore() {
        requestList();
    }

    private void requestList() {
        // Each request carries pageIndex, pageSize (30), the nextPage cursor and HttpError(1).
        // Code 1 is the tag that onSuccess and onError switch on, so any other code would be
        // ignored by both. A tab index outside 0 to 3 sends nothing.
        switch (getIndex()) {
            case 0:
                videoApi.requestRecommendFeed(pageIndex, pageSize, nextPage, this, new HttpError(1));
                listTag = "";
                break;
            case 1:
                videoApi.requestHotFeed(pageIndex, pageSize, nextPage, this, new HttpError(1));
                listTag = "";
                break;
            case 2:
                videoApi.requestDiyFeed(pageIndex, pageSize, nextPage, this, new HttpError(1));
                listTag = "";
                break;
            case 3:
                listTag = "";
                // Reading again does no harm, because readUserIdArgument keeps an id that is
                // already set.
                readUserIdArgument();
                ringtoneApi.requestUserFeed(userId, pageIndex, pageSize, nextPage, this, new HttpError(1));
                break;
        }
    }

    public void readUserIdArgument() {
        // Copies the user id from the arguments only while the field is empty, so the first
        // non-empty value is kept. Without arguments, userId stays as it is.
        if (getArguments() != null) {
            if (TextUtils.isEmpty(userId)) {
                userId = getArguments().getString("userId", "");
            }
        }
    }

    public void scrollToTop() {
        // Scrolls back to the top after cancelling any earlier animation. Near the top, with the
        // first visible item below 10, it uses the built-in smooth scroll. Farther down it steps
        // the position with a 300 ms linear animator, for example from 40 down to 0, so the time
        // stays 300 ms however far down the list is.
        if (pullRefreshList != null && pullRefreshList.getRecyclerView() != null) {
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) pullRefreshList.getRecyclerView().getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItem < 10) {
                pullRefreshList.getRecyclerView().smoothScrollToPosition(0);
            } else {
                scrollAnimator = ValueAnimator.ofInt(firstVisibleItem, 0);
                scrollAnimator.setInterpolator(LINEAR_INTERPOLATOR);
                scrollAnimator.setDuration(300);
                scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        pullRefreshList.getRecyclerView().scrollToPosition((Integer) animation.getAnimatedValue());
                    }
                });
                scrollAnimator.start();
            }
        }
    }

    /**
     * Kept as a field so scrollToTop and onDestroy can cancel a running scroll. lastPlayClickTime
     * backs the click debounce in playClickListener.
     */
    private ValueAnimator scrollAnimator;
    private long lastPlayClickTime;
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    @Override
    public View getScrollableView() {
        if (pullRefreshList != null) {
            return pullRefreshList.getRecyclerView();
        }
        return null;
    }

    @Override
    public void onSuccess(String json, HttpError httpError) {
        switch (httpError.code) {
            case 1:
                loadingLayout.setVisibility(View.GONE);
                noDataImage.setVisibility(View.GONE);
                toggleLoadingAnimation(currentItemView);
                if (pullRefreshList.getRefreshView() != null) {
                    pullRefreshList.getRefreshView().setState(RefreshView.STATE.NORMAL);
                }
                try {
                    RingBackMusicRespone<List<CommunityList>> respone = parseResponse(json);
                    if (respone != null && respone.getResponse() != null) {
                        List<CommunityList> response = respone.getResponse();
                        boolean hasData = false;
                        if (response != null && response.size() > 0) {
                            hasData = true;
                        }
                        // A first page with data replaces the list. Except on the user feed, it
                        // also overwrites the cache file with the raw JSON. Later pages only
                        // append.
                        if (hasData) {
                            if (pageIndex == firstPageIndex) {
                                if (getIndex() != 3) {
                                    ToolUtils.writeFile(cacheFilePath, json);
                                }
                                communityList.clear();
                            }
                            communityList.addAll(response);
                        } else {
                            // An empty first page clears the list and shows the empty placeholder.
                            // An empty later page leaves the list unchanged.
                            if (pageIndex == firstPageIndex) {
                                communityList.clear();
                                noDataText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ring_collect_on_data, 0, 0);
                                noDataText.setText("");
                                noDataImage.setVisibility(View.VISIBLE);
                            }
                        }
                        // The cursor is replaced on each parsed response. An empty cursor, or the
                        // text null, means no further page, so the footer shows no more and
                        // pageIndex stays. Otherwise pageIndex advances by one, for example 0 to
                        // 1, ready for load-more.
                        nextPage = respone.getNextPage();
                        if (TextUtils.isEmpty(nextPage) || nextPage.equals("null")) {
                            //没有更多了
                            pullRefreshList.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                        } else {
                            pageIndex++;
                            pullRefreshList.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty list forces the no-more footer even if the server reported another
                // page. This also covers a response that failed to parse.
                if (communityList.size() == 0) {
                    pullRefreshList.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                }
                notifyAdapterChanged();
                break;
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg, HttpError httpError) {
        switch (httpError.code) {
            case 1:
                loadingLayout.setVisibility(View.GONE);
                toggleLoadingAnimation(currentItemView);
                noDataImage.setVisibility(View.GONE);
                String cacheData = "";
                // The cache is consulted only for the first page of tabs other than 3. A missing
                // file leaves cacheData empty, and the method falls through to the normal error
                // display.
                if (getIndex() != 3 && pageIndex == firstPageIndex) {
                    File f = new File(cacheFilePath);
                    if (f.isFile()) {
                        cacheData = ToolUtils.readFile(cacheFilePath);
                    }
                }
                if (!TextUtils.isEmpty(cacheData)) {
                    // The first fallback replays the cached JSON through onSuccess, so rows,
                    // paging and footer update as they do for live data. Because cacheLoaded is
                    // set afterwards, later failures only show the error toast and rebind, keeping
                    // the rows already shown.
                    if (!cacheLoaded) {
                        onSuccess(cacheData, new HttpError(1));
                        cacheLoaded = true;
                    } else {
                        showLoadError(errorCode);
                        notifyAdapterChanged();
                    }
                    return;
                }
                // The placeholder is shown only when nothing is listed, so a failed load-more
                // keeps the existing rows visible.
                if (communityList == null || communityList.size() == 0) {
                    noDataImage.setVisibility(View.VISIBLE);
                }
                // Error code 3 gets the no-network image and text. Any other code gets only the
                // message mapped by ErrorHandler.
                switch (errorCode) {
                    case 3:
                        noDataText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                        noDataText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
                        break;
                    default:
                        String showErrorMsg = ErrorHandler.getErrorMessage(errorCode, null);
                        noDataText.setText(showErrorMsg);
                        break;
                }
                showLoadError(errorCode);
                notifyAdapterChanged();
                break;
        }
    }

    /**
     * Resets the refresh header and shows the error toast. The load-more footer switches to its
     * failed state only when the failed request was for a later page.
     */
    private void showLoadError(int errorCode) {
        if (pullRefreshList.getRefreshView() != null) {
            pullRefreshList.getRefreshView().setState(RefreshView.STATE.NORMAL);
        }
        ErrorHandler.showErrorToast(errorCode);
        if (pageIndex != firstPageIndex) {
            pullRefreshList.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
        }
    }

    /**
     * Pull-to-refresh restarts paging from firstPageIndex with an empty cursor. Offline it sends
     * nothing. After one second it resets the header and shows a toast, but the toast appears only
     * if the fragment is still added, since getString needs an attached fragment.
     */
    private void refreshList() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            pageIndex = firstPageIndex;
            nextPage = "";
            requestList();
        } else {
            currentItemView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pullRefreshList.getRefreshView() != null) {
                        pullRefreshList.getRefreshView().setState(RefreshView.STATE.NORMAL);
                    }
                    if (isAdded()) {
                        ToastUtil.showToast(getContext(), getString(R.string.no_net));
                    }
                }
            }, 1000);
        }
    }

    private void notifyAdapterChanged() {
        // Takes the playback snapshot before a full rebind, so every row bound in this pass
        // compares against the same playing state.
        playingId = PlaybackServiceUtil.getPlayName();
        playingPosition = PlaybackServiceUtil.getPlayIndex();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void updatePlayingState() {
        // Updates rows with partial changes. Only ringtone rows whose id equals the current or the
        // previous playing id are notified, with the id as payload. For example, when playback
        // moves from A to B, rows A and B are rebound and row A loses its playing state. Saving
        // playingId as lastPlayingId at the end lets the next call reach the row that stops.
        playingId = PlaybackServiceUtil.getPlayName();
        playingPosition = PlaybackServiceUtil.getPlayIndex();
        if (listAdapter != null) {
            for (int i = 0; i < communityList.size(); i++) {
                if (communityList.get(i).ring_type == 1) {
                    Ringtone model = communityList.get(i).ringTone;
                    if (model.getId() != null && model.getId().equals(playingId)) {
                        listAdapter.notifyItemChanged(i, model.getId());
                    } else if (model.getId() != null && model.getId().equals(lastPlayingId)) {
                        listAdapter.notifyItemChanged(i, model.getId());
                    }
                }
            }
        }
        lastPlayingId = playingId;
    }

    @Override
    protected void onPageShow() {
        super.onPageShow();
        updatePlayingState();
    }

    @Override
    protected void onPageHide() {
        // Hiding the page also syncs the playing state, guarded on the adapter.
        if (listAdapter != null) {
            updatePlayingState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The playing state is synced on resume only when isHelperActive reports true.
        if (isHelperActive()) {
            updatePlayingState();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the event bus registration made in initData. It also cancels any
        // running scroll animation so its listener no longer moves the list.
        super.onDestroy();
        EventHelper.unregister(this);
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            // Value 66 copies the comment count, setting times, thumb data and follow flag from
            // the payload ringtone onto the matching ringtone row.
            case 66:
                Ringtone ringtoneLike = (Ringtone) event.payload;
                if (ringtoneLike != null) {
                    for (int i = 0; i < communityList.size(); i++) {
                        Ringtone model = communityList.get(i).ringTone;
                        // The null check on the model matters here: type 1 items whose info failed
                        // to parse keep a null ringTone.
                        if (communityList.get(i).ring_type == 1 && model != null && model.getId() != null && model.getId().equals(ringtoneLike.getId())) {
                            model.comment = ringtoneLike.comment;
                            model.settingtimes = ringtoneLike.settingtimes;
                            model.setThumb(ringtoneLike.getThumb());
                            model.setIs_thumb(ringtoneLike.getIs_thumb());
                            model.is_noticed = ringtoneLike.is_noticed;
                            listAdapter.notifyItemChanged(i, model.getId());
                            break;
                        }
                    }
                }
                break;
            // Value 67 copies only the setting times onto the matching ringtone row.
            case 67:
                Ringtone ringtoneDisLike = (Ringtone) event.payload;
                if (ringtoneDisLike != null) {
                    for (int i = 0; i < communityList.size(); i++) {
                        if (communityList.get(i).ring_type == 1) {
                            Ringtone model = communityList.get(i).ringTone;
                            if (model.getId() != null && model.getId().equals(ringtoneDisLike.getId())) {
                                model.settingtimes = ringtoneDisLike.settingtimes;
                                listAdapter.notifyItemChanged(i, model.getId());
                                break;
                            }
                        }
                    }
                }
                break;
            // Value 72 raises the matching video's set count by one locally rather than copying
            // it, so 7 becomes 8.
            case 72:
                VideoShow videoShowSet = (VideoShow) event.payload;
                if (videoShowSet != null) {
                    for (int i = 0; i < communityList.size(); i++) {
                        if (communityList.get(i).ring_type == 2) {
                            VideoShow videoShowVideo = communityList.get(i).videoShow;
                            if (videoShowVideo.video_id != null && videoShowVideo.video_id.equals(videoShowSet.video_id)) {
                                videoShowVideo.set_cnt++;
                                listAdapter.notifyItemChanged(i, videoShowVideo.video_id);
                                break;
                            }
                        }
                    }
                }
                break;
            // Value 99 copies the like count, set count and comment count from the payload video
            // onto the matching video row.
            case 99:
                VideoShow videoShow = (VideoShow) event.payload;
                if (videoShow != null) {
                    for (int i = 0; i < communityList.size(); i++) {
                        if (communityList.get(i).ring_type == 2) {
                            VideoShow videoShowVideo = communityList.get(i).videoShow;
                            if (videoShowVideo.video_id != null && videoShowVideo.video_id.equals(videoShow.video_id)) {
                                videoShowVideo.like_cnt = videoShow.like_cnt;
                                videoShowVideo.set_cnt = videoShow.set_cnt++;
                                videoShowVideo.comment_count = videoShow.comment_count;
                                listAdapter.notifyItemChanged(i, videoShowVideo.video_id);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Turns the raw feed JSON into a response whose list holds one CommunityList per entry of
     * response.diy_ring_list, in order. Only the success code fills the list, the default picture
     * url and the cursor. Any other code, or an exception, returns the object without a list,
     * which onSuccess then skips.
     */
    private RingBackMusicRespone<List<CommunityList>> parseResponse(String json) {
        RingBackMusicRespone<List<CommunityList>> respone = new RingBackMusicRespone<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String resCode = jsonObject.optString("resCode");
            respone.setResCode(resCode);
            if (TextUtils.equals(resCode, "000000")) {
                String responseData = jsonObject.optString("response");
                respone.setDefaultPicUrl(jsonObject.optString("defaultPicUrl"));
                respone.setNextPage(jsonObject.optString("nextPage"));
                // On the first page the side lists are cleared before new items are added, so
                // parsing must run before onSuccess advances pageIndex.
                if (pageIndex == firstPageIndex) {
                    videoShowList.clear();
                    ringtoneList.clear();
                }
                // The response field is read as text and parsed again as an object. An empty value
                // leaves the list unset.
                if (!TextUtils.isEmpty(responseData)) {
                    JSONArray array = new JSONObject(responseData).optJSONArray("diy_ring_list");
                    List<CommunityList> list = new ArrayList<>();
                    if (array != null) {
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject itemObject = array.optJSONObject(i);
                            CommunityList item = new CommunityList();
                            // Each item keeps its type and its raw info text. Type 1 info is
                            // parsed as RankInfo and converted to a Ringtone, and type 2 info is
                            // parsed as a VideoShow. Items of any other type get neither, yet
                            // every item is still added to the list. A null RankInfo leaves
                            // ringTone null and adds nothing to ringtoneList.
                            item.ring_type = itemObject.optInt("ring_type");
                            item.info = itemObject.optString("info");
                            if (item.ring_type == 1) {
                                RankInfo rankInfo = HttpRequestHelper.fromJson(item.info, RankInfo.class);
                                if (rankInfo != null) {
                                    item.ringTone = RankInfo.toRintone(rankInfo);
                                    ringtoneList.add(item.ringTone);
                                }
                            } else if (item.ring_type == 2) {
                                item.videoShow = HttpRequestHelper.fromJson(item.info, VideoShow.class);
                                videoShowList.add(item.videoShow);
                            }
                            list.add(item);
                        }
                    }
                    respone.setResponse(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return respone;
    }

    private PullRefreshLoadRecyclerViewFor5sing.PullRefreshAdapter listAdapter = new PullRefreshLoadRecyclerViewFor5sing.PullRefreshAdapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemViewType(int position) {
            if (communityList.get(position).ring_type == 1) {
                return 1;
            } else if (communityList.get(position).ring_type == 2) {
                return 2;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RingtoneViewHolder passes ringtoneApi to its base class, so the request object is
            // created here if holders are requested before initData has set it.
            if (ringtoneApi == null) {
                ringtoneApi = (UserRequests) getHttpManager().createRequest(1);
            }
            RecyclerView.ViewHolder viewHolder = null;
            // Each new row view is also stored in currentItemView, which the VideoViewHolder
            // constructor reads for most of its child views.
            if (viewType == 1) {
                currentItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_activity_community_list_content_item, parent, false);
                viewHolder = new RingtoneViewHolder(currentItemView, viewType);
            } else if (viewType == 2) {
                currentItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_activity_community_list_video_content_item, parent, false);
                viewHolder = new VideoViewHolder(currentItemView, viewType);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Ringtone rows get the tab index, the shared playlist with the playing snapshot, and
            // the handler. The row then binds the model and tags three views with it, so
            // playClickListener can find the clicked ringtone.
            final int ringType = getItemViewType(position);
            if (ringType == 1) {
                Ringtone model = communityList.get(position).ringTone;
                if (holder instanceof RingtoneViewHolder) {
                    RingtoneViewHolder ringtoneViewHolder = (RingtoneViewHolder) holder;
                    ringtoneViewHolder.setTabIndex(getIndex());
                    ringtoneViewHolder.setPlaylist(ringtoneList, playingId, playingPosition);
                    ringtoneViewHolder.setHandler(handler);
                    if (model != null) {
                        ringtoneViewHolder.bindRingtone(model);
                        ringtoneViewHolder.itemView.setTag(model);
                        ringtoneViewHolder.contentLayout.setTag(model);
                        ringtoneViewHolder.infoLayout.setTag(model);
                        // The follow button is hidden in three cases: on tab 0 for an author
                        // already followed, on the user feed, and on the signed-in user's own
                        // ringtone. By operator precedence the condition reads as (tab 0 and
                        // followed) or tab 3 or own.
                        if (getIndex() == 0 && model.is_noticed == 1 || getIndex() == 3 || model.getDiy_user_id() != null && model.getDiy_user_id().equals(KGRingApplication.getMyApplication().getUserId())) {
                            ringtoneViewHolder.noticeLayout.setVisibility(View.GONE);
                        } else {
                            ringtoneViewHolder.noticeLayout.setVisibility(View.VISIBLE);
                        }
                        String describe = model.getName();
                        // Titles longer than 34 characters are cut to 32 plus an ellipsis, so a
                        // 40-character name becomes 35 characters. A 34-character name is kept
                        // whole.
                        if (describe != null && describe.length() > 34) {
                            describe = describe.substring(0, 32) + "...";
                        }
                        // Tab 1 hides the time on both row kinds.
                        if (getIndex() == 1) {
                            ringtoneViewHolder.timeText.setVisibility(View.GONE);
                        } else {
                            ringtoneViewHolder.timeText.setVisibility(View.VISIBLE);
                        }
                        ringtoneViewHolder.titleText.setText(describe);
                        ringtoneViewHolder.listenerCountText.setText(NumberUtil.formatCount(model.getmListenNums()));
                    }
                }
            } else if (ringType == 2) {
                if (holder instanceof VideoViewHolder) {
                    VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                    final VideoShow currentVideo = communityList.get(position).videoShow;
                    if (currentVideo == null) {
                        return;
                    }
                    // The cover comes from the first source available. The animated preview is
                    // used when present. Otherwise the cover url is loaded, cropped, with a
                    // placeholder and source-data disk caching. Failing both, a url containing no
                    // http is loaded as a local file.
                    if (!TextUtils.isEmpty(currentVideo.video_gif)) {
                        ImageLoader.loadImage(communityList.get(position).videoShow.video_gif, videoViewHolder.videoCover, R.drawable.ktv_pic_loading);
                    } else {
                        if (TextUtils.isEmpty(communityList.get(position).videoShow.cover_url)) {
                            if (!communityList.get(position).videoShow.url.contains("http")) {
                                Glide.with(activity).load(Uri.fromFile(new File(communityList.get(position).videoShow.url))).into(videoViewHolder.videoCover);
                            }
                        } else {
                            Glide.with(activity).load(communityList.get(position).videoShow.cover_url).centerCrop()
                                    .placeholder(R.drawable.ktv_pic_loading).diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .into(videoViewHolder.videoCover);
                        }
                    }
                    if (currentVideo.account != null) {
                        ImageView imageView = videoViewHolder.userIcon;
                        ImageLoader.loadCircleImage(currentVideo.account.getImage_url(), imageView, imageView.getResources().getColor(R.color.space_hear_board), R.drawable.pic_userhead_loading);
                        // Same follow-button visibility rules as for ringtone rows, applied to the
                        // video author.
                        if (getIndex() == 0 && currentVideo.account.getIs_noticed() == 1 || getIndex() == 3 || currentVideo.account.getUser_id() != null && currentVideo.account.getUser_id().equals(KGRingApplication.getMyApplication().getUserId())) {
                            videoViewHolder.noticeLayout.setVisibility(View.GONE);
                        } else {
                            videoViewHolder.noticeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    videoViewHolder.videoName.setText(currentVideo.content);
                    if (TextUtils.isEmpty(currentVideo.remarks)) {
                        videoViewHolder.videoDescribe.setVisibility(View.GONE);
                    } else {
                        videoViewHolder.videoDescribe.setVisibility(View.VISIBLE);
                        videoViewHolder.videoDescribe.setText(currentVideo.remarks);
                    }
                    videoViewHolder.userName.setText(currentVideo.account != null ? currentVideo.account.getNickname() : "");
                    if (getIndex() == 1) {
                        videoViewHolder.videoTime.setVisibility(View.GONE);
                    } else {
                        videoViewHolder.videoTime.setVisibility(View.VISIBLE);
                    }
                    // published_at is in seconds, so it is multiplied by 1000 as a long; for
                    // example, 60 becomes 60000 ms. The long multiplication keeps present-day
                    // epoch seconds from overflowing an int.
                    videoViewHolder.videoTime.setText(DateFormatter.formatSmartTime(new Date(currentVideo.published_at * 1000L)));
                    videoViewHolder.playIcon.setImageResource(R.drawable.video_diy_list_icon_play);
                    if (currentVideo.is_like == 1) {
                        videoViewHolder.likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.community_praise_on, 0, 0, 0);
                    } else {
                        videoViewHolder.likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.community_praise_off, 0, 0, 0);
                    }
                    // Follow button style has three cases. A mutual follow shows the mutual icon
                    // on the followed background. A one-way follow hides the icon and selects the
                    // text. Not followed shows the add icon on the green background.
                    // refreshNoticeView repeats the same rules for a row that is already bound.
                    if (currentVideo.account != null && currentVideo.account.getIs_noticed() == 1) {
                        //已关注显示
                        if (currentVideo.account.is_fans == 1) {
                            videoViewHolder.noticeLayout.setBackgroundResource(R.drawable.shape_notice_all_bg);
                            videoViewHolder.noticeText.setSelected(false);
                            videoViewHolder.noticeText.setText("");
                            videoViewHolder.noticeIcon.setVisibility(View.VISIBLE);
                            videoViewHolder.noticeText.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.white));
                            videoViewHolder.noticeIcon.setImageResource(R.drawable.button_attention_each);
                        } else {
                            videoViewHolder.noticeText.setText("");
                            videoViewHolder.noticeText.setSelected(true);
                            videoViewHolder.noticeText.setTextColor(0xFFFFFFFF);
                            videoViewHolder.noticeIcon.setVisibility(View.GONE);
                            videoViewHolder.noticeLayout.setBackgroundResource(R.drawable.shape_notice_all_bg);
                        }
                    } else {
                        videoViewHolder.noticeText.setSelected(false);
                        videoViewHolder.noticeText.setText("");
                        videoViewHolder.noticeIcon.setVisibility(View.VISIBLE);
                        videoViewHolder.noticeText.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.white));
                        videoViewHolder.noticeIcon.setImageResource(R.drawable.button_attention_add);
                        videoViewHolder.noticeLayout.setBackgroundResource(R.drawable.shape_green_all_bg);
                    }
                    // Counts of 10000 or more take the formatted branch with the value in
                    // ten-thousands, so 25000 passes 2.5. Smaller counts are shown as plain
                    // numbers, such as 9999. The same rule is applied to likes, sets and comments
                    // below.
                    int playCount = currentVideo.play_cnt;
                    if (playCount / 10000 > 0) {
                        videoViewHolder.playCountText.setText(String.format("", playCount / 10000.0f));
                    } else {
                        videoViewHolder.playCountText.setText(String.valueOf(playCount));
                    }
                    int thumpCount = currentVideo.like_cnt;
                    if (thumpCount / 10000 > 0) {
                        videoViewHolder.likeText.setText(String.format("", thumpCount / 10000.0f));
                    } else {
                        videoViewHolder.likeText.setText(String.valueOf(thumpCount));
                    }
                    int settingTimes = currentVideo.set_cnt;
                    if (settingTimes / 10000 > 0) {
                        videoViewHolder.setCountText.setText(String.format("", settingTimes / 10000.0f));
                    } else {
                        videoViewHolder.setCountText.setText(String.valueOf(settingTimes));
                    }
                    int commentCount = currentVideo.comment_count;
                    if (commentCount / 10000 > 0) {
                        videoViewHolder.commentText.setText(String.format("", commentCount / 10000.0f));
                    } else {
                        videoViewHolder.commentText.setText(String.valueOf(commentCount));
                    }
                    // Click handlers are rebound on each bind and capture this row's VideoShow and
                    // adapter position. The position is used later to find the row in
                    // communityList and on screen.
                    final VideoShow videoShow = communityList.get(position).videoShow;
                    videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the video pager at this video's index in videoShowList, found
                            // by id; if no id matches, nothing opens. The from type is -7 only on
                            // tab 0 for signed-in users, and -5 otherwise.
                            for (int i = 0; i < videoShowList.size(); i++) {
                                if (videoShowList.get(i).video_id.equals(videoShow.video_id)) {
                                    int fromType = -7;
                                    if (getIndex() != 0 || KGRingApplication.getMyApplication().isGuest()) {
                                        fromType = -5;
                                    }
                                    PageNavigator.openVideoDetailListWithComments(activity, fromType, videoShowList, nextPage, i, 0, 0, listTag);
                                    break;
                                }
                            }
                        }
                    });
                    // The avatar opens the author's space page when the author is known.
                    videoViewHolder.userIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (videoShow.account != null) {
                                PageNavigator.openSpacePage(activity, videoShow.account.getUser_id(), false);
                            }
                        }
                    });
                    final VideoViewHolder finalVideoViewHolder = (VideoViewHolder) holder;
                    videoViewHolder.noticeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Guests are sent to the check page instead of following. Otherwise
                            // the current follow flag picks follow or unfollow.
                            if (KGRingApplication.getMyApplication().isGuest()) {
                                PageNavigator.openCheckPage(activity, 0, false, false);
                            } else if (videoShow.account != null) {
                                if (videoShow.account.getIs_noticed() == 0) {
                                    finalVideoViewHolder.followUser(videoShow, position);
                                } else {
                                    finalVideoViewHolder.unfollowUser(videoShow, position);
                                }
                            }
                        }
                    });
                    videoViewHolder.likeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (KGRingApplication.getMyApplication().isGuest()) {
                                PageNavigator.openCheckPage(activity, 0, false, false);
                            } else {
                                if (videoShow == null) {
                                    return;
                                }
                                // Videos with status -1 or 2 only show a toast. Other videos
                                // toggle the like, passing true when the video is not yet liked.
                                if (videoShow.status == -1) {
                                    ToastUtil.showShortToast(activity, "");
                                } else if (videoShow.status == 2) {
                                    ToastUtil.showShortToast(activity, "");
                                } else {
                                    if (videoShow.is_like == 0) {
                                        finalVideoViewHolder.likeVideo(videoShow, position, true);
                                    } else {
                                        finalVideoViewHolder.likeVideo(videoShow, position, false);
                                    }
                                }
                            }
                        }
                    });
                    videoViewHolder.setCountText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An empty url is first filled from video_url. If it is still empty
                            // and the id is usable, the url is fetched, but only when both hash
                            // and id are present, and loadVideoUrl opens the set page itself.
                            // Otherwise the set page opens directly. Any exception is only logged.
                            try {
                                if (TextUtils.isEmpty(videoShow.url)) {
                                    videoShow.url = videoShow.video_url;
                                }
                                if (TextUtils.isEmpty(videoShow.url) && VideoConstant.isVideoIdCanUse(videoShow)) {
                                    if (!TextUtils.isEmpty(videoShow.video_hash) && !TextUtils.isEmpty(videoShow.video_id)) {
                                        finalVideoViewHolder.loadVideoUrl(videoShow);
                                    }
                                } else {
                                    PageNavigator.openVideoSetPage(activity, videoShow, listTag);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    videoViewHolder.shareText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sharing is refused with a toast for status 0, -1 and 2. Any other
                            // status opens the share dialog.
                            if (videoShow.status == 0) {
                                ToastUtil.showShortToast(activity, "");
                            } else if (videoShow.status == -1) {
                                ToastUtil.showShortToast(activity, "");
                            } else if (videoShow.status == 2) {
                                ToastUtil.showShortToast(activity, "");
                            } else {
                                finalVideoViewHolder.shareVideo(false, videoShow, position, "");
                            }
                        }
                    });
                    videoViewHolder.commentText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the same pager as a row click, found the same way, but passes
                            // -5 as the from type and 1 where a row click passes 0.
                            for (int i = 0; i < videoShowList.size(); i++) {
                                if (videoShowList.get(i).video_id.equals(videoShow.video_id)) {
                                    PageNavigator.openVideoDetailListWithComments(activity, -5, videoShowList, nextPage, i, 0, 1, listTag);
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return communityList.size();
        }

        // Pull-to-refresh and load-more gestures from the list view route to refreshList and
        // loadMore.
        @Override
        public void onRefresh(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerViewFor5sing, RefreshView refreshView) {
            refreshList();
        }

        @Override
        public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerViewFor5sing, LoadMoreView loadMoreView) {
            loadMore();
        }
    };

    /**
     * Video row holder. Because it is inner, its network helpers update communityList, the loading
     * dialog and the visible row directly.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public int position;
        public View itemView;
        public RelativeLayout videoRootLayout;
        public RoundedImageView userIcon;
        public TextView userName;
        public TextView videoTime;
        public TextView videoDescribe;
        public ImageView videoCover;
        public TextView videoName;
        public TextView playCountText;
        public TextView noticeText;
        public RelativeLayout noticeLayout;
        public ImageView noticeIcon;
        public TextView likeText;
        public TextView commentText;
        public TextView setCountText;
        public TextView shareText;
        public ImageView playIcon;

        public VideoViewHolder(View itemView, int viewType) {
            super(itemView);
            // position holds the view type passed in, not an adapter position.
            this.position = viewType;
            this.itemView = itemView;
            if (viewType == 2) {
                videoRootLayout = (RelativeLayout) itemView.findViewById(R.id.video_view_rl);
                userIcon = (RoundedImageView) itemView.findViewById(R.id.video_user_icon);
                userName = (TextView) itemView.findViewById(R.id.video_user_name);
                videoTime = (TextView) itemView.findViewById(R.id.video_time);
                videoDescribe = (TextView) itemView.findViewById(R.id.video_describe);
                // From here on, views are looked up in currentItemView, which onCreateViewHolder
                // set to this same row just before constructing the holder.
                videoCover = (ImageView) currentItemView.findViewById(R.id.video_img);
                videoName = (TextView) currentItemView.findViewById(R.id.tv_video_name);
                playCountText = (TextView) currentItemView.findViewById(R.id.tv_num);
                noticeText = (TextView) currentItemView.findViewById(R.id.ringtone_notice);
                noticeLayout = (RelativeLayout) currentItemView.findViewById(R.id.notice_rl);
                noticeIcon = (ImageView) currentItemView.findViewById(R.id.community_notice);
                likeText = (TextView) currentItemView.findViewById(R.id.video_like);
                commentText = (TextView) currentItemView.findViewById(R.id.video_message);
                setCountText = (TextView) currentItemView.findViewById(R.id.video_set);
                shareText = (TextView) currentItemView.findViewById(R.id.video_share);
                playIcon = (ImageView) currentItemView.findViewById(R.id.play_iv);
            }
        }

        /**
         * Follows the video's author. It builds params with the author id and a dateline in
         * seconds, and hands the map to SignUtils before token is put, so token is not among the
         * fields passed for signing. It then posts the request, with the loading dialog shown
         * until a callback hides it.
         */
        private void followUser(final VideoShow videoShow, final int position) {
            Map<String, String> params = new HashMap<>();
            params.put("noticeId", videoShow.account.getUser_id());
            params.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
            String sign = SignUtils.signParams(params);
            params.put("token", sign);
            String url = RingUrls.userNoticeAdd;
            showLoading("", true);
            NetInit.enqueue(NetApi.postJson(url, params, new ComCallback() {

                @Override
                public void onResponse(String response) {
                    try {
                        hideLoading();
                        RingBackMusicRespone<Object> ringBackMusicRespone = HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<Object>>() {
                        }.getType());
                        // When the response parses, its message is toasted, and a non-success code
                        // stops here with the follow flag unchanged.
                        if (ringBackMusicRespone != null) {
                            showToast(ringBackMusicRespone.getResMsg());
                            if (!ringBackMusicRespone.getResCode().equals("000000")) {
                                return;
                            }
                        }
                        // On success the list model is marked followed and the row restyled. A
                        // follow event is then reported with the video id, its recommend info, and
                        // the user id joined by a colon to the other account id, which is encoded
                        // when non-empty.
                        communityList.get(position).videoShow.account.setIs_noticed(1);
                        String userId = "";
                        String kugouId = "";
                        refreshNoticeView(videoShow, position);
                        if (communityList.get(position).videoShow.account != null) {
                            userId = communityList.get(position).videoShow.account.getUser_id();
                            kugouId = communityList.get(position).videoShow.account.kugou_id;
                            if (!StringUtils.isEmptyOrNull(kugouId)) {
                                kugouId = AccountCodec.encode(kugouId);
                            }
                        }
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.FOLLOW_USER)
                                .setIntVar1(communityList.get(position).videoShow.video_id)
                                .setStringVar4(communityList.get(position).videoShow.getRecommendInfo())
                                .setStringVar1(userId + ":" + kugouId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg, int errorCode) {
                    // Failures toast the message when there is one, and otherwise the text mapped
                    // from the error code.
                    hideLoading();
                    if (msg != null) {
                        showToast(msg);
                    } else {
                        ErrorHandler.showErrorToast(errorCode);
                    }
                }
            }));
        }

        /**
         * Unfollows against the delete url. The loading dialog is shown with false here instead of
         * true, and an empty response changes nothing.
         */
        private void unfollowUser(final VideoShow videoShow, final int position) {
            Map<String, String> params = new HashMap<>();
            params.put("noticeId", videoShow.account.getUser_id());
            params.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
            String sign = SignUtils.signParams(params);
            params.put("token", sign);
            String url = RingUrls.userNoticeDelete;
            showLoading("", false);
            NetInit.enqueue(NetApi.postJson(url, params, new ComCallback() {

                @Override
                public void onResponse(String response) {
                    try {
                        hideLoading();
                        if (!TextUtils.isEmpty(response)) {
                            RingBackMusicRespone<Object> ringBackMusicRespone = HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<Object>>() {
                            }.getType());
                            if (ringBackMusicRespone != null) {
                                showToast(ringBackMusicRespone.getResMsg());
                                if (!ringBackMusicRespone.getResCode().equals("000000")) {
                                    return;
                                }
                            }
                            // Success records a statistic, clears the follow flag in the list
                            // model and restyles the row.
                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V398_follow_success_click");
                            communityList.get(position).videoShow.account.setIs_noticed(0);
                            refreshNoticeView(videoShow, position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg, int errorCode) {
                    hideLoading();
                    if (msg != null) {
                        showToast(msg);
                    } else {
                        ErrorHandler.showErrorToast(errorCode);
                    }
                }
            }));
        }

        /**
         * Restyles the follow button of a row that is on screen. findViewByPosition returns null
         * for rows not laid out; in that case only the list model has changed, and the next bind
         * shows the new state.
         */
        public void refreshNoticeView(VideoShow videoShow, final int position) {
            View itemView = ((LinearLayoutManager) pullRefreshList.getRecyclerView().getLayoutManager()).findViewByPosition(position);
            if (itemView == null) {
                return;
            }
            VideoViewHolder videoViewHolder = (VideoViewHolder) pullRefreshList.getRecyclerView().getChildViewHolder(itemView);
            if (videoShow.account.getIs_noticed() == 1) {
                //已关注显示
                if (videoShow.account.is_fans == 1) {
                    videoViewHolder.noticeLayout.setBackgroundResource(R.drawable.shape_notice_all_bg);
                    videoViewHolder.noticeText.setSelected(false);
                    videoViewHolder.noticeText.setText("");
                    videoViewHolder.noticeIcon.setVisibility(View.VISIBLE);
                    videoViewHolder.noticeText.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.white));
                    videoViewHolder.noticeIcon.setImageResource(R.drawable.button_attention_each);
                } else {
                    videoViewHolder.noticeText.setText("");
                    videoViewHolder.noticeText.setSelected(true);
                    videoViewHolder.noticeText.setTextColor(0xFFFFFFFF);
                    videoViewHolder.noticeIcon.setVisibility(View.GONE);
                    videoViewHolder.noticeLayout.setBackgroundResource(R.drawable.shape_notice_all_bg);
                }
            } else {
                videoViewHolder.noticeText.setSelected(false);
                videoViewHolder.noticeText.setText("");
                videoViewHolder.noticeIcon.setVisibility(View.VISIBLE);
                videoViewHolder.noticeText.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.white));
                videoViewHolder.noticeIcon.setImageResource(R.drawable.button_attention_add);
                videoViewHolder.noticeLayout.setBackgroundResource(R.drawable.shape_green_all_bg);
            }
        }

        /**
         * Sends the like or unlike through VideoLikeHelper. A non-empty response sets is_like in
         * the list model. When the row is on screen, like_cnt moves by one and the icon and count
         * are redrawn; a count of 9999 that is liked becomes 10000 and switches to the formatted
         * branch. Failures are ignored.
         */
        private void likeVideo(final VideoShow videoShow, final int position, final boolean isLike) {
            VideoLikeHelper.likeVideo(activity, videoShow, isLike, new ComCallback() {

                @Override
                public void onResponse(String response) {
                    try {
                        if (!TextUtils.isEmpty(response)) {
                            if (isLike) {
                                communityList.get(position).videoShow.is_like = 1;
                            } else {
                                communityList.get(position).videoShow.is_like = 0;
                            }
                            View itemView = ((LinearLayoutManager) pullRefreshList.getRecyclerView().getLayoutManager()).findViewByPosition(position);
                            if (itemView == null) {
                                return;
                            }
                            VideoViewHolder videoViewHolder = (VideoViewHolder) pullRefreshList.getRecyclerView().getChildViewHolder(itemView);
                            if (communityList.get(position).videoShow.is_like == 1) {
                                communityList.get(position).videoShow.like_cnt++;
                                videoViewHolder.likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.community_praise_on, 0, 0, 0);
                            } else {
                                communityList.get(position).videoShow.like_cnt--;
                                videoViewHolder.likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.community_praise_off, 0, 0, 0);
                            }
                            int thumpCount = videoShow.like_cnt;
                            if (thumpCount / 10000 > 0) {
                                videoViewHolder.likeText.setText(String.format("", thumpCount / 10000.0f));
                            } else {
                                videoViewHolder.likeText.setText(String.valueOf(thumpCount));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg, int errorCode) {
                }
            });
        }

        /**
         * Builds share text from the first five characters of the video text, so a seven-character
         * text becomes five plus an ellipsis. It picks wallpaper or ringtone wording and base url,
         * then appends the video id.
         */
        private void shareVideo(boolean isWallPaper, final VideoShow videoShow, final int position, final String fromName) {
            String videoName = videoShow.content;
            if (!TextUtils.isEmpty(videoName) && videoName.length() > 5) {
                videoName = videoName.substring(0, 5) + "...";
            }
            String extra;
            String title;
            String url;
            if (isWallPaper) {
                extra = "" + videoName + "\"" + "为动态壁纸，桌面背景不再单调！";
                title = "好友@了你，邀请你换上好看的动态壁纸";
                url = "https://ringtone.example/share/picture_share/index.php?platform=9&";
            } else {
                extra = "" + videoName + "\"" + "为视频铃声，让来电更炫酷！";
                title = "好友@了你，邀请你试用精彩的视频铃声";
                url = "https://ringtone.example/share/video_share/index.php?platform=9&";
            }
            url = url + "" + videoShow.video_id;
            ShareHelper.getInstance().showShareDialogWithCallback(activity, title, extra, url, videoShow.cover_url, "", "", new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                    // The dialog position selects the channel label sent to analytics. Positions
                    // outside 0 to 5 keep the initial value. Choosing a platform also reports the
                    // share to the server.
                    String channel = "";
                    switch (i) {
                        case 0:
                            channel = "QQ";
                            break;
                        case 1:
                            channel = "";
                            break;
                        case 2:
                            channel = "";
                            break;
                        case 3:
                            channel = "";
                            break;
                        case 4:
                            channel = "";
                            break;
                        case 5:
                            channel = "";
                            break;
                    }
                    reportVideoShare("" + videoShow.video_id);
                    reportVideoStatistics(videoShow, channel, fromName);
                }
            }, new ShareHelper.ShareCallback() {
                @Override
                public void onShareComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    // A completed share adds one to share_num in the list model, then redraws the
                    // row only if it is on screen.
                    communityList.get(position).videoShow.share_num++;
                    View itemView = ((LinearLayoutManager) pullRefreshList.getRecyclerView().getLayoutManager()).findViewByPosition(position);
                    if (itemView == null) {
                        return;
                    }
                    VideoViewHolder videoViewHolder = (VideoViewHolder) pullRefreshList.getRecyclerView().getChildViewHolder(itemView);
                    int shareCount = communityList.get(position).videoShow.share_num;
                    // Share counts use a threshold of 1000, unlike the 10000 used for the other
                    // counts. So 1500 takes the formatted branch with 1.5, while 999 stays plain.
                    if (shareCount / 1000 > 0) {
                        videoViewHolder.shareText.setText(String.format("", shareCount / 1000.0f));
                    } else {
                        videoViewHolder.shareText.setText(String.valueOf(shareCount));
                    }
                }

                @Override
                public void onShareCancelled(Platform platform, int i) {
                }
            });
        }

        /**
         * Reports the share event with the video id, the author ids joined by a colon, the
         * channel, the source name and the recommend info. Exceptions are only logged.
         */
        private void reportVideoStatistics(VideoShow video, String channel, String fromName) {
            try {
                String userId = "";
                String kugouId = "";
                if (video.account != null) {
                    userId = video.account.getUser_id();
                    kugouId = video.account.kugou_id;
                    if (!StringUtils.isEmptyOrNull(kugouId)) {
                        kugouId = AccountCodec.encode(kugouId);
                    }
                }
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.SHARE_VIDEO)
                        .setIntVar1(video.video_id)
                        .setStringVar1(userId + ":" + kugouId)
                        .setStringVar3(channel)
                        .setStringVar2(fromName)
                        .setStringVar4(video.getRecommendInfo()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Tells the server a video was shared. It signs the video id and dateline, adds the token
         * and sends them as a GET query. The result is only checked for the success code and is
         * otherwise unused; both callbacks hide the loading dialog.
         */
        private void reportVideoShare(String videoId) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("video_id", videoId);
            params.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
            String sign = SignUtils.signParams(params);
            params.put("token", sign);

            RingApi.getInstance();
            String url = RingUrls.ringShowVideoShare + RingApi.buildQuery(params);

            NetInit.enqueue(NetApi.get(url, new ComCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        hideLoading();
                        RingBackMusicRespone<Object> ringBackMusicRespone = HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<Object>>() {
                        }.getType());
                        if (ringBackMusicRespone != null) {
                            if (!ringBackMusicRespone.getResCode().equals("000000")) {
                                return;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg, int errorCode) {
                    hideLoading();
                }
            }));
        }

        /**
         * Fetches a playable url for a video that has none, and needs network; offline it only
         * toasts the download-failed text. On the success code with a response object, it stores
         * the url, its valid duration and the fetch time in ms as createTime. It opens the set
         * page only when the url is non-empty.
         */
        public void loadVideoUrl(final VideoShow video) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("video_hash", video.video_hash);
            params.put("video_id", video.video_id);
            params.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
            String sign = SignUtils.signParams(params);
            params.put("token", sign);

            RingApi.getInstance();
            String url = RingUrls.ringShowVideoPlayUrl + RingApi.buildQuery(params);

            if (NetworkUtils.isNetworkAvailable(getContext())) {
                NetInit.enqueue(NetApi.get(url, new ComCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject != null) {
                                    String resCode = jsonObject.optString("resCode");
                                    jsonObject.optString("resMsg");
                                    if (TextUtils.equals(resCode, "000000")) {
                                        if (!jsonObject.isNull("response")) {
                                            jsonObject = jsonObject.getJSONObject("response");
                                            video.url = jsonObject.optString("url");
                                            video.setUrlValidDuration(jsonObject.optInt("url_valid_duration"));
                                            video.createTime = System.currentTimeMillis();
                                            if (!TextUtils.isEmpty(video.url)) {
                                                PageNavigator.openVideoSetPage(activity, video, listTag);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg, int errorCode) {
                        ErrorHandler.showErrorToast(errorCode);
                    }
                }));
            } else {
                ToastUtil.showToast(getContext(), getString(R.string.ringtone_download_failed));
            }
        }
    }

    /**
     * Ringtone row holder. It passes ringtoneApi and itemActionListener to the shared base holder,
     * so play start, toggle and stop reach this fragment.
     */
    public class RingtoneViewHolder extends com.zaltatro.android.ringtone.firstpage.community.viewholder.RingtoneViewHolder {
        public int position;
        public View itemView;
        public TextView userName;
        public TextView timeText;
        public TextView titleText;
        public TextView listenerCountText;
        public TextView describeText;
        public View contentLayout;
        public View infoLayout;


        public RingtoneViewHolder(View itemView, int viewType) {
            super(itemView, ringtoneApi, itemActionListener);
            this.position = viewType;
            this.itemView = itemView;
            // Only view type 1 looks up the ringtone views. The row and its info area open the
            // detail page through the debounced playClickListener, and titleText carries true
            // under the label_multi_line tag.
            if (viewType == 1) {
                userName = (TextView) itemView.findViewById(R.id.ringtone_user_name);
                timeText = (TextView) itemView.findViewById(R.id.ringtone_time);
                titleText = (TextView) itemView.findViewById(R.id.ringtone_title);
                listenerCountText = (TextView) itemView.findViewById(R.id.lister_tv);
                describeText = (TextView) itemView.findViewById(R.id.ringtone_describe);
                contentLayout = itemView.findViewById(R.id.ringtone_content);
                infoLayout = itemView.findViewById(R.id.ring_info_rl);
                infoLayout.setOnClickListener(playClickListener);
                itemView.setOnClickListener(playClickListener);
                titleText.setTag(R.id.label_multi_line, true);
            }
        }

        @Override
        public void bindRingtone(Ringtone model) {
            super.bindRingtone(model);
        }
    }

}
