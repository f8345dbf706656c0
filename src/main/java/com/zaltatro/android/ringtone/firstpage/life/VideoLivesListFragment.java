/*
 * Shows one app's chat rooms as a two-column pull-to-refresh grid, fetched pageSize rooms per
 * request. newInstance stores the app id in the arguments, and initData reads it, sets a title,
 * builds the request object and adapter, and sends page 0. Refresh resets pageIndex to 0 and
 * load-more increments it, both calling requestChatRooms. onSuccess clears the shared chatRoomList
 * only for page 0 and otherwise appends, so the grid accumulates pages.
 */
package com.zaltatro.android.ringtone.firstpage.life;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.http.api.TokenRequest;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ChatRoomListBean;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.dalrevan.recyclerview.headfoot.LoadMoreView;
import com.dalrevan.recyclerview.headfoot.RefreshView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.sing.myrecycleview.RefreshViewForRing;

import java.util.ArrayList;
import java.util.List;

public class VideoLivesListFragment extends ShowLoadingTitleBarFragment implements HttpRequestHelper.ResponseListener<String> {

    PullRefreshLoadRecyclerViewFor5sing liveRecyclerView;
    LiveRoomAdapter adapter;
    /**
     * The same instance is handed to LiveRoomAdapter, so clearing or appending here changes what
     * the grid shows after notifyDataSetChanged.
     */
    List<ChatRoomListBean> chatRoomList;
    View rootView;
    private View loadingLayout;
    private TextView emptyView;
    private TokenRequest httpService;
    private boolean loading = false;
    /**
     * Zero-based page sent as a string; while it is 0 a non-empty reply replaces the list instead
     * of appending to it.
     */
    int pageIndex = 0;
    /**
     * Rooms asked for per request; onSuccess compares the total against the literal 8, which
     * equals this default.
     */
    int pageSize = 8;
    /**
     * Keeps "1" when no arguments bundle was set; requestChatRooms also falls back to "1" when it
     * is empty.
     */
    String appId = "1";

    public static VideoLivesListFragment newInstance(String appid) {
        VideoLivesListFragment fragment = new VideoLivesListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("appid", appid);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getString returns null when the key is absent.
            appId = bundle.getString("appid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_boad, container, false);
        return rootView;
    }

    @Override
    protected void initViews(View contentView) {
        liveRecyclerView = (PullRefreshLoadRecyclerViewFor5sing) contentView.findViewById(R.id.message_recyclerview);
        loadingLayout = contentView.findViewById(R.id.loading_layout);
        emptyView = (TextView) contentView.findViewById(R.id.message_nodata_img);

    }

    @Override
    protected void initData() {
        super.initData();
        loadArguments();
        // Only ids "1" and "4" set a title here; any other id leaves the title unchanged.
        if(appId.equals("1")){
            setTitle("原创音乐人");
        }else if(appId.equals("4")){
            setTitle("电台主播");
        }

        chatRoomList = new ArrayList<>();
        // Request type 5 supplies the TokenRequest used for every call in this fragment.
        httpService = (TokenRequest) getHttpManager().createRequest(5);
        adapter = new LiveRoomAdapter(getActivity(), chatRoomList, getClass().getSimpleName());

        liveRecyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), 2));
        liveRecyclerView.getRecyclerView().setAdapter(adapter);
        // Tells RecyclerView that adapter changes do not change the view's own size.
        liveRecyclerView.getRecyclerView().setHasFixedSize(true);
        liveRecyclerView.setNoMoreHideWhenNoMoreData(true);//加载数据完成，不需要在请求，隐藏加载更多控件
        RefreshViewForRing refreshViewForRing = new RefreshViewForRing(KGRingApplication.getMyApplication().getApplication().getApplicationContext());
        liveRecyclerView.setRefreshView(refreshViewForRing);

        // The overlay is shown only for this first request; both response callbacks hide it
        // whatever the outcome.
        loadingLayout.setVisibility(View.VISIBLE);
        toggleLoadingAnimation(rootView);
        requestChatRooms();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        bindClickView(emptyView);
        liveRecyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.LoadRefreshListener() {

            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing exRecyclerView, RefreshView refreshView) {
                Logger.logDebugTagged("debug", "onRefresh:");
                // When offline, refresh sends nothing and pageIndex keeps its value.
                if (ToolUtils.isNetworkAvailable(getActivity())) {
                    pageIndex = 0;
                    requestChatRooms();
                }
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing exRecyclerView, LoadMoreView loadMoreView) {
                Logger.logDebugTagged("debug", "onLoadMore:");
                loadMore();
            }
        });
    }

    @Override
    protected void onMessage(Message msg) {

    }


    /**
     * 加载更多
     */
    protected void loadMore() {
        // Offline load-more leaves pageIndex as it is; the footer shows a failure only when rooms
        // are already listed, so an empty grid keeps its footer state.
        if (!ToolUtils.isNetworkAvailable(getActivity())) {
            if (chatRoomList.size() != 0)
                liveRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
            return;
        }
        // Advanced before sending, so the reply is treated as a later page and appended rather
        // than replacing the list.
        pageIndex++;
        requestChatRooms();
    }


    /**
     * 查询所有直播
     */
    private void requestChatRooms() {
        if (TextUtils.isEmpty(appId))
            appId = "1";
        // HttpError(1) tags the reply so onSuccess/onError handle it under case 1.
        httpService.requestFrontPage(pageIndex + "", pageSize + "", appId, this, new HttpError(1));
    }

    @Override
    public void onSuccess(String response, HttpError error) {
        // The tag given in requestChatRooms; 1 is the only value handled.
        int requestType = error.code;
        loadingLayout.setVisibility(View.GONE);
        toggleLoadingAnimation(rootView);
        // The refresh header goes back to normal on every successful reply, whether or not it held
        // rooms.
        if (liveRecyclerView.getRefreshView() != null)
            liveRecyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
        liveRecyclerView.setVisibility(View.VISIBLE);
        switch (requestType) {
            case 1: {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        // The anonymous TypeToken subclass keeps the full generic type, so Gson
                        // can parse the wrapper with AppListBean as its payload.
                        TypeToken<RingBackMusicRespone<ChatRoomListBean.DataBean.AppListBean>> typeToken = new TypeToken<RingBackMusicRespone<ChatRoomListBean.DataBean.AppListBean>>() {
                        };


                        RingBackMusicRespone<ChatRoomListBean.DataBean.AppListBean> inforMationResp = (RingBackMusicRespone<ChatRoomListBean.DataBean.AppListBean>) HttpRequestHelper.fromJsonType(response, typeToken.getType());
                        if (inforMationResp != null) {
                            ChatRoomListBean.DataBean.AppListBean dataBean = inforMationResp.getResponse();
                            // A missing or empty room list changes nothing: the list is neither
                            // cleared nor appended to, and the footer keeps its state, even for
                            // page 0.
                            if (dataBean != null && dataBean.getChat_room_list() != null && dataBean.getChat_room_list().size() > 0) {
                                if (pageIndex == 0) {
                                    chatRoomList.clear();
                                }
                                chatRoomList.addAll(dataBean.getChat_room_list());
                                // An empty or null next_page_uri marks the last page.
                                if (TextUtils.isEmpty(dataBean.getNext_page_uri())) {
                                    liveRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                } else {
                                    liveRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                                }
                                // Checks the total across all pages, not this page, and overrides
                                // the line above; e.g. a first page of 5 rooms shows NO_MORE even
                                // when a next URI is present.
                                if(chatRoomList.size()<8){
                                    liveRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                }
                            }
                        }
                    }

                } catch (IllegalStateException e) {

                    // Parse failures are only logged; the adapter is still refreshed below.
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Outside the try, so it runs after parse errors too.
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onError(int statusCode, String response, HttpError error) {
        int requestType = error.code;
        loadingLayout.setVisibility(View.GONE);
        toggleLoadingAnimation(rootView);
        switch (requestType) {
            case 1: {
                // Any failure hides the whole grid, rooms already loaded included, and shows the
                // message in the empty view; onSuccess makes the grid visible again.
                liveRecyclerView.setVisibility(View.GONE);
                // Status code 3 gets the wifi icon and the default no-network string; any other
                // code takes ErrorHandler's message for that code.
                if (statusCode == 3) {
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                    String errorMsg = KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default);
                    emptyView.setText(errorMsg);

                } else {
                    String errorMsg = ErrorHandler.getErrorMessage(statusCode, null);
                    emptyView.setText(errorMsg);
                }
                ErrorHandler.handleError(statusCode);
                // The load-more footer is also put into its failed state.
                liveRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        switch (view.getId()) {

            case R.id.message_nodata_img: {
                // Retries with the current pageIndex, not page 0, and without showing the loading
                // overlay.
                requestChatRooms();
                break;
            }


        }
    }


}
