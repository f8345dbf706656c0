/*
 * Runs a search screen that offers live keyword suggestions from a server request as the user
 * types. A submitted keyword is cleaned, saved to search history and shown in a result fragment
 * chosen by the page type taken from the launching intent or from saved state. Text edits go
 * through the TextWatcher to updateSearchState and requestKeywords, and the reply arrives in
 * onSuccess, which fills keywordItems for the suggestion list. The button, the Enter key and a
 * suggestion tap all end in search, which calls showSearchResult and then switchFragment. A mini
 * playback bar is attached to the window's decor view in onCreate and detached in onDestroy.
 */
package com.zaltatro.android.ringtone.search;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetec.ktv.utils.display.DensityUtils;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.http.api.BasicRequests;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.additional.AdditionalContentManager;
import com.zaltatro.android.ringtone.kgplayback.minibar.MiniPlayBar;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.RingtoneSearchBean;
import com.zaltatro.android.ringtone.model.SearchKeywordResponse;
import com.zaltatro.android.ringtone.ringcommon.entity.OutCallUser;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.framework.component.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Implements the String response listener itself, so suggestion replies from searchService arrive
 * in onSuccess and onError below, told apart by the HttpError code they were sent with.
 */
public class SearchActivity extends BaseFragmentActivity implements HttpRequestHelper.ResponseListener<String> {

    private FragmentManager fragmentManager;

    private SearchFragment searchFragment;

    private KGSearchResultFragment searchResultFragment;

    private EditText searchEdit;

    private ImageView clearButton;

    private Button searchButton;
    
    private ImageView backButton;
    
    private ListView keywordList;
    
    private KeywordAdapter keywordAdapter;
    
    /**
     * Text that suggestions were last requested for. updateSearchState compares it with the edit
     * box so that unchanged text does not send the request again.
     */
    private String lastKeyword = "";

    /**
     * Backing list handed to keywordAdapter once. onSuccess clears and refills this same instance,
     * so the adapter never needs a new list.
     */
    private ArrayList<String> keywordItems = new ArrayList<String>();
    
    private boolean responsePending = false;

    private SearchAllSongsFragment allSongsFragment;

    /**
     * Set together with hasSongName from the song_name extra. showHotSearch goes to SearchFragment
     * and hasSongName goes to KGSearchResultFragment. After a restore from saved state both keep
     * these defaults.
     */
    boolean showHotSearch = true;

    boolean hasSongName = false;

    /**
     * Every completed edit calls updateSearchState(false). search removes this watcher before it
     * writes the filtered text back, so that write does not fire a suggestion request.
     */
    TextWatcher textWatcher = new TextWatcher() {
        //文本改变完毕后回调方法
        @Override
        public void afterTextChanged(Editable s) {
            updateSearchState(false);
        }

        //文本改变之前回调方法
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        //文本改变的时候的回调的方法
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

            // The trimmed length is used, so text made only of spaces still hides the clear
            // button.
            if (searchEdit.getText().toString().trim().length() >= 1) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };
    OutCallUser outCallUser;
    String songName;

    String singerName;
    /**
     * Shared by the search button and the clear button. The keyboard is hidden first in both
     * cases.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideKeyboard(SearchActivity.this);
            switch (v.getId()) {
                case R.id.ringtone_classify_search_button:

                    String keyword = searchEdit.getText().toString().trim();

                    search(keyword,false);
                    break;

                case R.id.ringtone_classify_search_close:

                    searchEdit.setText("");
                    clearButton.setVisibility(View.GONE);
                    // Clearing goes back to SearchFragment and hides the result fragment that this
                    // page type uses: allSongsFragment for type 2, searchResultFragment otherwise.
                    switchFragment(pageType == 2 ? allSongsFragment : searchResultFragment, searchFragment);

                    break;
            }

        }
    };

    /**
     * The only value written to and read back from saved state. 0 closes the screen, 1 and 3 use
     * KGSearchResultFragment, 2 uses SearchAllSongsFragment.
     */
    private int pageType;

    String sourceType;
    MiniPlayBar playbackController;
    public AdditionalContentManager playbackView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a restore only page_type is read back. sourceType, songName, singerName and
        // outCallUser stay null, so the restored screen shows the keyboard instead of searching at
        // once.
        if (savedInstanceState != null) {
            pageType = savedInstanceState.getInt("page_type");
        } else if (getIntent() != null) {

            Intent intent = getIntent();
            pageType = intent.getIntExtra("page_type", 0);
            sourceType = intent.getStringExtra("source_type");
            songName = intent.getStringExtra("song_name");
            singerName = intent.getStringExtra("singer_name");
            outCallUser =  (OutCallUser)intent.getParcelableExtra("out_call_user_data");
            if (!TextUtils.isEmpty(songName)) {
                showHotSearch = false;
                hasSongName = true;
            } else {
                showHotSearch = true;
                hasSongName = false;
            }
        }

        // A missing page_type extra gives 0, and the activity finishes before any view or request
        // service is created.
        if (pageType == 0) {
            finish();
            return;
        }

        
		// The request service must exist before the listeners are wired, because text and focus
		// changes can reach requestKeywords.
		serviceFactory = new RequestFactory(this);
		searchService = (BasicRequests) serviceFactory.createRequest(3);
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_ringtone_search);

        // initViews must run first: initListeners and the search calls below use the views it
        // looks up.
        initViews();
        initListeners();
        initSearchFragment();
        // With a song name the edit box is made non-focusable so no keyboard appears, and the
        // search runs at once. The song and singer are joined by a space, so "A" and "B" give "A
        // B". Tapping the box makes it focusable again.
        if (!TextUtils.isEmpty(songName)) {
            searchEdit.setFocusable(false);
            String keyword = songName;
            if (!TextUtils.isEmpty(singerName)) {
                keyword+=" "+singerName;
            }
            search(keyword,false);
        } else {
            showKeyboardDelayed();
        }
        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(),"V425_search_page_enter");
        initPlayback();

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // This overload is called only for activities that persist across reboots. The ordinary
        // save path writes page_type in the overload below.
        outState.putInt("page_type", pageType);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page_type", pageType);
    }

    private TextView searchHintText;
    /**
     * Finds the header views and sets the hint by page type. Types other than 2 and 3 keep the
     * hint from the layout.
     */
    private void initViews() {
        dividerLine=findViewById(R.id.line);
        searchEdit = (EditText) findViewById(R.id.ringtone_classify_search_edtxt);
        searchHintText=(TextView)findViewById(R.id.search_ringtone_hint);
        clearButton = (ImageView)findViewById(R.id.ringtone_classify_search_close);
        searchButton = (Button)findViewById(R.id.ringtone_classify_search_button);
        backButton=(ImageView)findViewById(R.id.search_left_iv);
        // Lets the edit box keep its text across activity recreation.
        searchEdit.setSaveEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchEdit.setSaveFromParentEnabled(true);
        }

        if(pageType==2){
        	searchEdit.setHint("搜索歌曲、歌手，编辑个性铃声");
        }else if(pageType==3){
        	searchEdit.setHint("搜索去电视频");
        }
        initKeywordList();

    }

    /**
     * Builds the suggestion list. The adapter is created only once and is bound to keywordItems.
     */
    private void initKeywordList() {
        keywordList = (ListView)findViewById(R.id.keyword_list);
        keywordList.setBackgroundDrawable(KGRingApplication.getMyApplication().getApplication().getResources().getDrawable(R.drawable.white));
        if(keywordAdapter==null) {
            keywordAdapter =new KeywordAdapter(this,keywordItems);
            keywordList.setAdapter(keywordAdapter);
        }
        keywordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                keywordList.setVisibility(View.GONE);
                // Records the chosen suggestion as lastKeyword, so refocusing the unchanged box
                // later goes through the isResetFocus branch of updateSearchState.
                clearKeywordState(true);
                lastKeyword = keywordItems.get(position);
                search(keywordItems.get(position),false);
                hideKeyboard();

                StatisticsUtil.onEvent(SearchActivity.this,"V401_search_association_click");

            }
        });
        // Watches swipes on the suggestion list only to hide the keyboard. Returning false leaves
        // scrolling and item clicks to the list.
        keywordList.setOnTouchListener(new View.OnTouchListener() {
            public float downX, moveX;
            private VelocityTracker tracker;

            private void track(MotionEvent ev) {
                if (tracker == null) {
                    tracker = VelocityTracker.obtain();
                }
                tracker.addMovement(ev);
            }

            private void recycleTracker() {
                tracker.recycle();
                tracker = null;
            }

            // 评估x轴上的速度
            private int speedX() {
                // Units of 1000 give the velocity in pixels per second.
                tracker.computeCurrentVelocity(1000);// 1s内的速度
                return Math.abs((int)tracker.getXVelocity());// 绝对值
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every event is fed to the tracker before the switch. The tracker is recycled on
                // ACTION_UP and obtained again lazily by the next event.
                track(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                        recycleTracker();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    {
                        moveX = event.getRawX();
                        final int disX = (int)(moveX - downX);
                        final int xspeed = speedX();

                        Logger.logDebugTagged("sppedto","xspeed == "+xspeed);
                        Logger.logDebugTagged("sppedto","xspeed == "+disX);

                        // Only a rightward swipe over 100 px at over 100 px/s hides the keyboard.
                        // For example, 150 px at 300 px/s hides it, while a leftward swipe gives a
                        // negative disX and does not.
                        if(disX>100&&xspeed>100){

                            hideKeyboard();

                        }

                    }
                    break;
                }
                return false;
            }
        });
    }


	private RequestFactory serviceFactory;
	private BasicRequests searchService;
    private View dividerLine;

	private void requestKeywords(String key){
		
		// Blank or whitespace-only text sends no request. The server is asked for at most 10
		// suggestions, and the reply comes back to onSuccess/onError under tag 769.
		if(!TextUtils.isEmpty(key.trim())){
			searchService.requestSearchSuggest(key, "10", this, new HttpError(769));

		}

	}
    private void initListeners() {
        clearButton.setOnClickListener(clickListener);
        searchEdit.addTextChangedListener(textWatcher);
        
       // Regaining focus with non-empty text calls updateSearchState(true), which requests and
       // shows suggestions even when the text is unchanged.
       searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final String s = searchEdit.getText().toString().trim();
				if (hasFocus && s.length() >= 1) {
					updateSearchState(true);
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
				
			}
		});

        searchEdit.setOnKeyListener(keyListener);
        // A tap on a box left non-focusable by the automatic song search first schedules the
        // keyboard, then restores focus. It also re-adds the watcher that search removed.
        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!searchEdit.isFocusable()) {
                    showKeyboardDelayed();
                }
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                
                searchEdit.addTextChangedListener(textWatcher);
            }
        });
        searchButton.setOnClickListener(clickListener);
        
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
       
        // The difference between the root view height and this layout's height grows when
        // something such as the soft keyboard shrinks the window. Here it is only logged.
        final LinearLayout rootLayout=(LinearLayout)findViewById(R.id.rl);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
         new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
           //比较Activity根布局与当前布局的大小
           int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
           if (heightDiff <= DensityUtils.dpToPx(SearchActivity.this, 200.0F)) {
        	   Log.d("TAG", "bbbb");
           }
          }
         });

    }
    
    /**
     * Three cases. Text equal to lastKeyword is requested again only when isResetFocus is true.
     * Different text updates lastKeyword and sends a request: typing "ab" after "a" requests "ab".
     * Empty text resets lastKeyword and hides the list if it is visible.
     */
    private void updateSearchState(boolean isResetFocus) {
		// 变化监听
		if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
			// 显示联想备注
			if (lastKeyword.equals(searchEdit.getText().toString())) {
				if(isResetFocus){
					lastKeyword = searchEdit.getText().toString();
					requestKeywords(lastKeyword);
					keywordList.setVisibility(View.VISIBLE);
				}
			} else {
				lastKeyword = searchEdit.getText().toString();
				requestKeywords(lastKeyword);
			}

		} else {
			if (keywordList != null && keywordList.getVisibility() == View.VISIBLE) {
				lastKeyword = "";
				keywordList.setVisibility(View.GONE);
				clearKeywordState(true);
	
			}
		}
	}
    

    /**
     * Replaced without a back stack entry, so the back key's popBackStack never returns to it.
     */
    protected void initSearchFragment() {
        searchFragment = SearchFragment.newInstance(showHotSearch,outCallUser);
        FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager, R.id.common_fisrt_layout_root, searchFragment);

    }

    /**
     * Enter on key-down searches the trimmed text and hides the keyboard, yet returns false, so
     * the event continues to default handling. Back pops the fragment back stack when it has
     * entries and consumes the key. Otherwise it clears focus and hides the suggestions, returning
     * false so the activity handles back normally.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = false;
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& (event.getAction() == KeyEvent.ACTION_DOWN))

			{

				String keyword = searchEdit.getText().toString().trim();

				search(keyword,false);

				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				handled = false;
			} else if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					FragmentSwitcher.popBackStack(getSupportFragmentManager());
					handled = true;
				} else {
					if (searchEdit != null && searchEdit.hasFocus()) {
						searchEdit.clearFocus();
						if (keywordList != null && keywordList.getVisibility() == View.VISIBLE) {
							keywordList.setVisibility(View.GONE);
							clearKeywordState(true);
							
						}
					}
					handled = false;
				}
			}

			return handled;
		}
	};
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchEdit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(
                    searchEdit.getApplicationWindowToken(), 0);
        }
    }
    /**
     * On the first call the page type's result fragment is created with the key. Later calls post
     * an EventData carrying the key, with code 7 for types 1 and 2 and 118 for type 3, so the
     * existing fragment can react. The fragment is then swapped in and the playback bar is
     * updated.
     */
    public void showSearchResult(String key) {
        if (pageType == 1) {
            if (searchResultFragment == null) {
                searchResultFragment = KGSearchResultFragment.newInstance(key, hasSongName, sourceType);
            } else {
                EventData data = new EventData(7);
                data.payload = key;
                EventHelper.postEvent(data);
            }
        } else if (pageType == 2) {
            if (allSongsFragment == null) {
                allSongsFragment = SearchAllSongsFragment.newInstance(key);
            } else {
                EventData data = new EventData(7);
                data.payload = key;
                EventHelper.postEvent(data);
            }
        }else if (pageType == 3) {
            if (searchResultFragment == null) {
                searchResultFragment = KGSearchResultFragment.newInstance(key, hasSongName, sourceType,outCallUser);
            } else {
                EventData data = new EventData(118);
                data.payload = key;
                EventHelper.postEvent(data);
            }
        }
        // searchFragment is normally set by initSearchFragment. It is rebuilt here only if that
        // field is null.
        if (searchFragment == null) {
            searchFragment = SearchFragment.newInstance(showHotSearch,outCallUser);
        }
        if (pageType == 1 || pageType == 3) {
            switchFragment(searchFragment, searchResultFragment);
        } else {
            switchFragment(searchFragment, allSongsFragment);
        }
        updatePlayback(true, true);
    }
    
    /**
     * Last fragment passed as show. It lets switchFragment skip a transaction when the target is
     * already current.
     */
    Fragment currentFragment;
    
    /**
     * currentFragment is recorded before the null check, so a call with a null show still stores
     * null. The fragment is added on first display and only shown after that.
     * commitAllowingStateLoss keeps a switch made after state saving from throwing.
     */
    public void switchFragment(final Fragment hide, final Fragment show) {
    	
        if (currentFragment == show) {
            return;
        }
        currentFragment = show;

        FragmentTransaction tran = fragmentManager.beginTransaction();

        if(hide == null || show == null) {
            return;
        }

        if (!show.isAdded()) {
            tran.hide(hide).add(R.id.common_fisrt_layout_root, show).commitAllowingStateLoss();
        } else {
            tran.hide(hide).show(show).commitAllowingStateLoss();
        }
    }

    /**
     * Waits 500 ms on a Timer thread before asking the input method to show the keyboard for the
     * edit box.
     */
    private void showKeyboardDelayed(){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) searchEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, 0);
            }
        }, 500);
    }
    /**
     * A null or empty key, or one that filtering empties, only shows a toast. With
     * isRestoreWatcher false the watcher is removed, the suggestions are hidden and the clear
     * button is updated before the text is rewritten. The edit box and history get the filtered
     * text, while showSearchResult gets the original key, so "a/b" shows "ab" but searches "a/b".
     */
    public void search(String key,boolean isRestoreWatcher) {
        if (key == null || key.length() <= 0) {
            showToast("亲，请输入搜索内容~");
        } else {
            String filtered = filterInvalidChars(key);
            if (filtered.length() > 0) {

                if(isRestoreWatcher){
                    searchEdit.addTextChangedListener(textWatcher);
                }else {
                   searchEdit.removeTextChangedListener(textWatcher);

                if (keywordList != null && keywordList.getVisibility() == View.VISIBLE) {
                    keywordList.setVisibility(View.GONE);
                    clearKeywordState(true);

                }
                

                    if (filtered.length() >= 1) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                }
                
                // Any exception from writing the text through posting the analytics runnable is
                // caught and printed, so a failing search never escapes to the caller.
                try {
                    searchEdit.setText(filtered);
                    
                    searchEdit.setSelection(filtered.length());
                    showSearchResult(key);
                    saveSearchHistory(filtered);
                    StatisticsUtil.onEvent(this,"search");

                    // After 700 ms an analytics event is logged by the current result page. Page 0
                    // counts only when there are at least 4 pages, and the last three pages are
                    // matched by their offset from the end. With 4 pages, index 1 equals size-3, 2
                    // equals size-2 and 3 equals size-1.
                    messageHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if((searchResultFragment!=null)){
								
								if((searchResultFragment.fragments!=null)){
									if((searchResultFragment.fragments.size()>=4)){
										if((searchResultFragment.viewPager.getCurrentItem()==0)){
											//搜索全部成功 0
											StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V420_search_all_success");
										}
									}
								}
									
								if((searchResultFragment.viewPager.getCurrentItem()==searchResultFragment.fragments.size()-3)){
									//铃声 1
									StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V420_search_ring_success");
									
								}else if((searchResultFragment.viewPager.getCurrentItem()==searchResultFragment.fragments.size()-2)){
									//彩铃 2
									
									StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V420_search_coloring_success");
									
								}else if((searchResultFragment.viewPager.getCurrentItem()==searchResultFragment.fragments.size()-1)){
									//DIY铃声 3
									
									StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V420_search_DIYring_success");
									
								}
							}
							
						}
					}, 700);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                
                    showToast("亲，请输入搜索内容~");
                
                
            }
        }
    }

    /**
     * Strips the listed characters. In the regex "\:" is an escaped colon, so a backslash itself
     * is kept: "a*b?c" becomes "abc". The pattern is compiled again on every call.
     */
    public static String filterInvalidChars(String input)
            throws PatternSyntaxException {
        Pattern pattern = Pattern.compile("[/\\:*?<>|\"\n\t]");// 过滤特殊字符: / : * ? < > | " 换行 制表符
        Matcher matcher = pattern.matcher(input); // 操作的字符串
        return matcher.replaceAll("");
    }

    /**
     * Stamps the entry with the current time and tries an update first. A result of 1 is returned
     * as is; any other result falls back to an insert, whose result is returned.
     */
    private long saveSearchHistory(String content) {
        RingtoneSearchBean searchBean = new RingtoneSearchBean();
        searchBean.setSearch_name(content);
        searchBean.setModify_time(System.currentTimeMillis());
        long ret = RingtoneDao.updateSearchHistory(this, searchBean);
        if (ret != 1)
            ret = RingtoneDao.insertSearchHistory(this, searchBean);

        return ret;

    }
    
    /**
     * One Toast is reused, so a new message replaces the text of the one on screen instead of
     * queuing another toast.
     */
    private Toast toast;
    @Override
    public void showToast(String toastText) {
    
        if(toast == null) {
            toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(toastText);
        toast.show();
        
    }

    /**
     * Only code 769, the tag requestKeywords sends, is handled. The TypeToken keeps the generic
     * type, so Gson builds RingBackMusicRespone<SearchKeywordResponse>. An empty list leaves the
     * previous suggestions on screen, and JSON or state errors are printed and ignored.
     */
    @Override
    public void onSuccess(String response, HttpError error) {
        switch(error.code) {
        case 769:
            try {
                if(!TextUtils.isEmpty(response)) {
                    
    				RingBackMusicRespone<SearchKeywordResponse> resp = (RingBackMusicRespone<SearchKeywordResponse>) HttpRequestHelper
    						.fromJsonType(
    								response,
    								new TypeToken<RingBackMusicRespone<SearchKeywordResponse>>() {
    								}.getType());
    				if (resp != null && resp.getResponse() != null) {


    					SearchKeywordResponse kResp = resp
    							.getResponse();
    					if (kResp.list != null && kResp.list.size() > 0) {
    						List<String> keywords = new ArrayList<String>();
    						for (SearchKeywordResponse.KeyWordItem kw : kResp.list) {
    							keywords.add(kw.HintInfo);
    						}
    						
    					        // The adapter receives the current lastKeyword, then the shared
    					        // list is refilled in place and the adapter is notified before the
    					        // list is shown.
    					        keywordAdapter.setKeyword(lastKeyword);
    							keywordItems.clear();
    							keywordItems.addAll(keywords);
    							keywordAdapter.notifyDataSetChanged();
    							keywordList.setVisibility(View.VISIBLE);
    							clearKeywordState(false);
    							responsePending = false;
    							
    						}
    					}
    				
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            break;
        }
    }
    
    private void clearKeywordState(boolean b) {
    	
	}
    
    /**
     * Only failures of the suggestion request, code 769, are passed to ErrorHandler, together with
     * the failure code.
     */
    @Override
    public void onError(int code, String msg, HttpError error) {
        switch(error.code) {
        case 769:
            ErrorHandler.handleError(code);
            break;

        }
    }

    /**
     * Detaches the playback bar from the decor view once the base class has torn down the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayback();
    }
    
    /**
     * Does nothing once releasePlayback has cleared the controller, or before initPlayback has set
     * it.
     */
    public void updatePlayback(boolean showPlaybackView,boolean isMiniApp){
        if(playbackController != null)
        	playbackController.onPlaybackChanged(showPlaybackView,isMiniApp);
    }

    /**
     * Detaching happens only when a view exists. Both fields are nulled either way, so a second
     * call changes nothing else.
     */
    public void releasePlayback(){
        if (playbackView != null){
            updatePlayback(false,false);
            playbackView.release();
            playbackView.detach((ViewGroup) getWindow().getDecorView(), playbackController);
        }
        playbackController = null;
        playbackView = null;
    }

    /**
     * Attaches a content manager to the window's decor view and gives it a MiniPlayBar as its
     * content. The bar is stored as playbackController so that updatePlayback can reach it.
     */
    public void initPlayback() {
        AdditionalContentManager playbackView = new AdditionalContentManager(this);
        playbackView.attach(this,  (ViewGroup) getWindow().getDecorView());
        MiniPlayBar controller = new MiniPlayBar(this, 2);
        this.playbackController = controller;
        this.playbackView = playbackView;
        if(playbackView!=null)
        this.playbackView.setContentInfo(controller);

    }
}
