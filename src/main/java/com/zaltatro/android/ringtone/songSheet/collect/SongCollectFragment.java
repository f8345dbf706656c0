/*
 * Lists the signed-in user's collected song sheets page by page and lets the user open, share or
 * uncollect each one. initData builds the list, shares it by reference with SongSheetAdapter and
 * sends the first page request. Both network calls report back to this fragment, and onSuccess and
 * onError switch on the HttpError code passed with each request: 1 for a page, 2 for an uncollect.
 * Paging state is pageIndex plus hasNextPage from the last non-empty page, and pendingSheet
 * carries the sheet chosen in the confirm dialog through to the uncollect reply. Adapter row
 * clicks arrive in onItemClick and are told apart by the clicked view's id.
 */
package com.zaltatro.android.ringtone.songSheet.collect;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.requester.RingtoneRequester;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.SongSheet;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.view.RecyclerViewNoBugLinearLayoutManager;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ShareHelper;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.dalrevan.recyclerview.headfoot.LoadMoreView;
import com.dalrevan.recyclerview.headfoot.RefreshView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SongCollectFragment extends ShowLoadingTitleBarFragment implements ItemActionListener,HttpRequestHelper.ResponseListener<String> {
    private View loadingLayout;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_com_rececleview, container, false);
        return rootView;
    }

    PullRefreshLoadRecyclerViewFor5sing recyclerView;
    private TextView noDataText;

    @Override
    protected void initViews(View rootView) {
        // The list container gets a white background, and the shared layout's own title is hidden.
        View v = rootView.findViewById(R.id.rv_ll);
        v.setBackgroundColor(Color.WHITE);

        rootView.findViewById(R.id.com_title).setVisibility(View.GONE);
        recyclerView = (PullRefreshLoadRecyclerViewFor5sing) rootView.findViewById(R.id.com_msg_recyclerview);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        // The no-data text doubles as a retry button (see onViewClicked) and shows the
        // empty-collection icon above its message until onError rewrites it.
        noDataText = (TextView) rootView.findViewById(R.id.com_msg_nodata_img);
        int id = R.drawable.ring_collect_on_data;
        noDataText.setText(KGRingApplication.getContext().getResources().getString(R.string.song_no_data));
        noDataText.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);

    }


    List<SongSheet> sheets;
    SongSheetAdapter adapter;
    private UserRequests songSheetApi;

    @Override
    protected void initData() {
        super.initData();
        // The adapter is given this same list, so the addAll and remove calls below reach it after
        // notifyDataSetChanged.
        sheets = new ArrayList<>();
        songSheetApi = (UserRequests) getHttpManager().createRequest(1);
        adapter = new SongSheetAdapter(sheets, getActivity());

        recyclerView.getRecyclerView().setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(getActivity()));
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.setNoMoreHideWhenNoMoreData(true);
        recyclerView.setRefreshView(null);
        loadingLayout.setVisibility(View.GONE);
        // The base class's loading overlay stays up until a reply calls hideLoading.
        showLoading("", true);
        setLoadingEnabled(true);
        requestSongSheets();

    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        bindClickView(noDataText);
        adapter.setItemListener(this);
        recyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.OnLoadRefreshListener() {


            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing host, RefreshView v) {
                Logger.logDebugTagged("debug", "onRefresh:");
                // Refresh restarts from page 0 only when the network is up; without it, nothing is
                // sent.
                if (ToolUtils.isNetworkAvailable(getActivity())) {
                    pageIndex = 0;
                    requestSongSheets();
                }
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing host, LoadMoreView v) {
                Logger.logDebugTagged("debug", "onLoadMore:");
                loadMore();
            }
        });
    }

    /**
     * Offline with rows already shown, the footer turns to LOAD_FAIL. Online, a page is requested
     * only when the last non-empty page reported more, so once NO_MORE is set, further scrolls
     * send nothing.
     */
    protected void loadMore() {
        if (!ToolUtils.isNetworkAvailable(getActivity())) {
            if (sheets.size() != 0) {
                recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
            }
        } else {
            if (hasNextPage == 1) {
                requestSongSheets();
            }


        }
    }

    @Override
    protected void onMessage(Message msg) {

    }

    /**
     * hasNextPage holds has_next_page from the last non-empty page and starts at 0; pageIndex is
     * the next page to ask for, sent as a string together with pageSize 10.
     */
    int hasNextPage;
    int pageIndex = 0;
    int pageSize = 10;
    private final int mode = 2;

    private void requestSongSheets() {
        // Guests send no request, so neither onSuccess nor onError is called for them.
        if (!KGRingApplication.getMyApplication().isGuest()) {
            songSheetApi.getCollectSongSheets(pageSize + "", pageIndex + "", this, new HttpError(1));
        }
    }

    public static SongCollectFragment newInstance() {
        return new SongCollectFragment();
    }

    @Override
    public void onSuccess(String result, HttpError error) {
        // error.code is the tag given with the request, not a server status: 1 for a page fetch, 2
        // for an uncollect.
        int type = error.code;
        hideLoading();
        // Refresh is set to a null view in initData, so this guard matters.
        if (recyclerView.getRefreshView() != null) {
            recyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
        }
        recyclerView.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        switch (type) {
            case 1://更新歌单列表数据
                try {
                    if (!TextUtils.isEmpty(result)) {
                        // The TypeToken subclass keeps the generic argument at run time, so the
                        // JSON parser can build RingBackMusicRespone of SongSheet.ResponseBean.
                        Type typ = new TypeToken<RingBackMusicRespone<SongSheet.ResponseBean>>() {

                        }.getType();
                        RingBackMusicRespone<SongSheet.ResponseBean> respone = HttpRequestHelper.fromJsonType(result, typ);
                        if (respone != null) {
                            SongSheet.ResponseBean bean = respone.getResponse();
                            // An empty or missing list changes neither the rows nor the paging
                            // state. Example: page 0 brings 10 sheets with has_next_page 1, so
                            // pageIndex becomes 1 and the footer stays NORMAL; a later page with
                            // has_next_page 0 sets NO_MORE and leaves pageIndex as it was.
                            if (bean != null && bean.list != null && bean.list.size() > 0) {
                                List<SongSheet> songSheetList = bean.list;
                                hasNextPage = respone.has_next_page;
                                sheets.addAll(songSheetList);
                                if (hasNextPage == 0) {
                                    recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                } else {
                                    pageIndex++;
                                    recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                                }


                            }
                        }
                    }
                } catch (IllegalStateException exception) {
                    exception.printStackTrace();
                } catch (JsonSyntaxException exception) {
                    exception.printStackTrace();
                }

                // Reached whether parsing succeeded or failed; when there are no rows at all, the
                // list is swapped for the no-data text.
                if (sheets.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                break;
            case 2://更新取消收藏操作数据
                Type typ = new TypeToken<RingBackMusicRespone<Object>>() {

                }.getType();
                // A body that cannot be parsed is logged and leaves respone null.
                RingBackMusicRespone respone = null;
                try {
                    respone = HttpRequestHelper.fromJsonType(result, typ);
                } catch (JsonSyntaxException exception) {
                    exception.printStackTrace();
                }
                // Any state other than 1 leaves both the list and the user's count unchanged.
                if (respone != null) {
                    int state = respone.getState();
                    if (state == 1) {//取消收藏成功
                        // List.remove matches by equals against the sheet saved by
                        // showCancelCollectDialog, and the user's collect_count is lowered by one
                        // only when user data is loaded.
                        sheets.remove(pendingSheet);
                        adapter.notifyDataSetChanged();
                        StatisticsUtil.onEvent(activity, "V390_songdetails_collect_cancel");
                        if (KGRingApplication.getMyApplication().getUserData() != null) {
                            KGRingApplication.getMyApplication().getUserData().collect_count -= 1;
                        }
                    }
                }
                break;

        }

    }


    @Override
    public void onError(int statusCode, String content, HttpError error) {
        int type = error.code;
        loadingLayout.setVisibility(View.GONE);
        hideLoading();
        // Only page fetches (code 1) update the screen here; a failed uncollect only hides the
        // loading state.
        switch (type) {
            case 1:
                if (sheets == null || sheets.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                }
                // statusCode 3 gets the network-error icon and text; any other code gets its text
                // from ErrorHandler and keeps whatever icon was set before.
                if (statusCode == 3) {
                    int id = R.drawable.error_wifi;
                    noDataText.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);
                    noDataText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
                } else {
                    String text = ErrorHandler.getErrorMessage(statusCode, null);
                    noDataText.setText(text);
                }
                if (sheets != null && sheets.size() == 0) {
                    noDataText.setVisibility(View.VISIBLE);

                }
                ErrorHandler.handleError(statusCode);
                // The footer goes to LOAD_FAIL even on the first page, and pageIndex is not
                // changed, so a retry asks for the same page.
                recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
                adapter.notifyDataSetChanged();

                break;
        }
    }


    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {
            // Tapping the no-data text retries with the current pageIndex.
            case R.id.com_msg_nodata_img:
                showLoading("", true);
                requestSongSheets();
                break;
        }
    }

    //处理adapter的itemClick 事件
    @Override
    public void onItemClick(View v, Object item, int position) {
        switch (v.getId()) {
            case R.id.line_first_ll:
                SongSheet sheet = (SongSheet) item;
                try {
                    // sheet.id is parsed as an int for the topic page; a non-numeric id is logged
                    // and nothing opens.
                    PageNavigator.openKGTopicRingtonePage(getActivity(), Integer.parseInt(sheet.id), sheet.name, sheet.image, "V360_hometab_recommendsong_playlist", false, "");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.cancel_collect:
                SongSheet sheetItem = (SongSheet) item;
                showCancelCollectDialog(sheetItem);
                break;
            case R.id.song_share:
                final SongSheet shaeSheet = (SongSheet) item;
                // The share link carries the sheet id and a SIM slot parameter from ImsiUtils; an
                // empty intro falls back to a fixed description.
                String shareUrl = "https://share.example/share/songlist_share/index.php?platform=9&id=" + shaeSheet.id + "&t=" + ImsiUtils.getSimSlotParam(KGRingApplication.getMyApplication().getApplication());
                String des = shaeSheet.intro;
                if (TextUtils.isEmpty(des)) {
                    des = "分享一个好听的歌单给你";
                }
                ShareHelper.getInstance().showShareDialogWithCallback(activity, shaeSheet.name,
                        des,shareUrl, shaeSheet.image,
                        "","",
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String type = "";
                                // The picked row's index, 0 to 5, selects a channel label for the
                                // report; any other index sends an empty label along with the
                                // sheet id.
                                switch (position) {
                                    case 0:
                                        type = "qq好友";
                                        break;
                                    case 1:
                                        type = "微信好友";
                                        break;
                                    case 2:
                                        type = "朋友圈";
                                        break;
                                    case 3:
                                        type = "新浪微博";
                                        break;
                                    case 4:
                                        type = "qq空间";
                                        break;
                                    case 5:
                                        type = "复制链接";
                                        break;
                                }


                                RingtoneRequester.getInstance().request(type, shaeSheet.id + "");
                            }

                        }, null);
                break;
        }

    }

    @Override
    public void onItemLongClick(View v, Object item, int position) {

    }

    CustomDialog confirmDialog;
    SongSheet pendingSheet;

    private void showCancelCollectDialog(final SongSheet item) {
        // The sheet is kept in a field because the dialog and its listener are built once and
        // reused; onSubmit reads pendingSheet when tapped, so it acts on the latest sheet chosen.
        pendingSheet = item;
        if (confirmDialog == null) {
            confirmDialog = DialogUtils.showDeleteDialog(getActivity(), "确定不再收藏此歌单么?", null, new DialogUtils.DialogClickListener() {
                @Override
                public void onCancel(View v) {
                    confirmDialog.dismiss();
                }

                @Override
                public void onSubmit(View v) {
                    showLoading("", true);
                    // Loading is shown here and is hidden by the code 2 reply in onSuccess or
                    // onError.
                    cancelCollect(pendingSheet.id);
                    confirmDialog.dismiss();
                }

                @Override
                public void onGetCode(View v) {

                }
            });
            DialogUtils.setCommonButtonTexts(confirmDialog, "不再收藏", "取消");
        }
        // The dialog is shown only if it is not already visible, so a second tap while it is open
        // just updates pendingSheet.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    public void cancelCollect(String id) {

        // Tag 2 routes the reply to the uncollect branches of onSuccess and onError.
        HttpError error = new HttpError(2);
        songSheetApi.cancelCollectSongSheet(id, this, error);

    }
    @Override
    public void onUserVisible(boolean isFirstVisible, boolean isVisible) {
        super.onUserVisible(isFirstVisible, isVisible);
        // The exposure event is reported only the first time the page becomes visible.
        if (isFirstVisible) {
            EventReporter.getInstance().report(
                    new ReportEvent(KGRingApplication.getContext(), TrackEvent.FAVORITE_PLAYLIST_PAGE_EXPOSURE));
        }
    }
}
