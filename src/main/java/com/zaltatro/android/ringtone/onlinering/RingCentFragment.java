/*
 * Hosts a three-page song picker (recommended songs, a ringtone library and local audio) with a
 * search bar in the title and a next button that gathers every selected item. initData registers
 * for events, picks a title prefix from KGRingCenterActivity.getMakeMusicOne() and builds the
 * pager, handing each page this fragment through setRingCentFragment. Search keywords are
 * broadcast as event 7. Selections from the pages, plus top-song picks merged into ringtoneList,
 * feed both the next button's list and the count in updateTitleColor. After MakeMusicActivity is
 * launched, onStop clears every selection once, and a PathStack entry built from the prefix and
 * current tab is kept while the view exists.
 */
package com.zaltatro.android.ringtone.onlinering;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.http.api.ContextRequests;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.MakeMusic;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.uploadring.MakeMusicActivity;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;
import com.zaltatro.android.util.PathStack;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RingCentFragment extends ShowLoadingTitleBarFragment {
    /**
     * The back arrow either leaves the search state or finishes the host activity, depending on
     * the search button's label; see loadData.
     */
    private ImageView searchBackButton;
    TextView nextButton;
    private EditText searchInput;
    private ImageView searchClearButton;
    private TextView searchIcon;
    private RelativeLayout searchBg;
    private Button searchButton;
    private RelativeLayout colorTab;
    private TextView subtitleView;
    private TabLayout titleTabs;
    private List<Fragment> fragments;
    FragmentPagerAdapter pagerAdapter;
    User.UserInfo userInfo;
    /**
     * Starts as guest and is refreshed by initUserInfo; event 20 compares against it to decide
     * whether user data must be reloaded.
     */
    private boolean isGuest = true;
    private ViewPager viewPager;

    private AllSongsFragment allSongsFragment;
    private KGRingtoneLocalFragment localFragment;
    /**
     * Unlike the ringtone pages, this page's selection is a list of audios, converted with
     * MakeMusic.audioToMakeMusi.
     */
    private SelectMusicxFrament selectMusicFragment;
    /**
     * Not created here; it is set from outside through setTopSongsFragment and stays null until
     * then, so every use is null-checked.
     */
    private TopSongsFragment topSongsFragment;

    private ContextRequests dataLoader;
    private boolean viewCreated = false;
    /**
     * Read from the host intent extra MAKE_MUSIC_SIZE in initData, defaulting to 0 when absent.
     */
    public int makeMusicSize = 0;
    /**
     * Prefix for PathStack entries, chosen in initData from the make-music mode and prepended to
     * the current tab's name.
     */
    String titlePrefix;
    /**
     * Top-song selections moved here by mergeTopSongs; they count toward the total and are sent
     * with the next button, and onStop empties the list after a launch.
     */
    public List<Ringtone> ringtoneList;
    boolean userVisible;
    boolean initialized = false;
    /**
     * Holds the last sum computed by getTotalCount or updateTitleColor; each of them restarts it
     * from the all-songs count when that page exists.
     */
    public int totalCount;
    /**
     * Set when MakeMusicActivity is launched so the next onStop clears every page's selection
     * exactly once.
     */
    boolean pendingMakeMusicReset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the base class's initViews receives the resulting view.
        return inflater.inflate(R.layout.fragment_ring_center, null);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        colorTab = (RelativeLayout) view.findViewById(R.id.color_tab);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        titleTabs = (TabLayout) view.findViewById(R.id.ring_title_bar);
        subtitleView = (TextView) view.findViewById(R.id.color_sub_abnormal_sim_text);
        searchBackButton = (ImageView) view.findViewById(R.id.search_back);
        nextButton = (TextView) view.findViewById(R.id.tv_next);
        searchButton = (Button) view.findViewById(R.id.search_go);
        searchInput = (EditText) view.findViewById(R.id.search_input);
        searchInput.setSaveEnabled(true);
        searchClearButton = (ImageView) view.findViewById(R.id.search_clear);
        searchIcon = (TextView) view.findViewById(R.id.search_icon);
        searchBg = (RelativeLayout) view.findViewById(R.id.search_bg);
        // Builds the list for MakeMusicActivity in a fixed order: all songs, local ringtones,
        // local audios, merged top songs, then current top-song picks. Each source sits in its own
        // try, so an exception in one source (for example a page whose adapter isn't ready) drops
        // only that source, not items already collected. Example: 2 picks on all songs and 1 local
        // audio yield a 3-item list.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<MakeMusic> list = new ArrayList<MakeMusic>();

                if (allSongsFragment != null) {
                    try {
                        for (int i = 0; i < allSongsFragment.searchAdapter.selectedRingtones.size(); i++) {
                            list.add(MakeMusic.ringtoneToMakeMusi(allSongsFragment.searchAdapter.selectedRingtones.get(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (localFragment != null) {
                    try {
                        for (int i = 0; i < localFragment.adapter.checkedRingtones.size(); i++) {
                            list.add(MakeMusic.ringtoneToMakeMusi(localFragment.adapter.checkedRingtones.get(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (selectMusicFragment != null) {
                    try {
                        for (int i = 0; i < selectMusicFragment.checkedAudios.size(); i++) {
                            list.add(MakeMusic.audioToMakeMusi(selectMusicFragment.checkedAudios.get(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (ringtoneList != null) {
                    try {
                        for (int i = 0; i < ringtoneList.size(); i++) {
                            list.add(MakeMusic.ringtoneToMakeMusi(ringtoneList.get(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (topSongsFragment != null) {

                    try {
                        for (int i = 0; i < topSongsFragment.adapter.selectedRingtones.size(); i++) {
                            list.add(MakeMusic.ringtoneToMakeMusi(topSongsFragment.adapter.selectedRingtones.get(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With nothing selected only a toast is shown, and no activity is started.
                if (list.size() <= 0) {
                    ToastUtil.showToast(hostActivity, "请选择歌曲");
                } else {
                    // Playback is paused before leaving so a preview doesn't keep sounding in the
                    // next screen.
                    PlaybackServiceUtil.pausePlayback();
                    Intent mIntent = new Intent(hostActivity, MakeMusicActivity.class);
                    mIntent.putParcelableArrayListExtra("RINGLIST", list);
                    startActivity(mIntent);
                    // The flag is raised only after a real launch; onStop then uses it to reset
                    // selections once.
                    pendingMakeMusicReset = true;
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(),
                            "V410_merge_chosesing_next_click");
                }
            }
        });
        viewCreated = true;
        // setSaveFromParentEnabled exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) searchInput.setSaveFromParentEnabled(true);
    }

    @Override
    protected void initData() {
        super.initData();
        // Registered here and unregistered in onDetach; onEventMainThread receives events in
        // between.
        EventHelper.register(this);
        // Guarded because getActivity() may be null or the intent may lack extras; any failure
        // leaves makeMusicSize at 0.
        try {
            if (getActivity().getIntent() != null)
                makeMusicSize = getActivity().getIntent().getIntExtra("MAKE_MUSIC_SIZE", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initUserInfo();
        // Resets the search bar to its idle state without posting an empty keyword; it needs the
        // views bound in initViews.
        exitPage(false);
        dataLoader = (ContextRequests) getHttpManager().createRequest(2);

        fragments = new ArrayList<Fragment>();
        ringtoneList = new ArrayList<>();
        // Modes 2 and 1 hide the next button, each with its own prefix; every other value shows
        // the button and uses the third prefix.
        if (KGRingCenterActivity.getMakeMusicOne() == 2) {
            titlePrefix = "上传视频-";
            nextButton.setVisibility(View.GONE);
        } else if (KGRingCenterActivity.getMakeMusicOne() == 1) {
            titlePrefix = "裁剪-";
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            titlePrefix = "串烧-";
        }
        // Set before the pager is built, which means setUserVisibleHint's one-time branch can only
        // run if the hint arrives between initViews and this point.
        initialized=true;
        initViewPager();

    }

    /**
     * Reuses page fragments the child FragmentManager already holds (after recreation) by looking
     * them up under their pager tags, and creates new ones only when none is found, so restored
     * pages aren't duplicated. Page order 0, 1, 2 must match the tab labels and PathStack names
     * set below.
     */
    private void initViewPager() {
        try {
            fragments.clear();
            allSongsFragment = (AllSongsFragment) getFragmentAt(0);
            if (allSongsFragment == null) {
                allSongsFragment = AllSongsFragment.newInstance("");
            }
            // The all-songs page is given this fragment whether it was found or newly created.
            allSongsFragment.setRingCentFragment(this);
            fragments.add(allSongsFragment);
        } catch (Exception e) {
            e.printStackTrace();

        }


        localFragment = (KGRingtoneLocalFragment) getFragmentAt(1);
        if (localFragment == null) {
            localFragment = KGRingtoneLocalFragment.newInstance();
            // Only a newly created local page gets setRingCentFragment here; the same holds for
            // the audio page below.
            localFragment.setRingCentFragment(this);
        }

        fragments.add(localFragment);

        selectMusicFragment = (SelectMusicxFrament) getFragmentAt(2);
        if (selectMusicFragment == null) {
            selectMusicFragment = SelectMusicxFrament.newInstance();
            selectMusicFragment.setRingCentFragment(this);
        }
        fragments.add(selectMusicFragment);
        // The adapter keeps the same list object as fragments, so clearing fragments would also
        // empty the adapter.
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);
        // With a limit equal to the page count, every page stays alive off screen, so selections
        // on a page survive switching tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        titleTabs.setupWithViewPager(viewPager);
        // getTabAt assumes exactly three tabs exist; adding or removing a page means changing
        // these three lines.
        titleTabs.getTabAt(0).setText("推荐");
        titleTabs.getTabAt(1).setText("铃声库");
        titleTabs.getTabAt(2).setText("本地音频");
        // Pushes the entry for page 0, the one shown first; onPageSelected swaps it and
        // onDestroyView pops it.
        PathStack.getInstance().push(titlePrefix + "推荐");

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pops the previous tab's entry before pushing the new one, keeping one entry for
                // this fragment on the stack. An unexpected position would pop without pushing.
                PathStack.getInstance().pop();
                switch (position) {
                    case 0:
                        PathStack.getInstance().push(titlePrefix + "推荐");
                        break;
                    case 1:
                        PathStack.getInstance().push(titlePrefix + "铃声库");
                        break;
                    case 2:
                        PathStack.getInstance().push(titlePrefix + "本地音频");
                        break;
                    default:
                        break;
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    // Looks up a page fragment by the tag FragmentPagerAdapter assigns to it
    public Fragment getFragmentAt(int index) {
        // Returns null when the pager hasn't added that page yet, which initViewPager treats as
        // "create a new page".
        return getChildFragmentManager()
                .findFragmentByTag(
                        "android:switcher:" + viewPager.getId() + ":" + index);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // When the search button reads the cancel label 取消, the back arrow leaves the search state
        // and posts an empty keyword (the same steps as exitPage(true)); otherwise it closes the
        // host activity and pauses playback.
        searchBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (searchButton.getText().toString().equals("取消")) {
                    searchInput.setText("");
                    searchInput.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                    searchButton.setText(R.string.search);
                    EventData eventData = new EventData(7);
                    eventData.payload = "";
                    EventHelper.postEvent(eventData);
                } else {
                    hostActivity.finish();
                    PlaybackServiceUtil.pausePlayback();
                }


            }
        });
        searchInput.setOnKeyListener(keyListener);
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the input attaches searchWatcher so the button label follows the typed
                // text.
                searchInput.setFocusable(true);
                searchInput.requestFocus();
                searchInput.addTextChangedListener(searchWatcher);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In the cancel state this click leaves search; otherwise it runs a search with
                // the trimmed text and then switches the label to R.string.later.
                if (searchButton.getText().toString().equals("取消")) {
                    searchInput.setText("");
                    searchInput.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                    searchButton.setText(R.string.search);
                    EventData eventData = new EventData(7);
                    eventData.payload = "";
                    EventHelper.postEvent(eventData);
                } else {
                    String key = searchInput.getText().toString().trim();
                    // Empty or all-space input stops here with a toast, so search is never called
                    // with an empty key.
                    if (TextUtils.isEmpty(key) && key.length() <= 0) {
                        showToast("亲，请输入搜索内容~");
                        return;
                    }
                    search(key, false);
                    searchButton.setText(R.string.later);
                }
                // Hides the soft keyboard after either branch, using the tapped view's window
                // token.
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
            }
        });
        // Tapping the search area opens the search state: icon hidden, input shown, watcher
        // attached.
        searchBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchIcon.setVisibility(View.GONE);
                searchInput.setVisibility(View.VISIBLE);
                searchInput.addTextChangedListener(searchWatcher);
                searchButton.setText(R.string.later);
                // Runs 200 ms later, after the input is made visible, to focus it and toggle the
                // soft keyboard.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        searchInput.requestFocus();
                        InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                }, 200);

            }
        });

    }

    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    public void initRootView(View rootView) {
        super.initRootView(rootView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in initData so events stop reaching a detached fragment.
        EventHelper.unregister(this);
    }

    /**
     * Serves pages from the list passed in; FragmentPagerAdapter calls getItem only when no
     * fragment is stored under the page's tag.
     */
    class FragmentListAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments = new ArrayList<Fragment>();

        public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int arg0) {
            // The index comes straight from the pager, so it always lies within 0 to getCount() -
            // 1.
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        // Only event 20 is handled: user data is reloaded when the guest status changed since the
        // last read.
        switch (event.value) {
            case 20:
                if (isGuest != KGRingApplication.getMyApplication().isGuest()) {
                    initUserInfo();
                }
                break;
            default:
                break;
        }
    }


    private void initUserInfo() {
        // Reads guest status and user data together so isGuest and userInfo always describe the
        // same moment.
        isGuest = KGRingApplication.getMyApplication().isGuest();
        userInfo = KGRingApplication.getMyApplication().getUserData();
    }

    @Override
    public void setUserVisibleHint(boolean b) {
        super.setUserVisibleHint(b);
        userVisible = b;
        // Runs at most once, and only when the view exists but initData hasn't set initialized
        // yet; it makes colorTab visible.
        if (viewCreated && !initialized) {
            if (colorTab != null) {
                colorTab.setVisibility(View.VISIBLE);
            }
            initialized = true;
        }
    }

    /**
     * Leaves the search state of the title bar: the input is cleared and hidden, the search icon
     * and label come back. notifyPages also tells the pages to drop their keyword (event 7 with an
     * empty payload).
     */
    private void exitPage(boolean notifyPages) {
        searchInput.setText("");
        searchInput.setVisibility(View.GONE);
        searchIcon.setVisibility(View.VISIBLE);
        searchButton.setText(R.string.search);
        if (notifyPages) {
            postSearchKeyword("");
        }
    }

    /**
     * Broadcasts the keyword as event 7; an empty string is used when search is cancelled.
     */
    public void postSearchKeyword(String key) {
        EventData eventData = new EventData(7);
        eventData.payload = key;
        EventHelper.postEvent(eventData);
    }


    /**
     * Removes the characters / : * ? < > | " plus newline and tab from input. Example: "a/b:c?"
     * becomes "abc". The pattern is a constant, so the declared PatternSyntaxException doesn't
     * arise in practice, and the pattern is recompiled on each call.
     */
    public static String filterInvalidChars(String input) throws PatternSyntaxException {
        String regEx = "[/\\:*?<>|\"\n\t]"; // 要过滤掉的字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(input);
        return m.replaceAll(""); // 将要过滤掉的字符替换掉
    }

    View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter acts, so one press doesn't search twice on down and up.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)//KEYCODE_ENTER
            {
                String key = searchInput.getText().toString().trim();
                // In the cancel state Enter does not search; only empty text gets a toast.
                if (searchButton.getText().toString().equals("取消")) {

                    if (key != null && key.length() > 0) {
                    } else {
                        showToast("亲，请输入搜索内容~");
                    }
                } else {

                    // Searches with the trimmed text, then shows R.string.later on the button,
                    // matching the search button's click.
                    search(key, false);
                    searchButton.setText(R.string.later);

                }
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Back only drops focus from the input; the listener's false return lets the event
                // continue to default handling.
                if (searchInput != null && searchInput.hasFocus())
                    searchInput.clearFocus();

            }
            // False lets the EditText and the activity still handle the key, for example Back
            // still navigates.
            return false;
        }
    };


    /**
     * Filters key with filterInvalidChars and shows the filtered text in the input with the cursor
     * at its end, then posts key as passed in. A key that is entirely filtered out, such as "??",
     * produces a toast and posts nothing. fromClick true keeps searchWatcher attached; false
     * detaches it first so setting the text does not change the button label through the watcher.
     */
    public void search(String key, boolean fromClick) {
        if ((TextUtils.isEmpty(key)) && key.length() <= 0) {
            showToast("亲，请输入搜索内容~");
            return;
        }
        String filteredKey = filterInvalidChars(key);
        if (filteredKey.length() > 0) {

            if (fromClick) {
                searchInput.addTextChangedListener(searchWatcher);
            } else {
                searchInput.removeTextChangedListener(searchWatcher);
                if (filteredKey.length() >= 1) {
                    searchButton.setText(R.string.search);
                } else {
                    searchButton.setText(R.string.later);
                }
            }
            searchInput.setText(filteredKey);
            // Cursor moves to the end of the filtered text, which is also the length of what was
            // just set.
            searchInput.setSelection(filteredKey.length());
            postSearchKeyword(key);


        } else {
            showToast("亲，请输入搜索内容~");
        }
    }

    /**
     * Keeps the button label in step with the input: R.string.search when the trimmed text has at
     * least one character, otherwise R.string.dialog_cancel. The cancel checks elsewhere compare
     * the label with the text 取消.
     */
    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            int length = searchInput.getText().toString().trim().length();
            if (length >= 1) {
                searchButton.setText(R.string.search);
            } else {
                searchButton.setText(R.string.dialog_cancel);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Sums selections across pages; the all-songs count is assigned, not added, so the result
     * starts fresh when that page exists. Top songs count both merged items in ringtoneList and
     * current picks.
     */
    public int getTotalCount() {
        if (allSongsFragment != null) {
            totalCount = allSongsFragment.searchAdapter.selectedRingtones.size();
        }
        if (localFragment != null) {
            totalCount += localFragment.adapter.checkedRingtones.size();
        }
        if (selectMusicFragment != null) {
            totalCount += selectMusicFragment.checkedAudios.size();
        }
        if (topSongsFragment != null) {
            totalCount += ringtoneList.size() + topSongsFragment.adapter.selectedRingtones.size();
        }
        return totalCount;

    }

    /**
     * Computes the same sum as getTotalCount, also guarding ringtoneList, and colours both next
     * buttons: opaque white when anything is selected, else white with alpha A6 (166 of 255).
     * Example: 2 all-songs picks plus 1 local pick gives 3, so both turn opaque white.
     */
    public void updateTitleColor() {
        if (allSongsFragment != null) {
            totalCount = allSongsFragment.searchAdapter.selectedRingtones.size();
        }
        if (localFragment != null) {
            totalCount += localFragment.adapter.checkedRingtones.size();
        }
        if (selectMusicFragment != null) {
            totalCount += selectMusicFragment.checkedAudios.size();
        }
        if (topSongsFragment != null && ringtoneList != null) {
            totalCount += ringtoneList.size() + topSongsFragment.adapter.selectedRingtones.size();
        }
        if (totalCount > 0) {
            nextButton.setTextColor(Color.parseColor("#FFFFFF"));
            if (topSongsFragment != null) {
                // The top-songs page has its own next button, tinted together with this one so
                // both show the same state.
                topSongsFragment.nextButton.setTextColor(Color.parseColor("#FFFFFF"));
            }
        } else {
            nextButton.setTextColor(Color.parseColor("#A6FFFFFF"));
            if (topSongsFragment != null) {
                topSongsFragment.nextButton.setTextColor(Color.parseColor("#A6FFFFFF"));
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the activity isn't finishing, playback is paused here only if the service is
        // playing; onPause handles the finishing case.
        if (hostActivity != null && !hostActivity.isFinishing() && PlaybackServiceUtil.isServicePlaying()) {
            PlaybackServiceUtil.pausePlayback();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback as soon as the activity is on its way out rather than waiting for
        // onDestroy.
        if (hostActivity.isFinishing()) {
            PlaybackServiceUtil.pausePlayback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // The flag is cleared first so the reset happens once per launch of MakeMusicActivity.
            if (pendingMakeMusicReset) {
                pendingMakeMusicReset = false;

                if (allSongsFragment != null) {
                    // Each selected item is matched by indexOf in the adapter's full list so its
                    // checked flag is cleared on the displayed object before the selection list is
                    // emptied.
                    for (int i = 0; i < allSongsFragment.searchAdapter.selectedRingtones.size(); i++) {
                        Ringtone temp = allSongsFragment.searchAdapter.selectedRingtones.get(i);
                        int index = allSongsFragment.searchAdapter.getRingtones().indexOf(temp);
                        allSongsFragment.searchAdapter.getRingtones().get(index).checked = false;
                    }
                    allSongsFragment.searchAdapter.selectedRingtones.clear();
                    allSongsFragment.searchAdapter.notifyDataSetChanged();
                }

                if (localFragment != null) {
                    for (int i = 0; i < localFragment.adapter.checkedRingtones.size(); i++) {
                        Ringtone temp = localFragment.adapter.checkedRingtones.get(i);
                        int index = localFragment.adapter.getRingtones().indexOf(temp);
                        localFragment.adapter.getRingtones().get(index).checked = false;
                    }
                    localFragment.adapter.checkedRingtones.clear();
                    localFragment.adapter.notifyDataSetChanged();
                }
                if (selectMusicFragment != null) {
                    // The audio page clears its own check marks through clearChecked before its
                    // list is emptied and redrawn.
                    selectMusicFragment.clearChecked();
                    selectMusicFragment.checkedAudios.clear();
                    selectMusicFragment.listAdapter.notifyDataSetChanged();
                }
                if (topSongsFragment != null) {
                    for (int i = 0; i < topSongsFragment.adapter.selectedRingtones.size(); i++) {
                        Ringtone temp = topSongsFragment.adapter.selectedRingtones.get(i);
                        int index = topSongsFragment.adapter.getRingtones().indexOf(temp);
                        topSongsFragment.adapter.getRingtones().get(index).checked = false;
                    }
                    topSongsFragment.adapter.selectedRingtones.clear();
                    topSongsFragment.adapter.notifyDataSetChanged();
                }

                // Merged top-song picks were already sent with the launch, so they are dropped
                // along with the page selections.
                if (ringtoneList != null) {
                    ringtoneList.clear();
                }
                if (topSongsFragment != null && topSongsFragment.adapter != null && topSongsFragment.adapter.selectedRingtones != null) {
                    topSongsFragment.adapter.selectedRingtones.clear();
                }
            }
            // Runs on every stop, reset or not, so the next buttons' colour matches the current
            // count. Any exception in the reset is caught below, leaving later steps for that stop
            // undone.
            updateTitleColor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTopSongsFragment(TopSongsFragment topSongsFragment) {
        // Lets the top-songs page register itself; until called, the top-songs parts of counting,
        // launching and resetting are skipped.
        this.topSongsFragment = topSongsFragment;
    }

    /**
     * Moves the top-songs page's current picks into ringtoneList and clears them from its adapter,
     * so later totals and the next button count each pick once. Does nothing when the page or its
     * adapter is null.
     */
    public void mergeTopSongs() {
        if (topSongsFragment != null && topSongsFragment.adapter != null) {
            ringtoneList.addAll(topSongsFragment.adapter.selectedRingtones);
            topSongsFragment.adapter.selectedRingtones.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pops the PathStack entry pushed in initViewPager or replaced in onPageSelected, leaving
        // the stack as it was before this view.
        PathStack.getInstance().pop();
    }

}
