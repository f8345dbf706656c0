/*
 * Paged fans list with a follow toggle on each row. loadFans sets up the recycler and requests the
 * first page using initialRequest. onFansLoaded appends each page, stores the returned pageCursor,
 * and load-more uses that cursor until it comes back empty. A failure with no rows shown puts up a
 * full-page prompt with retry; a failure with rows shown only shows a toast. A successful follow
 * or unfollow also moves UserFacade's follow count by one.
 */
package com.lanbetec.ktv.invite.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.basics.BaseFragment;
import com.lanbetec.ktv.dialog.DialogFactory;
import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.lanbetec.ktv.http.ApiResponse;
import com.lanbetec.ktv.http.ApiUrls;
import com.lanbetec.ktv.invite.adapter.NewFansAdapter;
import com.lanbetec.ktv.invite.entity.RingUserInfo;
import com.lanbetec.ktv.invite.model.InviteFriendModel;
import com.lanbetec.ktv.provider.user.UserFacade;
import com.lanbetec.ktv.recyclerview.IRecycler.IRecyclerView;
import com.lanbetec.ktv.recyclerview.IRecycler.RecyclerRefreshListener;
import com.lanbetec.ktv.recyclerview.IRecycler.builder.RecyclerBuilder;
import com.lanbetec.ktv.utils.CommonUtils;
import com.lanbetec.ktv.utils.SocialNavigator;
import com.lanbetec.ktv.utils.ToastUtils;
import com.lanbetec.ktv.view.TitleBarHolder;
import com.lanbetec.ktv.view.TitleBarView;
import com.lanbetec.ktv.view.prompt.IPromptLayout;

import java.util.ArrayList;
import java.util.List;

public class KTVFansFriendFragment extends BaseFragment<InviteFriendModel> implements View.OnClickListener {
    NewFansAdapter fansAdapter;
    RingUserInfo currentUser;
    IPromptLayout promptLayout;
    /**
     * Next-page value from the last successful response. When it is empty, onLoadMore sends
     * nothing and load-more is switched off.
     */
    String pageCursor;
    private final ArrayList<RingUserInfo> fansList = new ArrayList<>();
    private IRecyclerView fansRecycler;
    /**
     * Passed to loadFanList in the same argument slot as pageCursor, both for the first page and
     * for each retry from the error prompts.
     */
    private String initialRequest = ApiUrls.FANS_LIST;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fans_list, null);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        TitleBarView titleBar = TitleBarHolder.of(this).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        }).getTitleBar();
        fansRecycler = (IRecyclerView) rootView.findViewById(R.id.fans_recycle);
        titleBar.setTitle("粉丝");
        fansAdapter = new NewFansAdapter(fansList, this);
        loadFans();
        promptLayout = (IPromptLayout) findView(R.id.template_prompt);
        promptLayout.setEmptyDataText("空空如也，快去吸引好友吧~");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.homepage_local_invite) {
            currentUser = (RingUserInfo) v.getTag();
            // Without a session id, no follow request is sent and SocialNavigator.setChatPaused is
            // called instead.
            if (UserFacade.getSessionId() == null) {
                SocialNavigator.setChatPaused(getActivity());
            } else {
                // Following needs no confirmation. Unfollowing goes through a dialog that cannot
                // be cancelled, and only its onFinish sends 0.
                if (currentUser.is_noticed == 0) {
                    getModel().updateFollow(currentUser.user_id, 1);
                } else {
                    Dialog dialog = DialogFactory.createCommonBuilder()
                            .setMessage("确认不再关注TA")
                            .setCallback(new DialogCallback() {
                                @Override
                                public void onFinish() {
                                    getModel().updateFollow(currentUser.user_id, 0);
                                }
                            })
                            .createDialog(getActivity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

        } else if (id == R.id.homepage_user_photo) {
            RingUserInfo userInfo = (RingUserInfo) v.getTag();
            UserFacade.openUserPage(userInfo.user_id);
        }
    }

    public void onNoticeResult(ApiResponse response, int addAction) {
        if (response.success && currentUser != null) {
            if (addAction == 1) {
                currentUser.is_noticed = 1;
                // Each follow moves the logged-in user's follow count (UserFacade's level) up by
                // one and each unfollow moves it down by one.
                UserFacade.setFollowCount(UserFacade.getFollowCount()+1, addAction);
            } else {
                currentUser.is_noticed = 0;
                // For example, a count of 10 becomes 9 after an unfollow succeeds.
                UserFacade.setFollowCount(UserFacade.getFollowCount()-1, addAction);
            }
            fansAdapter.notifyDataSetChanged();
            // Cleared only on success. After a failure, the next result still applies to the last
            // tapped entry.
            currentUser = null;
        }
    }

    public void loadFans() {
        new RecyclerBuilder(fansRecycler)
                .setLayoutType(1)
                .setAdapter(fansAdapter)
                .setLoadMoreEnabled(true)
                .setRefreshListener(new RecyclerRefreshListener() {
                    @Override
                    protected void onLoadMore() {
                        if (!TextUtils.isEmpty(pageCursor)) {
                            getModel().loadFanList(pageCursor);
                        }
                    }

                    @Override
                    protected void onRefresh() {
                    }
                })
                .build();
        //初始化
        getModel().loadFanList(initialRequest);
    }

    public void onFansLoaded(ApiResponse response, String pageCursor) {
        try {
            if (response.success) {
                // The cursor is only replaced on success. A successful page whose cursor is empty
                // still has its rows appended, but no further page is requested.
                this.pageCursor = pageCursor;
                if (TextUtils.isEmpty(this.pageCursor)) {
                    fansRecycler.setLoadMoreEnabled(false);
                }
                if (response.data != null) {
                    List<RingUserInfo> list = (List<RingUserInfo>) (response.data);
                    // Pages are appended, never replacing earlier rows. The retry listeners only
                    // exist while the list is empty, so re-requesting the first page cannot
                    // duplicate rows.
                    fansList.addAll(list);
                    fansAdapter.notifyDataSetChanged();
                    // The empty prompt shows only when the list is still empty after appending,
                    // i.e. the first page had no rows.
                    if (fansAdapter.isEmpty()) {
                        promptLayout.showEmptyPrompt();
                    }
                }
            } else if (fansAdapter.isEmpty()) {
                // 获取粉丝列表失败且列表为空
                if (CommonUtils.isNetworkAvailable()) {
                    promptLayout.showServicePrompt();
                    if (promptLayout.getServiceView() != null) {
                        promptLayout.getServiceView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                promptLayout.setVisibility(View.GONE);
                                getModel().loadFanList(initialRequest);
                            }
                        });
                    }

                    // For this error code, the service prompt's text is replaced with the login
                    // message.
                    if (response.errorCode == 10101) {
                        promptLayout.setShowErrorText("登录信息过期，请重新登录");
                    }
                } else {
                    promptLayout.showNetworkPrompt();//网络不佳
                    if (promptLayout.getNetWorkView() != null) {
                        promptLayout.getNetWorkView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The network is checked again on tap. Without a connection the
                                // tap does nothing and the prompt stays.
                                if (CommonUtils.isNetworkAvailable()) {
                                    promptLayout.setVisibility(View.GONE);
                                    getModel().loadFanList(initialRequest);
                                }
                            }
                        });
                    }
                }
            } else {
                //Toast提示
                ToastUtils.showToast(response.getErrorMessage()).show();
            }
        } catch (Exception e) {
            // Exceptions, such as a failed cast of response.data, are printed and swallowed,
            // leaving the list and prompts as they were.
            e.printStackTrace();
        }
    }
}
