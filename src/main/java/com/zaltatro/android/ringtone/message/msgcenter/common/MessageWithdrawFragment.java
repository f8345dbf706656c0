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

public class MessageWithdrawFragment extends ShowLoadingTitleBarFragment implements
		ItemActionListener, 
		HttpRequestHelper.ResponseListener<String> {

	View rootView;
	MessageRespone.MessageAllBean messageBean;
	WithdrawAdapter adapter;
	PullRefreshLoadRecyclerViewFor5sing recyclerView;
	private TextView noDataView;

	List<MessageRespone.MessageInfoBean> messages;
	private View loadingLayout;
	
	private UserRequests requestService;
	String oldNextPage;
	int newPage = 0;
	int pageSize = 10;
	
	int oldPage = -1;
	String newNextPage = "";

	public static MessageWithdrawFragment newInstance(
			MessageRespone.MessageAllBean messageBean) {

		MessageWithdrawFragment fragment = new MessageWithdrawFragment();

		Bundle bundle = new Bundle();

		bundle.putSerializable("messageBean", messageBean);
		fragment.setArguments(bundle);

		return fragment;
	}

	private void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			messageBean = (MessageRespone.MessageAllBean) bundle
					.getSerializable("messageBean");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_com_rececleview, container,false);
		return rootView;
	}

	@Override
	protected void initViews(View rootView) {
		recyclerView = (PullRefreshLoadRecyclerViewFor5sing) rootView.findViewById(R.id.com_msg_recyclerview);
		loadingLayout = rootView.findViewById(R.id.loading_layout);
		noDataView = (TextView) rootView.findViewById(R.id.com_msg_nodata_img);
	}

	@Override
	protected void initData() {

		super.initData();

		readArguments();

		setTitle("提现凭证");

		messages = new ArrayList<>();
		requestService = (UserRequests) getHttpManager().createRequest(1);
		adapter = new WithdrawAdapter(messages,getActivity());
		recyclerView.getRecyclerView().setLayoutManager(
				new RecyclerViewNoBugLinearLayoutManager(getActivity()));
		recyclerView.getRecyclerView().setAdapter(adapter);
		recyclerView.getRecyclerView().setHasFixedSize(true);
		recyclerView.setNoMoreHideWhenNoMoreData(true);
		recyclerView.setRefreshView(null);
		loadingLayout.setVisibility(View.GONE);
		showLoading("",true);
		setLeftVisible(true);
		loadNewMessages();
	}

	@Override
	protected void bindListeners() {

		super.bindListeners();

		bindClickView(noDataView);
		adapter.setItemClickListener(this);

		recyclerView
				.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.LoadRefreshListener() {
					@Override
					public void onRefresh(
							PullRefreshLoadRecyclerViewFor5sing recyclerLayout,
							RefreshView mRefreshView) {

						if (ToolUtils.isNetworkAvailable(getActivity())) {
							newPage = 0;
							oldPage = -1;
							loadNewMessages();
						}
					}

					@Override
					public void onLoadMore(
							PullRefreshLoadRecyclerViewFor5sing recyclerLayout,
							LoadMoreView mLoadMoreView) {
						loadMoreData();
					}
				});

	}

	@Override
	protected void onMessage(Message msg) {
	}

	protected void loadMoreData() {
		if (!ToolUtils.isNetworkAvailable(getActivity())) {
			if (messages.size() != 0) {
				recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
			}
			return;
		}
		if (oldPage == -1 && !TextUtils.isEmpty(newNextPage) && !"null".equals(newNextPage)) {
			loadNewMessages();
		}else{
			loadOldMessages();
		}
	}

	private void loadNewMessages() {
		if (messageBean != null)
			requestService.requestNewMessages(messageBean.getType(), ""
					+ newPage, "" + pageSize, this, new HttpError(1));
	}

	private void loadOldMessages() {
		if (messageBean != null && !TextUtils.isEmpty(oldNextPage) && !oldNextPage.equals("null"))
			requestService.requestOldMessages(messageBean.getType(), ""
					+ oldPage, "" + oldNextPage, this, new HttpError(2));
	}

	//清空未读条数
	private void clearUnread() {
		if (messageBean != null)
			requestService.clearUnreadMessages(messageBean.getType(), this, new HttpError(3));
	}
	@Override
	public void onSuccess(String returnString, HttpError httpError) {

		int requestCode = httpError.code;

		hideLoading();
		if (recyclerView.getRefreshView() != null)
			recyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
		recyclerView.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.GONE);

		switch (requestCode) {

		case 1:
			try{
				if (!TextUtils.isEmpty(returnString)) {
                    RingBackMusicRespone<MessageRespone.MessageNewBean> messageInfoResponse = (RingBackMusicRespone<MessageRespone.MessageNewBean>) HttpRequestHelper.fromJsonType(returnString, new TypeToken<RingBackMusicRespone<MessageRespone.MessageNewBean>>(){}.getType());
                    if (messageInfoResponse != null) {
                        MessageRespone.MessageNewBean response = messageInfoResponse.getResponse();
                        if (response != null) {
                            if (response.getNew_message() != null && response.getNew_message() != null && response.getNew_message().getList().size() > 0) {
                                messages.addAll(response.getNew_message().getList());
                            }
                            newNextPage = response.getNew_message().getNext_page();
                            if (TextUtils.isEmpty(newNextPage) || newNextPage.equals("null") || response.getNew_message().getList() == null) {
                                recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                if (response.getOld_message() != null && response.getOld_message().getList() != null && response.getOld_message().getList().size() > 0) {
                                    MessageRespone.MessageInfoBean moreBean = new MessageRespone.MessageInfoBean();
                                    moreBean.setMore_type(1);
                                    messages.add(moreBean);
                                    messages.addAll(response.getOld_message().getList());
                                }

                                oldNextPage = response.getOld_message().getNext_page();
                                if (TextUtils.isEmpty(oldNextPage) || oldNextPage.equals("null") || ((response.getOld_message().getList()!= null && response.getOld_message().getList().size() <= 0))) {
                                    recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                } else {
                                    oldPage = 1;
                                    recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                                }
                            } else {
                                newPage++;
                                recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                            }
                        }
                    }
                }

			}catch (IllegalStateException | JsonSyntaxException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
			break;
		case 2:
			try {
				if (!TextUtils.isEmpty(returnString)) {
					RingBackMusicRespone<MessageRespone.MessageNewBean> messageInfoResponse = (RingBackMusicRespone<MessageRespone.MessageNewBean>) HttpRequestHelper.fromJsonType(returnString, new TypeToken<RingBackMusicRespone<MessageRespone.MessageNewBean>>(){}.getType());

					if (messageInfoResponse != null) {
						MessageRespone.MessageNewBean response = messageInfoResponse.getResponse();
						if (response != null) {
							if (response.getOld_message() != null && response.getOld_message().getList() != null && response.getOld_message().getList().size()>0) {
								messages.addAll(response.getOld_message().getList());
							}
							oldNextPage = response.getOld_message().getNext_page();
							if (TextUtils.isEmpty(oldNextPage)
									|| oldNextPage.equals("null") || ((response.getOld_message().getList()!= null && response.getOld_message().getList().size() <= 0))) {
								recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
							} else {
								recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
								oldPage++;
							}
						}
					}
				}
			} catch (IllegalStateException | JsonSyntaxException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
			break;
		case 3:
		    hideLoading();
			if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() != 0)
				FragmentSwitcher.popBackStack(getFragmentManager());
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int errorType, String errorMsg, HttpError httpError) {
		int requestCode = httpError.code;
		loadingLayout.setVisibility(View.GONE);
		hideLoading();
		switch (requestCode) {
		case 1:
			recyclerView.setVisibility(View.GONE);
			if (errorType == 3) {
				noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0); //设置图片
				noDataView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
			} else {
				String errorDetailText = ErrorHandler.getErrorMessage(errorType, null);
				noDataView.setText(errorDetailText);
			}
			if (messages != null && messages.size() == 0)
				noDataView.setVisibility(View.VISIBLE);
			ErrorHandler.handleError(errorType);
			recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
			adapter.notifyDataSetChanged();

			break;
		case 3:
            hideLoading();
            if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() != 0)
                FragmentSwitcher.popBackStack(getFragmentManager());
            break;
        default:
			break;
		}
	}

	@Override
	public void onViewClicked(View v) {
		super.onViewClicked(v);
		switch (v.getId()) {
		case R.id.com_msg_nodata_img:

			showLoading("",
					true);
			loadNewMessages();

			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(View v, Object object, int position) {
		switch (v.getId()) {
		case R.id.com_msg_ll:
			MessageRespone.MessageInfoBean msgInfo = (MessageRespone.MessageInfoBean) object;
			if (MessageTypes.MSG_TYPE_COMMENT.equals(messageBean.getType())
					|| MessageTypes.MSG_TYPE_BUY.equals(messageBean.getType())
						|| MessageTypes.MSG_TYPE_THUMB.equals(messageBean.getType())) {
				if (msgInfo.getTo_info() != null)
					PageNavigator.openSpacePage(getActivity(),
							msgInfo.getTo_info().getUser_id(), false);
			} else if (MessageTypes.MSG_TYPE_NOTICE.equals(messageBean.getType())) {
				if (msgInfo.getFrom_info() != null)
					PageNavigator.openSpacePage(getActivity(),
							msgInfo.getFrom_info().getUser_id(), false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemLongClick(View v, Object object, int position) {

	}

	@Override
	protected void onBackClick(View v) {
		if (messageBean != null) {
			if (!TextUtils.isEmpty(messageBean.getTotal()) && !messageBean.getTotal().equals("0")) {
				messageBean.setTotal("0");
				MessageRepository.getInstance().updateTotal(messageBean);
				showLoading("", true);
				clearUnread();
			} else {
				if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() != 0)
                    getFragmentManager().popBackStackImmediate();
            }
		}
	}

}
