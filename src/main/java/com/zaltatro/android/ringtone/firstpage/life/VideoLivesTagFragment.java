/*
 * Shows the live front page as a vertical list of app sections, each rendered by LiveAppAdapter
 * with its own room grid. initData builds the list and adapter around the shared appList and calls
 * loadData2, which shows the loading overlay and sends one requestFrontInfo call. onSuccess parses
 * the reply into DataBean and appends its app list. There is no paging or refresh; a failure hides
 * the list and shows a message in the empty view, and tapping that view calls loadData2 again.
 */
package com.zaltatro.android.ringtone.firstpage.life;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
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
import com.zaltatro.android.ringtone.ringcommon.view.RecyclerViewNoBugLinearLayoutManager;
import com.zaltatro.android.ringtone.util.ErrorHandler;

import java.util.ArrayList;

public class VideoLivesTagFragment extends ShowLoadingTitleBarFragment implements HttpRequestHelper.ResponseListener<String> {

    RecyclerView recyclerView;
    View rootView;
    private View loadingLayout;
    private TextView emptyView;
    private RecyclerViewNoBugLinearLayoutManager layoutManager;

    private LiveAppAdapter adapter;
    private TokenRequest httpService;
    private boolean loading = false;
    /**
     * Handed to LiveAppAdapter by reference; onSuccess appends to it and never clears it, so each
     * successful reply adds its apps after any already listed.
     */
    ArrayList<ChatRoomListBean.DataBean.AppListBean> appList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_first_live_list, container, false);
        return rootView;
    }

    @Override
    protected void initViews(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.live_recyclerview);
        loadingLayout = contentView.findViewById(R.id.loading_layout);
        emptyView = (TextView) contentView.findViewById(R.id.live_nodata_img);
    }

    @Override
    protected void initData() {
        super.initData();
        appList = new ArrayList<>();
        httpService = (TokenRequest) getHttpManager().createRequest(5);
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(context);
        // Vertical, so each app section is one full-width row.
        layoutManager.setOrientation(RecyclerViewNoBugLinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // LiveAppAdapter casts this context to Activity when a section's "more" link is tapped, so
        // it has to be an Activity context.
        adapter = new LiveAppAdapter(appList, context);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        loadData2();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        bindClickView(emptyView);

    }

    @Override
    protected void onMessage(Message msg) {

    }

    private void loadData2() {
        // Shown before every request, retries from the empty view included; both callbacks hide it
        // again.
        loadingLayout.setVisibility(View.VISIBLE);
        toggleLoadingAnimation(rootView);
        // requestFrontInfo is tagged 1, the only tag handled in the callbacks.
        httpService.requestFrontInfo(this, new HttpError(1));
    }

    @Override
    public void onSuccess(String response, HttpError error) {
        int requestType = error.code;
        loadingLayout.setVisibility(View.GONE);
        toggleLoadingAnimation(rootView);
        // Restores the list after an earlier error hid it.
        recyclerView.setVisibility(View.VISIBLE);
        switch (requestType) {

            case 1: {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        // The payload type here is DataBean, one level above the AppListBean used
                        // by VideoLivesListFragment, because this reply carries the list of apps.
                        TypeToken<RingBackMusicRespone<ChatRoomListBean.DataBean>> typeToken = new TypeToken<RingBackMusicRespone<ChatRoomListBean.DataBean>>() {
                        };

                        RingBackMusicRespone<ChatRoomListBean.DataBean> inforMationResp = (RingBackMusicRespone<ChatRoomListBean.DataBean>) HttpRequestHelper.fromJsonType(response, typeToken.getType());
                        if (inforMationResp != null) {
                            ChatRoomListBean.DataBean dataBean = inforMationResp.getResponse();
                            // A missing or empty app list leaves appList as it was.
                            if (dataBean != null && dataBean.getApp_list() != null && dataBean.getApp_list().size() > 0) {
                                appList.addAll(dataBean.getApp_list());
                            }
                        }
                    }
                } catch (IllegalStateException e) {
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
                // The list is hidden on failure and the empty view carries the message; onSuccess
                // shows the list again.
                recyclerView.setVisibility(View.GONE);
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
                adapter.notifyDataSetChanged();
                break;
            }

        }

    }


    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        switch (view.getId()) {


            case R.id.live_nodata_img: {
                // Retry shows the loading overlay again and sends the same front-page request.
                loadData2();
                break;
            }


        }
    }


}
