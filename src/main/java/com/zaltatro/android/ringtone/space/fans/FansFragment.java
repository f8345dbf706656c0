/*
 * Shows a paged, pull-to-refresh list of users related to the user whose id arrives in the
 * arguments, and lets the viewer follow or unfollow entries from it. initData reads the arguments,
 * sets up the list, adapter and refresh header, then requests the first page. The refresh gesture,
 * the empty-view retry, page loading and event 20 all send the same request: requestRelationList
 * when type is 3, and the paged follow list otherwise. Each request carries an HttpError built
 * from 1 (list), 2 (follow) or 3 (unfollow), and onSuccess and onError switch on error.code with
 * those cases. The follow and unfollow results update selectedUser, which onItemClick sets before
 * the request, and change the shared follow counts only when the viewed user is the signed-in one.
 */
package com.zaltatro.android.ringtone.space.fans;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.space.SpaceActivity;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.android.ringtone.widget.view.PtrDefaultHeader;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own response listener, adapter item-click callback and page-load listener, so every
 * reply and list event comes back into this instance.
 */
public class FansFragment extends ShowLoadingTitleBarFragment implements HttpRequestHelper.ResponseListener<String>, ItemClickCallback, ListPageView.OnPageLoadListener {

    /**
     * Selects the list. 0 gives the fans title and empty text, and any other value gives the
     * follow title. 3 switches loading to the unpaged relation request, and for every other value
     * this number is sent as the relation argument.
     */
    private int type = 0;
    private ListPageView listView;
    /**
     * Paging cursor taken from the last list response; more pages load only while it is non-empty
     * and not the literal text "null".
     */
    private String nextPage = "";
    private PtrDefaultHeader header;
    private TextView emptyView;
    RelativeLayout titleLayout;
    private String emptyText;
    private UserAttentionAdapter adapter;
    private PtrClassicFrameLayout refreshFrame;
    // 是否显示游客状态
    boolean guest;
    /**
     * Backing data handed to the adapter in initAdapter; updateList clears and refills it in place
     * rather than reassigning it.
     */
    private List<User.UserInfo> userList;
    /**
     * Page last requested, passed as startRow. It starts at 0, rises by one per onPageLoad, and is
     * reset to 0 by pull-to-refresh and by event 20.
     */
    private int pageIndex = 0;
    String userInfoId;                         //粉丝的用户id
    /**
     * 访问的用戶是否是自已
     */
    private boolean isSelf = false;
    private UserRequests api;
    User.UserInfo selectedUser;   // 当前操作的UserInfo
    CustomDialog dialog;
    String targetUserId;          // 当前操作取消关注对应的TargetId

    /**
     * The keys "type" and "User_Info" must match the ones readArguments reads.
     */
    public static FansFragment newInstance(int type, String userInfoId) {
        FansFragment fansFragment = new FansFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("User_Info", userInfoId);
        fansFragment.setArguments(bundle);
        return fansFragment;
    }

    /**
     * With no arguments the defaults stay (type 0, null id), and initData then sends no request.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            userInfoId = bundle.getString("User_Info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_pull_list, container, false);
    }

    @Override
    protected void initViews(View containView) {
        listView = (ListPageView) containView.findViewById(R.id.common_listView);
        emptyView = (TextView) containView.findViewById(R.id.common_nodata_img);
        refreshFrame = (PtrClassicFrameLayout) containView.findViewById(R.id.rotate_header_list_view_frame);
        titleLayout = (RelativeLayout) containView.findViewById(R.id.common_title_rl);
    }


    @Override
    protected void initData() {

        // Matched by the unregister in onDestroy.
        EventHelper.register(this);            // 注册EventBus

        titleLayout.setVisibility(View.VISIBLE);
        titleLayout.setBackgroundColor(Color.TRANSPARENT);
        // Must run before the type checks below and before refreshGuestState, which compares
        // userInfoId with the signed-in id.
        readArguments();
        if (type == 0) {
            setTitle("粉丝");
            emptyText = KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.fans_no_data);
        } else {
            setTitle("关注");
            emptyText = KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.attention_no_data);
        }
        refreshGuestState();
        userList = new ArrayList<User.UserInfo>();
        listView.setEmptyView(emptyView);
        if (adapter == null)
            initAdapter();

        listView.setOnPageLoadListener(this);
        listView.setDividerHeight(0);
        // Matches the requestSize of 10 passed with every paged request.
        listView.setPageSize(10);
        listView.setPageIndex(pageIndex);
        listView.setSelection(0);
        emptyView.setVisibility(View.INVISIBLE);
        setupRefresh();
        // The overlay stays until onSuccess or onError calls hideLoading.
        super.showLoading("", true);
        // Every request helper calls through api, so it is created here before the first request.
        api = (UserRequests) this.getHttpManager().createRequest(1);

        // With an empty user id nothing is requested.
        if (!TextUtils.isEmpty(userInfoId)) {
            if (type == 3) {
                requestFansByUser(userInfoId);
            } else {
                requestFansList(userInfoId, type, pageIndex, 10);
            }
        }
    }

    /**
     * Builds the pull header and the handler that reloads the list when the user pulls down.
     */
    private void setupRefresh() {
        header = new PtrDefaultHeader(KGRingApplication.getMyApplication().getApplication());
        refreshFrame.setHeaderView(header);
        // Registers the same header again as a UI handler of the pull-to-refresh
        // frame.
        refreshFrame.addPtrUIHandler(header);
        refreshFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always restarts from the first page, so the next list response replaces
                // the rows instead of appending to them.
                pageIndex = 0;
                if (!TextUtils.isEmpty(userInfoId)) {
                    if (type == 3) {
                        requestFansByUser(userInfoId);
                    } else {
                        requestFansList(userInfoId, type, pageIndex, 10);
                    }
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when the content is scrolled to its top; elsewhere the
                // gesture scrolls the list.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Keeps the header shown until refreshComplete is called in onSuccess or onError.
        refreshFrame.setKeepHeaderWhenRefresh(true);
        refreshFrame.disableWhenHorizontalMove(true);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Turns the empty view into a retry button, handled in onViewClicked.
        this.bindClickView(this.emptyView);
    }


    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {
            case R.id.common_nodata_img:
                // Retries with the current pageIndex without resetting it, so the same page is
                // asked for again.
                super.showLoading("", true);
                if (!TextUtils.isEmpty(userInfoId)) {
                    if (type == 3) {
                        requestFansByUser(userInfoId);
                    } else {
                        requestFansList(userInfoId, type, pageIndex, 10);
                    }
                }
                break;
        }
    }

    /**
     * Merges a fetched page into userList: page 0 replaces the contents, later pages append, and
     * an empty page 0 clears them. For example, 10 users on page 0 and then 10 on page 1 leave 20
     * rows, and a refresh that returns 4 leaves 4. When nothing remains, it hides the refresh
     * frame and puts errcode's message in the empty view.
     */
    private void updateList(List<User.UserInfo> touserList, int errcode) {
        super.hideLoading();
        if (touserList != null && touserList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            if (pageIndex == 0) {
                userList.clear();
            }
            userList.addAll(touserList);
        } else if (pageIndex == 0) {
            userList.clear();
        }
        if (userList.size() == 0) {
            refreshFrame.setVisibility(View.GONE);
            showErrorMessage(errcode);
        }

        // Hides the footer progress bar that onPageLoad turns on.
        listView.setProggressBarVisible(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, Object item) {
        // Kept for the follow and unfollow callbacks, which change this same object when the
        // server answers.
        selectedUser = (User.UserInfo) item;
        switch (view.getId()) {
            case R.id.fans_item_attention:  // 关注/取消关注
                // A guest is sent to the check page instead of following.
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                } else {
                    if (selectedUser != null) {
                        // Is_noticed 1 means the user is already followed, so the tap asks for
                        // confirmation before unfollowing. Any other value follows at once, with
                        // no dialog.
                        if (selectedUser.getIs_noticed() == 1) {         // 取消关注
                            showUnfollowDialog(selectedUser.getUser_id());
                        } else {                                         // 关注
                            followUser(selectedUser.getUser_id());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onPageHide() {
        super.onPageHide();
    }

    /**
     * Chooses the empty-view text: 200 means a successful but empty result and uses emptyText, and
     * any other code gets its message from ErrorHandler. The text is set only when the list is
     * empty, but handleErrorCode runs for every code, including 200.
     */
    public void showErrorMessage(int statusCode) {
        super.hideLoading();
        if (this.adapter == null) {
            this.initAdapter();
        }
        String errstr = null;
        switch (statusCode) {
            case 200:
                errstr = emptyText;
                break;
            default:
                errstr = ErrorHandler.getErrorMessage(statusCode, null);
                break;
        }
        if (userList == null || userList.size() == 0) {
            setEmptyText(errstr);
            this.adapter.notifyDataSetChanged();
        }
        ErrorHandler.handleErrorCode(statusCode);
    }

    private void setEmptyText(String errstr) {
        emptyView.setText(errstr);
    }

    /**
     * error.code is the request tag. The frame is completed and made visible before the switch, so
     * updateList can hide it again when the list ends up empty.
     */
    @Override
    public void onSuccess(String source, HttpError error) {
        int flag = error.code;
        super.hideLoading();
        refreshFrame.refreshComplete();
        refreshFrame.setVisibility(View.VISIBLE);
        RingBackMusicRespone respone;
        switch (flag) {
            case 1:                         //粉丝or关注列表

                Logger.logDebugTagged("debug", "data--粉丝===>" + source);
                try {
                    // Parse exceptions are caught and printed, which leaves the rows and nextPage
                    // unchanged.
                    respone = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(source, new com.google.gson.reflect.TypeToken<RingBackMusicRespone<User>>() {
                    }.getType());
                    if (respone != null) {
                        User user = (User) respone.getResponse();
                        if (user != null) {
                            // Passing 200 makes an empty page show emptyText rather than an error
                            // message.
                            updateList(user.getUser_list(), 200);
                        }
                        // Read even when the response has no user, so hasMorePages follows the
                        // latest response.
                        nextPage = respone.getNextPage();
                        if (!TextUtils.isEmpty(nextPage) && nextPage.equals("null")) {

                        }
                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                break;
            case 2: {                     // 关注用户
                super.hideLoading();
                try {
                    respone = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(source, new com.google.gson.reflect.TypeToken<RingBackMusicRespone<Object>>() {
                    }.getType());
                    if (respone != null) {
                        showToast(respone.getResMsg());
                        // A parsed response whose result code differs from "000000" stops here
                        // once its message has been shown, and the follow state is left as it was.
                        if (!respone.getResCode().equals("000000")) {
                            break;
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // 更新关注状态并上报
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_userhomepage_follow_click");
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V398_follow_success_click");
                // Changing the stored item in place and then notifying the adapter redraws that
                // row's button as followed.
                selectedUser.setIs_noticed(1);
                updateNoticeCount(1);        // 更新关注数

                // The report source is the current path stack with the list's name appended, for
                // example P/粉丝 when type is 0 and P/关注 otherwise.
                String from = "";
                if (type == 0) {                  // 粉丝
                    from = PathStack.getInstance().getPath() + "/" + "粉丝";
                } else {                         // 关注
                    from = PathStack.getInstance().getPath() + "/" + "关注";
                }
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_FOLLOW_CLICK).setFromSource(from)
                        .setFileSize("关注成功"));
                adapter.notifyDataSetChanged();
                break;
            }

            case 3: {                    // 取消关注
                super.hideLoading();
                try {
                    respone = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(source, new com.google.gson.reflect.TypeToken<RingBackMusicRespone<Object>>() {
                    }.getType());
                    if (respone != null) {
                        showToast(respone.getResMsg());
                        // As with following, only a parsed response with a different result code
                        // stops here, after its message is shown.
                        if (!respone.getResCode().equals("000000")) {
                            break;
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // 更新关注状态并上报
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_userhomepage_follow_click");
                // Marks the stored item as not followed; the notify below redraws its row.
                selectedUser.setIs_noticed(0);
                updateNoticeCount(0);        // 更新关注数
                String from = "";
                if (type == 0) {                  // 粉丝
                    from = PathStack.getInstance().getPath() + "/" + "粉丝";
                } else {                         // 关注
                    from = PathStack.getInstance().getPath() + "/" + "关注";
                }
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_FOLLOW_CLICK).setFromSource(from)
                        .setFileSize("取消关注"));
                adapter.notifyDataSetChanged();
                break;
            }

        }
    }

    @Override
    public void onError(int type, String source, HttpError error) {
        int flag = error.code;
        super.hideLoading();
        listView.setProggressBarVisible(false);
        refreshFrame.refreshComplete();
        // The frame is hidden only when nothing has loaded yet, so a failed later page keeps the
        // rows already shown.
        if (userList.size() <= 0) {
            refreshFrame.setVisibility(View.GONE);
        }
        switch (flag) {
            case 1:                         //粉丝or关注列表
                if (type == 3) {
                    // When the parameter is 3, the empty view shows a network-error icon and text;
                    // otherwise ErrorHandler supplies the message for that value.
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                    String s = KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default);
                    emptyView.setText(s);
                } else {
                    String text = ErrorHandler.getErrorMessage(type, null);
                    emptyView.setText(text);
                }
                ErrorHandler.handleErrorCode(type);
                if (this.adapter == null) {
                    this.initAdapter();
                }
                this.adapter.notifyDataSetChanged();
                break;
            case 2:                       // 关注失败
                // A failed follow or unfollow leaves selectedUser and the counts unchanged and
                // passes the value only to ErrorHandler.
                super.hideLoading();
                ErrorHandler.handleErrorCode(type);
                break;
            case 3:                      // 取消关注失败
                super.hideLoading();
                ErrorHandler.handleErrorCode(type);
                break;
        }
    }

    /**
     * Binds the adapter to the current userList and routes its item clicks to onItemClick.
     */
    private void initAdapter() {
        adapter = new UserAttentionAdapter(activity, userList);
        listView.setAdapter(adapter);
        adapter.setItemClickListener(this);
    }

    /**
     * 粉丝列列表接口
     *
     * @param relation 传递给服务器的是0含有粉丝记录，1含有关注
     */
    private void requestFansList(String targetId, int relation, int startRow, int requestSize) {
        // Tag 1 routes the reply to the list cases of onSuccess and onError.
        HttpError httpError = new HttpError(1);
        api.requestFollowList(targetId, relation, startRow, requestSize, this, httpError);
    }

    private void requestFansByUser(String uId) {
        // Sends no paging values but uses the same tag 1, so its reply goes through the same list
        // handling as the paged request.
        HttpError httpError = new HttpError(1);
        api.requestRelationList(uId, this, httpError);
    }

    @Override
    public void onPageLoad(int target, int count) {
        // Does nothing when hasMorePages would be false. Otherwise it shows the footer progress,
        // advances pageIndex and keeps the list view's index in step before requesting.
        if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
            listView.setProggressBarVisible(true);
            pageIndex++;
            listView.setPageIndex(pageIndex);
            if (!TextUtils.isEmpty(userInfoId)) {
                if (type == 3) {
                    requestFansByUser(userInfoId);
                } else {
                    requestFansList(userInfoId, type, pageIndex, 10);
                }
            }
        }
    }

    @Override
    public boolean hasMorePages() {
        // The literal text "null" counts the same as an empty cursor.
        return !TextUtils.isEmpty(nextPage) && !nextPage.equals("null");
    }

    /**
     * 用户关注 接口
     */
    private void followUser(String followuUserId) {
        // Checks guest state again, so a guest is sent to the check page and no request goes out.
        if (KGRingApplication.getMyApplication().isGuest()) {
            PageNavigator.openCheckPage(activity, 0, false, false);
        } else {
            super.showLoading("", true);
            api.requestFollow(followuUserId, this, new HttpError(2));
        }
    }

    /**
     * 取消关注 接口
     */
    private void unfollowUser(String uId) {
        super.showLoading("", true);
        // Tag 3 routes the reply to the unfollow cases.
        api.requestUnfollow(uId, this, new HttpError(3));
    }


    private void showUnfollowDialog(String userId) {
        // The target goes into a field because the dialog and its listener are built once and
        // reused. onSubmit reads the field at click time, so it always acts on the latest user.
        targetUserId = userId;
        if (dialog == null) {
            dialog = DialogUtils.showDeleteDialog(getActivity(), "确认不再关注TA", null, new DialogUtils.DialogClickListener() {
                @Override
                public void onCancel(View v) {
                    dialog.dismiss();
                }

                @Override
                public void onSubmit(View v) {
                    FansFragment.this.showLoading("", true);
                    unfollowUser(targetUserId);
                    dialog.dismiss();
                }

                @Override
                public void onGetCode(View v) {
                }
            });
        }

        // Skips showing when the dialog is already visible or the activity is finishing.
        if (!dialog.isShowing() && !getActivity().isFinishing()) {
            dialog.show();
        }
    }

    // 事件20：刷新游客状态并重新加载列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        // Only value 20 is handled: it re-reads guest state, restarts at page 0 and reloads, so
        // the rows and isSelf follow the new sign-in state.
        switch (event.value) {
            case 20: {
                refreshGuestState();
                super.showLoading("", true);
                pageIndex = 0;
                if (type == 3) {
                    requestFansByUser(userInfoId);
                } else {
                    requestFansList(userInfoId, type, pageIndex, 10);
                }
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);            // 注销EventBus
    }

    private void refreshGuestState() {
        guest = KGRingApplication.getMyApplication().isGuest();
        // isSelf is true only for a signed-in viewer whose id equals userInfoId; a guest or an
        // empty id always gives false.
        if (!guest && !TextUtils.isEmpty(userInfoId) && KGRingApplication.getMyApplication().getUserId().equals(userInfoId)) {
            isSelf = true;
        } else {
            isSelf = false;
        }
    }

    /**
     * 更新关注数 type=0 未关注 type=1 已关注
     */
    private void updateNoticeCount(int type) {
        // The parameter type hides the field. 1 adds one to SpaceActivity.activeCount and to the
        // stored notice count, and any other value subtracts one; for example, a notice count of 5
        // becomes 6 after a follow. Nothing changes on another user's list.
        if (isSelf) {
            if (type == 1) {
                SpaceActivity.activeCount++;
                KGRingApplication.getMyApplication().getUserData().setNotice_count(KGRingApplication.getMyApplication().getUserData().getNotice_count() + 1);
            } else {
                SpaceActivity.activeCount--;
                KGRingApplication.getMyApplication().getUserData().setNotice_count(KGRingApplication.getMyApplication().getUserData().getNotice_count() - 1);
            }
        }
    }

}
