/*
 * Backs a user's message board screen: it pages top-level comments from the server into a
 * pull-to-load list, lets the viewer post a comment or reply, and deletes or reports comments
 * through dialogs. Every request carries an HttpError whose code (1 list page, 2 delete, 3 send, 4
 * sub-comment page) routes the shared onSuccess and onError callbacks, and some requests also
 * carry a payload in its data field. Item clicks store the target in shared fields (itemPosition,
 * commentLevel, replyMode, reply targets), and the response handlers read them back later. A
 * global layout listener measures the soft keyboard so the emoji panel can take its height and
 * switch with the keyboard.
 */
package com.zaltatro.android.ringtone.space;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.UserSpace;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.view.RecyclerViewNoBugLinearLayoutManager;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.EmojiEditCallback;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.EmojiInputLayout;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.EmojiInserter;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.emoji.Emojicon;
import com.zaltatro.android.ringtone.util.DateUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.FormatUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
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
 * 个人中心-留言板
 */
public class MessageBoardListFragment extends ShowLoadingTitleBarFragment implements ItemActionListener,
        HttpRequestHelper.ResponseListener<String>, EmojiEditCallback {

    /**
     * Bundle key for the optional board owner's name, which newInstanceWithTitle stores and
     * loadArguments reads back to build the title.
     */
    private static String TITLE_KEY = "MESSAGE_TITLE";

    /**
     * Logged-in user, refreshed by loadUserInfo; sendComment and addReplyToList read its id,
     * nickname and avatar to build locally shown comments.
     */
    private User.UserInfo currentUser;
    /**
     * Recipient of the next message; sendComment resets it to the board owner in reply mode 1, and
     * item clicks fill it from the clicked comment's author for replies.
     */
    private User.UserInfo targetUser;
    /**
     * Guest flag read by the item click handlers; a guest is sent to the check page instead of
     * replying, deleting or reporting.
     */
    private boolean isGuestMode;

    /**
     * Id of the user whose board is shown, taken from the "User_Info" argument; when empty,
     * requestComments sends nothing.
     */
    private String userId;
    private UserRequests messageRequest;
    /**
     * Kept so the retry click on the empty view can pass it to toggleLoadingAnimation.
     */
    View rootView;// 页面根布局

    private RelativeLayout messageLayout;// 底部消息布局

    /**
     * Id sent as the reply target: the board owner's id for a new message, or the parent top-level
     * comment's id for a reply.
     */
    String replyTargetId;
    String fromUserId;
    String toUserId;
    /**
     * Index into comments of the row last clicked; the delete, send and sub-comment responses read
     * it back when they arrive, so it must still point at the same row then.
     */
    int itemPosition;
    /**
     * Comment being replied to; addReplyToList copies its author into the new reply's to_info and
     * to_id.
     */
    UserSpace.CommentList replyParentComment;

    private TextView openEmojiButton; //打开表情的按钮
    private EmojiInputLayout emojiInputLayout; //表情输入布局
    private EditText editText; // 回复文本
    private TextView sendButton; // 发送按钮

    private PullRefreshLoadRecyclerViewFor5sing recyclerView;
    private CommentListAdapter commentAdapter;
    private View loadingLayout;
    private RelativeLayout titleBar;
    private TextView noDataView;

    /**
     * Built once on first use and reused; pendingDeleteComment tells its submit handler which
     * comment to delete.
     */
    CustomDialog deleteDialog;
    UserSpace.CommentList pendingDeleteComment;

    /**
     * Guest state taken once in initData, separate from isGuestMode, which loadUserInfo refreshes.
     */
    private boolean isGuest;

    /**
     * 评论列表
     */
    private List<UserSpace.CommentList> comments;

    /**
     * Not read by any method in this class.
     */
    private String defaultTitle = RingUrls.userCollectionGetList;

    /**
     * Rows asked for per request, used both for the top-level list and for sub-comment pages.
     */
    private int pageSize = 10;
    /**
     * Zero-based page of the top-level list; page 0 replaces the list contents, and higher pages
     * append to them.
     */
    private int pageIndex = 0;

    /**
     * Sub-comment page last requested; onError uses it to roll back the per-comment counter when
     * that request fails.
     */
    private int subCommentPage = 0;
    /**
     * Next-page counter per top-level comment id, so each expanded comment keeps its own
     * sub-comment paging.
     */
    private Map<String, Integer> subCommentPages = new HashMap<>();

    /**
     * 消息回复模式
     * 1-留言
     * 2-回复评论
     */
    int replyMode = 1;

    /**
     * Passes only the board owner's id, so loadArguments reads a null name and initData falls back
     * to the plain title.
     */
    public static MessageBoardListFragment newInstance(String user_id) {
        MessageBoardListFragment fragment = new MessageBoardListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("User_Info", user_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Board owner's name from the arguments; when it is empty initData uses the plain title,
     * otherwise it builds a title from the name.
     */
    private String userName = "";

    /**
     * 带标题的构造
     */
    public static MessageBoardListFragment newInstanceWithTitle(String user_id, String name) {
        // Same arguments as newInstance plus the owner's name, which initData puts into the title.
        MessageBoardListFragment fragment = new MessageBoardListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("User_Info", user_id);
        bundle.putString(TITLE_KEY, name);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Without arguments, userId and userName keep their defaults; a null userId later stops
     * requestComments from sending anything.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("User_Info");
            userName = bundle.getString(TITLE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in rootView so the retry click can pass it to
        // toggleLoadingAnimation.
        rootView = inflater.inflate(R.layout.fragment_message_boad, container, false);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        // Looks up every view used by initData and bindListeners, so it must run before them.
        recyclerView = (PullRefreshLoadRecyclerViewFor5sing) rootView.findViewById(R.id.message_recyclerview);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.msg_board_title);
        noDataView = (TextView) rootView.findViewById(R.id.message_nodata_img);

        messageLayout = (RelativeLayout) rootView.findViewById(R.id.msg_msg_rl);
        openEmojiButton = (TextView) rootView.findViewById(R.id.msg_chat_open_emoji);
        emojiInputLayout = (EmojiInputLayout) rootView.findViewById(R.id.chat_emoji_input_layout);
        editText = (EditText) rootView.findViewById(R.id.msg_chat_edt);
        sendButton = (TextView) rootView.findViewById(R.id.msg_send);

        // APP恢复的时候，系统保存EditText的内容（EditText的内容为上次保存的）
        editText.setSaveEnabled(true);
        // setSaveFromParentEnabled exists only from API 11, so the version check guards the call
        // on older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            editText.setSaveFromParentEnabled(true);
        }
    }


    @Override
    protected void initData() {
        super.initData();

        // Registers for the EventBus events handled in onEventMainThread; onDestroy unregisters.
        EventHelper.register(MessageBoardListFragment.this);
        // Arguments must be read first, because the title and the own-board check below both
        // depend on userId and userName.
        loadArguments();
        if (TextUtils.isEmpty(userName)) {
            setTitle("留言");
        } else {
            setTitle(userName + "的留言板");
        }
        comments = new ArrayList<>();


        // Creates the request object used for every list, send and delete call on this screen.
        messageRequest = (UserRequests) getHttpManager().createRequest(1);
        // Loads the current user before the own-board comparison, which needs currentUser's id.
        loadUserInfo();

        // isSelfSpace is true only when a user is logged in, userId is not empty, and the two ids
        // match; long-press then offers delete on every comment.
        if (currentUser != null && !TextUtils.isEmpty(userId) && currentUser.getUser_id().equals(userId)) {
            isSelfSpace = true;
        } else {
            isSelfSpace = false;
        }

        recyclerView.getRecyclerView().setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(activity));
        // The adapter wraps the same comments list that the response handlers change, so each
        // change only needs notifyDataSetChanged afterwards.
        commentAdapter = new CommentListAdapter(comments, activity);
        recyclerView.getRecyclerView().setAdapter(commentAdapter);
        recyclerView.getRecyclerView().setHasFixedSize(true);
        // With no more data the footer is hidden, and pull-to-refresh is turned off by passing a
        // null refresh view.
        recyclerView.setNoMoreHideWhenNoMoreData(true);
        recyclerView.setRefreshView(null);

        isGuest = KGRingApplication.getMyApplication().isGuest();

        noDataView.setVisibility(View.INVISIBLE);
        // The first page request goes out only after the adapter is attached, so onSuccess can
        // notify it.
        showLoading("", true);
        requestComments();

        // Item clicks and long presses come back to onItemClick and onItemLongClick.
        commentAdapter.setItemListener(this);

        // 初始化底部表情
        emojiInputLayout.setupEmojiInput(this, getChildFragmentManager(), false);
        //表情键盘有两种状态，所以会根据软键盘弹起的高度判断
        maxKeyboardHeight = ScreenUtils.getMinKeyboardHeight(activity);
        // Visible-area height minus the status bar; the layout listener subtracts the visible
        // frame's bottom from it to get the keyboard height.
        screenHeight = ScreenUtils.getScreenHeight(activity)
                - ScreenUtils.getStatusBarHeight(activity);
        // 读取保存的键盘高度
        keyboardHeight = ScreenUtils.getKeyboardHeight(activity);
        // Starting both heights equal means the first emoji button tap uses the saved height and
        // takes the adjust-pan path.
        lastKeyboardHeight = keyboardHeight;
        Logger.logDebugTagged("debug", "init mKeyboardHeight: " + keyboardHeight);
        // 将获取到的键盘高度设置到底部表情界面高度中
        emojiInputLayout.setEmojiInputLayoutHeight(keyboardHeight);

    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        // Registered here and removed in onDestroy, so the listener lives as long as the fragment.
        addGlobalLayoutListener();

        bindClickView(noDataView);
        // Only load-more does work; onRefresh just logs, since the refresh view was removed in
        // initData.
        recyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.LoadRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerViewFor5sing, RefreshView refreshView) {
                Logger.logDebugTagged("xingcheng", "onRefresh:");
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerViewFor5sing, LoadMoreView loadMoreView) {
                Logger.logDebugTagged("xingcheng", "onLoadMore:");
                loadMoreComments();
            }
        });

        bindClickView(openEmojiButton);
        bindClickView(editText);

        editText.addTextChangedListener(new TextWatcher() {
            // Set while the watcher replaces the text itself, so the nested afterTextChanged
            // caused by setText returns at once instead of cutting again.
            private boolean isUpdating = false;

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            // Keeps the reply to 50 units as counted by FormatUtils.getTextLength and switches the
            // send icon between its empty and filled states.
            @Override
            public void afterTextChanged(Editable editable) {
                if (isUpdating) {
                    return;
                }
                editable.toString().trim();
                String testStr = editable.toString();
                // Over the limit, the text is cut to 50 units and written back; for example, 52
                // units become the first 50 and the caret moves to the end.
                if (testStr != null && FormatUtils.getTextLength(testStr) > 50) {
                    showToastById(R.string.chat_word_limit);
                    testStr = FormatUtils.cutText(testStr, 0, 50);
                    isUpdating = true;
                    editText.setText(testStr);
                    isUpdating = false;
                    // setText puts the caret at the start, so it is moved back to the end for
                    // further typing.
                    editText.setSelection(editText.getText().length());
                } else if (editable.length() > 0) {
                    sendButton.setBackgroundResource(R.drawable.common_icon_send_pre);
                } else {
                    sendButton.setBackgroundResource(R.drawable.common_icon_send);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests go to the check page rather than sending, because sendComment needs a
                // logged-in currentUser.
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                } else {
                    // Only text with something left after trimming is sent, but the untrimmed text
                    // is what goes to sendComment.
                    if (!TextUtils.isEmpty(editText.getText().toString().trim()))
                        sendComment(editText.getText().toString());
                    else {
                        showToast("请输入内容");
                    }
                }
            }
        });

        // 监听输入框的发送动作
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Handles the keyboard's send action the same way as the send button.
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        if (KGRingApplication.getMyApplication().isGuest()) {
                            PageNavigator.openCheckPage(activity, 0, false, false);
                        } else {
                            if (!TextUtils.isEmpty(editText.getText().toString().trim()))
                                sendComment(editText.getText().toString());
                            else {
                                showToast("请输入内容");
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning true marks every editor action as consumed, not only the send action.
                return true;
            }
        });

    }


    /**
     * Visible-area height without the status bar, set in initData.
     */
    private int screenHeight = 0; // 屏幕高度
    /**
     * Lowest height the layout listener accepts as the keyboard, from
     * ScreenUtils.getMinKeyboardHeight; the emoji button also uses it as a lower bound for the
     * panel height.
     */
    private int maxKeyboardHeight = 0; // 最大的键盘高度
    /**
     * Kept so onDestroy can remove the same listener instance from the decor view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Height the layout listener saw last; when it differs from keyboardHeight, the emoji button
     * takes the resize path.
     */
    private int lastKeyboardHeight = 0; //上次键盘高度

    /**
     * 监听底层布局的高度变化
     */
    private void addGlobalLayoutListener() {
        // 添加键盘高度监听
        activity.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                    // Works out the keyboard height from how far the visible frame's bottom sits
                    // above the screen height, and hides the emoji panel when a new keyboard
                    // height appears.
                    @Override
                    public void onGlobalLayout() {

                        Rect rect = new Rect();
                        // The listener stays registered until the page is destroyed, so every
                        // layout pass measures the keyboard.
                        // 获取屏幕的可见区域
                        activity.getWindow().getDecorView()
                                .getWindowVisibleDisplayFrame(rect);
                        // 可见区域的底部
                        int bottom = rect.bottom;
                        // 计算键盘高度
                        int keyboardHeight = screenHeight - bottom;
                        // Example: screenHeight 1800 and visible bottom 1000 give 800; if 800 is
                        // above the minimum, it counts as the keyboard and the navigation bar
                        // height is taken off it.
                        if ((screenHeight - bottom) > maxKeyboardHeight) {
                            lastKeyboardHeight = keyboardHeight;
                            // 减去底部虚拟键的高度
                            if (ScreenUtils.hasNavigationBar()) {
                                lastKeyboardHeight -= ScreenUtils.getNavigationBarHeight(activity);
                            }
                            // A changed height is saved through ScreenUtils for later sessions,
                            // and the window is put back to resize so the panel and keyboard do
                            // not stack.
                            if (MessageBoardListFragment.this.keyboardHeight != lastKeyboardHeight) {
                                MessageBoardListFragment.this.keyboardHeight = lastKeyboardHeight;
                                ScreenUtils.saveKeyboardHeight(activity, MessageBoardListFragment.this.keyboardHeight);
                                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                                // A new keyboard height means the keyboard is up, so an open emoji
                                // panel is hidden and the flag cleared.
                                if (emojiInputLayout.isShown()) {
                                    emojiInputLayout.setVisibility(View.GONE);
                                    emojiVisible = false;

                                }
                            }
                        } else {
                            /*
                             * 高度差等于底部虚拟键的高度时不当作键盘高度变化处理
                             */
                            if (keyboardHeight != 0 && keyboardHeight != lastKeyboardHeight
                                    && (!ScreenUtils.hasNavigationBar()
                                    || ScreenUtils.getNavigationBarHeight(activity) != keyboardHeight)) {
                                // Smaller, nonzero changes that are not just the navigation bar
                                // are recorded so the emoji button sees the two heights differ.
                                lastKeyboardHeight = keyboardHeight;

                                if (emojiInputLayout.isShown()) {
                                    activity.getWindow().setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                    // 隐藏底部控件
                                    emojiInputLayout.setVisibility(View.GONE);
                                    emojiVisible = false;

                                }

                            }
                        }
                    }
                });
    }

    /**
     * Confirmed keyboard height, loaded from saved settings in initData and updated by the layout
     * listener; it sets the emoji panel height.
     */
    private int keyboardHeight = 0; //保存键盘的高度

    /**
     * True when the emoji button last showed the panel instead of the keyboard; the next tap
     * reverses it.
     */
    private boolean emojiVisible = false;

    /**
     * 获取评论列表(加载更多)
     */
    protected void loadMoreComments() {
        // Offline, the page index stays the same; the footer shows a load failure only when some
        // comments already exist.
        if (!ToolUtils.isNetworkAvailable(getActivity())) {

            if (comments.size() != 0) {//已经请求过一次数据了
                recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);

            }
        } else {
            loadNextPage();
        }
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        // Advances the page before requesting; onError on task 1 moves it back one, so a failed
        // page is asked for again.
        pageIndex = pageIndex + 1;
        requestComments();
    }


    /**
     * Uses the task code in the HttpError to choose how to parse the response body and which local
     * state to update.
     */
    @Override
    public void onSuccess(String response, HttpError error) {
        int currentTask = error.code;
        // Hides the loading indicator for every task before handling the result.
        hideLoading();
        switch (currentTask) {
            case 1: {
                try {
                    // Task 1 is a page of top-level comments wrapped in a RingBackMusicRespone.
                    RingBackMusicRespone<UserSpace> data = (RingBackMusicRespone<UserSpace>) HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<UserSpace>>() {
                    }.getType());
                    UserSpace userSpace = data.getResponse();
                    if (userSpace != null) {
                        // Page 0 replaces the list, for the first load or a retry of it; later
                        // pages append.
                        if (pageIndex == 0) {
                            comments.clear();
                        }
                        comments.addAll(userSpace.getComment_list());
                        // is_next_page 0 sets the footer to NO_MORE, which initData set to hide;
                        // any other value re-enables loading.
                        if (userSpace.getIs_next_page() == 0) {
                            recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                        } else {
                            recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }

                // Runs even when parsing failed, so the empty view matches whatever the list now
                // holds.
                updateEmptyView();
                commentAdapter.notifyDataSetChanged();
                break;
            }
            // Task 2 is a delete result; the list changes only when the result code matches the
            // one checked here.
            case 2: {
                try {
                    RingBackMusicRespone<Object> data = (RingBackMusicRespone<Object>) HttpRequestHelper
                            .fromJsonType(response, new TypeToken<RingBackMusicRespone<Object>>() {
                            }.getType());
                    showToast(data.getResMsg());

                    if (data.getResCode().equals("000000")) {
                        // commentLevel was set by the click that opened the delete dialog; level 2
                        // removes a reply from its parent, and level 1 removes the whole row.
                        if (commentLevel == 2) {

                            // deleteComment puts the comment in error.data only at level 2, which
                            // is the only case where it is read here.
                            UserSpace.CommentList subComment = (UserSpace.CommentList) error.data;
                            UserSpace.CommentList targetComment = comments.get(itemPosition);
                            if ((targetComment.getSub_comment_list() != null
                                    && targetComment.getSub_comment_list().size() > 0)) {
                                targetComment.getSub_comment_list().remove(subComment);
                            }

                        } else {
                            comments.remove(itemPosition);
                        }
                        updateEmptyView();
                        commentAdapter.notifyDataSetChanged();
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Any delete response returns the input to new-message mode.
                replyMode = 1;
                break;
            }
            // Task 3 is a send result whose body holds the new comment id given by the server.
            case 3: {
                try {
                    RingBackMusicRespone<UserSpace.CommentList> data = (RingBackMusicRespone<UserSpace.CommentList>) HttpRequestHelper
                            .fromJsonType(response, new TypeToken<RingBackMusicRespone<UserSpace.CommentList>>() {
                            }.getType());
                    showToast(data.getResMsg());
                    UserSpace.CommentList res;
                    // Only the matching result code changes the list and clears the input;
                    // otherwise the typed text stays for another try.
                    if (data.getResCode().equals("000000")) {

                        res = data.getResponse();
                        if (res != null) {

                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                                    "V380_userhomepage_message_click");//留言点击

                            // In mode 1 error.data is the comment built in sendComment; it gets
                            // the server id and is put at the top of the list.
                            if (replyMode == 1) {
                                UserSpace.CommentList toBeAdd = (UserSpace.CommentList) error.data;
                                toBeAdd.setComment_id(res.getComment_id());
                                comments.add(0, toBeAdd);
                            } else {
                                // In mode 2 error.data is the reply text, which addReplyToList
                                // turns into a sub-comment under the row at itemPosition.
                                addReplyToList((String) error.data, res.getComment_id());
                            }

                            updateEmptyView();
                            commentAdapter.notifyDataSetChanged();
                        }
                        editText.setText("");
                        editText.setHint("");
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Every send response, including a failed parse, returns to mode 1, so the next
                // send posts a top-level message unless a reply is chosen again.
                replyMode = 1;
                break;
            }
            // Task 4 is a page of sub-comments for the row that was clicked.
            case 4: {//加载二级评论
                hideLoading();
                try {
                    RingBackMusicRespone<UserSpace> data = (RingBackMusicRespone<UserSpace>) HttpRequestHelper
                            .fromJsonType(response, new TypeToken<RingBackMusicRespone<UserSpace>>() {
                            }.getType());
                    UserSpace userSpace = data.getResponse();
                    UserSpace.CommentList targetComment;
                    // Reads itemPosition when the response arrives, so the row must not have been
                    // replaced by another click in the meantime.
                    targetComment = comments.get(itemPosition);
                    //先更新下一页的flag
                    targetComment.setIs_next_page(userSpace.getIs_next_page());

                    // Replies are added only when the parent already holds a sub-comment list and
                    // the page has one.
                    if (targetComment.getSub_comment_list() != null && userSpace.getComment_list() != null)
                        targetComment.getSub_comment_list().addAll(userSpace.getComment_list());

                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                commentAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Shows the empty/retry view when no comments remain and hides it otherwise.
     */
    private void updateEmptyView() {
        if (comments.size() <= 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Routes failures by the same task codes as onSuccess.
     */
    @Override
    public void onError(int type, String error, HttpError httpError) {
        int currentTask = httpError.code;

        hideLoading();
        switch (currentTask) {
            case 1: {
                // Type 3 shows the no-network picture and message; other types show the text from
                // ErrorHandler.getErrorMessage.
                if (type == 3) {
                    noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                    noDataView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
                } else {
                    String info = ErrorHandler.getErrorMessage(type, null);
                    noDataView.setText(info);
                }
                ErrorHandler.handleError(type);

                // Setting LOAD_FAIL lets the footer offer a retry; pageIndex goes back to the page
                // before the one that failed, so the retry asks for that page again.
                if (pageIndex > 0) {
                    pageIndex = pageIndex - 1;
                }
                // Example: page 2 fails, pageIndex drops to 1, and the next load-more adds one and
                // asks for page 2 again.
                recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);

                commentAdapter.notifyDataSetChanged();
                break;
            }
            case 2:
            case 3:
            case 4: {
                // A failed page of sub-comments is asked for again on the next tap.
                if (currentTask == 4) {
                    // Example: a comment's counter moved to 3 for the request; on failure it is
                    // set back to 2, so the next tap asks for page 3 again.
                    subCommentPages.put(comments.get(itemPosition).getComment_id(), subCommentPage - 1);
                }
                ErrorHandler.handleError(type);
                break;
            }
        }
    }

    /**
     * Asks for the top-level comments on userId's board at pageIndex, with type 1 and task code 1
     * for the handlers.
     */
    private void requestComments() {
        if (!TextUtils.isEmpty(userId)) {
            messageRequest.getCommentList(userId, pageIndex, pageSize, 1, this, new HttpError(1));
        }
    }

    /**
     * Sends a delete for inComment with its author, recipient and id; the board owner's id goes as
     * the first argument.
     */
    private void deleteComment(String replyId, UserSpace.CommentList inComment) {
        HttpError error = new HttpError(2);

        // The reply object travels in error.data only for level-2 deletes, so onSuccess can remove
        // it from its parent's list.
        if (commentLevel == 2) {
            error.data = inComment;
        }
        messageRequest.deleteComment(replyId, inComment.getFrom_id(), inComment.getTo_info().getUser_id(), inComment.getComment_id(), this, error);

    }

    /**
     * 加载二级评论
     */
    private void loadSubComments(String commentId) {
        // The sub-comment page is counted per comment, so expanding a second comment starts from
        // that comment's own next page.
        Integer lastPage = subCommentPages.get(commentId);
        // Example: the first tap on a comment finds no entry and asks for page 1; the next tap on
        // that comment asks for page 2.
        subCommentPage = (lastPage == null ? 0 : lastPage) + 1;
        subCommentPages.put(commentId, subCommentPage);
        // Reuses the list request with the comment id as target and type 2, tagged with task 4.
        messageRequest.getCommentList(commentId, subCommentPage, pageSize, 2, this, new HttpError(4));
    }

    /**
     * 回复
     */
    public void sendComment(String replyMessage) {
        // Both mode 1 branches set the same thing: the board owner is target and recipient. In
        // mode 2 the fields set by the item click are used as they are.
        if (replyMode == 1 && isSelfSpace) {
            replyTargetId = userId;
            toUserId = userId;
            targetUser = new User.UserInfo();
            targetUser.setUser_id(toUserId);
        } else if (replyMode == 1 && !isSelfSpace) {// 主评论留言
            replyTargetId = userId;
            toUserId = userId;
            targetUser = new User.UserInfo();
            targetUser.setUser_id(toUserId);
        }

        // Builds a local copy of the message from currentUser, so the list can show it without
        // reloading once the server returns its id.
        fromUserId = currentUser.getUser_id();
        HttpError error = new HttpError(3);
        UserSpace.CommentList respone = new UserSpace.CommentList();
        respone.setFrom_id(fromUserId);
        respone.setTo_id(toUserId);
        respone.setContent(replyMessage);
        Logger.logDebugTagged("debug", "DateTimeUtils.getCurDate()--==>" + DateUtil.currentTime());
        respone.setCreated_at(DateUtil.currentTime());

        User.UserInfo from_info = new User.UserInfo();
        from_info.setNickname(currentUser.getNickname());
        from_info.setUser_id(fromUserId);
        from_info.setImage_url(currentUser.getImage_url());
        respone.setFrom_info(from_info);
        // An empty sub-comment list lets a new top-level comment take replies through
        // addReplyToList at once.
        respone.setSub_comment_list(new ArrayList<UserSpace.CommentList>());
        respone.setTo_info(targetUser);
        // error.data carries the full comment for mode 1 and only the text for mode 2, matching
        // how onSuccess task 3 reads it.
        if (replyMode == 1) {
            error.data = respone;
        } else {
            error.data = replyMessage;
        }
        messageRequest.sendComment(replyTargetId, fromUserId, toUserId, replyMessage, replyMode, this, error);
    }


    @Override
    protected void onMessage(Message message) {

    }

    /**
     * Level of the comment being deleted: 1 for a top-level row, 2 for a reply; set by item clicks
     * and read by deleteComment and onSuccess.
     */
    private int commentLevel = 1;

    /**
     * Handles taps on the input box, the emoji switch button and the empty view.
     */
    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        switch (view.getId()) {
            case R.id.msg_chat_edt:
                editText.setHint("");
                // Tapping the input while the panel shows hides it, but only when the heights
                // differ; otherwise the panel stays up under the keyboard.
                if (emojiInputLayout.isShown()) {
                    if (lastKeyboardHeight != keyboardHeight) {
                        activity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        emojiInputLayout.setVisibility(View.GONE);
                        emojiVisible = false;
                    }
                }
                break;
            //切换表情和键盘
            case R.id.msg_chat_open_emoji: {
                // The input must have focus and the caret at the end so emoji insertion and the
                // keyboard both act on it.
                if (!editText.isFocused()) {
                    editText.requestFocus();
                }
                //让光标移动到EditText最后
                editText.setSelection(editText.getText().length());
                InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                // Equal heights mean the saved height is still valid, so the panel is sized to it
                // and the window pans, letting keyboard and panel swap in place without a resize.
                if (keyboardHeight == lastKeyboardHeight) {
                    emojiInputLayout.setEmojiInputLayoutHeight(keyboardHeight);
                    // Panel was showing: keep it as a placeholder, clear the flag, and bring the
                    // keyboard up over it.
                    if (emojiVisible) {
                        // 显示键盘时不改变布局的大小
                        activity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        if (!emojiInputLayout.isShown()) {
                            emojiInputLayout.setVisibility(View.VISIBLE);
                        }
                        emojiVisible = false;
                        manager.toggleSoftInput(
                                InputMethodManager.SHOW_IMPLICIT, 0);
                    } else {

                        activity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        // Keyboard is up: show the panel beneath and hide the keyboard, so the
                        // panel takes its place.
                        if (ScreenUtils.isSoftInputShown(activity)) {
                            // 显示表情时，隐藏键盘
                            if (!emojiInputLayout.isShown()) {
                                emojiInputLayout.setVisibility(View.VISIBLE);
                            }
                            emojiVisible = true;
                            manager.hideSoftInputFromWindow(
                                    this.activity.getCurrentFocus()
                                            .getWindowToken(), 0);
                        } else {
                            if (!emojiInputLayout.isShown()) {
                                emojiInputLayout.setVisibility(View.VISIBLE);
                            }
                            emojiVisible = true;
                        }

                    }
                } else {
                    // Heights differ, so the panel gets the larger of the saved height and the
                    // minimum, and the window resizes instead of panning.
                    emojiInputLayout.setEmojiInputLayoutHeight(Math.max(keyboardHeight, maxKeyboardHeight));
                    activity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    // 根据标志位判断键盘和表情的显示状态
                    if (emojiVisible) {
                        if (emojiInputLayout.isShown()) {
                            emojiInputLayout.setVisibility(View.GONE);
                        }
                        // The keyboard is brought up only if it is not already shown, since
                        // toggleSoftInput would otherwise hide it.
                        if (!ScreenUtils.isSoftInputShown(activity)) {
                            manager.toggleSoftInput(
                                    InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                        emojiVisible = false;
                    } else {
                        //用户可能有物理按键 （如果用户打开物理按键 不会打开软键盘）
                        if (ScreenUtils.isSoftInputShown(activity)) {
                            // 显示表情时，隐藏键盘
                            manager.hideSoftInputFromWindow(
                                    this.activity.getCurrentFocus()
                                            .getWindowToken(), 0);
                        }
                        if (!emojiInputLayout.isShown()) {
                            emojiInputLayout.setVisibility(View.VISIBLE);
                        }
                        emojiVisible = true;
                    }
                }
                break;
            }
            // The empty view works as a retry: it shows the loading layout and asks again for the
            // current page.
            case R.id.message_nodata_img: {
                loadingLayout.setVisibility(View.VISIBLE);
                toggleLoadingAnimation(rootView);
                requestComments();

                break;
            }
        }
    }

    /**
     * 消除引用
     */
    @Override
    public void onDestroy() {
        // Undoes the registrations from initData and bindListeners so the fragment is no longer
        // held by the bus or the decor view.
        super.onDestroy();
        EventHelper.unregister(MessageBoardListFragment.this);
        if (keyboardLayoutListener != null && activity != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    /**
     * Events with value 19 or 20 reload the guest flag and current user, so later clicks and sends
     * use the new account state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        switch (eventData.value) {
            case 19:
            case 20: {
                loadUserInfo();
                break;
            }
        }
    }

    /**
     * Refreshes only these two fields; isSelfSpace and isGuest are not worked out again here.
     */
    private void loadUserInfo() {
        isGuestMode = KGRingApplication.getMyApplication().isGuest();
        currentUser = KGRingApplication.getMyApplication()
                .getUserData();
    }

    /**
     * 是否是自己的空间
     */
    private boolean isSelfSpace = false;

    /**
     * 点击事件
     */
    @Override
    public void onItemClick(View itemView, Object data, int position) {
        // Taps on a row either open the delete dialog (own comment), set up a reply, or load more
        // replies, depending on the view that was tapped.
        switch (itemView.getId()) {
            case R.id.line_first_ll:// 一级评论
            {
                if (isGuestMode) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                    break;
                }

                UserSpace.CommentList subComment = (UserSpace.CommentList) data;
                itemPosition = position;

                // The author's own top-level comment opens delete at level 1; anyone else's sets
                // reply mode 2 with this comment as the reply target.
                if (currentUser != null && subComment.getFrom_id().equals(currentUser.getUser_id())) {
                    commentLevel = 1;
                    showDeleteDialog(subComment);

                } else {
                    // replyMode stays 2 until a send or delete response resets it, so the next
                    // send goes out as a reply.
                    replyMode = 2;// 回复评论
                    replyTargetId = subComment.getComment_id();
                    toUserId = subComment.getFrom_id();
                    targetUser = new User.UserInfo();
                    targetUser.setNickname(subComment.getFrom_info().getNickname());
                    targetUser.setUser_id(toUserId);
                    targetUser.setImage_url(subComment.getFrom_info().getImage_url());
                    replyParentComment = subComment;

                    editText.setHint("回复" + subComment.getFrom_info().getNickname() + ":");

                    editText.requestFocus();
                    editText.setFocusable(true);
                    // Resize mode and an implicit keyboard toggle bring up the keyboard for the
                    // reply.
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    InputMethodManager manager = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
                    manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);


                }


                break;
            }
            // Records the row so the task 4 response knows which comment gets the page of replies.
            case R.id.msg_loadmore_sublist_tv:// 加载二级评论
            {
                UserSpace.CommentList clickedItem = (UserSpace.CommentList) data;
                itemPosition = position;
                showLoading("", true);
                loadSubComments(clickedItem.getComment_id());
                break;
            }

            // Reply rows report the position of their parent top-level comment, which is used
            // below to index comments.
            case R.id.msg_board_reply_ll:// 二级评论
            case R.id.message_reply_content: {
                if (isGuestMode) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                    break;
                }

                UserSpace.CommentList subComment = (UserSpace.CommentList) data;
                itemPosition = position;
                // Deleting one's own reply sets level 2, so the delete sends the reply itself in
                // error.data.
                if (currentUser != null && subComment.getFrom_id().equals(currentUser.getUser_id())) {
                    commentLevel = 2;
                    showDeleteDialog(subComment);

                } else {
                    // Only a reply sets reply mode; the delete path leaves the input as it was.
                    replyMode = 2;// 回复评论
                    // A reply to a reply still targets the parent top-level comment, while the
                    // recipient is the tapped reply's author.
                    replyTargetId = comments.get(itemPosition).getComment_id();
                    toUserId = subComment.getFrom_id();
                    targetUser = new User.UserInfo();
                    targetUser.setNickname(subComment.getFrom_info().getNickname());
                    targetUser.setUser_id(toUserId);
                    targetUser.setImage_url(subComment.getFrom_info().getImage_url());
                    replyParentComment = subComment;

                    editText.setHint("回复" + subComment.getFrom_info().getNickname() + ":");

                    editText.requestFocus();
                    editText.setFocusable(true);
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    InputMethodManager manager = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
                    manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
                break;
            }

        }
    }

    /**
     * 长按事件
     */
    @Override
    public void onItemLongClick(View itemView, Object data, int position) {
        // Long press offers delete on one's own comment or on any comment on one's own board;
        // otherwise it opens the report dialog.
        switch (itemView.getId()) {
            case R.id.line_first_ll:// 一级评论
            {
                if (isGuestMode) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                    break;
                }

                itemPosition = position;
                UserSpace.CommentList subComment = (UserSpace.CommentList) data;
                commentLevel = 1;
                // && binds tighter than ||, so isSelfSpace alone is enough to offer delete.
                if (currentUser != null && subComment.getFrom_id().equals(currentUser.getUser_id()) || isSelfSpace) {// 自己的评论或自己的空间

                    showDeleteDialog(subComment);
                } else {
                    showMoreDialog(subComment);
                }

                break;
            }

            case R.id.msg_board_reply_ll:// 二级评论
            case R.id.message_reply_content: {
                if (isGuestMode) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                    break;
                }

                UserSpace.CommentList subComment = (UserSpace.CommentList) data;

                itemPosition = position;
                commentLevel = 2;
                // Same rule as for top-level rows, at level 2 so the parent's reply list is
                // updated after deletion.
                if (currentUser != null && subComment.getFrom_id().equals(currentUser.getUser_id()) || isSelfSpace) {// 自己的评论或自己的空间

                    showDeleteDialog(subComment);
                } else {
                    showMoreDialog(subComment);
                }
                break;
            }


        }
    }

    /**
     * 删除确认
     */
    private void showDeleteDialog(final UserSpace.CommentList item) {


        // Kept in a field because the single dialog listener deletes whatever comment was last
        // passed here.
        pendingDeleteComment = item;
        // The dialog and its listener are created once; later calls only update
        // pendingDeleteComment and show it again.
        if (deleteDialog == null) {
            deleteDialog = DialogUtils.showDeleteDialog(getActivity(), "确定要删除吗", null, new DialogUtils.DialogClickListener() {
                @Override
                public void onCancel(View view) {
                    deleteDialog.dismiss();
                }

                @Override
                public void onSubmit(View view) {
                    deleteDialog.dismiss();

                    // Deletes the latest pending comment, not the one present when the dialog was
                    // first built.
                    deleteComment(userId, pendingDeleteComment);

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

    /**
     * 将返回的新评论加入到列表中
     */

    private void addReplyToList(String content, String id) {
        // Builds the new reply locally from the text and server id and attaches it under the
        // top-level comment at itemPosition.
        UserSpace.CommentList targetComment;
        targetComment = comments.get(itemPosition);

        UserSpace.CommentList respone = new UserSpace.CommentList();

        respone.setContent(content);
        respone.setCreated_at(DateUtil.currentTime());
        respone.setComment_id(id);
        respone.setFrom_id(currentUser.getUser_id());
        // The reply's target is the top-level comment, while to_info and to_id come from the
        // comment actually replied to.
        respone.setTarget_id(targetComment.getComment_id());

        User.UserInfo from_info = new User.UserInfo();
        from_info.setNickname(currentUser.getNickname());
        from_info.setUser_id(currentUser.getUser_id());
        from_info.setImage_url(currentUser.getImage_url());
        respone.setFrom_info(from_info);
        respone.setSub_comment_list(new ArrayList<UserSpace.CommentList>());
        respone.setTo_info(replyParentComment.getFrom_info());
        respone.setTo_id(replyParentComment.getFrom_id());
        // Appends to an existing non-empty list; otherwise it sets a fresh one-item list on the
        // parent.
        if (targetComment.getSub_comment_list() != null && targetComment.getSub_comment_list().size() > 0) {
            targetComment.getSub_comment_list().add(respone);
        } else {
            List<UserSpace.CommentList> sub = new ArrayList<>();
            sub.add(respone);
            targetComment.setSub_comment_list(sub);
        }

    }

    @Override
    public void insertEmoji(Emojicon emojicon) {
        // Callback from the emoji panel; EmojiInserter writes the chosen emoji into the input.
        EmojiInserter.insert(editText, emojicon);
    }

    @Override
    public void deleteEmoji() {
        // Sends a synthetic delete key press so the input removes the character before the caret,
        // as a keyboard backspace would.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(event);
    }

    /**
     * Report dialog built once on first use and reused.
     */
    private RingtoneMoreDialog moreDialog;

    /**
     * 显示举报
     */
    private void showMoreDialog(UserSpace.CommentList userInfo) {
        // Created with the first reported comment's author; later calls pass the current author id
        // and comment id through showForReport.
        if (moreDialog == null) {
            moreDialog = new RingtoneMoreDialog(getActivity(), userInfo.getFrom_info(), false);
            moreDialog.setTitleText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.more));
        }
        if (!moreDialog.isShowing()) {
            // Opens in report mode 2 for this comment's author and id, only when it is not already
            // showing.
            moreDialog.showForReport(2, userInfo.getFrom_info().getUser_id(), userInfo.getComment_id());
        }
    }

}
