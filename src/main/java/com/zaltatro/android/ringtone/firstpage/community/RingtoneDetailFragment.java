/*
 * Shows the detail page for one ringtone. The arguments from newInstance seed the fields. initData
 * then fires four independent requests: detail, owners, new DIY works and liking users. Each
 * callback fills its own part of the page, and the detail callback swaps in a fresh ringtone
 * object and builds the header, labels, collect button and embedded play fragment. The ringtone
 * field is shared by every listener, which reads it at click time, and praiseUsers is shared
 * between the like-user response and the header's like click. initData uses views found in
 * initViews, so initViews must run first. Teardown runs once through a flag, from onPause when the
 * activity is finishing or else from onDestroy.
 */
package com.zaltatro.android.ringtone.firstpage.community;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetec.ktv.utils.display.DensityUtils;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.activity.RingtoneDetailActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseShowLoadingReceiverFragment;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
import com.zaltatro.android.ringtone.firstpage.community.comment.PraiseAdapter;
import com.zaltatro.android.ringtone.firstpage.community.comment.RankWorksAdapter;
import com.zaltatro.android.ringtone.firstpage.community.viewholder.OwnRingtoneViewHolder;
import com.zaltatro.android.ringtone.firstpage.community.viewholder.RingtoneViewHolder;
import com.zaltatro.android.ringtone.http.api.BasicRequests;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.FeeUserList;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.RingComment;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneDetail;
import com.zaltatro.android.ringtone.model.SimpleRingtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.view.RecyclerViewNoBugLinearLayoutManager;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.CollectionUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.NetworkUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.ShareManager;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.ScrollListView;
import com.zaltatro.android.ringtone.widget.view.scrollable.ScrollableContainer;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音频详情
 */
public class RingtoneDetailFragment extends BaseShowLoadingReceiverFragment implements ScrollableContainer {

    /**
     * Inflated in onCreateView. Every later findViewById that goes through this.rootView depends
     * on it, including those inside initViews, whose parameter shadows this field.
     */
    View rootView;

    /**
     * Filled only when the owner request returns a non-empty owner_list, and then set scrolling.
     */
    private ScrollListView ownerListView;
    /**
     * Starts as the "User_Info" argument and is replaced by the DIY user id of the ringtone from
     * the detail response.
     */
    String userId;
    RelativeLayout userInfoLayout;
    /**
     * A new instance is created on every successful detail response and replaces whatever is in
     * the ringtone_pager container.
     */
    private RingtoneDetailPlayFragment playFragment;

    /**
     * Stays null until the detail response has been bound, so the event handler and
     * refreshCommentCount check it before use.
     */
    private OwnRingtoneViewHolder headerHolder;
    /**
     * Built lazily on first use with the ringtone of that moment; later calls hand it the current
     * ringtone instead of rebuilding it.
     */
    private RingtoneMoreDialog moreDialog;
    private View openSerialView;
    private View noNetView;
    private TextView praiseMoreText;
    /**
     * Backs praiseAdapter and is changed in place by the like-user response and the like click.
     * Both paths keep it at eight entries or fewer.
     */
    List<User.UserInfo> praiseUsers = new ArrayList<>();
    PraiseAdapter praiseAdapter;
    RelativeLayout praiseAllLayout;
    /**
     * When true, the comment fragment is opened at once each time the detail response is bound.
     */
    private boolean showMessage;
    private FrameLayout pagerLayout;
    /**
     * Comes from the arguments, then is replaced by the object converted from the detail response.
     * Click listeners read this field when they fire, so they act on the newest object.
     */
    private Ringtone ringtone;
    /**
     * Passed on to the comment fragment, and mapped to a header tab index in bindRingtoneViews: 1
     * to 0, 2 to 1, 3 to 2.
     */
    private int commentTag;

    /**
     * 页面来源：0 社区，1 铃声更多评论入口，2 全剧播放，3 铃声列表/查看详情
     */
    int fromType;
    /**
     * Backs diyAdapter. loadDiyRings appends to it rather than replacing it, so each loadData call
     * adds the returned works after any already present.
     */
    List<RankInfo> diyRingList = new ArrayList<>();

    private View diyLayout;
    private View diyLine;
    /**
     * Created in initData and handed to the header holder, which uses it for its own requests.
     */
    private UserRequests commentRequest;
    private BasicRequests diyRequest;

    private RecyclerView messageRecyclerView, praiseRecyclerView;

    private boolean isGuest;

    private List<RingComment.CommentList> commentList;

    private RankWorksAdapter diyAdapter;

    private View headLoadingView, headView, noDataImage;

    private TextView noDataInfo;
    TextView collectButton;

    /**
     * The server's total like count, set only by loadPraiseUsers. The praise bar ignores clicks
     * while it is zero.
     */
    private int praiseCount;

    private String defaultText = RingUrls.userCollectionGetList;

    /**
     * Set by notifyRingtoneClosed so that the close event, unregistering and path pop happen only
     * once, whichever of onPause or onDestroy gets there first.
     */
    private boolean released = false;

    /**
     * Keys written here must match those read in loadArguments. The ringtone travels as a
     * Serializable extra.
     */
    public static RingtoneDetailFragment newInstance(String userData, Ringtone ringtone, boolean showMessage, int commentTag, int fromType) {
        RingtoneDetailFragment fragment = new RingtoneDetailFragment();
        Bundle args = new Bundle();
        args.putString("User_Info", userData);
        args.putBoolean("DETAIL_SHOW_MESSAGE", showMessage);
        args.putSerializable("DETAIL_RINGTONE", ringtone);
        args.putInt("DETAIL_TAG", commentTag);
        args.putInt("DETAIL_FROM", fromType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPageSelected(boolean isSelected, boolean isFirstSelected) {
        super.onPageSelected(isSelected, isFirstSelected);

    }

    /**
     * Reads back the five values put there by newInstance, using false or 0 for missing flags and
     * ints. With no bundle at all, every field keeps its initial value.
     */
    private void loadArguments() {
        Bundle b = getArguments();
        if (b != null) {
            this.userId = b.getString("User_Info");
            this.showMessage = b.getBoolean("DETAIL_SHOW_MESSAGE", false);
            this.ringtone = (Ringtone) b.getSerializable("DETAIL_RINGTONE");
            this.commentTag = b.getInt("DETAIL_TAG", 0);
            this.fromType = b.getInt("DETAIL_FROM", 0);
        }
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ringtone_detail_board, container, false);
        setLoadingMode(0);
        return rootView;
    }

    /**
     * Finds and sizes the views that initData and the request callbacks later fill. It also wires
     * the retry overlay, the merge button and the praise bar.
     */
    @Override
    protected void initViews(View rootView) {
        noNetView = rootView.findViewById(R.id.detail_no_net);

        // The no-network overlay is shown only if there is no network when the views are built.
        // Only then is it made clickable, so a tap reaches onViewClicked and retries loadData.
        if (ToolUtils.hasNetwork(getActivity())) {
            noNetView.setVisibility(View.GONE);
        } else {
            noNetView.setVisibility(View.VISIBLE);
            bindClickView(noNetView);
        }

        messageRecyclerView = rootView.findViewById(R.id.message_recyclerview);
        praiseRecyclerView = rootView.findViewById(R.id.praise_rl);
        ownerListView = (ScrollListView) rootView.findViewById(R.id.detail_scroll);
        diyLayout = rootView.findViewById(R.id.ringtone_detail_user_diy);
        pagerLayout = rootView.findViewById(R.id.ringtone_pager);
        diyLine = rootView.findViewById(R.id.ringtone_detail_line);
        LinearLayout labelLayout = rootView.findViewById(R.id.ringtone_label_layout);
        LinearLayout.LayoutParams pagerPrams = (LinearLayout.LayoutParams) pagerLayout.getLayoutParams();
        LinearLayout.LayoutParams labelPrams = (LinearLayout.LayoutParams) labelLayout.getLayoutParams();
        int screenHeight = ScreenUtils.getScreenHeight(KGRingApplication.getMyApplication().getApplication());
        // Multiplying before dividing keeps integer precision. A 1920 px screen gives 153600 /
        // 1334 = 115 px, whereas dividing first would give 1 * 80 = 80 px.
        pagerPrams.topMargin = screenHeight * 80 / 1334;
        labelPrams.bottomMargin = screenHeight * 80 / 1334;
        pagerLayout.setLayoutParams(pagerPrams);
        labelLayout.setLayoutParams(labelPrams);
        // The adapter holds the shared praiseUsers list, so changing that list and calling
        // notifyDataSetChanged is all that is needed to refresh it.
        praiseAdapter = new PraiseAdapter(praiseUsers, activity);
        praiseRecyclerView.setAdapter(praiseAdapter);
        noDataImage = this.rootView.findViewById(R.id.detail_no_data_img);
        noDataInfo = (TextView) this.rootView.findViewById(R.id.no_data_info);
        headView = this.rootView.findViewById(R.id.ringtone_detail_head);
        praiseMoreText = (TextView) this.rootView.findViewById(R.id.praise_more);
        userInfoLayout = (RelativeLayout) this.rootView.findViewById(R.id.user_info);
        headLoadingView = rootView.findViewById(R.id.ringtone_detail_head_loading);
        openSerialView = rootView.findViewById(R.id.ring_community_open_serial);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) openSerialView.getLayoutParams();
        // Places the merge button at 80% of the screen height, for example 1920 * 0.8 = 1536 px,
        // truncated by the cast. onConfigurationChanged repeats the same calculation.
        layoutParams.topMargin = (int) (DensityUtils.getScreenHeight(getContext()) * 0.8);
        openSerialView.setLayoutParams(layoutParams);
        bindClickView(openSerialView);

        praiseAllLayout = rootView.findViewById(R.id.praise_all_rl);
        praiseAllLayout.setOnClickListener(new View.OnClickListener() {
            // Does nothing until the like-user response has set a positive praiseCount. Otherwise
            // it opens the full like list with the ring id and count, then reports the click.
            @Override
            public void onClick(View v) {
                if (praiseCount > 0) {
                    Intent intent = new Intent(activity, FocusListActivity.class);
                    intent.putExtra("ring_id", ringtone.getId());
                    intent.putExtra("list_count", praiseCount);
                    startActivity(intent);
                    EventReporter.getInstance().report(new ReportEvent(activity, TrackEvent.AUDIO_DETAIL_LIKE_BAR_CLICK)
                            .setHash(ringtone.kg_hash).setMixId(ringtone.mixId).setName(ringtone.getName()).setSource(Ringtone.getRingSource(ringtone)).setContentType("音频"));
                }
            }
        });
    }

    /**
     * Creation happens only once. On every call that finds the dialog hidden, it is given the
     * current ringtone, so it reflects the object swapped in by the detail response. A call while
     * it is showing does nothing.
     */
    private void showMoreDialog() {
        if (moreDialog == null) {
            moreDialog = new RingtoneMoreDialog(getActivity(), ringtone);
            moreDialog.setSourceFragment(this);
            moreDialog.setTitleText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.more));
            moreDialog.showCutLayout();
        }

        if (!moreDialog.isShowing()) {
            moreDialog.updateRingtone(ringtone);
            moreDialog.hideDetailAndColor();
            moreDialog.show();
        }
    }

    /**
     * Shares the current ringtone field, which is the detail-response object once that has
     * arrived.
     */
    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);

        ShareManager.getInstance(this.rootView.getContext(), ringtone)
                .disableStat()
                .share();
    }

    /**
     * Arguments must be loaded before the ringtone is read for the title. The views from initViews
     * must already exist for the adapters and decorations set here. The marquee needs a single
     * line plus focusability so the long title can scroll.
     */
    @Override
    protected void initData() {
        super.initData();
        EventHelper.register(this);
        loadArguments();
        setTitle(ringtone.getSong());
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleTextView.setFocusable(true);
        titleTextView.setFocusableInTouchMode(true);

        // Paired with the pop in notifyRingtoneClosed, so the path stack stays balanced for this
        // page.
        PathStack.getInstance().push("铃声详情");
        setRightIconRes(R.drawable.community_share);

        // Both title margins are 60 dp so the title stays centred while the share icon sits 10 dp
        // from the right edge.
        if (rightTextView != null) {
            RelativeLayout.LayoutParams shareLayoutParams = (RelativeLayout.LayoutParams) rightTextView.getLayoutParams();
            shareLayoutParams.rightMargin = ScreenUtils.dip2px(KGRingApplication.getMyApplication().getApplication(), 10.0f);
            rightTextView.setLayoutParams(shareLayoutParams);
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
            titleLayoutParams.rightMargin = ScreenUtils.dip2px(KGRingApplication.getMyApplication().getApplication(), 60.0f);

            titleLayoutParams.leftMargin = ScreenUtils.dip2px(KGRingApplication.getMyApplication().getApplication(), 60.0f);
            titleTextView.setLayoutParams(titleLayoutParams);
        }

        setRightVisible(true);

        commentList = new ArrayList<>();
        this.commentRequest = (UserRequests) getHttpManager().createRequest(1);
        this.diyRequest = (BasicRequests) getHttpManager().createRequest(3);
        // A horizontal list of DIY works, which getScrollableView also hands to the scrollable
        // container.
        RecyclerViewNoBugLinearLayoutManager linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        messageRecyclerView.setLayoutManager(linearLayoutManager);
        diyAdapter = new RankWorksAdapter(diyRingList, activity);
        messageRecyclerView.setAdapter(diyAdapter);
        messageRecyclerView.setHasFixedSize(true);
        // 5 dp converted to pixels once. Both decorations below add it only to the right of each
        // item.
        int itemSpacing = ScreenUtils.dip2px(KGRingApplication.getMyApplication().getApplication(), 5.0f);
        messageRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = itemSpacing;
            }
        });
        praiseRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = itemSpacing;
            }
        });
        isGuest = KGRingApplication.getMyApplication().isGuest();
        // The header stays hidden behind the loading view until the detail response shows it or a
        // failure hides the loading view.
        headLoadingView.setVisibility(View.VISIBLE);
        headView.setVisibility(View.INVISIBLE);
        // A subtype above zero marks a user-made (DIY) ringtone. The same test picks the detail
        // URL and hides the singer row.
        if (ringtone.getSubtype() > 0) {
            userInfoLayout.setVisibility(View.VISIBLE);
        } else {
            userInfoLayout.setVisibility(View.GONE);
        }
        loadData();

        // Turns fromType into the page label for the statistics event. Any value other than 0 to 3
        // sends an empty label.
        String page = "";
        switch (fromType) {
            case 0:
                page = "社区";
                break;
            case 1:
                page = "铃声更多评论入口";
                break;
            case 2:
                page = "全剧播放";
                break;
            case 3:
                page = "铃声列表/查看详情";
                break;
        }

        StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V420_detail_page_enter", page);


        // The exposure report uses the ringtone from the arguments, because the detail response
        // has not arrived yet.
        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.AUDIO_DETAIL_EXPOSURE)
                .setHash(ringtone.kg_hash).setMixId(ringtone.mixId).setName(ringtone.getName()).setSource(Ringtone.getRingSource(ringtone)).setContentType("音频"));
    }

    /**
     * The four requests are independent and their responses may arrive in any order. Each returns
     * early when the ringtone or its id is missing. The no-network retry also calls this.
     */
    public void loadData() {
        loadRingtoneDetail();
        this.loadOwnerList();
        loadDiyRings();
        loadPraiseUsers();
    }

    /**
     * Runs on each successful detail response, after the ringtone field has been replaced. It
     * builds a new header holder and play fragment from that object every time.
     */
    private void bindRingtoneViews() {
        bindSingerAndLabels();

        setStateListener(ShareManager.createSettingStateListener(getActivity()));

        ImageLoader.loadRoundedImage(R.drawable.pic_userhead_loading, (ImageView) this.rootView.findViewById(R.id.ringtone_user_icon));
        playFragment = RingtoneDetailPlayFragment.newInstance(ringtone, showMessage);
        headerHolder = new OwnRingtoneViewHolder(headView, commentRequest);
        headerHolder.setHandler(handler);
        ringtone.buyFo = "铃声详情页";
        headerHolder.bindRingtone(ringtone);
        headerHolder.setHostFragment(this);
        // Each counter shows a word label at zero and otherwise the formatted count.
        if (ringtone.comment == 0) {
            headerHolder.messageView.setText("评论");
        } else {
            headerHolder.messageView.setText(AppUtil.formatCount(ringtone.comment));
        }
        if (ringtone.getThumb() == 0) {
            headerHolder.likeView.setText("点赞");
        } else {
            headerHolder.likeView.setText(AppUtil.formatCount(ringtone.getThumb()));
        }
        if (ringtone.settingtimes == 0) {
            headerHolder.setRingView.setText("设铃声");
        } else {
            headerHolder.setRingView.setText(AppUtil.formatCount(ringtone.settingtimes));
        }
        headerHolder.shareView.setVisibility(View.GONE);
        // Only a non-zero tag changes the tab. A tag other than 1 to 3 passes -1.
        if (commentTag != 0) {
            int tabIndex = -1;
            switch (commentTag) {
                case 1:
                    tabIndex = 0;
                    break;
                case 2:
                    tabIndex = 1;
                    break;
                case 3:
                    tabIndex = 2;
                    break;
            }
            headerHolder.setTabIndex(tabIndex);
        }
        headerHolder.setListener(new RingtoneViewHolder.ActionListener() {
            @Override
            public void onCommentClick() {
                RingtoneDetailCommentFragment commentFragment = RingtoneDetailCommentFragment.newInstance(ringtone.getDiy_user_id(),
                        ringtone, commentTag);
                commentFragment.setParentFragment(RingtoneDetailFragment.this);
                ((RingtoneDetailActivity) activity).addFragment(commentFragment, true);
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.AUDIO_DETAIL_OPEN_COMMENT_CLICK)
                        .setHash(ringtone.kg_hash).setMixId(ringtone.mixId).setName(ringtone.getName()).setSource(Ringtone.getRingSource(ringtone)).setContentType("音频"));
            }

            @Override
            public void onLikeClick() {
                // An is_thumb of 1 appends the current user, but only while fewer than eight are
                // shown. Otherwise every entry whose user id matches the current user is removed.
                // The total line below uses the ringtone's own thumb count, not praiseCount.
                if (ringtone.getIs_thumb() == 1) {
                    if (praiseUsers.size() < 8) {
                        praiseUsers.add(KGRingApplication.getMyApplication().getUserData());
                    }
                } else {
                    for (int i = 0; i < praiseUsers.size(); i++) {
                        User.UserInfo userInfo = praiseUsers.get(i);
                        if (userInfo.getUser_id().equals(KGRingApplication.getMyApplication().getUserData().getUser_id())) {
                            praiseUsers.remove(userInfo);
                        }
                    }
                }
                if (praiseUsers.size() > 0) {
                    praiseAllLayout.setVisibility(View.VISIBLE);
                    // The span count equals the number of users, so all avatars sit in one row;
                    // five users give five columns. GridLayoutManager rejects a span below one,
                    // which is why it is built only when the list is non-empty.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, praiseUsers.size());
                    praiseRecyclerView.setLayoutManager(gridLayoutManager);
                    praiseAdapter.notifyDataSetChanged();
                } else {
                    praiseAllLayout.setVisibility(View.GONE);
                }
                praiseMoreText.setText("等" + AppUtil.formatCount(ringtone.getThumb()) + "人点赞");
            }
        });


        // The detail callback can arrive after the fragment has lost its activity, so the
        // transaction is only run while one is attached.
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.ringtone_pager, playFragment);
            ft.commit();
        }
        collectButton = (TextView) rootView.findViewById(R.id.ring_collect);
        // The collected flag comes from the local collection store, not from the server response.
        ringtone.setIsCollect(CollectionUtil.containsCollectionId(activity, ringtone.getId()));
        collectButton.setSelected(ringtone.isCollect());
        if (ringtone.collect == 0) {
            collectButton.setText("收藏");
        } else {
            // Counts of ten thousand or more are shown in W units with one decimal, so 25000 gives
            // 25000 / 10000 = 2 and is shown as "2.5W". 9999 gives 0 and is shown as "9999".
            if (ringtone.collect / 10000 > 0) {
                collectButton.setText(String.format("%.1fW", ringtone.collect / 10000.0f));
            } else {
                collectButton.setText(ringtone.collect + "");
            }
        }
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing source path is filled from the current path stack before the toggle,
                // so the report below always carries one.
                if (TextUtils.isEmpty(ringtone.fo)) {
                    ringtone.fo = PathStack.getInstance().getPath();
                }
                // The toggle callback adjusts the local collect count by one in the matching
                // direction and reports the new state. It then updates the button.
                CollectionUtil.toggleCollect(activity, ringtone.converToSimpleRingtone(), new CollectionUtil.CollectCallback() {
                    @Override
                    public void onToggled(SimpleRingtone simpleRingtone) {
                        String state;
                        if (simpleRingtone.isCollect()) {
                            ringtone.collect++;
                            StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V370_Collection_success", "铃声详情");
                            state = "收藏成功";
                        } else {
                            ringtone.collect--;
                            state = "取消收藏";
                        }
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.FAVORITE_VIDEO_RINGTONE_PLAYLIST_CLICK)
                                .setName(ringtone.getSong()).setHash(ringtone.kg_hash).setSource(Ringtone.getRingSource(ringtone))
                                .setName(simpleRingtone.getName()).setFo(ringtone.fo).setCategory("铃声").setRingId(simpleRingtone.getId() + "")
                                .setPosition("铃声详情页菜单").setContentType("音频").setState(state));
                        ringtone.setIsCollect(simpleRingtone.isCollect());
                        // Posting to the view runs the update on the main thread, whichever thread
                        // delivers the callback. The count is shown plainly here, without the W
                        // format.
                        collectButton.post(new Runnable() {
                            @Override
                            public void run() {
                                collectButton.setSelected(ringtone.isCollect());
                                collectButton.setText(ringtone.collect + "");
                            }
                        });
                    }
                });
            }
        });
        // Stacks the comment page on the activity straight after binding, with the same arguments
        // the comment click uses.
        if (showMessage) {
            RingtoneDetailCommentFragment commentFragment = RingtoneDetailCommentFragment.newInstance(ringtone.getDiy_user_id(),
                    ringtone, commentTag);
            commentFragment.setParentFragment(this);
            ((RingtoneDetailActivity) activity).addFragment(commentFragment, true);
        }
    }

    /**
     * DIY ringtones hide the singer row. Non-DIY ones show it only when the singer text is
     * non-empty and is not the literal "null". tone_quality 1 adds an HQ label, 2 adds an SQ
     * label, and category 2 adds the serial label. A separator appears only when HQ and serial are
     * both shown.
     */
    private void bindSingerAndLabels() {
        View singerLayout = rootView.findViewById(R.id.ringtone_singer_rl);
        TextView diyText = (TextView) rootView.findViewById(R.id.ring_label_diy);
        TextView singerText = (TextView) rootView.findViewById(R.id.ringtone_singer);
        View hqLyout = rootView.findViewById(R.id.ringtone_label_hq);
        TextView hqText = (TextView) rootView.findViewById(R.id.ring_label_hqq);
        View serialLayout = rootView.findViewById(R.id.ringtone_label_serial);
        TextView timeText = (TextView) rootView.findViewById(R.id.ringtone_playtime);
        TextView moreText = (TextView) this.rootView.findViewById(R.id.ringtone_more);

        timeText.setText(ringtone.getDuration() + "秒");
        if (ringtone.getSubtype() > 0) {
            singerLayout.setVisibility(View.GONE);
            if (ringtone.category != 2) {
                diyText.setVisibility(View.VISIBLE);
            }
        } else {
            diyText.setVisibility(View.GONE);
            singerLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(ringtone.getSinger()) && !TextUtils.equals(ringtone.getSinger(), "null")) {
                singerLayout.setVisibility(View.VISIBLE);
                singerText.setText(ringtone.getSinger());
            } else {
                singerLayout.setVisibility(View.GONE);
            }
        }

        // DIY ringtones of category 2 skip the DIY label in the first branch and do not get it
        // here either, because the serial branch is taken first.
        if (ringtone.tone_quality == 1 || ringtone.tone_quality == 2 || ringtone.category == 2) {
            if (ringtone.tone_quality == 1) {
                hqLyout.setVisibility(View.VISIBLE);
                hqText.setText("HQ");
                hqLyout.setBackgroundResource(R.drawable.shape_ringtone_detail_hq_label_bg);


            } else if (ringtone.tone_quality == 2) {
                hqLyout.setVisibility(View.VISIBLE);
                hqLyout.setBackgroundResource(R.drawable.shape_ringtone_detail_sq_label_bg);
                hqText.setText("SQ");
            }
            if (ringtone.category == 2) {
                serialLayout.setVisibility(View.VISIBLE);
            } else if (ringtone.getSubtype() > 0) {
                diyText.setVisibility(View.VISIBLE);
            }

            if (ringtone.tone_quality == 1 && ringtone.category == 2) {
                rootView.findViewById(R.id.ringtone_label_separate).setVisibility(View.VISIBLE);
            }
        }
        // Opens the lazily built more dialog, then reports the click with the current ringtone.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.AUDIO_DETAIL_MORE_CLICK)
                        .setHash(ringtone.kg_hash).setMixId(ringtone.mixId).setName(ringtone.getName()).setSource(Ringtone.getRingSource(ringtone)).setContentType("音频"));
            }
        });

        // Opens the singer page by singer name. The row is hidden for DIY ringtones and for a
        // missing singer.
        singerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openSingerHomePage(activity,
                        ringtone.getSinger(), false);
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.AUDIO_DETAIL_VISIT_SINGER_CLICK)
                        .setHash(ringtone.kg_hash).setMixId(ringtone.mixId).setName(ringtone.getName()).setSinger(ringtone.getSinger()).setSource(Ringtone.getRingSource(ringtone)).setContentType("音频"));
            }
        });
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
    }

    //取得该铃声的详情
    private void loadRingtoneDetail() {
        // DIY ringtones use the DIY detail URL and others use the ring detail URL, both with
        // ring_id as the query. A successful response replaces the ringtone field and then binds
        // every detail view. A failure only hides the loading views and passes the error code on.
        if (ringtone == null || TextUtils.isEmpty(ringtone.getId()))
            return;

        Hashtable table = new Hashtable();
        table.put("ring_id", ringtone.getId() + "");
        String path = "";
        if (ringtone.getSubtype() > 0) {
            path = RingUrls.userDiyDetail + RingApi.getInstance().buildQuery(table);
        } else {
            path = RingUrls.userRingDetail + RingApi.getInstance().buildQuery(table);
        }
        NetInit.enqueue(NetApi.get(path, new ComCallback() {
            @Override
            public void onFailure(String errMsg, final int errNumber) {
                // The loading view is hidden but the header stays invisible, so a failed detail
                // load leaves the header area blank.
                hideLoading();
                headLoadingView.setVisibility(View.GONE);
                //错误码处理
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorHandler.handleError(errNumber);
                    }
                });
            }

            @Override
            public void onResponse(String responseData) {
                try {
                    if (!TextUtils.isEmpty(responseData)) {
                        RingBackMusicRespone outmodel = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(responseData,
                                new TypeToken<RingBackMusicRespone<RingtoneDetail>>() {
                                }.getType());
                        //返回的json数据做非空处理避免crash
                        if (outmodel != null && outmodel.getResponse() != null) {
                            RingtoneDetail responseModel = (RingtoneDetail) outmodel.getResponse();
                            if (responseModel != null && responseModel.ring_info != null) {
                                // From here on, every listener and later request callback sees the
                                // converted object, and the DIY user id from it becomes userId.
                                ringtone = RankInfo.toRintone(responseModel.ring_info);
                                userId = ringtone.getDiy_user_id();
                                setTitle(ringtone.getSong());
                                bindRingtoneViews();

                                noNetView.setVisibility(View.GONE);
                                headLoadingView.setVisibility(View.GONE);
                                headView.setVisibility(View.VISIBLE);
                                // An unshareable ringtone shows the no-data image and hides
                                // sharing. diy_flag 2 and -1 set their own messages, and any other
                                // value leaves the existing text.
                                if (ShareManager.isRingtoneShareable(ringtone)) {
                                    noDataImage.setVisibility(View.GONE);
                                    setRightVisible(true);
                                } else {
                                    noDataImage.setVisibility(View.VISIBLE);
                                    if (ringtone.getDiy_flag() == 2) {
                                        noDataInfo.setText("该作品已下架");
                                    } else if (ringtone.getDiy_flag() == -1) {
                                        noDataInfo.setText("该作品已删除");
                                    }
                                    setRightVisible(false);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }));
    }

    //加载最新的 DIY 作品列表
    private void loadDiyRings() {
        // Asks for up to nine of the newest DIY works. Only the guard uses the ringtone; the query
        // carries just page_size. Results are appended to diyRingList.
        if (ringtone == null || TextUtils.isEmpty(ringtone.getId()))
            return;

        Hashtable table = new Hashtable();
        table.put("page_size", "9");
        NetInit.enqueue(NetApi.get(RingUrls.userDiyNewList + RingApi.getInstance().buildQuery(table),
                new ComCallback() {
                    @Override
                    public void onFailure(String errMsg, final int errNumber) {
                        hideLoading();
                        //错误码处理
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ErrorHandler.handleError(errNumber);
                            }
                        });
                    }

                    @Override
                    public void onResponse(String responseData) {
                        try {
                            if (!TextUtils.isEmpty(responseData)) {
                                RingBackMusicRespone outmodel = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(responseData,
                                        new TypeToken<RingBackMusicRespone<RingtoneDetail>>() {
                                        }.getType());
                                //返回的json数据做非空处理避免crash
                                if (outmodel != null && outmodel.getResponse() != null) {
                                    RingtoneDetail responseModel = (RingtoneDetail) outmodel.getResponse();
                                    if (responseModel != null && responseModel.diy_ring_list != null) {
                                        diyRingList.addAll(responseModel.diy_ring_list);
                                        diyAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            // This check sits outside the parsing branch, so an empty response
                            // body also hides the DIY section and its divider when nothing has
                            // been loaded.
                            if (diyRingList.size() <= 0) {
                                diyLayout.setVisibility(View.GONE);
                                diyLine.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }));
    }

    /**
     * Asks for the first page of up to eight liking users of this ring. A positive total replaces
     * the shared praiseUsers list and shows the bar, and a zero total hides it. A response without
     * a list changes nothing.
     */
    private void loadPraiseUsers() {
        if (ringtone == null || TextUtils.isEmpty(ringtone.getId()))
            return;

        Hashtable table = new Hashtable();
        table.put("page_size", "8");
        table.put("page_index", "0");
        table.put("ring_id", ringtone.getId() + "");
        NetInit.enqueue(NetApi.get(RingUrls.userThumbUserList + RingApi.getInstance().buildQuery(table),
                new ComCallback() {
                    @Override
                    public void onFailure(String errMsg, final int errNumber) {
                        hideLoading();
                        //错误码处理
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ErrorHandler.handleError(errNumber);
                            }
                        });
                    }

                    @Override
                    public void onResponse(String responseData) {
                        try {
                            if (!TextUtils.isEmpty(responseData)) {
                                RingBackMusicRespone outmodel = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(responseData,
                                        new TypeToken<RingBackMusicRespone<User>>() {
                                        }.getType());
                                //返回的json数据做非空处理避免crash
                                if (outmodel != null && outmodel.getResponse() != null) {
                                    User responseModel = (User) outmodel.getResponse();
                                    if (responseModel != null && responseModel.list != null) {
                                        praiseCount = responseModel.count;
                                        if (praiseCount > 0) {
                                            praiseAllLayout.setVisibility(View.VISIBLE);
                                            praiseUsers.clear();
                                            // subList(0, 7) copies indices 0 to 6, so a response
                                            // with more than eight users yields seven entries.
                                            // Eight or fewer are copied whole.
                                            if (responseModel.list.size() > 8) {//只显示8个
                                                praiseUsers.addAll(responseModel.list.subList(0, 7));
                                            } else {
                                                praiseUsers.addAll(responseModel.list);
                                            }
                                            // The span is the number of users kept, at least one
                                            // here, because praiseCount > 0 came with a list. An
                                            // empty list while the count is positive would give a
                                            // span of zero.
                                            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, praiseUsers.size());
                                            praiseRecyclerView.setLayoutManager(gridLayoutManager);
                                            praiseAdapter.notifyDataSetChanged();
                                            // The total uses the server count, so the text can
                                            // exceed the number of avatars, for example eight
                                            // avatars and "等1.2W人点赞" when formatCount renders that
                                            // count as 1.2W.
                                            praiseMoreText.setText("等" +  AppUtil.formatCount(praiseCount) + "人点赞");
                                        } else {
                                            praiseAllLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }


    /**
     * 加载该铃声的拥有者列表
     */
    public void loadOwnerList() {
        // Uses the camel-case "ringId" parameter, unlike the other requests. The owner list is fed
        // to the scrolling view only when it is non-empty, and a failure only reports the error
        // code.
        if (ringtone == null || TextUtils.isEmpty(ringtone.getId()))
            return;

        Hashtable table = new Hashtable();
        table.put("ringId", ringtone.getId() + "");
        NetInit.enqueue(NetApi.get(RingUrls.ringOwner + RingApi.getInstance().buildQuery(table),
                new ComCallback() {
                    @Override
                    public void onFailure(String errMsg, final int errNumber) {
                        //错误码处理
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ErrorHandler.handleError(errNumber);
                            }
                        });
                    }

                    @Override
                    public void onResponse(String responseData) {
                        try {
                            if (!TextUtils.isEmpty(responseData)) {
                                RingBackMusicRespone outmodel = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(responseData,
                                        new TypeToken<RingBackMusicRespone<FeeUserList>>() {
                                        }.getType());
                                //返回的json数据做非空处理避免crash
                                if (outmodel != null && outmodel.getResponse() != null) {
                                    FeeUserList responseModel = (FeeUserList) outmodel.getResponse();
                                    if (responseModel.owner_list != null && responseModel.owner_list.size() > 0) {
                                        ownerListView.setData(responseModel.owner_list);
                                        ownerListView.startScrolling();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }

    @Override
    protected void onWorkerMessage(Message message) {

    }

    @Override
    protected void onMessage(Message message) {

    }

    /**
     * The merge button pauses playback before navigating, and any exception from navigation is
     * printed rather than thrown. The retry overlay reloads only when the network is back, and it
     * stays visible until a successful detail response hides it.
     */
    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {
            case R.id.ring_community_open_serial:
                StatisticsUtil.onEvent(KGRingApplication.getContext(), "V420_detail_page_merge_click");
                PlaybackServiceUtil.pausePlayback();
                try {
                    if (ringtone != null) {
                        PageNavigator.buyAndMakeRingtone(activity, ringtone);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.detail_no_net:
                Context context = getContext();
                if (NetworkUtils.isNetworkAvailable(context)) {
                    loadData();
                } else {
                    ToastUtil.showToast(context, getString(R.string.no_net));
                }
                break;
        }
    }

    /**
     * Does nothing more if onPause already ran the teardown while the activity was finishing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        notifyRingtoneClosed();
    }

    /**
     * Events 20 and 67 carry a Ringtone payload. Only one with the same id as this page's ringtone
     * copies its set count across and refreshes the header; the local variable shadows the field.
     * Every other event value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            case 20:
            case 67:
                //如果是使用铃声，刷新数据
                Ringtone ringtone = (Ringtone) event.payload;
                if (this.ringtone.getId() != null && this.ringtone.getId().equals(ringtone.getId())) {
                    this.ringtone.settingtimes = ringtone.settingtimes;
                    if (headerHolder != null) {
                        headerHolder.updateSetRingCount(this.ringtone);
                    }
                }
                break;
            default:
                break;
        }

    }


    /**
     * The horizontal DIY list is the view the scrollable container treats as this page's scrolling
     * content.
     */
    @Override
    public View getScrollableView() {
        return messageRecyclerView;
    }

    /**
     * Screen height changes with orientation, so the 80% top margin of the merge button is
     * recomputed. Its click listener is set again to this fragment.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (openSerialView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) openSerialView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = (int) (DensityUtils.getScreenHeight(getContext()) * 0.8);
                openSerialView.setLayoutParams(layoutParams);
                openSerialView.setOnClickListener(this);
            }
        }
    }

    /**
     * Posts event 66 with the current ringtone, stops receiving events and pops the path pushed in
     * initData. The released flag keeps repeated calls from posting or popping twice.
     */
    private void notifyRingtoneClosed() {
        if (!released) {
            EventData eventData = new EventData(66);
            eventData.payload = this.ringtone;
            EventHelper.postEvent(eventData);


            EventHelper.unregister(this);
            PathStack.getInstance().pop();
            released = true;
        }
    }

    /**
     * A finishing activity triggers the teardown here, before destruction, so the close event goes
     * out while the page is being left.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (activity != null && activity.isFinishing()) {
            notifyRingtoneClosed();
        }
    }

    /**
     * Re-renders the comment counter from the current ringtone.comment. It does nothing until the
     * detail response has built the header.
     */
    public void refreshCommentCount() {
        if (ringtone != null && headerHolder != null && headerHolder.messageView != null) {
            if (ringtone.comment == 0) {
                headerHolder.messageView.setText("评论");
            } else {
                headerHolder.messageView.setText(AppUtil.formatCount(ringtone.comment));
            }
        }
    }

}
