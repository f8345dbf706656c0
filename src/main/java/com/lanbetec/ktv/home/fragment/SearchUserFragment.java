/*
 * Shows a user search list, either for a key passed in the arguments or for one typed into a
 * header search box, and lets the user follow or unfollow each result. The constructor creates the
 * shared SearchKey, which onViewCreated passes to the list as its request tag, so a refresh after
 * search() sets its keyWord loads pages for that keyword through HomeModel. onActivityCreated
 * picks the mode: with arguments it searches at once, and without them it shows the header and
 * opens the keyboard. A follow tap stores pendingUser and calls InviteFriendModel, whose reply
 * comes back through onInviteResult to update that user's flag and redraw the list.
 */
package com.lanbetec.ktv.home.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.adapter.AdapterBuilder;
import com.lanbetec.ktv.dialog.DialogFactory;
import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.lanbetec.ktv.basics.BaseFragment;
import com.lanbetec.ktv.home.entity.SearchKey;
import com.lanbetec.ktv.home.model.HomeModel;
import com.lanbetec.ktv.http.ApiResponse;
import com.lanbetec.ktv.invite.entity.RingUserInfo;
import com.lanbetec.ktv.invite.model.InviteCallback;
import com.lanbetec.ktv.invite.model.InviteFriendModel;
import com.lanbetec.ktv.provider.user.UserFacade;
import com.lanbetec.ktv.recyclerview.IRecycler.IRecyclerView;
import com.lanbetec.ktv.recyclerview.IRecycler.ItemBindCallback;
import com.lanbetec.ktv.utils.CommonUtils;
import com.lanbetec.ktv.utils.SocialNavigator;
import com.lanbetec.ktv.utils.ToastUtils;
import com.lanbetec.ktv.view.prompt.IPromptLayout;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchUserFragment extends BaseFragment<HomeModel> {
    /**
     * The same SearchKey object is the list's request tag, so changing its keyWord in search
     * changes what the next load asks for.
     */
    private SearchKey searchKey;
    /**
     * Backing list handed to the adapter; search clears it in place rather than replacing it, so
     * the adapter keeps holding this same list.
     */
    private final ArrayList<RingUserInfo> users;
    /**
     * Starts empty and serves both as the current query and as the text highlighted in nicknames.
     */
    private String keyWord;
    private LinearLayout headLayout;
    /**
     * 1 when opened with arguments, 2 when opened without them and the header is shown; only mode
     * 2 hides the keyboard on search.
     */
    int searchMode;
    private EditText inputEdit;
    private View clearView;
    private Button goButton;
    private IRecyclerView recyclerView;
    /**
     * User whose follow state is being changed; set on a tap and cleared by onInviteResult after a
     * successful reply.
     */
    RingUserInfo pendingUser;
    InviteFriendModel inviteModel;
    /**
     * Follow replies go through the base handling first, then to onInviteResult.
     */
    private final InviteCallback inviteCallback = new InviteCallback() {
        @Override
        public void onFollowed(ApiResponse response, int operator) {
            super.onFollowed(response, operator);
            onInviteResult(response, operator);
        }
    };

    /**
     * The key is stored under "search_text", which onActivityCreated reads back to start the
     * search.
     */
    public static SearchUserFragment newInstance(CharSequence key) {
        SearchUserFragment fragment = new SearchUserFragment();
        Bundle args = new Bundle();
        args.putCharSequence("search_text", key);
        fragment.setArguments(args);
        return fragment;
    }

    public SearchUserFragment() {
        searchKey = new SearchKey();
        users = new ArrayList<>();
        keyWord = "";
        searchMode = 1;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_user_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventHelper.register(this);
        Logger.logDebugTagged("debug", "onViewCreated");
        // Built through the home model with inviteCallback, so follow results come back to
        // onInviteResult.
        inviteModel = getModel().createModel(InviteFriendModel.class, inviteCallback);
        // 返回按钮
        findView(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        headLayout = (LinearLayout) findView(R.id.search_head);
        // Hidden by default; only onActivityCreated shows it, and only when there are no
        // arguments.
        headLayout.setVisibility(View.GONE);
        // Must run here, before onActivityCreated, which uses inputEdit.
        initViews();
        ((IPromptLayout) findView(R.id.template_prompt)).setEmptyDataText("抱歉 未找到相关结果");
        // The request type is this class's hashCode, which HomeModel.loadInBackground checks, and
        // paging starts at page 1.
        recyclerView = new AdapterBuilder<RingUserInfo>(this)
                .withList(users).withItemLayout(R.layout.recycler_item_user_friend)
                // 列表项绑定值
                .withItemBindCallback(new ItemBindCallback<RingUserInfo>() {
                    @Override
                    public void onBindItem(UltimateRecyclerviewViewHolder holder, RingUserInfo info, int position) {
                        TextView nickName = (TextView) holder.findViewByIdEfficient(R.id.homepage_user_friendName);
                        SpannableString s = new SpannableString(info.nickname);
                        // Only the first match is colored: nickname "abcab" with keyWord "ab"
                        // highlights characters 0 to 2 only. With an empty keyWord, contains is
                        // true and the span covers no characters.
                        if(!TextUtils.isEmpty(info.nickname) && info.nickname.contains(keyWord)){
                            int start = info.nickname.indexOf(keyWord);
                            // 显示为高亮状态
                            s.setSpan(new ForegroundColorSpan(Color.parseColor("#11c379")),
                                    start, start + keyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        nickName.setText(s);
                        Drawable drawable = null;
                        // Sex 1 gets the boy icon and 2 the girl icon; any other value passes
                        // null, which clears an icon left on a reused row.
                        if (info.sex == 1) {
                            drawable = nickName.getResources().getDrawable(R.drawable.user_icon_boy);
                        } else if (info.sex == 2) {
                            drawable = nickName.getResources().getDrawable(R.drawable.user_icon_girl);
                        }
                        nickName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

                        ImageView userPhoto = (ImageView) holder.findViewByIdEfficient(R.id.homepage_user_photo);
                        // An empty image_url or the literal text "null" or "0" shows the default
                        // photo instead of loading a URL.
                        if(TextUtils.isEmpty(info.image_url) || info.image_url.equals("null") || info.image_url.equals("0")){
                            ImageLoader.loadRoundedImage(R.drawable.me_pic_default_photo, userPhoto);
                        }else{
                            ImageLoader.loadRoundedImage(info.image_url, userPhoto, R.drawable.pic_userhead_loading);
                        }

                        TextView followBtn = (TextView) holder.findViewByIdEfficient(R.id.homepage_user_follow);
                        // The row's user rides on the button tag so the click listener can find it
                        // from the view alone.
                        followBtn.setTag(info);
                        // Three states: followed and a fan shows the mutual text, followed only
                        // shows the followed text, and not followed shows the green follow button.
                        if (info.is_noticed == 1) {
                            if (info.is_fans == 1) {
                                followBtn.setBackgroundResource(R.drawable.shape_notice_all_bg);
                                followBtn.setText(R.string.homepage_user_noticed_fans);
                                followBtn.setTextColor(followBtn.getResources().getColorStateList(R.color.white));
                            } else {
                                followBtn.setBackgroundResource(R.drawable.shape_notice_all_bg);
                                followBtn.setText(R.string.homepage_user_followFocus1);
                                followBtn.setTextColor(followBtn.getResources().getColorStateList(R.color.white));
                            }
                        } else {
                            followBtn.setBackgroundResource(R.drawable.shape_green_all_bg);
                            followBtn.setText(R.string.homepage_user_follow);
                            followBtn.setTextColor(followBtn.getResources().getColor(R.color.white));
                        }
                    }

                    @Override
                    public void onBindHeader(final UltimateRecyclerviewViewHolder holder) {
                        // The click listener is attached in onBindHeader, and it reads the user
                        // from the tag that onBindItem set.
                        View followBtn = holder.findViewByIdEfficient(R.id.homepage_user_follow);
                        followBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With no session id, SocialNavigator.setChatPaused is called and
                                // no follow request is sent.
                                if (UserFacade.getSessionId() == null) {
                                    SocialNavigator.setChatPaused(getContext());
                                } else {
                                    RingUserInfo info = (RingUserInfo) v.getTag();
                                    pendingUser = info;
                                    // A user not yet followed is followed at once with operator 1;
                                    // otherwise a confirm dialog sends operator 0 from its
                                    // onFinish.
                                    if (pendingUser.is_noticed == 0) {//未关注
                                        inviteModel.updateFollow(pendingUser.user_id, 1);
                                    } else {//已关注
                                        Dialog d = DialogFactory
                                                .createCommonBuilder()
                                                .setMessage("确认不再关注TA")
                                                .setCallback(new DialogCallback() {
                                                    @Override
                                                    public void onFinish() {
                                                        inviteModel.updateFollow(pendingUser.user_id, 0);
                                                    }
                                                }).createDialog(getActivity());
                                        // The dialog cannot be dismissed by touching outside or
                                        // going back.
                                        d.setCanceledOnTouchOutside(false);
                                        d.setCancelable(false);
                                        d.show();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onBindFooter(View view, UltimateRecyclerviewViewHolder holder) {
                        // The holder's object can be null, and then no user id is passed on.
                        RingUserInfo info = (RingUserInfo) holder.getObject();
                        if (null != info) SocialNavigator.setCurrentUserId(getContext(), info.user_id);
                    }
                })
                .withRequestType(SearchUserFragment.class.hashCode())
                .withRequestTag(searchKey).build()
                .setStartPage(1)
                .setLoadMoreEnabled(true)
                .setRefreshEnabled(true)
                .start();
        // the first page waits for a key: without one no load-more row shows and asks
        if (TextUtils.isEmpty(keyWord)) recyclerView.setLoadMoreEnabled(false);
        //设置空提示文字
        IPromptLayout promptLayout = (IPromptLayout) findView(R.id.template_prompt);
        // Replaces the empty-result text set before the list was built and adds a top drawable.
        promptLayout.setEmptyDataText("抱歉，未找到相关结果");
        promptLayout.setEmptyDrawTop(R.drawable.default_no_data);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Reads back the key that newInstance stored under "search_text".
            String key = bundle.getCharSequence("search_text").toString();
            if (!TextUtils.isEmpty(key)) {
                search(key);
            }
        } else {
            searchMode = 2;
            // No arguments means the user types the query, so the header with the input box is
            // shown.
            headLayout.setVisibility(View.VISIBLE);
            //获取编辑框焦点
            inputEdit.requestFocus();
            //打开软键盘
            inputEdit.setFocusableInTouchMode(true);
            // The keyboard is opened 500 ms later, after requestFocus has run.
            inputEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showSoftInput(getActivity(), inputEdit);
                }
            }, 500);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        // Only event value 112 shows a toast; every other value is ignored.
        switch (eventData.value) {
            case 112:
                ToastUtils.showToast("设置成功").show();
                break;
            default:
                break;
        }
    }

    public void search(CharSequence key) {
        // Runs when the stored keyword is empty, the new key is empty, or they differ, so
        // repeating the same non-empty key does nothing: with keyWord "ann", key "ann" is skipped
        // and "anna" runs. An empty key sets keyWord to "", and HomeModel then answers with an
        // empty response.
        if (TextUtils.isEmpty(keyWord) || TextUtils.isEmpty(key) || !keyWord.equals(key)) {
            keyWord = key.toString();
            searchKey.keyWord = keyWord;
            // Old results are cleared and redrawn before the refresh so they never show under the
            // new keyword.
            users.clear();
            // recyclerView is null until onViewCreated builds the list; then only the key is
            // stored.
            if (recyclerView != null) recyclerView.getAdapter().notifyDataSetChanged();
            if (searchMode == 2) {
                CommonUtils.hideSoftInput((Activity) getContext(), inputEdit);
            }
            // The refresh reaches HomeModel.refreshInBackground, which reuses loadInBackground
            // with searchKey.
            if (recyclerView != null) recyclerView.notifyRefresh();
        }
    }

    /**
     * 关注/取消关注结果
     */
    public void onInviteResult(ApiResponse response, int operator) {
        // The local flag is updated only when response.success is true, which updateFollow sets
        // when the server answers resCode 000000. Operator 1 means follow and 0 means unfollow.
        if (response.success && pendingUser != null) {
            // Any operator other than 1 is taken as unfollow.
            if (operator == 1) {
                pendingUser.is_noticed = 1;
            } else {
                pendingUser.is_noticed = 0;
            }
            // Redraw so the button shows the new is_noticed state.
            recyclerView.getAdapter().notifyDataSetChanged();
            // Cleared so that a later reply with no new tap changes no user.
            pendingUser = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // The button stays disabled until the text watcher sees input; empty input is also ignored
        // on click.
        goButton = (Button) findView(R.id.search_go);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(inputEdit.getText())) {
                    search(inputEdit.getText());
                }
            }
        });
        goButton.setEnabled(false);
        clearView = findView(R.id.search_clear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the text watcher, which hides this view and disables
                // the go button.
                inputEdit.setText("");
            }
        });
        // Listeners are attached last, once goButton and clearView exist, since the text watcher
        // touches both.
        inputEdit = (EditText) findView(R.id.search_input);
        inputEdit.setOnEditorActionListener(editorActionListener);
        inputEdit.addTextChangedListener(textWatcher);
    }


    /**
     * 软键盘搜索按钮
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // For IME actions event can be null, hence the null check before reading the key code.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (!TextUtils.isEmpty(inputEdit.getText())) {
                    search(inputEdit.getText());
                }
                return true;
            }
            return false;
        }
    };

    /**
     * 搜索输入框输入文字
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                clearView.setVisibility(View.INVISIBLE);
                goButton.setEnabled(false);
            } else {
                if (!goButton.isEnabled()) {
                    goButton.setEnabled(true);
                }
                // GONE and INVISIBLE both count as hidden here.
                if (clearView.getVisibility() == View.INVISIBLE || clearView.getVisibility() == View.GONE) {
                    clearView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
