/*
 * Shows the user's contacts as a lettered list and hands the tapped one to whoever listens for
 * event 103. Once the read-contacts permission is held, loadContacts sends a worker message.
 * onWorkerMessage resets the adapter through uiHandler and fetches the contact friends, and the
 * result comes back as message 2. onMessage tags each user with a pinyin initial, sorts the users
 * and fills the adapter. A tap posts the chosen RingUserInfo as an EventData payload and finishes
 * the host activity, and a floating letter hint is added to the WindowManager in
 * setupListAndPermission and removed in onDestroyView.
 */
package com.zaltatro.android.ringtone.OutCall;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanbetec.ktv.http.ApiResponse;
import com.lanbetec.ktv.invite.entity.RingUserInfo;
import com.lanbetec.ktv.invite.model.InviteCallback;
import com.lanbetec.ktv.invite.model.InviteFriendModel;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.RingUserIndexAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.util.DensityUtil;
import com.zaltatro.android.ringtone.util.PinyinUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.android.ringtone.widget.SideBar;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 去电联系人列表，点击后回传所选联系人
 */
public class OutCallPhoneContactListFragment extends ShowLoadingTitleBarFragment {

    View loadingView;
    TextView emptyHintView;
    private WindowManager windowManager;
    private View rootView;
    private View errorView;
    private View noInternetView;
    private ViewFlipper viewFlipper;
    private ListPageView listView;
    private SideBar sideBar;
    private RingUserIndexAdapter adapter;
    private List<RingUserInfo> userList;
    private TextView positionHintView;
    /**
     * Message code that starts a load in onWorkerMessage.
     */
    private final int loadingType = 1;
    /**
     * Message code for a finished load; fetchInviteUsers sends the literal 2, which onMessage
     * handles under this case.
     */
    private final int loadMoreType = 2;
    /**
     * Paging values handed to the list view in setupListAndPermission; the fetch itself is called
     * with its own fixed arguments.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Keys of each adapter row map; their order matches the view ids given to the adapter in
     * initViews, so alpha fills R.id.alpha, phone_nick_name fills R.id.phone_nick_name and
     * app_nick_name fills R.id.app_nick_name.
     */
    private String[] mapKeys = new String[]{"alpha", "phone_nick_name", "app_nick_name",};
    /**
     * One flag per loaded contact, rebuilt on every load that returns users.
     */
    private boolean[] checkedFlags = null;
    private Ringtone ringtone = null;
    private ContentValues userValues = null;
    private int itemLayoutRes = R.layout.item_outcall_contact_list;
    private Comparator collator = Collator.getInstance(Locale.CHINA);
    private boolean permissionDenied;

    public OutCallPhoneContactListFragment() {
    }

    public static OutCallPhoneContactListFragment newInstance() {
        return new OutCallPhoneContactListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoadingMode(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in rootView across view re-creation, so the same tree is
        // returned instead of a new one being inflated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_outcall_phone_contact_list, container, false);
        }
        return rootView;
    }

    @Override
    protected void initViews(View rootView_) {
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        errorView = rootView_.findViewById(R.id.error_rl);
        emptyHintView = (TextView) rootView_.findViewById(R.id.com_msg_nodata_img);
        loadingView = rootView_.findViewById(R.id.loading_layout);
        // Inflated without a parent because it becomes its own window, added to the WindowManager
        // in setupListAndPermission.
        positionHintView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.list_position, null);
        positionHintView.setVisibility(View.INVISIBLE);
        noInternetView = rootView_.findViewById(R.id.no_internet_id);
        noInternetView.setVisibility(View.VISIBLE);
        viewFlipper = (ViewFlipper) rootView_.findViewById(R.id.mViewFlipper);
        viewFlipper.setDisplayedChild(0);
        listView = (ListPageView) rootView_.findViewById(R.id.mListView);
        sideBar = (SideBar) rootView_.findViewById(R.id.mSideBar);
        listView.setOnItemClickListener(itemClickListener);
        adapter = new RingUserIndexAdapter(getContext(), handler, itemLayoutRes, mapKeys, new int[]{R.id.alpha, R.id.phone_nick_name, R.id.app_nick_name}, false);
        listView.setAdapter(adapter);
        listView.setProggressBarVisible(true);
        setupListAndPermission();

    }


    private void setupListAndPermission() {
        listView.setPageIndex(pageIndex);
        listView.setPageSize(pageSize);
        sideBar.layoutLetters(sideBar.getScreenHeight(getActivity()) - DensityUtil.dpToPx(getActivity(), 150));
        sideBar.setListView(listView);
        sideBar.setVisibility(View.GONE);
        // The hint window wraps its text and takes neither touches nor focus, so taps still reach
        // the list underneath; the side bar writes the current letter into it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(positionHintView, lp);
        sideBar.setTextView(positionHintView);
        // With permission already held the load starts at once; otherwise the rationale dialog
        // runs loadContacts if the user agrees and only records permissionDenied if they refuse,
        // which leaves the list empty.
        if (RuntimePermissionHelper.hasReadContactsPermission(getActivity())) {
            loadContacts();
        } else {
            RuntimePermissionHelper.showRationaleDialog(getActivity(), RuntimePermissionHelper.READ_CONTACTS_PERMISSIONS[0],
                    "温馨提醒:\n\n联系人铃声设置需要读取联系人权限\n\n开启权限后动来电才能正常运作",
                    "不赋予相关权限，动来电无法正常设置联系人铃声",
                    new Runnable() {
                        @Override
                        public void run() {
                            loadContacts();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            permissionDenied = true;
                        }
                    });
        }
        // The empty hint doubles as a retry button: tapping it repeats the same permission check
        // and load.
        emptyHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RuntimePermissionHelper.hasReadContactsPermission(getActivity())) {
                    loadContacts();
                } else {
                    RuntimePermissionHelper.showRationaleDialog(getActivity(), RuntimePermissionHelper.READ_CONTACTS_PERMISSIONS[0],
                            "温馨提醒:\n\n联系人铃声设置需要读取联系人权限\n\n开启权限后动来电才能正常运作",
                            "不赋予相关权限，动来电无法正常设置联系人铃声",
                            new Runnable() {
                                @Override
                                public void run() {
                                    loadContacts();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    permissionDenied = true;
                                }
                            });
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
    }


    /**
     * Hides the empty hint and queues loadingType for the worker; the rows arrive later through
     * onMessage.
     */
    private void loadContacts() {
        emptyHintView.setVisibility(View.GONE);
        sendEmptyWorkerMessage(loadingType);
    }

    @Override
    protected void onMessage(final Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case loadMoreType:
                Logger.logInfo("开始更新UI");
                userList = (List<RingUserInfo>) msg.obj;
                // A null list means the request failed or returned no data; both cases show the
                // error view and the tappable empty hint and hide the side bar.
                if (userList == null || userList.isEmpty()) {
                    errorView.setVisibility(View.VISIBLE);
                    emptyHintView.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.GONE);
                } else {
                    checkedFlags = new boolean[userList.size()];
                    for (int i = 0; i < checkedFlags.length; i++)
                        checkedFlags[i] = false;
                    errorView.setVisibility(View.GONE);
                    emptyHintView.setVisibility(View.GONE);
                    sideBar.setVisibility(View.VISIBLE);
                    listView.removeFooter();
                    listView.setDivider(new ColorDrawable(0xAAE1E1E1));
                    listView.setDividerHeight(getActivity().getResources().getDimensionPixelSize(
                            R.dimen.scrollbarSize));
                    // Sorting must come before fillAdapter, because fillAdapter adds the rows in
                    // list order.
                    assignAlphaAndSort(userList);
                    fillAdapter(userList);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gives each user a one-letter group from the first pinyin initial of other_name, or "#" when
     * there is none, then sorts so the groups run alphabetically with "#" last.
     */
    private void assignAlphaAndSort(List<RingUserInfo> userList) {
        for (RingUserInfo u : userList) {
            u.pingYin = PinyinUtils.toPinyin(u.other_name);
            String alpha = PinyinUtils.getPinyinInitial(u.pingYin);
            if (alpha.length() > 0) {
                u.alpha = alpha.substring(0, 1);
            } else
                u.alpha = "#";
        }
        // Collections.sort is stable, so users sharing a letter keep the order they were loaded
        // in.
        Collections.sort(userList, userComparator);
    }

    // "#" 分组排在最后，其余按首字母排序
    public Comparator<RingUserInfo> userComparator = new Comparator<RingUserInfo>() {

        @Override
        public int compare(RingUserInfo lhs, RingUserInfo rhs) {
            // For alpha values "b" and "A", compareToIgnoreCase returns a positive number, so "A"
            // sorts first; any letter compared against "#" returns -1, which puts "#" after every
            // letter.
            if (lhs.alpha.equalsIgnoreCase("#") && !rhs.alpha.equalsIgnoreCase("#"))
                return 1;
            else if (!lhs.alpha.equalsIgnoreCase("#") && rhs.alpha.equalsIgnoreCase("#"))
                return -1;
            else if (lhs.alpha.equalsIgnoreCase("#") && rhs.alpha.equalsIgnoreCase("#"))
                return 0;
            else
                return lhs.alpha.compareToIgnoreCase(rhs.alpha);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            if (userList == null || position - 1 >= userList.size() || position < 0)
                return;
            // Reports the click, then passes the chosen contact to event subscribers as the
            // payload of EventData 103 and closes the host activity.
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(),
                    TrackEvent.CALL_SETTING_TARGET_CONTACT_FRIEND_CLICK));

            final RingUserInfo info = userList.get(position);
            EventData data = new EventData(103);
            data.payload = info;
            EventHelper.postEvent(data);

            getActivity().finish();
        }
    };


    @Override
    protected void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);
        switch (msg.what) {
            case loadingType:
                // The adapter reset goes through uiHandler so it runs on that handler's thread,
                // while the fetch below runs directly inside this worker call and blocks it until
                // the response returns.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clearItems();
                        adapter.setUsers(null);
                    }
                });
                fetchInviteUsers();
                break;
            default:
                break;
        }
    }

    private void fetchInviteUsers() {
        // users stays null when the response is missing or unsuccessful, and the message is still
        // sent so that onMessage can show the empty state.
        List<RingUserInfo> users = null;
        InviteFriendModel model = new InviteFriendModel(new InviteCallback());
        ApiResponse resp = model.loadContactFriends(0, 15, new int[]{1, -1});
        if (resp != null && resp.success) {
            users = (List<RingUserInfo>) resp.data;
        }
        Message msg = new Message();
        msg.what = 2;
        msg.obj = users;
        sendMessage(msg);
    }

    /**
     * Builds one map per user holding the group letter, the contact name and the app nickname, or
     * "未入驻" when the nickname is empty.
     */
    private void fillAdapter(List<RingUserInfo> userList) {
        if (userList != null && userList.size() > 0) {
            adapter.setUsers(userList);
            for (int i = 0; i < userList.size(); i++) {
                if (i == 0 && userList.get(i).alpha != null && userList.get(i).alpha.equals("-1")) {
                    sideBar.setVisibility(View.GONE);

                }
                HashMap<String, Object> item = new HashMap<String, Object>();
                // The loop reads and shrinks this.userList, which is the same list onMessage
                // passes in, so the loop bound sees each removal; for example, with three users
                // where the second lacks other_id, that user is removed at i 1, i drops back to 0,
                // and the loop resumes at 1 with the former third user while size is now 2.
                RingUserInfo info = this.userList.get(i);
                // Entries with no other_id are skipped and removed from the list as well, so
                // adapter rows stay in step with the list.
                if (TextUtils.isEmpty(info.other_id))
                {
                    this.userList.remove(i);
                    i--;
                    continue;
                }
                item.put(mapKeys[0], info.alpha);
                item.put(mapKeys[1], info.other_name);
                if (!TextUtils.isEmpty(info.nickname)) {
                    item.put(mapKeys[2], info.nickname);
                } else {
                    item.put(mapKeys[2], "未入驻");
                }
                adapter.addItem(item);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending messages on the adapter's handler and removes the hint window at once;
        // setting the field to null stops a second removal of a view that is already gone from the
        // WindowManager.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (positionHintView != null) {
            windowManager.removeViewImmediate(positionHintView);
            positionHintView = null;
        }
    }

    /**
     * Acts on no message codes; it is given to the adapter, and its queue is cleared in
     * onDestroyView.
     */
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
}
