/*
 * Shows the comments of one message-center category, loaded page by page from a "new" list and
 * then an "old" list, and lets the user reply to, delete or expand comments through an inline
 * input bar with an emoji panel. Every request passes an HttpError whose code tags the call (1 new
 * page, 2 old page, 3 delete, 4 reply, 5 sub-comments, 6 mark read), and onSuccess and onError
 * switch on that code. Item clicks first set shared state (selectedPosition, replyTarget,
 * replyCommentId, replyType, replyMode), and the later response reads it to find which entry of
 * commentList to change. A global layout listener measures the soft keyboard so the emoji panel
 * can take its height, and leaving marks the category read before the page is popped.
 */
package com.zaltatro.android.ringtone.message.msgcenter.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.database.repository.MessageRepository;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.MessageRespone;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.UserSpace;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.view.RecyclerViewNoBugLinearLayoutManager;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.EmojiInputLayout;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.EmojiEditCallback;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.EmojiInserter;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.emoji.Emojicon;
import com.zaltatro.android.ringtone.util.DateUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.util.MessageTypes;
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

public class MessageCommentListFragment extends ShowLoadingTitleBarFragment implements ItemActionListener, HttpRequestHelper.ResponseListener<String>, EmojiEditCallback {
    private View loadingLayout;
    /**
     * Backing list shared with commentAdapter; each change to it here is followed by
     * notifyDataSetChanged, and delete, reply and sub-comment responses index into it with
     * selectedPosition.
     */
    List<UserSpace.CommentList> commentList;
    CommentAdapter commentAdapter;
    View rootView;
    /**
     * Page number sent for the new list; starts at 0 and is incremented only when a type-1
     * response reports another new page.
     */
    int pageIndex = 0;
    int pageSize = 10;
    PullRefreshLoadRecyclerViewFor5sing pullRecyclerView;
    private TextView noDataView;
    MessageRespone.MessageAllBean messageBean;
    /**
     * Adapter position of the top-level comment the last click or long click acted on; responses
     * of types 3, 4 and 5 use it, so it must not change between the click and its response.
     */
    int selectedPosition;
    private UserRequests messageApi;
    private User.UserInfo currentUser;
    Activity activity;
    /**
     * Comment being answered; its sender becomes the recipient in sendReply and addLocalReply.
     * Stays null until a reply item is tapped, and sendReply sends nothing while it is null.
     */
    UserSpace.CommentList replyTarget;
    private RelativeLayout replyLayout;
    private TextView sendButton;
    private TextView openEmojiButton;
    private EmojiInputLayout emojiInputLayout;
    private EditText inputEdit;
    int screenWidth;
    private boolean isGuest;
    /**
     * next_page token of the old list; requestOldComments sends only when it is non-empty and not
     * the text "null".
     */
    String oldNextPage;
    /**
     * -1 means load more still pages the new list. It becomes 1 when the new list runs out and the
     * old list has more, and a refresh puts it back to -1.
     */
    int oldPageIndex = -1;
    /**
     * Id of the top-level comment a reply is filed under, even when the reply answers one of its
     * sub-comments.
     */
    String replyCommentId;
    /**
     * Sent with replyComment; reply and delete clicks set it to 2 and every type-4 response puts
     * it back to 1.
     */
    int replyType = 1;
    /**
     * 2 means the pending delete is a sub-comment, 1 a top-level comment; it decides whether
     * deleteComment attaches the comment and which branch of the type-3 response runs.
     */
    int replyMode = 1;
    /**
     * Screen height minus status bar; the layout listener takes this minus the visible frame
     * bottom as the keyboard gap.
     */
    int fullScreenHeight = 0;
    /**
     * Gap the layout listener must exceed before it treats the keyboard as truly open.
     */
    private int minKeyboardHeight = 0;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Last gap seen by the layout listener; when it differs from keyboardHeight the emoji button
     * and the input click take their resize branches.
     */
    private int lastKeyboardHeight = 0;
    /**
     * Accepted keyboard height, persisted through ScreenUtils and used as the emoji panel height.
     */
    int keyboardHeight = 0;
    /**
     * Whether the emoji panel, not the soft keyboard, is the current input surface; the emoji
     * button flips it.
     */
    private boolean emojiShown = false;
    /**
     * next_page token of the new list; loadMore keeps paging the new list while it is non-empty
     * and not "null".
     */
    String nextPage = "";
    private int subPageSize = 10;
    private int subPageIndex = 0;
    /**
     * Last sub-comment page requested per top-level comment id, kept for the life of the fragment.
     */
    private final Map<String, Integer> subPageIndexes = new HashMap<>();


    /**
     * Factory that puts the bean into the arguments under the key loadArguments reads; initData
     * calls messageBean.getType() without a null check, so the fragment needs this argument.
     */
    public static MessageCommentListFragment newInstance(MessageRespone.MessageAllBean messageBean) {
        MessageCommentListFragment fragment = new MessageCommentListFragment();
        Bundle args = new Bundle();
        args.putSerializable("mesageBean", messageBean);

        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Restores messageBean from the arguments; with no arguments it stays null.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            messageBean = (MessageRespone.MessageAllBean) args.getSerializable("mesageBean");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; view lookups happen in initViews.
        rootView = inflater.inflate(R.layout.fragment_msg_com_rececleview, container, false);
        return rootView;
    }

    @Override
    protected void initViews(View view) {
        pullRecyclerView = (PullRefreshLoadRecyclerViewFor5sing) view.findViewById(R.id.com_msg_recyclerview);
        loadingLayout = view.findViewById(R.id.loading_layout);
        noDataView = (TextView) view.findViewById(R.id.com_msg_nodata_img);
        replyLayout = (RelativeLayout) view.findViewById(R.id.msg_rl);
        sendButton = (TextView) view.findViewById(R.id.msg_send);
        openEmojiButton = (TextView) view.findViewById(R.id.msg_chat_open_emoji);
        emojiInputLayout = (EmojiInputLayout) view.findViewById(R.id.chat_emoji_input_layout);
        inputEdit = (EditText) view.findViewById(R.id.msg_chat_edt);
        // The reply bar stays hidden until a reply or delete click on an item shows it.
        replyLayout.setVisibility(View.GONE);
        // Lets the typed text be saved and restored with the view state, including through the
        // parent's save pass.
        inputEdit.setSaveEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            inputEdit.setSaveFromParentEnabled(true);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Arguments must be read before setTitle uses messageBean's type.
        loadArguments();
        activity = getActivity();
        setTitle(MessageTypes.typeName(messageBean.getType()));
        commentList = new ArrayList<>();
        messageApi = (UserRequests) getHttpManager().createRequest(1);
        commentAdapter = new CommentAdapter(commentList, activity);
        pullRecyclerView.getRecyclerView().setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(activity));
        pullRecyclerView.getRecyclerView().setAdapter(commentAdapter);
        pullRecyclerView.getRecyclerView().setHasFixedSize(true);
        // The load-more footer hides itself once NO_MORE is set.
        pullRecyclerView.setNoMoreHideWhenNoMoreData(true);
        // No pull-to-refresh header is used, so the onRefresh callback and the refresh-view reset
        // in onSuccess depend on one being set elsewhere.
        pullRecyclerView.setRefreshView(null);
        loadingLayout.setVisibility(View.GONE);
        // Caches the guest flag and user; the send button rechecks the guest flag live, while the
        // long-click path uses this cached value.
        loadUserInfo();
        // Sets fullScreenHeight, minKeyboardHeight and keyboardHeight, which the keyboard layout
        // listener compares against.
        initEmojiLayout();
        showLoading("",true);
        setLeftVisible(true);
        // First page of the new list, tagged 1; its result hides the loading indicator shown just
        // above.
        requestCommentList();
    }

    private void loadUserInfo() {
        isGuest = KGRingApplication.getMyApplication().isGuest();
        currentUser = KGRingApplication.getMyApplication().getUserData();
    }


    @Override
    protected void bindListeners() {
        super.bindListeners();
        setupKeyboardListener();
        bindClickView(noDataView);
        bindClickView(openEmojiButton);
        bindClickView(inputEdit);
        // Only swaps the send button's icon between filled and empty states as the text changes.
        inputEdit.addTextChangedListener(new TextWatcher() {
            private boolean selfChanging = false;

            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (selfChanging) {
                    return;
                }
                if (s.length() > 0) {
                    sendButton.setBackgroundResource(R.drawable.common_icon_send_pre);
                } else {
                    sendButton.setBackgroundResource(R.drawable.common_icon_send);

                }
            }
        });
        // Guests are sent to the check page; blank or whitespace-only text shows a prompt;
        // otherwise the untrimmed text is sent.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPage(hostActivity, 0, false, false);
                } else {
                    if (!TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                        sendReply(inputEdit.getText().toString());
                    } else {
                        showToast("请输入内容");
                    }
                }
            }
        });
        // A refresh runs only with a network and resets oldPageIndex so loadMore pages the new
        // list again.
        pullRecyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.OnLoadRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing view, RefreshView refreshView) {
                if (ToolUtils.isNetworkAvailable(activity)) {
                    oldPageIndex = -1;
                    requestCommentList();
                }
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing view, LoadMoreView loadMoreView) {
                loadMore();
            }
        });
        // Routes the adapter's item clicks and long clicks to onItemClick and onItemLongClick.
        commentAdapter.setListener(this);
    }

    private void setupKeyboardListener() {
        // The listener stays registered until the page is destroyed, so every layout pass
        // measures the keyboard.
        hostActivity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Gap = fullScreenHeight - visible bottom; e.g. 1840 - 1040 = 800 px, which counts
                // as an open keyboard if minKeyboardHeight were 300.
                Rect r = new Rect();
                hostActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int bottom = r.bottom;

                int tempKeyboardHeight = MessageCommentListFragment.this.fullScreenHeight - bottom;
                if (MessageCommentListFragment.this.fullScreenHeight - bottom > MessageCommentListFragment.this.minKeyboardHeight) {//软键盘高于最小高度,确保软键盘是真正弹起

                    lastKeyboardHeight = tempKeyboardHeight;
                    // The visible frame also excludes the navigation bar, so its height is taken
                    // off to get the keyboard alone.
                    if (ScreenUtils.hasNavigationBar()) {
                        //减去导航栏高度
                        lastKeyboardHeight -= ScreenUtils.getNavigationBarHeight(hostActivity);
                    }
                    // A new height is saved for later sessions, the window switches to resize, and
                    // the emoji panel is hidden because the real keyboard is now up.
                    if (keyboardHeight != lastKeyboardHeight) {
                        keyboardHeight = lastKeyboardHeight;
                        ScreenUtils.saveKeyboardHeight(hostActivity, keyboardHeight);
                        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        if (emojiInputLayout.isShown()) {
                            emojiInputLayout.setVisibility(View.GONE);
                            emojiShown = false;
                        }
                    }
                } else {
                    // A smaller non-zero gap that is not just the navigation bar is recorded,
                    // which makes lastKeyboardHeight differ from keyboardHeight so the emoji
                    // button later uses its resize branch; a shown panel is hidden.
                    if (tempKeyboardHeight != 0 && tempKeyboardHeight != lastKeyboardHeight) {

                        if (!ScreenUtils.hasNavigationBar() || ScreenUtils.getNavigationBarHeight(hostActivity) != tempKeyboardHeight) {
                            lastKeyboardHeight = tempKeyboardHeight;
                            if (emojiInputLayout.isShown()) {
                                hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                emojiInputLayout.setVisibility(View.GONE);
                                emojiShown = false;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * With no network, the footer shows LOAD_FAIL only if something is already listed. Otherwise
     * the new list is paged while oldPageIndex is -1 and nextPage is valid; after that the old
     * list is paged, which does nothing once oldNextPage runs out.
     */
    protected void loadMore() {
        if (!ToolUtils.isNetworkAvailable(activity)) {
            if (commentList.size() != 0) {
                pullRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
            }
            return;
        } else {
            if (oldPageIndex == -1 && !TextUtils.isEmpty(nextPage) && !"null".equals(nextPage)) {
                requestCommentList();
                return;
            } else {
                requestOldComments();
            }
        }

    }

    /**
     * No handler messages are processed here.
     */
    @Override
    protected void onMessage(Message msg) {

    }

    private void initEmojiLayout() {
        // The fragment itself receives emoji insert and delete calls through the EmojiEditCallback
        // methods below.
        emojiInputLayout.setupEmojiInput(this, getChildFragmentManager(), false);
        minKeyboardHeight = ScreenUtils.getMinKeyboardHeight(KGRingApplication.getMyApplication().getApplication());
        fullScreenHeight = ScreenUtils.getScreenHeight(KGRingApplication.getMyApplication().getApplication()) - ScreenUtils.getStatusBarHeight(activity);//全键盘状态view高度
        // Seeded from the saved height, and lastKeyboardHeight is set equal to it, so the first
        // emoji tap uses the pan branch with the panel at that height.
        keyboardHeight = ScreenUtils.getKeyboardHeight(KGRingApplication.getMyApplication().getApplication());//系统软键盘的高度
        screenWidth = ScreenUtils.getScreenWidth(KGRingApplication.getMyApplication().getApplication().getApplicationContext());

        lastKeyboardHeight = keyboardHeight;
        emojiInputLayout.setEmojiInputLayoutHeight(keyboardHeight);
    }

    /**
     * Asks for page pageIndex of size pageSize of the new list, sent as strings and tagged 1; with
     * no messageBean nothing is sent.
     */
    private void requestCommentList() {
        if (messageBean != null) {
            messageApi.getMessageCommentList(messageBean.getType(), pageIndex + "", pageSize + "", this, new HttpError(1));
        }
    }

    /**
     * Each success first resets any refresh header, hides loading and the no-data view and shows
     * the list, then handles the result by the request tag.
     */
    @Override
    public void onSuccess(String data, HttpError errorInfo) {
        int requestType = errorInfo.code;
        if (pullRecyclerView.getRefreshView() != null) {
            pullRecyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
        }
        hideLoading();
        noDataView.setVisibility(View.GONE);
        pullRecyclerView.setVisibility(View.VISIBLE);

        switch (requestType) {
            case 1:
                try {
                    if (!TextUtils.isEmpty(data)) {
                        RingBackMusicRespone<MessageRespone.MessageCommentBean> response = HttpRequestHelper.fromJsonType(data, new TypeToken<RingBackMusicRespone<MessageRespone.MessageCommentBean>>() {
                        }.getType());
                        if (response != null) {
                            MessageRespone.MessageCommentBean messageCommentRespone = response.getResponse();
                            if (messageCommentRespone != null) {
                                if (messageCommentRespone.getNew_message() != null
                                        && messageCommentRespone.getNew_message() != null
                                        && messageCommentRespone.getNew_message().getList().size() > 0) {
                                    // The list is cleared before appending only when nextPage
                                    // equals that URL; on the first call nextPage is "", so the
                                    // first page just fills the empty list.
                                    if (RingUrls.userMessageNew.equals(nextPage)) {
                                        commentList.clear();
                                    }
                                }

                                if (messageCommentRespone.getNew_message() != null && messageCommentRespone.getNew_message().getList() != null) {
                                    commentList.addAll(messageCommentRespone.getNew_message().getList());
                                }
                                // A missing new_message block leaves nextPage null, which ends
                                // new-list paging.
                                nextPage = messageCommentRespone.getNew_message() != null ? messageCommentRespone.getNew_message().getNext_page() : null;
                                // More new pages: pageIndex advances. Otherwise the new list is
                                // done, and the same response's first batch of old comments is
                                // appended directly below the new ones.
                                if (!TextUtils.isEmpty(nextPage)
                                        && !nextPage.equals("null")
                                        && messageCommentRespone.getNew_message().getList() != null
                                ) {
                                    pageIndex++;
                                    pullRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                                } else {
                                    pullRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                    if (messageCommentRespone.getOld_message() != null
                                            && messageCommentRespone.getOld_message().getList() != null
                                            && messageCommentRespone.getOld_message().getList().size() > 0) {
                                        commentList.addAll(messageCommentRespone.getOld_message().getList());
                                    }
                                    oldNextPage = messageCommentRespone.getOld_message() != null ? messageCommentRespone.getOld_message().getNext_page() : null;
                                    // A valid token with a null list still counts as more; an
                                    // empty list ends paging. On more, oldPageIndex = 1 so the
                                    // next load more asks the old list for page 1.
                                    if (!TextUtils.isEmpty(oldNextPage)
                                            && !oldNextPage.equals("null")
                                            && (messageCommentRespone.getOld_message().getList() == null ||
                                            messageCommentRespone.getOld_message().getList().size() > 0)
                                    ) {
                                        oldPageIndex = 1;
                                        pullRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                                    } else {
                                        pullRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                    }
                                }
                            }
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    // Parse failures are only logged; the adapter is still refreshed below with
                    // whatever was appended.
                    e.printStackTrace();
                }
                commentAdapter.notifyDataSetChanged();
                break;
            // Appends the next old page. oldPageIndex moves on only while more remains, e.g. 1
            // becomes 2 after page 1 if a valid token came back.
            case 2:
                try {
                    Log.d("debug", "data---==>" + data);
                    if (!TextUtils.isEmpty(data)) {
                        RingBackMusicRespone<MessageRespone.MessageCommentBean> response = HttpRequestHelper.fromJsonType(data, new TypeToken<RingBackMusicRespone<MessageRespone.MessageCommentBean>>() {
                        }.getType());
                        if (response != null) {
                            MessageRespone.MessageCommentBean messageCommentRespone = response.getResponse();
                            if (messageCommentRespone != null) {
                                if (messageCommentRespone.getOld_message() != null
                                        && messageCommentRespone.getOld_message().getList() != null
                                        && messageCommentRespone.getOld_message().getList().size() > 0) {
                                    commentList.addAll(messageCommentRespone.getOld_message().getList());

                                }
                                oldNextPage = messageCommentRespone.getOld_message() != null ? messageCommentRespone.getOld_message().getNext_page() : null;
                                if (!TextUtils.isEmpty(oldNextPage)
                                        && !oldNextPage.equals("null")
                                        && (messageCommentRespone.getOld_message().getList() == null ||
                                        (messageCommentRespone.getOld_message().getList().size() > 0))) {
                                    pullRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                                    oldPageIndex++;
                                } else {
                                    pullRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                                }
                            }
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                commentAdapter.notifyDataSetChanged();
                break;
            // Delete result; the server message is shown whatever the outcome, and "000000" marks
            // success.
            case 3:
                try {
                    RingBackMusicRespone<Object> respone = HttpRequestHelper.fromJsonType(data, new TypeToken<RingBackMusicRespone<Object>>() {
                    }.getType());
                    showToast(respone.getResMsg());
                    if (respone.getResCode().equals("000000")) {
                        if (replyMode == 2) {
                            //删除自己评论的子评论
                            UserSpace.CommentList deleteTarget = (UserSpace.CommentList) errorInfo.data;
                            // Removes the sub-comment by equality from the selected top-level
                            // comment's list, using the comment deleteComment attached to
                            // errorInfo.
                            UserSpace.CommentList targetList = commentList.get(selectedPosition);
                            if (targetList.getSub_comment_list() != null && targetList.getSub_comment_list().size() > 0) {
                                targetList.getSub_comment_list().remove(deleteTarget);
                            }
                        } else {
                            // 删除一级评论
                            commentList.remove(selectedPosition);
                        }
                        // Shows the no-data view if the delete emptied the list.
                        updateEmptyView();
                        commentAdapter.notifyDataSetChanged();
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    RingBackMusicRespone<UserSpace.CommentList> respone = HttpRequestHelper.fromJsonType(data, new TypeToken<RingBackMusicRespone<UserSpace.CommentList>>() {
                    }.getType());
                    showToast(respone.getResMsg());
                    if (respone.getResCode().equals("000000")) {
                        // errorInfo.data holds the text that was sent, so the local copy matches
                        // it; the new comment's id comes from the server.
                        String replyContent = (String) errorInfo.data;
                        UserSpace.CommentList addSuccess = respone.getResponse();
                        if (addSuccess != null) {
                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_userhomepage_message_click");
                            addLocalReply(replyContent, addSuccess.getComment_id());
                            commentAdapter.notifyDataSetChanged();
                        }
                        // Input and hint are cleared only on success, so a failed send keeps the
                        // text for another try.
                        inputEdit.setText("");
                        inputEdit.setHint("");
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Reset even after a failed or unparsable reply.
                replyType = 1;//重置为回复评论
                break;
            case 5:
                hideLoading();
                try {
                    // New sub-comments are appended to the selected top-level comment, and its
                    // is_next_page flag is updated for the adapter's load-more link; they are only
                    // appended when that comment already has a sub list.
                    RingBackMusicRespone<UserSpace> respone = HttpRequestHelper.fromJsonType(data, new TypeToken<RingBackMusicRespone<UserSpace>>() {
                    }.getType());
                    UserSpace space = respone.getResponse();
                    UserSpace.CommentList relactiveComment = commentList.get(selectedPosition);
                    relactiveComment.setIs_next_page(space.getIs_next_page());
                    if (relactiveComment.getSub_comment_list() != null
                            && space.getComment_list() != null
                    )
                        relactiveComment.getSub_comment_list().addAll(space.getComment_list());
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                commentAdapter.notifyDataSetChanged();
                break;
            // Mark-read finished, so the back action deferred by onBackClick completes here by
            // popping the page.
            case 6:
                hideLoading();
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() != 0) {
                    FragmentSwitcher.popBackStack(getFragmentManager());
                }
                break;
        }
    }

    /**
     * No-data view shows only for an empty list.
     */
    private void updateEmptyView() {
        if (commentList.size() <= 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    private void requestOldComments() {
        // Sends oldPageIndex and oldNextPage, tagged 2; skipped without a bean or a valid token.
        if (messageBean != null && !TextUtils.isEmpty(oldNextPage) && !oldNextPage.equals("null")) {
            messageApi.getOldMessageCommentList(messageBean.getType(), oldPageIndex + "", oldNextPage + "",
                    this, new HttpError(2));
        }
    }


    /**
     * Every failure hides both loading indicators before dispatching on the request tag.
     */
    @Override
    public void onError(int errorCode, String message, HttpError errorInfo) {
        int errorType = errorInfo.code;
        loadingLayout.setVisibility(View.GONE);
        hideLoading();
        switch (errorType) {
            case 1:
                Logger.logDebugTagged("debug", "data---==>" + errorCode);
                // The list is hidden and the no-data view shown only when nothing has loaded yet;
                // already shown comments stay visible.
                if (commentList.size() == 0) {
                    pullRecyclerView.setVisibility(View.GONE);
                }

                // Code 3 gets the no-network picture and text; other codes get the text
                // ErrorHandler maps them to.
                if (errorCode == 3) {
                    noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                    noDataView.setText(
                            KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default)
                    );
                } else {
                    String errorDes = ErrorHandler.getErrorMessage(errorCode, null);
                    noDataView.setText(errorDes);
                }
                if (commentList != null && commentList.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                }
                ErrorHandler.showError(errorCode);
                // Marks the footer failed so a later load more can retry.
                pullRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
                commentAdapter.notifyDataSetChanged();

                break;
            case 2:
                ErrorHandler.showError(errorCode);
                break;
            case 3:
                ErrorHandler.showError(errorCode);
                break;
            case 4:
                ErrorHandler.showError(errorCode);
                break;
            case 5:
                ErrorHandler.showError(errorCode);
                break;
            // Even if mark-read fails, the back action still completes by popping the page.
            case 6:
                hideLoading();
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() != 0) {
                    FragmentSwitcher.popBackStack(getFragmentManager());
                }
                break;
        }
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {
            // Tapping the no-data view retries the first request.
            case R.id.com_msg_nodata_img:
                showLoading("",true);
                requestCommentList();
                break;
            case R.id.msg_chat_edt:
                inputEdit.setHint("");
                // If the last measured gap differs from the accepted keyboard height, the panel is
                // hidden and the window resized so the keyboard takes its place.
                if (emojiInputLayout.isShown() && lastKeyboardHeight != keyboardHeight) {
                    hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    emojiInputLayout.setVisibility(View.GONE);
                    emojiShown = false;
                }
                break;
            case R.id.msg_chat_open_emoji:
                // Focuses the input and puts the cursor at the end so emoji go after the existing
                // text.
                if (!inputEdit.isFocused()) {
                    inputEdit.requestFocus();
                }
                inputEdit.setSelection(inputEdit.getText().length());
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Known keyboard height: the panel is sized to it and the window pans, so
                // switching between panel and keyboard does not resize the layout. emojiShown true
                // switches back to the keyboard; false shows the panel and hides the keyboard if
                // it is up.
                if (keyboardHeight == lastKeyboardHeight) {
                    emojiInputLayout.setEmojiInputLayoutHeight(keyboardHeight);
                    if (emojiShown) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                        if (!emojiInputLayout.isShown()) {
                            emojiInputLayout.setVisibility(View.VISIBLE);
                        }
                        emojiShown = false;
                        imm.toggleSoftInput(1, 0);
                        Logger.logDebugTagged("MessageCommentListFragment", "hide mEmojiInputLayout,show softinput");
                    } else {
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
                        Logger.logDebugTagged("MessageCommentListFragment", "show mEmojiInputLayout,hide softinput");
                    }
                } else {
                    emojiInputLayout.setEmojiInputLayoutHeight(Math.max(keyboardHeight, minKeyboardHeight));
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    if (emojiShown) {
                        if (emojiInputLayout.isShown()) {
                            emojiInputLayout.setVisibility(View.GONE);
                        }
                        if (!ScreenUtils.isSoftInputShown(hostActivity)) {
                            imm.toggleSoftInput(1, 0);
                        }
                        emojiShown = false;
                    } else {
                        if (ScreenUtils.isSoftInputShown(hostActivity)) {
                            imm.hideSoftInputFromWindow(hostActivity.getCurrentFocus().getWindowToken(), 0);
                        }
                        if (!emojiInputLayout.isShown()) {
                            emojiInputLayout.setVisibility(View.VISIBLE);
                        }
                        emojiShown = true;
                    }
                }
                break;
        }
    }


    /**
     * Reply clicks show the reply bar. Tapping one's own sub-comment offers to delete it instead;
     * tapping someone else's prepares a reply filed under the top-level comment at this position.
     */
    @Override
    public void onItemClick(View view, Object data, int position) {
        switch (view.getId()) {
            case R.id.msg_board_reply_ll:
            case R.id.message_reply_content:
                if (replyLayout.getVisibility() == View.GONE) {
                    replyLayout.setVisibility(View.VISIBLE);
                }
                UserSpace.CommentList subCommentData = (UserSpace.CommentList) data;
                replyType = 2;
                selectedPosition = position;
                if (currentUser != null && subCommentData.getFrom_id().equals(currentUser.getUser_id())) {
                    replyMode = 2;
                    confirmDelete(subCommentData);
                } else {
                    replyTarget = subCommentData;
                    replyCommentId = commentList.get(selectedPosition).getComment_id();
                    inputEdit.setHint("回复" + subCommentData.getFrom_info().getNickname() + ":");
                    inputEdit.requestFocus();
                    inputEdit.setFocusable(true);
                    hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(1, 0);
                }
                break;
            // Direct reply to a top-level comment: the comment is both the one replied to and the
            // one the reply is filed under.
            case R.id.message_comment_reply:
                if (replyLayout.getVisibility() == View.GONE) {
                    replyLayout.setVisibility(View.VISIBLE);
                }
                UserSpace.CommentList commentData = (UserSpace.CommentList) data;
                selectedPosition = position;
                replyCommentId = commentData.getComment_id();
                replyType = 2;
                replyTarget = commentData;
                inputEdit.setHint("回复" + commentData.getFrom_info().getNickname() + ":");
                inputEdit.requestFocus();
                inputEdit.setFocusable(true);
                hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                InputMethodManager inputManager = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(1, 0);
                break;
            case R.id.msg_comment_loadmore_sublist_tv:

                UserSpace.CommentList relactiveComment = (UserSpace.CommentList) data;
                selectedPosition = position;
                showLoading("",true);
                // The sub-comment page is counted per comment and rises with every load.
                loadSubComments(relactiveComment.getComment_id());
                break;
        }
    }

    /**
     * A long press on a top-level comment offers delete when the user owns its target or wrote it.
     * A long press on a sub-comment applies the same test with replyMode 2, after sending guests
     * to the check page.
     */
    @Override
    public void onItemLongClick(View view, Object data, int position) {
        switch (view.getId()) {
            case R.id.line_first_ll:
                replyMode = 1;
                selectedPosition = position;
                UserSpace.CommentList targetCommentData = (UserSpace.CommentList) data;
                String targetId = targetCommentData.getTarget_id();
                // Delete is offered when the user owns the target, or when the user wrote the
                // comment.
                if (currentUser != null && (targetId.equals(currentUser.getUser_id())
                        || targetCommentData.getFrom_id().equals(currentUser.getUser_id()))) {
                    confirmDelete(targetCommentData);
                }
                break;
            case R.id.msg_board_reply_ll:
            case R.id.message_reply_content:
                if (isGuest) {
                    PageNavigator.openCheckPage(hostActivity, 0, false, false);
                } else {
                    UserSpace.CommentList relactiveComment = (UserSpace.CommentList) data;
                    selectedPosition = position;
                    String commentTargetId = relactiveComment.getTarget_id();
                    if (currentUser != null && (commentTargetId.equals(currentUser.getUser_id())
                            || relactiveComment.getFrom_id().equals(currentUser.getUser_id()))) {
                        replyMode = 2;
                        confirmDelete(relactiveComment);
                    }
                }
                break;
        }
    }

    /**
     * Tagged 3; the comment is attached only for sub-comment deletes, because only that branch of
     * the response needs it to remove the entry.
     */
    private void deleteComment(String userId, UserSpace.CommentList commentbean) {
        HttpError error = new HttpError(3);
        if (replyMode == 2) {
            error.data = commentbean;
        }
        messageApi.deleteComment(userId, commentbean.getFrom_id(), commentbean.getTo_info().getUser_id(), commentbean.getComment_id(), this, error);
    }

    /**
     * Built on first use and reused; pendingDeleteComment is replaced on every call, so Submit
     * always deletes the latest comment passed to confirmDelete.
     */
    CustomDialog deleteDialog;
    UserSpace.CommentList pendingDeleteComment;

    private void confirmDelete(UserSpace.CommentList commentbean) {
        pendingDeleteComment = commentbean;
        if (deleteDialog == null) {
            deleteDialog = DialogUtils.showDeleteDialog(activity, "确定要删除吗", null, new DialogUtils.DialogClickListener() {
                @Override
                public void onCancel(View v) {
                    deleteDialog.dismiss();
                }

                @Override
                public void onGetCode(View v) {

                }

                @Override
                public void onSubmit(View v) {
                    // Every caller checks currentUser is non-null before confirmDelete.
                    deleteComment(currentUser.getUser_id(), pendingDeleteComment);
                    deleteDialog.dismiss();
                }
            });
        }
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Dereferences currentUser before anything else. Sends nothing until a reply target is chosen,
     * addresses the reply to the target's sender, and tags it 4 with the text for the local copy.
     */
    public void sendReply(String replyText) {
        String strUid = currentUser.getUser_id();
        HttpError error = new HttpError(4);
        if (replyTarget != null) {
            UserSpace.CommentList commentbean = replyTarget;
            error.data = replyText;// 评论内容
            String toId = commentbean.getFrom_info().getUser_id();
            messageApi.replyComment(replyCommentId, strUid, toId, replyText, replyType, this, error);
        }
    }


    /**
     * Inserts the chosen emoji into the input at the cursor.
     */
    @Override
    public void insertEmoji(Emojicon emojicon) {
        EmojiInserter.insert(inputEdit, emojicon);
    }

    /**
     * Deletes as a soft-keyboard backspace would, so an emoji or character before the cursor is
     * removed the same way typing would remove it.
     */
    @Override
    public void deleteEmoji() {
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        inputEdit.dispatchKeyEvent(event);
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
    }

    /**
     * On a finger-down while the base class helper is active, hides the emoji panel when the touch
     * falls outside the input area.
     */
    public void handleTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isHelperActive()) {
                activity.getCurrentFocus();
                if (isTouchOutsideInput(event)) {
                    emojiInputLayout.setVisibility(View.GONE);
                    emojiShown = false;
                }

            }
        }

    }

    /**
     * A touch inside the shown emoji panel returns false right away. Touches left of the input
     * field within its row also return false; others switch the window to resize and return true.
     */
    private boolean isTouchOutsideInput(MotionEvent event) {
        boolean res = false;
        int[] leftTop = {0, 0};
        float x = event.getX();
        float y = event.getY();
        if (emojiInputLayout != null && emojiInputLayout.isShown()) {
            emojiInputLayout.getLocationInWindow(leftTop);
            int w = emojiInputLayout.getWidth();
            int h = emojiInputLayout.getHeight();
            int left = leftTop[0], top = leftTop[1];
            int bottom = top + h, right = left + w;
            if (x > left && x < right && y > top && y < bottom) {
                // 点击位置在键盘内部
                return res;
            }
        }
        openEmojiButton.getLocationInWindow(leftTop);
        inputEdit.getLocationInWindow(leftTop);
        int h = inputEdit.getHeight();
        int sw = screenWidth;
        int left = leftTop[0], top = leftTop[1];
        int bottom = top + h;
        if (x < left && x < sw && y > top
                && y < bottom) {

        } else {
            inputEdit.getLocationInWindow(leftTop);
            int height = inputEdit.getHeight();
            int width = inputEdit.getWidth();
            int topY = leftTop[1];
            if (x > left && x < left
                    && y > topY && y < topY + height) {
                emojiShown = false;

                if (emojiInputLayout.isShown()) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                } else {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            } else {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // 点击的在按钮之外
                res = true;
            }
        }
        return res;
    }

    /**
     * Pages are counted per comment; e.g. the first tap for a comment requests page 1 and the next
     * requests page 2, and the map remembers each comment's count.
     */
    private void loadSubComments(String commentId) {
        Integer lastSubPage = subPageIndexes.get(commentId);
        subPageIndex = (lastSubPage == null ? 0 : lastSubPage) + 1;
        subPageIndexes.put(commentId, subPageIndex);
        messageApi.getSubCommentList(commentId, subPageIndex, subPageSize, 2, this, new
                HttpError(5));
    }

    /**
     * Tagged 6; both result handlers pop the page when it returns.
     */
    private void markAsRead() {
        if (messageBean != null) {
            messageApi.markMessageRead(messageBean.getType(), this, new HttpError(6));
        }
    }

    /**
     * Builds the reply locally from the current user and the reply target and files it under the
     * top-level comment at selectedPosition, so it shows without reloading.
     */
    private void addLocalReply(String replyContent, String addedCommentId) {

        UserSpace.CommentList relactiveComment = commentList.get(selectedPosition);
        UserSpace.CommentList newBean = new UserSpace.CommentList();
        newBean.setContent(replyContent);
        newBean.setCreated_at(DateUtil.currentTime());
        newBean.setComment_id(addedCommentId);
        newBean.setFrom_id(currentUser.getUser_id());
        // The target is the top-level comment's id, matching how the reply was filed through
        // replyCommentId.
        newBean.setTarget_id(relactiveComment.getComment_id());
        User.UserInfo from_info = new User.UserInfo();
        from_info.setNickname(currentUser.getNickname());
        from_info.setUser_id(currentUser.getUser_id());
        from_info.setImage_url(currentUser.getImage_url());
        newBean.setFrom_info(from_info);
        newBean.setSub_comment_list(new ArrayList<UserSpace.CommentList>());
        newBean.setTo_info(replyTarget.getFrom_info());
        newBean.setTo_id(replyTarget.getFrom_id());
        // Appends to an existing sub list, or gives the comment a new list holding only this
        // reply.
        if (relactiveComment.getSub_comment_list() != null && relactiveComment.getSub_comment_list().size() > 0) {
            relactiveComment.getSub_comment_list().add(newBean);
        } else {
            List<UserSpace.CommentList> resultList = new ArrayList<>();
            resultList.add(newBean);
            relactiveComment.setSub_comment_list(resultList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in setupKeyboardListener so it stops measuring after the page
        // is gone.
        if (keyboardLayoutListener != null && hostActivity != null) {
            hostActivity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    /**
     * With unread items, the count is zeroed locally and in the repository, mark-read is sent, and
     * the pop waits for its result in case 6. Otherwise the page pops at once. Without a bean
     * nothing happens.
     */
    @Override
    protected void onBackClick(View v) {
        if (messageBean != null) {
            if (!TextUtils.isEmpty(messageBean.getTotal()) && !messageBean.getTotal().equals("0")) {
                messageBean.setTotal("0");
                MessageRepository.getInstance().updateTotal(messageBean);
                showLoading("",true);
                markAsRead();
                return;
            }
            if (getFragmentManager().getBackStackEntryCount() != 0) {
                getFragmentManager().popBackStackImmediate();
            }
        }
    }
}
