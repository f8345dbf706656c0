/*
 * Shows a video's comment list in a paged recycler view and lets the signed-in user post comments
 * and replies, delete their own comments and open a report dialog for anyone else's. Top-level
 * pages come from loadComments, driven by commentPage; loadSubComments appends further reply pages
 * to one thread, keeping a page counter for each comment id. Row clicks put the reply target into
 * shared fields (replyType, targetId, replyToUserId, replyComment, commentPosition), and
 * sendComment reads them; long presses set actionType and commentPosition, which deleteComment
 * reads. A layout listener on the activity window measures the soft keyboard so the emoji panel
 * can take its exact place, and an optional ad comment stays pinned as the first row.
 */
package com.zaltatro.android.ringtone.video.comment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.UserSpace;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ResponseDecoder;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.view.RecyclerViewNoBugLinearLayoutManager;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.EmojiEditCallback;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.EmojiInputLayout;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.EmojiInserter;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.emoji.Emojicon;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.DateUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.FormatUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.SafeStringUtils;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.SignUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;
import com.dalrevan.recyclerview.headfoot.LoadMoreView;
import com.dalrevan.recyclerview.headfoot.RefreshView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that owns the comment list, the input bar and the emoji panel, and acts as the
 * adapter's item listener and the emoji panel's callback.
 */
public class VideoCommentListFragment extends ShowLoadingTitleBarFragment implements ItemActionListener, EmojiEditCallback {
    /**
     * The current user's id, copied from currentUser in sendComment for each new comment.
     */
    String myUserId;
    /**
     * Recipient of the next comment: the video owner when replyType is 1, or the author of the
     * tapped comment or reply when it is 2.
     */
    String replyToUserId;
    /**
     * The video being commented on, read from the "VIDEO_INFO" argument in prepareAdComment, so it
     * is null until initData has run.
     */
    VideoShow videoShow;
    /**
     * 留言列表
     */
    private List<UserSpace.CommentList> commentList;
    private PullRefreshLoadRecyclerViewFor5sing listView;
    private View loadingLayout;
    private String baseUrl = RingUrls.userCollectionGetList;
    private int pageSize = 10;
    /**
     * Zero-based page of top-level comments; page 0 replaces the list and any later page appends
     * to it.
     */
    private int commentPage = 0;
    /**
     * Reply page requested most recently, the same value just stored in subCommentPages for that
     * comment.
     */
    private int subCommentPage = 0;
    private CommentAdapter commentAdapter;
    private User.UserInfo currentUser;
    private UserRequests requestBuilder;
    /**
     * Bare recipient object, rebuilt by both click handlers and by sendComment, which sets it as
     * the new comment's to_info.
     */
    private User.UserInfo replyUser;
    /**
     * 当前评论类型，1是论视频评论，2是评论别人的评论
     */
    int replyType = 1;
    /**
     * Server-side target of the next comment: the video id for replyType 1, or a top-level comment
     * id for replyType 2.
     */
    String targetId;
    /**
     * Set by onItemLongClick: 1 for a top-level row, 2 for a reply row; deleteComment uses it to
     * decide which list the deleted item leaves.
     */
    int actionType = 1;
    private TextView noDataView;
    private boolean isSelfVideo = false;
    private TextView commentCountView;
    /**
     * Index into commentList of the top-level row last clicked or long-pressed; insertSubComment,
     * deleteComment and loadSubComments all index commentList with it.
     */
    int commentPosition;
    CustomDialog confirmDialog;
    /**
     * The dialog's submit listener is created once and reads this field, so each confirmDelete
     * call stores its comment here before showing the dialog.
     */
    UserSpace.CommentList pendingDeleteComment;

    private EmojiInputLayout emojiInputLayout;
    private TextView openEmojiButton;
    private EditText inputEdit;
    private TextView sendButton;
    /**
     * Screen height minus the status bar; the layout listener compares the visible frame's bottom
     * against it.
     */
    int screenHeight = 0;
    /**
     * Threshold from ScreenUtils: a hidden height at or below it is not treated as an open
     * keyboard.
     */
    private int minVisibleHeight = 0;
    /**
     * Keyboard height from the latest layout pass, net of the navigation bar when one is present.
     */
    private int lastKeyboardHeight = 0;
    /**
     * Keyboard height that the emoji panel is sized to; it starts from the stored value and is
     * saved again whenever a new height is measured.
     */
    int inputLayoutHeight = 0;
    /**
     * True after the emoji button has put the panel in place of the keyboard; the next press shows
     * the keyboard again.
     */
    private boolean emojiShown = false;
    /**
     * Held so onDestroy can remove the listener from the activity's decor view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Last requested reply page for each top-level comment id.
     */
    private HashMap<String, Integer> subCommentPages = new HashMap<>();
    /**
     * Comment or reply being answered; insertSubComment copies its author into the new reply's
     * to_info and to_id.
     */
    UserSpace.CommentList replyComment;
    private RingtoneMoreDialog moreDialog;
    private boolean isGuest;

    /**
     * Synthetic first row for ad videos, built once in prepareAdComment; it stays null for videos
     * where is_ad is not 1.
     */
    private UserSpace.CommentList adComment;
    /**
     * Reads the video from the fragment arguments and, when it is an ad, builds a local comment
     * from the ad info, the video's account and a button image.
     */
    private void prepareAdComment(){
        Bundle arguments = getArguments();
        if(arguments!=null){
            videoShow = arguments.getParcelable("VIDEO_INFO");
            if(videoShow!=null && videoShow.is_ad == 1){
                adComment = new UserSpace.CommentList();
                int imgSrc = R.drawable.button_comment_adv;
                // Only the "app" open type whose package is not installed switches to the download
                // button image; every other case keeps the default ad button, and the case runs
                // straight into default.
                switch (videoShow.adinfo.open_type) {
                    case "app":
                        if(!AppUtil.isAppInstalled(activity, videoShow.adinfo.open_package)){
                            imgSrc = R.drawable.button_comment_adv_to_download;
                        }
                    default:
                        break;
                }
                // The content ends with an img tag whose src is the drawable's integer resource
                // id.
                adComment.setContent(videoShow.adinfo.ad_comment + "   <img src='" + imgSrc + "'/> ");
                adComment.setCreated_at(DateUtil.currentTime());
                adComment.setAdInfo(videoShow.adinfo);
                adComment.setFrom_info(videoShow.account);
                adComment.setVideoId(videoShow.video_id);
                adComment.setIsAd(1);
            }
        }
    }
    /**
     * Puts the video into the arguments bundle under "VIDEO_INFO", where prepareAdComment reads it
     * back.
     */
    public static VideoCommentListFragment newInstance(VideoShow video) {
        VideoCommentListFragment fragment = new VideoCommentListFragment();
        Bundle args = new Bundle();
        args.putParcelable("VIDEO_INFO", video);
        fragment.setArguments(args);
        return fragment;
    }
    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in rootView, which initViews uses to attach the close-on-tap
        // listener.
        rootView = inflater.inflate(R.layout.fragment_video_comment_rececleview, container, false);

        return rootView;
    }

    /**
     * Looks up the list, the counters and the input widgets, and wires both close paths (tapping
     * the root view and the close button) to finishPage.
     */
    @Override
    protected void initViews(View rootView) {
        listView = (PullRefreshLoadRecyclerViewFor5sing) rootView.findViewById(R.id.com_msg_recyclerview);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        commentCountView = (TextView) rootView.findViewById(R.id.comment_count);
        sendButton = (TextView) rootView.findViewById(R.id.msg_send);
        // Tapping the root itself, outside its clickable children, closes the page.
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
        noDataView = (TextView) rootView.findViewById(R.id.com_msg_nodata_img);

        openEmojiButton = (TextView) rootView.findViewById(R.id.msg_chat_open_emoji);
        emojiInputLayout = (EmojiInputLayout) rootView.findViewById(R.id.chat_emoji_input_layout);
        inputEdit = (EditText) rootView.findViewById(R.id.msg_chat_edt);
        // Lets the EditText save and restore its own text along with the view hierarchy.
        inputEdit.setSaveEnabled(true);
        inputEdit.setHint("创作不易，期待听到你的鼓励～");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            inputEdit.setSaveFromParentEnabled(true);
        }


        // Moves the empty-state view 100dp down (converted to pixels) and gives it the
        // empty-collection image above its text.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noDataView.getLayoutParams();
        layoutParams.topMargin = ScreenUtils.dip2px(KGRingApplication.getMyApplication().getApplication(), 100.0F);
        noDataView.setLayoutParams(layoutParams);
        noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ring_collect_on_data, 0, 0);
        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
    }

    /**
     * 关闭评论页：收起键盘并移除本页
     */
    private void finishPage() {
        // The keyboard is hidden before the fragment is removed.
        hideKeyboard(activity);
        if (getFragmentManager() != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where a plain commit would throw.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Order matters here: prepareAdComment fills videoShow before anything reads it, and
     * refreshUserInfo fills currentUser before the ownership check and before any sending.
     */
    @Override
    protected void initData() {
        super.initData();
        EventHelper.register(this);
        prepareAdComment();
        commentList = new ArrayList<>();
        requestBuilder = (UserRequests) getHttpManager()
                .createRequest(1);
        refreshUserInfo();
        // The video counts as the user's own only when there is a signed-in user and the owner id
        // is non-empty and equal to it.
        if (currentUser == null || TextUtils.isEmpty(videoShow.account.getUser_id()) ||
                !currentUser.getUser_id().equals(videoShow.account.getUser_id())) {
            isSelfVideo = false;
        } else {
            isSelfVideo = true;
        }
        // The list is built around commentList, which loadComments, sendComment and deleteComment
        // then change in place before calling notifyDataSetChanged.
        listView.getRecyclerView().setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(activity));
        commentAdapter = new CommentAdapter(commentList, activity);
        listView.getRecyclerView().setAdapter(commentAdapter);
        listView.getRecyclerView().setHasFixedSize(true);
        listView.setNoMoreHideWhenNoMoreData(true);
        // With no refresh view, pull-to-refresh is switched off, which is why onRefresh below is
        // empty; only load-more paging stays active.
        listView.setRefreshView(null);
        commentAdapter.setFragment(this);
        noDataView.setVisibility(View.INVISIBLE);
        // The blocking loader shows until the first page's callback calls hideLoading.
        showLoading("", true);
        loadComments();
        commentAdapter.setSwipeListener(this);
        emojiInputLayout.setupEmojiInput(this, getChildFragmentManager(), false);


        // Keyboard metrics: the screen height excludes the status bar so it matches
        // getWindowVisibleDisplayFrame, and the panel starts at the keyboard height saved earlier.
        minVisibleHeight = ScreenUtils.getMinKeyboardHeight(activity);
        screenHeight = ScreenUtils.getScreenHeight(activity) - ScreenUtils.getStatusBarHeight(activity);
        inputLayoutHeight = ScreenUtils.getKeyboardHeight(activity);
        lastKeyboardHeight = inputLayoutHeight;
        emojiInputLayout.setEmojiInputLayoutHeight(inputLayoutHeight);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Starts measuring the keyboard on every layout pass of the window.
        listenKeyboardVisibility();
        bindClickView(noDataView);
        listView
                .setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.OnLoadRefreshListener() {

                    @Override
                    public void onRefresh(PullRefreshLoadRecyclerViewFor5sing originalListView,
                                                 RefreshView refreshView) {
                    }

                    @Override
                    public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing originalListView,
                                                 LoadMoreView loadMoreView) {
                        VideoCommentListFragment.this.onLoadMore();
                    }
                });
        bindClickView(openEmojiButton);
        bindClickView(inputEdit);

        // Limits the input to 120 units as measured by FormatUtils and swaps the send button's
        // image between empty and non-empty states.
        inputEdit.addTextChangedListener(new TextWatcher() {
            // setText inside afterTextChanged fires the watcher again, and this flag keeps that
            // nested call from re-checking the already cut text.
            private boolean selfChanging = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!selfChanging) {
                    s.toString().trim();
                    String sample = s.toString();
                    // Example: pasted text that measures 130 gets a toast, is cut to
                    // FormatUtils.substring(sample, 0, 120), and has its cursor moved to the end.
                    int textLength = (int) FormatUtils.getTextLength(sample);
                    if (textLength > 120) {
                        showToastById(R.string.chat_word_limit);
                        String truncated = FormatUtils.substring(sample, 0, 120);
                        selfChanging = true;
                        inputEdit.setText(truncated);
                        selfChanging = false;
                        inputEdit.setSelection(inputEdit.getText().length());
                    } else if (s.length() > 0) {
                        sendButton.setBackgroundResource(R.drawable.common_icon_send_pre);
                    } else {
                        sendButton.setBackgroundResource(R.drawable.common_icon_send);
                    }
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guests are sent to the check page instead of posting.
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                } else {
                    // The blank check uses trimmed text, but the untrimmed text is what gets sent.
                    if (!TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                        sendComment(inputEdit.getText().toString());
                    } else {
                        showToast("请输入内容");
                    }
                }
            }
        });


    }

    /**
     * Works out keyboard height as screenHeight minus the visible frame's bottom. Example: with
     * screenHeight 1856 and a visible bottom of 1100, the hidden height is 756; above
     * minVisibleHeight that counts as an open keyboard, and with a 96-pixel navigation bar
     * lastKeyboardHeight becomes 660. If that differs from inputLayoutHeight, the new height is
     * saved and the emoji panel is hidden so it gets rebuilt at that size.
     */
    private void listenKeyboardVisibility() {
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // The listener stays registered until the page is destroyed, so every layout pass
                // is measured.
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int bottom = r.bottom;
                int hiddenHeight = screenHeight - bottom;
                // Small hidden heights are not a keyboard: repeated values and a height equal to
                // the navigation bar are ignored, and any other value is recorded and closes a
                // visible emoji panel.
                if (screenHeight - bottom <= minVisibleHeight) {
                    if (hiddenHeight == 0 || hiddenHeight == lastKeyboardHeight) {
                        return;
                    }
                    if (ScreenUtils.hasNavigationBar()) {
                        int navi = ScreenUtils.getNavigationBarHeight(activity);
                        if (navi == hiddenHeight) {
                            return;
                        }
                    }
                    lastKeyboardHeight = hiddenHeight;
                    if (emojiInputLayout.isShown()) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        emojiInputLayout.setVisibility(View.GONE);
                        emojiShown = false;
                    }
                    return;
                }
                lastKeyboardHeight = hiddenHeight;
                if (ScreenUtils.hasNavigationBar()) {
                    lastKeyboardHeight = lastKeyboardHeight - ScreenUtils.getNavigationBarHeight(activity);
                }
                // A new keyboard height is saved through ScreenUtils, so later pages start with
                // it.
                if (inputLayoutHeight != lastKeyboardHeight) {
                    inputLayoutHeight = lastKeyboardHeight;
                    ScreenUtils.saveKeyboardHeight(activity, inputLayoutHeight);
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    if (emojiInputLayout.isShown()) {
                        emojiInputLayout.setVisibility(View.GONE);
                        emojiShown = false;
                    }
                }
            }
        });
    }

    @Override
    protected void onMessage(Message msg) {

    }

    /**
     * When offline, nothing is requested and commentPage stays the same; the footer shows a
     * failure only if rows are already on screen.
     */
    protected void onLoadMore() {
        if (!ToolUtils.isNetworkAvailable(getActivity())) {
            if (commentList.size() != 0)
                listView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
        } else
            loadNextPage();
    }

    /**
     * The page number advances before the request goes out.
     */
    public void loadNextPage() {
        commentPage++;
        loadComments();
    }

    /**
     * 保证用户网络正常的情况下，数据为空的判断
     *
     */
    private void updateEmptyView() {

        if (commentList.size() <= 0) {
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setText("暂无评论，快来抢沙发");
        } else {
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches page commentPage of top-level comments (type 1) for the video. It returns without a
     * request when there is no video or video id, so the loader stays up in that case.
     */
    private void loadComments() {

        if (videoShow == null || TextUtils.isEmpty(videoShow.video_id)) return;
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("page_index", "" + commentPage);
        params.put("page_size", "" + pageSize);
        params.put("target_id", "" + videoShow.video_id);
        params.put("video_id", videoShow.video_id);
        params.put("type", "1");
        NetInit.enqueue(NetApi.get(RingUrls.ringShowVideoDiyCommentList + RingApi.buildQuery(params), new ComCallback() {

            @Override
            public void onFailure(String msg, int errorCode) {

                hideLoading();
                showLoadError(errorCode);
            }

            @Override
            public void onResponse(String s) {
                try {
                    hideLoading();
                    if (!TextUtils.isEmpty(s)) {
                        // Unlike the reply and post responses, this body goes through
                        // ResponseDecoder.decode before the JSON is parsed.
                        RingBackMusicRespone<UserSpace> ringBackMusicRespone = HttpRequestHelper.fromJsonType(ResponseDecoder.decode(s), new TypeToken<RingBackMusicRespone<UserSpace>>() {
                        }.getType());
                        UserSpace collectedList = ringBackMusicRespone.getResponse();
                        if (collectedList != null) {
                            // Page 0 replaces what is shown; every other page is appended.
                            if (commentPage == 0) {
                                commentList.clear();
                            }
                            commentList.addAll(collectedList.getComment_list());
                            // An is_next_page of 0 puts the footer into NO_MORE, which
                            // setNoMoreHideWhenNoMoreData hides.
                            if (collectedList.getIs_next_page() == 0) {
                                listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                            } else {
                                listView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                            }
                            // The server's total replaces the local count, which undoes any local
                            // changes made since the last load.
                            videoShow.comment_count = collectedList.comment_count;
                            commentCountView.setText("评论  " +videoShow.comment_count);
                        }
                        // Removing the same ad instance before inserting it at index 0 keeps a
                        // single ad row on top, whether the page replaced the list or was appended
                        // to it.
                        if (videoShow.is_ad == 1) {
                            commentList.remove(adComment);
                            commentList.add(0, adComment);
                        }
                        updateEmptyView();
                        commentAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Error code 0 is treated as having no network and shows the offline image and text; any other
     * code shows the ErrorHandler message.
     */
    public void showLoadError(int retCode) {
        loadingLayout.setVisibility(View.GONE);
        if (retCode == 0) {

            noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
            noDataView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
        } else {
            String msg = ErrorHandler.getErrorMessage(retCode, null);
            noDataView.setText(msg);
            ErrorHandler.showError(retCode);
        }
        // With nothing loaded, the error view takes the list's place; otherwise the rows stay and
        // the footer changes to LOAD_FAIL.
        if (commentList != null && commentList.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes a comment or reply on the server and, if that succeeds, removes it locally, lowers
     * the count and posts event 99 with the video.
     */
    private void deleteComment(final UserSpace.CommentList comment) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("comment_id", "" + comment.getComment_id());
        map.put("video_id", "" + videoShow.video_id);
        // dateline is the current time in seconds; the token is signed over the map as it stands
        // at that point (comment_id, video_id, dateline).
        map.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("token", SignUtils.signParams(map));

        NetInit.enqueue(NetApi.postJson(RingUrls.ringShowVideoDiyDeleteComment, map, new ComCallback() {

            @Override
            public void onFailure(String msg, int errorCode) {

                if (msg != null) {
                    ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(), msg);
                } else {
                    ErrorHandler.showError(errorCode);
                }
            }

            @Override
            public void onResponse(String content) {
                try {

                    RingBackMusicRespone<Object> info = HttpRequestHelper.fromJsonType(content, new TypeToken<RingBackMusicRespone<Object>>() {
                    }.getType());
                    showToast(info.getResMsg());
                    // Local state changes only when the result code equals "000000"; the server's
                    // message is shown as a toast in every case.
                    if (info.getResCode().equals("000000")) {
                        // For a reply, it is removed from the sub-list of the parent at
                        // commentPosition; for a top-level comment, the row at commentPosition is
                        // removed.
                        if (actionType == 2) {
                            UserSpace.CommentList deletedReply = comment;
                            UserSpace.CommentList parentComment = commentList.get(commentPosition);
                            if (parentComment.getSub_comment_list() != null && parentComment.getSub_comment_list().size() > 0) {
                                parentComment.getSub_comment_list().remove(deletedReply);
                            }
                        } else {
                            commentList.remove(commentPosition);
                        }
                        videoShow.comment_count --;
                        commentCountView.setText("评论  " +videoShow.comment_count);
                        updateEmptyView();
                        commentAdapter.notifyDataSetChanged();
                        EventData eventData = new EventData(99);
                        eventData.payload = videoShow;
                        EventHelper.postEvent(eventData);
                    }
                    // Resets the next comment to a top-level comment after any parsed delete
                    // response.
                    replyType = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }));
    }

    /**
     * The sub-page index is kept per comment, so opening replies under a second comment starts
     * from that comment's own next page.
     */
    private void loadSubComments(String targetId) {
        // Keeps a reply page for each comment id, so the first tap for a comment asks for page 1
        // and the next asks for page 2, no matter what other threads have loaded. The counter
        // moves forward as the request is sent, whatever the outcome.
        Integer lastPage = subCommentPages.get(targetId);
        subCommentPage = (lastPage == null ? 0 : lastPage) + 1;
        subCommentPages.put(targetId, subCommentPage);

        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("page_index", "" + subCommentPage);
        params.put("page_size", "" + pageSize);
        params.put("target_id", targetId);
        params.put("type", "2");
        NetInit.enqueue(NetApi.get(RingUrls.ringShowVideoDiyCommentList + RingApi.getInstance().buildQuery(params), new ComCallback() {
            @Override
            public void onFailure(String msg, int errorCode) {
                hideLoading();
                if (msg != null) {
                    ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(), msg);
                } else {
                    ErrorHandler.showError(errorCode);
                }
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideLoading();
                    RingBackMusicRespone<UserSpace> info = HttpRequestHelper.fromJsonType(result, new TypeToken<RingBackMusicRespone<UserSpace>>() {
                    }.getType());
                    UserSpace collectedList = info.getResponse();
                    // Replies go into the row at commentPosition, and its is_next_page is updated
                    // from the response so that row knows whether more pages remain.
                    UserSpace.CommentList parentComment = commentList.get(commentPosition);
                    parentComment.setIs_next_page(collectedList.getIs_next_page());
                    // Replies are appended only when both the parent's list and the response list
                    // exist.
                    if (parentComment.getSub_comment_list() != null && collectedList.getComment_list() != null)
                        parentComment.getSub_comment_list().addAll(collectedList.getComment_list());
                    commentAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));

    }

    /**
     * Posts the input as a comment on the video (replyType 1) or a reply in a thread (replyType
     * 2), using the target fields the click handlers set. It needs a non-null currentUser, which
     * the guest check on the send button is there to ensure.
     */
    public void sendComment(final String content) {
        hideKeyboard(activity);
        // For top-level comments the target is the video itself and the recipient is its owner;
        // for replies the values set in onItemClick are kept.
        if (replyType == 1) {
            targetId = videoShow.video_id;
            replyToUserId = videoShow.account.getUser_id();
        }
        replyUser = new User.UserInfo();
        replyUser.setUser_id(replyToUserId);
        myUserId = currentUser.getUser_id();
        // Built locally before the request; the server response supplies only the comment id.
        final UserSpace.CommentList comment = new UserSpace.CommentList();
        comment.setFrom_id(myUserId);
        comment.setTo_id(replyToUserId);
        comment.setContent(content);
        comment.create_time = DateUtil.currentTime();
        User.UserInfo targetInfo = new User.UserInfo();
        targetInfo.setNickname(currentUser.getNickname());
        targetInfo.setUser_id(myUserId);
        targetInfo.setImage_url(currentUser.getImage_url());
        comment.setFrom_info(targetInfo);
        comment.setSub_comment_list(new ArrayList<UserSpace.CommentList>());
        comment.setTo_info(replyUser);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("video_id", "" + videoShow.video_id);
        map.put("content", "" + content);
        map.put("target_id", "" + targetId);
        map.put("type", "" + replyType);
        map.put("to_id", "" + replyToUserId);
        map.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        // The token covers every entry put in before it, so a parameter added after this line
        // would not be signed.
        map.put("token", SignUtils.signParams(map));

        NetInit.enqueue(NetApi.postJson(RingUrls.ringShowVideoDiyAddComment, map, new ComCallback() {

            @Override
            public void onFailure(String msg, int errorCode) {
                if (msg != null) {
                    ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(), msg);
                } else {
                    ErrorHandler.showError(errorCode);
                }
            }

            @Override
            public void onResponse(String result) {
                try {
                    RingBackMusicRespone<UserSpace.CommentList> info = HttpRequestHelper.fromJsonType(result, new TypeToken<RingBackMusicRespone<UserSpace.CommentList>>() {
                    }.getType());
                    showToast(info.getResMsg());
                    if (info.getResCode().equals("000000")) {
                        UserSpace.CommentList newComment = info.getResponse();
                        if (newComment != null) {
                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_userhomepage_message_click");
                            if (replyType == 1) {
                                comment.setComment_id(newComment.getComment_id());
                                // New top-level comments go in below the ad row when there is one.
                                // Example: [ad, c1] becomes [ad, new, c1], and without an ad [c1]
                                // becomes [new, c1].
                                int headPos = adComment!=null?1:0;
                                commentList.add(headPos, comment);
                                listView.getRecyclerView().smoothScrollToPosition(0);
                            } else {
                                // Replies are built again inside insertSubComment, using the
                                // server's comment id.
                                insertSubComment(content, newComment.getComment_id());
                            }
                        videoShow.comment_count++;
                        commentCountView.setText("评论  " +videoShow.comment_count);
                        updateEmptyView();
                        commentAdapter.notifyDataSetChanged();
                        // Report payload of the form "ownerId:decodedId", or an empty string when
                        // the video has no account.
                        String userInfo = videoShow.account != null
                                ? videoShow.account.getUser_id() + ":" + SafeStringUtils.decodeSafely(videoShow.account.kugou_id) : "";
                        EventReporter.getInstance().report(new ReportEvent(activity,TrackEvent.VIDEO_DETAIL_COMMENT_SUCCESS)
                                .setIntVar1(videoShow.video_id).setStringVar1(content)
                                .setStringVar2(userInfo).setStringVar3(videoShow.getRecommendInfo()));
                            EventData eventData = new EventData(99);
                            eventData.payload = videoShow;
                            EventHelper.postEvent(eventData);
                        }
                        // The input and hint are cleared only after a successful post.
                        inputEdit.setText("");
                        inputEdit.setHint("");

                    }
                    // Any parsed response resets the reply state, so the next send goes to the
                    // video unless a row is tapped again.
                    replyType = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Handles the retry view, taps on the input field and the emoji toggle.
     */
    @Override
    public void onViewClicked(View view) {

        super.onViewClicked(view);
        switch (view.getId()) {
            // Tapping the empty or error view asks again for the current commentPage.
            case R.id.com_msg_nodata_img:

                showLoading("", true);
                loadComments();
                break;
            case R.id.msg_chat_edt:
                inputEdit.setHint("");
                // If the emoji panel is open and its size no longer matches the measured keyboard,
                // it is closed and the window goes back to resizing so the keyboard takes the
                // space.
                if (emojiInputLayout.isShown() && (lastKeyboardHeight != inputLayoutHeight)) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    emojiInputLayout.setVisibility(View.GONE);
                    emojiShown = false;
                }
                break;
            // Toggles between keyboard and emoji panel. The focus request and cursor move keep
            // emoji insertion at the end of the text.
            case R.id.msg_chat_open_emoji:
                InputMethodManager imm;
                if (!inputEdit.isFocused()) {
                    inputEdit.requestFocus();
                }
                inputEdit.setSelection(inputEdit.getText().length());
                imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // When the stored height matches the measured keyboard, the panel is sized exactly
                // like it and the window pans rather than resizes, so swapping panel and keyboard
                // does not move the layout.
                if (inputLayoutHeight == lastKeyboardHeight) {
                    emojiInputLayout.setEmojiInputLayoutHeight(inputLayoutHeight);
                    // Going back from panel to keyboard leaves the panel visible under the
                    // keyboard and only raises the keyboard.
                    if (emojiShown) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        if (!emojiInputLayout.isShown()) {
                            emojiInputLayout.setVisibility(View.VISIBLE);
                        }
                        emojiShown = false;
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        return;
                    }
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    if (ScreenUtils.isSoftInputShown(activity)) {
                        if (!emojiInputLayout.isShown()) {
                            emojiInputLayout.setVisibility(View.VISIBLE);
                        }
                        emojiShown = true;
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    } else {
                        if (!emojiInputLayout.isShown()) {
                            emojiInputLayout.setVisibility(View.VISIBLE);
                        }
                        emojiShown = true;
                    }
                    return;
                }
                // When the keyboard height is not yet known, the panel gets at least
                // minVisibleHeight and the window resizes, so panel and keyboard are simply shown
                // one instead of the other.
                emojiInputLayout.setEmojiInputLayoutHeight(Math.max(inputLayoutHeight, minVisibleHeight));
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                if (emojiShown) {
                    if (emojiInputLayout.isShown()) {
                        emojiInputLayout.setVisibility(View.GONE);
                    }
                    if (!ScreenUtils.isSoftInputShown(activity)) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                    emojiShown = false;
                } else {
                    if (ScreenUtils.isSoftInputShown(activity)) {
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    }
                    if (!emojiInputLayout.isShown()) {
                        emojiInputLayout.setVisibility(View.VISIBLE);
                    }
                    emojiShown = true;
                }
                break;
        }
    }

    /**
     * The layout listener is on the activity's decor view, which outlives this fragment, so it has
     * to be removed here along with the event-bus registration.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
        hideKeyboard(activity);
        if (keyboardLayoutListener != null && activity != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    /**
     * Events 19 and 20 reload the guest flag and the current user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData data) {
        switch (data.value) {
            case 19:
            case 20:
                refreshUserInfo();
                break;
        }
    }

    /**
     * Caches the guest flag and the user; the click and long-press handlers read these cached
     * values, not the application's.
     */
    private void refreshUserInfo() {
        isGuest = KGRingApplication.getMyApplication().isGuest();
        currentUser = KGRingApplication.getMyApplication().getUserData();
    }

    /**
     * Sets up a reply or loads more replies, depending on which view in the row was tapped; guests
     * are sent to the check page before any reply setup.
     */
    @Override
    public void onItemClick(View view, Object data, int position) {
        switch (view.getId()) {
            // Tapping a top-level comment makes that comment both the target and the one being
            // answered.
            case R.id.line_first_ll:
                if (isGuest) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                    return;
                }
                UserSpace.CommentList comment = (UserSpace.CommentList) data;
                commentPosition = position;
                replyType = 2;
                targetId = comment.getComment_id();
                replyToUserId = comment.getFrom_id();
                replyUser = new User.UserInfo();
                replyUser.setNickname(comment.getFrom_info().getNickname());
                replyUser.setUser_id(replyToUserId);
                replyUser.setImage_url(comment.getFrom_info().getImage_url());
                replyComment = comment;
                inputEdit.setHint("回复" + comment.getFrom_info().getNickname() + ":");
                inputEdit.requestFocus();
                inputEdit.setFocusable(true);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                break;
            // Tapping the like icon only logs the comment id.
            case R.id.comment_thumbs:
                UserSpace.CommentList commentLists = (UserSpace.CommentList) data;
                Log.d("debug", "commentLists--==>" + commentLists.getComment_id());
                break;
            // The row's position is stored first so the response is appended to the right thread.
            case R.id.msg_loadmore_sublist_tv:
                UserSpace.CommentList loadMoreComment = (UserSpace.CommentList) data;
                commentPosition = position;
                showLoading("", true);
                loadSubComments(loadMoreComment.getComment_id());
                break;
            // Tapping a reply keeps the thread's top-level comment as targetId but answers the
            // reply's author. Example: a tap on B's reply inside A's comment sends with target A's
            // id and to_id B.
            case R.id.msg_board_reply_ll:
            case R.id.message_reply_content:
                if (isGuest) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                    return;
                }
                UserSpace.CommentList repliedComment = (UserSpace.CommentList) data;
                // An empty UserInfo stands in for a missing author so the nickname and image
                // lookups do not throw.
                User.UserInfo replyAuthor = repliedComment.getFrom_info() != null ? repliedComment.getFrom_info() : new User.UserInfo();
                replyType = 2;
                commentPosition = position;
                targetId = commentList.get(commentPosition).getComment_id();
                replyToUserId = repliedComment.getFrom_id();
                replyUser = new User.UserInfo();
                replyUser.setNickname(replyAuthor.getNickname());
                replyUser.setUser_id(replyToUserId);
                replyUser.setImage_url(replyAuthor.getImage_url());
                replyComment = repliedComment;
                inputEdit.setHint("回复" + replyAuthor.getNickname() + ":");
                inputEdit.requestFocus();
                inputEdit.setFocusable(true);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                InputMethodManager replyImm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                replyImm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                break;
            default:
                break;
        }
    }

    /**
     * A long press on the user's own comment or reply opens the delete menu; on anyone else's, or
     * when nobody is signed in, it opens the report dialog. actionType records which list a delete
     * would change.
     */
    @Override
    public void onItemLongClick(View view, Object data, int position) {
        switch (view.getId()) {
            case R.id.line_first_ll:
                if (isGuest) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                    return;
                }
                commentPosition = position;
                UserSpace.CommentList comment = (UserSpace.CommentList) data;
                actionType = 1;
                if (currentUser == null || !comment.getFrom_id().equals(currentUser.getUser_id())) {
                    showMoreDialog(comment);
                    return;
                } else {
                    showDeleteMenu(comment);
                    return;
                }
            case R.id.msg_board_reply_ll:
            case R.id.message_reply_content:
                if (isGuest) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                    return;
                }
                UserSpace.CommentList pressedComment = (UserSpace.CommentList) data;
                commentPosition = position;
                actionType = 2;
                if (currentUser == null || !pressedComment.getFrom_id().equals(currentUser.getUser_id())) {
                    showMoreDialog(pressedComment);
                    return;
                } else {
                    showDeleteMenu(pressedComment);
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Reuses a single confirmation dialog; submitting deletes whatever pendingDeleteComment holds
     * at that moment.
     */
    private void confirmDelete(UserSpace.CommentList comment) {
        pendingDeleteComment = comment;
        if (null == confirmDialog) {
            confirmDialog = DialogUtils.showDeleteDialog(getActivity(), "确定要删除吗", null, new DialogUtils.DialogClickListener() {
                @Override
                public void onSubmit(View view) {
                    confirmDialog.dismiss();
                    deleteComment(pendingDeleteComment);

                }

                @Override
                public void onCancel(View view) {
                    confirmDialog.dismiss();
                }

                @Override
                public void onGetCode(View view) {
                }
            });
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Adds the posted reply to the thread at commentPosition, addressed to replyComment's author,
     * then scrolls both the thread's inner list and the outer list so it comes into view.
     */
    private void insertSubComment(String content, String serverComment) {
        UserSpace.CommentList comment = commentList.get(commentPosition);
        UserSpace.CommentList newComment = new UserSpace.CommentList();
        newComment.setContent(content);
        newComment.create_time = DateUtil.currentTime();
        newComment.setComment_id(serverComment);
        newComment.setFrom_id(currentUser.getUser_id());
        newComment.setTarget_id(comment.getComment_id());
        User.UserInfo commentUser = new User.UserInfo();
        commentUser.setNickname(currentUser.getNickname());
        commentUser.setUser_id(currentUser.getUser_id());
        commentUser.setImage_url(currentUser.getImage_url());
        newComment.setFrom_info(commentUser);
        newComment.setSub_comment_list(new ArrayList<UserSpace.CommentList>());
        newComment.setTo_info(replyComment.getFrom_info());
        newComment.setTo_id(replyComment.getFrom_id());
        // The reply is appended to an existing non-empty list; otherwise the thread gets a new
        // list holding just this reply.
        if (comment.getSub_comment_list() != null && comment.getSub_comment_list().size() > 0) {
            comment.getSub_comment_list().add(newComment);
        } else {
            List<UserSpace.CommentList> subCommentList = new ArrayList<UserSpace.CommentList>();
            subCommentList.add(newComment);
            comment.setSub_comment_list(subCommentList);

        }
        LinearLayoutManager lm = (LinearLayoutManager) listView.getRecyclerView().getLayoutManager();
        // findViewByPosition returns null for a row that is off screen, and then the inner scroll
        // is skipped.
        View view = lm.findViewByPosition(commentPosition);
        if (view != null) {
            CommentAdapter.CommentViewHolder hd = (CommentAdapter.CommentViewHolder) listView.getRecyclerView().getChildViewHolder(view);
            scrollToPosition(hd.replyList, comment.getSub_comment_list().size() - 1);
        }
        scrollToReplyItem();
    }

    /**
     * Brings adapter position commentPosition + 1 into view, using the first and last visible
     * positions to choose between scrolling to it and scrolling it to the top.
     */
    private void scrollToReplyItem() {
        LinearLayoutManager lm = (LinearLayoutManager) listView.getRecyclerView().getLayoutManager();
        int firstPos = lm.findFirstVisibleItemPosition();
        int lastPos = lm.findLastVisibleItemPosition();
        if (commentPosition < firstPos) {
            // 当选项位于第一个之上，直接滚动选项到顶部
            listView.getRecyclerView().smoothScrollToPosition(commentPosition + 1);
        } else if (commentPosition < lastPos) {
            // 当选项位于第一个和最后一个之间时，滚动第一个到距离顶部适当的位置
            int top = listView.getRecyclerView().getChildAt(commentPosition + 1 - firstPos).getTop();
            // commentPosition + 1 - firstPos turns the adapter position into a child index among
            // attached views, and scrolling by that child's top moves it to the top edge.
            listView.getRecyclerView().smoothScrollBy(0, top);
        } else {
            // 当选项位于最后一个之后，直接滚动选项到最后，使其展示完全
            listView.getRecyclerView().smoothScrollToPosition(commentPosition + 1);
        }
    }

    /**
     * Puts the chosen emoji into the input at the cursor.
     */
    @Override
    public void insertEmoji(Emojicon emojicon) {
        EmojiInserter.insert(inputEdit, emojicon);
    }

    @Override
    public void deleteEmoji() {
        // Sends a key-down with key code 67 (KEYCODE_DEL), so the EditText deletes before the
        // cursor just as a hardware backspace would.
        KeyEvent event = new KeyEvent(0, 0, 0, 67, 0, 0, 0, 0, 6);
        inputEdit.dispatchKeyEvent(event);
    }

    /**
     * 滚动到指定的position
     *
     * @param rv     recyclerview
     * @param toPosi 指定的position
     */
    private void scrollToPosition(RecyclerView rv, int toPosi) {
        // Takes the visible range from the first and last attached children. A target inside that
        // range is scrolled up by its child's top; a target outside it uses
        // smoothScrollToPosition.
        int firstPosi = rv.getChildLayoutPosition(rv.getChildAt(0));
        int lastPosi = rv.getChildLayoutPosition(rv.getChildAt(rv.getChildCount() - 1));
        if (toPosi < firstPosi) {
            // 当选项位于第一个之上，直接滚动选项到顶部
            rv.smoothScrollToPosition(toPosi);
        } else if (toPosi <= lastPosi) {
            // 当选项位于第一个和最后一个之间时，滚动第一个到距离顶部适当的位置
            int movePosition = toPosi - firstPosi;
            // The bounds check guards getChildAt when the index falls outside the attached
            // children.
            if (movePosition >= 0 && movePosition < rv.getChildCount()) {
                int top = rv.getChildAt(movePosition).getTop();
                rv.smoothScrollBy(0, top);
            }
        } else {
            // 当选项位于最后一个之后，直接滚动选项到最后，使其展示完全
            rv.smoothScrollToPosition(toPosi);
        }
    }


    /**
     * Opens the report view of a shared dialog, passing the author's id (from_info when present,
     * otherwise from_id) and the comment id.
     */
    private void showMoreDialog(UserSpace.CommentList comment) {
        // The dialog is made once, with the from_info of the first comment passed in; later calls
        // reuse it.
        if (moreDialog == null) {
            moreDialog = new RingtoneMoreDialog(getActivity(), comment.getFrom_info(),false);
            moreDialog.setTitleText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.more));
        }
        if (!moreDialog.isShowing()) {
            moreDialog.showForReport(3, comment.getFrom_info() != null ? comment.getFrom_info().getUser_id() : comment.getFrom_id(), comment.getComment_id());
        }
    }

    /**
     * Opens the delete view of the shared dialog and sets a new click listener each time so it
     * holds the comment that was pressed.
     */
    private void showDeleteMenu(final UserSpace.CommentList comment) {
        if (moreDialog == null) {
            moreDialog = new RingtoneMoreDialog(getActivity(), comment.getFrom_info(),false);
            moreDialog.setTitleText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.more));
        }
        if (!moreDialog.isShowing()) {
            moreDialog.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirmation comes before deleting; the menu closes right after the confirm
                    // dialog opens.
                    confirmDelete(comment);
                    moreDialog.dismiss();
                }
            });
            moreDialog.showForDelete();
        }
    }

}
