/*
 * A fragment that shows three child ringtone lists (phone, SMS, alarm) in a tabbed ViewPager, with
 * tab titles and category ids taken from a classification list fetched off the UI thread. Message
 * 18 on the worker handler runs the fetch, and the result comes back as message 19 to onMessage.
 * onMessage relabels the tabs and hands each category id and name to the matching child, or shows
 * a retry view when no response arrived. A fetch is requested when the views are built, when the
 * retry text is tapped and when a broadcast with the tab-data action arrives. Page changes and
 * teardown keep the shared PathStack in step by popping and pushing "铃声/" plus the chart name.
 */
package com.zaltatro.android.ringtone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.model.ColorClassifyRingtoneBean;
import com.zaltatro.android.ringtone.model.ColorclassifyRingtoneResponse;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.NetworkUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RequestHeaders;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.framework.component.base.BaseCommonTitleFragment;
import com.zaltatro.framework.component.base.ViewPagerAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class KGRingtoneTabFragment extends BaseCommonTitleFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private RelativeLayout ringtoneToRadioLayout;
	/**
	 * Last response delivered through message 19; stays null until then, so onPageSelected skips
	 * its statistics and path push while it is null.
	 */
	private ColorclassifyRingtoneResponse classifyResponse = null;
	/**
	 * Stops the receiver from being registered twice, and unregisterTabReceiver only runs its
	 * unregister step while this is true.
	 */
	private boolean receiverRegistered;
	private LinearLayout noDataLayout;
	private TextView noDataText;
	public static final String TAG3 = KGRingtoneTabFragment.class.getName();
	private PhoneFragment phoneFragment;
	private SmsFragment smsFragment;
	private AlarmFragment alarmFragment;
	private ViewPagerAdapter pagerAdapter;
	private ArrayList<Fragment> fragmentList = null;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	/**
	 * Written on the worker thread in onWorkerMessage; the UI thread reads the copy carried in the
	 * message instead.
	 */
	private ColorclassifyRingtoneResponse fetchedResponse;

	/**
	 * Passes index to the base class through setIndex before the fragment is attached.
	 */
	public static KGRingtoneTabFragment newInstance(int index) {
		KGRingtoneTabFragment fragment = new KGRingtoneTabFragment();
		fragment.setIndex(index);
		return fragment;
	}

	public void setupTitleBar() {
		setTitle(getResources().getString(R.string.classify_title_txt));
		setBackButtonVisible(true);
		setHelpButtonVisible(false);
		setSearchButtonVisible(false);
		setLoginImageVisible(false);
	}

	@Override
	protected void onPlaybackUpdated() {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(final int position) {
		// Pops the previous tab's path entry before pushing the new one, so this tab area keeps a
		// single entry. If the list is too short for the position, for example two entries while
		// page 2 is selected, the pop still happens but nothing is pushed.
		PathStack.getInstance().pop();
		switch (position) {
		case 0:
			if (classifyResponse != null && classifyResponse.getList() != null
					&& classifyResponse.getList().size() > 0) {
				if (classifyResponse.getList().get(0) != null) {
					StatisticsUtil.onEventWithValue(activity, "V360_ring_click", classifyResponse.getList().get(0).getChartName());
					PathStack.getInstance().push("铃声/" + classifyResponse.getList().get(0).getChartName());
				}
			}
			break;
		case 1:
			if (classifyResponse != null && classifyResponse.getList() != null
					&& classifyResponse.getList().size() > 1) {
				if (classifyResponse.getList().get(1) != null) {
					StatisticsUtil.onEventWithValue(activity, "V360_ring_click", classifyResponse.getList().get(1).getChartName());
					PathStack.getInstance().push("铃声/" + classifyResponse.getList().get(1).getChartName());
				}
			}
			break;
		case 2:
			if (classifyResponse != null && classifyResponse.getList() != null
					&& classifyResponse.getList().size() > 2) {
				if (classifyResponse.getList().get(2) != null) {
					StatisticsUtil.onEventWithValue(activity, "V360_ring_click", classifyResponse.getList().get(2).getChartName());
					PathStack.getInstance().push("铃声/" + classifyResponse.getList().get(2).getChartName());
				}
			}
			break;
		}
	}

	private BroadcastReceiver tabDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null && intent.getAction().equals("com.zaltatro.android.movecall.single.send_singtone_tab_data")) {
				// Removing any pending 18 before sending collapses bursts of broadcasts into one
				// queued fetch.
				workerHandler.removeMessages(18);
				workerHandler.sendEmptyMessage(18);
			}
		}
	};

//通过eventbus的方式接收请求
	@Subscribe
	public void onEventMainThread(EventData eventData) {
		// Values 19 and 20 both reload user info; all other event values are ignored.
		switch (eventData.value) {
			case 19:
			case 20:
				loadUserInfo();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ringtone_fragment_layout, container, false);
		initViews(view);
		initTabViews(view);
		loadData();

		return view;
	}

	private void initTabViews(View view) {
		// Paired with EventHelper.unregister in unregisterTabReceiver, which runs at most once
		// through reportOnce.
		EventHelper.register(this);
		viewPager = (ViewPager) view.findViewById(R.id.content);
		// A limit of 3 keeps all three pages alive, so the setters called from onMessage reach
		// children that stay created.
		viewPager.setOffscreenPageLimit(3);
		ringtoneToRadioLayout = (RelativeLayout) view.findViewById(R.id.ringtone_to_redio);
		ringtoneToRadioLayout.setOnClickListener(this);
		noDataText = (TextView) view.findViewById(R.id.ring_nodata_img);
		noDataLayout = (LinearLayout) view.findViewById(R.id.ring_ll);
		noDataText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noDataText.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				workerHandler.removeMessages(18);
				workerHandler.sendEmptyMessage(18);
			}
		});

		// After recreation the child manager may still hold the pages, so each is looked up by the
		// tag built from pager id and position, and a new one is made only when absent. The list
		// order 0, 1, 2 must match the indexes onMessage uses for the tabs.
		FragmentManager fragmentManager1 = getChildFragmentManager();
		phoneFragment = (PhoneFragment) fragmentManager1.findFragmentByTag(ViewPagerAdapter.makeFragmentTag(viewPager.getId(), 0, PhoneFragment.class.getName()));
		if (phoneFragment == null)
			phoneFragment = new PhoneFragment();
		smsFragment = (SmsFragment) fragmentManager1.findFragmentByTag(ViewPagerAdapter.makeFragmentTag(viewPager.getId(), 1, SmsFragment.class.getName()));
		if (smsFragment == null)
			smsFragment = new SmsFragment();
		alarmFragment = (AlarmFragment) fragmentManager1.findFragmentByTag(ViewPagerAdapter.makeFragmentTag(viewPager.getId(), 2, AlarmFragment.class.getName()));
		if (alarmFragment == null)
			alarmFragment = new AlarmFragment();
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(phoneFragment);
		fragmentList.add(smsFragment);
		fragmentList.add(alarmFragment);
		pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(this);
		tabLayout = (TabLayout) view.findViewById(R.id.first_sliding_tabs);
		tabLayout.setupWithViewPager(viewPager);
		setupTitleBar();
		// Queues the first fetch of the category list.
		workerHandler.removeMessages(18);
		workerHandler.sendEmptyMessage(18);
		// Both Exception and Error from registration are caught and only printed, leaving
		// receiverRegistered false on failure.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.zaltatro.android.movecall.single.send_singtone_tab_data");
			if (!receiverRegistered) {
				getActivity().registerReceiver(tabDataReceiver, filter);
				receiverRegistered = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e){
			e.printStackTrace();
		}
		// Offline only triggers a toast; the fetch above is still queued.
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			ToastUtil.showToast(getContext(), getString(R.string.ringtone_download_failed));
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		// backButton comes from the base class and may be null, in which case no back handler is
		// set.
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}

	@Override
	protected void onWorkerMessage(Message msg) {
		switch (msg.what) {
			case 18:
				ColorRingtoneApi api = new ColorRingtoneApi();
				fetchedResponse = api.loadColorClassifyList(activity, RequestHeaders.buildUserParams(activity));//获取铃声分类数据
				Message message = new Message();
				message.what = 19;
				message.obj = fetchedResponse;
				sendMessage(message);
				break;
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
			case 19:
				// instanceof is false for null, so a null response falls to the retry branch. A
				// non-null response that is not useful or has an empty list leaves the tabs
				// unchanged and shows no retry view.
				if (msg.obj != null && msg.obj instanceof ColorclassifyRingtoneResponse) {
					classifyResponse = (ColorclassifyRingtoneResponse) msg.obj;
					if (classifyResponse.isUseful()) {
						if (classifyResponse.getList() != null
								&& classifyResponse.getList().size() > 0) {
							if (classifyResponse.getList().get(0) != null) {
								// Each position needs its own list entry: a list of size 2 fills
								// tabs 0 and 1 and leaves the alarm tab with its default title and
								// data. Each child receives the category id and the chart name
								// through its own setter names.
								tabLayout.getTabAt(0).setText(classifyResponse.getList().get(0).getChartName());
								phoneFragment.setCategoryId(classifyResponse.getList().get(0).getCtgId());
								String chartName = classifyResponse.getList().get(0).getChartName();
								phoneFragment.filterByKeyword(chartName);
							}
							if (classifyResponse.getList().size() > 1
									&& classifyResponse.getList().get(1) != null) {
								tabLayout.getTabAt(1).setText(classifyResponse.getList().get(1).getChartName());
								smsFragment.setCtId(classifyResponse.getList().get(1).getCtgId());
								String chartName = classifyResponse.getList().get(1).getChartName();
								smsFragment.setAdapterFilter(chartName);
							}
							if (classifyResponse.getList().size() > 2
									&& classifyResponse.getList().get(2) != null) {
								tabLayout.getTabAt(2).setText(classifyResponse.getList().get(2).getChartName());
								alarmFragment.reloadCategory(classifyResponse.getList().get(2).getCtgId());
								String chartName = classifyResponse.getList().get(2).getChartName();
								alarmFragment.applyFilter(chartName);
							}
							// The pager starts on item 0 and onPageSelected does not fire for it,
							// so the path entry for the first tab is pushed here.
							if (classifyResponse.getList().get(0) != null) {
								PathStack.getInstance().push("铃声/" + classifyResponse.getList().get(0).getChartName());
							}
						}
					}
				} else {//这里如果没数据
					// Shows the retry text with a wifi error icon in place of the content; tapping
					// it reverses the swap and queues message 18 again.
					noDataText.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					noDataText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
					noDataText.setText(KGRingApplication.getMyApplication().getApplication()
										.getResources().getString(R.string.network_default));
				}
				break;
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Both onPause and onDestroy call reportOnce, and this flag makes the unregister and the final
	 * PathStack pop happen a single time.
	 */
	private boolean statsReported = false;
	private void reportOnce(){
		if (!statsReported){
			unregisterTabReceiver();
			PathStack.getInstance().pop();
			statsReported = true;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Only a finishing activity triggers cleanup here; a pause for any other reason keeps the
		// receiver and event subscription.
		if (activity != null && activity.isFinishing()){
			reportOnce();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		reportOnce();
	}

	private void unregisterTabReceiver() {
		try {
			// The inner catch swallows unregister failures. Setting tabDataReceiver to null
			// afterwards makes this null check skip any later call.
			if (null != tabDataReceiver && receiverRegistered) {
				try {
					getActivity().unregisterReceiver(tabDataReceiver);
					EventHelper.unregister(this);
				}catch (Exception e){}
				tabDataReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e){
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Sends a statistics event, then opens the DIY upload page with a new empty Ringtone,
			// 2 and false.
			case R.id.ringtone_to_redio://到达自己制作铃声的页面
				//自己制作铃声的统计
				StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),"V373_ringtab_diy_click");
				Ringtone ring = new Ringtone();
				PageNavigator.openDiyToUploadWithRingtone(getActivity(), 2, ring, false);
				break;
		}
	}
}
