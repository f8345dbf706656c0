/*
 * Shows three DIY ring tabs (recommend, hot, new) in a ViewPager linked to a TabLayout, under a
 * title bar with a search action and an upload button. initData reuses child fragments the pager
 * already attached and creates the rest. It also keeps exactly one path entry on PathStack for the
 * selected tab: it pushes one at start and swaps it on every page change. release pops that entry
 * and unregisters from the event bus once, whether triggered by onPause while the activity
 * finishes or by onDestroy.
 */
package com.zaltatro.android.ringtone.firstpage.diy;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.firstpage.SimpleFragmentPagerAdapter;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;
import com.zaltatro.android.util.PathStack;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class KGDiySquareFragment extends ShowLoadingTitleBarFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SimpleFragmentPagerAdapter pagerAdapter;
    private DiyNewFragment newFragment;
    private DiyRecommendFragment recommendFragment;
    private DiyHotFragment hotFragment;
    private TextView uploadButton;

    ArrayList<Fragment> pages;
    /**
     * Guards release so the unregister and the single pop happen only once.
     */
    private boolean released = false;

    public static KGDiySquareFragment newInstance() {
        return new KGDiySquareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ringtone_diy, container, false);
    }

    @Override
    protected void initViews(View parentView) {
        viewPager = (ViewPager) parentView.findViewById(R.id.first_viewpager);
        tabLayout = (TabLayout) parentView.findViewById(R.id.first_sliding_tabs);
        uploadButton = (TextView) parentView.findViewById(R.id.upload_diy);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleBarVisible(true);
    }

    @Override
    protected void initData() {
        super.initData();
        EventHelper.register(this);
        setTitleBarVisible(false);
        setLeftVisible(false);
        setTitle("DIY广场");
        setRightVisible(true);
        setRightIconRes(R.drawable.search_icon);
        uploadButton.setVisibility(View.VISIBLE);

        pages = new ArrayList<>();
        // After recreation the pager's fragments may already be attached, so they are looked up by
        // position before new ones are created. Index 0 is recommend, 1 is hot and 2 is new.
        recommendFragment = (DiyRecommendFragment) getFragmentAt(0);
        hotFragment = (DiyHotFragment) getFragmentAt(1);
        newFragment = (DiyNewFragment) getFragmentAt(2);
        if (recommendFragment == null) {
            recommendFragment = DiyRecommendFragment.newInstance();
        }
        if (newFragment == null) {
            newFragment = DiyNewFragment.newInstance();
        }
        if (hotFragment == null) {
            hotFragment = DiyHotFragment.newInstance();
        }
        // Page order must match both getFragmentAt's indices and the tab texts: recommend, hot,
        // new.
        pages.add(recommendFragment);
        pages.add(hotFragment);
        pages.add(newFragment);

        String[] tagsArray = KGRingApplication.getMyApplication().getApplication().getResources().getStringArray(R.array.ringtone_diy_square);
        pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(3); //保留全部三个页面
        //关联tab和viewPager的过程交给TabLayout处理
        tabLayout.setupWithViewPager(viewPager);
        // Each entry of the string array labels the tab at the same index.
        for (int i = 0; i < tagsArray.length; i++) {
            tabLayout.getTabAt(i).setText(tagsArray[i]);
        }
        // Pushes the entry for the first tab, shown initially; onPageSelected pops it before
        // pushing the next one, so one entry is kept.
        PathStack.getInstance().push("DIY-推荐");
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            public void onPageSelected(int index) {
                // The previous tab's entry is removed first; an index outside 0 to 2 leaves no
                // entry pushed.
                PathStack.getInstance().pop();
                switch (index) {
                    case 0:
                        PathStack.getInstance().push("DIY-推荐");
                        break;
                    case 1:
                        PathStack.getInstance().push("DIY-最热");
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_DIYtab_hot_click");
                        break;
                    case 2:
                        PathStack.getInstance().push("DIY-最新");
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_DIYtab_new_click");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to the check page; signed-in users are counted in statistics and
                // sent to the upload page.
                if (KGRingApplication.getMyApplication().isGuest()) {
                    com.zaltatro.android.ringtone.util.PageNavigator.openCheckPage(getActivity(), 0, false, false);
                } else {
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_DIYtab_DIYicon_click");
                    com.zaltatro.android.ringtone.util.PageNavigator.openDiyToUploadPage(getActivity(), false);
                }
            }
        });
    }

    public Fragment getFragmentAt(int index) {
        // Looks for a child fragment stored under the tag "android:switcher:<pager id>:<index>";
        // returns null when none is attached yet.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + index);
    }

    @Override
    protected void onMessage(Message message) {
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        // The title bar's right icon, set to the search icon in initData, opens the search page.
        com.zaltatro.android.ringtone.util.PageNavigator.openSearchPage(activity, false);
    }

    @Subscribe
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            // Events 19 and 20 both reload the data.
            case 19:
            case 20:
                loadData();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    private void release() {
        if (!released) {
            EventHelper.unregister(this);
            PathStack.getInstance().pop();
            released = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the activity is finishing, cleanup runs already at pause; the flag keeps onDestroy
        // from repeating it.
        if (activity != null && activity.isFinishing()) {
            release();
        }
    }
}
