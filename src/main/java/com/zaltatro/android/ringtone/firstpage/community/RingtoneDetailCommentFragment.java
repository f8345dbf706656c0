/*
 * Shows the comment thread of one ringtone inside a dimmed overlay. Pages of top-level comments
 * are fetched into a shared list, which a CommentAdapter renders. Extra replies load per comment
 * on demand, and a logged-in user can post, reply to or delete comments. Every request reports to
 * the single onSuccess/onError pair, which tells requests apart by the code carried in HttpError:
 * 1 for the list, 2 for delete, 3 for send, 4 for replies. Item clicks store the target in fields
 * such as commentPosition, replyMode and toUserId, and the matching response reads them later, so
 * a click must come before its request. A global layout listener tracks keyboard height so the
 * emoji panel can stand in for the keyboard.
 */
package com.zaltatro.android.ringtone.firstpage.community;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseShowLoadingReceiverFragment;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
import com.zaltatro.android.ringtone.firstpage.community.comment.CommentAdapter;
import com.zaltatro.android.ringtone.http.api.BasicRequests;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.RingComment;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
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
import com.zaltatro.android.ringtone.util.NetworkUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.view.scrollable.ScrollableContainer;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;
import com.dalrevan.recyclerview.headfoot.LoadMoreView;
import com.dalrevan.recyclerview.headfoot.RefreshView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 铃声详情评论页面
 */

public class RingtoneDetailCommentFragment extends BaseShowLoadingReceiverFragment implements ItemActionListener, HttpRequestHelper.ResponseListener<String>,EmojiEditCallback,
        ScrollableContainer{
    /**
     * Pull/load-more wrapper around the RecyclerView. Only load-more is used; the refresh header
     * is removed in initData.
     */
    private PullRefreshLoadRecyclerViewFor5sing recyclerView;
    /**
     * Client for comment calls (list, add, remove), created in initData. Its requests all call
     * back into this fragment.
     */
    private UserRequests commentClient;
    private BasicRequests ringtoneClient;
    private TextView noDataView;
    private CommentAdapter adapter;
    /**
     * Assigned here but not read by any method in this class.
     */
    private String defaultValue = RingUrls.userCollectionGetList;
    /**
     * Page size sent with both the outer-list request and the reply request.
     */
    private int pageSize = 10;
    /**
     * Zero-based page of top-level comments. loadNextPage raises it before requesting, and onError
     * lowers it again so a failed page is retried. onSuccess clears the list only when this is 0.
     */
    private int page = 0;
    /**
     * Last reply page requested, mirrored from subPages for whichever comment was loaded most
     * recently.
     */
    private int subPage = 0;
    /**
     * Per outer-comment counter of reply pages already requested, keyed by that comment's
     * comment_id. A missing key means no extra page has been asked for yet.
     */
    private Map<String, Integer> subPages = new HashMap<>();
    /**
     * Parent id sent with addRingComment: the ringtone id for a top-level post, or the outer
     * comment's id for a reply.
     */
    String commentId;
    String fromUserId;
    String toUserId;
    /**
     * 1 posts a top-level comment and 2 posts a reply, as sendComment and onSuccess show. Reply
     * clicks set it to 2, and every delete or send response resets it to 1.
     */
    int replyMode = 1;
    /**
     * 1 means the pending delete targets an outer comment, 2 a reply inside one. onSuccess case 2
     * and requestDeleteComment branch on it.
     */
    int replyLevel = 1;
    /**
     * Index into comments of the outer comment that the last click, reply or delete concerns.
     * Responses for delete, send-reply and load-replies all read comments.get(commentPosition), so
     * the adapter's position must index this list.
     */
    int commentPosition;
    private User.UserInfo currentUserInfo;
    /**
     * User shown as the recipient of the comment being sent. It is placed in to_info of the local
     * copy added on success.
     */
    private User.UserInfo replyToUserInfo;
    /**
     * True when the logged-in user's id equals the userId argument. Long-press then offers delete
     * instead of the report dialog.
     */
    private boolean isOwnPage = false;
    /**
     * Same list instance that the adapter holds, so changing it and calling notifyDataSetChanged
     * updates the screen.
     */
    private List<RingComment.CommentList> comments;
    private View loadingView;
    /**
     * Comment being replied to. addSubComment copies its author into the new reply's to_id and
     * to_info.
     */
    RingComment.CommentList replyComment;
    private TextView sendButton;
    private CustomDialog deleteDialog;
    private RingtoneMoreDialog moreDialog;
    /**
     * Comment that the delete dialog will remove on confirm. It is overwritten on each
     * showDeleteDialog call, so the dialog acts on the most recent target.
     */
    private RingComment.CommentList pendingDeleteComment;
    /**
     * Set through setParentFragment. onPause pushes the comment count to it when it is a
     * RingtoneDetailFragment.
     */
    Fragment parentFragment;
    /**
     * Refreshed by loadUserInfo. Guest users are sent to the check page instead of replying,
     * deleting or reporting.
     */
    private boolean isGuest; // 登录状态
    private TextView openEmojiView;
    private EmojiInputLayout emojiInputLayout;
    /**
     * Owner id passed in as "User_Info"; both new top-level comments and the ownership check use
     * it as target.
     */
    private String userId;
    /**
     * Ringtone whose comments are shown. Its comment field is the displayed total, adjusted
     * locally on send and delete.
     */
    private Ringtone ringtone;
    private RelativeLayout msgRelativeLayout;
    private EditText chatEditText;
    /**
     * Screen height minus status bar. The keyboard listener subtracts the visible frame's bottom
     * from it to measure the keyboard.
     */
    int screenHeight = 0;
    /**
     * Smallest height difference treated as an open keyboard, and the lower bound for the emoji
     * panel height.
     */
    private int minEmojiHeight = 0;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Last measured keyboard height. When it equals emojiHeight, the emoji button swaps panel and
     * keyboard with ADJUST_PAN.
     */
    private int keyboardHeight = 0;
    /**
     * Height given to the emoji panel. It starts from the saved keyboard height and is re-saved
     * whenever a new keyboard height is measured.
     */
    int emojiHeight = 0;
    /**
     * Tracks whether the emoji panel is meant to be open; it is cleared whenever the panel is
     * hidden or the keyboard takes over.
     */
    private boolean isEmojiShown = false;
    private TextView commentCountView; // 评论数量
    /**
     * Guard so releaseResources does its work once even though both onPause and onDestroy call it.
     */
    private boolean isReleased = false;
    /**
     * Tab code passed in by the caller; onSuccess logs a tab-specific send event for values 1 to
     * 3.
     */
    private int detailTag;
    // 登录状态
    private boolean isGuestAtInit;
    View rootView;

    /**
     * Packs the arguments under the keys that initArguments reads back; the two methods must use
     * the same key strings.
     */
    public static RingtoneDetailCommentFragment newInstance(String param1, Ringtone ringtone, int detailTag) {
        RingtoneDetailCommentFragment fragment = new RingtoneDetailCommentFragment();
        Bundle args = new Bundle();
        args.putString("User_Info", param1);
        args.putSerializable("DETAIL_RINGTONE",ringtone);
        args.putInt("DETAIL_TAG",detailTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser, boolean lazyload) {
        super.onVisibilityChanged(isVisibleToUser, lazyload);
    }

    /**
     * Without arguments, userId and ringtone stay null and detailTag stays 0. requestComments then
     * reads ringtone, so arguments are expected.
     */
    private void initArguments(){
        Bundle bundle = getArguments();
        if (bundle!=null) {
            userId = bundle.getString("User_Info");
            ringtone = (Ringtone) bundle.getSerializable("DETAIL_RINGTONE");
            detailTag = bundle.getInt("DETAIL_TAG",0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_video_comment_rececleview, container, false);
        // Sets the loading mode of the base fragment before the body views are bound.
        setLoadingMode(0);
        return rootView;
    }

    @Override
    protected void initViews(View bodyView) {
        // 找view
        sendButton = (TextView) bodyView.findViewById(R.id.msg_send);
        recyclerView = (PullRefreshLoadRecyclerViewFor5sing) bodyView.findViewById(R.id.com_msg_recyclerview);
        loadingView = bodyView.findViewById(R.id.loading_layout);
        noDataView = (TextView) bodyView.findViewById(R.id.com_msg_nodata_img);
        msgRelativeLayout = (RelativeLayout)bodyView.findViewById(R.id.msg_msg_rl);
        openEmojiView = (TextView)bodyView.findViewById(R.id.msg_chat_open_emoji);
        emojiInputLayout = (EmojiInputLayout)bodyView.findViewById(R.id.chat_emoji_input_layout);
        chatEditText = (EditText)bodyView.findViewById(R.id.msg_chat_edt);
        // Lets the edit text save and restore its own state, including through the parent on API
        // 11+.
        chatEditText.setSaveEnabled(true);
        chatEditText.setHint("创作不易，期待听到你的鼓励~");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            chatEditText.setSaveFromParentEnabled(true);
        commentCountView = (TextView) bodyView.findViewById(R.id.comment_count);
        // The root view dims whatever lies behind the sheet. Clicks that reach the root, and the
        // close button, both leave through performBack.
        rootView.setBackgroundColor(Color.parseColor("#66000000"));
        bodyView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performBack();
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performBack();
            }
        });
    }

    /**
     * The dialog is built once with the first data's author. Each later call passes the current
     * author's user id and comment id to showForReport, and it is skipped while already showing.
     */
    private void showMoreDialog(RingComment.CommentList data){
        if(moreDialog==null){
            moreDialog = new RingtoneMoreDialog(getActivity(), data.from_info, false);
            moreDialog.setTitleText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.more));
        }

        if (!moreDialog.isShowing()) {
            moreDialog.showForReport(1,data.from_info.getUser_id(),data.comment_id);
        }
    }

    @Override
    protected void initData() {
        // Order matters here. Arguments must be read before requestComments uses ringtone, and
        // loadUserInfo must run before updateOwnership reads currentUserInfo.
        super.initData();
        EventHelper.register(this);
        initArguments();
        // 组装recyclerview
        comments = new ArrayList<RingComment.CommentList>();
        // Request-type codes for the HTTP manager; commentClient serves every comment call in this
        // class.
        commentClient = (UserRequests)getHttpManager().createRequest(1);
        ringtoneClient = (BasicRequests)getHttpManager().createRequest(3);
        loadUserInfo();
        updateOwnership();
        recyclerView.getRecyclerView().setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(activity));
        adapter = new CommentAdapter(comments, activity);
        recyclerView.getRecyclerView().setAdapter(adapter);
        // 隐藏刷新图标
        recyclerView.getRecyclerView().setHasFixedSize(true);
        // No refresh header is set, so only load-more paging is available to the user.
        recyclerView.setNoMoreHideWhenNoMoreData(true);
        recyclerView.setRefreshView(null);

        // Guest state captured at start-up; isGuest, by contrast, is refreshed on login events.
        isGuestAtInit = KGRingApplication.getMyApplication().isGuest();
        noDataView.setVisibility(View.INVISIBLE);
        adapter.setListener(this);
        emojiInputLayout.setupEmojiInput(this, getChildFragmentManager(), false);
        // Keyboard metrics come from ScreenUtils. The saved height seeds both emojiHeight and
        // keyboardHeight, so the first emoji tap can pan the layout when the stored value still
        // matches.
        minEmojiHeight = ScreenUtils.getMinKeyboardHeight(activity);
        screenHeight = ScreenUtils.getScreenHeight(activity) - ScreenUtils.getStatusBarHeight(activity);
        emojiHeight = ScreenUtils.getSavedKeyboardHeight(activity);
        keyboardHeight = emojiHeight;
        emojiInputLayout.setEmojiInputLayoutHeight(emojiHeight);
        // 加载数据
        showLoading("", true);
        requestComments();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        registerKeyboardListener();
        noDataView.setOnClickListener(this);
        recyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.OnLoadRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing recyclerView, RefreshView refreshView) {
                // Pull-to-refresh only logs, since no refresh view is installed.
                Logger.logDebugTagged("xingcheng", "onRefresh:");
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing recyclerView, LoadMoreView loadMoreView) {
                Logger.logDebugTagged("xingcheng", "onLoadMore:");
                RingtoneDetailCommentFragment.this.onLoadMore();
            }
        });
        bindClickListener(openEmojiView);
        bindClickListener(chatEditText);
        chatEditText.addTextChangedListener(new TextWatcher(){

            // Set while this watcher writes truncated text back, so the setText call does not
            // re-enter the length check.
            private boolean skipChange = false;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (skipChange)
                    return;
                // Assigned but not read; the checks below use the untrimmed text.
                String findStr = editable.toString().trim();
                String temp = editable.toString();
                // Text longer than 50 by FormatUtils.getCharLength is cut back to 50 with a toast.
                // The cursor then moves to the end, because setText resets the selection.
                if (null != temp && FormatUtils.getCharLength(temp) > 50) {
                    showToastById(R.string.chat_word_limit);
                    String newStr = FormatUtils.subStringByCharLength(temp, 0, 50);
                    skipChange = true;
                    chatEditText.setText(newStr);
                    skipChange = false;
                    chatEditText.setSelection(chatEditText.getText().length());
                } else if (temp.length() > 0) {
                    sendButton.setBackgroundResource(R.drawable.common_icon_send_pre);
                } else {
                    sendButton.setBackgroundResource(R.drawable.common_icon_send);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests are routed to the check page and nothing is sent. For logged-in users,
                // the raw untrimmed text is sent once its trimmed form is non-empty.
                if(KGRingApplication.getMyApplication().isGuest()){
                    PageNavigator.openCheckPage(activity, 0, false, false);
                }else {
                    if(!TextUtils.isEmpty(chatEditText.getText().toString().trim())) {
                        sendComment(chatEditText.getText().toString());
                    }else {
                        showToast("请输入内容");
                    }
                }
            }
        });
    }

    /**
     * This listener stays registered until the page is destroyed, so every layout pass measures
     * the keyboard.
     */
    private void registerKeyboardListener(){
        // Runs on every layout pass of the whole window. Measuring is cheap: one visible-frame
        // read and a subtraction.
        activity.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        // Despite the name, this is the bottom edge of the visible frame, not a
                        // difference.
                        int heightDifference = r.bottom;
                        int tempK = screenHeight - heightDifference;
                        // Example: screenHeight 1800, visible bottom 1100, so tempK is 700. If
                        // that exceeds minEmojiHeight, the keyboard is open and 700 (minus any
                        // navigation bar) becomes keyboardHeight.
                        if (screenHeight - heightDifference > minEmojiHeight) {
                            // 显示键盘
                            keyboardHeight = tempK;
                            if(ScreenUtils.hasNavigationBar()){
                                keyboardHeight = keyboardHeight - ScreenUtils.getNavigationBarHeight(activity);
                            }
                            // Only a changed height is saved and resized for. The emoji panel is
                            // hidden so it does not overlap a keyboard of a different size.
                            if(emojiHeight != keyboardHeight){
                                emojiHeight = keyboardHeight;
                                ScreenUtils.saveKeyboardHeight(activity, emojiHeight);
                                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                if (emojiInputLayout.isShown()) {
                                    emojiInputLayout.setVisibility(View.GONE);
                                    isEmojiShown = false;
                                }
                            }
                        } else {
                            // 隐藏键盘
                            if(tempK == 0 || tempK == keyboardHeight || (ScreenUtils.hasNavigationBar() && ScreenUtils.getNavigationBarHeight(activity) == tempK)){

                            }else {
                                keyboardHeight = tempK;
                                if (emojiInputLayout.isShown()) {
                                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                    emojiInputLayout.setVisibility(View.GONE);
                                    isEmojiShown = false;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * With no network, a non-empty list shows the load-fail footer and the page counter is left
     * alone. An empty list just returns.
     */
    protected void onLoadMore()
    {
        if (!ToolUtils.isNetworkConnected(getActivity())) {
            if (comments.size() != 0)
                recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
            return;
        }
        loadNextPage();
    }

    public void loadNextPage()
    {
        // The page is raised before the request so onSuccess appends instead of clearing; onError
        // undoes the step.
        page += 1;
        requestComments();
    }

    @Override
    public void onSuccess(String response, HttpError httpError) {
        // HttpError.code is the request-type tag set when the request was made, not a server
        // status.
        int typeCode = httpError.code;
        hideLoading();
        switch (typeCode){
            case 1: // 评论列表
                loadingView.setVisibility(View.GONE);
                try{
                    // The response is parsed into a generic wrapper around RingComment. Parse
                    // errors are caught and printed, and the code still falls through to refresh
                    // the empty view and the count.
                    RingBackMusicRespone br = HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<RingComment>>(){}.getType());
                    RingComment rc = (RingComment)br.getResponse();
                    if(rc != null){
                        // Page 0 replaces the list and later pages append. The footer shows
                        // no-more when is_next_page is 0 and stays loadable otherwise.
                        if(page == 0){
                            comments.clear();
                        }
                        comments.addAll(rc.comment_list);
                        if(rc.is_next_page == 0){
                            recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                        }else {
                            recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                        }
                    }
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                }
                updateEmptyView();
                commentCountView.setText("评论  " + AppUtil.formatCount(ringtone.comment));
                adapter.notifyDataSetChanged();
                break;
            // Deletes are applied locally only when the result code matches. Example: an outer
            // comment with 3 replies lowers the count by 4, while a removed reply lowers it by 1.
            case 2: // 删外层评论或内层评论
                try{
                    RingBackMusicRespone br = HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<Object>>(){}.getType());
                    showToast(br.getResMsg());
                    if(br.getResCode().equals("000000")){
                        RingComment.CommentList targetComment = comments.get(commentPosition);
                        int delCommentCount = (targetComment.sub_comment_list == null ? 0 : targetComment.sub_comment_list.size()) + 1;
                        if(replyLevel == 2) { // 内层评论
                            // For replies, the exact object stored in httpError.data by
                            // requestDeleteComment is removed from the parent's sub list.
                            RingComment.CommentList subComment = (RingComment.CommentList)httpError.data;
                            if(targetComment.sub_comment_list != null && targetComment.sub_comment_list.size() > 0){
                                targetComment.sub_comment_list.remove(subComment);
                                delCommentCount = 1;
                            }
                        }else{
                            comments.remove(commentPosition); // 外层评论
                        }
                        updateEmptyView();
                        adapter.notifyDataSetChanged();
                        ringtone.comment = ringtone.comment - delCommentCount;
                        commentCountView.setText("评论  " + AppUtil.formatCount(ringtone.comment));
                    }
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                }
                // Reset after any delete response so the next send is a top-level post unless a
                // reply is chosen again.
                replyMode = 1;
                break;
            case 3: // 发评论
                try{
                    RingBackMusicRespone br = HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<RingComment.CommentList>>(){}.getType());
                    showToast(br.getResMsg());
                    if(br.getResCode().equals("000000")){
                        RingComment.CommentList cl = (RingComment.CommentList)br.getResponse();
                        if(cl != null) {
                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_userhomepage_message_click");
                            // Top-level posts insert the prebuilt local copy from sendComment,
                            // given the server's comment_id, at the head of the list. Replies
                            // instead build a sub comment from the message text.
                            if (replyMode == 1) {
                                RingComment.CommentList sendCommentList = (RingComment.CommentList) httpError.data;
                                sendCommentList.comment_id = cl.comment_id;
                                comments.add(0, sendCommentList);
                            } else {
                                addSubComment((String) httpError.data, cl.comment_id);
                            }
                            updateEmptyView();
                            adapter.notifyDataSetChanged();
                            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.AUDIO_DETAIL_COMMENT_CLICK)
                                    .setHash(ringtone.kg_hash).setMixId(ringtone.mixId).setRingId(ringtone.getId()).setCreatorId(ringtone.getDiy_user_id()).setName(ringtone.getName()).setSource(Ringtone.getRingSource(ringtone)).setType("音频"));
                            StatisticsUtil.onEventWithValue(KGRingApplication.getContext(),"V445_detail_page_comment_success", Ringtone.getRingSourceTv(ringtone));
                        }
                        // The input is cleared and the count raised by one only when the result
                        // code matches.
                        chatEditText.setText("");
                        chatEditText.setHint("");
                        ringtone.comment = ringtone.comment + 1;
                        commentCountView.setText("评论  " + AppUtil.formatCount(ringtone.comment));
                    }
                    // detailTag values 1, 2 and 3 each log their own success event; any other
                    // value logs only the general one below.
                    switch (detailTag){
                        case 1:
                            StatisticsUtil.onEvent(KGRingApplication.getContext(), "V420_community_followtab_comment_success");
                            break;
                        case 2:
                            StatisticsUtil.onEvent(KGRingApplication.getContext(), "V420_community_hottab_comment_success");
                            break;
                        case 3:
                            StatisticsUtil.onEvent(KGRingApplication.getContext(), "V420_community_newtab_comment_success");
                            break;
                    }
                    StatisticsUtil.onEvent(KGRingApplication.getContext(), "V420_community_comment_success");
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                }
                // Back to top-level mode, so a reply target does not carry over to the next send.
                replyMode = 1;
                break;
            case 4: // 加载更多内层评论
                try{
                    RingBackMusicRespone br = HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<RingComment>>(){}.getType());
                    RingComment rc = (RingComment)br.getResponse();
                    // Replies are merged into the outer comment at commentPosition, which the
                    // load-more click set. The page flag is updated whenever a response body
                    // exists, but replies are appended only to an existing sub list.
                    RingComment.CommentList targetComment = comments.get(commentPosition);
                    if(rc != null)
                        targetComment.is_next_page = rc.is_next_page;
                    if(rc != null && targetComment.sub_comment_list!=null && rc.comment_list!=null){
                        targetComment.sub_comment_list.addAll(rc.comment_list);
                    }
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The ownership check runs in initData, after loadUserInfo. It is false when no user data
     * exists or userId is empty.
     */
    private void updateOwnership(){
        // 判断是否是用户本人
        if(currentUserInfo != null && !TextUtils.isEmpty(userId) && currentUserInfo.getUser_id().equals(userId)){
            isOwnPage = true;
        }else{
            isOwnPage = false;
        }
    }

    private void updateEmptyView(){
        // The empty-state view doubles as a retry button (see onFirstClick), so it is shown only
        // when the list has no items.
        if(comments.size() <= 0){ // no data
            noDataView.setVisibility(View.VISIBLE);
        }else{
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(int reasonCode, String reason, HttpError httpError) {
        int typeCode = httpError.code;
        hideLoading();
        switch (typeCode){
            case 1: // 评论列表
                loadingView.setVisibility(View.GONE);
                // reasonCode 3 shows the no-network icon and text on the empty view. Other codes
                // get ErrorHandler's message.
                if (reasonCode == 3) {
                    noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                    noDataView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
                } else {
                    String str = ErrorHandler.getErrorMessage(reasonCode, null);
                    noDataView.setText(str);
                }
                ErrorHandler.handleError(reasonCode);
                // The failed page is undone so the next load-more asks for the same page again;
                // page 0 stays 0.
                if (page > 0) {
                    page -= 1;
                }
                recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
                adapter.notifyDataSetChanged();
                break;
            case 2: // 删外层评论或内层评论
                ErrorHandler.handleError(reasonCode);
                break;
            case 3: // 发评论
                ErrorHandler.handleError(reasonCode);
                break;
            case 4: // 加载更多内层评论
                ErrorHandler.handleError(reasonCode);
                break;
        }
    }

    private void requestComments() {
        // An empty ringtone id skips the request entirely; the list is requested with type 1.
        if (!TextUtils.isEmpty(this.ringtone.getId())){
            commentClient.requestRingComments(ringtone.getId(), this.page, this.pageSize, 1, this, new HttpError(1));
        }
    }

    private void requestDeleteComment(RingComment.CommentList cl){
        HttpError he = new HttpError(2);
        // Only reply deletes carry the comment object, because onSuccess removes replies by object
        // from the parent's sub list and outer comments by commentPosition.
        if(replyLevel == 2){
            he.data = cl;
        }
        commentClient.removeComment(cl.comment_id, ringtone.getSubtype(), this, he);
    }

    private void requestSubComments(String pid){
        // subPage is raised before the request, so the first call asks for page 1, assuming page 0
        // came with the outer list. Each outer comment keeps its own counter.
        Integer lastSubPage = subPages.get(pid);
        this.subPage = (lastSubPage == null ? 0 : lastSubPage) + 1;
        subPages.put(pid, this.subPage);
        // Replies are requested with type 2, using the outer comment's id as the parent.
        commentClient.requestRingComments(pid, this.subPage, this.pageSize, 2, this, new HttpError(4));
    }

    public void sendComment(String msg){
        showLoading("", true);
        // In top-level mode the target user is userId on both branches. Replies keep the target
        // chosen in onItemClick.
        if(replyMode == 1 && isOwnPage) {
            replyToUserInfo = new User.UserInfo();
            replyToUserInfo.setUser_id(userId);
        }else if(replyMode == 1 && !isOwnPage){
            replyToUserInfo = new User.UserInfo();
            replyToUserInfo.setUser_id(userId);
        }
        if(replyMode == 1){
            commentId = ringtone.getId();
            toUserId = userId;
        }
        fromUserId = currentUserInfo.getUser_id();
        HttpError he = new HttpError(3);
        // Local copy of the comment in the same shape the server returns. It is added to the list
        // on success so the post shows without a reload.
        RingComment.CommentList data = new RingComment.CommentList();
        data.from_id = fromUserId;
        data.to_id = toUserId;
        data.content = msg;
        Logger.logDebugTagged("debug","DateTimeUtils.getCurDate()--==>" + DateUtil.currentTime());
        data.created_at = DateUtil.currentTime();
        User.UserInfo fromInfo = new User.UserInfo();
        fromInfo.setNickname(currentUserInfo.getNickname());
        fromInfo.setUser_id(fromUserId);
        fromInfo.setImage_url(currentUserInfo.getImage_url());
        data.from_info = fromInfo;
        data.sub_comment_list = new ArrayList<RingComment.CommentList>();
        data.to_info = replyToUserInfo;
        // A top-level send carries the full local copy. A reply carries only the message text,
        // which addSubComment rebuilds into a sub comment.
        if(replyMode == 1){
            he.data = data;
        }else {
            he.data = msg;
        }
        commentClient.addRingComment(ringtone.getId(), msg, commentId, toUserId, replyMode, this, he);
    }

    protected void showLoading(Message msg) {
    }

    @Override
    public void onFirstClick(View view) {
        super.onFirstClick(view);
        switch (view.getId()){
            default:
                break;
            case R.id.msg_chat_open_emoji:
                // Focus and cursor are set first so the emoji panel and keyboard both target the
                // end of the input.
                if(!chatEditText.isFocused()){
                    chatEditText.requestFocus();
                }
                chatEditText.setSelection(chatEditText.getText().length());
                InputMethodManager imm = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // When the panel height already matches the keyboard, ADJUST_PAN lets panel and
                // keyboard swap without resizing the layout. The panel stays visible under the
                // keyboard as it toggles.
                if (emojiHeight == keyboardHeight) {
                    emojiInputLayout.setEmojiInputLayoutHeight(emojiHeight);
                    if(isEmojiShown){
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        if (!emojiInputLayout.isShown()) {
                            emojiInputLayout.setVisibility(View.VISIBLE);
                        }
                        isEmojiShown = false;
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }else{
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        if(ScreenUtils.isSoftInputShown(activity)) {
                            if (!emojiInputLayout.isShown()) {
                                emojiInputLayout.setVisibility(View.VISIBLE);
                            }
                            isEmojiShown = true;
                            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                        }else{
                            if (!emojiInputLayout.isShown()) {
                                emojiInputLayout.setVisibility(View.VISIBLE);
                            }
                            isEmojiShown = true;
                        }
                    }
                }else{
                    emojiInputLayout.setEmojiInputLayoutHeight(Math.max(emojiHeight, minEmojiHeight));
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    if (isEmojiShown){
                        if(emojiInputLayout.isShown()) {
                            emojiInputLayout.setVisibility(View.GONE);
                        }
                        if(!ScreenUtils.isSoftInputShown(activity)) {
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                        isEmojiShown = false;
                    }else{
                        if(ScreenUtils.isSoftInputShown(activity)) {
                            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                        }
                        if (!emojiInputLayout.isShown()) {
                            emojiInputLayout.setVisibility(View.VISIBLE);
                        }
                        isEmojiShown = true;
                    }
                }
                break;
            // Tapping the empty view retries the first request when the network is up.
            case R.id.com_msg_nodata_img:
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    showLoading("", true);
                    requestComments();
                } else {
                    ToastUtil.showToast(getContext() , getString(R.string.no_net));
                }
                break;
            // Tapping the input hides the emoji panel only when its height differs from the
            // keyboard's; otherwise the keyboard covers it in place.
            case R.id.msg_chat_edt:
                chatEditText.setHint("");
                if (emojiInputLayout.isShown() && keyboardHeight!=emojiHeight) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    emojiInputLayout.setVisibility(View.GONE);
                    isEmojiShown = false;
                }
                break;
            case R.id.ring_community_open_serial:
                StatisticsUtil.onEvent(KGRingApplication.getContext(), "V420_detail_page_merge_click");
                // Playback is paused before leaving for the purchase page. Any exception from
                // navigation is caught and printed.
                PlaybackServiceUtil.pausePlayback();
                try {
                    if (ringtone!=null){
                        PageNavigator.buyAndMakeRingtone(activity, ringtone);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.detail_no_net:
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    showLoading("", true);
                    requestComments();
                } else {
                    ToastUtil.showToast(getContext() , getString(R.string.no_net));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases before removing the layout listener; the isReleased flag makes this call a
        // no-op after onPause already released.
        releaseResources();
        if (keyboardLayoutListener != null && activity != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    // 登录状态变化事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        // Values 19 and 20 refresh the guest flag and user data.
        switch (event.value) {
            case 19:
            case 20:
                loadUserInfo();
                break;
        }
    }

    /**
     * Reads the current guest state and user data from the application object.
     */
    private void loadUserInfo() {
        isGuest = KGRingApplication.getMyApplication().isGuest();
        currentUserInfo = KGRingApplication.getMyApplication().getUserData();
    }
    // 评论部分的监听事件
    @Override
    public void onItemClick(View view, Object data, int position) {
        switch (view.getId()){
            // A tap on your own outer comment opens delete at level 1. Any other tap arms a reply
            // to the tapped comment's author under that comment's id.
            case R.id.line_first_ll: // 点击评论
                if (isGuest) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                    break;
                }
                RingComment.CommentList first = (RingComment.CommentList) data;
                commentPosition = position;
                if(currentUserInfo != null && first.from_id.equals(currentUserInfo.getUser_id())){
                    replyLevel = 1;
                    showDeleteDialog(first);
                    break;
                }
                // 响应回复事件
                replyMode = 2;
                commentId = first.comment_id;
                toUserId = first.from_id;
                replyToUserInfo = new User.UserInfo();
                replyToUserInfo.setNickname(first.from_info.getNickname());
                replyToUserInfo.setUser_id(toUserId);
                replyToUserInfo.setImage_url(first.from_info.getImage_url());
                replyComment = first;
                chatEditText.setHint("回复" + ((RingComment.CommentList) data).from_info.getNickname() + ":");
                chatEditText.requestFocus();
                chatEditText.setFocusable(true);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                break;
            // The cast result is not used and nothing else happens for this id.
            case R.id.comment_thumbs: // 点击点赞
                RingComment.CommentList third = (RingComment.CommentList) data;
                break;
            case R.id.msg_loadmore_sublist_tv: // 点击加载更多内层回复列表
                // Loads the next reply page for this outer comment; commentPosition tells
                // onSuccess case 4 where to merge.
                RingComment.CommentList second = (RingComment.CommentList) data;
                commentPosition = position;
                showLoading("", true);
                requestSubComments(second.comment_id);
                break;
            case R.id.msg_board_reply_ll: // 点击内层回复内容
            case R.id.message_reply_content:
                if (isGuest) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                    break;
                }
                RingComment.CommentList fifth = (RingComment.CommentList) data;
                // replyMode becomes 2 only after the ownership check, so a delete started here
                // leaves the input mode as it was.
                commentPosition = position;
                if(currentUserInfo != null && fifth.from_id.equals(currentUserInfo.getUser_id())){ // 删除评论
                    replyLevel = 2;
                    showDeleteDialog(fifth);
                    break;
                }
                replyMode = 2;
                // A reply inside a thread still posts under the outer comment's id, while toUserId
                // names the reply's author.
                commentId = comments.get(commentPosition).comment_id;
                toUserId = fifth.from_id;
                replyToUserInfo = new User.UserInfo();
                replyToUserInfo.setNickname(fifth.from_info.getNickname());
                replyToUserInfo.setUser_id(toUserId);
                replyToUserInfo.setImage_url(fifth.from_info.getImage_url());
                replyComment = fifth;
                chatEditText.setHint("回复" + ((RingComment.CommentList) data).from_info.getNickname() + ":");
                chatEditText.requestFocus();
                chatEditText.setFocusable(true);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                InputMethodManager replyImm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                replyImm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                break;
        }
    }
    @Override
    public void onItemLongClick(View view, Object data, int position) {
        switch (view.getId()){
            default:
                break;
            // Long-press on an outer comment always marks level 1. Your own comment, or any
            // comment on your own page, gets the delete dialog; others get the report dialog.
            case R.id.line_first_ll: // 长按外层内容
                if (isGuest) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                    break;
                }
                commentPosition = position;
                RingComment.CommentList first = (RingComment.CommentList) data;
                replyLevel = 1;
                if (currentUserInfo != null && first.from_id.equals(currentUserInfo.getUser_id())) {
                    showDeleteDialog(first);
                } else if (isOwnPage) {
                    showDeleteDialog(first);
                } else{
                    showMoreDialog(first);
                }
                break;
            case R.id.msg_board_reply_ll: // 长按内层内容
                if (isGuest) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                    break;
                }
                RingComment.CommentList fourth = (RingComment.CommentList) data;
                commentPosition = position;
                // The report dialog opens only when this is not your page, user data exists and
                // the reply is someone else's. Otherwise the delete dialog opens at level 2.
                if(!isOwnPage && currentUserInfo != null && !fourth.from_id.equals(currentUserInfo.getUser_id())){
                    showMoreDialog(fourth);
                }else{
                    replyLevel = 2;
                    showDeleteDialog(fourth);
                }
                break;
            case R.id.message_reply_content: // 长按内层内容
                if (isGuest) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                    break;
                }
                RingComment.CommentList fifth = (RingComment.CommentList) data;
                commentPosition = position;
                if(!isOwnPage && currentUserInfo != null && !fifth.from_id.equals(currentUserInfo.getUser_id())){
                    showMoreDialog(fifth);
                }else {
                    replyLevel = 2;
                    showDeleteDialog(fifth);
                }
                break;
        }
    }

    /**
     * The dialog is built once, and its submit reads pendingDeleteComment at click time. That is
     * why the field is updated on every call, even when the dialog is reused.
     */
    private void showDeleteDialog(RingComment.CommentList cl) {
        pendingDeleteComment = cl;
        if (deleteDialog == null) {
            deleteDialog = DialogUtils.showDeleteDialog(getActivity(), "确定要删除吗", null, new DialogUtils.DialogClickListener() {
                @Override
                public void onCancel(View view) {
                    deleteDialog.dismiss();
                }

                @Override
                public void onSubmit(View view) {
                    deleteDialog.dismiss();
                    // Dismissing first, then sending the delete, whose result arrives in onSuccess
                    // or onError case 2.
                    requestDeleteComment(pendingDeleteComment);
                }

                @Override
                public void onGetCode(View view) {
                }
            });
        }

        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    private void addSubComment(String msg, String commentId){
        // The parent is the outer comment at commentPosition. The new reply takes the server's
        // comment_id and the parent's target_id, and is addressed to replyComment's author.
        RingComment.CommentList targetComment = comments.get(commentPosition);
        RingComment.CommentList subComment = new RingComment.CommentList();
        subComment.content = msg;
        subComment.created_at = DateUtil.currentTime();
        subComment.comment_id = commentId;
        subComment.from_id = currentUserInfo.getUser_id();
        subComment.target_id = targetComment.target_id;
        User.UserInfo fromInfo = new User.UserInfo();
        fromInfo.setNickname(currentUserInfo.getNickname());
        fromInfo.setUser_id(currentUserInfo.getUser_id());
        fromInfo.setImage_url(currentUserInfo.getImage_url());
        subComment.from_info = fromInfo;
        subComment.sub_comment_list = new ArrayList<RingComment.CommentList>();
        subComment.to_info = replyComment.from_info;
        subComment.to_id = replyComment.from_id;
        // A null or empty sub list is replaced with a fresh one holding just this reply; otherwise
        // the reply is appended at the end.
        if(targetComment.sub_comment_list!=null && targetComment.sub_comment_list.size()>0){
            targetComment.sub_comment_list.add(subComment);
        }else{
            List<RingComment.CommentList> list = new ArrayList<RingComment.CommentList>();
            list.add(subComment);
            targetComment.sub_comment_list = list;
        }
    }

    @Override
    public void insertEmoji(Emojicon emojicon) {
        EmojiInserter.insert(this.chatEditText, emojicon);
    }

    @Override
    public void deleteEmoji() {
        // Sends a KEYCODE_DEL key-down to the input, so one character or emoji before the cursor
        // is removed as a soft keyboard would remove it.
        KeyEvent keyEvent = new KeyEvent(0L, 0L, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        chatEditText.dispatchKeyEvent(keyEvent);
    }

    public void hideEmojiOnTouch(MotionEvent event) {
        try {
            // Only ACTION_DOWN touches are checked. The emoji panel closes when the touch falls
            // outside the input areas, and any exception is caught and printed.
            if (event.getAction() == 0) {
                View v = activity.getCurrentFocus();
                if (isTouchOutsideInput(event)) {
                    if (emojiInputLayout != null) {
                        emojiInputLayout.setVisibility(View.GONE);
                        isEmojiShown = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isTouchOutsideInput(MotionEvent event) {
        int[] leftTop = {0, 0};
        float x = event.getX();
        float y = event.getY();
        // Touches inside the visible emoji panel count as inside.
        if (emojiInputLayout != null && emojiInputLayout.isShown()) {
            emojiInputLayout.getLocationInWindow(leftTop);
            int emojiLayoutHeight = emojiInputLayout.getHeight();
            int emojiLayoutWidth = emojiInputLayout.getWidth();
            int emojiEditLeft = leftTop[0];
            int emojiEditTop = leftTop[1];
            if (x > emojiEditLeft && x < emojiEditLeft + emojiLayoutWidth && y > emojiEditTop && y < emojiEditTop + emojiLayoutHeight) {
                return false;
            }
        }
        openEmojiView.getLocationInWindow(leftTop);
        int emojiBtnLeft = leftTop[0] + ScreenUtils.dip2px(getActivity(), 13.0F);

        chatEditText.getLocationInWindow(leftTop);
        int commentHeight = chatEditText.getHeight();
        int editWidth = ScreenUtils.getScreenWidth(activity);
        int commentLeft = leftTop[0];
        int commentTop = leftTop[1];
        // Touches left of the input, at the input's height, count as inside.
        if (x < commentLeft && x < editWidth && y > commentTop && y < commentTop + commentHeight) {
            return false;
        }

        chatEditText.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int right = left + chatEditText.getWidth();
        int bottom = top + chatEditText.getHeight();
        // A touch on the input itself counts as inside and clears isEmojiShown. The panel stays
        // visible with ADJUST_PAN, or the window resizes if the panel is already gone.
        if (x > left && x < right && y > top && y < bottom) {
            isEmojiShown = false;
            if (emojiInputLayout.isShown()) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            return false;
        }
        // Any other touch is outside: the window switches to resize mode and the caller hides the
        // panel.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return true;
    }

    @Override
    public View getScrollableView() {
        return recyclerView.getRecyclerView();
    }

    private void releaseResources() {
        // Runs once. It posts event 66 with the ringtone, unregisters from the event bus, pops the
        // path stack and reports a page exposure.
        if(!isReleased) {
            EventData eventData = new EventData(66);
            eventData.payload = ringtone;
            EventHelper.postEvent(eventData);
            EventHelper.unregister(this);
            PathStack.getInstance().pop();
            isReleased = true;
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.VIDEO_PLAY_PAGE_EXPOSURE)
                    .setHash(ringtone.kg_hash).setMixId(ringtone.mixId).setName(ringtone.getName()).setSource(Ringtone.getRingSource(ringtone)).setType("音频"));
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Gives the parent detail page a chance to refresh its comment count each time this page
        // pauses.
        if(parentFragment !=null && parentFragment instanceof RingtoneDetailFragment) {
            ((RingtoneDetailFragment)parentFragment).refreshCommentCount();
        }
        // While the activity is finishing, resources are released here, because onDestroy may come
        // later; the flag then stops a second release.
        if(activity!=null && activity.isFinishing()){
            releaseResources();
        }
    }

    public void setParentFragment(Fragment fragment) {
        this.parentFragment = fragment;
    }
}
