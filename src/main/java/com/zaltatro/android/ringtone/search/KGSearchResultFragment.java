/*
 * Shows search results for one query as tabs in a ViewPager, one child fragment per result kind.
 * The factory methods put the query, source flags and an optional out-call user into the
 * arguments, and onCreate reads them back. initData then builds the tab list from a stored
 * preference and from whether an out-call user exists. Where a page fragment is already attached
 * it is reused, and it is only created when none is found. The fragment registers on the event bus
 * when its view is created. It unregisters once, when the activity is finishing on pause or at
 * onDestroy.
 */
package com.zaltatro.android.ringtone.search;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.firstpage.SimpleFragmentPagerAdapter;
import com.zaltatro.android.ringtone.ringcommon.entity.OutCallUser;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KGSearchResultFragment extends ShowLoadingTitleBarFragment {
    public ViewPager viewPager;
    private TabLayout tabLayout;
    private SimpleFragmentPagerAdapter pagerAdapter;
    ArrayList<Fragment> fragments;
    private AllRingtoneFragment allRingtoneFragment;
    private ColorRingtoneFragment colorRingtoneFragment;
    private RingtoneFragment ringtoneFragment;
    private VideoSearchFragment videoSearchFragment;
    private DiyFragment diyFragment;
    /**
     * Query text handed to every child fragment and sent with each tab-exposure report; stays null
     * when no arguments were set.
     */
    private String searchText = null;
    /**
     * Set in initData from a preference; when true an extra page is inserted at position 1,
     * shifting the later pages up by one.
     */
    private boolean showAllTab = true;//判断是否要显示支持所有的选项卡
    String fromType;
    boolean fromKg;
    private OutCallUser outCallUser;
    /**
     * True only when an out-call user was passed in; the pager then holds just the video page.
     */
    private boolean isOutCall = false;
    /**
     * Guards unregisterAndReport so that the unregister and the path pop run at most once, even
     * though both onPause and onDestroy can call it.
     */
    private boolean unregistered = false;

    /**
     * Normal search entry point: passes a null out-call user, so initData builds the full tab set
     * rather than the video-only one.
     */
    public static KGSearchResultFragment newInstance(String str, boolean isfromKg,String fromKg) {
        return newInstance(str,isfromKg,fromKg,null);
    }

    /**
     * Stores all values in the arguments Bundle under fixed keys; loadArguments must read exactly
     * the same keys.
     */
    public static KGSearchResultFragment newInstance(String str, boolean isfromKg,String fromKg,OutCallUser mOutCallUser) {
        KGSearchResultFragment fragment = new KGSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ringtong_list_searchText", str);
        bundle.putBoolean("ringtone_from_kg", isfromKg);
        bundle.putString("fromType", fromKg);
        bundle.putParcelable("out_call_user_data",mOutCallUser);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_serach, container, false);
        EventHelper.register(this);
        return view;
    }

    @Override
    protected void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.first_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.first_sliding_tabs);
    }

    /**
     * With no arguments the fields keep their defaults: searchText and outCallUser null, fromKg
     * false.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            searchText = args.getString("ringtong_list_searchText");
            fromType = args.getString("fromType");
            fromKg = args.getBoolean("ringtone_from_kg");
            outCallUser = args.getParcelable("out_call_user_data");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        fragments = new ArrayList<>();
        String[] titles = null;
        // The preference defaults to 1 when unset, so the extra tab shows unless it is stored as 0
        // or any value other than 1. For example, a stored 2 takes the final else branch and hides
        // it.
        int actionAllSearch = CommonPrefs.getIntOrDefault(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), PrefKeys.actionAllSearchKey, 1);
        if (actionAllSearch == 0) {
            showAllTab = false;
        } else if (actionAllSearch == 1) {
            showAllTab = true;
        } else {
            showAllTab = false;
        }

        // Out-call mode is derived from the argument alone, so it has to be decided before any
        // page lookups below.
        isOutCall = outCallUser != null;
        if (!isOutCall) {
            // Page indices follow the tab order. With the extra tab it is video 0, all 1, colour
            // 2, ring 3, DIY 4. Without it, colour, ring and DIY move down to 1, 2 and 3.
            int FommentPosition = 0;
            videoSearchFragment = (VideoSearchFragment) getPageFragment(FommentPosition);
            FommentPosition++;
            if (showAllTab) {
                allRingtoneFragment = (AllRingtoneFragment) getPageFragment(FommentPosition);
                FommentPosition++;
            }
            colorRingtoneFragment = (ColorRingtoneFragment) getPageFragment(FommentPosition);
            FommentPosition++;
            ringtoneFragment = (RingtoneFragment) getPageFragment(FommentPosition);
            FommentPosition++;
            diyFragment = (DiyFragment) getPageFragment(FommentPosition);

            // Lookups return null on first creation, so each missing page is created with the
            // current query. Existing ones are kept so the pager does not end up with duplicate
            // attached fragments.
            if (colorRingtoneFragment == null) {
                colorRingtoneFragment = ColorRingtoneFragment.newInstance(searchText);
            }
            if (ringtoneFragment == null) {
                ringtoneFragment = RingtoneFragment.newInstance(searchText);
            }
            if (diyFragment == null) {
                diyFragment = DiyFragment.newInstance(searchText);
            }
            if (videoSearchFragment == null) {
                videoSearchFragment = VideoSearchFragment.newInstance(searchText);
            }

            if (showAllTab) {
                if (allRingtoneFragment == null) {
                    allRingtoneFragment = AllRingtoneFragment.newInstance(searchText, fromKg, fromType);
                }
            }
            // The chosen title array is applied by index below, so its entries must match the
            // order in which fragments are added.
            if (showAllTab) {
                titles = KGRingApplication.getMyApplication().getApplication().getResources().getStringArray(R.array.ringtone_search);

            } else {
                titles = KGRingApplication.getMyApplication().getApplication().getResources().getStringArray(R.array.ringtone_search2);
            }
            fragments.add(videoSearchFragment);
            if (showAllTab) {
                fragments.add(allRingtoneFragment);
            }

            fragments.add(colorRingtoneFragment);
            fragments.add(ringtoneFragment);
            fragments.add(diyFragment);
        } else {//外呼时仅需要视频
            int FommentPosition = 1;
            videoSearchFragment = (VideoSearchFragment) getPageFragment(FommentPosition);
            if (videoSearchFragment == null) {
                videoSearchFragment = VideoSearchFragment.newInstance(searchText, outCallUser);
            }

            // Out-call mode has a single page and a single title, so the title loop below runs
            // once.
            titles = new String[]{"视频"};
            fragments.add(videoSearchFragment);
        }

        pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), fragments);
        // viewPager comes from initViews, which must have run before initData or this line and
        // getPageFragment would fail on a null view.
        viewPager.setAdapter(pagerAdapter);
        if (!isOutCall) {
            if (showAllTab) {
                // With the extra tab there are five pages, and a limit of 4 keeps all of them
                // alive from any position. Without it there are four pages, and a limit of 3 does
                // the same.
                viewPager.setOffscreenPageLimit(4);
            } else {
                viewPager.setOffscreenPageLimit(3);
            }
        } else {
            viewPager.setOffscreenPageLimit(1);
        }
        // Tab labels are overwritten after setupWithViewPager so that the texts from the title
        // array replace whatever the adapter supplies.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pops the entry for the page being left before pushing the one for the new page,
                // so the path stack holds one search-tab entry at a time.
                PathStack.getInstance().pop();
                String title = "";
                if (!isOutCall){
                    if (showAllTab) {
                        // This position mapping mirrors the order used when filling the fragments
                        // list; changing one without the other would misname pages and mislabel
                        // events.
                        switch (position) {
                            case 0:
                                title = "视频";
                                PathStack.getInstance().push("视频");
                                break;
                            case 1:
                                title = "全部";
                                PathStack.getInstance().push("搜索-全部");
                                StatisticsUtil.onEvent(activity, "V401_search_all_click");
                                break;
                            case 2:
                                title = "彩铃";
                                PathStack.getInstance().push("搜索-彩铃");
                                StatisticsUtil.onEvent(activity, "V383_search_coloring_click");
                                break;
                            case 3:
                                title = "铃声";
                                PathStack.getInstance().push("搜索-铃声");
                                StatisticsUtil.onEvent(activity, "V383_search_ring_click");
                                break;
                            case 4:
                                title = "DIY";
                                PathStack.getInstance().push("搜索-DIY");
                                StatisticsUtil.onEvent(activity, "V383_search_DIYring_click");
                                break;
                        }

                    } else {
                        switch (position) {
                            case 0:
                                title = "视频";
                                PathStack.getInstance().push("视频");
                                break;
                            case 1:
                                title = "彩铃";
                                PathStack.getInstance().push("搜索-彩铃");
                                StatisticsUtil.onEvent(activity, "V383_search_coloring_click");
                                break;
                            case 2:
                                title = "铃声";
                                PathStack.getInstance().push("搜索-铃声");
                                StatisticsUtil.onEvent(activity, "V383_search_ring_click");
                                break;
                            case 3:
                                title = "DIY";
                                PathStack.getInstance().push("搜索-DIY");
                                StatisticsUtil.onEvent(activity, "V383_search_DIYring_click");
                                break;
                        }
                    }
                }
                // Reported on every page change, including in out-call mode, where title stays an
                // empty string.
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.SEARCH_RESULT_TAB_EXPOSURE).setStringVar1(searchText).setFileSize(title));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    /**
     * Finds an attached child fragment by a tag built from the pager's view id and the page index,
     * for example "android:switcher:<id>:2" for the third page. It returns null when no fragment
     * carries that tag.
     */
    public Fragment getPageFragment(int index) {
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + index);
    }

    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData obj) {
        // Values 19 and 20 rerun loadData; value 112 finishes the hosting activity. Any other
        // value is ignored.
        switch (obj.value) {
            case 19:
            case 20:
                loadData();
                break;
            case 112:
                // getActivity() is used without a null check, so this relies on the fragment still
                // being attached when the event arrives on the main thread.
                getActivity().finish();
                break;
        }
    }

    /**
     * Undoes the registration made in onCreateView and pops the current tab's path entry; the flag
     * makes any later call a no-op.
     */
    private void unregisterAndReport() {
        if (!unregistered) {
            EventHelper.unregister(this);
            PathStack.getInstance().pop();
            unregistered = true;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only tears down when the activity is really finishing, so pausing without finishing
        // keeps the event subscription.
        if (activity != null && activity.isFinishing()) {
            unregisterAndReport();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers the case where the fragment is destroyed without a finishing pause; the flag
        // stops a double pop if onPause already ran the teardown.
        unregisterAndReport();
    }
}
