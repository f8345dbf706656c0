/*
 * Shows one singer's ringtones as a paged pull-to-load list with a slide-in header image, a mini
 * play bar and a title bar that changes style on scroll. onCreate reads the singer name and
 * statistics labels from the intent, builds the adapter, shows any cached first page, then posts
 * worker message 257. handleWorkerMessage fetches a page through RingtoneRepository and posts
 * either a result (513 for the first page, 514 for later pages) or an error code (515 to 517) to
 * handleUiMessage, which fills the adapter and picks between the list, a no-data view and a
 * no-network view. pageIndex, pageSize and hasNextPage are shared by both handlers and by the
 * paging callbacks onLoadPage and hasMore. Teardown runs once through releaseResources, from
 * onPause when finishing or from onDestroy.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.RingtoneListAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.colorring.RingtoneRepository;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.kgplayback.additional.AdditionalContentManager;
import com.zaltatro.android.ringtone.kgplayback.minibar.MiniPlayBar;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneResponse;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.FormatUtils;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.RingPullListView;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.AppPreference;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class SingerHomePageActivity extends BaseUmengActivity implements ItemClickCallback, RingPullListView.OnPageLoadListener {
	/**
	 * Static, so every instance of this activity shares these two labels; each onCreate overwrites
	 * them from its own intent extras.
	 */
	private static String umendId;
	private static String behName;
    /**
     * Set to this in onCreate and used as the Context in listeners, dip conversion and paging.
     */
    private SingerHomePageActivity activity;
    private String singerName;
    private RingtoneListAdapter adapter;
    private LoadingDialog loadingDialog;
    private RingPullListView listView;

    /**
     * One-based page number: worker message 257 resets it to 1, and onLoadPage recomputes it from
     * the number of rows already in the adapter.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Written by the worker from the response's next-page field and read by hasMore to decide
     * whether the list may ask for another page.
     */
    private boolean hasNextPage = true;

    /**
     * Guards against registering networkReceiver twice and makes releaseResources unregister it
     * only if registration succeeded.
     */
    private boolean receiverRegistered;

    /**
     * 没有网络的布局
     */
    private LinearLayout noInternetLayout;

    private TextView exceptionText;

    private ImageView exceptionImage;
    private RelativeLayout headerLayout;
    private ImageView headerImage;
    LinearLayout titleAlphaLayout;
    MiniPlayBar miniPlayBar;
    AdditionalContentManager contentManager;
    /**
     * With "is_start" true (also the default) the page just finishes; when it is false the flag is
     * set back to true and KGMainActivity is started before finishing. onKeyDown repeats the same
     * logic for the back key.
     */
    private View.OnClickListener backClickListener =new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (AppPreference.getInstance().getBoolean("is_start", true)) {
                finish();
            }else{
                AppPreference.getInstance().putBoolean("is_start", true);
                Intent intent = new Intent(SingerHomePageActivity.this,KGMainActivity.class);
                startActivity(intent);
                finish();
            }
            
        }
    };

    private int smallMargin;
    private int largeMargin = 0;

    private int titleHeight;

    /**
     * Installed by initSizes, so it replaces the list's own listener; both callbacks are therefore
     * forwarded to listView first to keep its pull-to-load handling working.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView arg0, int arg1) {
            listView.onScrollStateChanged(arg0, arg1);
        }
        public void onScroll(AbsListView arg0, int firstVisibleItem, int arg2, int arg3) {
            listView.onScroll(arg0, firstVisibleItem, arg2, arg3);
            // getChildAt counts only visible children, so while the header views are on screen
            // this is the first ringtone row; its top edge decides the title style.
            View c = arg0.getChildAt(listView.getHeaderViewsCount());
            if (c != null) {
                int top = c.getTop();

                // The threshold is smallMargin + titleHeight. At a density of 2 that is 20 + 80 =
                // 100 px: a top of 90 gives the white title with a dark back icon, and a top of
                // 150 on the first item gives the translucent one. A top of exactly 100 changes
                // nothing.
                if (top < smallMargin + titleHeight) {
                    setTitleBackgroundResource(R.color.white);
                    setBackImageResource(R.drawable.ringtone_back);
                    setTitleVisible(true);
                    setTitleTextColor(Color.parseColor("#586a65"));
                    setShadowVisible(true);
                }else if(top >smallMargin+titleHeight&&firstVisibleItem==0){
                    setTitleBackgroundResource(R.drawable.common_title_bar_translucent_bg);
                    setBackImageResource(R.drawable.back);
                    setTitleVisible(true);
                    setTitleTextColor(Color.WHITE);
                    setShadowVisible(false);
                }

            }
        }
    };
    /**
     * Retry from the error view: shows the list and the loading dialog, then requests the first
     * page again, or goes straight back to the no-network view when offline.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showListView();
            showLoading(SingerHomePageActivity.this);
            if (ToolUtils.isNetworkAvailable(SingerHomePageActivity.this)) {
                workerHandler.sendEmptyMessage(257);
            } else {
                dismissLoading();
                showNoNetwork();
            }
        }
    };

    /**
     * Handles two custom broadcast actions, one for a network-state check and one for a ringtone
     * download or setting state change.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
            if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.check_network_state")) {
                /** 检查网络问题 **/
                if (checkNetwork(context)) {
                    // Reloads only when the list is still empty. Removing pending 258 messages
                    // first leaves at most one queued request, which uses the current pageIndex (1
                    // until more pages load).
                    if (adapter.getCount() <= 0) {
                        showListView();
                        showLoading(SingerHomePageActivity.this);
                        workerHandler.removeMessages(258);
                        workerHandler.sendEmptyMessage(258);
                    }

                }

            }
            if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.ringtone.load_down")) {
                // The extras bundle must hold the Ringtone under this key; getExtras() is
                // dereferenced without a null check.
                Ringtone ringtone = (Ringtone) intent.getExtras().getSerializable("com.zaltatro.android.ringtone.down_state");
                if (ringtone != null) {
                    Logger.logDebugTagged("receiver", "ringtone id  " + ringtone.getId() + "   progress  "
                            + ringtone.getProgress() + "   status  " + ringtone.getStatus());
                    // States 1 and 2 force progress to 100, and states 1 and 6 also copy the state
                    // into the ringtone's status. Every other state is passed on unchanged. For
                    // example, state 1 becomes status 1 with progress 100.
                    if (ringtone.getmSettingState() == 4) {
                        updateRingtoneProgress(ringtone, 4, ringtone.getProgress());
                    } else if (ringtone.getmSettingState() == 6) {
                        ringtone.setStatus(6);
                        updateRingtoneProgress(ringtone, 6, ringtone.getProgress());
                    } else if (ringtone.getmSettingState() == 1) {
                        ringtone.setStatus(1);
                        updateRingtoneProgress(ringtone, 1, 100);
                        Logger.logDebugTagged("download", "下载成功 " + ringtone.getId() + "   progress  " + ringtone.getProgress()
                                + "   status  " + ringtone.getStatus());
                    } else if (ringtone.getmSettingState() == 7) {
                        updateRingtoneProgress(ringtone, 7, ringtone.getProgress());
                    } else if (ringtone.getmSettingState() == 2) {
                        updateRingtoneProgress(ringtone, 2, 100);
                    } else {
						updateRingtoneProgress(ringtone, ringtone.getmSettingState(), ringtone.getProgress());
                    }


                }

            }
        }
    };
	/**
	 * Lets releaseResources do its work once, even though both onPause (when finishing) and
	 * onDestroy call it.
	 */
	private boolean released = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the singer name must be known before initTitle and the adapter, and
        // the adapter and headerLayout must exist before initViews, which attaches them to the
        // list and loads data.
        super.onCreate(savedInstanceState);

        activity = this;
        setContentView(R.layout.ringtone_activity_kgtopic);
	    EventHelper.register(this);
        // The launching intent must carry extras; the bundle is used without a null check.
        Bundle extras = getIntent().getExtras();
        String singerNameTemp = extras.getString("singerName");
        // An empty name and the literal text "null" are both treated as missing and replaced with
        // a fixed default name.
        if (!TextUtils.isEmpty(singerNameTemp) && !TextUtils.equals(singerNameTemp, "null")) {
            singerName = FormatUtils.normalize(singerNameTemp.trim());
        } else {
            singerName = "网友上传";
        }

        // Only records a statistics event when the page was opened from a push; failures are
        // printed and ignored.
        try {
            if (extras.getBoolean("isFromPush", false)) {
                StatisticsUtil.onEventWithValue(this, "V430_Allpush_open", "极光");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        umendId = extras.getString("umend_id_play");
        behName = extras.getString("behName");

        initTitle();

        listView = (RingPullListView) findViewById(R.id.topic_rintone_listview);
        headerLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.ringtone_activity_kgtopic_header, null);

        adapter = new RingtoneListAdapter(this, uiHandler, false, singerName, false);

        // The statistics labels passed to the adapter come from the intent when present, otherwise
        // from a fixed default page label.
        if (! TextUtils.isEmpty(umendId)) {
            adapter.setTexts(umendId, behName);
        }else {
            adapter.setTexts("V350_singerpage_playlist","");
        }


        adapter.setActionListener(this);
        adapter.setSelectionListener(this);

        setTitleBackgroundResource(R.drawable.common_title_bar_translucent_bg);
        setShadowVisible(false);

        initViews();
        checkNetwork(this);

        setBackClickListener(backClickListener);
        showListView();

        // The play bar must exist before setPlaybackState, which does nothing while miniPlayBar is
        // null.
        initPlayBar();
        setPlaybackState(true, true);
    }

    /**
     * Binds the error views, sets up paging on the list, registers networkReceiver for both
     * actions, then sizes the list and starts loading.
     */
    private void initViews() {
        noInternetLayout = (LinearLayout) findViewById(R.id.no_internet_id);
        exceptionText = (TextView) findViewById(R.id.exception_tv);
        exceptionImage = (ImageView) findViewById(R.id.exception_show_img);
        noInternetLayout.setOnClickListener(retryClickListener);           
        titleAlphaLayout = (LinearLayout) findViewById(R.id.CommonTitleAphaLL);

        listView.setPageSize(pageSize);
        listView.setPageIndex(pageIndex);
        listView.setOnPageLoadListener(this);
        

        // Registration happens at most once thanks to receiverRegistered; any Exception or Error
        // is printed and leaves the flag false.
        try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.zaltatro.android.movecall.single.check_network_state");
			filter.addAction("com.zaltatro.android.movecall.single.ringtone.load_down");
			if (!receiverRegistered) {
				registerReceiver(networkReceiver, filter);
				receiverRegistered = true;
			}
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }

        headerImage = (ImageView) headerLayout.findViewById(R.id.listHeaderImg);

        // initSizes must come before loadData because it attaches the adapter to the list that
        // loadData then scrolls.
        initSizes();
        loadData();
    }

    /**
     * Converts the dp sizes to pixels once for the scroll listener. It also gives the list its
     * default banner, the 195 dp slide header, no dividers, the adapter and the scroll listener.
     */
    public void initSizes() {
        smallMargin = ToolUtils.dip2px(activity, 10);

        largeMargin = ToolUtils.dip2px(activity, 50);

        titleHeight = ToolUtils.dip2px(activity, 40);

        listView.setSlideHeaderBackground(R.drawable.load_banner);
        listView.setSlideHeaderView(headerLayout);
        listView.setDefaultSlideHeaderViewHeight(ToolUtils.dip2px(activity, 195));
        listView.setHeaderDividersEnabled(false);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);

    }

    /**
     * Shows the cached first page at once if there is one (a cache error just leaves response
     * null), then always asks the network for fresh data.
     */
    public void loadData() {
        RingtoneResponse response = null;
        try {
            response = new RingtoneRepository().loadCachedSingerPage(this, singerName, pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (response != null && response.getRingtoneList() != null) {
            adapter.addRingtones(response.getRingtoneList());
            listView.setSelection(0);
        }

        refreshData();
    }

    /**
     * Shows the loading dialog, which handleUiMessage dismisses on whatever message comes back
     * next.
     */
    public void refreshData() {
        /** 首先请求数据 **/
        showLoading(this);
        postEmptyToWorker(257);
    }

    @Override
    public void onItemClick(View view, Object data) {
        // Two clickable areas are handled: the singer image opens another singer page, and the
        // ringback row opens color-ringtone ordering.
        switch (view.getId()) {
        case R.id.singer_img_url:
            final Ringtone ringtone = (Ringtone) data;
            Intent intent = new Intent(activity, SingerHomePageActivity.class);
            // A new instance is started on each tap, even for the same singer, so pages can stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("singerName", ringtone.getSinger());
            startActivity(intent);
            StatisticsUtil.onEvent(activity, "V350_singerhead_into_singerpage_click");
            break;
        case R.id.rb_ringback_music_ll:
            // Ordering needs the network; when offline only a toast is shown and no statistics are
            // sent.
            if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication()
                    .getApplicationContext())) {
                showToast(R.string.ringtone_download_failed);
                break;
            }
			StatisticsUtil.onEvent(activity, "V350_singerpage_setcoloringring_click");
            Ringtone orderRingtone = (Ringtone) data;
            Intent orderIntent = new Intent(activity, OrderColorRingtone.class);
            orderIntent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(orderRingtone));
            orderIntent.putExtra("color_type", 0);
            // The account flags are copied from preferences into the order intent, defaulting to
            // false, false, false and 1.
            boolean Initialize = AppPreference.getInstance().getBoolean("Initialize", false);
            boolean Member = AppPreference.getInstance().getBoolean("Member", false);
            boolean Monthly = AppPreference.getInstance().getBoolean("Monthly", false);
            int Discont = AppPreference.getInstance().getInt("Discont", 1);
            orderIntent.putExtra("Initialize", Initialize);
            orderIntent.putExtra("Member", Member);
            orderIntent.putExtra("Monthly", Monthly);
            orderIntent.putExtra("Discont", Discont);
            PageNavigator.openOrderRingtone(orderRingtone.getId(), activity, false, orderIntent);

            com.zaltatro.apmlib.event.EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设彩铃"));
            break;
        default:
            break;
        }
    }

    /**
     * Forwards a progress update to the adapter's first page. It does nothing until the adapter,
     * its first page and the list all exist.
     */
    public void updateRingtoneProgress(Ringtone ringtone, int state, int progress) {
        if (adapter != null && adapter.asFirstPage() != null && listView != null) {
            adapter.asFirstPage().onRingtoneItemClick(listView, ringtone, state, progress);
        }
    }

	@Override
	protected void updatePlaybackState() {
		// Clears the adapter's per-item loading indicators when the base class reports a playback
		// change.
		if(adapter!=null)
			adapter.resetLoadingStates();
	}

    /**
     * Pushes a path entry built from the singer name; releaseResources pops it, and the released
     * flag keeps that pop to a single call.
     */
    public void initTitle() {
        setTitleText(FormatUtils.normalize(singerName));
        
        PathStack.getInstance().push("歌手主页"+"-"+singerName);
        setBackButtonVisible(true);
        setHelpButtonVisible(false);

    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        // Runs for every message, error codes included, so each worker reply ends the loading
        // dialog.
        dismissLoading();
        switch (msg.what) {
        // first page loaded
        case 513:
            if (msg.obj != null && msg.obj instanceof RingtoneResponse) {
                RingtoneResponse response = (RingtoneResponse) msg.obj;
                // The big image is preferred unless it is empty or the text "null"; otherwise the
                // small image is used, and an empty value falls back to the default header.
                if (!TextUtils.isEmpty(response.getBig()) && !response.getBig().equals("null")) {
                    loadHeaderImage(response.getBig());
                }else {
                    loadHeaderImage(response.getSmall());
                }
                List<Ringtone> ringtoneList = response.getRingtoneList();
                // Adapter contents are replaced only by a non-empty list, so an empty network
                // reply keeps the cached rows shown by loadData.
                if (ringtoneList != null && ringtoneList.size() > 0) {
                    adapter.clearRingtones();
                    adapter.addRingtones(ringtoneList);
                    adapter.resetLoadingStates();
                    adapter.notifyDataSetChanged();
                }

                // Empty-state views appear only when there are no rows and the header carries no
                // tag. Being online with a reported total of 0 means no data; any other case shows
                // the no-network view.
                if (adapter.getCount() <= 0 && headerLayout.getTag() == null) {
                    if (ToolUtils.isNetworkAvailable(this) && response.getTotal() == 0) {
                        Logger.logDebugTagged("mytest", "没有数据显示");
                        showNoData();
                    } else {
                        showNoNetwork();
                    }
                }
                listView.setProggressBarVisible(false);
				setTitleVisible(true);
            }
            break;
        // next page loaded
        case 514:
            RingtoneResponse response = (RingtoneResponse) msg.obj;
            List<Ringtone> ringtones = null;
            if (response != null) {
                ringtones = response.getRingtoneList();
            }
            if (ringtones != null && ringtones.size() > 0) {
                adapter.addRingtones(ringtones);
                // New rows are also appended to the playback queue, passing both the full adapter
                // list and the newly added items.
                RingPlayDataManager.getInstance().setAppendList(adapter.getRingtones(), ringtones);
            }
            listView.setProggressBarVisible(false);
            // With no more than one page of rows (for example 8 rows with pageSize 10) the list
            // jumps back to the top.
            if (adapter.getCount() <= pageSize) {
                listView.setSelection(0);
            }
            adapter.resetLoadingStates();

            if (adapter.getCount() <= 0 && headerLayout.getTag() == null) {
                if (ToolUtils.isNetworkAvailable(this) && response.getTotal() == 0) {
                    Logger.logDebugTagged("mytest", "没有数据显示");
                    showNoData();
                } else {
                    showNoNetwork();
                }
            }

            if (adapter.getCount() > 0) {

                showListView();
            }

            /** 上拉加载成功 **/
            listView.setProggressBarVisible(false);
			setTitleVisible(true);
            break;
        // Error codes from the worker are shown as text in the list's footer progress bar instead
        // of switching views.
        case 515:
            listView.setProggressBarVisible("网络加载失败");
            break;
        case 516:
            listView.setProggressBarVisible("程序异常");
            break;
        case 517:
            listView.setProggressBarVisible("数据解析异常");
            break;
        case 518:
            listView.setProggressBarVisible("暂无更多");
            break;
        // Shows the no-network view only when nothing is listed and the header has no tag,
        // otherwise the list.
        case 521:
            if (adapter.getCount() <= 0 && headerLayout.getTag() == null) {
                showNoNetwork();
            }
            if (adapter.getCount() > 0) {

                showListView();
            }
            break;
        default:
            break;

        }

    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        // Reset on every worker message; each case then sets it again from the response's
        // next-page field.
        hasNextPage = true;
        switch (msg.what) {
        // request the first page
        case 257:
            RingtoneRepository repository = null;
            repository = new RingtoneRepository();
            // A first-page request always restarts numbering, so the UI side replaces the adapter
            // contents rather than appending.
            pageIndex = 1;
            RingtoneResponse responses = null;
            try {
                // The one-argument URLEncoder.encode uses the platform default charset.
                responses = repository.loadSingerPage(this, URLEncoder.encode(singerName), pageIndex, pageSize);
            } catch (ConnectTimeoutException e) {
                postEmptyToUi(515);

            } catch (IOException e) {
                postEmptyToUi(516);

            } catch (JSONException e) {
                postEmptyToUi(517);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A next page exists only when the field is non-empty and not the text "null"; a
            // failed request counts as no next page.
            if (responses != null && !TextUtils.isEmpty(responses.getNextpage())
                    && !responses.getNextpage().equals("null")) {
                // true 可以加载 false 没有更多了
                hasNextPage = true;
            } else {
                hasNextPage = false;
            }

            // After a failure only the error code reaches the UI, and that message also dismisses
            // the loading dialog.
            if (responses != null) {
                super.postToUi(uiHandler.obtainMessage(513, responses));
            }
            break;
        // request the current page
        case 258:
            // Fetches the page numbered by pageIndex, which onLoadPage sets just before posting
            // 258, and posts 514 so the rows are appended.
            RingtoneResponse response = null;
            try {
                response = new RingtoneRepository().loadSingerPage(this, URLEncoder.encode(singerName), pageIndex,
                        pageSize);
            } catch (ConnectTimeoutException e) {
                /** 上拉加载失败 **/
                postEmptyToUi(515);

            } catch (IOException e) {
                postEmptyToUi(516);

            } catch (JSONException e) {

                postEmptyToUi(517);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (response != null && !TextUtils.isEmpty(response.getNextpage()) && !response.getNextpage().equals("null")) {
                hasNextPage = true;
            } else {
                hasNextPage = false;
            }
            /**
             * 让页面显示上拉加载
             */
            if (response != null) {
                postToUi(uiHandler.obtainMessage(514, response));
            }
            break;
        default:
            break;
        }
    }

    /**
     * While Glide loads the image, headerImage is shown; a ready bitmap becomes the slide header
     * background and hides it. A failed load uses the default head drawable as a bitmap.
     */
    public void loadHeaderImage(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            ImageLoader.loadIntoTarget(uri, new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
					headerImage.setVisibility(View.GONE);
					if (resource != null) {
						listView.setSlideHeaderBackground(resource);
					} else {
						listView.setSlideHeaderBackground(R.drawable.defalut_head);
					}
				}

				@Override
				public void onLoadFailed(@Nullable Drawable placeholder) {
					Bitmap defaultBitmap = ToolUtils.drawableToBitmap(getResources().getDrawable(R.drawable.defalut_head));
					listView.setSlideHeaderBackground(defaultBitmap);
				}
			});
            headerImage.setVisibility(View.VISIBLE);

        } else {

            listView.setSlideHeaderBackground(R.drawable.defalut_head);
        }

    }

    /**
     * showListView, showNoData and showNoNetwork switch between the list and the shared error
     * layout, changing only its image and text.
     */
    private void showListView() {
        noInternetLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showNoData() {
        noInternetLayout.setVisibility(View.VISIBLE);
        exceptionImage.setBackgroundResource(R.drawable.default_no_data);
        exceptionText.setText("暂无数据");
        listView.setVisibility(View.GONE);

    }

    private void showNoNetwork() {
        noInternetLayout.setVisibility(View.VISIBLE);
        exceptionImage.setBackgroundResource(R.drawable.error_wifi);
        exceptionText.setText(KGRingApplication.getMyApplication().getApplication().getResources().
                getString(R.string.no_network_default));
        listView.setVisibility(View.GONE);
    }

    /**
     * Next page number comes from the rows already loaded: with 20 rows and a page size of 10 it
     * is 20 / 10 + 1 = 3. totalCount is ignored, and when offline only a toast is shown.
     */
    @Override
    public void onLoadPage(int pageSize, int totalCount) {
        if (ToolUtils.isNetworkAvailable(activity)) {
            listView.setProggressBarVisible(true);
            pageIndex = adapter.getCount() / pageSize + 1;
            listView.setPageIndex(pageIndex);
            postEmptyToWorker(258);
        } else {
            ToolUtils.showToast(activity, activity.getResources().getString(
                    R.string.ringtone_download_failed));
        }
    }

    /**
     * More pages are offered only while the row count is a whole multiple of the page size and the
     * server reported a next page. For example, 20 rows can load more but 15 cannot, and 0 rows
     * pass the multiple test.
     */
    @Override
    public boolean hasMore() {
        return adapter.getCount() % pageSize == 0 && hasNextPage;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here and move the music stream by one step, showing the system
        // volume UI.
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                volume++;
                manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volume--;
                manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                        AudioManager.FLAG_SHOW_UI);
                return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back first pops a fragment if any are on the back stack; otherwise it applies
                // the same "is_start" logic as backClickListener.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    FragmentSwitcher.popBackStack(getSupportFragmentManager());
                    return true;
                } else {
                    if (AppPreference.getInstance().getBoolean("is_start", true)) {
                        finish();
                    } else {
                        AppPreference.getInstance().putBoolean("is_start", true);
                        Intent intent = new Intent(SingerHomePageActivity.this, KGMainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            }

            default:
                break;
        }

        // After the back handling breaks out, the key event is still passed on to the parent
        // activity or to the superclass.
        if (getParent() != null) {
            return getParent().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clears stale loading indicators that may remain from before the page was paused.
        if (adapter != null) {
            adapter.resetLoadingStates();

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

		releaseResources();
    }

    /**
     * The dialog is built once with the first context and reused. It is shown only if it is not
     * already showing and the activity is not finishing, and any Error raised by show is caught.
     */
    private void showLoading(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        try {

            if (!loadingDialog.isShowing() && this!=null && !this.isFinishing()) {
                loadingDialog.show();
            }

        } catch (Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Skipped while finishing, which includes the call from releaseResources.
     */
    private void dismissLoading() {

        if (loadingDialog != null && loadingDialog.isShowing() && !this.isFinishing()) {
            loadingDialog.dismiss();
        }
    }
    
    public void setPlaybackState(boolean visible, boolean animate) {
        if (miniPlayBar != null) {
            miniPlayBar.onPlaybackChanged(visible, animate);
        }
        
    }
    
    /**
     * Hides the bar, releases the manager and detaches both from the decor view, then clears both
     * fields so later calls skip that work.
     */
    public void releasePlayBar() {
        if (contentManager != null) {
            setPlaybackState(false,false);
            contentManager.release();
            contentManager.detach((ViewGroup) getWindow().getDecorView(), miniPlayBar);
        }
        miniPlayBar = null;
        contentManager = null;
    }
    
    /**
     * Attaches a new content manager to the window's decor view and gives it a mini play bar
     * created with mode 2.
     */
    public void initPlayBar() {
        AdditionalContentManager contentManager = new AdditionalContentManager(this);
        contentManager.attach(this, (ViewGroup) getWindow().getDecorView());
        miniPlayBar = new MiniPlayBar(this, 2);
        this.contentManager = contentManager;
        if (this.contentManager != null) {
            this.contentManager.setContentInfo(miniPlayBar);
        }
    }

	/**
	 * Teardown order: dialog, broadcast receiver, event bus, pending adapter requests, play bar,
	 * then the path entry pushed by initTitle.
	 */
	private void releaseResources() {
		if (!released) {
			dismissLoading();
			if (networkReceiver != null && receiverRegistered) {
				// Unregistration errors are swallowed so the remaining steps still run.
				try {
					unregisterReceiver(networkReceiver);
				} catch (Exception e) {
				}
			}
			EventHelper.unregister(this);
			if (adapter != null) {
				adapter.cancelRequests();
			}
			releasePlayBar();
			PathStack.getInstance().pop();
			released = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releasing here while finishing frees listeners and the play bar early; the later call
		// from onDestroy then does nothing.
		if (isFinishing()) {
			releaseResources();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventData data) {
		// Event value 89 empties the list and reloads from the first page with the loading dialog
		// shown.
		switch (data.value) {
			case 89:
				adapter.clearRingtones();
				refreshData();
				break;
			default:
				break;
		}
	}


}
