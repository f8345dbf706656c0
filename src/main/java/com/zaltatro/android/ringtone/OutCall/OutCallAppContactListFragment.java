/*
 * Shows the signed-in user's followed friends as a list that is loaded in pages of 10 through
 * UserRequests.requestUserDynamics. initData creates the request object and starts the first load,
 * and replies come back to this fragment as its ResponseListener. onSuccess adds each page to
 * userList, hands that list to the adapter and turns off paging when no next page is given.
 * onError hides the list and shows the hint view with a message. The hint view also works as a
 * retry button.
 */
package com.zaltatro.android.ringtone.OutCall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetec.ktv.invite.entity.RingUserInfo;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.OutcallFriendAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the followed friends page by page. Tapping one posts EventData 103 with that user and
 * closes the host activity.
 */
public class OutCallAppContactListFragment extends ShowLoadingTitleBarFragment implements HttpRequestHelper.ResponseListener<String> {
    private View rootView;

    RelativeLayout titleLayout;
    ListPageView contactList;
    TextView emptyHintView;
    View loadingLayout;

    OutcallFriendAdapter contactAdapter;

    private String pageToken = "";                      // 用于获取下一页
    private int currentPage = 0;                       // 当前第几页
    private UserRequests request;
    private List<User.UserInfo> userList;

    public static OutCallAppContactListFragment newInstance() {
        return new OutCallAppContactListFragment();
    }

    public OutCallAppContactListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRequestManager(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view from an earlier call instead of inflating a new one, so the list and its
        // loaded rows stay when the fragment's view is created again.
        if (rootView != null) {
        } else {
            rootView = inflater.inflate(R.layout.fragment_outcall_app_contact_list, container, false);
        }
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        contactList = (ListPageView) rootView.findViewById(R.id.listView);
        emptyHintView = (TextView) rootView.findViewById(R.id.com_msg_nodata_img);
        // Default icon for the hint view; onError swaps it for a no-network icon on error code 3.
        emptyHintView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ring_collect_on_data, 0, 0);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.title_rl);
        loadingLayout = rootView.findViewById(R.id.loading_layout);

        contactAdapter = new OutcallFriendAdapter(getContext());

        contactList.setDivider(null);
        contactList.setOnItemClickListener(itemClickListener);
        contactList.setAdapter(contactAdapter);
        // The hint view is only visible after an empty first page or an error, so tapping it acts
        // as a retry.
        emptyHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection it only shows a toast and leaves the hint view as
                // it is.
                if (!ToolUtils.isNetworkAvailable(hostActivity)) {
                    ToolUtils.showToast(hostActivity, hostActivity.getString(R.string.ringtone_download_failed));
                    return;
                }
                // Shows the loading layout and list before the request goes out; onSuccess or
                // onError hides the loading layout again.
                loadingLayout.setVisibility(View.VISIBLE);
                contactList.setVisibility(View.VISIBLE);
                emptyHintView.setVisibility(View.GONE);
                // request is only set in initData, so a tap before that does nothing.
                if (request != null) {
                    loadContacts(RingtoneGlobalPreferences.getInstance().getUserId(), 1, currentPage, 10);
                }
            }
        });
    }

    @Override
    protected void initData() {
        userList = new ArrayList<>();
        request = (UserRequests) getHttpManager().createRequest(1);
        loadContacts(RingtoneGlobalPreferences.getInstance().getUserId(), 1, currentPage, 10);
    }

    /**
     * ringDialPlate gets the user id, offset gets currentPage and num gets the page size; every
     * caller passes request type 1 and 10.
     */
    private void loadContacts(String ringDialPlate, int request_type, int offset, int num) {
        // Code 1 tags this request. onSuccess and onError only react to code 1.
        HttpError error = new HttpError(1);
        request.requestUserDynamics(ringDialPlate, request_type, offset, num, this, error);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes userList, so this relies on the adapter rows being in the same
            // order as userList.
            User.UserInfo info = userList.get(position);
            // Entries whose key is "-3" ignore taps.
            if (info != null && !info.getKey().equals("-3")){
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CALL_SETTING_TARGET_FOLLOW_FRIEND_CLICK));
                RingUserInfo ringUserInfo = new RingUserInfo();
                ringUserInfo.nickname = info.getNickname();
                ringUserInfo.other_id = info.phone;
                ringUserInfo.user_id = info.getUser_id();
                ringUserInfo.image_url = info.getImage_url();

                EventData event = new EventData(103);
                event.payload = ringUserInfo;
                EventHelper.postEvent(event);
                // The activity is closed only after the event has been posted.
                getActivity().finish();
            }
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(String json, HttpError error) {
        switch (error.code) {
            case 1:
                try {
                    // Whatever the reply holds, the loading layout and the hint view are hidden
                    // first.
                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    emptyHintView.setVisibility(View.GONE);

                    // Parses the reply as a RingBackMusicRespone wrapping a User, whose user list
                    // holds this page.
                    RingBackMusicRespone response = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(json, new TypeToken<RingBackMusicRespone<User>>() {
                    }.getType());
                    if (response != null) {
                        User user = (User) response.getResponse();
                        if (user != null) {
                            // New users are appended, so userList holds every page loaded so far.
                            userList.addAll(user.getUser_list());

                            // The empty message is shown only when the first page (currentPage 0)
                            // comes back with an empty list. For example, a first reply with 0
                            // users hides the list, and the break skips the adapter update below.
                            if (currentPage == 0 && user.getUser_list() != null && user.getUser_list().size() <= 0) {
                                loadingLayout.setVisibility(View.GONE);
                                contactList.setVisibility(View.GONE);
                                emptyHintView.setText("空空如也，暂无关注好友");
                                emptyHintView.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                        // Passes the whole accumulated list, not just this page.
                        contactAdapter.addUsers(userList);
                        pageToken = response.getNextPage();
                        // An empty next-page token or the literal string "null" means this was the
                        // last page, so the footer progress bar and the page-load listener are
                        // removed.
                        if (TextUtils.isEmpty(pageToken) || pageToken.equals("null")) {
                            // 没有更多数据则设置listview显示没有更多数据
                            contactList.setProggressBarVisible(false);
                            contactList.setOnPageLoadListener(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                contactAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onError(int error_code, String error_msg, HttpError error) {
        // Only requests tagged with code 1 are handled here.
        switch (error.code) {
            case 1:
                // Error code 3 gets the no-network icon and text; every other code gets its text
                // from ErrorHandler.
                if (error_code == 3) {
                    emptyHintView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                    String msg = KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default);
                    emptyHintView.setText(msg);
                } else {
                    String msg = ErrorHandler.getErrorMessage(error_code, null);
                    emptyHintView.setText(msg);
                }
                // ErrorHandler.handleErrorCode runs for every error code, after the message has
                // been chosen.
                ErrorHandler.handleErrorCode(error_code);
                loadingLayout.setVisibility(View.GONE);
                contactList.setVisibility(View.GONE);
                emptyHintView.setVisibility(View.VISIBLE);

                contactAdapter.notifyDataSetChanged();
                break;
        }
    }
}
