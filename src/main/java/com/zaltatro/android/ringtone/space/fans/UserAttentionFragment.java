/*
 * Shows a follow page in which one list holds recommended users above a divider and followed users
 * below it. A reload first requests the recommended list. On the first page its response rebuilds
 * the list with marker items (key "-1" for section headers, "-2" for the divider, "-3" for an
 * empty placeholder), then requests friend counts and the first page of followed users. Every
 * request is tagged with an HttpError code (1 followed page, 2 follow, 3 unfollow, 4 recommended,
 * 5 counts), and onSuccess and onError switch on that code. Follow and unfollow results change
 * whichever user was clicked last. Bus events trigger a reload or a delayed share dialog.
 */
package com.zaltatro.android.ringtone.space.fans;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.dialog.VideoShareDialog;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.search.SearchUserActivity;
import com.zaltatro.android.ringtone.share.ShareHelper;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.android.util.StringUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.dalrevan.recyclerview.headfoot.LoadMoreView;
import com.dalrevan.recyclerview.headfoot.RefreshView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.sing.myrecycleview.RefreshViewForRing;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserAttentionFragment extends ShowLoadingTitleBarFragment implements ItemActionListener,
		HttpRequestHelper.ResponseListener<String> {
	/**
	 * Renders userList directly, so marker items added to userList show up as header, divider or
	 * placeholder rows.
	 */
	FansListAdapter adapter;
	RelativeLayout titleBar;
	View loadingLayout;
	boolean isGuest;
	/**
	 * Index of the "-2" divider item in userList, set when the first page of recommended users is
	 * built; rows with a smaller index belong to the recommended section.
	 */
	int dividerPosition;
	String userId;
	/**
	 * Set by onItemClick and read later, when the follow or unfollow response arrives.
	 */
	public int clickPosition;
	/**
	 * The follow and unfollow response handlers change this object in place, so the result always
	 * lands on the most recently clicked user.
	 */
	User.UserInfo selectedUser;
	CustomDialog dialog;
	String pendingUnfollowId;// 点击了取消关注的用户id
	private PullRefreshLoadRecyclerViewFor5sing refreshRecycler;
	private List<User.UserInfo> userList;
	private UserRequests api;
	private TextView emptyView;
	private String noDataText;
	/**
	 * Zero means the first page: refresh, retry and login events reset it, and loadMore increments
	 * it.
	 */
	private int page = 0;
	private int type = 0;
	/**
	 * Paging token from the last followed-list response; empty or the literal "null" means there
	 * are no further pages.
	 */
	private String nextPage = "";
	/**
	 * Index in userList where the first page of followed users begins. For example, with two
	 * recommended users the list holds a header, 2 users, the divider and the followed header (5
	 * items); a followed page of 4 makes the size 9, giving 9 - 4 = 5.
	 */
	int newUsersStart = -1;
	private boolean isSelf = false;

	/**
	 * Stores the arguments under the "type" and "User_Info" keys that readArguments reads back.
	 */
	public static UserAttentionFragment newInstance(int type, String userId) {
		UserAttentionFragment fragment = new UserAttentionFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("User_Info", userId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Without arguments, type stays 0 and userId stays null, so no followed-list page is ever
	 * requested.
	 */
	private void readArguments() {
		Bundle args = getArguments();
		if (args != null) {
			type = args.getInt("type");
			userId = args.getString("User_Info");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_attention, container, false);
	}

	@Override
	protected void initViews(View rootView) {
		refreshRecycler = (PullRefreshLoadRecyclerViewFor5sing) rootView.findViewById(R.id.com_msg_recyclerview);
		emptyView = (TextView) rootView.findViewById(R.id.com_msg_nodata_img);
		titleBar = (RelativeLayout) rootView.findViewById(R.id.title_rl);
		loadingLayout = rootView.findViewById(R.id.loading_layout);
	}


	@Override
	protected void initData() {
		EventHelper.register(this);
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setBackgroundColor(Color.TRANSPARENT);
		api = (UserRequests) getHttpManager().createRequest(1);

		readArguments();


		setTitle("关注");


		noDataText = KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.attention_no_data);
		setRightIconRes(R.drawable.search_icon);
		updateGuestState();
		userList = new ArrayList<>();
		emptyView.setVisibility(View.INVISIBLE);
		refreshRecycler.getRecyclerView().setLayoutManager(new LinearLayoutManager(activity));
		adapter = new FansListAdapter(userList, activity);
		refreshRecycler.getRecyclerView().setAdapter(adapter);
		refreshRecycler.getRecyclerView().setHasFixedSize(true);
		refreshRecycler.setNoMoreHideWhenNoMoreData(true);
		adapter.setItemClickListener(this);

		RefreshViewForRing refreshViewForRing = new RefreshViewForRing(KGRingApplication.getMyApplication().getApplication().getApplicationContext());
		refreshRecycler.setRefreshView(refreshViewForRing);
		refreshRecycler.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.LoadRefreshListener() {
			@Override
			public void onRefresh(PullRefreshLoadRecyclerViewFor5sing iLoadMoreRecycler, RefreshView refreshView) {
				if (!ToolUtils.isNetworkAvailable(getActivity())) {
					if (refreshRecycler.getRefreshView() != null) {
						refreshRecycler.getRefreshView().setState(RefreshView.STATE.NORMAL);
					}

				} else {
					nextPage = "";
					page = 0;
					requestUserList();

				}
			}

			@Override
			public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing iLoadMoreRecycler, LoadMoreView loadMoreView) {
				loadMore();
			}
		});

		// Stays visible until a followed-list response (code 1) or any error hides it; a
		// recommended-list response leaves it showing.
		loadingLayout.setVisibility(View.VISIBLE);

		requestUserList();
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		bindClickView(emptyView);
	}

	@Override
	public void onViewClicked(View v) {
		super.onViewClicked(v);
		switch (v.getId()) {
			case R.id.com_msg_nodata_img:
				loadingLayout.setVisibility(View.VISIBLE);
				refreshRecycler.setVisibility(View.GONE);
				requestUserList();
				break;
			default:
				break;
		}
	}

	/**
	 * Every reload starts here with request code 4; the followed list is requested only from
	 * inside that response's handler.
	 */
	public void requestUserList() {
		HttpError error = new HttpError(4);
		api.requestRecommendList(this, error);
	}

	@Override
	public void loadOnStart() {
		super.loadOnStart();
	}

	@Override
	public void onSuccess(String response, HttpError responseError) {
		final int requestType = responseError.code;
		if (refreshRecycler.getRefreshView() != null) {
			refreshRecycler.getRefreshView().setState(RefreshView.STATE.NORMAL);
		}

		switch (requestType) {
			// 获取已关注列表
			case 1:
				// Appends one page of followed users. An empty first page adds a "-3" placeholder
				// row reading "no follows yet" instead.
				try {
					if (loadingLayout.getVisibility() == View.VISIBLE) {
						loadingLayout.setVisibility(View.GONE);
					}
					RingBackMusicRespone<User> baseRespone = (RingBackMusicRespone<User>) HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<User>>() {
					}.getType());
					if (baseRespone != null) {// 获取到数据
						User user = baseRespone.getResponse();
						if (user != null) {
							userList.addAll(user.getUser_list());

							if (page == 0 && user.getUser_list() != null && user.getUser_list().size() <= 0) {
								User.UserInfo userInfo = new User.UserInfo();
								userInfo.setNickname("暂无关注");
								userInfo.setKey("-3");
								userList.add(userInfo);
							}

							if (page == 0 && user.getUser_list() != null && user.getUser_list().size() > 0) {
								newUsersStart = userList.size() - user.getUser_list().size();
							}
						}
						// The server's next-page token decides whether load-more stays available
						// or shows NO_MORE.
						nextPage = baseRespone.getNextPage();
						if (TextUtils.isEmpty(nextPage) || nextPage.equals("null")) {
							refreshRecycler.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
						} else {
							refreshRecycler.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
						}

					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// A follow result shows the server's message. A result code other than "000000" breaks
			// out of the switch before any local state changes, while a null or unparseable
			// response goes on to the success steps.
			case 2:
				loadingLayout.setVisibility(View.GONE);
				try {
					RingBackMusicRespone<Object> baseRespone = (RingBackMusicRespone<Object>) HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<Object>>() {
					}.getType());
					if (baseRespone != null) {// 获取到数据
						showToast(baseRespone.getResMsg());
						if (!baseRespone.getResCode().equals("000000")) {
							break;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_userhomepage_follow_click");
				StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V398_follow_success_click");
				// Marks the last clicked user as followed and, on the user's own list, raises the
				// stored notice count by one.
				selectedUser.setIs_noticed(1);
				updateNoticeCount(1);

				adapter.notifyDataSetChanged();

				// A click index below the divider means the row was in the recommended section,
				// which has its own success statistic.
				if (clickPosition < dividerPosition) {
					StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V443_followpage_all_success");
				}
				// The report source is the current PathStack path with "/关注" appended.
				String followSource = PathStack.getInstance().getPath() + "/关注";
				EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_FOLLOW_CLICK)
						.setFromSource(followSource).setFileSize("关注成功"));
				break;

			// Unfollow result, the mirror of case 2: the user is marked not followed and, on the
			// user's own list, the stored count drops by one.
			case 3:
				loadingLayout.setVisibility(View.GONE);
				try {
					RingBackMusicRespone<Object> baseRespone = (RingBackMusicRespone<Object>) HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<Object>>() {
					}.getType());
					if (baseRespone != null) {// 获取到数据
						showToast(baseRespone.getResMsg());
						if (!baseRespone.getResCode().equals("000000")) {
							break;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_userhomepage_follow_click");
				selectedUser.setIs_noticed(0);
				updateNoticeCount(0);
				adapter.notifyDataSetChanged();
				if (clickPosition < dividerPosition) {
					StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V443_followpage_all_cancle");
				}
				String unfollowSource = PathStack.getInstance().getPath() + "/关注";
				EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_FOLLOW_CLICK)
						.setFromSource(unfollowSource).setFileSize("取消关注"));
				break;

			// Handles the recommended list. On page 0 it clears userList and adds a header only
			// when recommended users exist. It then adds the divider, requests friend counts, adds
			// the followed header and requests the first followed page. For example, two
			// recommended users give [header, u1, u2, divider, followed header] with
			// dividerPosition 3.
			case 4:
				try {
					RingBackMusicRespone<User> baseRespone = (RingBackMusicRespone<User>) HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<User>>() {
					}.getType());
					if (baseRespone != null) {// 获取到数据
						User user = baseRespone.getResponse();
						if (user != null) {
							if (page == 0) {
								userList.clear();
								if (user.list != null && user.list.size() > 0) {
									User.UserInfo recommendHeader = new User.UserInfo();
									recommendHeader.setNickname("大家都在关注");
									recommendHeader.setKey("-1");
									userList.add(recommendHeader);
									StatisticsUtil.onEvent(activity, "V443_followpage_all");
								}
							}

							// user.list is added even when it is empty. A null list is skipped, so
							// the divider and the followed-page request still follow.
							if (user.list != null) {
								userList.addAll(user.list);
							}
						}
					}
					// Runs even when the response or its payload is null, so the divider and
					// followed header are still added on page 0.
					if (page == 0) {
						User.UserInfo divider = new User.UserInfo();
						divider.setKey("-2");
						userList.add(divider);
						dividerPosition = userList.size() - 1;
						requestFansCount();

						// Load-more stays NO_MORE until a followed-list response sets it from that
						// page's token.
						refreshRecycler.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
						User.UserInfo followedHeader = new User.UserInfo();
						followedHeader.setNickname("已关注好友");
						followedHeader.setKey("-1");
						userList.add(followedHeader);
					}
					// With no target user id, no followed list is requested and load-more stays
					// disabled.
					if (!TextUtils.isEmpty(userId)) {
						requestPage(userId, type, page, 10);
					} else {
						refreshRecycler.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
					}

					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// Stores new_count and local_count on the adapter, leaving either count unchanged when
			// its key is absent, and rebinds only the divider row, which shows them.
			case 5:
				try {
					JSONObject jsonObject = new JSONObject(response.toString());
					if (jsonObject.has("response")) {
						JSONObject jsonObjectResponse = jsonObject.optJSONObject("response");
						if (jsonObjectResponse != null) {
							if (jsonObjectResponse.has("new_count")) {
								int newCount = jsonObjectResponse.optInt("new_count");
								adapter.newFriendCount = newCount;
							}
							if (jsonObjectResponse.has("local_count")) {
								int localCount = jsonObjectResponse.optInt("local_count");
								adapter.playingFriendCount = localCount;

							}
						}
					}
					adapter.notifyItemChanged(dividerPosition);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
		}
	}


	@Override
	public void onError(int errorCode, String errorMsg, HttpError responseError) {
		final int requestType = responseError.code;
		Log.d("debug", "errorCode---==>" + errorCode);
		loadingLayout.setVisibility(View.GONE);
		if (refreshRecycler.getRefreshView() != null) {
			refreshRecycler.getRefreshView().setState(RefreshView.STATE.NORMAL);
		}
		switch (requestType) {
			case 1:
				// Error code 3 shows the no-network icon and string; any other code shows
				// ErrorHandler's message for that code.
				if (errorCode == 3) {
					emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
					emptyView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
				} else {
					String errorMessage = ErrorHandler.getErrorMessage(errorCode, null);
					emptyView.setText(errorMessage);
				}
				ErrorHandler.handleError(errorCode);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				loadingLayout.setVisibility(View.GONE);
				ErrorHandler.handleError(errorCode);
				break;
			case 3:
				loadingLayout.setVisibility(View.GONE);
				ErrorHandler.handleError(errorCode);
				break;
			default:
				break;
		}
	}

	/**
	 * 关注用户
	 *
	 * @param userId
	 */
	private void followUser(String userId) {
		// Guests are sent to the check page instead of a request being sent.
		if (KGRingApplication.getMyApplication().isGuest()) {
			PageNavigator.openCheckPage(activity, 0, false, false);
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
			HttpError error = new HttpError(2);
			api.follow(userId, this, error);
		}
	}

	/**
	 * 取消关注用户
	 *
	 * @param userId
	 */
	private void unfollowUser(String userId) {
		// There is no guest check here; the dialog that calls this is only opened from onItemClick
		// for non-guests.
		loadingLayout.setVisibility(View.VISIBLE);
		HttpError error = new HttpError(3);
		api.unfollow(userId, this, error);
	}

	/**
	 * 显示取消关注用户弹窗
	 *
	 * @param userId
	 */
	private void showUnfollowDialog(String userId) {
		// The dialog and its listener are built once and reused, so the listener reads this field
		// to act on the latest user id rather than the first one.
		pendingUnfollowId = userId;
		if (dialog == null) {
			dialog = DialogUtils.showDeleteDialog(getActivity(), "确认不再关注TA", null,
					new DialogUtils.DialogClickListener() {

						@Override
						public void onSubmit(View mView) {
							loadingLayout.setVisibility(View.VISIBLE);
							unfollowUser(pendingUnfollowId);
							dialog.dismiss();
						}

						@Override
						public void onCancel(View mView) {
							dialog.dismiss();
						}

						@Override
						public void onGetCode(View mView) {

						}
					});
		}
		// The dialog is shown only when it is not already showing and the activity is not
		// finishing.
		if (!dialog.isShowing() && !getActivity().isFinishing()) {
			dialog.show();
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventData eventData) {
		switch (eventData.value) {
			case 20:
				updateGuestState();
				loadingLayout.setVisibility(View.VISIBLE);
				page = 0;
				requestUserList();
				break;
			case 112:
				handleEvent(3, eventData);
				break;
			default:
				break;
		}
	}

	/**
	 * The event payload must be a VideoShow. A null payload does nothing; otherwise a share dialog
	 * is scheduled and an exposure event is reported at once.
	 */
	private void handleEvent(final int type, final EventData eventData) {
		final VideoShow videoShow = (VideoShow) eventData.payload;
		boolean hasVideoHash = videoShow != null ? !TextUtils.isEmpty(videoShow.video_hash) : false;
		if (videoShow != null) {
			final boolean finalHasVideoHash = hasVideoHash;
			// After the 1000 ms delay the dialog is shown only if the activity is still alive and
			// the fragment is still added.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (activity != null && !activity.isFinishing() && isAdded()) {
						new VideoShareDialog(activity, videoShow, type, finalHasVideoHash, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (videoShow != null) {
									showShareDialog(3, videoShow, eventData.what, "设置成功后分享");
								}
							}
						}).show();
					}
				}
			}, 1000);
			try {
				String userId = "";
				String kugouId = "";
				// The account's user id and its decoded kugou_id are joined with ":" for the
				// report; either part stays empty when the account or the id is missing.
				if (videoShow != null && videoShow.account != null) {
					userId = videoShow.account.getUser_id();
					kugouId = videoShow.account.kugou_id;
					if (!StringUtils.isEmptyOrNull(kugouId)) {
						kugouId = AccountCodec.decode(kugouId);
					}
				}
				EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(),
						TrackEvent.CALL_SETTING_SHOW_ONCE_DIALOG_EXPOSURE)
						.setFromSource("好友关注列表")
						.setIntVar1(videoShow.video_id)
						.setStringVar1(userId + ":" + kugouId)
						.setStringVar2(videoShow.callType)
						.setFileSize(videoShow.isCutted)
						.setIntVar2(videoShow.isFriendOfApp)
						.setStringVar3(videoShow.friendPhone));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void showShareDialog(int sharePosition, VideoShow videoShow, int income, String fromSource) {
		// When sharing completes, the list is reloaded by issuing the recommended request again.
		new ShareHelper().share(getActivity(), null, sharePosition, videoShow, income, fromSource, new ShareHelper.ShareCallback() {
			@Override
			public void onComplete() {
				requestUserList();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initData.
		EventHelper.unregister(this);
	}

	/**
	 * isSelf is true only for a logged-in user viewing their own list; a guest or an empty userId
	 * always gives false.
	 */
	private void updateGuestState() {
		isGuest = KGRingApplication.getMyApplication().isGuest();
		if (isGuest || TextUtils.isEmpty(userId)) {
			isSelf = false;
		} else {
			if (KGRingApplication.getMyApplication().getUserId().equals(userId)) {
				isSelf = true;
			} else {
				isSelf = false;
			}
		}
	}

	/**
	 * Only the user's own list changes the stored count: 1 adds one and any other value subtracts
	 * one.
	 */
	private void updateNoticeCount(int count) {
		if (isSelf) {
			if (count == 1) {
				KGRingApplication.getMyApplication().getUserData()
						.setNotice_count(KGRingApplication.getMyApplication().getUserData().getNotice_count() + 1);
			} else {
				KGRingApplication.getMyApplication().getUserData()
						.setNotice_count(KGRingApplication.getMyApplication().getUserData().getNotice_count() - 1);
			}
		}
	}

	/**
	 * With no network, the footer shows LOAD_FAIL when rows exist. With a network, the next
	 * followed page is requested only while the paging token is usable; otherwise nothing happens.
	 */
	protected void loadMore() {
		// 下拉加载更多，当没有网络时
		if (!ToolUtils.isNetworkAvailable(getActivity())) {
			if (userList.size() != 0) {
				refreshRecycler.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
			}
		} else if (!TextUtils.isEmpty(nextPage) && !"null".equals(nextPage)) {
			page++;
			requestPage(userId, type, page, 10);
		}
	}

	/**
	 * Tagged with code 1 so the response is handled as a followed-list page; both callers pass 10
	 * as the last argument.
	 */
	private void requestPage(String userId, int type, int page, int playerType) {
		HttpError error = new HttpError(1);
		api.requestAttentionList(userId, type, page, playerType, this, error);
	}

	@Override
	public void onItemClick(View view, Object o, int position) {
		// The selection and position are stored for every click, but only the follow button's view
		// triggers an action.
		selectedUser = (User.UserInfo) o;
		clickPosition = position;
		switch (view.getId()) {
			case R.id.homepage_local_invite: {
				if (KGRingApplication.getMyApplication().isGuest()) {
					PageNavigator.openCheckPage(activity, 0, false, false);
				} else {
					// A followed user gets the unfollow confirmation dialog; anyone else is
					// followed at once.
					if (selectedUser != null) {
						if (selectedUser.getIs_noticed() == 1) {
							showUnfollowDialog(selectedUser.getUser_id());
						} else {
							followUser(selectedUser.getUser_id());
						}
					}

				}
			}


		}
	}


	@Override
	public void onItemLongClick(View view, Object o, int position) {

	}

	/**
	 * Tagged with code 5; the response fills the divider row's counts.
	 */
	public void requestFansCount() {
		HttpError error = new HttpError(5);
		api.requestFriendCount(this, error);
	}


	@Override
	protected void onRightClick(View v) {
		super.onRightClick(v);
		startActivity(new Intent(activity, SearchUserActivity.class));
	}
}
