/*
 * Shows one user's personal home page inside SpaceActivity: a header with avatar, blurred
 * background, counters and follow controls sits above a swipeable pager of three child lists that
 * share a collapsing scroll layout. The user id comes from the fragment arguments, and initData
 * compares it with the signed-in user to choose the owner layout or the visitor layout before
 * asking UserRequests for the user's space. Replies to the requests sent here come back through
 * onSuccess or onError, which branch on the code carried by the HttpError object passed with each
 * request: 1 loads the page, 2 follows, 3 unfollows and 6 silently refreshes counts. Event-bus
 * messages and lifecycle callbacks refresh the owner's data and drive the mini playback bar
 * attached to the root view.
 */
package com.zaltatro.android.ringtone.space;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetec.ktv.home.model.HomeCallback;
import com.lanbetec.ktv.utils.SocialNavigator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseShowLoadingReceiverFragment;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
import com.zaltatro.android.ringtone.firstpage.community.CommunityContentFragment;
import com.zaltatro.android.ringtone.firstpage.video.VideoListFragment;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.additional.AdditionalContentManager;
import com.zaltatro.android.ringtone.kgplayback.minibar.MiniPlayBar;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.UserSpace;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ImageUtils;
import com.zaltatro.android.ringtone.util.NumberUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;
import com.zaltatro.android.ringtone.widget.view.KGScrollableLayout;
import com.zaltatro.android.ringtone.widget.view.KGSwipeViewPage;
import com.zaltatro.android.ringtone.widget.view.scrollable.ScrollableContainer;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.imagecrop.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own HTTP listener and item-click callback, so each request sent from here carries
 * its own code in HttpError for the shared callbacks to tell the replies apart.
 */
public class PersonPageFragment
        extends BaseShowLoadingReceiverFragment
        implements HttpRequestHelper.ResponseListener<String>, ItemClickCallback {


    /**
     * Stores the user id under User_Info, the same key loadArguments reads back, so the id
     * survives the framework re-creating the fragment from its arguments.
     */
    public static PersonPageFragment newInstance(String userId, int position) {
        PersonPageFragment fragment = new PersonPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(
                "User_Info",
                userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Leaves userId untouched when no arguments exist; it then stays null, updateOwnerState treats
     * the page as a visitor page and loadUserSpace sends no request.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("User_Info");
        }
    }

    /**
     * Cached root view, kept across view re-creation so the layout is inflated only once per
     * fragment instance.
     */
    View rootView;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the same view, so view references
        // found earlier still point into the returned layout.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_persion_page,
                    container,
                    false);
        }

        // A new AdditionalContentManager and MiniPlayBar are created and attached to the root view
        // on every call, then playback is marked as playing with counting started, the same state
        // onPageShow sets.
        AdditionalContentManager kgPlaybackHelper = new AdditionalContentManager(
                activity);
        kgPlaybackHelper.attach(activity, (ViewGroup) rootView);
        playbackController = new MiniPlayBar(
                activity, 2);
        playbackHelper = kgPlaybackHelper;
        if (playbackHelper != null) {
            playbackHelper.setContentInfo(playbackController);
            setPlaybackState(
                    true,
                    true);
        }
        return rootView;
    }

    /**
     * Mini playback bar shown over this page; it is null until onCreateView runs, which is why
     * setPlaybackState checks it.
     */
    MiniPlayBar playbackController;
    AdditionalContentManager playbackHelper;

    /**
     * Host activity, cast in initData; the counter and message clicks open their pages through it,
     * so this fragment must be hosted by SpaceActivity or that cast throws ClassCastException.
     */
    private SpaceActivity spaceActivity;
    private UserRequests api;
    private ImageView headImage;
    private TextView nameText, signText;
    private LinearLayout uploadLayout;
    private TextView fansText;
    private TextView followText;


    /**
     * Error text that also acts as a retry button; onError fills it and onSuccess for code 1 hides
     * it.
     */
    private TextView noDataImage;
    private String userId;
    /**
     * One title per pager page, applied by index in setupTabLayout, so its length has to match the
     * number of pages built in setupPages.
     */
    private String[] tabTitles = new String[] { "", "", "" };
    /**
     * True only when a non-guest is signed in and their id equals userId; it selects owner or
     * visitor controls throughout the fragment.
     */
    private boolean isSelf = false;
    /**
     * Profile from the last successful load or code 6 refresh; most header clicks check it for
     * null first and do nothing useful until it is set.
     */
    User.UserInfo userInfo;
    private ImageView backgroundImage;
    private TextView userIdText;
    private ImageView sexIcon;
    private LinearLayout moreLayout;
    private View moreLine;
    private TextView noticeText;
    private TextView messageText;
    TextView msgPoint;
    private RelativeLayout headerLayout;
    private RelativeLayout roomLayout;
    private CommunityContentFragment communityFragment;
    private VideoListFragment videoFragment;
    private PersonListFragment personListFragment;
    private TextView chartText;

    private View noticeLayout, moreText;
    private TextView noRingText;
    private KGSwipeViewPage viewPager;
    private KGScrollableLayout scrollableLayout;
    private final HomeCallback homeCallback = new HomeCallback() {};

    /**
     * backgroundImage, the scroll layout, the tabs and the pager are looked up on rootView, so
     * onCreateView must have assigned it before this runs. Request type 1 is taken from the shared
     * HTTP manager and cast to UserRequests for every call below.
     */
    @Override
    protected void initViews(View view) {
        api = (UserRequests) getHttpManager()
                .createRequest(1);

        headerLayout = (RelativeLayout) view
                .findViewById(R.id.gallery_header_rl);

        // Snapshot of guest status; event 20 and refreshUserData read it again later.
        isGuest = KGRingApplication.getMyApplication().isGuest();
        headImage = (ImageView) view.findViewById(R.id.space_head_img);
        backgroundImage = (ImageView) rootView
                .findViewById(R.id.space_background_image);
        sexIcon = (ImageView) view.findViewById(R.id.space_sex_ivv);
        nameText = (TextView) view.findViewById(R.id.space_name_tv);
        signText = (TextView) view.findViewById(R.id.space_sign_tv);

        followText = (TextView) view
                .findViewById(R.id.homepage_user_follow);

        fansText = (TextView) view.findViewById(R.id.homepage_user_fans);

        noDataImage = (TextView) view
                .findViewById(R.id.space_chart_nodata_img);

        moreLayout = (LinearLayout) view
                .findViewById(R.id.space_more_rl);
        moreLine = view.findViewById(R.id.space_more_line);
        uploadLayout = (LinearLayout) view
                .findViewById(R.id.space_upload_ll);
        noticeLayout = view
                .findViewById(R.id.space_to_notice);
        noticeText = (TextView) view
                .findViewById(R.id.space_to_notice_tv);
        moreText = view.findViewById(R.id.space_more_tv);
        msgPoint = (TextView) view.findViewById(R.id.persion_msg_point);

        titleRight = (TextView) view.findViewById(R.id.title_right_iv);
        ImageView backIv = (ImageView) view
                .findViewById(R.id.title_left_iv);
        // Bound here rather than in bindListeners; clicks on every bound view arrive in
        // onViewClicked and are routed by id.
        bindClickView(titleRight);
        titleText = (TextView) view.findViewById(R.id.user_title);

        roomLayout = (RelativeLayout) view
                .findViewById(R.id.user_room_rl);

        chartText = (TextView) view.findViewById(R.id.space_chart_tv);
        bindClickView(chartText);

        messageText = (TextView) view
                .findViewById(R.id.homepage_user_message);
        bindClickView(messageText);

        noRingText = (TextView) view.findViewById(R.id.user_no_ring);
        userIdText = (TextView) view.findViewById(R.id.space_user_id_tv);

        scrollableLayout = (KGScrollableLayout) rootView.findViewById(R.id.scrollable_layout);
        tabLayout = (TabLayout) rootView.findViewById(R.id.community_title);
        viewPager = (KGSwipeViewPage) rootView.findViewById(R.id.community_page);

        // The back button finishes the whole hosting activity, not just this fragment.
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Called after each successful page load, so it first clears the fragment list and any earlier
     * page listener; without clearOnPageChangeListeners a reload would stack a second listener.
     * Page order is fixed: 0 CommunityContentFragment, 1 PersonListFragment, 2 VideoListFragment,
     * and the tab titles follow the same indices.
     */
    public void setupPages() {
        fragments.clear();
        // A limit of 3 with three pages keeps every child alive while the user swipes, so none is
        // recreated when it comes back on screen.
        viewPager.setOffscreenPageLimit(3);
        viewPager.clearOnPageChangeListeners();
        communityFragment = CommunityContentFragment.newInstanceWithUser(3, userId);
        personListFragment = PersonListFragment.newInstance(userId);
        videoFragment = VideoListFragment.newInstance(5);
        videoFragment.setParentFragment(this);
        videoFragment.setUserId(userId);
        fragments.add(communityFragment);
        fragments.add(personListFragment);
        fragments.add(videoFragment);
        // The collapsing header needs the scrollable list of the visible page, and page 0 is shown
        // first, so it is set before the adapter is attached. Each child must implement
        // ScrollableContainer or this cast throws ClassCastException.
        scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableContainer) fragments.get(0));
        // The adapter serves the shared fragments list through the child fragment manager, so the
        // pages belong to this fragment rather than to the activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swaps the scroll target on each page change so header collapsing follows the
                // list now on screen.
                scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableContainer) fragments.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the adapter is attached, because setupTabLayout fetches tabs by the pager's
        // page index.
        setupTabLayout(tabLayout);

    }

    /**
     * Order matters here: the arguments supply userId, which updateOwnerState compares, and the
     * views and isGuest it uses were set in initViews. The event-bus registration is paired with
     * the unregister in onDestroy.
     */
    @Override
    protected void initData() {
        super.initData();
        loadArguments();
        EventHelper.register(this);
        spaceActivity = (SpaceActivity) getActivity();
        screenWidth = ToolUtils.getScreenWidth(activity);
        // Keeps a 57:36 width-to-height ratio with integer division; a 1080 px wide screen gives
        // 1080 * 36 / 57 = 682.
        headerHeight = screenWidth * 36 / 57;
        updateOwnerState();
        if (isSelf) {
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(),
                    TrackEvent.PERSONAL_HOME_PAGE_EXPOSURE).setFromType(""));
        } else {
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(),
                    TrackEvent.PERSONAL_HOME_PAGE_EXPOSURE).setFromType(""));
        }

        // Sends the code 1 request; the pager pages are built only when its reply arrives.
        loadUserSpace(userId);
        // The unread-message dot shows only on the owner's page and only while the stored
        // message_hone flag is true; visitor pages always hide it.
        if (isSelf) {
            if (CommonPrefs.getBooleanOrDefault(
                    KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "message_hone",
                    false)) {
                msgPoint.setVisibility(View.VISIBLE);
            } else {
                msgPoint.setVisibility(View.GONE);
            }
        } else {
            msgPoint.setVisibility(View.GONE);
        }
    }


    /**
     * The no-data text doubles as a retry button handled in onViewClicked, and its icons are
     * cleared here until onError sets the no-network drawable.
     */
    @Override
    protected void bindListeners() {
        super.bindListeners();
        bindClickView(followText);
        bindClickView(fansText);
        bindClickView(uploadLayout);
        bindClickView(noticeLayout);
        bindClickView(moreText);
        bindClickView(headImage);
        bindClickView(noDataImage);
        noDataImage.setOnClickListener(this);
        noDataImage.setCompoundDrawables(null, null, null, null);
    }

    @Override
    protected void onMessage(Message msg) {

    }

    /**
     * Branches on the request code carried in httpRequest, not on any HTTP status.
     */
    @Override
    public void onSuccess(
            String content,
            HttpError httpRequest) {

        switch (httpRequest.code) {
            case 1:
                // Re-enables scrolling and hides the error text before parsing, undoing what
                // onError set for a failed code 1 request.
                scrollableLayout.setEnable(true);
                noDataImage.setVisibility(View.GONE);
                try {
                    if (!TextUtils.isEmpty(content)) {
                        // The body is parsed as a generic response wrapper whose payload is
                        // UserSpace; the anonymous TypeToken subclass keeps the generic type for
                        // Gson.
                        RingBackMusicRespone<UserSpace> response = (RingBackMusicRespone<UserSpace>) HttpRequestHelper.fromJsonType(
                                content,
                                new TypeToken<RingBackMusicRespone<UserSpace>>() {}.getType());
                        if (response != null) {
                            UserSpace userSpace = response.getResponse();
                            if (userSpace != null) {
                                User.UserInfo userInfo = userSpace.getUser_info();
                                // The message count is applied even when user_info is absent; an
                                // empty count shows as 0.
                                setMessageCount(userSpace.comment_total);
                                if (userInfo != null) {
                                    // bindUserInfo stores the profile in the field first, and only
                                    // then are the pages rebuilt for the current userId.
                                    bindUserInfo(userInfo);
                                    setupPages();
                                }
                            }
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }

                // Sets the owner or visitor areas again, which also restores them after an earlier
                // failed load hid both.
                if (isSelf) {
                    moreLayout.setVisibility(View.GONE);
                    uploadLayout.setVisibility(View.VISIBLE);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                    uploadLayout.setVisibility(View.GONE);
                }
                // This userInfo is the field, because the local declared above is out of scope
                // here; after a failed parse it holds whatever was loaded before, possibly null,
                // which applyBlockedState ignores.
                applyBlockedState(userInfo);
                hideLoading();
                break;

            // Follow reply: a parsed response whose result code is not 000000 shows its message
            // and stops here; a null response or a parse error falls through to the local update.
            case 2:
                hideLoading();
                try {
                    RingBackMusicRespone<Object> response = (RingBackMusicRespone<Object>) HttpRequestHelper.fromJsonType(
                            content,
                            new TypeToken<RingBackMusicRespone<Object>>() {}.getType());
                    if (response != null) {
                        showToast(response.getResMsg());
                        if (response.getResCode().equals("000000")) {

                        } else {
                            return;
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }


                // Statistics are sent only for follows that were not rejected by result code.
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                        TrackEvent.RINGTONE_FOLLOW_CLICK)
                        .setFromSource(PathStack.getInstance().getPath())
                        .setFileSize(""));
                StatisticsUtil.onEvent(
                        KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                        "V380_userhomepage_follow_click");
                StatisticsUtil.onEvent(
                        KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                        "V398_follow_success_click");
                // Updates the cached profile instead of reloading: it marks the user as followed
                // and adds one fan, so 41 becomes 42, then redraws the counter and button. The
                // field is non-null here because the follow click checks it and nothing resets it
                // to null.
                userInfo
                        .setIs_noticed(1);
                userInfo
                        .setFans_count(userInfo
                                .getFans_count() + 1);
                setFollowCount(userInfo
                        .getFans_count());
                // Moves the signed-in user's own notice count; updateNoticeCount changes it only
                // on the owner's page.
                updateNoticeCount(1);
                updateFollowButton();
                break;

            // Unfollow reply, with the same result-code check as the follow branch above.
            case 3:
                hideLoading();
                try {
                    RingBackMusicRespone<Object> response = (RingBackMusicRespone<Object>) HttpRequestHelper.fromJsonType(
                            content,
                            new TypeToken<RingBackMusicRespone<Object>>() {}.getType());
                    if (response != null) {
                        showToast(response.getResMsg());
                        if (response.getResCode().equals("000000")) {

                        } else {
                            return;
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }

                // The followed flag and fan count change only while the count is positive, so 5
                // becomes 4 with is_noticed set to 0, while at 0 neither changes; the notice count
                // and button are updated either way.
                if (userInfo.getFans_count() > 0) {
                    userInfo
                            .setIs_noticed(0);
                    userInfo
                            .setFans_count(userInfo
                                    .getFans_count() - 1);
                    setFollowCount(userInfo
                            .getFans_count());
                }
                updateNoticeCount(0);
                updateFollowButton();
                break;
            // Silent refresh started from loadOnStart: no loading indicator was shown for it, and
            // only the profile field, message count and two counters change, without rebuilding
            // pages or reloading images.
            case 6:
                try {
                    if (!TextUtils.isEmpty(content)) {
                        RingBackMusicRespone<UserSpace> response = (RingBackMusicRespone<UserSpace>) HttpRequestHelper.fromJsonType(
                                content,
                                new TypeToken<RingBackMusicRespone<UserSpace>>() {}.getType());
                        if (response != null) {
                            UserSpace userSpace = response.getResponse();
                            if (userSpace != null) {
                                User.UserInfo userInfo = userSpace.getUser_info();
                                setMessageCount(userSpace.comment_total);
                                if (userInfo != null) {
                                    this.userInfo = userInfo;
                                    if (this.userInfo != null) {
                                        // Uses the same pairing as bindUserInfo: followText shows
                                        // the fans count and fansText shows the notice count.
                                        setFollowCount(this.userInfo.getFans_count());
                                        setFansCount(this.userInfo.getNotice_count());
                                    }
                                }
                            }
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;

        }
    }

    /**
     * Hides loading for every code first; only code 1 changes the page, while codes 2, 3 and 5
     * pass errorCode to ErrorHandler.
     */
    @Override
    public void onError(
            int errorCode,
            String message,
            HttpError httpRequest) {
        int requestCode = httpRequest.code;
        hideLoading();
        switch (requestCode) {
            case 1:
                // Disables header scrolling while the page has no data; onSuccess for code 1
                // enables it again.
                scrollableLayout.setEnable(false);
                // Error code 3 makes the retry text visible with the no-network icon and text;
                // other codes only replace its text with ErrorHandler's message.
                if (errorCode == 3) {
                    noDataImage.setVisibility(View.VISIBLE);
                    noDataImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                    noDataImage.setText(KGRingApplication.getMyApplication().getApplication().getResources()
                            .getString(R.string.no_network_default));
                } else {
                    String errStr = ErrorHandler.getErrorMessage(errorCode, null);
                    noDataImage.setText(errStr);
                }
                // Hides both the visitor More area and the owner upload area until a successful
                // reload sets them again.
                moreLayout.setVisibility(View.GONE);
                uploadLayout.setVisibility(View.GONE);
                ErrorHandler.handleError(errorCode);
                break;
            case 2:
                hideLoading();
                ErrorHandler.handleError(errorCode);
                break;
            case 3:
                hideLoading();
                ErrorHandler.handleError(errorCode);
                break;
            case 5:
                hideLoading();
                ErrorHandler.handleError(errorCode);
                break;
            default:
                break;
        }
    }

    /**
     * 加载用户信息
     */
    private void loadUserSpace(String userId) {
        // Shows the blocking loading indicator, then sends the code 1 request only for a non-empty
        // id; the retry text calls this same method.
        showLoading("", true);
        if (!TextUtils.isEmpty(userId)) {
            api.requestUserSpace(userId, this, new HttpError(1));
        }
    }

    /**
     * 取消关注用户
     */
    private void unfollowUser(String userId) {
        showLoading("", true);
        // Code 3 routes the reply to the unfollow branches of onSuccess and onError.
        api.requestUnfollow(userId, this, new HttpError(3));
    }

    /**
     * 关注用户
     */
    private void followUser(String userId) {
        // Guests are sent to the check page instead of a request being sent; signed-in users send
        // code 2, which the follow branches handle.
        if (KGRingApplication.getMyApplication().isGuest()) {
            PageNavigator.openCheckPage(activity,
                    0, false, false);
        } else {
            showLoading("", true);
            api.requestFollow(userId, this, new HttpError(2));
        }
    }

    /**
     * When status equals 3, hides the More area, its divider, the empty_3 view, the signature and
     * the room row, and clears the title; any exception, such as findViewById returning null, is
     * logged and swallowed.
     */
    private void applyBlockedState(User.UserInfo userInfo) {
        try {
            if (userInfo != null) {
                if (userInfo.status == 3) {
                    moreLayout.setVisibility(View.GONE);
                    moreLine.setVisibility(View.GONE);
                    rootView.findViewById(R.id.empty_3).setVisibility(View.GONE);
                    signText.setVisibility(View.GONE);
                    roomLayout.setVisibility(View.GONE);
                    titleText.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the profile first so later clicks and updateFollowButton read it, then fills every
     * header field; a null argument sets the field to null and leaves the views as they are.
     */
    private void bindUserInfo(User.UserInfo userInfo) {
        this.userInfo = userInfo;
        if (userInfo != null) {
            loadBackground(userInfo);
            ImageLoader.loadUserAvatar(userInfo.getImage_url(),
                    headImage);
            nameText.setText(userInfo.getNickname());
            titleText.setText(userInfo.getNickname());
            // Shows the user's key, not user_id, in the id row; the chat click later parses that
            // same key as an int.
            userIdText.setText((new StringBuilder()).append("").append(
                    userInfo
                            .getKey()).toString());
            roomLayout.setVisibility(View.VISIBLE);
            setFollowCount(userInfo
                    .getFans_count());
            setFansCount(userInfo
                    .getNotice_count());
            // An empty or null signature falls back to the sign_defalt string resource.
            if (TextUtils.isEmpty(userInfo
                    .getSignature()))
                signText.setText(KGRingApplication.getMyApplication().getApplication().getResources()
                        .getString(R.string.sign_defalt));
            else
                signText.setText(userInfo
                        .getSignature());
            ImageUtils.setGenderIcon(sexIcon,
                    userInfo
                            .getSex());
            // Called last because it reads the field assigned at the top of this method.
            updateFollowButton();
        }
    }

    /**
     * 设置个人主页的分类
     */
    private void setupTabLayout(TabLayout tabLayout) {
        // Gives titles by index to the tabs created from the pager, so the three entries of
        // tabTitles line up with the three pages added in setupPages.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.getTabAt(i).setText(tabTitles[i]);
        }
    }

    /**
     * 判断自己或者是他人的主页
     */
    private void updateOwnerState() {
        // Guest mode, a missing id or a different signed-in id each make this a visitor page. The
        // owner gets the edit button and upload area, and visitors get the More area; onSuccess
        // for code 1 applies the same split again after loading.
        if (isGuest || TextUtils.isEmpty(userId) || !KGRingApplication.getMyApplication().getUserId().equals(userId))
            isSelf = false;
        else
            isSelf = true;
        if (isSelf) {
            moreLayout.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.VISIBLE);
            titleRight.setVisibility(View.VISIBLE);
            titleRight
                    .setBackgroundResource(R.drawable.person_page_editer_icon);
        } else {
            titleRight.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            uploadLayout.setVisibility(View.GONE);
        }
    }

    // 刷新用户信息
    private void refreshUserInfo(User.UserInfo userInfo) {
        // Lighter than bindUserInfo: redraws the avatar, background, name, signature and gender
        // from the given profile, but leaves the field, title, counters and follow button
        // unchanged.
        if (userInfo != null) {
            ImageLoader.loadUserAvatar(userInfo.getImage_url(),
                    headImage);
            loadBackground(userInfo);
            nameText.setText(userInfo.getNickname());
            if (TextUtils.isEmpty(userInfo.getSignature())) {
                signText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.sign_defalt));
            } else {
                signText.setText(userInfo.getSignature());
            }
            ImageUtils.setGenderIcon(sexIcon,
                    userInfo.getSex());

        }
    }

    protected TextView titleRight;
    protected TextView titleText;
    private TabLayout tabLayout;

    @Override
    public void onViewClicked(View v) {
        // The base class handles the click first, then the view id picks the action.
        super.onViewClicked(v);
        switch (v.getId()) {
            case R.id.title_right_iv:
                onTitleRightClick();
                break;
            case R.id.space_head_img:
                // Opens the full-screen image viewer only for a usable avatar URL; an empty URL or
                // the literal 0 is skipped.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getImage_url())
                        && !"0".equals(userInfo.getImage_url())) {
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(userInfo.getImage_url());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ImagePagerActivity.class);
                    intent.putExtra("image_urls", urls);
                    startActivity(intent);
                }
                break;
            case R.id.homepage_user_follow:
                // The counter pages need both a network connection and a loaded profile; otherwise
                // the ringtone_download_failed toast is shown.
                if (ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication()
                        .getApplicationContext()) && userInfo != null) {
                    StatisticsUtil.onEvent(
                            KGRingApplication.getMyApplication().getApplication()
                                    .getApplicationContext(),
                            "V380_userhomepage_fans_click");
                    // This counter opens showFansPage with type 0; the other counter uses type 1,
                    // through showAttentionPage on the owner's page and showFansPage otherwise.
                    spaceActivity.showFansPage(0,
                            userInfo
                                    .getUser_id());
                } else {
                    showToastById(R.string.ringtone_download_failed);
                }
                break;
            case R.id.homepage_user_fans:

                if (ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication()
                        .getApplicationContext()) && userInfo != null) {
                    StatisticsUtil.onEvent(
                            KGRingApplication.getMyApplication().getApplication()
                                    .getApplicationContext(),
                            "V380_userhomepage_followlist_click");
                    if (isSelf) {
                        spaceActivity.showAttentionPage(1,
                                userInfo
                                        .getUser_id());
                    } else {
                        spaceActivity.showFansPage(1, userInfo
                                .getUser_id());
                    }
                    StatisticsUtil.onEventWithValue(
                            KGRingApplication.getMyApplication().getApplication()
                                    .getApplicationContext(),
                            "V398_followlist_enter",
                            "个人主页_关注列表");
                } else {
                    showToastById(R.string.ringtone_download_failed);
                }
                break;
            case R.id.homepage_user_message:
                if (ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication()
                        .getApplicationContext()) && userInfo != null) {
                    // 这里关闭小红点后要保存状态下次不会在打开时就显示出来
                    if (msgPoint != null && msgPoint.getVisibility() == View.VISIBLE && isSelf) {
                        if (CommonPrefs.getBooleanOrDefault(
                                KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                                "message_hone", false)) {
                            CommonPrefs
                                    .saveBoolean(
                                            KGRingApplication.getMyApplication().getApplication()
                                                    .getApplicationContext(),
                                            "message_hone", false);
                            msgPoint.setVisibility(View.GONE);
                        }
                    }
                    // Opens the message board for the loaded user whether or not the dot was just
                    // cleared.
                    spaceActivity.showMessageBoard(userInfo
                            .getUser_id());
                } else {
                    showToastById(R.string.ringtone_download_failed);
                }
                break;
            case R.id.space_to_notice:
                // Guests go to the check page; signed-in users toggle follow from the current
                // is_noticed flag, and the reply handler flips that flag afterwards.
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPage(activity,
                            0, false, false);
                } else if (userInfo != null) {
                    // 关注状态
                    if (userInfo
                            .getIs_noticed() == 0) {
                        // 添加到关注列表
                        followUser(userInfo
                                .getUser_id());
                    } else {
                        // 从关注列表中移除
                        unfollowUser(userInfo
                                .getUser_id());
                    }
                }
                break;
            case R.id.space_chart_tv:
                if (userInfo != null) {
                    // The last openChat argument is true only when is_noticed and is_fans both
                    // equal 1. The key must be numeric text, since Integer.parseInt throws
                    // NumberFormatException otherwise.
                    if (userInfo
                            .getIs_noticed() == 1
                            && userInfo.is_fans == 1) {
                        SocialNavigator.openChat(activity, Integer
                                .parseInt(userInfo
                                        .getKey()), userInfo
                                                .getNickname(),
                                true);
                    } else {
                        SocialNavigator.openChat(activity, Integer
                                .parseInt(userInfo
                                        .getKey()), userInfo
                                                .getNickname(),
                                false);
                    }
                    StatisticsUtil.onEventWithValue(
                            activity,
                            "V390_privatechat_click",
                            "");
                }
                break;
            case R.id.space_more_tv:
                StatisticsUtil.onEventWithValue(
                        KGRingApplication.getMyApplication().getApplication()
                                .getApplicationContext(),
                        "V380_report_click", "");
                // Builds the More dialog on first use and shows it again on later taps.
                showMoreDialog();
                break;
            case R.id.space_upload_ll:
                // Starts the upload flow with source 2 and an empty Ringtone object.
                PageNavigator.openDiyToUploadWithSource(getActivity(), 2,
                        new Ringtone(), "",
                        false);
                StatisticsUtil.onEvent(
                        KGRingApplication.getMyApplication().getApplication()
                                .getApplicationContext(),
                        "V440_ownerpage_upload_diyvideoring_click");
                break;
            case R.id.space_chart_nodata_img:
                // The retry text reloads the whole space with code 1.
                loadUserSpace(userId);
                break;
            default:
                break;
        }
    }

    /**
     * Only visitor pages change the button, and userInfo must be non-null here. Not followed gives
     * the bottom_bar_sel_text colour with the attention icon on the left; followed gives grey
     * #999999 with no icon.
     */
    private void updateFollowButton() {
        if (!isSelf) {
            if (userInfo.getIs_noticed() == 0) {
                noticeText.setText("");
                noticeText.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources()
                        .getColor(R.color.bottom_bar_sel_text));
                noticeText
                        .setCompoundDrawablesWithIntrinsicBounds(
                                getResources()
                                        .getDrawable(
                                                R.drawable.mine_home_attention),
                                null, null, null);
            } else {
                noticeText.setText("");
                noticeText.setTextColor(Color.parseColor("#999999"));
                noticeText
                        .setCompoundDrawablesWithIntrinsicBounds(null, null,
                                null, null);
            }
        }
    }

    /**
     * On the owner's page, raises the application-wide notice count by one for 1 and lowers it by
     * one for any other value; visitor pages leave it unchanged.
     */
    private void updateNoticeCount(int count) {
        if (isSelf) {
            if (count == 1)
                KGRingApplication.getMyApplication().getUserData()
                        .setNotice_count(
                                KGRingApplication.getMyApplication().getUserData()
                                        .getNotice_count() + 1);
            else
                KGRingApplication.getMyApplication().getUserData()
                        .setNotice_count(
                                KGRingApplication.getMyApplication().getUserData()
                                        .getNotice_count() - 1);
        }
    }

    /**
     * Derived in initData from screenWidth at a 57:36 ratio.
     */
    private int headerHeight;
    private int screenWidth;
    /**
     * Backing list for the pager adapter; its order sets the page indices used by the adapter, the
     * page listener and the tab titles.
     */
    private final List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Undoes initData's event registration and the playback setup done in onCreateView: stops
     * playback counting, releases the helper and detaches the mini bar from the root view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
        ToolUtils.cleanUp(activity);
        if (playbackHelper != null) {
            setPlaybackState(
                    false,
                    false);
            playbackHelper.release();
            playbackHelper.detach(
                    (ViewGroup) rootView.getRootView(),
                    playbackController);
        }
    }

    /**
     * Runs on the main thread. Event 20 re-reads guest status and owner state and then, with no
     * break, falls through to the refresh that events 19 and 23 also run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData data) {
        switch (data.value) {
            case 20:
                isGuest = KGRingApplication.getMyApplication().isGuest();
                updateOwnerState();
            case 19:
            case 23:
                refreshUserData();
                break;
            default:
                break;
        }
    }

    /**
     * Takes the signed-in user's data from the application and redraws the header only on the
     * owner's page, because on another user's page that data is a different profile.
     */
    private void refreshUserData() // 刷新个人信息
    {
        isGuest = KGRingApplication.getMyApplication().isGuest();
        User.UserInfo userInfo = KGRingApplication.getMyApplication().getUserData();
        if (isSelf) {
            refreshUserInfo(userInfo);
        }
    }

    /**
     * Guest flag, first set in initViews and refreshed by event 20 and refreshUserData;
     * updateOwnerState and onTitleRightClick depend on it.
     */
    boolean isGuest;

    /**
     * The title button is visible only for the owner; guests are routed to the check page and
     * signed-in owners to the quit page with flag 1.
     */
    protected void onTitleRightClick() {
        if (isSelf) {
            if (isGuest) {
                PageNavigator.openCheckPage(
                        activity,
                        0, false, false);
            } else {
                PageNavigator
                        .openQuitPageWithFlag(getActivity(),
                                1,
                                false);
            }
        }
    }

    private RingtoneMoreDialog moreDialog;

    /**
     * Created lazily and reused, so it keeps the profile it was given at creation. The label is
     * refreshed before each show, and a tap while it is already visible does nothing.
     */
    private void showMoreDialog() {
        if (moreDialog == null) {
            moreDialog = new RingtoneMoreDialog(getActivity(),
                    userInfo, true);
            moreDialog.setTitleText(KGRingApplication.getMyApplication().getApplication().getResources()
                    .getString(R.string.more));
        }
        if (!moreDialog.isShowing()) {
            moreDialog.refreshSingerLabel();
            moreDialog.show();
        }
    }

    private void loadBackground(User.UserInfo userInfo) {
        // Skips the load when the activity is missing or finishing or the fragment is detached,
        // since Glide.with rejects a destroyed host. The image is centre-cropped first and then
        // blurred with radius 50, in array order.
        if (activity == null || activity.isFinishing() || isDetached()) {
            return;
        }
        Glide
                .with(this)
                .load(ToolUtils.getImageUrl(userInfo.getBackground_url()))
                .transform(new Transformation[] { new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new jp.wasabeef.glide.transformations.BlurTransformation(50) })
                .into(backgroundImage);
    }

    /**
     * Formats the count with NumberUtil.formatCount and writes it to fansText; callers pass the
     * notice count here.
     */
    public void setFansCount(int fansCount) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append("");
        spanBuilder.append("" + NumberUtil.formatCount(fansCount));
        fansText.setText(spanBuilder);
    }

    /**
     * Writes the formatted count to followText; callers pass the fans count here.
     */
    public void setFollowCount(int followCount) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append("");
        spanBuilder.append("" + NumberUtil.formatCount(followCount));
        followText.setText(spanBuilder);
    }

    /**
     * Empty or null text counts as 0; any other value must parse as an int before formatting.
     */
    public void setMessageCount(String messageCount) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append("");
        spanBuilder.append("" + NumberUtil.formatCount(TextUtils.isEmpty(messageCount) ? 0 : Integer.parseInt(messageCount)));
        messageText.setText(spanBuilder);
    }

    /**
     * Handles item clicks passed back from child lists. For the ringback music row, object must be
     * a RankInfo; it is converted to a colour ringtone bean and handed to the order page with
     * colour type 0.
     */
    @Override
    public void onItemClick(
            View v,
            Object object) {
        switch (v.getId()) {
            case R.id.rb_ringback_music_ll:
                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication()
                        .getApplicationContext())) {
                    showToastById(R.string.ringtone_download_failed);
                } else {
                    StatisticsUtil.onEventWithValue(activity,
                            "V341_ringlist_colorring_click", "");
                    RankInfo info = (RankInfo) object;
                    Intent colorOrderIntent = new Intent(activity,
                            OrderColorRingtone.class);
                    colorOrderIntent.putExtra("mColorRingtoneBean",
                            ColorRingtoneApi
                                    .toColorRingtoneBean(info));
                    colorOrderIntent.putExtra("color_type", 0);
                    PageNavigator
                            .openOrderRingtone(
                                    info.getRingId(),
                                    activity, false,
                                    colorOrderIntent);
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                            TrackEvent.SONG_MORE_MENU_CLICK)
                            .setFromType(""));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Refreshes only on the owner's page and only once a first profile exists, so the first load
     * stays with code 1 and later visits use the silent code 6.
     */
    @Override
    public void loadOnStart() {
        super.loadOnStart();
        if (isSelf && userInfo != null) {
            fetchOwnUserInfo(userId);
        }
    }

    private void fetchOwnUserInfo(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            // Code 6 reuses the same space request as the first load but skips the loading
            // indicator and page rebuild in onSuccess.
            api.requestUserSpace(userId, this, new HttpError(6));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops playback state and counting while the page is hidden; onPageShow starts both
        // again.
        setPlaybackState(
                false,
                false);
    }

    public void setPlaybackState(
            boolean playing,
            boolean startCounting) {
        // Forwards to the mini bar; it does nothing until onCreateView has created it.
        if (playbackController != null) {
            playbackController.onPlaybackChanged(
                    playing, startCounting);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the bar is showing on return, its handle is hidden.
        if (playbackController != null
                && playbackController.isShowing()) {
            playbackController.hideHandle();
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // Restarts playback state and counting each time the page is shown, reversing onStop.
        setPlaybackState(
                true,
                true);
    }
}
