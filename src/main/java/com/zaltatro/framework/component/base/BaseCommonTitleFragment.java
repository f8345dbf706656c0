/*
 * Base fragment, built on PlayWorkerFragment, for pages that share a title bar with back, help,
 * search, avatar and network-state views. initViews binds these views, throws a RuntimeException
 * when several of the required ids are missing, wires the back, search and avatar clicks,
 * initializes the download client and loads the avatar. Search text from the input box, list rows
 * or tags is sanitized, opened in RingtoneListActivity and saved to search history. A
 * VisibilityHelper, fed by resume, pause and visibility-hint events, drives onVisibilityChanged.
 * That callback logs page statistics and registers or removes the playback progress listener.
 */
package com.zaltatro.framework.component.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.movecall.R;
import com.zaltatro.android.ringtone.activity.RingtoneListActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.down.DownloadServiceClient;
import com.zaltatro.android.ringtone.down.DownloadTask;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneSearchBean;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.fragment.VisibilityHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class BaseCommonTitleFragment extends PlayWorkerFragment implements VisibilityHelper.VisibilityCallback {

    /**
     * Assigned in onAttach and used by the click handlers, navigation and exitPage, so it is null
     * until the fragment is attached.
     */
    protected Activity activity;

    protected LinearLayout titleLayout;
    protected TextView titleText;
    protected ImageButton backButton;
    protected ImageButton helpButton;
    protected ImageButton searchButton;
    protected RoundedImageView loginImage;
    protected RelativeLayout networkStateLayout;
    protected TextView networkText;
    private EditText searchEditText;

    private boolean isGuest;
    private User.UserInfo userInfo;
    /**
     * Only a key-down event is built. Dispatching it to the activity runs the activity's own back
     * handling as if the hardware back key were pressed.
     */
    private final KeyEvent backKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    private Dialog searchDialog;

    private boolean hasShownTip = false;

    /**
     * 跟踪页面对用户的可见状态
     */
    private VisibilityHelper lifecycleHelper = new VisibilityHelper(this, this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews(View view) {
        // The title bar is optional, unlike the views checked below. When it is present, its
        // background is set to full opacity (alpha 255).
        titleLayout = (LinearLayout) view.findViewById(R.id.CommonTitleLL);
        if (titleLayout != null){
            titleLayout.getBackground().setAlpha(255);
        }
        // The title, help, search, avatar and network-state layout views are required; when one is
        // missing, a RuntimeException naming its id is thrown as soon as the layout is bound.
        titleText = (TextView) view.findViewById(R.id.ringtone_layer_title_text);
        if (titleText == null) {
            throw new RuntimeException("必须包含id为ringtone_layer_title_text的TextView");
        }

        backButton = (ImageButton) view.findViewById(R.id.ringtone_layer_back_button);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(activity);
				activity.dispatchKeyEvent(backKeyEvent);
			}
		});
        if (backButton == null) {
            throw new RuntimeException("必须包含id为ringtone_layer_back_button的ImageButton");
        }
        helpButton = (ImageButton) view.findViewById(R.id.ringtone_layer_help_button);
        if (helpButton == null) {
            throw new RuntimeException("必须包含id为ringtone_layer_help_button的ImageButton");
        }
        searchButton = (ImageButton) view.findViewById(R.id.ringtone_layer_search_button);
        if (searchButton == null) {
            throw new RuntimeException("必须包含id为ringtone_layer_search_button的ImageButton");
        }
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PageNavigator.openSearchPage(activity, false);
			}
		});
        loginImage = (RoundedImageView) view.findViewById(R.id.login_img);
        if (loginImage == null) {
            throw new RuntimeException("必须包含id为login_img的RoundedImageView");
        }
		loginImage.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				PageNavigator.openCheckPage(activity, 0, false, false);
			}
		});

        networkStateLayout = (RelativeLayout) view.findViewById(R.id.ringtone_layer_network_state);
        if (networkStateLayout == null) {
            throw new RuntimeException("必须包含id为ringtone_layer_network_state的TextView");
        }
        networkText = (TextView) view.findViewById(R.id.ringtone_layer_network_txt);
        if (titleText == null) {
            throw new RuntimeException("必须包含id为ringtone_layer_network_txt的TextView");
        }
		// The client is initialized only when it is not already, and with the application context,
		// which outlives this activity; downloadPendingRingtones later adds tasks to it.
		if (!DownloadServiceClient.isInitialized()) {
			DownloadServiceClient.init(activity.getApplicationContext());
		}

		// Must come after loginImage is bound, because loadUserInfo writes the avatar or
		// placeholder into it.
		loadUserInfo();
    }

	@Override
	protected void onPlaybackUpdated() {
		
	}	
	
	/**
	 * Empty here, but onVisibilityChanged calls it on both show and hide, so an override runs on
	 * every visibility change.
	 */
	@Override
	protected void onPlaybackStopped(){
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// From here on, the helper receives activity-created, resume, pause and visibility-hint
		// events from this class; onVisibilityChanged and applyUserVisibleHint are the callbacks
		// it calls back into.
		lifecycleHelper.onActivityCreated();
	}

    /**
     * Guests, and signed-in users whose user data is null, get the unregistered placeholder
     * drawable; all other users get their avatar loaded from image_url.
     */
    protected void loadUserInfo() {
        isGuest = KGRingApplication.getMyApplication().isGuest();
        userInfo = KGRingApplication.getMyApplication().getUserData();
        if (!isGuest && userInfo != null) {
            ImageLoader.loadUserAvatar(userInfo.getImage_url(), loginImage);
        } else {
            loginImage.setImageResource(R.drawable.user_unregister);
        }
    }

    protected void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Fake bold thickens the current font's strokes, so no bold typeface is needed. Does nothing
     * if initViews has not bound the title yet.
     */
    protected void setTitleBold() {
        if (titleText != null) {
            titleText.getPaint().setFakeBoldText(true);
        }
    }

    /**
     * Reacts only to Enter on key-down. Non-blank trimmed text starts a search, and the soft
     * keyboard is then hidden even when the text was blank. Returning false leaves the event
     * unconsumed, so other handlers still receive it.
     */
    private OnKeyListener searchKeyListener = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                String searchValue = searchEditText.getText().toString().trim();
                if (searchValue != null && searchValue.length() > 0) {
                    startSearch(searchValue);
                }
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                return false;
            }
            return false;
        }

    };

    private OnItemClickListener searchItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each row must contain classify_search_item_txt; the untrimmed text of that view
            // becomes the keyword.
            TextView classifyTxtView = (TextView) view.findViewById(R.id.classify_search_item_txt);
            startSearch(classifyTxtView.getText().toString());
        }
    };

    private OnClickListener searchClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            hideKeyboard(activity);
            // The keyboard is hidden for both buttons. The search button searches with non-blank
            // text and otherwise cancels the dialog if one exists; the close button only clears
            // the text.
            switch (v.getId()) {
                case R.id.ringtone_classify_search_button:
                    String searchValue = searchEditText.getText().toString().trim();
                    if (searchValue != null && searchValue.length() > 0) {
                        startSearch(searchValue);
                    } else {
                        if (searchDialog != null) {
                            searchDialog.cancel();
                        }
                    }
                    break;
                case R.id.ringtone_classify_search_close:
                    searchEditText.setText("");
                    break;
            }
        }

    };

    private OnClickListener tagClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each tag view carries its keyword as a String tag; any other tag type throws
            // ClassCastException here.
            String searchValue = (String) v.getTag();
            startSearch(searchValue);
        }

    };

    /**
     * Sanitizing comes first, so input made only of removed characters, such as "<>", becomes
     * empty and shows the toast instead of searching. A non-empty keyword opens
     * RingtoneListActivity with the keyword in the "search" extra, is saved to history, logs a
     * "search" event and cancels the dialog.
     */
    private void startSearch(String keyword) {
        keyword = sanitizeKeyword(keyword);
        if (keyword.length() > 0) {
			Intent intent = new Intent(activity, RingtoneListActivity.class);
			intent.putExtra("search", keyword);
			activity.startActivity(intent);
            saveSearchHistory(keyword);
			StatisticsUtil.onEvent(activity, "search");
            searchDialog.cancel();
        } else {
            showToast("亲，请输入搜索内容~");
        }
    }

    /**
     * The character class removes / : * ? < > | " plus newline and tab; for example "a/b:c?"
     * becomes "abc". The backslash in the pattern only escapes the colon. The pattern is fixed and
     * valid, yet it is compiled again on every call.
     */
    public static String sanitizeKeyword(String keyword) throws PatternSyntaxException {
        return Pattern.compile("[/\\:*?<>|\"\n\t]").matcher(keyword).replaceAll("");
    }

    private long saveSearchHistory(String keyword) {
        RingtoneSearchBean searchBean = new RingtoneSearchBean();
        searchBean.setSearch_name(keyword);
        searchBean.setModify_time(System.currentTimeMillis());
        long searchId = RingtoneDao.updateSearchHistory(getActivity(), searchBean);
        if (searchId != 1) {
            searchId = RingtoneDao.insertSearchHistory(getActivity(), searchBean);
        }
        return searchId;
    }

    protected void setHelpButtonListener(OnClickListener clickListener) {
        helpButton.setOnClickListener(clickListener);
    }

    protected void setHelpButtonImage(int resid) {
        helpButton.setImageResource(resid);
    }

    protected void setBackButtonListener(OnClickListener clickListener) {
        backButton.setOnClickListener(clickListener);
    }

    /**
     * INVISIBLE keeps the button's layout space, unlike GONE. A null Boolean throws on unboxing.
     */
    protected void setBackButtonVisible(Boolean isVisible) {
        if (isVisible) {
            backButton.setVisibility(ImageButton.VISIBLE);
        } else {
            backButton.setVisibility(ImageButton.INVISIBLE);
        }
    }

	/**
	 * Restores the same full opacity that initViews sets. Does nothing when the layout has no
	 * CommonTitleLL.
	 */
	protected void resetTitleBackground(){
		if (titleLayout != null){
			titleLayout.getBackground().setAlpha(255);
		}
	}
    /**
     * Follows the same rules as setBackButtonVisible: hiding keeps the layout space, and null
     * throws on unboxing.
     */
    protected void setHelpButtonVisible(Boolean isVisible) {
        if (isVisible) {
            helpButton.setVisibility(ImageButton.VISIBLE);
        } else {
            helpButton.setVisibility(ImageButton.INVISIBLE);
        }
    }

    protected void setSearchButtonVisible(Boolean isVisible) {
        if (isVisible) {
            searchButton.setVisibility(ImageButton.INVISIBLE);
        } else {
            searchButton.setVisibility(ImageButton.VISIBLE);
        }
    }

    protected void setLoginImageVisible(Boolean isVisible) {
        if (isVisible) {
            loginImage.setVisibility(View.GONE);
        } else {
            loginImage.setVisibility(View.GONE);
        }
    }

    protected OnClickListener networkRetryListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            setNetworkStateVisible(false);
        }
    };

    public void setNetworkStateVisible(Boolean isVisible) {
        if (isVisible) {
            networkStateLayout.setVisibility(View.GONE);
        } else {
            networkStateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both return false.
     */
    protected boolean isNetworkStateShown() {
        return networkStateLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * A null context skips all checks and returns false. When the network is available and the
     * network-state layout is visible, the layout is hidden and pending ringtones are queued. When
     * the network is unavailable, setNetworkStateVisible(true) is called. Either way the return
     * value is the availability flag.
     */
    public boolean checkNetwork(Context context) {
        boolean isNetworkAvariable = false;
        if (context != null) {
            isNetworkAvariable = ToolUtils.isNetworkAvailable(context);
            if (isNetworkAvariable) {
                if (isNetworkStateShown()) {
                    setNetworkStateVisible(false);
                    downloadPendingRingtones(context);
                }
            } else {
                setNetworkStateVisible(true);
            }
        }
        return isNetworkAvariable;
    }

    /**
     * Runs the same check for the call, alarm, message and notification ringtones. If a current id
     * is stored and the last ringtone of that type exists with a different id, a DownloadTask for
     * that last ringtone is queued. For example, current call id "a" with last call ringtone id
     * "b" queues "b"; equal ids or an empty current id queue nothing.
     */
    public void downloadPendingRingtones(Context context) {
        String callId = RingtonePrefs.getCurrentCallId(context);
        if (!TextUtils.isEmpty(callId)) {
            Ringtone callRingtone = RingtonePrefs.getLastCallRingtone(context);
            if (callRingtone != null && !TextUtils.equals(callId, callRingtone.getId())) {
                DownloadTask task = new DownloadTask();
                task.setRingtone(callRingtone);
                task.setRingId(callRingtone.getId());
                DownloadServiceClient.addTask(task);
            }
        }
        String alarmId = RingtonePrefs.getCurrentAlarmId(context);
        if (!TextUtils.isEmpty(alarmId)) {
            Ringtone alarmRingtone = RingtonePrefs.getLastAlarmRingtone(context);
            if (alarmRingtone != null && !TextUtils.equals(alarmId, alarmRingtone.getId())) {
                DownloadTask task = new DownloadTask();
                task.setRingtone(alarmRingtone);
                task.setRingId(alarmRingtone.getId());
                DownloadServiceClient.addTask(task);
            }
        }
        String msgId = RingtonePrefs.getCurrentMessageId(context);
        if (!TextUtils.isEmpty(msgId)) {
            Ringtone msgRingtone = RingtonePrefs.getLastMessageRingtone(context);
            if (msgRingtone != null && !TextUtils.equals(msgId, msgRingtone.getId())) {
                DownloadTask task = new DownloadTask();
                task.setRingtone(msgRingtone);
                task.setRingId(msgRingtone.getId());
                DownloadServiceClient.addTask(task);
            }
        }
        String notifyId = RingtonePrefs.getCurrentNotificationId(context);
        if (!TextUtils.isEmpty(notifyId)) {
            Ringtone notifyRingtone = RingtonePrefs.getLastNotificationRingtone(context);
            if (notifyRingtone != null && !TextUtils.equals(notifyId, notifyRingtone.getId())) {
                DownloadTask task = new DownloadTask();
                task.setRingtone(notifyRingtone);
                task.setRingId(notifyRingtone.getId());
                DownloadServiceClient.addTask(task);
            }
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
    }

    @Override
    protected void onWorkerMessage(Message msg) {
        
    }

    /**
     * true finishes the activity directly; false sends the synthetic back key, so the activity's
     * back handling decides what happens.
     */
    protected void exitPage(boolean isByBack){
        if(isByBack){
            activity.finish();
        }else{
            activity.dispatchKeyEvent(backKeyEvent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
    }



    @Override
    public void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs after the framework has stored the hint, so the helper sees the updated value.
        lifecycleHelper.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean isVisibilityEnabled() {
        return lifecycleHelper.isVisibilityEnabled();
    }

    @Override
    public void setVisibilityEnabled(boolean value) {
        lifecycleHelper.setVisibilityEnabled(value);
    }

    /**
     * 用于子类默认的取代原来的 getUserVisibleHint
     */
    public boolean isLifecycleReady() {
        return lifecycleHelper.isActive();
    }

    /**
     * Calls the superclass setter directly, because going through this class's override would
     * forward the value back into the helper.
     */
    @Override
    public void applyUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
    }

    /**
     * On show, this starts page statistics and marks the user active. For playState 1 or 2 it also
     * creates a PlaybackProgressListener on handler when none exists and registers it once, with
     * prepared recording the registration. On hide, it ends page statistics and, for those states,
     * unregisters a registered listener and clears it so the next show builds a new one.
     * onPlaybackStopped runs on both paths, and isActRecreated is not read.
     */
    @Override
    public void onVisibilityChanged(boolean isVisibleToUser, boolean isActRecreated) {
        if (isVisibleToUser) {
            StatisticsUtil.onPageStart(activity, getClass().getName());
            KGRingApplication.getMyApplication().toActiveUser();
            onPlaybackStopped();
            if (playState == 2 || playState == 1) {
                if (playbackListener == null) {
                    playbackListener = new PlaybackProgressListener(handler);
                }
                if (playbackListener != null && !prepared) {
                    PlaybackServiceUtil.addRemotePlayer(playbackListener);
                    prepared = true;
                }
            }
        } else {
            StatisticsUtil.onPageEnd(activity, getClass().getName());
            onPlaybackStopped();
            if ((playState == 2 || playState == 1)
                    && playbackListener != null) {
                // prepared ensures removeRemotePlayer is called only for a listener that
                // addRemotePlayer actually received.
                if (prepared) {
                    PlaybackServiceUtil.removeRemotePlayer(playbackListener);
                    prepared = false;
                    playbackListener = null;
                }
            }
        }
    }
}
