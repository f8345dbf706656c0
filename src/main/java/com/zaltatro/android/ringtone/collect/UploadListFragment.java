/*
 * Shows a paged list of ringtones uploaded by one user, loaded from the server, and lets the owner
 * delete entries. newInstance stores a type and a user in the arguments. initData reads them,
 * decides whether the shown user is the signed-in one (isSelf), binds the list, and requests page
 * 0 unless a guest opens type 0. Both network calls answer through onSuccess and onError, which
 * tell them apart by the HttpError code: 1 for a list page, 2 for a delete that carries the
 * deleted item in its data. Paging advances pageIndex only while the server's next-page marker is
 * neither empty nor "null", and steps back when a page fails. Event-bus messages reload the list
 * after a user switch, reset it, or patch one item's counters.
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
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.UserSpace;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.CollectionUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadListFragment extends BaseShowLoadingReceiverFragment implements
        HttpRequestHelper.ResponseListener<String>, ItemClickCallback,
        ListPageView.OnPageLoadListener
{
    private ListPageView listPageView;
    private RankClassifyAdapter adapter;
    private TextView emptyView;
    private UserRequests requestHelper;
    private View loadingLayout;
    /**
     * Items asked for per request; also given to listPageView so it can judge page fills.
     */
    private int pageSize = 10;
    /**
     * Zero-based page to request; while it is 0 a successful response replaces the list instead of
     * appending.
     */
    private int pageIndex = 0;
    private User.UserInfo userInfo;
    /**
     * Sent with every list request. It also picks the UI variant: 1 gets playlist texts, an
     * ownership-based more-menu and a footer hint, while any other value gets the owner menu.
     */
    private int type = 0;
    /**
     * True only when not a guest, both users are present and their ids match; it gates long-press
     * delete and the delete panel action.
     */
    private boolean isSelf = false;
    private boolean guest;
    /**
     * Mutated in place here, after which the adapter built from it is refreshed.
     */
    ArrayList<RankInfo> rankList;
    /**
     * Item awaiting confirmation. The dialog is built once and reads this field when submitted, so
     * each showDeleteDialog call retargets it.
     */
    RankInfo selectedRank;
    CustomDialog dialog;
    private View rootView;

    /**
     * Next-page marker from the last successful list response; empty or the literal text "null"
     * means no more pages.
     */
    private String nextPage;
    /**
     * Set once the user-switch handler has loaded the signed-in user's list. Until then a guest on
     * type 0 is sent to the check page whenever this page becomes visible.
     */
    private boolean userInfoLoaded;

    public static UploadListFragment newInstance(int type, User.UserInfo userInfo)
    {
        UploadListFragment fragment = new UploadListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putSerializable("User_Info", userInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments()
    {
        // Without arguments, type stays 0 and userInfo stays null, so no list request is made.
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            type = arguments.getInt("type");
            userInfo = (User.UserInfo) arguments.getSerializable("User_Info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root is inflated once and reused when the view is recreated, keeping the list view
        // and its adapter bindings.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_common_list, container, false);
        }
        this.setLoadingMode(2);
        return rootView;
    }

    @Override
    protected void initViews(View root)
    {
        requestHelper = (UserRequests) getHttpManager().createRequest(1);
        listPageView = (ListPageView) rootView.findViewById(R.id.common_listView);
        loadingLayout = root.findViewById(R.id.loading_layout);
        emptyView = (TextView) root.findViewById(R.id.common_nodata_img);
    }

    @Override
    protected void initData()
    {
        super.initData();
        EventHelper.register(this);
        rankList = new ArrayList<>();
        readArguments();
        // The adapter is given rankList, which later appends, clears and removals change in place.
        adapter = new RankClassifyAdapter(hostActivity, rankList);
        setStateListener(adapter.getCallback());
        setRingtoneView(listPageView);
        if (type == 1)
        {
            adapter.setTexts("V380_userhomepage_playlist", "");
        }
        else
        {
            adapter.setTexts("", "");
        }
        guest = KGRingApplication.getMyApplication().isGuest();
        User.UserInfo myUserInfo = KGRingApplication.getMyApplication().getUserData();
        // Example: not a guest, shown user id "a" and own id "a" gives true. A guest, a missing
        // user or an empty shown id gives false.
        if (guest || userInfo == null || TextUtils.isEmpty(userInfo.getUser_id())
                || myUserInfo == null || !myUserInfo.getUser_id().equals(userInfo.getUser_id()))
        {
            isSelf = false;
        }
        else
        {
            isSelf = true;
        }
        listPageView.setAdapter(adapter);
        listPageView.setOnPageLoadListener(this);
        listPageView.setDividerHeight(0);
        listPageView.setPageSize(pageSize);
        listPageView.setPageIndex(pageIndex);
        listPageView.setSelection(0);
        listPageView.setEmptyView(emptyView);
        emptyView.setVisibility(View.INVISIBLE);
        emptyView
                .setText(KGRingApplication.getMyApplication().getApplication().getString(R.string.upload_no_data));
        // Signed-in users always load; a guest loads only for a type other than 0. A guest on type
        // 0 gets no request and instead the check page in setUserVisibleHint.
        if (!guest || type != 0)
        {
            this.showLoading("", true);
            this.requestUploadList();
        }

    }

    @Override
    protected void loadData()
    {
        super.loadData();
        adapter.setHandler(this.handler);
        adapter.setPanelListener(this);
        adapter.setParentFragment(this);
        if (adapter != null)
        {
            adapter.setPermissionChecked(isSelf);
        }
        bindClickView(emptyView);
        // Long press offers deletion only on one's own list, and always returns true so the press
        // is consumed even when nothing is shown.
        listPageView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                if (isSelf)
                {
                    RankInfo info = (RankInfo) parent.getAdapter().getItem(
                            position);
                    showDeleteDialog(info);
                }
                return true;
            }
        });
        if (type == 1)
        {
            emptyView.setCompoundDrawables(null, null, null, null);
            adapter.getMoreDialog().updateOwnership(isSelf, 1);
        }
        else
        {
            adapter.getMoreDialog().showOwnerMenu();
        }
        adapter.setPermissionMode(type);
        adapter.getMoreDialog().setDeleteListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            if (!userInfoLoaded && guest && type == 0)
            {
                PageNavigator.openCheckPage(hostActivity, 0, false, false);
            }
        }
    }

    private void requestUploadList()
    {
        // Without a user id there is nothing to ask for, so no request is sent.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUser_id()))
        {
            return;
        }
        // HttpError(1) tags the callback so onSuccess and onError handle it as a list page.
        requestHelper.getUserDiyRings(userInfo.getUser_id(), type,
                pageIndex, pageSize, this, new HttpError(1));
    }

    private void deleteRing(RankInfo diy)
    {
        this.showLoading("", true);
        // Code 2 marks a delete, and the item rides in data so onSuccess can remove that exact
        // entry.
        HttpError error = new HttpError(2);
        error.data = diy;
        requestHelper.deleteDiyRing(diy.getRingId(), this, error);
    }

    @Override
    protected void onWorkerMessage(Message msg)
    {

    }

    @Override
    public void onSuccess(String content, HttpError error)
    {
        // Here error.code is the request tag set when the call was made, not a failure code.
        int requestType = error.code;
        this.hideLoading();
        switch (requestType)
        {
            case 1:
                try
                {
                    // An empty body leaves the list unchanged, but the adapter is still refreshed
                    // below.
                    if (!TextUtils.isEmpty(content))
                    {
                        RingBackMusicRespone<UserSpace> base = (RingBackMusicRespone<UserSpace>) HttpRequestHelper
                                .fromJsonType(
                                        content,
                                        new TypeToken<RingBackMusicRespone<UserSpace>>()
                                        {
                                        }.getType());
                        if (base != null)
                        {
                            UserSpace space = base.getResponse();
                            if (space != null && space.getDiy_ring_list() != null
                                    && space.getDiy_ring_list().size() > 0)
                            {
                                if (rankList != null)
                                {
                                    // Page 0 replaces the list and later pages append. Example:
                                    // page 0 returns 10 items and page 1 returns 4, leaving 14
                                    // rows.
                                    if (pageIndex == 0)
                                    {
                                        rankList.clear();
                                    }
                                    rankList.addAll(space.getDiy_ring_list());
                                    // The playback manager receives both the whole list and the
                                    // page just added.
                                    RingPlayDataManager.getInstance().setRankList(rankList, space.getDiy_ring_list());
                                }

                            }
                            else
                            {
                                if (emptyView != null)
                                {
                                    emptyView
                                            .setText(KGRingApplication.getMyApplication().getApplication()
                                                    .getString(R.string.upload_no_data));
                                }
                            }

                            nextPage = base.getNextPage();
                            // At the end of the data, a footer hint is shown only for type 1 with
                            // more than 5 rows. Example: 6 rows shows the hint text, 5 rows hides
                            // the bar.
                            if (TextUtils.isEmpty(nextPage) || nextPage.equals("null"))
                            {
                                if (rankList != null && rankList.size() > 5)
                                {
                                    if (type == 1)
                                    {
                                        listPageView
                                                .setProggressBarVisible(KGRingApplication
                                                        .getMyApplication()
                                                        .getApplication()
                                                        .getApplicationContext()
                                                        .getResources()
                                                        .getString(
                                                                R.string.xlistview_footer_hint_empty));
                                    }
                                    else
                                    {
                                        listPageView.setProggressBarVisible(false);
                                    }
                                }
                                else
                                {
                                    listPageView.setProggressBarVisible(false);
                                }
                            }
                            else
                            {
                                // More pages remain; the bar stays hidden until onPageLoad shows
                                // it for the next request.
                                listPageView.setProggressBarVisible(false);
                            }
                        }
                    }
                } catch (IllegalStateException e)
                {
                    e.printStackTrace();
                } catch (JsonSyntaxException e)
                {
                    e.printStackTrace();
                }
                if (adapter != null)
                {
                    adapter.refreshList();
                }

                break;
            case 2:
                this.hideLoading();
                RankInfo info = (RankInfo) error.data;
                if (info != null)
                {
                    // contains and remove rely on RankInfo equality with the instance carried in
                    // error.data.
                    if (rankList != null && rankList.size() > 0 && rankList.contains(info))
                    {
                        // If the deleted ring matches the playback's name and play index 1,
                        // playback is paused before the row goes.
                        if (info.getRingId().equals(PlaybackServiceUtil.getPlayName())
                                && PlaybackServiceUtil.getPlayIndex() == 1)
                        {
                            PlaybackServiceUtil.pausePlayback();
                            PlaybackServiceUtil.pausePlayback();
                        }
                        rankList.remove(info);
                        if (adapter != null)
                        {
                            adapter.refreshList();
                        }
                    }
                    // The collection id is removed and the user's diy_count decremented, but not
                    // below zero, even if the item was no longer listed.
                    CollectionUtil.removeCollectionId(getContext(), info.getRingId());
                    if (KGRingApplication.getMyApplication().getUserData() != null
                            && KGRingApplication.getMyApplication().getUserData().diy_count > 0)
                    {
                        KGRingApplication.getMyApplication().getUserData().diy_count--;
                    }
                }
                break;
        }

    }

    @Override
    public void onError(int responseCode, String msg, HttpError error)
    {
        int requestType = error.code;
        this.hideLoading();
        // Any failure hides the paging bar so it does not spin forever.
        listPageView.setProggressBarVisible(false);
        switch (requestType)
        {

            case 1:
                // Response code 3 shows the no-network icon and text; other codes show
                // ErrorHandler's message in the empty view.
                if (responseCode == 3)
                {
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                    emptyView.setText(KGRingApplication.getMyApplication().getApplication().getResources()
                            .getString(R.string.no_network_default));
                }
                else
                {
                    String err = ErrorHandler.getErrorMessage(responseCode, null);
                    emptyView.setText(err);
                }
                ErrorHandler.handleError(responseCode);
                // This undoes the increment made in onPageLoad so the same page is asked for next
                // time. Example: a failure on page 2 sets pageIndex back to 1, and the next scroll
                // requests 2 again.
                if (pageIndex > 0)
                {
                    pageIndex = pageIndex - 1;
                    listPageView.setPageIndex(pageIndex);
                }
                adapter.refreshList();
                break;
            case 2:
                this.hideLoading();
                ErrorHandler.handleError(responseCode);
                break;
        }
    }

    @Override
    public void onItemClick(View v, Object obj)
    {
        switch (v.getId())
        {
            case R.id.rb_ringback_music_ll:
                // Ordering a color ringtone needs the network, so without it only a toast is
                // shown.
                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication()
                        .getApplicationContext()))
                {
                    showToastById(R.string.ringtone_download_failed);
                    return;
                }
                StatisticsUtil.onEventWithValue(hostActivity, "V341_ringlist_colorring_click", "其他");
                RankInfo info = (RankInfo) obj;
                Intent intent = new Intent(hostActivity, OrderColorRingtone.class);
                // The clicked item is converted to the bean that the order screen reads, with
                // color_type 0.
                intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(info));
                intent.putExtra("color_type", 0);
                PageNavigator.openOrderRingtone(info.getRingId(), hostActivity, false,
                        intent);
                EventReporter.getInstance()
                        .report(new ReportEvent(
                                KGRingApplication.getMyApplication().getApplication(),
                                TrackEvent.SONG_MORE_MENU_CLICK)
                                .setFromType("设彩铃"));
                break;
            case R.id.ring_ro_delete_ll:
                if (isSelf)
                {
                    // The panel passes a Ringtone, so the matching RankInfo is looked up by ring
                    // id before the dialog opens.
                    Ringtone ringtone = (Ringtone) obj;
                    RankInfo rankInfo = null;
                    // If no id matches, rankInfo stays null and confirming deletes nothing. An
                    // empty list passes null.
                    for (int i = 0; i < rankList.size(); i++)
                    {
                        if (rankList.get(i).getRingId().equals(ringtone.getId()))
                        {
                            rankInfo = rankList.get(i);
                            break;
                        }
                    }
                    showDeleteDialog(rankInfo);
                }
                break;
        }
    }

    @Override
    public void onViewClicked(View v)
    {
        super.onViewClicked(v);
        switch (v.getId())
        {
            // Tapping the empty view retries the current page.
            case R.id.common_nodata_img:
                requestUploadList();
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering here pairs with the registration in initData.
        EventHelper.unregister(this);
        if (adapter != null)
        {
            adapter.onPause();
            // The adapter's parent is switched to the host activity as this fragment goes away.
            adapter.setParentFragment(hostActivity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event)
    {
        switch (event.value)
        {
            case 20:
                adapter.updateUserInfo();
                //切换用户以后 回到我自己的页面
                guest = KGRingApplication.getMyApplication().isGuest();
                User.UserInfo myUserInfo = KGRingApplication.getMyApplication().getUserData();
                // After the first real sign-in on "my uploads", and after each switch to another
                // signed-in user, this reloads from page 0 for that user.
                if (!guest && type == 0 && (!userInfoLoaded || myUserInfo != null && (userInfo == null
                        || !myUserInfo.getUser_id().equals(userInfo.getUser_id()))))
                {
                    loadingLayout.setVisibility(View.VISIBLE);
                    toggleLoadingAnimation(rootView);
                    pageIndex = 0;
                    rankList.clear();
                    adapter.refreshList();
                    userInfo = myUserInfo;
                    requestUploadList();
                    userInfoLoaded = true;
                }
                // isSelf is recomputed by the same rule as in initData, since either side of the
                // comparison may have changed.
                if (guest || userInfo == null || TextUtils.isEmpty(userInfo.getUser_id())
                        || myUserInfo == null || !myUserInfo.getUser_id().equals(userInfo.getUser_id()))
                {
                    isSelf = false;

                }
                else
                {
                    isSelf = true;
                }
                if (adapter != null)
                {
                    adapter.setPermissionChecked(isSelf);
                }

                break;
            case 33:
                // Clears the list and reloads page 0 for the current userInfo.
                rankList.clear();
                adapter.refreshList();
                pageIndex = 0;
                requestUploadList();
                break;
            case 66: // 该铃声评论数有变化，更新评论数。
                Ringtone ringtone = (Ringtone) event.payload;
                if (ringtone != null)
                {
                    // Only the first row with a matching ring id gets the new comment and setting
                    // counts; rows with a null id are skipped.
                    for (int i = 0; i < rankList.size(); i++)
                    {
                        RankInfo rankInfo = rankList.get(i);
                        if (rankInfo.getRingId() != null
                                && rankInfo.getRingId().equals(ringtone.getId()))
                        {
                            rankInfo.getDiy().comment = ringtone.comment;
                            rankInfo.settingtimes = ringtone.settingtimes;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;

        }
    }

    @Override
    protected void onPlaybackUpdated()
    {
        // Rows are redrawn after playback changes.
        if (adapter != null)
        {
            adapter.refreshList();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPageShow()
    {
        super.onPageShow();
        // An empty list is not redrawn when the page is shown.
        if (adapter != null && rankList != null && rankList.size() > 0)
        {
            adapter.refreshList();
        }
    }

    private void showDeleteDialog(RankInfo diy)
    {
        this.selectedRank = diy;
        // The dialog is built once; later calls reuse it and only change selectedRank.
        if (dialog == null)
        {
            dialog = DialogUtils.showDeleteDialog(getActivity(), "确定要删除吗",
                    null, new DialogUtils.DialogClickListener()
                    {
                        @Override
                        public void onSubmit(View v)
                        {
                            showLoading("", true);
                            if (selectedRank != null)
                            {
                                deleteRing(selectedRank);
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(View v)
                        {
                            dialog.dismiss();
                        }

                        @Override
                        public void onGetCode(View v)
                        {
                        }
                    });

        }
        // It is not shown twice, nor when the activity is finishing.
        if (!dialog.isShowing() && !getActivity().isFinishing())
        {
            dialog.show();
        }
    }

    @Override
    public void onPageLoad(int currentPage, int realCurrentPageSize)
    {
        // The page advances only while the server reported a next page; otherwise scrolling to the
        // end does nothing.
        if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null"))
        {
            listPageView.setProggressBarVisible(true);
            pageIndex = pageIndex + 1;
            listPageView.setPageIndex(pageIndex);
            requestUploadList();
        }
    }

    @Override
    public boolean hasMorePages()
    {
        // Same end-of-data test as onPageLoad: an empty marker or the text "null" means the last
        // page was reached.
        if (TextUtils.isEmpty(nextPage) || nextPage.equals("null"))
        {
            return false;
        }
        return true;
    }
}
