/*
 * Search screen with a text input, a tab title bar and a ViewPager of result pages. onViewCreated
 * reads the initial text from the "search_text" argument, wires the buttons and input listeners,
 * and fills the pager from the pages list. Searches start from the search button, the keyboard's
 * search or Enter key, or a page change. Each goes through search(), which keeps the last text and
 * forwards it to the page at the chosen index. Tab checks and page scrolls keep the title bar and
 * pager in step both ways.
 */
package com.lanbetec.ktv.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.basics.BaseFragment;
import com.lanbetec.ktv.home.model.HomeModel;
import com.lanbetec.ktv.utils.CommonUtils;
import com.lanbetec.ktv.view.ItemTitle;

import java.util.ArrayList;
import java.util.List;

public class SearchCenterFragment extends BaseFragment<HomeModel> implements ViewPager.OnPageChangeListener,
        ItemTitle.OnTabCheckedListener {

    /**
     * Holds the last searched text, as a String once search() has run; a page change searches with
     * it again.
     */
    public CharSequence searchText;

    private ItemTitle titleBar;
    private ViewPager pager;
    private EditText searchInput;
    private Button searchButton;

    SearchUserFragment userFragment ;
    private View clearButton;

    private ArrayList<BaseFragment> pages = new ArrayList<>();
    private List<String> history = new ArrayList<>();


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_search_center, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchText = bundle.getCharSequence("search_text");
        }
        findView(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        searchButton = (Button) findView(R.id.search_go);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, and the current page index picks which page searches.
                if (!TextUtils.isEmpty(searchInput.getText())) {
                    search(pager.getCurrentItem(), searchInput.getText());
                }
            }
        });
        // Starts disabled; textWatcher turns it on once the input holds text.
        searchButton.setEnabled(false);


        clearButton = findView(R.id.search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        searchInput = (EditText) findView(R.id.search_input);
        searchInput.setOnEditorActionListener(editorListener);
        searchInput.addTextChangedListener(textWatcher);
        // Must come after searchButton and clearButton are assigned, because setting the text can
        // run textWatcher, which touches both.
        searchInput.setText(searchText);

        titleBar = (ItemTitle) findView(R.id.song_center_title);

        // onTabChecked uses the tab index directly as the pager index, while pages below holds
        // only the user fragment at index 0.
        titleBar.addTabs(new String[]{"用户", "房间"});
        titleBar.setCheckedChangeListener(this);
        titleBar.setLineWidth(CommonUtils.dpToPx(100));

        pager = (ViewPager) findView(R.id.song_center_page);

        userFragment = SearchUserFragment.newInstance(searchText);
        pages.add(userFragment);


        // Fragments are held in pages and handed back by getItem; the child manager is used so
        // pages belong to this instance.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        pager.addOnPageChangeListener(this);

        setupViews();

    }

    @Override
    public void onTabChecked(int id) {
        if (pager != null && id != pager.getCurrentItem()) {
            pager.setCurrentItem(id);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        titleBar.setScrollProgress(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // Reruns the last search text for the newly selected page, so switching pages keeps
        // results matched to the query.
        search(position, searchText);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * type is the page index; only 0 has a handler, other indices just record the text. toString()
     * means later edits to the input's Editable don't change searchText.
     */
    public void search(int type, CharSequence key) {
        searchText = key.toString();
        switch (type) {
            case 0:
                userFragment.search(key);
                break;
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text hides the clear icon and disables search; otherwise both are turned on,
            // each only when not already.
            if (s.length() == 0) {
                clearButton.setVisibility(View.INVISIBLE);
                searchButton.setEnabled(false);
            } else {
                if (!searchButton.isEnabled()) {
                    searchButton.setEnabled(true);
                }
                if (clearButton.getVisibility() == View.INVISIBLE || clearButton.getVisibility() == View.GONE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // event is null for plain IME actions, hence the check before reading its key code.
            // Returning true consumes the action even when the input is empty, while other actions
            // return false and keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (!TextUtils.isEmpty(searchInput.getText())) {
                    search(pager.getCurrentItem(), searchInput.getText());

                }
                return true;
            }
            return false;
        }
    };

    private void setupViews() {


    }

}
