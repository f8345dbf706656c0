/*
 * Fragment that shows the playback service's current playlist as a panel sliding up over a dimmed
 * root view. initViews plays the entry animations and wires a tap on the root to the exit
 * animations; when the exit ends, the fragment is popped off the back stack. initData fills the
 * list from a playlist snapshot and scrolls to the track now playing. While the view exists the
 * fragment is registered with EventHelper, so collect-state events update the matching row, and on
 * resume the adapter re-reads play state from the player.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.RingtonePlaylistAdapter;
import com.zaltatro.android.ringtone.base.ui.BaseShowLoadingReceiverFragment;
import com.zaltatro.android.ringtone.http.api.BasicRequests;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.SimpleRingtone;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.widget.ListPageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 播放列表
 */
public class PlayListFragment extends BaseShowLoadingReceiverFragment implements RingtonePlaylistAdapter.OnSettingClickListener, ItemClickCallback {
	private TextView emptyView;
	private ListPageView listView;
	private RingtonePlaylistAdapter adapter;
	private BasicRequests dataManager;
	/**
	 * Filled in initData from the playlist snapshot and passed to the adapter; the event handler
	 * updates items in this list and then notifies the adapter.
	 */
	private List<Ringtone> ringtones = new ArrayList<Ringtone>();
	/**
	 * Row of the ringtone now playing; stays 0 when no current ringtone exists or none matches.
	 */
	private int selectedIndex = 0;
	private FragmentActivity activity;
	private View rootView;
	private View playListPanel;
	private ItemClickCallback clickCallback;
	
	public static PlayListFragment newInstance() {
		return new PlayListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept across view recreation, so a later onCreateView returns the
		// same view instead of inflating again.
		if(rootView==null)
		{
			rootView = inflater.inflate(R.layout.fragment_play_list, container, false);
		}
		setLoadingMode(2);
		activity = getActivity();
		return rootView;
	}

	@Override
	protected void initViews(View view) {
		
		playListPanel = rootView.findViewById(R.id.play_list_ll);
		dataManager = (BasicRequests) getHttpManager().createRequest(3);
		listView = (ListPageView) rootView.findViewById(R.id.common_listView);
		emptyView = (TextView) view.findViewById(R.id.common_nodata_img);
		
		// Tapping the dim area closes the panel. The panel slides out, its start fades the root,
		// and only the end of the slide pops the fragment, so the pop waits for the animation.
		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Animation exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.activity_bottom_exit);
				exitAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						rootView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.activity_alpha_exit));
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						FragmentSwitcher.popBackStack(activity.getSupportFragmentManager());
						
					}
				});
				playListPanel.startAnimation(exitAnimation);
				
			}
		});
		
		// Entry mirrors exit: the root fades in and, as that starts, the panel slides up from the
		// bottom.
		Animation enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.activity_alpha_enter);
		enterAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				playListPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.activity_bottom_enter));
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				
			}
		});
		rootView.startAnimation(enterAnimation);
		
		

	}

	/**
	 * Returns true for every key code, not only back, so any key passed here is reported as
	 * handled.
	 */
	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
		// 拦截返回键
		return true;
	}

	@Override
	protected void initData() {
		super.initData();
		// Registered here and unregistered in onDestroyView, so events are received only while the
		// view exists.
		EventHelper.register(this);
		List<SimpleRingtone> list = PlaybackServiceUtil.getPlaylistSnapshot();
		if (list != null) {
			// Null entries and entries without an id are skipped, so positions can shift. For
			// example, a snapshot of [a, null, b] gives rows [a, b], with b at index 1.
			for (SimpleRingtone s : list) {
				if (s != null && s.getId() != null) {
					ringtones.add(s.converToRingtone());
				}
			}
		}
			// The adapter is created only here, which is why refreshAdapter and onResume check it
			// for null.
			adapter = new RingtonePlaylistAdapter(activity, ringtones, this);
			setRingtoneView(listView);

		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		listView.setSelection(0);
		listView.setEmptyView(emptyView);
		emptyView.setVisibility(View.INVISIBLE);
		emptyView.setText("赶紧去试听铃声吧");
		selectedIndex=0;
		if (PlaybackServiceUtil.getCurrentSimpleRingtone() != null) {
			// Finds the first row whose ring id equals the current track id. If the playing track
			// is the fourth row, selectedIndex becomes 3.
			for (int i = 0; i < ringtones.size(); i++) {
				if (ringtones.get(i) != null && ringtones.get(i).getRingId() != null && PlaybackServiceUtil.getCurrentSimpleRingtone().getId() != null
						&& ringtones.get(i).getRingId().equals(
								PlaybackServiceUtil.getCurrentSimpleRingtone()
										.getId())) {
					selectedIndex = i;
					break;
				}
			}

			// Row 0 was already selected above. Other rows are selected in a posted runnable so
			// the selection runs after the list has been laid out with its adapter.
			if (selectedIndex != 0) {
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(selectedIndex);
					}
				});
			}
		}
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		adapter.setCallback(clickCallback);
		adapter.setCallback(this);
		adapter.setEntity(this);
		emptyView.setOnClickListener(this);
	}

	@Override
	public void onItemClick(View v, Object data) {
		
	}

	@Subscribe
	public void onEventMainThread(EventData event) {
		// Event value 65 carries a SimpleRingtone. Its collect flag is copied onto the first row
		// with the same ring id and the list is refreshed. Other event values are ignored, and
		// when no row matches nothing is refreshed.
		switch(event.value){
			case 65:
				SimpleRingtone ringtone = (SimpleRingtone)event.payload;
				for(Ringtone r : ringtones){
					if(r.getRingId().equals(ringtone.getId())){
						r.setIsCollect(ringtone.isCollect());
						adapter.notifyDataSetChanged();
						break;
					}
				}
				break;
		}
	}

	@Override
	protected void refreshAdapter() {
		// Asks the adapter to re-read play state from the player, the same call onResume makes.
		if (adapter != null) {
			adapter.refreshFromPlayer();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.refreshFromPlayer();
		}
		
	}

	@Override
	public void onDestroyView() {
		// Unregisters before the superclass tears the view down, balancing the register in
		// initData.
		EventHelper.unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onSettingClick() {
		// Closes the list by popping the back stack directly, without the exit animations used for
		// a tap outside.
		FragmentSwitcher.popBackStack(activity.getSupportFragmentManager());
	}

}
