/*
 * Lists local audio files for picking, in one of two modes taken from the launching intent. In the
 * default mode, tapping a row opens KGMusicMakeActivity for that file. When MAKE_MUSIC is 1, rows
 * are checked instead, and the checked set is handed to MakeMusicActivity. Scans are requested as
 * worker messages (1 merges a saved JSON list with a fresh scan, 1001 runs a full file scan, 1003
 * cancels) and come back as UI message 2. That result refills allAudios and, unless a query is
 * typed, the displayed localAudios. Typing posts 1002, whose filtered list returns as 2001 and
 * replaces localAudios, so localAudios, the adapter's list and its rows are always rebuilt
 * together.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanbetec.ktv.utils.AppDirs;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.AudioListAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.base.ui.DialogUtils.DialogClickListener;
import com.zaltatro.android.ringtone.model.Audio;
import com.zaltatro.android.ringtone.model.MakeMusic;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.uploadring.MakeMusicActivity;
import com.zaltatro.android.ringtone.util.AudioScanner;
import com.zaltatro.android.ringtone.util.AudioSearchUtil;
import com.zaltatro.android.ringtone.util.JsonUtils;
import com.zaltatro.android.ringtone.util.LocalAudioScanner;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.android.ringtone.widget.SideBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class SelectMusicxActivity extends BaseUmengActivity {

	private ListPageView listPageView;
	private AudioListAdapter audioAdapter;
	private SideBar sideBar;
	private WindowManager windowManager;
	private TextView positionIndicator;

	private View noInternetView;
	private ViewFlipper viewFlipper;

	/**
	 * Starting page and page size handed to the list view in initToolbar.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;

	private View rescanButton;

	private TextView rescanText;

	private TextView loadingText;
	private LinearLayout loadingView;

	private ProgressBar rescanProgress;

	private TextView makeScanText;

	private ImageView searchCloseView;
	private EditText searchEdit;

	/**
	 * 1 switches to multi-select mode; any other value, including the default 0 when the extra is
	 * absent, keeps single-tap editing.
	 */
	int makeMusicMode;

	/**
	 * Audios checked in multi-select mode; it is created only when makeMusicMode is 1, so it is
	 * null otherwise, and every use of it sits behind that mode.
	 */
	private List<Audio> checkedAudios;



	/**
	 * Built once by showScanDialog and reused for later scans.
	 */
	CustomDialog scanDialog;

	/**
	 * Keys of the per-row maps, paired in order with the row view ids in initViews; showAudios
	 * fills only the first two.
	 */
	private String[] mapKeys = new String[]{"alpha", "name", "music_check"};

	/**
	 * Filter output shared with the UI-side search in case 1002; case 2001 replaces this reference
	 * with whatever list its message carried.
	 */
	private List<Audio> searchResults = new ArrayList<Audio>();
	
	private Thread searchThread = new Thread() {
		public void run() {
			if (localAudios != null) {
				Message resultMsg = uiHandler.obtainMessage();
				AudioSearchUtil.filterAudios(searchEdit.getText().toString(),
						allAudios, searchResults);
				resultMsg.what = 2001;
				resultMsg.obj = searchResults;
			}
		};
	};
	
	/**
	 * Every audio from the latest scan result; it stays null until the first UI message 2 arrives,
	 * which is why the restore paths check it.
	 */
	protected List<Audio> allAudios = null;

	/**
	 * Audios currently shown, in row order; single-mode row clicks index into it, and it is
	 * rebuilt as either the full list or the search result.
	 */
	private List<Audio> localAudios = new ArrayList<Audio>();
	
	/**
	 * Count already chosen before this screen opened, from the MAKE_MUSIC_SIZE extra; it counts
	 * toward the limit of 10 checked audios.
	 */
	private int makeMusicSize = 0;

	private OnClickListener noInternetClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.no_internet_id:
				// Tapping the no-network view returns the flipper to its first child.
				if (viewFlipper != null) {
					viewFlipper.setDisplayedChild(0);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is checked against localAudios, the list the rows were built from, so
			// an out-of-range position does nothing.
			if(localAudios != null && position < localAudios.size()) {
				Audio audio = localAudios.get(position);
				// The file path becomes the intent's data Uri, and the duration travels as an
				// extra.
				Intent intent = new Intent(
						"android.intent.action.EDIT",
						Uri.parse(audio.getPath()));
				intent.setClass(SelectMusicxActivity.this, KGMusicMakeActivity.class);
				intent.putExtra("duration", audio.getDuration());
				startActivity(intent);
			}
		}
	};
    private OnItemClickListener checkItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In multi-select mode, rows map to the adapter's own list rather than localAudios,
            // with the same bound check.
            if (audioAdapter.getAudios() != null && position < audioAdapter.getAudios().size()) {
                try {
                    Audio audio = audioAdapter.getAudios().get(position);
                    if (audio.checked) {
                        checkedAudios.remove(audio);
                        audio.checked = !audio.checked;
                    } else {
                        // Only adding is capped. With makeMusicSize 7 and 3 already checked, 3 + 7
                        // = 10 reaches the cap, so the next tap shows the toast and leaves the row
                        // unchecked. Unchecking is never capped.
                        if (checkedAudios.size() + makeMusicSize >= 10) {
                            ToastUtil.showToast(getApplicationContext(), "最多只能选10首噢");
                            return;
                        }
                        audio.checked = !audio.checked;
                        if (audio.checked) {
                            checkedAudios.add(audio);
                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(),
                                    "V410_merge_chosesing_click");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The next button is enabled exactly while at least one audio is checked; this
                // check runs even if the toggle above threw.
                if (checkedAudios.size() > 0) {
                    rescanText.setTextColor(Color.WHITE);
                    rescanButton.setEnabled(true);
                } else {
                    rescanText.setTextColor(getApplicationContext().getResources().getColor(R.color.white_30));
                    rescanButton.setEnabled(false);
                }
                audioAdapter.notifyDataSetChanged();
            }
        }
    };
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		};
	};

    private final int scanMsgType = 1;
    private final int refreshMsgType = 2;
    /**
     * Clears the query and restores the full list from allAudios, or shows the empty-list message
     * when no scan result exists yet.
     */
    private View.OnClickListener searchCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSoftKeyboard(SelectMusicxActivity.this);
            switch (v.getId()) {
                case R.id.ringtone_classify_search_close: {
                    StatisticsUtil.onEvent(SelectMusicxActivity.this,
                            "V390_makering_local_search_click");
                    searchEdit.setText("");
                    if (allAudios != null && allAudios.size() > 0) {
                        // localAudios and the adapter rows are emptied before refilling, so new
                        // rows are not added on top of old ones.
                        localAudios.clear();
                        showAudios(null);
                        localAudios.addAll(allAudios);
                        showAudios(localAudios);
                        listPageView.setProggressBarVisible(false);
                    } else {
                        listPageView.setProggressBarVisible(true);
                        listPageView.setProggressBarVisible("暂未发现音乐");
                        sideBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Both extras default to 0 when absent; a failure reading them keeps the defaults and
			// the screen still opens.
			if (getIntent() != null) {
				makeMusicMode = getIntent().getIntExtra("MAKE_MUSIC", 0);
				makeMusicSize = getIntent().getIntExtra("MAKE_MUSIC_SIZE", 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ToolUtils.prepareDir(this, StoragePaths.appDir);
		setContentView(R.layout.ringtone_activity_selectx);
		// initViews must run before setupSearchListener, which uses the search views it looks up.
		initViews();
		setupSearchListener();
	}

	private void setupSearchListener(){
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger.logDebugTagged("hzd", "onTextChanged");
				// Whitespace-only text counts as empty and takes the restore branch.
				if (searchEdit.getText().toString().trim().length() >= 1) {
					Logger.logDebugTagged("hzd", "search content not null");
					searchCloseView.setVisibility(View.VISIBLE);
					// Searching needs a loaded list. Posting 1002 runs the filter in
					// handleUiMessage, which answers with 2001.
					if (localAudios.size() > 0) {
                        Logger.logDebugTagged("hzd",
                                "sendEmptyBackgroundMessage(BG_SEARCH_FROM_LOCAL_DATA)");
						postEmptyToUi(1002);
					} else {
						listPageView.setProggressBarVisible(true);
						listPageView.setProggressBarVisible("暂未发现音乐");
						sideBar.setVisibility(View.GONE);
					}
				} else {
					// An empty query drops the earlier results and shows the whole scan result
					// again.
					searchResults.clear();
					searchCloseView.setVisibility(View.GONE);
					if (allAudios != null && allAudios.size() > 0) {
						localAudios.clear();
						showAudios(null);
						localAudios.addAll(allAudios);
						showAudios(localAudios);
						listPageView.setProggressBarVisible(false);
					} else {
						listPageView.setProggressBarVisible(true);
						listPageView.setProggressBarVisible("暂未发现音乐");
						sideBar.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchCloseView.setOnClickListener(searchCloseListener);
	}

	private void initViews() {
		KGRingApplication.getMyApplication().addActivity(this);
		windowManager = (WindowManager) getSystemService("window");
		// The letter indicator is inflated without a parent and starts invisible; initToolbar adds
		// it to the window as a separate overlay.
		positionIndicator = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		positionIndicator.setVisibility(View.INVISIBLE);// 设置不可见

		noInternetView = findViewById(R.id.no_internet_id);
		noInternetView.setVisibility(View.VISIBLE);
		viewFlipper = (ViewFlipper) findViewById(R.id.mViewFlipper);
		viewFlipper.setDisplayedChild(0);
		listPageView = (ListPageView) findViewById(R.id.mListView);
		sideBar = (SideBar) findViewById(R.id.mSideBar);

		listPageView.setOnItemClickListener(itemClickListener);
		noInternetView.setOnClickListener(noInternetClickListener);
		audioAdapter = new AudioListAdapter(getBaseContext(), handler,
				R.layout.select_list_item, mapKeys, 
				new int[] { R.id.alpha, R.id.name, R.id.music_check });
		try {
			listPageView.setAdapter(audioAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The progress area stays visible until a scan result or a search result arrives.
		listPageView.setProggressBarVisible(true);
		
        rescanButton = findViewById(R.id.btn_rescan);
        rescanText = (TextView) findViewById(R.id.tv_rescan);
        
        loadingText = (TextView) findViewById(R.id.tv_loading);
        loadingView = (LinearLayout) findViewById(R.id.loading_view);
        
        rescanProgress = (ProgressBar) findViewById(R.id.progress_rescan);
        makeScanText = (TextView) findViewById(R.id.make_scan);

		searchCloseView = (ImageView) findViewById(R.id.ringtone_classify_search_close);
		searchEdit = (EditText) findViewById(R.id.ringtone_classify_search_edtxt);
		
        // initToolbar installs the rescan click handler and posts the first scan. In multi-select
        // mode, the block below then replaces that handler with the next-step one, so this order
        // matters.
        initToolbar();
        if (makeMusicMode == 1) {
            checkedAudios = new ArrayList<Audio>();
            audioAdapter.setActionMode(0);
            makeScanText.setVisibility(View.VISIBLE);
            // In multi-select mode, this text starts a full scan (1001) behind a modal dialog.
            makeScanText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showScanDialog();
                            postEmptyToWorker(1001);
                        }
                    });
            // Starts disabled because nothing is checked yet.
            rescanButton.setEnabled(false);
            rescanText.setText("下一步");
            rescanText.setTextColor(getApplicationContext().getResources().getColor(R.color.white_30));
            listPageView.setOnItemClickListener(checkItemClickListener);

            rescanButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked audios are converted in the order they were checked. A conversion
                    // failure ends the loop, but whatever converted so far is still sent.
                    ArrayList<MakeMusic> list = new ArrayList<MakeMusic>();
                    try {
                        for (int i = 0; i < checkedAudios.size(); i++) {
                            list.add(MakeMusic.audioToMakeMusi(checkedAudios.get(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(SelectMusicxActivity.this,
                            MakeMusicActivity.class);
                    intent.putParcelableArrayListExtra("RINGLIST", list);
                    startActivity(intent);
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(),
                            "V410_merge_chosesing_next_click");
                }
            });
        }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (makeMusicMode == 1) {
			try {
				// Clears the checked flags when leaving the screen, so returning shows no
				// selection; an audio no longer in the adapter is cleared on its own object.
				for (int i = 0; i < checkedAudios.size(); i++) {
					Audio audio = checkedAudios.get(i);
					audio.checked = false;
					if (audioAdapter.getAudios() != null) {
						int j = audioAdapter.getAudios().indexOf(audio);
						if (j >= 0) {
							audioAdapter.getAudios().get(j).checked = false;
						}
					}
				}
				checkedAudios.clear();
				rescanText.setTextColor(getApplicationContext().getResources().getColor(R.color.white_30));
				rescanButton.setEnabled(false);
				audioAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initToolbar() {
		backButton.setImageResource(R.drawable.ringtone_back);
		helpButton.setVisibility(View.INVISIBLE);
		titleText.setText("选择铃声文件");

		listPageView.setPageIndex(pageIndex);
		listPageView.setPageSize(pageSize);

		// Letters are laid out over the screen height less 150 dp; at density 2.0 that margin is
		// 300 px.
		sideBar.layoutLetters(sideBar.getScreenHeight(this)
				- dpToPx(getBaseContext(), 150));
		sideBar.setListView(listPageView);
		// Hidden until a non-empty result is shown.
		sideBar.setVisibility(View.GONE);

		if (this != null && !this.isFinishing()) {
			// The overlay window wraps the indicator and takes neither touches nor focus, so taps
			// reach the list underneath.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			try {
				// A view may be added to the window manager only once, so the parent check skips a
				// second add.
				if (positionIndicator.getParent() == null) {
					windowManager.addView(positionIndicator, lp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sideBar.setTextView(positionIndicator);
        rescanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The loading view's visibility doubles as the scan state. Gone means idle, so the
                // tap starts a full scan (1001); visible means running, so the tap hides it and
                // cancels the scan.
                if (loadingView.getVisibility() == View.GONE) {
                    rescanText.setText("停止扫描");
                    startIconRotation();
                    rescanButton.setBackgroundResource(R.drawable.scan_loading);
                    loadingView.setVisibility(View.VISIBLE);
                    StatisticsUtil.onEvent(SelectMusicxActivity.this,
                            "V372_diy_cut_scanning_click");

                    postEmptyToWorker(1001);
                } else {
                    rescanText.setText("扫描本地");
                    loadingView.setVisibility(View.GONE);
                    rescanButton.setBackgroundResource(R.drawable.sacn_normal);
                    LocalAudioScanner.getInstance(SelectMusicxActivity.this).cancel();
                }
            }
        });

		requestInitialScan();
	}

	private void requestInitialScan() {
		// Worker message 1 is the cache-merging scan handled in handleWorkerMessage.
		postEmptyToWorker(1);
	}
	
	
	/**
	 * Points the adapter at audios and appends one row map per audio; null or empty clears the
	 * rows instead. Callers empty the rows first (clearItems or showAudios(null)) before passing
	 * data.
	 */
	private void showAudios(List<Audio> audios) {
		if (audios != null && audios.size() > 0) {
			audioAdapter.setAudios(audios);
			for (int i = 0; i < audios.size(); i++) {
				// Only the first row's title is tested. A "-1" title there hides the side bar,
				// even though callers make it visible just before this call.
				if (i == 0 && !TextUtils.isEmpty(audios.get(i).getTitle())
						&& String.valueOf("-1").equals(audios.get(i).getTitle())) {
					sideBar.setVisibility(View.GONE);
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				Audio audio = audios.get(i);
				map.put(mapKeys[0], audio.getTitle());
				map.put(mapKeys[1], audio.getName());
				audioAdapter.addItem(map);
			}
		} else {
			audioAdapter.clearItems();
		}
	}

	/**
	 * Adds 0.5 before truncating, to round to the nearest pixel: 10 dp at density 1.75 gives 17.5
	 * + 0.5 = 18.0, returned as 18.
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the adapter's rows and list and removes the local handler's pending messages
		// before unregistering from the application.
		if (audioAdapter != null) {
			audioAdapter.clearItems();
			audioAdapter.setAudios(null);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		KGRingApplication.getMyApplication().finishActivity(this);
		if (positionIndicator != null) {
			// The indicator was added directly to the window manager, so it is removed here as
			// well.
			windowManager.removeViewImmediate(positionIndicator);
		}
	}

	/**
	 * Handles three replies: message 2 carries a scan result (arg1 1 asks for a count toast), 1002
	 * runs the search filter, and 2001 carries the filtered list to display.
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 2:
			Logger.logDebugTagged("hzd", "MSG_FEFRESH_RESPENSE-----------");
			if (msg.obj != null && msg.obj instanceof List) {
				// A new result invalidates the current rows and, in multi-select mode, every
				// check, so the next button goes back to disabled.
				audioAdapter.clearItems();
				audioAdapter.setAudios(null);
				if (makeMusicMode == 1) {
					checkedAudios.clear();
					rescanText.setTextColor(getApplicationContext().getResources().getColor(R.color.white_30));
					rescanButton.setEnabled(false);
				}
				@SuppressWarnings("unchecked")
				List<Audio> audios = (List<Audio>) msg.obj;
				// allAudios is refilled in place by copying the message's list rather than keeping
				// that list.
				if (allAudios != null) {
					allAudios.clear();
					allAudios.addAll(audios);
				} else {
					allAudios = new ArrayList<Audio>();
					allAudios.addAll(audios);
				}
				if (audios != null && audios.size() > 0) {
					// With a query typed, the full list is not shown. Setting the text to itself
					// fires the watcher, so the search reruns over the new allAudios.
					if (TextUtils.isEmpty(searchEdit.getText().toString())) {
						localAudios.clear();
						localAudios.addAll(audios);
						sideBar.setVisibility(View.VISIBLE);
						listPageView.setProggressBarVisible(false);
						listPageView
								.setDivider(new ColorDrawable(0xAAE1E1E1));
						listPageView.setDividerHeight(getResources()
								.getDimensionPixelSize(R.dimen.scrollbarSize));
						showAudios(localAudios);
					} else {
						searchEdit.setText(searchEdit.getText().toString());
					}
					// arg1 is 1 after a scan with no saved list or after a full scan.
					if (msg.arg1 == 1) {
						ToastUtil.showToast(
								getApplicationContext(),
								"本地音频扫描完成" + "，一共获取" + audios.size()
										+ "首音频");
					}
				} else {
					listPageView.setProggressBarVisible(true);
					listPageView.setProggressBarVisible("暂未发现音乐");
					sideBar.setVisibility(View.GONE);
				}
			} else {
				listPageView.setProggressBarVisible(true);
				listPageView.setProggressBarVisible("暂未发现音乐");
				sideBar.setVisibility(View.GONE);
			}
			
			audioAdapter.notifyDataSetChanged();
			break;
		case 1002:
            Logger.logDebugTagged("hzd",
                    "BG_SEARCH_FROM_LOCAL_DATA-----------");
            // Filters allAudios into the shared searchResults and posts that same list back as
            // 2001.
            if (localAudios != null) {
				Message resultMsg = uiHandler.obtainMessage();
				AudioSearchUtil.filterAudios(searchEdit.getText().toString(),
						allAudios, searchResults);
				resultMsg.what = 2001;
				resultMsg.obj = searchResults;
				postToUi(resultMsg);
			}
			break;
		case 2001:
            Logger.logDebugTagged("hzd",
                    "UI_REFRESH_SEARCH_FROM_LOCAL_DATA");
            if (msg.obj != null && msg.obj instanceof List) {
				audioAdapter.clearItems();
				audioAdapter.setAudios(null);
				@SuppressWarnings("unchecked")
				List<Audio> result = (List<Audio>) msg.obj;
				// If the list came from case 1002, this is the same object; otherwise
				// searchResults now points at the message's list.
				searchResults = result;
				// No match shows the empty-list message but leaves localAudios as it was.
				if (searchResults != null && searchResults.size() > 0) {
					localAudios.clear();
					showAudios(null);
					localAudios.addAll(searchResults);
					sideBar.setVisibility(View.VISIBLE);
					listPageView
							.setDivider(new ColorDrawable(0xAAE1E1E1));
					listPageView.setDividerHeight(getResources()
							.getDimensionPixelSize(R.dimen.scrollbarSize));
					showAudios(localAudios);
					listPageView.setProggressBarVisible(false);
				} else {
					listPageView.setProggressBarVisible(true);
					listPageView.setProggressBarVisible("暂未发现音乐");
					sideBar.setVisibility(View.GONE);
				}
			} else {
				listPageView.setProggressBarVisible(true);
				listPageView.setProggressBarVisible("暂未发现音乐");
				sideBar.setVisibility(View.GONE);
			}
			audioAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * The reply is obtained first and posted after the switch, except when a full scan is
	 * cancelled and the method returns early. For case 1003 the reply goes out with what still 0,
	 * which none of this class's UI cases handle.
	 */
	@Override
	protected void handleWorkerMessage(Message msg) {
		Message resultMsg = uiHandler.obtainMessage();
		super.handleWorkerMessage(msg);
		List<Audio> audios = null;
		boolean alertResult = false;
		switch (msg.what) {
        // Merges the saved JSON list with a fresh scan: each scanned audio whose path is not
        // already saved is appended, so saved [a, b] plus scanned [b, c] by path gives [a, b, c].
        case 1:
            Logger.logDebugTagged("hzd", "MSG_FEFRESH_REQUEST-----------");
            AudioScanner scanner = new AudioScanner(this);
            String musicScanDir = StoragePaths
                    .readFile(com.zaltatro.android.ringtone.util.StoragePaths.musicScanDir);
            if (!TextUtils.isEmpty(musicScanDir)) {
                List<Audio> existed = JsonUtils.fromJsonList(musicScanDir,
                        new TypeToken<List<Audio>>() {
                        }.getType());
                List<Audio> scanedAudios = scanner.scanAudios();
                boolean newFound = false;
                for (int i = 0; i < scanedAudios.size(); i++) {
                    Audio scanedAudio = scanedAudios.get(i);
                    newFound = false;
                    for (int j = 0; j < existed.size(); j++) {
                        if (scanedAudio.getPath()
                                .equals(existed.get(j).getPath())) {
                            newFound = true;
                            break;
                        }
                    }
                    if (!newFound) {
                        existed.add(scanedAudio);
                    }
                }
                audios = existed;
                // The TreeSet orders the merged audios by Audio's compareTo and collapses any that
                // compare equal; the set is then copied back into a list.
                TreeSet set = new TreeSet();
                set.addAll(audios);
                List list = new ArrayList();
                Iterator iterator = set.iterator();
                while (iterator.hasNext()) {
                    list.add((Audio) iterator.next());
                }
                audios = list;
                // A result built from the saved list shows no toast; only a scan without a saved
                // list sets alertResult.
                alertResult = false;
                filterUnwantedAudio(audios);
            } else {
                audios = scanner.scanAudios();
                alertResult = true;
            }
            filterUnwantedAudio(audios);

            // One fixed file under the root path is dropped from the result by exact path match.
            if (audios != null && audios.size() > 0) {
                for (Iterator<Audio> it = audios.iterator(); it
                        .hasNext(); ) {
                    if (it.next().getPath()
                            .equals(StoragePaths.getRootPath()
                                    + "MoveCall/Make/kugouslient.mp3")) {
                        it.remove();
                        Logger.logDebugTagged("mytest",
                                "mmmmmmmmmmm");
                    }
                }
            }
            // Replies as UI message 2; arg1 tells handleUiMessage whether to show the count toast.
            resultMsg.what = 2;
            resultMsg.obj = audios;
            resultMsg.arg1 = alertResult ? 1 : 0;
            break;
			case 1001:
				// full scan of local audio files
				updateScanState();
				LocalAudioScanner scanner2 = LocalAudioScanner.getInstance(this);
				// The cancel flag is reset before scanning, so a cancel from an earlier scan does
				// not stop this one.
				scanner2.setCancelled(false);
				if (!scanner2.isCancelled()) {
					List<Audio> scanedAudios = scanner2.scanAudioFiles();
					// A cancel during the scan returns without a reply or the UI reset below;
					// cancelScan and the rescan toggle update their own views.
					if (scanner2.isCancelled()) {
						return;
					}
					filterUnwantedAudio(scanedAudios);
					resultMsg.what = 2;
					resultMsg.obj = scanedAudios;
					resultMsg.arg1 = 1;
				}
				// Once the scan is done, the button and loading view are restored and the dialog,
				// if showing, is dismissed.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						updateScanState();
						dismissScanDialog();
					}
				});
				
				break;
			case 1003:
				// stop the running scan
				LocalAudioScanner.getInstance(this).cancel();
				break;
            case 1002:
                Logger.logDebugTagged("hzd",
                        "BG_SEARCH_FROM_LOCAL_DATA-----------");
                if (localAudios != null) {
                    // Filters into a new list rather than the shared searchResults.
                    List<Audio> result = new ArrayList<Audio>();
                    AudioSearchUtil.filterAudios(searchEdit.getText().toString(),
                            allAudios, result);
                    resultMsg.what = 2001;
                    resultMsg.obj = result;
                }
                break;
            }
			postToUi(resultMsg);
	}
	
	/**
	 * Removes audios whose parent folder equals one of the listed storage paths, audios with an
	 * empty or invalid name, and audios whose file does not exist. Some constants are compared
	 * with the bare parent path and others with a separator appended, so each constant must keep
	 * the form its comparison expects.
	 */
	private void filterUnwantedAudio(List<Audio> audios) {
		if(audios != null && audios.size() > 0) {
			List<Audio> removeList = new ArrayList<Audio>();
			for (Audio audio : audios) {
				File file = new File(audio.getPath());
				if((file != null && file.getParentFile() != null) 
						&& (file.getParentFile().getPath().equals(StoragePaths.ringPath)
						|| (file.getParentFile().getPath() + File.separator).equals(StoragePaths.ringDirPath)
						|| (file.getParentFile().getPath() + File.separator).equals(StoragePaths.recordDirPath)
						|| (file.getParentFile().getPath() + File.separator).equals(StoragePaths.cutDirPath)
						|| file.getParentFile().getPath().equals(AppDirs.recordSongDir)
						|| (file.getParentFile().getPath() + File.separator).equals(StoragePaths.makeDirPath)
						)) {
					// An audio can be collected more than once; removeAll still removes it, along
					// with every element equal to it.
					removeList.add(audio);
				}
				if (TextUtils.isEmpty(audio.getName())) {
					removeList.add(audio);
				}
				if (ToolUtils.isInvalidName(audio.getName())) {
					removeList.add(audio);
				}
				if(!file.exists()) {
					removeList.add(audio);
				}
			}
			audios.removeAll(removeList);
		}
	}

	/**
	 * Volume keys move the music stream one step up or down, show the system volume panel, and are
	 * consumed. The back key finishes the activity and is still passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		boolean result = false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
							+ 1, AudioManager.FLAG_SHOW_UI);
			result = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
							- 1, AudioManager.FLAG_SHOW_UI);
			result = true;
			break;
		default:
			if(keyCoder == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			result = super.onKeyDown(keyCoder, event);
			break;
		}
		return result;
	}

	/**
	 * Can be called from the worker because it posts its work with runOnUiThread. While the
	 * scanner's scanFinished flag is false it shows the scanning text; otherwise it restores the
	 * button label for the current mode and hides the loading view and spinner.
	 */
	public void updateScanState() {
	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (!LocalAudioScanner.getInstance(SelectMusicxActivity.this).scanFinished) {
					loadingText.setText("努力扫描中...");
				} else {
					rescanButton.setVisibility(View.VISIBLE);
					if (makeMusicMode == 1) {
						rescanText.setText("下一步");
					} else {
						rescanText.setText("扫描本地");
					}
					rescanButton.setBackgroundResource(R.drawable.sacn_normal);
					loadingView.setVisibility(View.GONE);
					stopIconRotation();
				}
			}
		});
	}

	/**
	 * Spins the rescan progress icon with the rotate animation until stopIconRotation clears it.
	 */
	private void startIconRotation() {
		Animation rotation = AnimationUtils.loadAnimation(SelectMusicxActivity.this,
				R.anim.rotate);
		rescanProgress.startAnimation(rotation);
	}

	private void stopIconRotation() {
		rescanProgress.clearAnimation();
	}
	
	/**
	 * The dialog is built only on first use. Its cancel button drops a 1001 request still queued
	 * on the worker and cancels a running scan.
	 */
	private void showScanDialog() {
		if (scanDialog == null) {
			scanDialog = DialogUtils.showUploadingDialog(this, "扫描中...", null, new DialogClickListener() {
						@Override
						public void onSubmit(View v) {
							if (scanDialog != null) {
								scanDialog.dismiss();
							}
						}

						@Override
						public void onGetCode(View view) {

						}

						@Override
						public void onCancel(View v) {
							workerHandler.removeMessages(1001);
							cancelScan();
						}
					});
			scanDialog.setCanceledOnTouchOutside(false);
			// Empty text for the first button and a cancel label for the second.
			DialogUtils.setCommonButtonTexts(scanDialog,
					"", "取消");
		}

		if (scanDialog != null && !scanDialog.isShowing()) {
			scanDialog.show();
		}
	}
	public void dismissScanDialog() {
		// Skips dismissal while the activity is finishing.
		if (scanDialog != null && scanDialog.isShowing() && !isFinishing()) {
			scanDialog.dismiss();
		}
	}
	/**
	 * Run from the scan dialog's cancel button; it stops the scanner, then closes the dialog.
	 */
	public void cancelScan() {
		/*
		 * 取消本地扫描
		 */
		LocalAudioScanner.getInstance(this).cancel();
		dismissScanDialog();
	}
	
}
