package com.zaltatro.android.ringtone.message.msgcenter;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetec.ktv.provider.message.MessageProviderUtils;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.database.repository.MessageRepository;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.MessageRespone;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.MessageTypes;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息主页的全部显示
 */
public class AllMessageCenterFragment extends ShowLoadingTitleBarFragment implements ItemActionListener,
        HttpRequestHelper.ResponseListener<String>, ListPageView.OnPageLoadListener {

    private boolean hasLoaded;
    private MessageListAdapter adapter;

    private ArrayList<MessageRespone.MessageAllBean> messageList;
    private UserRequests requestHelper;
    private ListPageView listView;
    private View loadingView;
    private TextView noDataView;
    private LinearLayout loginContainer;
    private User.UserInfo userInfo;
    String totalCount;
    private boolean isGuest;
    private String nextPageToken = "";
    private int pageIndex = 0;

    CustomDialog deleteDialog;
    MessageRespone.MessageAllBean pendingBean;
    MessageListActivity messageActivity;
    TextView loginTip;

    View rootView;

    int ktvCount = 0;
    private View headerView;
    RelativeLayout ktvContent;
    TextView ktvRedNum;
    MessageRespone.MessageAllBean currentBean;

    public static AllMessageCenterFragment newInstance() {
        return new AllMessageCenterFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        headerView = inflater.inflate(R.layout.item_list_mes_head, null);
        rootView = inflater.inflate(R.layout.fragment_msg_center_list, container, false);
        return rootView;
    }


    @Override
    protected void initViews(View mRoot) {
        listView = (ListPageView) mRoot.findViewById(R.id.common_listView);
        loadingView = mRoot.findViewById(R.id.loading_layout);
        noDataView = (TextView) mRoot.findViewById(R.id.common_nodata_img);
        loginContainer = (LinearLayout) mRoot.findViewById(R.id.msg_login);
        loginTip = (TextView) mRoot.findViewById(R.id.msg_to_login);
        ktvContent = (RelativeLayout) headerView.findViewById(R.id.msg_head_ktv_content);
        ktvRedNum = (TextView) headerView.findViewById(R.id.msg_ktv_red_num);
    }


    @Override
    protected void initData() {
        super.initData();
        EventHelper.register(this);

        messageList = new ArrayList<>();
        setTitle("消息中心");

        requestHelper = (UserRequests) getHttpManager().createRequest(1);
        adapter = new MessageListAdapter(activity, messageList);
        listView.setAdapter(adapter);
        FragmentActivity activity = getActivity();
        if (activity instanceof MessageListActivity) {
            messageActivity = (MessageListActivity) activity;
        }
        isGuest = KGRingApplication.getMyApplication().isGuest();
        userInfo = KGRingApplication.getMyApplication().getUserData();

        listView.setOnPageLoadListener(this);
        listView.addHeaderView(headerView);
        listView.setDividerHeight(0);
        listView.setPageSize(10);
        listView.setPageIndex(pageIndex);
        listView.setSelection(0);
        listView.setVisibility(View.GONE);
        noDataView.setText(R.string.msg_all_no_data);

        //判断是不是游客模式
        if (isGuest) {
            ktvContent.setVisibility(View.GONE);
        }
        /*只获取缓存中的数据了，其他的数据请求网络获取最新的*/
        loadLocalMessages();
        loadMessages();
    }


    @Override
    protected void bindListeners() {
        super.bindListeners();
        bindClickView(noDataView);

        adapter.setItemListener(this);
        bindClickView(loginTip);
        bindClickView(ktvContent);

    }


    private void loadLocalMessages() {
        int localUnreadCount = MessageListCache.getInstance().getUnreadCount();
        if (!ToolUtils.isNetworkAvailable(activity)) {
            if (isGuest) {
                MessageRespone.MessageAllBean messageAllBean = new MessageRespone.MessageAllBean();
                messageAllBean.setUser_id("0");
                messageAllBean.setType(MessageTypes.MSG_TYPE_SYSTEM);
                MessageRespone.MessageAllBean message = MessageRepository
                        .getInstance()
                        .getMessage(messageAllBean.getUser_id(), messageAllBean.getType());
                if (message != null) {
                    message.setTotal("" + (Integer.parseInt(message.getTotal()) + localUnreadCount));
                    message.setAll_total("" + (Integer.parseInt(message.getAll_total()) + localUnreadCount));
                    messageList.add(message);
                } else {
                    if (localUnreadCount > 0) {
                        messageAllBean.setTotal("" + localUnreadCount);
                        messageAllBean.setAll_total("" + localUnreadCount);
                        messageList.add(messageAllBean);
                    }

                }
                updateLoginVisibility();
            } else {
                List<String> types = new ArrayList<>();
                types.add(MessageTypes.MSG_TYPE_NOTICE);
                types.add(MessageTypes.MSG_TYPE_COMMENT);
                types.add(MessageTypes.MSG_TYPE_REWARD);
                types.add(MessageTypes.MSG_TYPE_BUY);
                types.add(MessageTypes.MSG_TYPE_RING_COMMENT);
                types.add(MessageTypes.MSG_TYPE_COMMENT_VIDEO);
                types.add(MessageTypes.MSG_TYPE_PRAISE_VIDEO);
                types.add(MessageTypes.MSG_TYPE_THUMB);
                types.add(MessageTypes.MSG_TYPE_SYSTEM);

                for (int i = 0; i < types.size(); i++) {
                    MessageRespone.MessageAllBean messageAllBean = new MessageRespone.MessageAllBean();
                    if (userInfo != null) {
                        messageAllBean.setUser_id(userInfo.getUser_id());
                    }
                    messageAllBean.setType(types.get(i));
                    MessageRespone.MessageAllBean message = MessageRepository
                            .getInstance()
                            .getMessage(messageAllBean.getUser_id(), messageAllBean.getType());
                    if (message != null) {
                        if (localUnreadCount > 0 && message.getType().equals(MessageTypes.MSG_TYPE_SYSTEM)) {
                            message.setTotal("" + (Integer.parseInt(message.getTotal()) + localUnreadCount));
                        }
                        messageList.add(message);
                    } else {
                        if (localUnreadCount > 0 && messageAllBean.getType().equals(MessageTypes.MSG_TYPE_SYSTEM)) {
                            messageAllBean.setTotal("" + localUnreadCount);
                            messageList.add(messageAllBean);
                        }

                    }

                }
            }

            if (messageList != null && messageList.size() == 0) {
                loginContainer.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);

                noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                noDataView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
            }
        }
    }

    private void updateLoginVisibility() {
        if (isGuest) {
            if (messageList.size() > 0) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }

            loginContainer.setVisibility(View.VISIBLE);
            if (messageList.size() > 0) {
                loginContainer.setBackgroundResource(R.color.view_bg);

            } else {
                loginContainer.setBackgroundResource(R.color.white);
            }
        } else {
            loginContainer.setVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);
        }
    }

    public void requestUnreadCount() {
        requestHelper.requestKtvCount(this, new HttpError(4));

    }


    @Override
    public void onSuccess(String response, HttpError error) {
        int requestTag = error.code;
        /*移除loading layer*/
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        hideLoading();

        switch (requestTag) {
            // 消息列表
            case 1:

                try {
                    RingBackMusicRespone<MessageRespone> result = (RingBackMusicRespone<MessageRespone>) HttpRequestHelper
                            .fromJsonType(
                                    response,
                                    new TypeToken<RingBackMusicRespone<MessageRespone>>() {
                                    }.getType());

                    if (result != null
                            && result.getState() == 1) {
                        MessageRespone messageResponse = result.getResponse();
                        if (messageResponse != null) {
                            totalCount = messageResponse.getTotal();
                            if (TextUtils.isEmpty(totalCount) || "null".equals(totalCount)) {
                                totalCount = "0";
                            }
                            //本地缓存的未读总数量
                            int localUnreadCount = MessageListCache.getInstance().getUnreadCount();

                            int localMessageCount = MessageListCache.getInstance().getTotalCount();

                            if (isGuest) {
                                if (messageResponse.getSystem() != null && !TextUtils.isEmpty(messageResponse.getSystem().getTotal()) && !"null".equals(messageResponse.getSystem().getTotal())) {
                                    MessageRespone.MessageAllBean messageAllBean = messageResponse.getSystem();

                                    messageAllBean.setUser_id("0");
                                    if ("0".equals(messageResponse.getSystem().getTotal())) {
                                        MessageRespone.MessageAllBean message = MessageRepository
                                                .getInstance()
                                                .getMessage(messageAllBean.getUser_id(), messageAllBean.getType());
                                        if (message != null) {
                                            message.setTotal("" + (Integer.parseInt(message.getTotal()) + localUnreadCount));
                                            messageList.add(message);
                                        } else {
                                            if (localUnreadCount > 0 || localMessageCount > 0) {
                                                messageAllBean.setTotal("" + localUnreadCount);
                                                messageAllBean.setType(MessageTypes.MSG_TYPE_SYSTEM);
                                                messageAllBean.setFirst(MessageListCache.getInstance().getLatestMessage());
                                                messageList.add(messageAllBean);
                                            }
                                        }

                                    } else {
                                        MessageRespone.MessageAllBean message = MessageRepository
                                                .getInstance()
                                                .getMessage(messageAllBean.getUser_id(), messageAllBean.getType());
                                        if (message != null) {
                                            if (message.getFirst().getCreated_at().equals(messageAllBean.getFirst().getCreated_at())) {
                                                if (!"1".equals(message.getSys_deleted())) {
                                                    if ("0".equals(message.getTotal())) {
                                                        totalCount = "" + localUnreadCount;
                                                    }
                                                    messageList.add(message);
                                                } else {
                                                    totalCount = "" + localUnreadCount;
                                                }
                                            } else {
                                                if (DateUtil.isSameDay(message.getFirst().getCreated_at(), messageAllBean.getFirst().getCreated_at())) {
                                                    String count;
                                                    int currentNoticeTotal;
                                                    int previousNoticeTotal;
                                                    if ("0".equals(message.getTotal())) {
                                                        count = messageAllBean.getTotal();
                                                        String previous = message.getAll_total();
                                                        if (TextUtils.isEmpty(messageAllBean.getTotal()) || "null".equals(messageAllBean.getTotal())) {
                                                            count = "0";
                                                        }

                                                        if (TextUtils.isEmpty(previous) || "null".equals(previous)) {
                                                            previous = "0";
                                                        }
                                                        currentNoticeTotal = Integer.parseInt(count);
                                                        previousNoticeTotal = Integer.parseInt(previous);
                                                        if (currentNoticeTotal >= previousNoticeTotal) {
                                                            int unread = currentNoticeTotal - previousNoticeTotal;
                                                            totalCount = String.valueOf(unread);
                                                            messageAllBean.setAll_total(messageAllBean.getTotal());
                                                            messageAllBean.setTotal("" + unread);
                                                        }
                                                    } else {
                                                        messageAllBean.setAll_total(messageAllBean.getTotal());
                                                    }
                                                } else {
                                                    messageAllBean.setAll_total(messageAllBean.getTotal());
                                                }
                                                MessageRepository.getInstance().saveMessage(messageAllBean);
                                                messageAllBean.setTotal("" + (Integer.parseInt(messageAllBean.getTotal()) + localUnreadCount));
                                                messageList.add(messageAllBean);
                                            }
                                        } else {
                                            messageAllBean.setAll_total(messageAllBean.getTotal());
                                            MessageRepository.getInstance().saveMessage(messageAllBean);
                                            messageAllBean.setTotal("" + (Integer.parseInt(messageAllBean.getTotal()) + localUnreadCount));
                                            messageAllBean.setFirst(MessageListCache.getInstance().getLatestMessage());
                                            messageList.add(messageAllBean);
                                        }
                                    }
                                } else {
                                    if (localUnreadCount > 0) {
                                        MessageRespone.MessageAllBean messageAllBean = messageResponse.getSystem();
                                        MessageRespone.MessageInfoBean messageInfoBean = MessageListCache.getInstance().getLatestMessage();
                                        messageAllBean.setUser_id("0");
                                        messageAllBean.setType(MessageTypes.MSG_TYPE_SYSTEM);
                                        messageAllBean.setTotal("" + localUnreadCount);
                                        messageAllBean.setAll_total("" + localUnreadCount);
                                        messageAllBean.setFirst(messageInfoBean);
                                        messageList.add(messageAllBean);
                                    } else if (localMessageCount > 0) {
                                        MessageRespone.MessageAllBean messageAllBean = messageResponse.getSystem();
                                        MessageRespone.MessageInfoBean messageInfoBean = MessageListCache.getInstance().getLatestMessage();
                                        messageAllBean.setUser_id("0");
                                        messageAllBean.setType(MessageTypes.MSG_TYPE_SYSTEM);
                                        messageAllBean.setTotal("0");
                                        messageAllBean.setAll_total("0");
                                        messageAllBean.setFirst(messageInfoBean);
                                        messageList.add(messageAllBean);
                                    }
                                }

                                updateLoginVisibility();

                            } else {
                                if (messageResponse.getRecent() != null && !TextUtils.isEmpty(messageResponse.getRecent().getTotal()) && !"null".equals(messageResponse.getRecent().getTotal())) {
                                    MessageRespone.MessageAllBean messageAllBean = messageResponse.getRecent();
                                    if (userInfo != null) {
                                        messageAllBean.setUser_id(userInfo.getUser_id());
                                    } else {
                                        messageAllBean.setUser_id(messageAllBean.getFirst().getTo_info().getUser_id());
                                    }
                                    if ("0".equals(messageResponse.getRecent().getTotal())) {

                                        MessageRespone.MessageAllBean message = MessageRepository
                                                .getInstance()
                                                .getMessage(messageAllBean.getUser_id(), messageAllBean.getType());

                                        if (message != null) {
                                            messageList.add(message);
                                        }

                                    } else {
                                        MessageRepository.getInstance().saveMessage(messageAllBean);
                                        messageList.add(messageAllBean);
                                    }

                                }

                                if (messageResponse.getComment() != null && !TextUtils.isEmpty(messageResponse.getComment().getTotal()) && !"null".equals(messageResponse.getComment().getTotal())) {
                                    MessageRespone.MessageAllBean messageAllBean = messageResponse.getComment();
                                    if (userInfo != null) {
                                        messageAllBean.setUser_id(userInfo.getUser_id());
                                    } else {
                                        messageAllBean.setUser_id(messageAllBean.getFirst().getTo_info().getUser_id());
                                    }
                                    if ("0".equals(messageResponse.getComment().getTotal())) {
                                        MessageRespone.MessageAllBean message = MessageRepository
                                                .getInstance()
                                                .getMessage(messageAllBean.getUser_id(), messageAllBean.getType());

                                        if (message != null) {
                                            messageList.add(message);
                                        }

                                    } else {
                                        MessageRepository.getInstance().saveMessage(messageAllBean);
                                        messageList.add(messageAllBean);
                                    }

                                }
                                if (messageResponse.getDiyComment() != null && !TextUtils.isEmpty(messageResponse.getDiyComment().getTotal()) && !"null".equals(messageResponse.getDiyComment().getTotal())) {
                                    MessageRespone.MessageAllBean messageAllBean = messageResponse.getDiyComment();
                                    if (userInfo != null) {
                                        messageAllBean.setUser_id(userInfo.getUser_id());
                                    } else {
                                        messageAllBean.setUser_id(messageAllBean.getFirst().getTo_info().getUser_id());
                                    }
                                    if ("0".equals(messageResponse.getDiyComment().getTotal())) {
                                        MessageRespone.MessageAllBean message = MessageRepository
                                                .getInstance()
                                                .getMessage(messageAllBean.getUser_id(), messageAllBean.getType());

                                        if (message != null) {
                                            messageList.add(message);
                                        }

                                    } else {
                                        MessageRepository.getInstance().saveMessage(messageAllBean);
                                        messageList.add(messageAllBean);
                                    }

                                }

                                if (messageResponse.video_comment != null && !TextUtils.isEmpty(messageResponse.video_comment.getTotal()) && !"null".equals(messageResponse.video_comment.getTotal())) {
                                    MessageRespone.MessageAllBean messageAllBean = messageResponse.video_comment;

                                    if (userInfo != null) {
                                        messageAllBean.setUser_id(userInfo.getUser_id());
                                    } else {
                                        messageAllBean.setUser_id(messageAllBean.getFirst().getTo_info().getUser_id());
                                    }
                                    if ("0".equals(messageResponse.video_comment.getTotal())) {
                                        MessageRespone.MessageAllBean message = MessageRepository
                                                .getInstance()
                                                .getMessage(messageAllBean.getUser_id(), messageAllBean.getType());

                                        if (message != null) {
                                            messageList.add(message);
                                        }

                                    } else {
                                        MessageRepository.getInstance().saveMessage(messageAllBean);
                                        messageList.add(messageAllBean);
                                    }
                                }

                                if (messageResponse.video_like != null && !TextUtils.isEmpty(messageResponse.video_like.getTotal()) && !"null".equals(messageResponse.video_like.getTotal())) {
                                    MessageRespone.MessageAllBean messageAllBean = messageResponse.video_like;
                                    if (userInfo != null) {
                                        messageAllBean.setUser_id(userInfo.getUser_id());
                                    } else {
                                        messageAllBean.setUser_id(messageAllBean.getFirst().getTo_info().getUser_id());
                                    }
                                    if ("0".equals(messageResponse.video_like.getTotal())) {
                                        MessageRespone.MessageAllBean message = MessageRepository
                                                .getInstance()
                                                .getMessage(messageAllBean.getUser_id(), messageAllBean.getType());

                                        if (message != null) {
                                            messageList.add(message);
                                        }

                                    } else {
                                        MessageRepository.getInstance().saveMessage(messageAllBean);
                                        messageList.add(messageAllBean);
                                    }
                                }

                                if (messageResponse.getReward() != null && !TextUtils.isEmpty(messageResponse.getReward().getTotal()) && !"null".equals(messageResponse.getReward().getTotal())) {
                                    MessageRespone.MessageAllBean messageAllBean = messageResponse.getReward();
                                    if (userInfo != null) {
                                        messageAllBean.setUser_id(userInfo.getUser_id());
                                    } else {
                                        messageAllBean.setUser_id(messageAllBean.getFirst().getTo_info().getUser_id());
                                    }
                                    if ("0".equals(messageResponse.getReward().getTotal())) {
                                        MessageRespone.MessageAllBean message = MessageRepository
                                                .getInstance()
                                                .getMessage(messageAllBean.getUser_id(), messageAllBean.getType());

                                        if (message != null) {
                                            messageList.add(message);
                                        }

                                    } else {
                                        MessageRepository.getInstance().saveMessage(messageAllBean);
                                        messageList.add(messageAllBean);
                                    }

                                }

                                if (messageResponse.getBuy() != null && !TextUtils.isEmpty(messageResponse.getBuy().getTotal()) && !"null".equals(messageResponse.getBuy().getTotal())) {
                                    MessageRespone.MessageAllBean messageAllBean = messageResponse.getBuy();
                                    if (userInfo != null) {
                                        messageAllBean.setUser_id(userInfo.getUser_id());
                                    } else {
                                        messageAllBean.setUser_id(messageAllBean.getFirst().getTo_info().getUser_id());
                                    }
                                    if ("0".equals(messageResponse.getBuy().getTotal())) {
                                        MessageRespone.MessageAllBean message = MessageRepository
                                                .getInstance()
                                                .getMessage(messageAllBean.getUser_id(), messageAllBean.getType());

                                        if (message != null) {
                                            messageList.add(message);
                                        }

                                    } else {
                                        MessageRepository.getInstance().saveMessage(messageAllBean);
                                        messageList.add(messageAllBean);
                                    }

                                }

                                if (messageResponse.getThumb() != null && !TextUtils.isEmpty(messageResponse.getThumb().getTotal()) && !"null".equals(messageResponse.getThumb().getTotal())) {

                                    MessageRespone.MessageAllBean messageAllBean = messageResponse.getThumb();
                                    if (userInfo != null) {
                                        messageAllBean.setUser_id(userInfo.getUser_id());
                                    } else {
                                        messageAllBean.setUser_id(messageAllBean.getFirst().getTo_info().getUser_id());
                                    }
                                    if ("0".equals(messageResponse.getThumb().getTotal())) {
                                        MessageRespone.MessageAllBean message = MessageRepository
                                                .getInstance()
                                                .getMessage(messageAllBean.getUser_id(), messageAllBean.getType());

                                        if (message != null) {
                                            messageList.add(message);
                                        }

                                    } else {
                                        MessageRepository.getInstance().saveMessage(messageAllBean);
                                        messageList.add(messageAllBean);
                                    }
                                }

                                if (messageResponse.getWithdraw() != null && !TextUtils.isEmpty(messageResponse.getWithdraw().getTotal()) && !"null".equals(messageResponse.getWithdraw().getTotal())) {

                                    MessageRespone.MessageAllBean messageAllBean = messageResponse.getWithdraw();
                                    if (userInfo != null) {
                                        messageAllBean.setUser_id(userInfo.getUser_id());
                                    } else {
                                        messageAllBean.setUser_id(messageAllBean.getFirst().getTo_info().getUser_id());
                                    }
                                    if ("0".equals(messageResponse.getWithdraw().getTotal())) {
                                        MessageRespone.MessageAllBean message = MessageRepository
                                                .getInstance()
                                                .getMessage(messageAllBean.getUser_id(), messageAllBean.getType());

                                        if (message != null) {
                                            messageList.add(message);
                                        }

                                    } else {
                                        MessageRepository.getInstance().saveMessage(messageAllBean);
                                        messageList.add(messageAllBean);
                                    }
                                }

                                if (messageResponse.getSystem() != null && !TextUtils.isEmpty(messageResponse.getSystem().getTotal()) && !"null".equals(messageResponse.getSystem().getTotal())) {
                                    MessageRespone.MessageAllBean messageAllBean = messageResponse.getSystem();
                                    if (userInfo != null) {
                                        messageAllBean.setUser_id(userInfo.getUser_id());
                                    } else {
                                        messageAllBean.setUser_id(messageAllBean.getFirst().getTo_info().getUser_id());
                                    }
                                    if ("0".equals(messageResponse.getSystem().getTotal())) {
                                        MessageRespone.MessageAllBean message = MessageRepository
                                                .getInstance()
                                                .getMessage(messageAllBean.getUser_id(), messageAllBean.getType());

                                        if (message != null) {
                                            message.setTotal("" + (Integer.parseInt(message.getTotal()) + localUnreadCount));
                                            messageList.add(message);
                                        } else {
                                            messageAllBean.setTotal("" + localUnreadCount);
                                            messageList.add(messageAllBean);
                                        }


                                    } else {
                                        MessageRepository.getInstance().saveMessage(messageAllBean);
                                        messageAllBean.setTotal("" + (Integer.parseInt(messageAllBean.getTotal()) + localUnreadCount));
                                        messageList.add(messageAllBean);
                                    }

                                    /*判断一下本地缓存里的最新通知消息是不是比拉去到的系统通知还要晚，如果要晚，
                                    用本地缓存替换最新的系统通知消息*/
                                    MessageRespone.MessageInfoBean messageInfoBean = MessageListCache.getInstance().getLatestMessage();
                                    if (messageInfoBean != null) {
                                        if (messageList != null && messageList.size() > 0 && messageList.get(messageList.size() - 1).getType().equals(MessageTypes.MSG_TYPE_SYSTEM)) {
                                            try {
                                                Date systemDate = DateUtil.parseDate(messageList.get(messageList.size() - 1).getFirst().getCreated_at(), "yyyy-MM-dd HH:mm:ss");
                                                Date localDate = DateUtil.parseDate(messageInfoBean.getCreated_at(), "yyyy-MM-dd HH:mm:ss");
                                                if (systemDate.compareTo(localDate) < 0) {
                                                    messageList.get(messageList.size() - 1).setFirst(messageInfoBean);
                                                }

                                            } catch (Exception dte) {
                                                messageList.get(messageList.size() - 1).setFirst(messageInfoBean);
                                            }
                                        }
                                    }
                                }

                            }
                            /*计算当前所有未读消息的总数，以及当前的模式*/
                            int currentTotal = 0;
                            unreadNoticeCount = 0;
                            for (int i = 0; i < messageList.size(); i++) {
                                MessageRespone.MessageAllBean item = messageList.get(i);
                                if (MessageTypes.MSG_TYPE_SYSTEM.equals(item.getType()) || MessageTypes.MSG_TYPE_WITHDRAW.equals(item.getType())) {
                                    unreadNoticeCount++;
                                }
                                currentTotal = ToolUtils.isNumeric(item.getTotal()) ?
                                        Integer.parseInt(item.getTotal()) + currentTotal : currentTotal;
                            }
                            totalCount = "" + currentTotal;
                            adapter.mode = unreadNoticeCount;
                        }
                    }
                    if (!isGuest) {
                        requestUnreadCount();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                listView.setProggressBarVisible(false);

                if (isGuest && messageList.size() == 0) {
                    break;
                } else {
                    if (listView.getVisibility() == View.GONE) {
                        listView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }


                break;
            // 删除消息
            case 3:
                messageList.remove(pendingBean);
                adapter.notifyDataSetChanged();
                break;
            // K歌消息数量
            case 4:
                try {
                    JSONObject object = new JSONObject(response.toString());
                    if (object.has("count")) {
                        ktvCount = object.optInt("count");
                    }
                    /*在这里获取本地数据库里没读的K歌消息数量*/
                    ktvCount += MessageProviderUtils.getTotalMessageCount();
                    if (TextUtils.isEmpty(totalCount) || "null".equals(totalCount)) {
                        totalCount = "0";
                    }
                    if (ktvCount > 0) {
                        ktvRedNum.setVisibility(View.VISIBLE);
                        ktvRedNum.setText("" + ktvCount);

                    }
                    int finalTotal = Integer.parseInt(totalCount) + ktvCount;
                    EventData event = new EventData(40);
                    event.payload = finalTotal;
                    EventHelper.postEvent(event);
                    if (!KGRingApplication.getMyApplication().isGuest()) {
                        requestNewCount();
                    }
                    EventData eventData = new EventData(48);
                    eventData.payload = ktvCount;
                    EventHelper.postEvent(eventData);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 新消息数量
            case 5:
                try {
                    JSONObject object = new JSONObject(response.toString());
                    int newNum = 0;
                    if (object.has("response")) {
                        JSONObject responseObject = object.optJSONObject("response");
                        if (responseObject != null) {
                            if (responseObject.has("new_count")) {
                                newNum = responseObject.optInt("new_count");
                            }
                        }

                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // 设置已读
            case 6:
                /*设置已读后需要设置以下total为0*/

                currentBean.setTotal("0");
                MessageRepository.getInstance().updateTotal(currentBean);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }


    @Override
    public void onError(int errorCode, String errorMessage, HttpError error) {

        /*移除loading layer*/
        int requestTag = error.code;
        loadingView.setVisibility(View.GONE);
        listView.setProggressBarVisible(false);
        hideLoading();

        switch (requestTag) {
            case 1:

                // 网络错误
                if (errorCode == 3) {
                    noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                    noDataView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
                } else {
                    String str = ErrorHandler.getErrorMessage(errorCode, null);
                    noDataView.setText(str);
                }
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                break;
            case 3:
                messageList.remove(pendingBean);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }


    }

    private void loadMessages() {
        /*显示加载框*/
        showLoading("", true);
        requestHelper.requestMessageList(this, new HttpError(1));
    }

    /*删除一条消息*/
    private void deleteMessage(MessageRespone.MessageAllBean type) {
        if (KGRingApplication.getMyApplication().isGuest()) {
            /*使用数据库*/
            /*标记为已经删除*/
            type.setSys_deleted("1");
            MessageRepository.getInstance().updateTotalAndDeleted(type);
            reduceUnreadTotal(type);
            messageList.remove(type);
            adapter.notifyDataSetChanged();
            updateLoginVisibility();
            noDataView.setVisibility(View.GONE);
        } else {
            if (!type.getTotal().equals("0")) {
                reduceUnreadTotal(type);
                if (type != null) {
                    requestHelper.clearUnreadByType(type.getType(), this, new HttpError(3));
                }
            }
            long row = MessageRepository.getInstance().countMessages(type);
            if (row > 0) {
                if (MessageTypes.MSG_TYPE_SYSTEM.equals(type.getType()) || MessageTypes.MSG_TYPE_WITHDRAW.equals(type.getType())) {
                    unreadNoticeCount++;
                }
                messageList.remove(type);
                adapter.notifyDataSetChanged();
            }
        }

    }


    @Override
    protected void onMessage(Message msg) {
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);

        switch (v.getId()) {
            case R.id.common_nodata_img:
                loadingView.setVisibility(View.GONE);
                loadMessages();
                break;
            case R.id.msg_to_login:
                if (isGuest) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                }
                break;
            case R.id.msg_head_ktv_content:
                PageNavigator.openMessageCenterPage(activity, false);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
        ToolUtils.release(messageActivity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            // 登录
            case 20:
                isGuest = KGRingApplication.getMyApplication().isGuest();
                userInfo = KGRingApplication.getMyApplication().getUserData();
                if (!isGuest) {
                    if (!hasLoaded || messageList.size() <= 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        if (messageList != null) {
                            messageList.clear();
                        }
                        loadMessages();
                        hasLoaded = true;
                    }
                }

                updateLoginVisibility();

                break;

            // 清除用户数据
            case 22:
                isGuest = KGRingApplication.getMyApplication().isGuest();
                if (isGuest) {
                    loginContainer.setVisibility(View.GONE);
                    if (messageList != null) {
                        messageList.clear();
                    }
                    loadMessages();
                    hasLoaded = false;
                }

                break;

            case 41:
                /*清除最后一条消息的未读总数*/
                if (messageList.size() > 0) {
                    MessageRespone.MessageAllBean messageAllBean = messageList.get(messageList.size() - 1);
                    /*系统通知*/
                    if (MessageTypes.MSG_TYPE_SYSTEM.equals(messageAllBean.getType())
                            && !"0".equals(messageAllBean.getTotal())) {
                        messageAllBean.setTotal("0");
                        adapter.notifyDataSetChanged();
                    }

                }

                break;
            default:
                break;
        }
    }

    private void showDeleteConfirm(final MessageRespone.MessageAllBean bean) {
        pendingBean = bean;
        if (deleteDialog == null) {
            deleteDialog = DialogUtils.showDeleteDialog(getActivity(), "确定要删除吗", null, new DialogUtils.DialogClickListener() {
                @Override
                public void onCancel(View v) {
                    deleteDialog.dismiss();
                }

                @Override
                public void onSubmit(View v) {
                    deleteMessage(pendingBean);
                    deleteDialog.dismiss();
                }

                @Override
                public void onGetCode(View v) {

                }
            });
        }
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    @Override
    public void onPageLoad(int emptyStart, int pageLength) {
        if (!TextUtils.isEmpty(nextPageToken) && !nextPageToken.equals("null")) {
            listView.setProggressBarVisible(true);
            ++pageIndex;
            listView.setPageIndex(pageIndex);
            loadMessages();
        }
    }

    @Override
    public boolean hasMorePages() {
        return !TextUtils.isEmpty(nextPageToken) && !nextPageToken.equals("null");
    }


    @Override
    public void onItemClick(View v, Object type, int position) {
        switch (v.getId()) {

            case R.id.msg_all:
                final MessageRespone.MessageAllBean bean = (MessageRespone.MessageAllBean) type;
                if (MessageTypes.MSG_TYPE_NOTICE.equals(bean.getType())
                        || MessageTypes.MSG_TYPE_REWARD.equals(bean.getType())
                        || MessageTypes.MSG_TYPE_BUY.equals(bean.getType())
                        || MessageTypes.MSG_TYPE_THUMB.equals(bean.getType())
                        || MessageTypes.MSG_TYPE_PRAISE_VIDEO.equals(bean.getType())) {

                    if (MessageTypes.MSG_TYPE_NOTICE.equals(bean.getType())) {
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                                "V385_mine_message_follow_click");

                    }
                    if (MessageTypes.MSG_TYPE_REWARD.equals(bean.getType())) {
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                                "V385_mine_message_reward_click");

                    }
                    if (MessageTypes.MSG_TYPE_BUY.equals(bean.getType())) {
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                                "V385_mine_message_buy_click");

                    }

                    if (MessageTypes.MSG_TYPE_THUMB.equals(bean.getType())) {
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                                "V385_mine_message_good_click");

                    }
                    if (messageActivity != null) {
                        messageActivity.showMessageInfo(bean, false);
                    }

                } else if (MessageTypes.MSG_TYPE_COMMENT.equals(bean.getType())) {
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                            "V385_mine_message_comment_click");
                    if (messageActivity != null) {
                        messageActivity.showCommentList(bean);
                    }
                } else if (MessageTypes.MSG_TYPE_SYSTEM.equals(bean.getType())) {
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                            "V385_mine_message_notice_click");
                    if (messageActivity != null) {
                        messageActivity.showSystemMessage(bean);
                    }
                } else if (MessageTypes.MSG_TYPE_WITHDRAW.equals(bean.getType())) {
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                            "V385_mine_message_notice_click");
                    if (messageActivity != null) {
                        messageActivity.showWithdrawMessage(bean);
                    }
                } else if (MessageTypes.MSG_TYPE_RING_COMMENT.equals(bean.getType())) {
                    if (messageActivity != null) {
                        messageActivity.showMessageInfo(bean, false);
                    }
                } else if (MessageTypes.MSG_TYPE_COMMENT_VIDEO.equals(bean.getType())) {
                    if (messageActivity != null) {
                        messageActivity.showMessageInfo(bean, false);
                    }
                }

                String current = bean.getTotal();
                if (TextUtils.isEmpty(current) || "null".equals(current)) {
                    current = "0";
                }
                if (TextUtils.isEmpty(totalCount) || "null".equals(totalCount)) {
                    totalCount = "0";
                }
                int currentTotal = Integer.parseInt(totalCount);
                int currentSingleTotal = Integer.parseInt(current);
                if (currentTotal >= currentSingleTotal) {
                    currentTotal = currentTotal - currentSingleTotal;
                    totalCount = "" + currentTotal;
                    EventData event = new EventData(40);
                    event.payload = currentTotal;
                    EventHelper.postEvent(event);
                }
                currentBean = bean;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        markAsRead();
                    }
                }, 300);
                break;
            case R.id.contact_delete_tv:
                MessageRespone.MessageAllBean mbean = (MessageRespone.MessageAllBean) type;
                deleteMessage(mbean);
                break;
        }
    }

    private void reduceUnreadTotal(MessageRespone.MessageAllBean messageAllBean) {
        String current = messageAllBean.getTotal();
        if (TextUtils.isEmpty(current) || "null".equals(current)) {
            current = "0";
        }
        if (TextUtils.isEmpty(totalCount) || "null".equals(totalCount)) {
            totalCount = "0";

        }
        int currentTotal = Integer.parseInt(totalCount);
        int currentSingleTotal = Integer.parseInt(current);
        if (currentTotal >= currentSingleTotal) {
            currentTotal = currentTotal - currentSingleTotal;
            EventData event = new EventData(40);
            event.payload = currentTotal;
            EventHelper.postEvent(event);

        }

    }

    @Override
    public void onItemLongClick(View v, Object type, int position) {
        switch (v.getId()) {

            case R.id.msg_all:
                /*删除*/
                /*触发弹框后询问是否删除*/
                MessageRespone.MessageAllBean item = (MessageRespone.MessageAllBean) type;
                /*显示提示框，如果删除，那么进行相关操作，如果取消删除，则不做操作*/
                showDeleteConfirm(item);
                break;
        }
    }

    private int unreadNoticeCount = 0;

    @Override
    public void onPageShow() {
        super.onPageShow();
    }


    @Override
    public void onResume() {
        if (ktvCount != 0) {
            int finalTotal = MessageProviderUtils.getTotalMessageCount();
            if (finalTotal == 0) {
                if (ktvRedNum != null) {
                    ktvRedNum.setVisibility(View.GONE);
                }
            } else {
                if (ktvRedNum != null) {
                    ktvRedNum.setText("" + finalTotal);
                    ktvRedNum.setVisibility(View.VISIBLE);
                }
            }
            EventData eventData = new EventData(48);
            eventData.payload = finalTotal;
            EventHelper.postEvent(eventData);

        }
        super.onResume();

    }

    public void requestNewCount() {
        requestHelper.requestNewMessageCount(this, new HttpError(5));
    }

    private void markAsRead() {
        if (MessageTypes.MSG_TYPE_SYSTEM.equals(currentBean.getType())
                && MessageListCache.getInstance().getUnreadCount() > 0) {
            MessageListCache.getInstance().markAllRead();
        }

        if (currentBean != null) {
            requestHelper.clearUnreadByType(currentBean.getType(), this, new HttpError(6));
        }
    }


}
