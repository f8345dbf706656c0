/*
 * Contact-list screen that asks for contacts permission, loads contacts into allFriends and lets
 * the user filter them into a second list. When readState is 0, the screen sends room invites
 * using roomId; otherwise it sends follow and unfollow requests. A click stores the tapped row in
 * currentUser, and the matching model callback updates that row's flags, refreshes the adapters
 * and clears currentUser. searchResults holds the same objects as allFriends, so a flag change on
 * a row shows in both lists once they are notified.
 */
package com.lanbetec.ktv.invite.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.basics.AppInfo;
import com.lanbetec.ktv.basics.BaseFragment;
import com.lanbetec.ktv.basics.ListPresenter;
import com.lanbetec.ktv.dialog.DialogFactory;
import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.lanbetec.ktv.http.ApiResponse;
import com.lanbetec.ktv.invite.adapter.FriendInviteAdapter;
import com.lanbetec.ktv.invite.entity.RingUserInfo;
import com.lanbetec.ktv.invite.model.InviteFriendModel;
import com.lanbetec.ktv.adapter.AdapterBuilder;
import com.lanbetec.ktv.provider.user.UserFacade;
import com.lanbetec.ktv.recyclerview.IRecycler.IRecyclerView;
import com.lanbetec.ktv.recyclerview.IRecycler.builder.RecyclerBuilder;
import com.lanbetec.ktv.recyclerview.RecyclerDividerDecoration;
import com.lanbetec.ktv.user.model.UserCallback;
import com.lanbetec.ktv.utils.CommonUtils;
import com.lanbetec.ktv.utils.SocialNavigator;
import com.lanbetec.ktv.utils.ToastUtils;
import com.lanbetec.ktv.view.TitleBarHolder;
import com.lanbetec.ktv.view.TitleBarView;
import com.lanbetec.ktv.view.prompt.IPromptLayout;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KTVContactFriendFragment extends BaseFragment<InviteFriendModel> implements View.OnClickListener {
    /**
     * The search scans this list. friendAdapter is built over this same instance, so the search
     * filters whatever rows that adapter shows.
     */
    private final ArrayList<RingUserInfo> allFriends = new ArrayList<>();
    FriendInviteAdapter friendAdapter;
    /**
     * Entry from the last tapped view's tag. Result callbacks change it only on success and then
     * set it to null. A failed request leaves it set.
     */
    RingUserInfo currentUser;

    /**
     * Reset to -1 each time the permission dialog is shown. It becomes 1 or 2 when a dialog
     * callback fires, and the dismiss listener turns it into the label it reports.
     */
    int permissionAction = -1;
    IPromptLayout promptLayout;
    Dialog permissionDialog;
    TitleBarView titleBar;
    /**
     * Read from the "bundle_is_read" argument, defaulting to 0. It is passed to both adapters and
     * to the load request, and it chooses between invite behaviour (0) and follow behaviour
     * (anything else) in onClick.
     */
    private int readState = 0;
    private View searchClear;
    private RelativeLayout searchLayout; // 搜索布局
    private EditText searchEdit; // 搜索编辑框
    /**
     * Mixes header rows with matching contacts, and searchAdapter renders it. It is rebuilt on
     * every text change.
     */
    private List<RingUserInfo> searchResults = new ArrayList<>(); // 搜索结果
    private FriendInviteAdapter searchAdapter; // 搜索Adapter
    private IRecyclerView contactRecycler;
    /**
     * Only read from the arguments when readState is 0, so in follow mode it stays -1 in the
     * request tag.
     */
    private int roomId = -1;

    private IRecyclerView searchRecycler;
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Returns before clearing searchResults, so while nothing is loaded, typing leaves the
            // previous results and visibility unchanged.
            if (friendAdapter == null) {
                return;
            }

            if (allFriends.isEmpty()) {
                return;
            }
            if (s.length() != 0) {
                friendAdapter
                        .notifyDataSetChanged();
                searchClear.setVisibility(View.VISIBLE);
            } else {
                searchClear.setVisibility(View.GONE);
            }
            // Cleared before matching, so empty text always ends with an empty list and a hidden
            // search recycler.
            searchResults.clear();
            boolean joinedHeaderShown = false;
            boolean notJoinedHeaderShown = false;
            boolean newHeaderShown = false;
            RingUserInfo friend;
            if (s.length() != 0) {
                for (RingUserInfo contact : allFriends) {
                    // A plain substring test on three fields. For example, typing "138" matches
                    // any contact whose other_id contains "138".
                    if (contact.other_name.contains(s.toString())
                            || contact.nickname.contains(s.toString())
                            || contact.other_id.contains(s.toString())) {
                        // Each header kind is added at most once, directly before the first
                        // matching contact of that kind. Contacts A(is_new=1), B(account_id=7) and
                        // C(account_id=0), all matching, give: new header, A, joined header, B,
                        // not-joined header, C. The is_new check comes first, so it takes
                        // precedence over account_id.
                        if (contact.is_new > 0 && !newHeaderShown) {
                            friend = new RingUserInfo();
                            friend.nickname = "新入驻好友";
                            searchResults.add(friend);
                            newHeaderShown = true;
                        } else if (contact.account_id > 0 && !joinedHeaderShown) {
                            friend = new RingUserInfo();
                            friend.nickname = "已入驻好友";
                            searchResults.add(friend);
                            joinedHeaderShown = true;
                        } else if (contact.account_id == 0 && !notJoinedHeaderShown) {
                            friend = new RingUserInfo();
                            friend.nickname = "未入驻好友";
                            searchResults.add(friend);
                            notJoinedHeaderShown = true;
                        }
                        searchResults.add(contact);
                    }
                }
            }
            // Headers are only added together with a contact, so the recycler shows exactly when
            // at least one contact matched.
            if (searchResults.size() > 0) {
                searchRecycler.setVisibility(View.VISIBLE);
            } else {
                searchRecycler.setVisibility(View.GONE);
            }
            searchAdapter.notifyDataSetChanged();
        }
    };

    private final UserCallback userCallback = new UserCallback() {

    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invate_friend_list, null);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Registers this fragment for the @Subscribe handler below. onDestroy unregisters it, so
        // events stop after the fragment is destroyed.
        EventHelper.register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            readState = bundle.getInt("bundle_is_read", 0);
            if (readState == 0) {
                roomId = bundle.getInt("room_id", -1);
            }
        }
        titleBar = TitleBarHolder.of(this).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        }).getTitleBar();
        titleBar.setTitle(R.string.homepage_user_contacts_friend);
        // Both adapters get this fragment as their click listener. onClick reads the row's
        // RingUserInfo back from the clicked view's tag.
        friendAdapter = new FriendInviteAdapter(allFriends, this, readState);
        searchClear = findView(R.id.search_clear);
        searchClear.setOnClickListener(this);
        searchAdapter = new FriendInviteAdapter(searchResults, this, readState);
        searchRecycler = (IRecyclerView) rootView.findViewById(R.id.invite_search_recyclerview);
        new RecyclerBuilder(searchRecycler)
                .setLayoutType(1)
                .setAdapter(searchAdapter)
                .build();
        searchRecycler.addDecoration(new RecyclerDividerDecoration(getContext(), 0, CommonUtils.dpToPx(0.5f), getResources().getColor(R.color.split_line), new Rect(CommonUtils.dpToPx(10.0f), 0, 0, 0)));
        searchLayout = (RelativeLayout) findView(R.id.invite_search_rl);
        searchEdit = (EditText) findView(R.id.invite_search_text);
        searchEdit.addTextChangedListener(searchWatcher);
        promptLayout = (IPromptLayout) findView(R.id.template_prompt);
        promptLayout.setEmptyDataText("添加通讯录，才能互加好友噢~");
        // The title bar's right button is shown only while the permission is held. loadContacts
        // calls this again, because the permission may be granted after this point.
        refreshPermissionView();
        // Three paths: with the permission already held, loading starts now. The rationale
        // dialog's Runnable reports the request event and loads. The dialog's other listener only
        // sets pendingPermissionCheck for onResume to act on.
        if (RuntimePermissionHelper.hasReadContactsPermission(getActivity())) {
            loadContacts();
        } else {
            RuntimePermissionHelper.showRationaleDialog(getActivity(), RuntimePermissionHelper.READ_CONTACTS_PERMISSIONS[0], "“动来电”想访问您的通讯录\n\n若不允许，您将无法发现你的通讯录好友", "“动来电”将无法访问您的通讯录", new Runnable() {
                @Override
                public void run() {
                    EventReporter.getInstance().report(new ReportEvent(getContext(), TrackEvent.CONTACT_PERMISSION_REQUEST));
                    loadContacts();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingPermissionCheck = true;
                }
            });
        }
    }

    /**
     * Set by the rationale dialog's click listener. onResume reads it and resets it.
     */
    boolean pendingPermissionCheck = false;

    @Override
    public void onResume() {
        super.onResume();
        // Runs once, on the first resume after the user went to settings.
        if (pendingPermissionCheck) {
            pendingPermissionCheck = false;
            // If the permission is still missing, the message dialog's action leaves the page
            // rather than showing the list without contacts.
            if (RuntimePermissionHelper.hasReadContactsPermission(getActivity())) {
                loadContacts();
            } else {
                RuntimePermissionHelper.showMessageDialogWithAction(getActivity(), "“动来电”想访问您的通讯录\n\n若不允许，您将无法发现你的通讯录好友", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.homepage_local_invite) {
            currentUser = (RingUserInfo) v.getTag();
            if (currentUser != null) {
                // Without a session id, no request is sent and SocialNavigator.setChatPaused is
                // called instead.
                if (UserFacade.getSessionId() == null) {
                    SocialNavigator.setChatPaused(getActivity());
                } else {
                    if (readState == 0) {
                        /**
                         * 1= 已经邀请,0=没有邀请
                        * */
                        if ("0".equals(currentUser.is_inner_invited) && currentUser.account_id > 0) {
                            getModel().sendInvite("" + currentUser.account_id);
                        }
                    } else {
                        // Following needs no confirmation. Unfollowing opens a dialog that cannot
                        // be cancelled or dismissed by touching outside, and only its onFinish
                        // callback sends the unfollow (0).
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
                }
            }
        } else if (id == R.id.homepage_contact_invite) {
            currentUser = (RingUserInfo) v.getTag();
            // other_id carries the phone number. It must pass CommonUtils.isMobileNumber before
            // sendContactInvite is called; otherwise the user only sees a toast.
            if ("0".equals(currentUser.is_invited)) {
                if (CommonUtils.isMobileNumber("" + currentUser.other_id)) {
                    getModel().sendContactInvite(currentUser.other_id);
                } else {
                    ToastUtils.showToast("邀请失败：目前只能邀请中国大陆的手机号码").show();
                }
            }
        } else if (id == R.id.homepage_user_photo) {
            RingUserInfo userInfo = (RingUserInfo) v.getTag();
            if (userInfo != null) {
                UserFacade.openUserPage(userInfo.user_id);
            }
        } else if (id == R.id.search_clear) {
            // Setting empty text runs afterTextChanged, which hides the clear button, empties
            // searchResults and hides the search recycler.
            searchEdit.setText("");
        }
    }

    /*主线程处理的方法*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData data) {
        // Only event value 112 is handled. Because this method runs on the main thread, the new
        // Handler posts to it, and the share dialog opens 1000 ms later with the same event data.
        switch (data.value) {
            case 112:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UserFacade.showVideoShareDialog(getActivity(), 3, data);
                    }
                }, 1000);
                break;
        }
    }

    /**
     * Result of sendInvite. Success marks the stored entry as invited and refreshes both lists,
     * since the same object may appear in each.
     */
    public void onInnerInviteResult(ApiResponse response) {
        if (response.success && currentUser != null) {
            currentUser.is_inner_invited = "1";
            friendAdapter.notifyDataSetChanged();
            // The search adapter is only notified when it has rows to redraw.
            if (searchResults != null && searchResults.size() > 0) {
                searchAdapter.notifyDataSetChanged();
            }
            currentUser = null;
            StatisticsUtil.onEventWithValue(AppInfo.application, "V390_KTVroom_invite_success","平台好友");
        }
    }

    /**
     * Result of sendContactInvite. The statistics event differs by readState: a labelled
     * invite-success event in invite mode and a plain event otherwise.
     */
    public void onInviteResult(ApiResponse response) {
        if (response.success && currentUser != null) {
            currentUser.is_invited = "1";
            friendAdapter.notifyDataSetChanged();
            if (searchResults != null && searchResults.size() > 0) {
                searchAdapter.notifyDataSetChanged();
            }
            currentUser = null;
            if (readState == 0) {
                StatisticsUtil.onEventWithValue(AppInfo.application, "V390_KTVroom_invite_success","通讯录");
            } else {
                StatisticsUtil.onEvent(AppInfo.application, "V390_friend_mobilelist_invite");
            }
        }
    }


    /**
     * addAction 1 means a follow succeeded and any other value means an unfollow. On failure
     * is_noticed keeps its old value.
     */
    public void onNoticeResult(ApiResponse response, int addAction) {
        if (response.success && currentUser != null) {
            if (addAction == 1) {
                currentUser.is_noticed = 1;
            } else {
                currentUser.is_noticed = 0;
            }
            friendAdapter.notifyDataSetChanged();
            if (searchResults != null && searchResults.size() > 0) {
                searchAdapter.notifyDataSetChanged();
            }
            currentUser = null;
        }
    }

    /**
     * Builds the contact recycler with auto-load on and both refresh and load-more off, so the
     * list arrives in one request. The tag {readState, roomId} goes with it, and this class's
     * hashCode serves as its request type. Each call builds a new loader and adds another divider.
     */
    public void loadContacts() {
        refreshPermissionView();
        contactRecycler = new AdapterBuilder<>(this)
                .setAdapter(friendAdapter)
                .withRequestType(KTVContactFriendFragment.class.hashCode())
                .setListener(new ListPresenter.LoadListener() {
                    @Override
                    public void onDataLoaded(boolean loaded) {
                        super.onDataLoaded(loaded);
                        // The search bar is only shown or hidden when the page loaded. A failed
                        // load leaves it as it was.
                        if (loaded) {
                            if (allFriends.size() == 0) {
                                searchLayout.setVisibility(View.GONE);
                            } else {
                                searchLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }).withRequestTag(new int[]{readState, roomId})
                .build()
                .setLayoutType(1)
                .setLoadMoreEnabled(false)
                .setRefreshEnabled(false)
                .setAutoLoad(true)
                .start();
        contactRecycler.addDecoration(new RecyclerDividerDecoration(getContext(), 0, CommonUtils.dpToPx(0.5f), getResources().getColor(R.color.split_line), new Rect(CommonUtils.dpToPx(10.0f), 0, 0, 0)));
    }

    /**
     * The dialog is built once and reused. permissionAction is reset before each show, so a
     * dismissal without either callback is reported with the -1 label. For example, the onStart
     * path sets 2, opens the app settings, and on dismiss reports the positive button's text.
     */
    public void showPermissionDialog() {
        permissionAction = -1;
        if (permissionDialog == null) {
            permissionDialog = DialogFactory.createCommonBuilder()
                    .setMessage("此功能使用了系统的通讯录权限，关闭权限后可能导致无法正常使用")
                    .setPositiveButton("去关闭")
                    .setNegativeButton("知道了")
                    .setCancelable(true)
                    .setContentRes(R.color.first_tab_recommed_text_color)
                    .setWidth(CommonUtils.dpToPxInt(getActivity(), 260.0f))
                    .setCallback(new DialogCallback() {
                        @Override
                        public void onFinish() {
                            permissionAction = 1;
                        }

                        @Override
                        public void onStart() {
                            permissionAction = 2;
                            RuntimePermissionHelper.openAppSettings(getActivity());
                        }
                    })
                    .createDialog(getActivity());
            permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    String buttonText = "";
                    switch (permissionAction) {
                        case -1:
                            buttonText = "其他";
                            break;
                        case 1:
                            buttonText = "知道了";
                            break;
                        case 2:
                            buttonText = "去关闭";
                            break;
                    }
                    UserFacade.reportContactPermissionDialog(false, buttonText);
                }
            });
        }
        // The isShowing check stops a second show and a duplicate "shown" report while the dialog
        // is already open.
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.show();
            UserFacade.reportContactPermissionDialog(true, "");
        }
    }

    /**
     * The right-button listener is set again on each call while the permission is held. Without
     * the permission the button is only hidden.
     */
    public void refreshPermissionView() {

        if (RuntimePermissionHelper.hasReadContactsPermission(getActivity())) {
            titleBar.getRightView().setVisibility(View.VISIBLE);
            titleBar.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPermissionDialog();
                }
            });
        } else {
            titleBar.getRightView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
        // Dismisses the permission dialog if it is still showing, so it does not outlive the
        // fragment.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }
}
