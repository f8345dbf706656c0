/*
 * Shows the search landing page: a banner, hot-word tags, the saved search history and a
 * three-column grid of recommended videos. initData reads the arguments, registers for events and
 * starts three loads: the banner request (handled inline), the hot-word request (answered through
 * this fragment's own onSuccess/onError under code 769) and the video fetch. Each hot-word result,
 * or the cached copy on failure, fills the tag layout and then triggers refreshHistory, which
 * rebuilds searchHistory and the history tags from the database. Tapping any tag passes its text
 * to the host SearchActivity's search and hides the keyboard. A non-null outCallUser makes video
 * taps open the out-call setter instead of the detail list.
 */
package com.zaltatro.android.ringtone.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.dialog.AskDialog;
import com.zaltatro.android.ringtone.firstpage.recommend.BannerHolder;
import com.zaltatro.android.ringtone.http.api.BasicRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.BannerListItem;
import com.zaltatro.android.ringtone.model.Hotword;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.RingtoneSearchBean;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.entity.OutCallUser;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.DeviceUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.view.FlowLayout;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFragment extends ShowLoadingTitleBarFragment implements AdapterView.OnItemClickListener, HttpRequestHelper.ResponseListener<String>, ItemClickCallback {

    /**
     * Read from the arguments; when true, requestRecommend shows a loading indicator before
     * issuing the hot-word request.
     */
    boolean showLoading;

    SearchActivity searchActivity;
    /**
     * In-memory copy of the stored history; refreshHistory clears and reloads it, and the clear
     * and delete handlers shrink it alongside the database.
     */
    ArrayList<RingtoneSearchBean> searchHistory;
    private FlowLayout historyFlowLayout;
    private FlowLayout hotWordFlowLayout;
    private TextView historyTitle;
    private View historyLayout;
    private ConvenientBanner<BannerListItem> banner;
    private View arrowsDown;
    private BasicRequests recommendRequest;
    private BasicRequests searchRequest;
    private boolean requesting = false;
    /**
     * Backing list handed to the banner; setBanners clears and refills it, and the page-change
     * callback indexes into it by position.
     */
    private ArrayList<BannerListItem> bannerItems = new ArrayList<>();
    private View clearHistoryButton;
    private RecyclerView recommendVideoList;
    private VideoSearchAdapter videoAdapter;

    /**
     * Null unless passed to newInstance; when set, a video tap opens the out-call setter for this
     * user instead of the detail list.
     */
    private OutCallUser outCallUser;

    /**
     * 新建一个实例
     *
     * @param showLoading 首次显示时是否加载显示loading
     */
    public static SearchFragment newInstance(boolean showLoading, OutCallUser outCallUser) {
        // Values go into the arguments bundle rather than fields so Android restores them if the
        // fragment is recreated; readArguments reads them back in initData.
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_loading", showLoading);
        args.putParcelable("out_call_user_data", outCallUser);
        fragment.setArguments(args);
        return fragment;
    }

    public SearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ringtone_search, container,
                false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 初始化视图控件
     */
    @Override
    protected void initViews(View rootView) {
        historyFlowLayout = rootView.findViewById(R.id.search_his_tg);
        // History starts collapsed to two lines; the arrow handler in bindListeners toggles
        // between 2 and 4.
        historyFlowLayout.setMaxLine(2);
        hotWordFlowLayout = rootView.findViewById(R.id.search_label_tg);
        historyTitle = rootView.findViewById(R.id.search_history_tv);
        historyLayout = rootView.findViewById(R.id.search_history_ll);
        // The "more" button posts event 114 and then closes the host activity.
        rootView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.postEvent(new EventData(114));
                hostActivity.finish();
            }
        });
        banner = rootView.findViewById(R.id.search_banner);
        arrowsDown = rootView.findViewById(R.id.search_arrows_down);
        historyFlowLayout.setSpreadView(arrowsDown);
        clearHistoryButton = rootView.findViewById(R.id.search_history_clear);
        recommendVideoList = rootView.findViewById(R.id.recommend_video);
        // Recommended videos are laid out three per row.
        recommendVideoList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        videoAdapter = new VideoSearchAdapter(new ArrayList<VideoShow>(), new VideoSearchAdapter.VideoClickListener() {
            @Override
            public void onItemClick(View view, int pos) {

                FragmentActivity activity = getActivity();
                // A tap may arrive after the fragment is detached or while its activity is
                // closing; either case returns without navigating.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if(outCallUser == null) {
                    String url;
                    int startPage;
                    String categoaryId;
                    // The detail list receives the adapter's current videos, the tapped position,
                    // the recommend-page URL with plat=3, start page 0 and an empty category id.
                    url = RingUrls.ringShowVideoRecommendPage + "?plat=3";
                    startPage = 0;
                    categoaryId = "";

                    PageNavigator.openVideoDetailList(activity, videoAdapter.getVideos(), url, pos,
                            startPage, categoaryId);
                }else{
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CALL_VIDEO_SELECT_CLICK).setFromSource(""));
                    // The out-call branch reports a select click, then opens the setter with only
                    // the tapped video and the stored user.
                    PageNavigator.openVideoSetPageForOutCall(activity, videoAdapter.getVideos().get(pos), outCallUser, "\u6211\u7684-\u6536\u5230\u7684\u53bb\u7535");

                }
            }
        });
        recommendVideoList.setAdapter(videoAdapter);
    }

    /**
     * 新建Fragment实例时传进来的参数
     */

    private void readArguments() {
        // With no bundle, showLoading stays false and outCallUser stays null, so the normal
        // video-detail path is used.
        Bundle bundle = getArguments();
        if (bundle != null) {
            showLoading = bundle.getBoolean("show_loading");
            outCallUser = bundle.getParcelable("out_call_user_data");
        }
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        super.initData();

        // Must run before requestRecommend below, which reads showLoading.
        readArguments();
        // Paired with EventHelper.unregister in onDestroy; onEventMainThread receives events only
        // while registered.
        EventHelper.register(this);
        // The cast requires the host to be a SearchActivity; any other host throws
        // ClassCastException here.
        searchActivity = (SearchActivity) hostActivity;
        searchRequest = new BasicRequests("search");
        // Banner request: only the first group's bgInfo list is used; a missing response, group or
        // empty list hides the banner, otherwise setBanners shows it.
        searchRequest.requestBackgrounds("4", "14", new HttpRequestHelper.ResponseListener<String>() {
            @Override
            public void onSuccess(String result, HttpError error) {
                try {
                    RingBackMusicRespone<BannerListItem.BannerGroupInfos> respone = HttpRequestHelper.fromJsonType(result, new TypeToken<RingBackMusicRespone<BannerListItem.BannerGroupInfos>>() {}.getType());
                    if (respone != null && respone.getResponse() != null) {
                        BannerListItem.BannerGroupInfos response = respone.getResponse();
                        if (response != null && response.getBannerGroupInfo() != null && response.getBannerGroupInfo().get(0).getBgInfo() != null && response.getBannerGroupInfo().get(0).getBgInfo().size() > 0) {
                            setBanners(response.getBannerGroupInfo().get(0).getBgInfo());
                        } else {
                            banner.setVisibility(View.GONE);
                        }
                    } else {
                        banner.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Parse failures are only printed; the banner keeps whatever visibility it
                    // already had.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int httpStatus, String errContent, HttpError error) {
                // Any network failure hides the banner.
                banner.setVisibility(View.GONE);
            }
        }, new HttpError(771));
        // This request object carries the hot-word call issued by requestRecommend.
        recommendRequest = (BasicRequests) getHttpManager().createRequest(3);
        searchHistory = new ArrayList<RingtoneSearchBean>();
        requesting = false;
        // searchHistory was just created empty, so this condition holds and the hot-word request
        // is sent on each initData call.
        if (searchHistory.size() <= 0)
            requestRecommend();

        // The video fetch runs independently of the hot-word and banner requests.
        loadRecommendVideos();

    }

    private void loadRecommendVideos() {
        // On error nothing happens, so the grid keeps the empty list it was built with.
        SearchApi.fetchVideoShows(new LoadCallback<List<VideoShow>>() {
            @Override
            public void onSuccess(List<VideoShow> shows) {
                videoAdapter.setVideos(shows);
            }

            @Override
            public void onError(String msg, int httpStatus) {

            }
        });
    }

    /**
     * 初始化监听器
     */
    @Override
    protected void bindListeners() {
        super.bindListeners();

        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            // The dialog is built on the first click and reused afterwards.
            private AskDialog dialog;

            @Override
            public void onClick(View v) {
                if(dialog == null){
                    dialog = new AskDialog(hostActivity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            switch (v.getId()) {
                                case R.id.ringtone_common_dialog_btn_ok:
                                    // The database, the in-memory list and the views are all
                                    // cleared so that a later refreshHistory has nothing to show.
                                    RingtoneDao.clearSearchHistory(hostActivity);
                                    searchHistory.clear();
                                    clearHistoryButton.setVisibility(View.GONE);
                                    historyLayout.setVisibility(View.GONE);
                                    historyFlowLayout.removeAllViews();
                                    StatisticsUtil.onEvent(hostActivity, "V350_search_allclean");
                                    break;
                                default:
                                    break;
                            }

                            // Both the OK button and any other button close the dialog.
                            dialog.dismiss();
                        }
                    },"");
                    dialog.setOkText("");
                    dialog.setCancelText("");
                }
                dialog.show();
            }
        });
        arrowsDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the history between 2 and 4 lines; expanding rotates the arrow 180
                // degrees, collapsing turns it back to 0.
                if (historyFlowLayout.getMaxLine() == 2) {
                    historyFlowLayout.setMaxLine(4);
                    arrowsDown.setRotation(180);
                } else {
                    historyFlowLayout.setMaxLine(2);
                    arrowsDown.setRotation(0);
                }
            }
        });
    }

    @Override
    public void onSuccess(String result, HttpError error) {
        hideLoading();
        // Loading is hidden for every code, but only the hot-word request (769) is handled.
        switch (error.code) {
            case 769:
                parseHotwords(result);
                // The raw response is saved so onError can rebuild the tags from it when a later
                // request fails.
                CommonPrefs.saveString(hostActivity, "search_recommend", result);
                // History is rebuilt after the hot words so both sections are filled once the
                // request completes.
                refreshHistory();
                break;
            default:
                break;
        }
    }

    private void parseHotwords(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                RingBackMusicRespone<Hotword> respone = HttpRequestHelper.fromJsonType(result, new TypeToken<RingBackMusicRespone<Hotword>>() {
                }.getType());
                if (respone != null && respone.getResponse() != null) {
                    Hotword response = respone.getResponse();
                    // At most 15 hot words are shown: 20 words yield the first 15, 12 words yield
                    // all 12.
                    if (response.getHotword().size() >= 15)
                        fillFlowLayout(response.getHotword().subList(0, 15), false);
                    else
                        fillFlowLayout(response.getHotword(), false);
                }
            }
        } catch (IllegalStateException | JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any parse failure is printed and leaves the hot-word layout untouched.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int httpStatus, String errContent, HttpError error) {
        hideLoading();
        switch (error.code) {
            case 769:
                try {
                    // Fallback: rebuild the tags from the last successful response, if one was
                    // cached.
                    String history = CommonPrefs.getString(hostActivity, "search_recommend");
                    if (!TextUtils.isEmpty(history)) {
                        parseHotwords(history);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                refreshHistory();
                // History is refreshed even on failure, so local history still shows without a
                // network.
                ErrorHandler.handleStatus(httpStatus);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only rows containing this text view trigger a search; other rows are ignored.
        TextView textView = view.findViewById(R.id.classify_search_item_txt);
        if (textView != null) {
            searchActivity.search(textView.getText().toString(), false);
            // The keyboard is hidden only when the input method reports itself active.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(hotWordFlowLayout.getApplicationWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onMessage(Message msg) {
    }

    private void refreshHistory() {
        // Clearing first makes repeated calls reload the list instead of appending duplicates.
        searchHistory.clear();
        ScreenUtils.refresh(hostActivity);
        searchHistory.addAll(getSearchHistory());

        if (searchHistory.size() > 0) {
            ArrayList<String> nameList = new ArrayList<>();
            for (RingtoneSearchBean ringtoneSearchBean : searchHistory) {
                nameList.add(ringtoneSearchBean.getSearch_name());
            }
            // History names reuse fillFlowLayout with history=true, so they share the tag click
            // handler and search just like hot words.
            fillFlowLayout(nameList, true);
            clearHistoryButton.setVisibility(View.VISIBLE);
            historyTitle.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
            clearHistoryButton.setVisibility(View.GONE);
        }
    }

    public ArrayList<RingtoneSearchBean> getSearchHistory() {
        // Reads the database on every call; refreshHistory copies the result into searchHistory.
        return RingtoneDao.listSearchHistory(hostActivity);
    }

    private void requestRecommend() {
        // The loading indicator appears only when the fragment was created with showLoading true.
        if (showLoading)
            showLoading("", true);
        // This fragment is the listener, and code 769 routes the result to the hot-word branch of
        // onSuccess/onError.
        recommendRequest.requestHotWords(this, new HttpError(769));
    }

    /**
     * Shared by every history and hot-word tag; each tag's view tag holds its text, set in
     * fillFlowLayout.
     */
    View.OnClickListener hotTagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            StatisticsUtil.onEvent(hostActivity, "V350_search_hot_click");
            searchActivity.search((String) v.getTag(), false);

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
               imm.hideSoftInputFromWindow(hotWordFlowLayout.getApplicationWindowToken(), 0);

            }
        }
    };

    @Override
    public void onItemClick(View view, Object data) {
        // Only the delete button is handled, and it expects the item's RingtoneSearchBean as data.
        switch (view.getId()) {
            case R.id.classify_search_item_delete:
                RingtoneSearchBean ringtoneSearchBean = (RingtoneSearchBean) data;
                // The memory list removes by the bean's equality, while the database row is
                // deleted by search name.
                searchHistory.remove(ringtoneSearchBean);
                RingtoneDao.deleteSearchHistory(hostActivity, ringtoneSearchBean.getSearch_name());
                StatisticsUtil.onEvent(hostActivity, "V350_search_singleclean");
                // Removing the last entry hides the history section and its clear button.
                if (searchHistory.size() <= 0) {
                    clearHistoryButton.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads history from the database each time the fragment becomes visible again.
        if (!hidden) {
            refreshHistory();
        }
    }

    /**
     * @param nameList
     * @param history  true 历史记录；false：热门搜索词
     */
    private void fillFlowLayout(List<String> nameList, boolean history) {
        FlowLayout flowLayout;
        if (history) {
            flowLayout = historyFlowLayout;
        } else {
            flowLayout = hotWordFlowLayout;
        }
        Context mContext = hostActivity;
        // A null layout means initViews has not run yet, so nothing is added.
        if (flowLayout != null) {
            flowLayout.removeAllViews();
            // An empty list hides the layout; old tags were already removed above.
            if (nameList.size() <= 0) {
                flowLayout.setVisibility(View.GONE);
            } else {
                flowLayout.setVisibility(View.VISIBLE);
                // Sizes are converted from dp to px once; the text size is then applied in px
                // units so it isn't scaled a second time.
                int paddingHori = DeviceUtil.dpToPx(mContext, 10f);
                int paddingVer = DeviceUtil.dpToPx(mContext, 5f);
                int textSize = DeviceUtil.dpToPx(mContext, 14f);
                // Hot-word tags keep -1 as their text color; only history tags load a resource
                // color.
                int textColor = -1;
                if (history) {
                    textColor = mContext.getResources().getColor(R.color.first_tab_recommed_text_color);
                }

                for (int i = 0, size = nameList.size(); i < size; i++) {
                    TextView item = new TextView(mContext);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = DeviceUtil.dpToPx(mContext, 2.5f);
                    params.bottomMargin = DeviceUtil.dpToPx(mContext, 2.5f);

                    // Only a left margin is set, so tags on a line are spaced 10dp apart with no
                    // right gap.
                    params.leftMargin = DeviceUtil.dpToPx(mContext, 10f);

                    item.setText(nameList.get(i));
                    item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    item.setLayoutParams(params);
                    item.setClickable(true);
                    item.setIncludeFontPadding(false);
                    item.setTextColor(textColor);
                    // The text is also stored as the view tag because hotTagClickListener reads
                    // the tag, not the text.
                    item.setTag(nameList.get(i));
                    // Long terms stay on one line and are cut off with an ellipsis at the end.
                    item.setSingleLine(true);
                    item.setEllipsize(TextUtils.TruncateAt.END);
                    item.setOnClickListener(hotTagClickListener);
                    item.setPadding(paddingHori, paddingVer, paddingHori, paddingVer);
                    // History and hot-word tags get different rounded background colors from the
                    // same drawable builder.
                    int color = history ? R.color.view_bg : R.color.bottom_bar_sel_text; //历史搜索的备选背景
                    color = mContext.getResources().getColor(color);
                    DeviceUtil.setBackground(item, DeviceUtil.createRoundedDrawable(mContext, color, color));
                    flowLayout.addView(item);
                }
            }
        }
    }

    public void setBanners(List<BannerListItem> data) {
        // The list is cleared and refilled in place; null or empty data leaves it empty and hides
        // the banner.
        bannerItems.clear();
        if (data != null && data.size() > 0)
            bannerItems.addAll(data);
        if (bannerItems != null && bannerItems.size() > 0) {
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }
        // Page dots and looping only with two or more items; a single item turns looping off; zero
        // items changes neither.
        if (bannerItems.size() > 1) {
            banner.setPageIndicator(new int[]{R.drawable.banner_boll_not_focus, R.drawable.banner_boll_focus});
            banner.setCanLoop(true);
        } else if (bannerItems.size() == 1) {
            banner.setCanLoop(false);
        }
        // Turning is stopped before the pages are replaced.
        if (banner.isTurning()) {
            banner.stopTurning();
        }

        // Each page gets a new BannerHolder whose source is set to an empty string.
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                BannerHolder holder = new BannerHolder<>();
                holder.setSource("");
                return holder;
            }
        }, bannerItems);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reports an exposure each time a page is selected, using the selected item's
                // getId.
                BannerListItem bannerListItem = bannerItems.get(position);

                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.SEARCH_BANNER_EXPOSURE).setStringVar1(String.valueOf(bannerListItem.getId())));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Reports the first item straight away, using getBannerId; callers only reach this with a
        // non-empty list.
        BannerListItem bannerListItem = bannerItems.get(0);

        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.SEARCH_BANNER_EXPOSURE).setStringVar1(String.valueOf(bannerListItem.getBannerId())));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        // Event 81 carries a VideoShow whose collect_status is copied onto every listed video with
        // the same video_id; event 112 closes the activity.
        switch (eventData.value) {
            case 81: {
                VideoShow video = (VideoShow) eventData.payload;
                for (VideoShow item: videoAdapter.getVideos()) {
                    if (video.video_id.equals(item.video_id)) {
                        item.collect_status = video.collect_status;
                    }
                }
                // The whole grid is redrawn because the loop may have changed any number of items.
                videoAdapter.notifyDataSetChanged();
            }
            break;
            case 112:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery registered in initData.
        EventHelper.unregister(this);
    }

}
