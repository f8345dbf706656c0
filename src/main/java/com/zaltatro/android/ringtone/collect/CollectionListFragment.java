/*
 * Shows the user's favorite ringtones as a paged list with pull-to-refresh, and lets the user
 * delete entries. Paging follows URLs: loadPage requests nextPage, and a reply is applied only if
 * its URL still equals nextPage, after which the reply's next-page URL replaces it. Deleting goes
 * from confirmDelete's dialog to deleteRingtone, and its reply removes the item locally. Both
 * kinds of reply come back to onSuccess or onError and are told apart by the tag's code. Event bus
 * registration and the PathStack entry are released at most once, in onDestroy or in onPause when
 * the host is finishing.
 */
package com.zaltatro.android.ringtone.collect;

import android.content.Intent;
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
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseShowLoadingReceiverFragment;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.firstpage.classify.RankClassifyAdapter;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.CollectionList;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.CollectionUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.android.ringtone.widget.view.PtrDefaultHeader;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectionListFragment extends BaseShowLoadingReceiverFragment implements HttpRequestHelper.ResponseListener<String>,
        ItemClickCallback, ListPageView.OnPageLoadListener {
    View rootView;
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private View loadingLayout;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private TextView noDataView;
    /**
     * Set only by the event 20 handler, where it decides together with the list size whether to
     * fetch again.
     */
    private boolean hasRequestedData;
    private UserRequests collectionApi;
    private RankClassifyAdapter adapter;
    private ArrayList<RankInfo> collectionList;
    private ListPageView listPageView;
    private PtrDefaultHeader ptrHeader;
    private PtrClassicFrameLayout ptrFrame;
    String pageName;
    CustomDialog deleteDialog;
    /**
     * URL of the next page to request. It starts at the first-page URL, and an empty value or the
     * literal string "null" means there are no more pages.
     */
    private String nextPage = RingUrls.userCollectionGetList;
    //分页
    private int pageIndex = 0;
    /**
     * The delete dialog is built once, so its submit handler reads this field instead of a
     * captured value. confirmDelete must set it before each show.
     */
    RankInfo selectedRankInfo;
    private boolean isGuest;

    /**
     * Guards releaseResources so the unregister and the PathStack removal happen only once, even
     * though both onPause and onDestroy call it.
     */
    private boolean released = false;

    @SuppressWarnings("RedundantThrows")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @SuppressWarnings("UnusedParameters") Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collection_list, container, false);

        setLoadingMode(2);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        listPageView = (ListPageView) rootView.findViewById(R.id.collection_listView);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        noDataView = (TextView) rootView.findViewById(R.id.collection_nodata_img);
        ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
    }

    @Override
    protected void initData() {
        super.initData();
        EventHelper.register(this);

        collectionList = new ArrayList<>();

        collectionApi = (UserRequests) getHttpManager().createRequest(1);
        adapter = new RankClassifyAdapter(this.hostActivity, collectionList);
        setStateListener(this.adapter.getCallback());
        setRingtoneView(listPageView);
        adapter.setTexts("", "");
        pageName = "收藏";
        // Paired with the removal in releaseResources, which uses the same pageName value.
        PathStack.getInstance().push(pageName);
        listPageView.setAdapter(adapter);
        adapter.setHandler(this.handler);
        isGuest = KGRingApplication.getMyApplication().isGuest();

        listPageView.setOnPageLoadListener(this);
        listPageView.setDividerHeight(0);
        listPageView.setPageSize(10);
        listPageView.setPageIndex(pageIndex);
        listPageView.setSelection(0);

        // Hidden at first so the empty view does not show before the first reply comes in.
        listPageView.setEmptyView(noDataView);
        noDataView.setVisibility(View.INVISIBLE);
        initPullToRefresh();

        // The first request uses the first-page URL, because nextPage still holds its initial
        // value.
        loadPage();

        toggleLoadingAnimation(rootView);

        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.FAVORITE_RINGTONE_EXPOSURE));
    }

    private void initPullToRefresh() {
        ptrHeader = new PtrDefaultHeader(KGRingApplication.getMyApplication().getApplication());
        ptrFrame.setHeaderView(ptrHeader);
        ptrFrame.addPtrUIHandler(this.ptrHeader);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets a pull start only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // pull to refresh restarts from the first page
                nextPage = RingUrls.userCollectionGetList;
                // Resetting nextPage before loading makes the reply's URL match the first-page
                // URL, so onSuccess clears the list instead of appending to it.
                loadPage();
            }
        });
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        // With false, the refresh starts when the user releases the pull rather than as soon as
        // the 1.2 × header-height threshold is reached.
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
        ptrFrame.disableWhenHorizontalMove(true);
    }

    @Override
    protected void loadData() {
        super.loadData();
        listPageView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the clicked view's adapter, so the click position is
                // mapped by the adapter the list actually uses.
                RankInfo rankInfo = (RankInfo) parent.getAdapter().getItem(position);
                CollectionListFragment.this.confirmDelete(rankInfo);
                // Returning true consumes the long press, so it does not also count as a normal
                // click.
                return true;
            }
        });
        bindClickView(noDataView);
        adapter.setPanelListener(this);
        adapter.setParentFragment(this);
        adapter.getMoreDialog().showOwnerMenuWithDownload();
        adapter.getMoreDialog().setSourceFragment(this);
        adapter.getMoreDialog().setDeleteListener(this);
    }

    @Override
    public void onSuccess(String content, HttpError httpError) {
        // httpError is the tag object built in loadPage or deleteRingtone; code 1 marks a list
        // page and code 2 a delete.
        int requestType = httpError.code;
        // The same UI reset runs for every reply type: hide loading, stop the refresh header and
        // show the list frame.
        loadingLayout.setVisibility(View.GONE);
        toggleLoadingAnimation(rootView);
        ptrFrame.refreshComplete();
        ptrFrame.setVisibility(View.VISIBLE);
        Object parsed;

        switch (requestType) {
            case 1:
                try {
                    // The URL this page was requested with, stored by loadPage.
                    String requestUrl = (String) httpError.data;
                    parsed = HttpRequestHelper.fromJsonType(content, new TypeToken<RingBackMusicRespone<CollectionList>>() {
                    }.getType());
                    if (parsed != null) {
                        CollectionList data = (CollectionList) (((RingBackMusicRespone) parsed).getResponse());
                        if (data != null) {
                            List<RankInfo> list = data.getCollection_list();
                            // A stale reply is dropped. For example, if pull-to-refresh resets
                            // nextPage to the first-page URL while page 2 is still in flight, page
                            // 2's URL no longer matches. An empty page changes nothing, not even
                            // nextPage.
                            if (list != null && list.size() > 0 && TextUtils.equals(requestUrl, this.nextPage)) {
                                List<RankInfo> tempList = data.getCollection_list();
                                // This test is true for any nextPage that is not exactly "null".
                                // The clear below depends only on the returned request having
                                // used the first-page URL.
                                if (TextUtils.isEmpty(this.nextPage) != true || !"null".equals(this.nextPage)) {
                                    // A reply to the first-page URL replaces the list; replies to
                                    // later pages append to it.
                                    if (RingUrls.userCollectionGetList.equals(requestUrl)) {
                                        this.collectionList.clear();
                                    }
                                }
                                this.collectionList.addAll(tempList);
                                //处理我的收藏添加到播放队列
                                RingPlayDataManager.getInstance().setRankList(filterList(this.collectionList), filterList(tempList));
                                // Once the server sends an empty or "null" next page, hasMorePages
                                // returns false and onPageLoad stops.
                                nextPage = ((RingBackMusicRespone) parsed).getNextPage();
                            }
                        }
                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With nothing to show, the list frame is hidden so the empty view can be seen.
                if (collectionList.size() == 0) {
                    ptrFrame.setVisibility(View.GONE);
                }

                listPageView.setProggressBarVisible(Boolean.valueOf(false));
                adapter.refreshList();
                break;
            case 2:
                hideLoading();

                // The RankInfo that deleteRingtone put in the tag; contains and remove match it by
                // equals.
                RankInfo info = (RankInfo) httpError.data;
                if (collectionList.contains(info)) {
                    if (TextUtils.isEmpty(PlaybackServiceUtil.getPlayName()) != true) {
                        // Playback is paused only when the removed ring id equals the current play
                        // name and the play index is 1.
                        if (info.getRingId().equals(PlaybackServiceUtil.getPlayName()) && PlaybackServiceUtil.getPlayIndex() == 1) {
                            PlaybackServiceUtil.pausePlayback();
                        }
                    }
                    collectionList.remove(info);
                    // The user's collect_count goes down only when the item was actually in the
                    // list.
                    if (KGRingApplication.getMyApplication().getUserData() != null)
                        KGRingApplication.getMyApplication().getUserData().collect_count--;
                    adapter.refreshList();
                }
                // The locally stored collection id is removed even when the item was not in the
                // list.
                if (info != null) {
                    CollectionUtil.removeCollectionId(getContext(), info.getRingId());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int code, String response, HttpError httpError) {
        // Does the same cleanup as onSuccess. A list error also updates the empty view; a delete
        // error only shows a toast.
        int requestType = httpError.code;
        loadingLayout.setVisibility(View.GONE);
        toggleLoadingAnimation(rootView);
        ptrFrame.refreshComplete();
        listPageView.setProggressBarVisible(Boolean.valueOf(false));
        if (collectionList.size() <= 0) {
            ptrFrame.setVisibility(View.GONE);
        }
        switch (requestType) {
            case 1:
                // Code 3 gets the no-network icon and string; any other code gets the message from
                // ErrorHandler.
                if (code == 3) {
                    noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                    noDataView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
                } else {
                    String text = ErrorHandler.getErrorMessage(code, null);
                    noDataView.setText(text);
                }
                ErrorHandler.showErrorToast(code);
                adapter.refreshList();
                break;
            case 2:

                ErrorHandler.showErrorToast(code);
                break;
            default:
                break;
        }
    }

    private void loadPage() {
        // The HttpError serves as the request tag: code 1 marks a list request, and data holds the
        // URL so onSuccess can compare it with nextPage.
        HttpError request = new HttpError(1);
        request.data = nextPage;
        collectionApi.getCollectionList(nextPage, this, request);
    }

    private void deleteRingtone(RankInfo info) {
        // Code 2 marks a delete, and data carries the item so onSuccess can remove that exact
        // object.
        HttpError request = new HttpError(2);
        request.data = info;
        collectionApi.deleteCollection(info.getRingId(), this, request);
    }

    @Override
    protected void onWorkerMessage(Message msg) {
    }

    @SuppressWarnings("unused")
    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {
            // Tapping the empty view shows the loading layout and retries the current nextPage.
            case R.id.collection_nodata_img:
                loadingLayout.setVisibility(View.VISIBLE);
                toggleLoadingAnimation(rootView);
                loadPage();
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, Object obj) {
        switch (view.getId()) {
            // Ordering a color ring needs a network; without one, only a toast is shown.
            case R.id.rb_ringback_music_ll: {
                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                    showToastById(R.string.ringtone_download_failed);
                } else {
                    StatisticsUtil.onEventWithValue(hostActivity, "V341_ringlist_colorring_click", "其他");
                    RankInfo rankInfo = (RankInfo) obj;
                    Intent intent = new Intent(hostActivity, OrderColorRingtone.class);
                    intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(rankInfo));
                    intent.putExtra("color_type", 0);
                    PageNavigator.openOrderRingtone(rankInfo.getRingId(), hostActivity, false, intent);
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType(
                            "设彩铃"));
                }
            }
                break;
            case R.id.ring_ro_delete_ll: {
                // Here obj is a Ringtone, so the matching RankInfo is found by comparing its ring
                // id with the ringtone id.
                Ringtone ringTone = (Ringtone) obj;
                RankInfo rankInfo = null;
                for (int i = 0; i < this.collectionList.size(); i++) {
                    rankInfo = this.collectionList.get(i);
                    if (rankInfo.getRingId().equals(ringTone.getId())) {
                        break;
                    }
                }

                confirmDelete(rankInfo);
            }
            default:
                break;
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Reached from onDestroy, and from onPause when the host is finishing; the released flag makes
     * the second call do nothing.
     */
    private void releaseResources() {
        if (!released) {
            EventHelper.unregister(this);
            PathStack.getInstance().remove(pageName);
            if (adapter != null) {
                adapter.onPause();
                adapter.setParentFragment(hostActivity);
            }
            released = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases at pause once the activity is finishing, instead of waiting for onDestroy.
        if (hostActivity != null)
            if (hostActivity.isFinishing()) {
                releaseResources();
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            case 20:
                adapter.updateUserInfo();
                // The assignment updates isGuest as it tests it. For example, if a guest logs in
                // while the list is empty, the loading layout is shown and loadPage runs with the
                // current nextPage.
                if ((isGuest = KGRingApplication.getMyApplication().isGuest()) != true && (hasRequestedData != true || collectionList.size() <= 0)) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadPage();
                    hasRequestedData = true;
                }
                break;
            // Event 66 carries a Ringtone. Its comment and settingtimes are copied into the first
            // entry with the same ring id, and the list is redrawn.
            case 66:
                Ringtone ringtone = (Ringtone) event.payload;
                if (ringtone != null) {
                    RankInfo info = null;
                    for (int i = 0; i < collectionList.size(); i++) {
                        info = collectionList.get(i);
                        if (info.getRingId() != null && info.getRingId().equals(ringtone.getId())) {
                            info.getDiy().comment = ringtone.comment;
                            info.settingtimes = ringtone.settingtimes;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws on resume so the list shows the current playback state.
            adapter.refreshList();
        }
    }

    @Override
    protected void onPlaybackUpdated() {
        if (adapter != null) {
            adapter.refreshList();
        }
    }

    private void confirmDelete(final RankInfo info) {
        // Stored first, because the reused dialog's submit reads this field rather than the
        // argument.
        this.selectedRankInfo = info;

        // The dialog is built on the first call only; later calls reuse it.
        if (deleteDialog == null) {
            deleteDialog = DialogUtils.showDeleteDialog(getActivity(), "确定要删除吗", null, new DialogUtils.DialogClickListener() {
                @Override
                public void onGetCode(View view) {

                }

                @Override
                public void onCancel(View view) {
                    deleteDialog.dismiss();
                }

                @Override
                public void onSubmit(View view) {
                    CollectionListFragment.this.showLoading("", true);
                    CollectionListFragment.this.deleteRingtone(CollectionListFragment.this.selectedRankInfo);
                    deleteDialog.dismiss();
                }
            });
        }
        // Skips the show if the dialog is already on screen, such as on a second long press.
        if (!deleteDialog.isShowing())
            deleteDialog.show();
    }

    @Override
    public void onPageLoad(int currentPage, int totolCount) {
        // Does nothing once nextPage is empty or "null"; otherwise shows the footer progress bar,
        // advances pageIndex and loads.
        if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
            listPageView.setProggressBarVisible(Boolean.valueOf(true));
            pageIndex++;
            listPageView.setPageIndex(pageIndex);
            loadPage();
        }
    }

    @Override
    public boolean hasMorePages() {
        // Uses the same test as onPageLoad, so the list asks for more pages only when a load would
        // really start.
        return !TextUtils.isEmpty(nextPage) && !nextPage.equals("null");
    }

    /**
     * Returns a copy of the list without the items that should not go to the play queue. An item
     * with subtype > 0 is dropped when its diy flag is "2" or "-1"; any other item is dropped when
     * its flag is 0. The loop walks the original list and removes from the copy, so removing never
     * disturbs the loop.
     */
    private List<RankInfo> filterList(List<RankInfo> list) {
        List<RankInfo> rangtoneList = new ArrayList<>();
        rangtoneList.addAll(list);
        for (int i = 0; i < list.size(); i++) {
            RankInfo rangkinfo = list.get(i);
            if (rangkinfo != null && rangkinfo.getSubtype() > 0) {
                if (rangkinfo.getDiy() != null && TextUtils.isEmpty(rangkinfo.getDiy().getDiy_flag()) != true
                        && (rangkinfo.getDiy().getDiy_flag().equals("2") || rangkinfo.getDiy().getDiy_flag().equals("-1"))) {
                    rangtoneList.remove(rangkinfo);
                }
            } else if (rangkinfo != null && rangkinfo.getFlag() == 0) {
                rangtoneList.remove(rangkinfo);
            }
        }
        return rangtoneList;
    }
}
