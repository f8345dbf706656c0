/*
 * A one-to-one chat screen that reads the peer id, nickname and friend flag from its arguments and
 * pages chat history into a ChatAdapter through AdapterBuilder, with chatParam as the request tag.
 * Messages the user writes are added to chatList and shown at once, then passed to the model's
 * sendChat. An emoji panel shares the space under the input with the soft keyboard. The emoji
 * button, the input's click listener and a global layout listener on the decor view keep it in
 * step through emojiPanelShown, keyboardHeight and currentKeyboardHeight. EventBus registration
 * starts in onActivityCreated and ends in onDestroy, and the layout listener is removed in
 * onDestroyView.
 */
package com.lanbetec.ktv.message.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.adapter.AdapterBuilder;
import com.lanbetec.ktv.basics.BaseFragment;
import com.lanbetec.ktv.basics.ListPresenter;
import com.lanbetec.ktv.login.OnTextChangedListener;
import com.lanbetec.ktv.message.adapter.ChatAdapter;
import com.lanbetec.ktv.message.entity.Chat;
import com.lanbetec.ktv.message.entity.ChatParam;
import com.lanbetec.ktv.message.entity.MessageInfo;
import com.lanbetec.ktv.message.model.MessageCenterModel;
import com.lanbetec.ktv.provider.user.UserFacade;
import com.lanbetec.ktv.recyclerview.IRecycler.IRecyclerView;
import com.lanbetec.ktv.view.TitleBarView;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.EmojiEditCallback;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.EmojiInputLayout;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.util.EmojiLayoutHelper;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.EmojiInserter;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageChatFragment extends BaseFragment<MessageCenterModel> implements EmojiEditCallback {
    /**
     * Set in onAttach and used for the window, system services and every EmojiLayoutHelper call,
     * so initViews depends on onAttach having run first.
     */
    Activity activity;
    private IRecyclerView recyclerView;
    private ImageView emojiButton;
    private EmojiInputLayout emojiInputLayout;

    private ChatAdapter chatAdapter;
    /**
     * The same list object is given to ChatAdapter, so additions in sendMessage and the clear on
     * event 48 show up after a notify call; exitChat reads its last element.
     */
    private List<Chat> chatList = new ArrayList<Chat>(0);

    /**
     * Stays -1 when no arguments are given; it is the from_account_id of the history request and
     * the to_account_id of each sent chat.
     */
    private int toUserId = -1;
    private String nickname = "";

    /**
     * Passed as the request tag for paging; isScrollBottom is used up once by scrollListener, and
     * min_timestamp is reset on event 48.
     */
    private ChatParam chatParam = new ChatParam();

    private EditText inputEditText;
    private Button sendButton;
    private List<Chat> cachedChats = new ArrayList<Chat>();
    /**
     * Static, so the values are shared by all instances; initViews sets isChatShowing, and
     * isFriend comes from the arguments and picks the session call in exitChat.
     */
    public static boolean isChatShowing = true;
    public static boolean isFriend = false;

    /*****************************************************************
     * emoji
     *****************************************************************/

    int windowHeight = 0;
    /**
     * The layout listener treats a visible-frame shortfall at or below this value as the keyboard
     * being closed.
     */
    private int keyboardHeightThreshold = 0;
    /**
     * The height from the latest layout pass; the emoji button compares it with keyboardHeight to
     * pick pan or resize mode.
     */
    private int currentKeyboardHeight = 0;
    /**
     * The stored keyboard height, loaded from EmojiLayoutHelper and saved again whenever the
     * keyboard opens at a different height; it sizes the emoji panel.
     */
    int keyboardHeight = 0;
    private boolean emojiPanelShown = false;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /*****************************************************************
     * end emoji
     *****************************************************************/

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_chat, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bundle b = getArguments();
        if (null != b) {
            toUserId = b.getInt("to_user_id", -1);
            nickname = b.getString("_nickname", "");
            isFriend = b.getBoolean("_friend", false);
        }
        initViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private void initViews() {
        isChatShowing = true;
        TitleBarView titleBarView = (TitleBarView) findView(R.id.titlebar);
        titleBarView.setTitle(nickname);
        titleBarView.setLeftClickListener(clickListener);
        inputEditText = (EditText) findView(R.id.et_message_chat_input_content);
        sendButton = (Button) findView(R.id.btn_message_chat_send);
        sendButton.setOnClickListener(clickListener);
        inputEditText.addTextChangedListener(textWatcher);
        inputEditText.setOnTouchListener(touchListener);
        // Enter is consumed on both down and up so it never reaches the EditText's own handling;
        // only the down event sends.
        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // send once per key press, not again on key up
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        sendMessage();
                    }
                    ret = true;
                }
                return ret;
            }
        });
        inputEditText.setSaveEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            inputEditText.setSaveFromParentEnabled(true);
        }
        emojiButton = (ImageView) findView(R.id.iv_message_chat_emoji);
        recyclerView = (IRecyclerView) findView(R.id.template_list);

        emojiInputLayout = (EmojiInputLayout) findView(R.id.chat_emoji_input_layout);
        chatAdapter = new ChatAdapter(chatList, clickListener);
        int pageIndex = 0;
        // lastMessageTime is static on ChatAdapter, so it is reset before this screen's first
        // load.
        ChatAdapter.lastMessageTime = 0;
        chatParam.isScrollBottom = true;
        // The history request asks for messages from the peer to the current user.
        chatParam.from_account_id = toUserId;
        chatParam.to_account_id = UserFacade.getUid();
        // The request type is this class's hash code, so the model can tell this list apart from
        // others built the same way.
        new AdapterBuilder<>(this)
                .withLoadListener(scrollListener)
                .setAdapter(chatAdapter)
                .withRequestType(MessageChatFragment.class.hashCode())
                .withStartPage(pageIndex)
                .withRequestTag(chatParam)
                .build()
                .setStartPage(1)
                .setAutoLoad(true)
                .setLoadMoreEnabled(true)
                .setRefreshEnabled(false)
                .start();
        emojiInputLayout.setupEmojiInput(this, getChildFragmentManager(), false);
        keyboardHeightThreshold = EmojiLayoutHelper.getMinKeyboardHeight(activity);
        // The window height excludes the status bar, which makes it the reference the layout
        // listener subtracts the visible bottom from.
        windowHeight = EmojiLayoutHelper.getScreenHeight(activity)
                - EmojiLayoutHelper.getStatusBarHeight(activity);
        keyboardHeight = EmojiLayoutHelper.getKeyboardHeight(activity);
        currentKeyboardHeight = keyboardHeight;
        Logger.logDebugTagged("debug", "init mKeyboardHeight: " + keyboardHeight);
        emojiInputLayout.setEmojiInputLayoutHeight(keyboardHeight);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!inputEditText.isFocused()) {
                    inputEditText.requestFocus();
                }
                inputEditText.setSelection(inputEditText.getText().length());
                //弹出键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                // When the last measured height matches the stored one, the panel is sized to the
                // keyboard and ADJUST_PAN is used, so swapping panel and keyboard does not resize
                // the layout. If the panel is marked shown, it stays visible and the keyboard is
                // toggled over it. Otherwise the panel is shown and any visible keyboard is
                // hidden.
                if (keyboardHeight == currentKeyboardHeight) {
                    emojiInputLayout.setEmojiInputLayoutHeight(keyboardHeight);
                    if (emojiPanelShown) {// 表情正在显示
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        if (!emojiInputLayout.isShown()) {// 表情关闭
                            emojiInputLayout.setVisibility(View.VISIBLE);
                        }
                        emojiPanelShown = false;
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    } else {// 表情未显示
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        if (EmojiLayoutHelper.isSoftInputVisible(activity)) {
                            if (!emojiInputLayout.isShown()) {
                                emojiInputLayout.setVisibility(View.VISIBLE);
                            }
                            emojiPanelShown = true;
                            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0); //强制隐藏键盘
                        } else {
                            if (!emojiInputLayout.isShown()) {
                                emojiInputLayout.setVisibility(View.VISIBLE);
                            }
                            emojiPanelShown = true;
                        }
                    }
                } else {
                    // Heights differ, so the panel takes at least the threshold: keyboardHeight 0
                    // with threshold 300 gives 300. The panel is then hidden while the keyboard is
                    // brought up, or the keyboard is hidden while the panel is shown.
                    emojiInputLayout.setEmojiInputLayoutHeight(Math.max(keyboardHeight, keyboardHeightThreshold));
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    if (emojiPanelShown) {
                        if (emojiInputLayout.isShown()) {
                            emojiInputLayout.setVisibility(View.GONE);
                        }
                        if (!EmojiLayoutHelper.isSoftInputVisible(activity)) {
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                        emojiPanelShown = false;
                    } else {
                        if (EmojiLayoutHelper.isSoftInputVisible(activity)) {
                            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0); //强制隐藏键盘
                        }
                        if (!emojiInputLayout.isShown()) {
                            emojiInputLayout.setVisibility(View.VISIBLE);
                        }
                        emojiPanelShown = true;
                    }
                }
            }
        });

        inputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input while the panel is open and the heights disagree closes the
                // panel and switches to resize, so the keyboard takes its place.
                if (emojiInputLayout.isShown() && currentKeyboardHeight != keyboardHeight) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    emojiInputLayout.setVisibility(View.GONE);
                    emojiPanelShown = false;
                }
            }
        });
        addKeyboardListener();
    }

    private void updateSendButtonState() {
        // The send button is enabled only while the input holds at least one character.
        if (inputEditText.getText().length() > 0) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    private void hideEmojiInput() {
        if (emojiInputLayout.getVisibility() == View.VISIBLE) {
            emojiInputLayout.setVisibility(View.GONE);
        }
    }

    private void sendMessage() {
        String content = inputEditText.getText().toString();

        // The outgoing chat is built from the current user's profile and shown before the model
        // sends it.
        Chat chat = new Chat();
        chat.uid = UserFacade.getUid();
        chat.nickname = UserFacade.getNickname();
        chat.gender = UserFacade.getUserInfo().profile.gender;
        chat.user_avatar_url = UserFacade.getUserInfo().profile.avatar_url;
        chat.message = content;
        // created_at is in whole seconds: 5,123 ms gives 5.
        chat.created_at = new Date().getTime() / 1000;
        chat.from_account_id = chat.uid;
        chat.to_account_id = toUserId;
        chat.user_str = UserFacade.getAvatarUrl();
        chat.type = 0;
        chatList.add(chat);
        chatAdapter.notifyDataSetChanged();
        inputEditText.setText(null);
        // With one item the list is already at the bottom, so scrolling is skipped; the smooth
        // scroll is wrapped so a failure does not stop the send.
        if (chatList.size() > 1) {
            try {
                recyclerView.mRecyclerView.smoothScrollToPosition(chatList.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hideKeyboard();
        hideEmojiInput();

        // The model receives the same Chat object the adapter displays; notifyChatChanged ignores
        // its argument and refreshes the whole list.
        getModel().sendChat(chat);
    }

    public void notifyChatChanged(Chat one) {
        chatAdapter.notifyDataSetChanged();
    }

    public void onMessagesReceived(List<MessageInfo> unreadMessages) {
        if (null != unreadMessages) {
            for (MessageInfo messageInfo : unreadMessages) {
                // Only the entry for this peer matters: the list refreshes if it has unread
                // messages, and the scan stops at the first match.
                if (messageInfo.uid == toUserId) {
                    if (messageInfo.count > 0) {
                        recyclerView.notifyRefresh();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventData eventData) {
        // Event 48 empties the list, asks the model to refresh, moves min_timestamp to the current
        // time in seconds and sets the next load to scroll to the bottom.
        switch (eventData.value) {
            case 48:
                chatList.clear();
                getModel().refreshMessageList();
                chatParam.min_timestamp = System.currentTimeMillis() / 1000;
                chatParam.isScrollBottom = true;
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the listener here stops the decor view from calling into this fragment after
        // its views are gone.
        if (keyboardLayoutListener != null && activity != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void exitChat() {
        try {
            // The last message is saved as a friend session or a stranger session depending on
            // isFriend. Exceptions and errors are only printed, so leaving the screen still
            // happens.
            if (chatList != null && chatList.size() > 0) {
                Logger.logDebugTagged("debug", "mMessageToUserId---==>"+ toUserId);
                if (isFriend) {
                    getModel().addChatSession(toUserId, chatList.get(chatList.size() - 1), nickname);
                } else {
                    getModel().updateStrangerSession(toUserId, chatList.get(chatList.size() - 1), nickname);
                }
                UserFacade.onChatSessionSaved();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

        // goBack runs 200 ms later through a Handler on the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goBack();
            }
        }, 200);


    }

    private ListPresenter.LoadListener scrollListener = new ListPresenter.LoadListener() {
        @Override
        public void onDataLoaded(boolean loaded) {
            // Only the first load, or the first after event 48, jumps to the last item without
            // animation; clearing the flag keeps later pages from moving the view.
            if (chatParam.isScrollBottom) {
                if (chatList.size() > 1) {
                    recyclerView.mRecyclerView.scrollToPosition(chatList.size() - 1);
                }
                chatParam.isScrollBottom = false;
            }

        }
    };

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.titlebar_left) {
                exitChat();
            } else if (id == R.id.btn_message_chat_send) {
                sendMessage();
            } else if (id == R.id.iv_chat_error) {
                Chat tag = (Chat) view.getTag();
                if (tag != null) {
                    getModel().sendChat(tag);
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 文本监听器
     */
    private OnTextChangedListener textWatcher = new OnTextChangedListener() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSendButtonState();
        }
    };

    /**
     * touch事件
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            }
            // Returning false never consumes the touch, so the EditText still handles focus and
            // the cursor.
            return false;
        }
    };

    @Override
    public void insertEmoji(Emojicon emojicon) {
        EmojiInserter.insert(inputEditText, emojicon);
    }

    @Override
    public void deleteEmoji() {
        // A single DEL key-down marked as coming from the soft keyboard makes the EditText delete
        // before the cursor, just as a backspace does.
        KeyEvent keyEventDown = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        inputEditText.dispatchKeyEvent(keyEventDown);
    }

    private void addKeyboardListener() {
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final Rect rect = new Rect();
                        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        final int visibleBottom = rect.bottom;
                        // Example: window 1800 and visible bottom 1000 give 800, above the
                        // threshold, so the keyboard counts as open. With a 100 navigation bar the
                        // measured height is 700, and if that differs from the stored height it is
                        // saved and the panel is hidden.
                        int heightDiff = windowHeight - visibleBottom;//监听键盘弹出和收起
                        if (windowHeight - visibleBottom <= keyboardHeightThreshold) {//键盘收起
                            // With the keyboard closed, a small non-zero gap that is new and is
                            // not just the navigation bar is recorded, and any open panel is
                            // hidden.
                            if (heightDiff != 0 && heightDiff != currentKeyboardHeight &&
                                    !((EmojiLayoutHelper.hasNavigationBar() && EmojiLayoutHelper.getNavigationBarHeight(activity) == heightDiff))) {
                                currentKeyboardHeight = heightDiff;
                                if (emojiInputLayout.isShown()) {
                                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                    emojiInputLayout.setVisibility(View.GONE);
                                    emojiPanelShown = false;
                                }
                            }
                        } else {//键盘弹出
                            currentKeyboardHeight = heightDiff;
                            if (EmojiLayoutHelper.hasNavigationBar())
                                currentKeyboardHeight = currentKeyboardHeight - EmojiLayoutHelper.getNavigationBarHeight(activity);
                            if (keyboardHeight != currentKeyboardHeight) {
                                keyboardHeight = currentKeyboardHeight;
                                EmojiLayoutHelper.saveKeyboardHeight(activity, keyboardHeight);
                                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                if (emojiInputLayout.isShown()) {
                                    emojiInputLayout.setVisibility(View.GONE);
                                    emojiPanelShown = false;
                                }
                            }
                        }
                    }
                });
    }

}
