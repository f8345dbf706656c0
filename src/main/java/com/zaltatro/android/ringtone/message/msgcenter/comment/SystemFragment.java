/*
 * Shows a paged list of messages of one category, fetches them through messageApi, merges them
 * into messageList and sorts them by creation time before the adapter is refreshed. initData reads
 * the serialized message bean, seeds the list from MessageListCache's unread messages and sends
 * the first page-number request. Pull-to-refresh then chooses between the page-number and
 * next-page requests. Every request reports back to this fragment as its ResponseListener, and the
 * HttpError code is the switch key in onSuccess and onError. For guests, fetched messages are also
 * kept as JSON in a cache-dir file. Going back marks cached messages read, adjusts counts and then
 * pops the back stack or finishes the activity.
 */
package com.zaltatro.android.ringtone.message.msgcenter.comment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import com.zaltatro.android.ringtone.message.msgcenter.MessageListActivity;
import com.zaltatro.android.ringtone.message.msgcenter.MessageCountManager;
import com.zaltatro.android.ringtone.message.msgcenter.MessageListCache;
import com.zaltatro.android.ringtone.model.MessageRespone;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.view.RecyclerViewNoBugLinearLayoutManager;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.util.MessageTypes;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.dalrevan.recyclerview.headfoot.LoadMoreView;
import com.dalrevan.recyclerview.headfoot.RefreshView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.sing.myrecycleview.RefreshViewForRing;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 系统消息
 */


public class SystemFragment extends ShowLoadingTitleBarFragment implements
        ItemActionListener, HttpRequestHelper.ResponseListener<String> {
    /**
     * Shows the Android system-message list for one message category. Two cursors page the server
     * data: oldPage/pageSize drive the page-number request (code 2), and oldNextPage/newPage drive
     * the next-page request (code 1). The HttpError code passed with each request is read back in
     * onRequestSuccess and onError to tell the responses apart.
     */
    View rootView;
    /**
     * Pull-refresh wrapper around the RecyclerView. Its refresh view is removed with
     * setRefreshView(null) once no further page is reported, which is why every later refresh-view
     * access checks for null first.
     */
    PullRefreshLoadRecyclerViewFor5sing messageRecyclerView;
    /**
     * Set only through markNeedFirstLoad. The guest merge in the page-number response consumes it
     * once: it puts the first fetched message at the front of the saved list and then clears the
     * flag.
     */
    private boolean needFirstLoad;
    private UserRequests messageApi;
    SystemMessageAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initData, so every change is made in
     * place and followed by notifyDataSetChanged. After each response it is sorted by created_at
     * in ascending order, which leaves the newest message at the last index.
     */
    List<MessageRespone.MessageInfoBean> messageList;
    /**
     * Read from the fragment arguments. Its type selects the category for the title and for every
     * request, and its is_sys_push and total fields steer onBackClick.
     */
    MessageRespone.MessageAllBean messageBean;
    /**
     * 老消息下一页。
     */
    String oldNextPage;
    /**
     * Page number sent with each page-number request. It grows only when a response carries a
     * usable new-message next page. While it is still 0 after such a response, the list scrolls to
     * its newest item.
     */
    int oldPage = 0;
    /**
     * Page size sent with each page-number request.
     */
    int pageSize = 5;
    /**
     * -1 means next-page mode has not started. A page-number response sets it to 1 when old
     * messages have a next page, and each next-page response that reports a further old page
     * increments it.
     */
    int newPage = -1;
    /**
     * 新消息下一页的界限。
     */
    String newNextPage = "";
    /**
     * Hidden in initData and again in onError; the title-bar loading indicator is used instead.
     */
    private View loadingLayout;
    /**
     * Doubles as the empty/error message and as a retry button, since it is bound for clicks in
     * bindListeners.
     */
    private TextView noDataText;


    /**
     * The key "mesageBean" must match the one readArguments uses, and the bean has to be
     * Serializable because it travels through putSerializable.
     */
    public static SystemFragment newInstance(MessageRespone.MessageAllBean messageBean) {
        SystemFragment fragment = new SystemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mesageBean", messageBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Leaves messageBean null when the fragment was created without arguments. The request methods
     * guard against that, but initData dereferences it directly for the title.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            messageBean = (MessageRespone.MessageAllBean) arguments.getSerializable("mesageBean");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the caller attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_system_message, container, false);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        // Resolves the views every other method depends on; all later calls assume these lookups
        // found their views.
        messageRecyclerView = rootView.findViewById(R.id.com_msg_recyclerview);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        noDataText = rootView.findViewById(R.id.com_msg_nodata_img);

    }

    @Override
    protected void initData() {
        // Order matters here: readArguments must run before setTitle and the first request, and
        // messageList must exist before the adapter receives it.
        super.initData();
        EventHelper.register(this);
        readArguments();
        setTitle(MessageTypes.typeName(messageBean.getType()));
        messageList = new ArrayList<>();
        // The returned request object is cast to UserRequests and serves every call this fragment
        // makes.
        messageApi = (UserRequests) getHttpManager().createRequest(1);
        adapter = new SystemMessageAdapter(messageList, getActivity());
        messageRecyclerView.getRecyclerView().setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(getActivity()));
        messageRecyclerView.getRecyclerView().setAdapter(adapter);
        messageRecyclerView.getRecyclerView().setHasFixedSize(true);
        messageRecyclerView.setNoMoreHideWhenNoMoreData(true);
        RefreshViewForRing jazzyRefreshView = new RefreshViewForRing(KGRingApplication.getMyApplication().getApplication().getApplicationContext());
        messageRecyclerView.setRefreshView(jazzyRefreshView);
        loadingLayout.setVisibility(View.GONE);
        // The loading indicator stays up until onSuccess or onError calls hideLoading.
        showLoading("", true);
        setLeftVisible(true);
        // Cached unread messages go in first so they appear even before the server answers. Later
        // merges use addNewMessages, which skips ids that are already present.
        if (MessageListCache.getInstance().getUnreadCount() > 0) {
            addNewMessages(MessageListCache.getInstance().getNewMessages());
        }
        // The first load is always a page-number request (code 2) with oldPage 0.
        loadOlderMessages();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        bindClickView(noDataText);
        adapter.setListener(this);
        messageRecyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.OnLoadRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerView, RefreshView refreshView) {
                // When offline, the refresh view is only set back to NORMAL so the pull indicator
                // stops, and no request is sent.
                if (ToolUtils.isNetworkAvailable(getActivity())) {
                    refreshMessages();
                } else if (messageRecyclerView.getRefreshView() != null) {
                    messageRecyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
                }
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerView, LoadMoreView loadMoreView) {

            }
        });
    }

    /**
     * Picks the request for a pull-to-refresh. Example: after a page-number response gave
     * newNextPage "abc" while newPage is still -1, another page-number request is sent with the
     * increased oldPage. Once newPage has been set, or newNextPage is empty or the literal "null",
     * a next-page request is made instead. Offline, only the load-more view is marked LOAD_FAIL,
     * and only when the list already has items.
     */
    protected void refreshMessages() {
        if (!ToolUtils.isNetworkAvailable(getActivity())) {
            if (messageList.size() != 0) {
                messageRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
            }
        } else {
            if (newPage == -1 && !TextUtils.isEmpty(newNextPage) && !"null".equals(newNextPage)) {
                loadOlderMessages();
            } else {
                loadNewerMessages();
            }
        }
    }

    @Override
    protected void onMessage(Message msg) {

    }

    /**
     * Sends the next-page request (code 1) with newPage and oldNextPage as strings. When
     * oldNextPage is empty or the literal "null", nothing is sent and no callback follows.
     */
    private void loadNewerMessages() {
        if (messageBean != null) {
            if (!TextUtils.isEmpty(oldNextPage) && !oldNextPage.equals("null")) {
                messageApi.requestTabContentByUrl(messageBean.getType(), "" + newPage, "" + oldNextPage, this, new HttpError(1));
            }
        }
    }

    /**
     * Sends the page-number request (code 2). The ints are turned into strings by concatenation,
     * so oldPage 0 and pageSize 5 go out as "0" and "5".
     */
    private void loadOlderMessages() {
        if (messageBean != null) {
            messageApi.requestTabContent(messageBean.getType(), "" + oldPage, "" + pageSize, this, new HttpError(2));

        }
    }


    @Override
    public void onSuccess(String digest, HttpError error) {
        // The code given to the HttpError when the request was sent; it identifies which request
        // answered.
        int requestType = error.code;
        // This shared reset runs for every code, including 5 from requestMessageReset, which has
        // no case below and so gets only this UI reset.
        if (messageRecyclerView.getRefreshView() != null) {
            messageRecyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
        }
        hideLoading();
        messageRecyclerView.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        switch (requestType) {
            case 1: // 按下一页加载
                try {
                    if (!TextUtils.isEmpty(digest)) {
                        // The anonymous TypeToken subclass keeps the generic response type, so the
                        // JSON can be parsed into the wrapped MessageNewBean.
                        Type messageRespone = new TypeToken<RingBackMusicRespone<MessageRespone.MessageNewBean>>() {
                        }.getType();
                        RingBackMusicRespone<MessageRespone.MessageNewBean> dataList = HttpRequestHelper.fromJsonType(digest, messageRespone);
                        if (dataList != null) {
                            MessageRespone.MessageNewBean messageNewBean = dataList.getResponse();
                            if (messageNewBean != null) {
                                // Nothing is merged and no cursor moves unless the response has a
                                // non-empty old-message list.
                                if (messageNewBean.getOld_message() != null && messageNewBean.getOld_message().getList() != null && messageNewBean.getOld_message().getList().size() > 0) {
                                    List<MessageRespone.MessageInfoBean> oldMessageList = messageNewBean.getOld_message().getList();
                                    if (oldMessageList != null) {
                                        // The sort at the end decides the final order. Because
                                        // Collections.sort is stable, this reversal only matters
                                        // for messages with equal created_at.
                                        Collections.reverse(oldMessageList);
                                        messageList.addAll(0, oldMessageList);
                                    }

                                    // New messages are appended here without the id check that
                                    // addNewMessages applies.
                                    if (messageNewBean.getNew_message() != null && messageNewBean.getNew_message().getList() != null && messageNewBean.getNew_message().getList().size() > 0) {
                                        messageList.addAll(messageNewBean.getNew_message().getList());
                                    }
                                    // Within this branch the old list is known to be non-empty, so
                                    // the test below depends on oldNextPage alone. Both outcomes
                                    // set NO_MORE. A usable next page advances newPage, for
                                    // example from 1 to 2 for the following request. Otherwise the
                                    // refresh view is removed, which ends further pulls.
                                    oldNextPage = messageNewBean.getOld_message().getNext_page();
                                    if (!TextUtils.isEmpty(oldNextPage) && !oldNextPage.equals("null") && (messageNewBean.getOld_message().getList() == null || messageNewBean.getOld_message().getList().size() > 0)) {
                                        newPage++;
                                        messageRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                    } else {
                                        messageRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                        messageRecyclerView.setRefreshView(null);
                                    }
                                }
                            }
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // timeComparator parses both created_at strings on every comparison.
                Collections.sort(messageList, timeComparator);
                adapter.notifyDataSetChanged();
                break;
            case 2: // 按页码加载
                try {
                    if (!TextUtils.isEmpty(digest)) {
                        Type messageRespone = new TypeToken<RingBackMusicRespone<MessageRespone.MessageNewBean>>() {
                        }.getType();
                        RingBackMusicRespone<MessageRespone.MessageNewBean> dataList = HttpRequestHelper.fromJsonType(digest, messageRespone);
                        if (dataList != null) {
                            MessageRespone.MessageNewBean messageNewBean = dataList.getResponse();
                            if (messageNewBean != null) {
                                // The outer condition means an empty new-message list skips the
                                // merge, but the cursor handling below still runs.
                                if (messageNewBean.getNew_message() != null && messageNewBean.getNew_message().getList() != null && messageNewBean.getNew_message().getList().size() > 0) {
                                    List<MessageRespone.MessageInfoBean> newMessageList = messageNewBean.getNew_message().getList();
                                    if (newMessageList != null) {
                                        if (KGRingApplication.getMyApplication().isGuest()) {  //访客登陆。
                                            // One JSON file in the app cache dir holds the guest's
                                            // saved messages across visits, so each response is
                                            // merged with it rather than shown alone.
                                            String dataPre = activity.getCacheDir() + "/type_6.data";
                                            Gson gson = new GsonBuilder().create();
                                            // Copy of the fetched messages, used for the merge
                                            // below.
                                            List<MessageRespone.MessageInfoBean> savedMessages = new ArrayList<>();
                                            savedMessages.addAll(newMessageList);
                                            if (new File(dataPre).isFile()) {
                                                String jsonData = ToolUtils.readFile(dataPre);
                                                if (!TextUtils.isEmpty(jsonData)) {
                                                    Type type = new TypeToken<List<MessageRespone.MessageInfoBean>>() {
                                                    }.getType();
                                                    List<MessageRespone.MessageInfoBean> messageInfoBeans = gson.fromJson(jsonData, type);
                                                    // With the flag set, only the first fetched message
                                                    // is put at the front of the saved list.
                                                    if (needFirstLoad) {
                                                        messageInfoBeans.add(0, savedMessages.get(0));
                                                        needFirstLoad = false;
                                                    } else if (messageInfoBeans != null && messageInfoBeans.get(0) != null && messageInfoBeans.get(0).getCreated_at() != null && newMessageList.get(0) != null && !messageInfoBeans.get(0).getCreated_at().equals(newMessageList.get(0).getCreated_at())) {
                                                        messageInfoBeans.addAll(savedMessages);
                                                    }
                                                    // The de-duplicated result is saved back to the
                                                    // file, then reversed and used to replace
                                                    // messageList completely. This also drops the unread
                                                    // messages seeded in initData; cached read messages
                                                    // are added back after the switch.
                                                    List<MessageRespone.MessageInfoBean> dataListResult = removeDuplicates(messageInfoBeans);
                                                    ToolUtils.writeFile(dataPre, gson.toJson(dataListResult));
                                                    Collections.reverse(dataListResult);
                                                    messageList.clear();
                                                    messageList.addAll(0, dataListResult);
                                                }
                                            } else {
                                                // First visit with no file: the fetched list becomes
                                                // the file's content and is prepended to the list.
                                                if (newMessageList.size() > 0) {
                                                    ToolUtils.writeFile(dataPre, gson.toJson(newMessageList));
                                                    Collections.reverse(newMessageList);
                                                    messageList.addAll(0, newMessageList);
                                                }
                                            }
                                        } else {  //非访客登陆。
                                            // Logged-in users get no file; the reversed page is
                                            // merged by id through addNewMessages.
                                            Collections.reverse(newMessageList);
                                            addNewMessages(newMessageList);
                                        }
                                    }
                                }


                                // This runs even when the new-message list was empty.
                                newNextPage = messageNewBean.getNew_message() != null ? messageNewBean.getNew_message().getNext_page() : null;
                                // A non-empty newNextPage can only come from a non-null
                                // getNew_message(), so the dereference in this test is reached
                                // only then. While new messages still have a next page, only
                                // oldPage advances and any old messages in the response are
                                // ignored.
                                if (!TextUtils.isEmpty(newNextPage) && !newNextPage.equals("null") && (messageNewBean.getNew_message().getList() != null)) {
                                    oldPage++;
                                    messageRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                } else {
                                    // No further new-message page, so the old messages are merged
                                    // and next-page mode may start. Example: a response whose new
                                    // next_page is empty and whose old next_page is "p2" sets
                                    // newPage to 1. The next refresh then sends a next-page
                                    // request with "1" and "p2".
                                    messageRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                    if (messageNewBean.getOld_message() != null && messageNewBean.getOld_message().getList() != null && messageNewBean.getOld_message().getList().size() > 0) {
                                        List<MessageRespone.MessageInfoBean> oldMessageList = messageNewBean.getOld_message().getList();
                                        if (oldMessageList != null) {
                                            Collections.reverse(oldMessageList);
                                            messageList.addAll(0, oldMessageList);
                                        }
                                    }

                                    oldNextPage = messageNewBean.getOld_message() != null ? messageNewBean.getOld_message().getNext_page() : null;
                                    if (!TextUtils.isEmpty(oldNextPage) && !oldNextPage.equals("null") && (messageNewBean.getOld_message().getList() == null || messageNewBean.getOld_message().getList().size() > 0)) {
                                        newPage = 1;
                                        messageRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                    } else {
                                        messageRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                        messageRecyclerView.setRefreshView(null);
                                    }

                                }
                            }


                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse failure: cached read messages are added back by id,
                // which also restores them after a guest list replacement.
                List<MessageRespone.MessageInfoBean> readList = MessageListCache.getInstance().getReadMessages();
                if (readList != null) {
                    addNewMessages(readList);
                }
                Collections.sort(messageList, timeComparator);
                // In either login mode, the view scrolls to the last (newest) item only while
                // oldPage is still 0, that is, when no new-message next page was reported.
                if (KGRingApplication.getMyApplication().isGuest()) {
                    if (oldPage == 0 && messageList.size() > 0) {
                        messageRecyclerView.getRecyclerView().smoothScrollToPosition(messageList.size() - 1);
                    }
                } else {
                    if (oldPage == 0 && messageList.size() > 0) {
                        messageRecyclerView.getRecyclerView().smoothScrollToPosition(messageList.size() - 1);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            // Reply to markAsRead. After it, the screen is left by popping the back stack when it
            // has entries, or else by finishing the activity.
            case 3: // 标注已读
                hideLoading();
                if (getFragmentManager() != null) {
                    if (getFragmentManager().getBackStackEntryCount() != 0) {
                        FragmentSwitcher.popBackStack(getFragmentManager());
                    } else {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                } else {
                    if (activity != null) {
                        activity.finish();
                    }
                }
                break;
        }

    }

    /**
     * Linear scan by id. A message with an empty id never counts as a match, so such entries are
     * always added.
     */
    private boolean containsMessage(List<MessageRespone.MessageInfoBean> messages, MessageRespone.MessageInfoBean newMessage) {
        for (MessageRespone.MessageInfoBean message : messages) {  //去重复。
            if (!TextUtils.isEmpty(message.getId()) && message.getId().equals(newMessage.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 把列表中尚未存在的消息添加到列表
     */

    private void addNewMessages(List<MessageRespone.MessageInfoBean> newMessages) {

        // Appends at the end in the given order; the final order comes from the later time sort.
        // Each lookup scans the whole list, so the cost grows with both list sizes.
        for (MessageRespone.MessageInfoBean newMessage : newMessages) {
            if (!containsMessage(messageList, newMessage)) {
                messageList.add(newMessage);
            }
        }

    }

    /**
     * 利用set自动去重
     */

    private List<MessageRespone.MessageInfoBean> removeDuplicates(List<MessageRespone.MessageInfoBean> messages) {
        // Keeps the first occurrence of each element as judged by MessageInfoBean's
        // equals/hashCode, and keeps the input order. A null or empty input gives an empty list.
        Set<MessageRespone.MessageInfoBean> set = new HashSet<>();
        List<MessageRespone.MessageInfoBean> usingRequest = new ArrayList();
        if (messages != null && messages.size() > 0) {
            for (MessageRespone.MessageInfoBean message : messages) {
                //HashSet的add()方法添加元素的时候，会判断是否有相同的元素，内部的实现是先用equals()
                // 和hashCode()方法判断。保留有限序
                if (set.add(message)) {
                    usingRequest.add(message);
                }
            }
        }
        return usingRequest;
    }

    @Override
    public void onError(int errorCode, String message, HttpError error) {
        // Same request code as in onSuccess, so each failure is handled per request type.
        int requestType = error.code;
        loadingLayout.setVisibility(View.GONE);
        hideLoading();
        switch (requestType) {
            case 1:
                // A failed next-page load only stops the pull indicator and shows a toast; the
                // list is left as it is.
                if (messageRecyclerView.getRefreshView() != null) {
                    messageRecyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
                }
                ErrorHandler.showErrorToast(errorCode);
                break;
            case 2:
                // A failed page-number load hides the list only when it is still empty, so loaded
                // messages stay visible.
                if (messageList != null && messageList.size() == 0) {
                    messageRecyclerView.setVisibility(View.GONE);
                }
                // Error code 3 is shown as the no-network state, with a wifi icon and text. Other
                // codes show their mapped message and also a toast.
                if (errorCode == 3) {
                    resetLoadState();
                    noDataText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                    noDataText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
                } else {
                    String msg = ErrorHandler.getErrorMessage(errorCode, null);
                    noDataText.setText(msg);
                    ErrorHandler.showErrorToast(errorCode);
                }
                if (messageList != null && messageList.size() == 0) {
                    noDataText.setVisibility(View.VISIBLE);
                }
                messageRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
                adapter.notifyDataSetChanged();
                break;
            case 3:
                hideLoading();
                // A failed mark-read still leaves the screen, but only when a fragment manager
                // exists; without one nothing further happens here.
                if (getFragmentManager() != null) {
                    if (getFragmentManager().getBackStackEntryCount() != 0) {
                        FragmentSwitcher.popBackStack(getFragmentManager());
                    } else {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
                break;
        }

    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {
            case R.id.com_msg_nodata_img:
                if (!ToolUtils.isNetworkAvailable(activity)) {
                    ToolUtils.showToast(activity, activity.getString(R.string.ringtone_download_failed));
                    return;
                }
                showLoading("", true);
                noDataText.setVisibility(View.GONE);
                resetLoadState();
                loadOlderMessages();
                break;
        }

    }


    /**
     * Puts both the pull-refresh and the load-more views back to NORMAL so they accept a new
     * gesture; the refresh view is skipped once it has been removed.
     */
    protected void resetLoadState() {

        if (messageRecyclerView.getRefreshView() != null) {
            messageRecyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
        }
        messageRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);

    }

    /**
     * 利用 Collections.sort() 对collection进行排序
     */
    private Comparator<MessageRespone.MessageInfoBean> timeComparator = new Comparator<MessageRespone.MessageInfoBean>() {

        @Override
        public int compare(MessageRespone.MessageInfoBean s1, MessageRespone.MessageInfoBean s2) {
            return compareByCreatedAt(s1, s2);
        }

        private int compareByCreatedAt(MessageRespone.MessageInfoBean s1, MessageRespone.MessageInfoBean s2) {

            Date dateFirst = DateUtil.parse(s1.getCreated_at(), "yyyy-MM-dd HH:mm:ss");
            Date dateSecond = DateUtil.parse(s2.getCreated_at(), "yyyy-MM-dd HH:mm:ss");
            return dateFirst.compareTo(dateSecond);

        }
    };


    @Override
    public void onItemClick(View v, Object data, int position) {
        switch (v.getId()) {
            case R.id.content:
                if (((MessageRespone.MessageInfoBean) data).getType() == 3) {
                }
                break;
            case R.id.rl_show_img:
                if (((MessageRespone.MessageInfoBean) data).getType() == 9) {
                    requestMessageReset();
                    if (activity instanceof MessageListActivity) {
                        MessageListActivity messagerlistActivity = (MessageListActivity) activity;
                        if (messagerlistActivity != null) {
                            messagerlistActivity.showCrbtCenter();
                        }
                    }
                }
                break;
        }

    }

    @Override
    public void onItemLongClick(View v, Object data, int position) {

    }


    /**
     * 标注为已读。
     */

    private void markAsRead() {
        if (messageBean != null) {
            messageApi.requestMessageUpdateTime(messageBean.getType(), this, new HttpError(3));
        }
    }

    @Override
    protected void onBackClick(View v) {
        MessageListCache.getInstance().markAllRead();
        if (messageBean != null) {
            // Compared as the string "1"; any other value takes the total-based path.
            if (messageBean.getIs_sys_push().equals("1")) {
                MessageCountManager.getInstance().deductReadCount();
                if (!KGRingApplication.getMyApplication().isGuest()) {
                    MessageRepository.getInstance().saveMessage(messageBean);
                    showLoading("", true);
                    markAsRead();
                } else {
                    hideLoading();
                    if (getFragmentManager() != null) {
                        if (getFragmentManager().getBackStackEntryCount() != 0) {
                            FragmentSwitcher.popBackStack(getFragmentManager());
                        } else {
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }
                }
            } else {   //点击之后去除。  访客模式也要这样做。
                if (!TextUtils.isEmpty(messageBean.getTotal()) && !messageBean.getTotal().equals("0")) {
                    messageBean.setTotal("0");
                    MessageRepository.getInstance().updateTotal(messageBean);
                    if (!KGRingApplication.getMyApplication().isGuest()) {
                        showLoading("", true);
                        markAsRead();
                    } else {
                        hideLoading();
                        if (getFragmentManager() != null) {
                            if (getFragmentManager().getBackStackEntryCount() != 0) {
                                FragmentSwitcher.popBackStack(getFragmentManager());
                            } else {
                                // In this guest path the count is reduced only when the activity
                                // is finished, not when the back stack is popped.
                                MessageCountManager.getInstance().deductReadCount();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }
                    }
                } else {
                    hideLoading();
                    if (getFragmentManager().getBackStackEntryCount() != 0) {
                        getFragmentManager().popBackStackImmediate();
                    } else {
                        if (KGRingApplication.getMyApplication().isGuest()) {
                            MessageCountManager.getInstance().deductReadCount();
                        }
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        int action = eventData.value;
    }

    /**
     * Must be called before the first page-number response arrives to take effect in the guest
     * merge.
     */
    public void markNeedFirstLoad() {
        this.needFirstLoad = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the EventHelper.register call in initData.
        EventHelper.unregister(this);
    }

    private void requestMessageReset() {
        if (messageBean != null) {
            // Sends the request with code 5. onSuccess only performs its shared UI reset for this
            // code, and onError has no case for it.
            messageApi.requestSwitchConfig(this, new HttpError(5));
        }
    }

}
