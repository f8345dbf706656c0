/*
 * Shows one category of messages as a paged list, loading newer messages first and then older
 * ones, and marks the category read when the user leaves. newInstance stores the category bean in
 * the fragment's arguments, and initData reads it back, wires the adapter to the shared
 * messageList and requests the first page. Each request passes a HttpError whose code (1 for a new
 * page, 2 for an old page, 3 for mark read) lets onSuccess and onError pick the matching branch.
 * Paging state lives in pageIndex, oldPageIndex, newNextPage and oldNextPage, and loadMore uses it
 * to choose which request to send next.
 */
package com.zaltatro.android.ringtone.message.msgcenter.common;

import android.os.Bundle;
import android.os.Message;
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
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.database.repository.MessageRepository;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.MessageRespone;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.view.RecyclerViewNoBugLinearLayoutManager;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.util.MessageTypes;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.dalrevan.recyclerview.headfoot.LoadMoreView;
import com.dalrevan.recyclerview.headfoot.RefreshView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the adapter's item listener and the HTTP response listener, so every request result
 * and item tap comes back through the methods below.
 */
public class MessageInfoListFragment extends ShowLoadingTitleBarFragment implements ItemActionListener, HttpRequestHelper.ResponseListener<String> {


    /**
     * 消息的bean
     */
    MessageRespone.MessageAllBean messageBean;
    /**
     * 列表这么展示的数据
     */
    List<MessageRespone.MessageInfoBean> messageList;


    /**
     * Kept from onCreateView; initViews receives this view to look up its children.
     */
    View rootView;
    /**
     * 显示列表的View
     */
    PullRefreshLoadRecyclerViewFor5sing recyclerView;
    /**
     * 显示列表的Adapter
     */
    MessageListAdapter adapter;
    /**
     * Hidden in initData and again on every error, while the base class's showLoading and
     * hideLoading do the loading indication.
     */
    private View loadingLayout;

    /**
     * Doubles as the error message and a retry button: onError fills in its text and icon, and a
     * tap reloads through onViewClicked.
     */
    private TextView noDataView;

    /**
     * 获取消息详情的接口
     */
    private UserRequests messageService;
    /**
     * 要获取第几页，用作参数传递
     */
    int pageIndex = 0;
    /**
     * 每页显示多少数据，用作参数传递
     */
    int pageSize = 10;
    /**
     * 上拉加载旧消息的index
     */
    int oldPageIndex = -1;
    /**
     * 上拉获取下一页时，API 返回的 地址
     */
    String newNextPage = "";
    /**
     * 上拉加载旧消息时，API 返回的 地址
     */
    String oldNextPage = "";


    /**
     * The bean goes under the key "mesageBean", which readArguments reads with the same spelling.
     * The bean must be Serializable to fit in the Bundle.
     */
    public static MessageInfoListFragment newInstance(MessageRespone.MessageAllBean mesageBean) {
        MessageInfoListFragment fragment = new MessageInfoListFragment();
        Bundle args = new Bundle();
        args.putSerializable("mesageBean", mesageBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves messageBean null when there are no arguments. The load, mark-read and back-click
     * methods check for null and then send nothing.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            messageBean = (MessageRespone.MessageAllBean) arguments.getSerializable("mesageBean");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        rootView = inflater.inflate(R.layout.fragment_com_rececleview, container, false);
        return rootView;
    }

    @Override
    protected void initViews(View view) {
        recyclerView = (PullRefreshLoadRecyclerViewFor5sing) view.findViewById(R.id.com_msg_recyclerview);
        loadingLayout = view.findViewById(R.id.loading_layout);
        noDataView = (TextView) view.findViewById(R.id.com_msg_nodata_img);

    }

    @Override
    protected void initData() {
        super.initData();
        // readArguments has to come first because the title, the adapter and every request below
        // use messageBean's type.
        readArguments();

        setTitle(MessageTypes.typeName(messageBean.getType()));

        // The adapter keeps this same list instance. Later responses append to it in place and
        // call notifyDataSetChanged instead of handing over a new list.
        messageList = new ArrayList<>();
        // This one service object sends all three requests of this screen.
        messageService = (UserRequests) getHttpManager().createRequest(1);
        adapter = new MessageListAdapter(messageList, getActivity(), messageBean.getType());


        recyclerView.getRecyclerView().setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(getActivity()));

        recyclerView.getRecyclerView().setAdapter(adapter);
        //固定尺寸可提高RecyclerView效率.
        recyclerView.getRecyclerView().setHasFixedSize(true);

        // No refresh view is set on the next line, so onSuccess checks getRefreshView for null
        // before resetting it.
        recyclerView.setNoMoreHideWhenNoMoreData(true);
        recyclerView.setRefreshView(null);
        loadingLayout.setVisibility(View.GONE);

        // The first page is requested with pageIndex 0 while the loading indicator shows;
        // onSuccess or onError hides it again.
        showLoading("", true);
        setLoadingEnabled(true);
        loadNewMessages();
    }


    @Override
    protected void bindListeners() {
        super.bindListeners();
        // adapter must already exist here, since initData is what creates it.
        bindClickView(noDataView);
        adapter.setItemClickListener(this);
        recyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.OnLoadRefreshListener() {

            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing recyclerView, RefreshView refreshView) {
                // Pull-to-refresh resets the counters only when the network is up. pageIndex goes
                // back to 0 and oldPageIndex to -1, which puts loadMore back in new-message mode.
                // This handler leaves messageList as it is, so responses append to the current
                // items.
                if (ToolUtils.isNetworkAvailable(getActivity())) {
                    pageIndex = 0;
                    oldPageIndex = -1;
                    loadNewMessages();
                }
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing recyclerView, LoadMoreView loadMoreView) {
                Logger.logDebugTagged("debug", "onLoadMore:");
                loadMore();

            }

        });

    }

    /**
     * 根据退上拉和下拉，判断请求哪个接口
     */
    protected void loadMore() {
        // 判断网络是否可用,
        if (!ToolUtils.isNetworkAvailable(getActivity())) {
            // 网络不可用,并且已经有数据时,设置加载更多为失败
            if (messageList.size() != 0) {
                // Offline with an empty list leaves the footer unchanged. With items already
                // shown, the footer switches to its failed state.
                recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
            }
        } else if (oldPageIndex == -1 && !TextUtils.isEmpty(newNextPage) && !"null".equals(newNextPage)) {//继续上拉加载新消息
            // oldPageIndex stays -1 until the new-message phase ends. While it is -1 and the last
            // reply gave a real next page (not empty and not the literal "null"), the next new
            // page is requested with the current pageIndex.
            loadNewMessages();
        } else {//上拉加载旧消息
            // Otherwise older messages are requested. loadOldMessages sends nothing when
            // oldNextPage is empty or "null", so the pull then has no effect.
            loadOldMessages();
        }
    }

    @Override
    protected void onMessage(Message msg) {

    }


    private void loadNewMessages() {
        if (messageBean != null) {
            // Page number and size go out as strings, for example "0" and "10" for the first page.
            // Code 1 routes the reply to the new-message branches.
            messageService.getNewMessages(messageBean.getType(), pageIndex + "", pageSize + "", this,
                    new HttpError(1));
        }
    }

    private void loadOldMessages() {
        if (messageBean == null || TextUtils.isEmpty(oldNextPage) || oldNextPage.equals(("null"))) {
            return;
        }

        // Sends the old-page counter together with the next-page address from the last reply. Code
        // 2 routes the reply.
        messageService.getOldMessages(messageBean.getType(), oldPageIndex + "", oldNextPage, this,
                new HttpError(2));
    }

    private void markMessagesRead() {
        if (messageBean != null) {
            // Code 3 routes the reply to the branches that leave the screen once the category is
            // marked read.
            messageService.setMessagesRead(messageBean.getType(), this,
                    new HttpError(3));
        }
    }

    @Override
    public void onSuccess(String result, HttpError callbackData) {
        int id = callbackData.code;
        // These resets run for every successful code, so even a reply that cannot be parsed hides
        // the error view and shows the list.
        hideLoading();
        //刷新结束，正常显示
        if (recyclerView.getRefreshView() != null) {
            recyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
        }
        recyclerView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        switch (id) {
            case 1: {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        // Parses into a generic wrapper whose body holds a new_message and an
                        // old_message section, each with a list and a next_page.
                        RingBackMusicRespone<MessageRespone.MessageNewBean> respone = HttpRequestHelper.fromJsonType(result,
                                new TypeToken<RingBackMusicRespone<MessageRespone.MessageNewBean>>() {
                                }.getType());

                        if (respone != null) {
                            MessageRespone.MessageNewBean responseBean = respone.getResponse();
                            if (responseBean != null) {
                                //判断有没有新消息的列表数据
                                if (responseBean.getNew_message() != null && responseBean.getNew_message().getList() != null && responseBean.getNew_message().getList().size() > 0) {
                                    // New messages are appended after what is already shown, never
                                    // inserted at the top.
                                    messageList.addAll(responseBean.getNew_message().getList());
                                }

                                //有新消息的下一页时页码加1，继续上拉加载新消息
                                //否则切换到加载旧消息
                                newNextPage = responseBean.getNew_message() != null ? responseBean.getNew_message().getNext_page() : "";
                                // Example: a first pull with pageIndex 0 returns 10 items and a
                                // next_page address, so pageIndex becomes 1 and the footer stays
                                // loadable. When next_page is empty or "null", the new phase ends
                                // and the same reply's old section is used. If new_message is
                                // absent, newNextPage is "" and the check short-circuits before
                                // dereferencing it.
                                if (!TextUtils.isEmpty(newNextPage) && !newNextPage.equals(("null")) && responseBean.getNew_message().getList() != null) {
                                    pageIndex++;
                                    recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                                } else {
                                    //本类型的消息已经没有新消息
                                    recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);

                                    //添加分割线,表示有旧消息
                                    if (responseBean.getOld_message() != null && responseBean.getOld_message().getList() != null && responseBean.getOld_message().getList().size() > 0) {
                                        // An item whose only set field is more_type 1 serves as
                                        // the divider between new and old messages. It is added
                                        // only when the old list has entries.
                                        MessageRespone.MessageInfoBean more_type = new MessageRespone.MessageInfoBean();
                                        more_type.setMore_type(1);
                                        messageList.add(more_type);
                                        messageList.addAll(responseBean.getOld_message().getList());
                                    }

                                    // This is reached even when the old list was empty. A
                                    // response lacking old_message leaves no next page.
                                    oldNextPage = responseBean.getOld_message() != null ? responseBean.getOld_message().getNext_page() : "";
                                    //如果响应体里面有旧消息下一页的地址，则允许继续上拉，否则不允许上拉获取数据
                                    if (!TextUtils.isEmpty(oldNextPage) && !oldNextPage.equals(("null")) && (responseBean.getOld_message().getList() == null || responseBean.getOld_message().getList().size() > 0)) {
                                        // From here on oldPageIndex is no longer -1, so loadMore
                                        // sends old-message requests, starting with index 1. When
                                        // old_message is absent, oldNextPage is "", so this check
                                        // short-circuits before reading its list.
                                        oldPageIndex = 1;
                                        recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                                    } else {
                                        recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                    }
                                }
                            }
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    // A malformed body is only logged. The list keeps its previous contents, and
                    // the notify below still runs.
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                break;
            }
            case 2: {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        RingBackMusicRespone<MessageRespone.MessageNewBean> respone = HttpRequestHelper.fromJsonType(result,
                                new TypeToken<RingBackMusicRespone<MessageRespone.MessageNewBean>>() {
                                }.getType());

                        if (respone != null) {
                            MessageRespone.MessageNewBean responseBean = respone.getResponse();
                            if (responseBean != null) {
                                //判断有没有旧消息的列表数据
                                if (responseBean.getOld_message() != null && responseBean.getOld_message().getList() != null && responseBean.getOld_message().getList().size() > 0) {
                                    // Older messages are appended at the end, below any divider
                                    // added in the new-message branch.
                                    messageList.addAll(responseBean.getOld_message().getList());
                                }

                                //接口返回的判断有没有下一页地址
                                oldNextPage = responseBean.getOld_message() != null ? responseBean.getOld_message().getNext_page() : "";
                                if (!TextUtils.isEmpty(oldNextPage) && !oldNextPage.equals(("null")) && (responseBean.getOld_message().getList() == null || responseBean.getOld_message().getList().size() > 0)) {
                                    recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                                    // Example: a reply to oldPageIndex 1 with 10 items and a real
                                    // next_page moves the index to 2. An empty list, even with a
                                    // next_page, ends loading with the no-more footer.
                                    oldPageIndex++;
                                } else {
                                    //本类型的消息已经没有旧消息
                                    recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                }
                            }
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                break;
            }
            // After the server confirms the read state, the screen closes. The back stack is
            // popped if it has entries; otherwise the hosting activity finishes.
            case 3:
                //响应成功后返回上一个界面
                hideLoading();
                if (getFragmentManager() != null) {
                    if (getFragmentManager().getBackStackEntryCount() != 0) {
                        FragmentSwitcher.popBackStack(getFragmentManager());
                    } else {
                        activity.finish();
                    }
                } else {
                    activity.finish();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onError(int errorCode, String errorMsg, HttpError callbackData) {
        int id = callbackData.code;
        //显示错误情况
        loadingLayout.setVisibility(View.GONE);
        hideLoading();
        switch (id) {
            case 1: {
                // Error code 3 gets the no-network icon and default text. Any other code gets its
                // text from ErrorHandler and keeps whatever icon was set before.
                if (errorCode == 3) { // 设置 无网络 提示
                    noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                    noDataView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
                } else {
                    String error_text = ErrorHandler.getErrorMessage(errorCode, null);
                    noDataView.setText(error_text);

                }
                // The full-screen error replaces the list only when nothing has loaded. With items
                // present, the user keeps them and sees only the toast and the failed footer.
                if (messageList != null && messageList.size() == 0) {
                    //列表没有数据时显示错误提示
                    recyclerView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
                ErrorHandler.showErrorToast(errorCode);
                recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
                adapter.notifyDataSetChanged();
                break;
            }
            case 2: {
                //弹出提示消息,
                ErrorHandler.showErrorToast(errorCode);
                // A failed old page changes only the footer. oldPageIndex and oldNextPage keep
                // their values, so the next pull asks for the same page again.
                recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
                break;
            }

            case 3:
                hideLoading();
                // Unlike the success branch, a failed mark-read pops the back stack only when it
                // has entries, and otherwise leaves the screen open.
                if (getFragmentManager() != null) {
                    if (getFragmentManager().getBackStackEntryCount() != 0) {
                        FragmentSwitcher.popBackStack(getFragmentManager());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewClicked(View clickedView) {
        super.onViewClicked(clickedView);
        switch (clickedView.getId()) {
            case R.id.com_msg_nodata_img:
                // Retrying from the error view reloads with the current pageIndex, which is still
                // 0 if the first request failed.
                showLoading("", true);
                loadNewMessages();
                break;
            default:

                break;

        }
    }

    @Override//消息列表的点击响应
    public void onItemClick(View view, Object data, int clickViewId) {
        // The target page depends on the category type of messageBean, not on the tapped item.
        // Each branch does nothing when the field it needs is null.
        switch (view.getId()) {
            case R.id.com_msg_ll:
                MessageRespone.MessageInfoBean messageInfoBean = (MessageRespone.MessageInfoBean) data;
                if (MessageTypes.MSG_TYPE_REWARD.equals(messageBean.getType()) || MessageTypes.MSG_TYPE_BUY.equals(messageBean.getType())
                        || MessageTypes.MSG_TYPE_THUMB.equals(messageBean.getType())) {
                    if (messageInfoBean.getTo_info() != null) {
                        // Reward, purchase and thumb messages open the space of the to_info user.
                        // Notice messages below use from_info instead.
                        PageNavigator.openSpacePage(MessageInfoListFragment.this.getActivity(), messageInfoBean.getTo_info().getUser_id(), false);
                    }
                } else if (MessageTypes.MSG_TYPE_NOTICE.equals(messageBean.getType())) {
                    if (messageInfoBean.getFrom_info() != null) {
                        PageNavigator.openSpacePage(MessageInfoListFragment.this.getActivity(), messageInfoBean.getFrom_info().getUser_id(), false);
                    }
                } else if (MessageTypes.MSG_TYPE_RING_COMMENT.equals(messageBean.getType())) {
                    if (messageInfoBean.getRing_id() != null) {
                        // A Ringtone carrying only its id is passed to open the ringtone's detail
                        // page.
                        Ringtone ringtone = new Ringtone();
                        ringtone.setId(messageInfoBean.getRing_id());
                        PageNavigator.openRingtoneDetailPage(MessageInfoListFragment.this.getActivity(), ringtone, true);
                    }
                } else if (MessageTypes.MSG_TYPE_COMMENT_VIDEO.equals(messageBean.getType())) {
                    if (messageInfoBean.video_id != null) {
                        VideoShow mVideoShow = new VideoShow();
                        mVideoShow.video_id = messageInfoBean.video_id;
                        PageNavigator.openVideoListWithShow(activity, -6, mVideoShow, "消息中心-评论");
                    }
                } else if (MessageTypes.MSG_TYPE_PRAISE_VIDEO.equals(messageBean.getType())) {
                    if (messageInfoBean.video_id != null) {
                        PageNavigator.openVideoDetailById(activity, messageInfoBean.video_id, 0, "消息中心-点赞");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, Object data, int clickViewId) {

    }

    @Override
    protected void onBackClick(View v) {
        //将未读消息标记为已读
        if (messageBean != null) {
            //判断一下如果未读数量为0,则直接退出
            if (!TextUtils.isEmpty(messageBean.getTotal()) && !messageBean.getTotal().equals("0")) {
                // The unread count is cleared and saved locally before the server call, so the
                // stored total is "0" even if the request then fails. Navigation waits for the
                // code 3 reply in onSuccess or onError.
                messageBean.setTotal("0");
                MessageRepository.getInstance().saveMessage(messageBean);
                showLoading("", true);
                markMessagesRead();
            } else {
                // With no unread messages the screen closes at once. With messageBean null, this
                // method does nothing.
                if (getFragmentManager() != null) {
                    if (getFragmentManager().getBackStackEntryCount() != 0) {
                        getFragmentManager().popBackStackImmediate();
                    } else {
                        activity.finish();
                    }
                } else {
                    activity.finish();
                }
            }
        }
    }
}
