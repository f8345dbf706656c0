/*
 * Shows the coloring-ringtone center: a tabbed pager whose first tab is a recommendation page and
 * whose other tabs come from a category list fetched over HTTP. On first layout, and again
 * whenever the visibility hint changes, it checks the SIM setting, the phone-state permission,
 * guest status and the bound phone. It then shows an abnormal-SIM panel, a no-network panel, or
 * the tab area, and in the last case it starts the category request. The category response reaches
 * onSuccess, which tells results apart by the code carried in HttpError and rebuilds the pager.
 * Separately, a worker message merges the user's ordered ringtones into the shared application
 * list and de-duplicates it, and bus events retrigger that merge or refresh user state.
 */
package com.zaltatro.android.ringtone.crbt;

import android.Manifest;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.http.api.ContextRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ListRingtone;
import com.zaltatro.android.ringtone.model.OrderedColorRingtoneBean;
import com.zaltatro.android.ringtone.model.OrderedColorRingtoneResponse;
import com.zaltatro.android.ringtone.model.RecommenList;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RequestHeaders;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.common.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own HTTP listener, so each request it starts reports back to onSuccess or onError,
 * where the HttpError code decides which branch handles it.
 */
public class CrbtCentFragment extends ShowLoadingTitleBarFragment implements HttpRequestHelper.ResponseListener<String> {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView leftImage;
    private LinearLayout abnormalLayout;
    private RelativeLayout colorTabLayout;
    /**
     * Refreshed together with lastGuestState in refreshUserInfo, so the two describe the same
     * moment.
     */
    User.UserInfo userInfo;
    private boolean isGuest;
    /**
     * Tag placed in the HttpError by loadRecommendData; onSuccess rebuilds the pager for it, and
     * onError shows the no-network panel for it.
     */
    private final int rankRequestCode = 2001;
    /**
     * Responses with this tag are appended to the shared result list and then trigger the
     * loadResultWhat merge.
     */
    private final int userLibRequestCode = 2002;
    /**
     * Message what handled in onMessage; sent both on first load and from bus event 4.
     */
    private final int loadResultWhat = 11;
    /**
     * Starts as true but is overwritten by refreshUserInfo in initData; event 20 compares against
     * it to notice a change in guest state.
     */
    private boolean lastGuestState = true;
    /**
     * Set at the end of initViews; setUserVisibleHint does nothing before then, because the views
     * it touches would still be null.
     */
    private boolean viewCreated = false;

    private KGColorClassifyFragment colorClassifyFragment;
    /**
     * Page fragments in tab order: index 0 is the recommendation page and index i holds the
     * category at i - 1.
     */
    private List<Fragment> fragments;
    private int currentPage;
    private List<RecommenList.RankInfoList> categories;
    private ContextRequests requestHelper;
    private LinearLayout noInternetLayout;
    FragmentPagerAdapter pagerAdapter;
    boolean userVisible;
    /**
     * True once the category request has been started, so setUserVisibleHint does not request
     * again; the no-card-and-no-phone case in the layout check resets it to false.
     */
    boolean dataRequested = false;
    /**
     * When true, the back arrow is shown and the tab bar is shifted right; the flag is also passed
     * to every page fragment.
     */
    public boolean fromMsg = false;
    TextView abnormalSimText;

    /**
     * Stores the flag in the arguments bundle so it survives fragment recreation; readArguments
     * copies it back into the field during initData.
     */
    public static CrbtCentFragment newInstance(boolean fromMsg) {
        CrbtCentFragment crbtCentFragment = new CrbtCentFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromMsg", fromMsg);
        crbtCentFragment.setArguments(bundle);
        return crbtCentFragment;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (null != args) {
            fromMsg= args.getBoolean("fromMsg");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the view references are bound later in initViews.
        View view = inflater.inflate(R.layout.fragment_color_first, null);
        return view;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        abnormalLayout = (LinearLayout) view.findViewById(R.id.sim_abnormal_layout);
        colorTabLayout = (RelativeLayout) view.findViewById(R.id.color_tab);
        noInternetLayout = (LinearLayout) view.findViewById(R.id.no_internet_id);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.ring_title_bar);
        leftImage = (ImageView) view.findViewById(R.id.left_iv);
        abnormalSimText = (TextView) view.findViewById(R.id.color_sub_abnormal_sim_text);
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openSearchPage(hostActivity, false);
            }
        });
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });
        // Retry handler: it does nothing while offline. Once online, it repeats the back-arrow
        // setup with a 15dp margin (the layout check uses 40dp), starts the category request and
        // the ordered-list merge, and swaps the panels back to the tab area.
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtils.isNetworkAvailable(hostActivity)) {
                    if (fromMsg) {
                        leftImage.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
                        layoutParams.leftMargin = ScreenUtils.dpToPx(KGRingApplication.getMyApplication().getApplication(), 15.0F);
                        tabLayout.setLayoutParams(layoutParams);
                    } else {
                        leftImage.setVisibility(View.GONE);
                    }
                    loadRecommendData();
                    // The merge does not depend on categories, so it is queued without waiting for
                    // the category response.
                    sendEmptyWorkerMessage(loadResultWhat);
                    noInternetLayout.setVisibility(View.GONE);
                    abnormalLayout.setVisibility(View.GONE);
                    colorTabLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        viewCreated = true;
    }

    @Override
    protected void initData() {
        super.initData();
        EventHelper.register(this);
        refreshUserInfo();
        readArguments();
        requestHelper = (ContextRequests) getHttpManager().createRequest(2);
        fragments = new ArrayList<>();
        categories = new ArrayList<>();
        // Cached for the layout listener; setUserVisibleHint re-reads it before its own checks.
        isGuest = KGRingApplication.getMyApplication().isGuest();
        checkSimStateOnLayout();
    }

    /**
     * Defers the SIM and network checks until the window's next global layout, so they run once
     * the view hierarchy is laid out.
     */
    public void checkSimStateOnLayout() {
        hostActivity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so its body runs once even though global
                // layout callbacks fire repeatedly.
                hostActivity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The checks are ordered and the first match wins: missing permission with an
                // empty setting, then guest without a card, then a logged-in user with no phone
                // and no card, then the network. For example, a guest whose setting is "nonecard"
                // gets the resource text and no request.
                if (TextUtils.isEmpty(ImsiUtils.getSimSetting(getActivity())) && !PermissionChecker.hasPermissions(hostActivity, Manifest.permission.READ_PHONE_STATE)) {
                    showAbnormalLayout();
                    abnormalSimText.setText("请开启电话（手机识别码）权限");
                } else if (isGuest && ImsiUtils.getSimSetting(getActivity()).equals("nonecard")) {
                    showAbnormalLayout();
                    abnormalSimText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.not_card_show));
                } else if (!isGuest && TextUtils.isEmpty(KGRingApplication.getMyApplication().getUserData().phone) && ImsiUtils.getSimSetting(getActivity()).equals("nonecard")) {
                    showAbnormalLayout();
                    abnormalSimText.setText("请将帐号绑定手机号或插入手机卡");
                    // Cleared so a later setUserVisibleHint can still start the request once the
                    // situation changes.
                    dataRequested = false;
                } else {
                    if (!ToolUtils.isNetworkAvailable(hostActivity)) {
                        showNoInternet();
                        // Returns before the back-arrow setup below, so while offline the arrow
                        // keeps its layout default.
                        return;
                    } else {
                        loadRecommendData();
                        sendEmptyWorkerMessage(loadResultWhat);
                        dataRequested = true;
                    }
                }
                if (fromMsg) {
                    leftImage.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
                    layoutParams.leftMargin = ScreenUtils.dpToPx(KGRingApplication.getMyApplication().getApplication(), 40.0F);
                    tabLayout.setLayoutParams(layoutParams);
                } else {
                    leftImage.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Rebuilds every page from categories: page 0 is a KGColorClassifyFragment, followed by one
     * CrbtComFragment per category. For example, 3 categories give 4 pages and 4 tabs.
     */
    private void setupViewPager() {
        try {
            fragments.clear();
            colorClassifyFragment = KGColorClassifyFragment.newInstance(0, fromMsg);
            fragments.add(colorClassifyFragment);
            for (int i = 1; i <= categories.size(); i++) {
                CrbtComFragment comFragment = CrbtComFragment.newInstance(String.valueOf(categories.get(i - 1).getCtId()), categories.get(i - 1).getCtName(), fromMsg);
                fragments.add(comFragment);
            }
            pagerAdapter = new FragmentsPagerAdapter(getChildFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
            // Keeps every page alive, since the limit equals the page count, so switching tabs
            // does not recreate fragments.
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
            // The adapter supplies no page titles, so the tabs created here are labelled by hand
            // just below.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.getTabAt(0).setText("推荐");
            // Tab i takes the name of the category at i - 1, matching the page order built above.
            for (int i = 1; i <= categories.size(); i++) {
                tabLayout.getTabAt(i).setText(categories.get(i - 1).getCtName());
            }
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Pops the previous tab's entry before pushing the new one, so swiping swaps
                    // the top of PathStack instead of growing it.
                    PathStack.getInstance().pop();
                    currentPage = position;
                    try {
                        if (position != 0) {
                            // Subtracting one from position skips the recommendation page, which
                            // has no category.
                            StatisticsUtil.onEventWithValue(hostActivity, "V360_coloring_click", categories.get(position - 1).getCtName());
                            PathStack.getInstance().push(categories.get(position - 1).getCtName());
                        } else {
                            PathStack.getInstance().push("推荐");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } catch (Exception e) {
            // Any failure while building is only printed, and the pager stays as far as it got.
            e.printStackTrace();
        }
    }

    @Override
    protected void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);
        onMessage(msg);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case loadResultWhat:
                // 联通卡且有 access_token 时获取已订购的彩铃
                String simSetting = ImsiUtils.getSimSetting(KGRingApplication.getMyApplication().getApplication());
                // Acts only when the setting equals "unc" (ignoring case) and a non-empty
                // access_token is stored; otherwise the message is ignored.
                if (simSetting.equalsIgnoreCase("unc") && !TextUtils.isEmpty(CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication(), "access_token"))) {
                    ColorRingtoneApi ringtoneApi = new ColorRingtoneApi();
                    // The result comes back as the return value rather than through a listener.
                    OrderedColorRingtoneResponse coloredRingList = ringtoneApi.getOrderedColorRingtones(KGRingApplication.getMyApplication().getApplication(), RequestHeaders.buildAuthHeader(KGRingApplication.getMyApplication().getApplication()));
                    // Entries are added only when the list is non-empty and isUseful reports true.
                    if (coloredRingList != null && coloredRingList.getList() != null && coloredRingList.getList().size() > 0 && coloredRingList.isUseful()) {
                        if (coloredRingList != null && coloredRingList.getList() != null && coloredRingList.getList().size() > 0) {
                            KGRingApplication.resultList.addAll(coloredRingList.getList());
                        }
                    }
                    // 需要去重
                    KGRingApplication.resultList.addAll(removeDuplicates(KGRingApplication.resultList));
                }
                break;
        }
    }

    /**
     * Keeps the first occurrence of each element in original order, compared with equals through
     * contains, which is quadratic in the list size. As a side effect it empties the input list,
     * so the caller must store the result.
     */
    public List<OrderedColorRingtoneBean> removeDuplicates(List<OrderedColorRingtoneBean> list) {
        List<OrderedColorRingtoneBean> newList = new ArrayList<OrderedColorRingtoneBean>();
        // 遍历list中的每个元素
        for (OrderedColorRingtoneBean element : list) {
            // 如果新List不包含该元素，则添加
            if (!newList.contains(element)) {
                newList.add(element);
            }
        }
        list.clear();
        // 返回去重后的List
        return newList;
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        switch (view.getId()) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the EventHelper.register call in initData.
        EventHelper.unregister(this);
    }


    /**
     * Value 4 requeues the ordered-list merge; value 20 refreshes user info only if guest state
     * differs from lastGuestState; other values are ignored.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(EventData entity) {
        switch (entity.value) {
            case 4:
                sendEmptyWorkerMessage(loadResultWhat);
                break;
            case 20:
                if (lastGuestState != KGRingApplication.getMyApplication().isGuest()) {
                    refreshUserInfo();
                }
                break;
        }
    }

    private void refreshUserInfo() {
        lastGuestState = KGRingApplication.getMyApplication().isGuest();
        userInfo = KGRingApplication.getMyApplication().getUserData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.logDebugTagged("frist", "onHiddenChanged :" + hidden);
    }

    @Override
    public void onSuccess(String response, HttpError error) {
        // The request code travels in the HttpError passed to requestPhoneStatus, so error.code identifies
        // which request this result belongs to.
        int code = error.code;
        // Loading is hidden before dispatch, so every outcome, including unknown codes, clears it.
        hideLoading();
        switch (code) {
            case rankRequestCode:
                if (response != null) {
                    RingBackMusicRespone<RecommenList> param = (RingBackMusicRespone<RecommenList>) HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<RecommenList>>() {
                    }.getType());
                    if (param != null && param.getResponse() != null) {
                        RecommenList rank = param.getResponse();
                        // Categories are cleared before the size check, so an empty or missing
                        // list leaves categories empty and the existing pager untouched.
                        categories.clear();
                        if (rank != null && rank.getCategoryList() != null && rank.getCategoryList().size() > 0) {
                            categories.addAll(rank.getCategoryList());
                            // The pager is built only while the host activity is alive, since it
                            // uses the child fragment manager.
                            if (hostActivity != null && !hostActivity.isFinishing()) {
                                setupViewPager();
                            }
                        }
                    }
                }
                break;
            case userLibRequestCode:
                Logger.logDebugTagged("mytest", "联通个人曲库-->" + response);
                RingBackMusicRespone<ListRingtone> ringBackMusicRespone = (RingBackMusicRespone<ListRingtone>) HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<ListRingtone>>() {
                }.getType());
                ListRingtone userRingBack = null;
                if (ringBackMusicRespone != null) {
                    userRingBack = ringBackMusicRespone.getResponse();
                }
                // Ring info is appended without de-duplication here; the merge triggered below
                // de-duplicates the shared list when its conditions hold.
                if (userRingBack != null && userRingBack.getRingInfo() != null && userRingBack.getRingInfo().size() > 0) {
                    KGRingApplication.resultList.addAll(userRingBack.getRingInfo());
                }
                // The merge is queued whether or not any ring info came back.
                sendEmptyWorkerMessage(loadResultWhat);
                break;
            default:
                break;
        }

    }

    @Override
    public void onError(int errorCode, String errorMessage, HttpError error) {
        // Only the category request's failure shows the no-network panel; other codes just hide
        // the loading indicator.
        hideLoading();
        switch (error.code) {
            case rankRequestCode:
                showNoInternet();
                break;
        }
    }


    /**
     * Marks the data as requested and shows loading; onSuccess or onError hides it again when the
     * tagged result arrives.
     */
    private void loadRecommendData() {
        dataRequested = true;
        showLoading("", true);
        HttpError error = new HttpError(rankRequestCode);
        // Location 4 of the CRBT index; the result comes back through onSuccess tagged with
        // rankRequestCode.
        requestHelper.requestDiyList(hostActivity, 4, this, error);
    }

    /**
     * The abnormal panel replaces the tab area; the no-network panel's visibility is left
     * unchanged here.
     */
    private void showAbnormalLayout() {
        colorTabLayout.setVisibility(View.GONE);
        abnormalLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the abnormal panel and the tab area, so only the retry panel remains.
     */
    private void showNoInternet() {
        noInternetLayout.setVisibility(View.VISIBLE);
        abnormalLayout.setVisibility(View.GONE);
        colorTabLayout.setVisibility(View.GONE);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (viewCreated) {
            isGuest = KGRingApplication.getMyApplication().isGuest();
            if (TextUtils.isEmpty(ImsiUtils.getSimSetting(getActivity())) && !PermissionChecker.hasPermissions(hostActivity, Manifest.permission.READ_PHONE_STATE)) {
                showAbnormalLayout();
                abnormalSimText.setText("请开启电话（手机识别码）权限");
            } else if (isGuest && ImsiUtils.getSimSetting(getActivity()).equals("nonecard")) {
                showAbnormalLayout();
                abnormalSimText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.not_card_show));
            } else if (!isGuest && TextUtils.isEmpty(KGRingApplication.getMyApplication().getUserData().phone) && ImsiUtils.getSimSetting(getActivity()).equals("nonecard")) {
                showAbnormalLayout();
                abnormalSimText.setText("请将帐号绑定手机号或插入手机卡");
            } else if (!dataRequested) {//没有请求过数据
                if (!ToolUtils.isNetworkAvailable(hostActivity)) {
                    showNoInternet();
                } else {
                    colorTabLayout.setVisibility(View.VISIBLE);
                    abnormalLayout.setVisibility(View.GONE);
                    loadRecommendData();
                    sendEmptyWorkerMessage(loadResultWhat);
                    dataRequested = true;
                    if (isVisibleToUser) {
                        //上报进入页面
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.COLOR_RING_PAGE_EXPOSURE));
                    }
                }
            } else {
                //上报进入页面
                if (isVisibleToUser) {
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.COLOR_RING_PAGE_EXPOSURE));
                }
            }
        }
    }

    /**
     * Pager adapter backed by the outer fragment list; getItem returns those existing instances
     * instead of creating new ones.
     */
    class FragmentsPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments = new ArrayList<Fragment>();

        public FragmentsPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            // Replaces the initializer list with the very list setupViewPager filled, so the
            // adapter and the outer field share one list.
            fragments = list;
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
