/*
 * Backs a ringtone list: getView reuses rows through a ViewHolder and tags each clickable child
 * with its Ringtone (the more button gets its position instead), so one shared onClick can find
 * the item and branch on the view id. Each bind reads the playing id and state through the
 * inherited getSourceId/getSourceType, and bindPlayState draws the play icon while moving a single
 * rotation animator between rows. Tapping a row or its play button hands the whole list and the
 * clicked index to RingPlayDataManager, marks that ring with loading 2, and reports a play or
 * pause event. The isPannelOpen/isDownPannelOpen flags are stored on the items themselves, and
 * expandPanel and the more button close them on every other item.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.firstpage.RingtoneClickListener;
import com.zaltatro.android.ringtone.history.RingtoneDownloadTask;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.KtvHelper;
import com.zaltatro.android.ringtone.util.NumberUtil;
import com.zaltatro.android.ringtone.util.RingtoneIconHelper;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own scroll listener and RingtoneClickListener; getPageListener returns this
 * instance.
 */
public class RingtoneTabAdapter extends RingtoneListAdapterBase implements AbsListView.OnScrollListener,
		RingtoneClickListener {
	/**
	 * Replaced by the constructor's list, which must not be null; items are changed in place
	 * (flags, loading, status) and the same list is handed to RingPlayDataManager and moreDialog.
	 */
	private List<Ringtone> ringtones = new ArrayList<Ringtone>();
	private ItemClickCallback itemActionListener;
	private View parentView;
	private Context context5;
	private Handler handler;
	private boolean callChecked;
	private boolean smsChecked;
	private boolean alarmChecked;
	private Date date = new Date();
	private int scrollState;
	private User.UserInfo userInfo;
	/**
	 * Set from the clicked view's tag before the debounce check, so even a click that is swallowed
	 * still updates it.
	 */
	private Ringtone clickedRingtone; //click播放出来的音频信息  方便下载设置用的
	private int listType;
	private int screenWidth;
	final private int playCode = 200;
	final private int pauseCode = 201;
	/**
	 * One animator for the whole list; setRotating retargets it to whichever row is loading.
	 */
	ObjectAnimator rotateAnimator;
	/**
	 * Together with clickInterval, clicks within 500 ms of the last accepted click are ignored in
	 * onClick.
	 */
	private long lastClickTime;
	private int clickInterval = 500;
	/**
	 * Created on first use, then reused with updateRingtone.
	 */
	private RingtoneMoreDialog moreDialog;
	private LayoutInflater inflater;
	/**
	 * Static, so every instance shares it and each constructor overwrites it; "none" when no IMSI
	 * type is set, so it is never null after construction.
	 */
	public static String userId;

	public RingtoneTabAdapter(Context context, int type, List<Ringtone> ringtones) {
		super(context);
		this.context5 = context;
		this.listType = type;
		this.ringtones = ringtones;

		initAnimator();

		inflater = LayoutInflater.from(context);
		if (ImsiUtils.getSettingImsiType(context5) != null) {
			userId = ImsiUtils.getSettingImsiType(context5);
		} else {
			userId = "none";
		}

		screenWidth = ScreenUtils.getScreenWidth(context5);
		// May still be null here; loadUserInfo fetches it again later.
		userInfo = KGRingApplication.getMyApplication().getUserData();
		// settingDialog is inherited; after a successful set, the matching list items take the new
		// call/message/alarm values and the list is refreshed from the player.
		if (settingDialog != null) {
			settingDialog.setSetListener(new RingtoneSetDialog.OnSetSuccessListener() {

				@Override
				public void onSetSuccess(View vw, Object data) {
					onRingtoneReady((Ringtone) data);
					refreshFromPlayer();
				}
			});
		}
	}

	/**
	 * Also forwards the handler to settingDialog.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;

		if (settingDialog != null) {
			settingDialog.setHandler(handler);
		}
	}

	/**
	 * Only fetches when nothing is held yet, so user data that is already loaded is not refreshed.
	 */
	public void loadUserInfo() {
		if (userInfo == null) {
			userInfo = KGRingApplication.getMyApplication().getUserData();
		}
	}

	public void release() {

	}

	@Override
	public int getCount() {
		return ringtones.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns null when pos is past the end or the list is null, instead of throwing.
		if (ringtones != null && ringtones.size() > pos) {
			return ringtones.get(pos);
		}
		return null;
	}

	@Override
	public long getItemId(int pos) {
		// Ids are positions, so they shift when the list changes.
		return pos;
	}

	public RingtoneClickListener getPageListener() {
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Listeners are wired only when a row is first inflated; every one except the play button
		// points at this adapter's onClick.
		if (convertView == null) {
			this.parentView = parent;
			convertView = inflater.inflate(R.layout.ringtone_rbt_adapter_item, null);

			holder = new ViewHolder();

			initHolder(holder, position, convertView, parent);

			holder.playerNormalImage.setOnClickListener(new PlayClickListener());
			holder.firstLineLayout.setOnClickListener(this);
			holder.callLayout.setOnClickListener(this);
			holder.smsLayout.setOnClickListener(this);
			holder.alarmLayout.setOnClickListener(this);
			holder.moreLayout.setOnClickListener(this);
			holder.rewardLayout.setOnClickListener(this);  //点击评论区域
			holder.singerLayout.setOnClickListener(this);

			// Applied only to new rows; for list types other than 1 and 3 the avatar keeps its
			// layout visibility.
			if (listType == 3) {  //我的创作  隐藏头像
				holder.singerImage.setVisibility(View.GONE);
			} else {
				if (listType == 1) {
					holder.singerImage.setVisibility(View.VISIBLE);
				}
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Everything below is rebound on every call, because a recycled row still carries the
		// previous item's tags and visibility.
		Ringtone ringtone = ringtones.get(position);

		holder.moreButton.setOnClickListener(this);
		// The more button carries its Integer position rather than the Ringtone; onClick reads the
		// index back from it.
		holder.moreButton.setTag(Integer.valueOf(position));
		setRingStateViews(holder, ringtone.isPannelOpen, ringtone.isDownPannelOpen);
		holder.firstLineLayout.setTag(ringtone);
		holder.rewardLayout.setTag(ringtone);
		holder.callLayout.setTag(ringtone);
		holder.singerLayout.setTag(ringtone);
		holder.smsLayout.setTag(ringtone);
		holder.alarmLayout.setTag(ringtone);
		holder.moreLayout.setTag(ringtone);
		holder.shareLayout.setTag(ringtone);
		holder.makeLayout.setTag(ringtone);
		holder.settingLayout.setTag(ringtone);
		holder.playerNormalImage.setTag(ringtone);
		holder.position = position;
		// With subtype above 0 the comment count replaces the singer; integer division gives 25000
		// → "2万", 9999 → "9999", and 0 → "评论".
		if (ringtone.getSubtype() > 0) {
			holder.rewardLayout.setVisibility(View.VISIBLE);
			holder.singerLayout.setVisibility(View.GONE);  //隐藏歌手
			int comments = ringtone.comment;
			if (comments > 0) {
				if (comments >= 10000) {
					holder.rewardText.setText(comments / 10000 + "万");
				} else if ((comments / 10000) > 0) {
					holder.rewardText.setText(comments / 10000 + "万");
				} else {
					holder.rewardText.setText("" + comments);
				}
			} else {
				holder.rewardText.setText("评论");
			}

		} else {
			holder.rewardLayout.setVisibility(View.GONE);
			// Without a subtype the singer row is shown only for type 0.
			if (ringtone.getType() == 0) {  //只在铃声页面显示歌手
				holder.singerLayout.setVisibility(View.VISIBLE);
			} else {
				holder.singerLayout.setVisibility(View.GONE);
			}
		}

		/** 设置彩铃的可用性 */

		if (ringtone.getType() == 1 || ringtone.getType() == 2  || ringtone.getType() == 3) {
			// Types 1, 2 and 3 get a new listener on each bind that captures this row's ringtone
			// and forwards it to itemActionListener.
			holder.ringbackLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemActionListener != null) {
						itemActionListener.onItemClick(v, ringtone);
					}
				}
			});
			holder.ringbackLayout.setEnabled(true);
			holder.colorImage.setAlpha(255);
			holder.ringbackLayout.setVisibility(View.VISIBLE);
		} else {
			// Any other type hides the ringback entry, disables it and dims its icon to alpha 150.
			holder.ringbackLayout.setVisibility(View.GONE);

			holder.ringbackLayout.setEnabled(false);
			holder.colorImage.setAlpha(150);
		}


		// Content is bound first, then download status, then description.
		bindViewHolder(holder, ringtone, position);

		updateDownloadState(holder.statusText, ringtone);

		setRingDesc(ringtone, holder.ringDescView);

		return convertView;

	}

	public void bindViewHolder(ViewHolder holder, Ringtone ringtone, int position) {
		//填充内容
		if (screenWidth <= 480) {
			// Caps the uploader text width by screen width in pixels: up to 480 → 60dp, up to 720
			// → 100dp, up to 1080 → 110dp; wider screens keep the layout's own limit.
			holder.memoView.setMaxWidth(ScreenUtils.dp2px(context5, 60));
		} else if (screenWidth <= 720) {
			holder.memoView.setMaxWidth(ScreenUtils.dp2px(context5, 100));
		} else if (screenWidth <= 1080) {
			holder.memoView.setMaxWidth(ScreenUtils.dp2px(context5, 110));
		}
		holder.titleView.setText(ringtone.getSong());
		String imgUrl = "";
		// A subtype ringtone uses its cover, falling back to the uploader's avatar when the cover
		// is empty or "0"; others use getHead.
		if (ringtone.getSubtype() > 0) { //有封面就用封面 否则用上传者头像
			imgUrl = ringtone.coverurl;
			if (TextUtils.isEmpty(imgUrl) || imgUrl.equals("0")) {
				imgUrl = ringtone.getDiy_user_headurl();
			}
		} else {
			imgUrl = ringtone.getHead();
		}
		// Empty, "null" or "0" URLs get a local placeholder that depends on the subtype, so no
		// load is started.
		if (TextUtils.isEmpty(imgUrl) || imgUrl.equals("null") || imgUrl.equals("0")) {
			if (ringtone.getSubtype() > 0) {
				holder.singerImage.setImageResource(R.drawable.user_novip);
			} else {
				holder.singerImage.setImageResource(R.drawable.other_picture);
			}
		} else {
			ImageLoader.loadPicture(imgUrl, holder.singerImage);
		}
		// The uploader's nickname is used only for subtype ringtones; otherwise the singer, or
		// "网友上传" when the singer is empty or the literal text "null".
		if (ringtone.getSubtype() > 0 && !TextUtils.isEmpty(ringtone.getDiy_user_nickname())) {
			holder.memoView.setText(ringtone.getDiy_user_nickname());
		} else {
			if (TextUtils.isEmpty(ringtone.getSinger()) || TextUtils.equals(ringtone.getSinger(), "null")) {
				holder.memoView.setText("网友上传");
			} else {
				holder.memoView.setText(ringtone.getSinger());
			}
		}

		//播放次数
		holder.timesView.setText(NumberUtil.formatCount(ringtone.getmListenNums()));

		//铃声时长
		holder.timeView.setText(ringtone.getDuration() + "秒");
		//设置icons

		RingtoneIconHelper.setIcons(holder.crbtTagView, ringtone);
		bindPlayState(context5, ringtone, holder.playerLoadingImage, holder.playerNormalImage, holder.titleView);
	}


	@Override
	public void onRingtoneItemClick(View v, Ringtone ringtone, int status, int progress) {
		if (v instanceof ListPageView) {
			ListPageView mListview = (ListPageView) v;
			for (int index = 0; index < ringtones.size(); index++) {
				Ringtone rt = ringtones.get(index);
				if (rt.getId() != null && ringtone.getId() != null && rt.getId().equals(ringtone.getId())) {
					rt.setStatus(status);
					rt.progress = progress;
					int first = mListview.getFirstVisiblePosition();
					if (index - first >= 0) {
						// The child index skips header views; for example, index 12 with first
						// visible 10 and one header gives child 3, and a row below the screen
						// yields null and is skipped.
						View vv = mListview.getChildAt(index - first + mListview.getHeaderViewsCount());
						if (vv != null) {
							ViewHolder mHolder = (ViewHolder) vv.getTag();
							if (mHolder != null) {
								updateDownloadState(mHolder.statusText, ringtone);
							}
						}
					}
				}
			}

		}
	}



	public void reportPlayEvent(boolean isPlay, Ringtone rt) {
		// Fills an empty fo with the current page path, changing the ringtone so later reports
		// reuse that path.
		if(TextUtils.isEmpty(rt.fo)) {
			rt.fo = PathStack.getInstance().getPath();
		}
		// Both branches send the same event and differ only in the label: "播放" for play, "暂停播放"
		// for pause.
		if(isPlay) {
			EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK)
					.setSongHash(rt.kg_hash)
					.setMixId(rt.mixId)
					.setSongName(rt.getSong())
					.setEventSource(Ringtone.getRingSource(rt))
					.setFileSize("播放")
					.setFromSource(rt.fo)
					.setIntVar1(rt.getRingId())
					.setStringVar1(rt.getDiy_user_id()+":")
					.setStringVar2(""+rt.getDuration())
					.setStyle("音频"));
		}else {
			EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK)
					.setSongHash(rt.kg_hash)
					.setMixId(rt.mixId)
					.setSongName(rt.getSong())
					.setEventSource(Ringtone.getRingSource(rt))
					.setFileSize("暂停播放")
					.setFromSource(rt.fo)
					.setIntVar1(rt.getRingId())
					.setStringVar1(rt.getDiy_user_id()+":")
					.setStringVar2(""+rt.getDuration())
					.setStyle("音频"));
		}
	}


	public void bindPlayState(Context context, Ringtone ringtone, ImageView imgAnimation, ImageView imgState, TextView musicTitle) {
		// Cleared first so a recycled row does not keep a selected title from its previous item.
		musicTitle.setSelected(false);
		/** 设置歌曲的播放状态 */
		String currentId = getSourceId();
		int currentIndex = getSourceType();
		// While the playing id equals defaultSourceId, the stored loading state is kept as it is,
		// instead of being taken from the playback service.
		if (TextUtils.isEmpty(currentId) || !currentId.equals(defaultSourceId)) {
			// Only the item whose id matches the playing id takes the service's state; every other
			// item is reset to 0.
			if (!TextUtils.isEmpty(currentId) && currentId.equals(ringtone.getId())) {
				ringtone.setLoading(currentIndex);
			} else {
				ringtone.setLoading(0);
			}
		}
		// Only state 2 shows the spinner and only state 1 selects the title; all other values, 0
		// included, show the normal icon without rotation.
		if (ringtone.getLoading() == 0) {
			imgState.setImageResource(R.drawable.ringtone_player_normal);
			imgState.setVisibility(View.VISIBLE);
			setRotating(imgAnimation, false);
		} else if (ringtone.getLoading() == 2) {
			imgState.setImageResource(R.drawable.ringtone_player_loading_bg);
			imgState.setVisibility(View.VISIBLE);
			setRotating(imgAnimation, true);
		} else if (ringtone.getLoading() == 1) {
			imgState.setImageResource(R.drawable.ringtone_player_playing);
			imgState.setVisibility(View.VISIBLE);
			setRotating(imgAnimation, false);
			musicTitle.setSelected(true);
		} else if (ringtone.getLoading() == 6) {
			imgState.setImageResource(R.drawable.ringtone_player_normal);
			imgState.setVisibility(View.VISIBLE);
			setRotating(imgAnimation, false);
		} else if (ringtone.getLoading() == 4) {
			imgState.setImageResource(R.drawable.ringtone_player_normal);
			imgState.setVisibility(View.VISIBLE);
			setRotating(imgAnimation, false);
		} else if (ringtone.getLoading() == 5) {
			imgState.setImageResource(R.drawable.ringtone_player_normal);
			imgState.setVisibility(View.VISIBLE);
			setRotating(imgAnimation, false);
		} else {
			imgState.setImageResource(R.drawable.ringtone_player_normal);
			imgState.setVisibility(View.VISIBLE);
			setRotating(imgAnimation, false);
		}

	}

	/**
	 * Callers run this before marking the one clicked item, so that at most one item is left with
	 * a nonzero state.
	 */
	public void resetLoading() {
		for (Ringtone rt : ringtones) {
			rt.setLoading(0);
		}
	}


	/**
	 * Starts only when the image is not yet visible, so rebinding a row that is already spinning
	 * does not restart the animation.
	 */
	public void setRotating(ImageView img, boolean rotating) {

		if (rotating) {
			if (img.getVisibility() != View.VISIBLE) {
				img.setVisibility(View.VISIBLE);
				if (rotateAnimator != null) {
					rotateAnimator.setTarget(img);
					rotateAnimator.start();
				}
			}
		} else {
			img.setVisibility(View.GONE);
			// The animator is canceled only if it targets this image, because it may be spinning
			// on a different row.
			if (rotateAnimator != null && rotateAnimator.getTarget() != null && img.equals(rotateAnimator.getTarget())) {
				if (rotateAnimator.isStarted()) {
					rotateAnimator.cancel();
				}
			}
		}
	}


	private void initAnimator() {
		// The cast requires the animator resource's root to be an ObjectAnimator.
		rotateAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context5,
				R.animator.rotation);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The more button's tag is an Integer, so casting it to Ringtone would throw; every other
		// view here is tagged with a Ringtone.
		if(v.getId()!=R.id.more_btn) {
			clickedRingtone = (Ringtone) v.getTag();
		}

		if (Math.abs(System.currentTimeMillis() - lastClickTime) < clickInterval) {
			return;
		}

		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
			case R.id.line_first_ll:
				//点击的是当前正在加载或播放的铃声 则暂停或展开播放控制面板
				if (clickedRingtone.getId().equals(PlaybackServiceUtil.getPlayName()) && (!clickedRingtone.getId().equals(PlaybackServiceUtil.getPlayName()) || clickedRingtone.getLoading() == 2 || clickedRingtone.getLoading() == 1)) {
					// Reached only when the clicked item is the one the service names and its
					// state is 2 or 1: an open panel pauses playback and closes the panels,
					// marking state 6; a closed panel is just expanded; the method then returns,
					// skipping the break.
					if (clickedRingtone.getId().equals(PlaybackServiceUtil.getPlayName()) && (clickedRingtone.getLoading() == 2 || clickedRingtone.getLoading() == 1)) {
						if (clickedRingtone.isPannelOpen) {
							PlaybackServiceUtil.pausePlayback();
							resetLoading();
							clickedRingtone.isPannelOpen = false;
							clickedRingtone.isDownPannelOpen = false;
							clickedRingtone.setLoading(6);
							reportPlayEvent(false, clickedRingtone);
						} else {
							expandPanel(clickedRingtone, v);
						}
						resetSource();
						return;
					}
				} else {//开启新铃声播放 loading状态
					// Otherwise playback is paused, the list and index go to the play manager,
					// only this item is marked 2 and expanded, and a download task for its id and
					// type is started before the play event is sent.
					PlaybackServiceUtil.pausePlayback();
					int index = ringtones.indexOf(clickedRingtone);
					//传入播放的list
					StatisticsUtil.onEventWithValue(context5, "V360_ring_playlist", pageTag);
					RingPlayDataManager.getInstance().setPlaylist(ringtones, index, primaryText, secondaryText);
					resetLoading();
					clickedRingtone.setLoading(2);
					expandPanel(clickedRingtone, v);

					resetSource();

					RingtoneDownloadTask downloadTask = new RingtoneDownloadTask(clickedRingtone.getId(), context5, clickedRingtone.getType());
					downloadTask.start();
					reportPlayEvent(true, clickedRingtone);

				}

				break;
			case R.id.more_btn:
				StatisticsUtil.onEvent(context5, "V360_playlist_more_click");
				Object object = v.getTag();
				// Opening this item's panel closes its download panel and both panels of every
				// other item; closing it also closes its download panel.
				if (object != null && object instanceof Integer) {
					int index = (Integer) object;
					Ringtone rtOBJ = ringtones.get(index);
					if (rtOBJ != null) {
						rtOBJ.isPannelOpen = !rtOBJ.isPannelOpen;
						if (rtOBJ.isPannelOpen) {
							rtOBJ.isDownPannelOpen = false;
						} else {
							if (rtOBJ.isDownPannelOpen) {
								rtOBJ.isDownPannelOpen = false;
							}
						}

						if (ringtones.get(index).isPannelOpen) {
							int i = 0;
							for (Ringtone spa : ringtones) {
								if (i != index) {
									spa.isDownPannelOpen = false;
									spa.isPannelOpen = false;
								}
								i++;
							}
						}

					}

					refreshFromPlayer();
				}
				break;
			// Exactly one of the three target flags is set before the inherited download starts
			// for the clicked ringtone.
			case R.id.rb_call_ll:
				callChecked = true;
				smsChecked = false;
				alarmChecked = false;
				startDownload(clickedRingtone);
				break;
			case R.id.rb_sms_ll:
				callChecked = false;
				smsChecked = true;
				alarmChecked = false;
				startDownload(clickedRingtone);
				break;
			case R.id.rb_alarm_ll:
				callChecked = false;
				smsChecked = false;
				alarmChecked = true;
				startDownload(clickedRingtone);
				break;
			case R.id.rb_more_ll:
				// Reads the tag again instead of clickedRingtone; the single dialog gets this
				// ringtone and the current list each time it opens.
				final Ringtone rtmore = (Ringtone) v.getTag();

				if (moreDialog == null) {
					moreDialog = new RingtoneMoreDialog(context5, rtmore);
				} else {
					moreDialog.updateRingtone(rtmore);
				}
				moreDialog.setRingtoneList(ringtones);
				StatisticsUtil.onEvent(context5,"more_onClick");
				EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("更多"));
				moreDialog.show();
				break;
			case R.id.rb_sing_ll:
				KtvHelper.getInstance().gotoKtv(context5,clickedRingtone.getName());
				break;
		}
	}

	/**
	 * Opens only the given item's panel and closes its download panel; if the item is not in the
	 * list, indexOf gives -1, so every item is closed and none is opened.
	 */
	public void expandPanel(Ringtone ring, View v) {
		for (int i = 0; i < ringtones.size(); i++) {
			Ringtone rtNow = ringtones.get(i);
			if (i == ringtones.indexOf(ring)) {
				ring.isPannelOpen = true;
				if (ring.isPannelOpen) {
					ring.isDownPannelOpen = false;
				} else {
					if (ring.isDownPannelOpen) {
						ring.isDownPannelOpen = false;
					}
				}
			} else {
				rtNow.isPannelOpen = false;
				rtNow.isDownPannelOpen = false;
			}
		}
	}

	@Override
	protected void onRingtoneReady(Ringtone ringtone) {
		int size = ringtones.size();
		for (int i = 0; i < size; i++) {
			Ringtone ringtone2 = ringtones.get(i);
			if (ringtone.getId() != null
					&& ringtone2.getId() != null
					&& ringtone.getId().equals(ringtone2.getId())) {
				ringtone2.isDownPannelOpen = true;
				ringtone2.setCall(ringtone.getCall());
				ringtone2.setMessage(ringtone.getMessage());
				ringtone2.setAlarm(ringtone.getAlarm());
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onSuccess(String result, HttpError error) {

	}

	@Override
	public void onError(int errorCode, String msg, HttpError error) {

	}


	public void setItemActionListener(ItemClickCallback listener) {
		itemActionListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				this.scrollState = scrollState;
				refreshFromPlayer();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				this.scrollState = scrollState;

				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				this.scrollState = scrollState;
				refreshFromPlayer();
				break;
			default:
				break;
		}
	}

	/**
	 * Stored in the inherited parentFragment and also passed to settingDialog.
	 */
	public void setExtraData(Object data) {
		parentFragment = data;
		if (settingDialog != null) {
			settingDialog.setFromPage(data);
		}
	}

	public void setPageName(String pageTag) {
		this.pageTag = pageTag;
	}

	/**
	 * Handles the play button: state is reset for every item, then the tapped ring is paused if
	 * the service is playing or preparing it, and otherwise started through the play manager.
	 */
	class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Ringtone ring = (Ringtone) v.getTag();
			resetLoading();
			// For the ring the service already names, play index 1 or 2 pauses and marks 6; index
			// 6 or any other value restarts it with the list and marks 2.
			if (ring.getId().equals(PlaybackServiceUtil.getPlayName())) {
				//开启了播放 判断当前是否在播放状态
				if (PlaybackServiceUtil.getPlayIndex() == 1) {
					PlaybackServiceUtil.pausePlayback();
					ring.setLoading(6);
					reportPlayEvent(false, ring);
				} else if (PlaybackServiceUtil.getPlayIndex() == 6) { //暂停状态
					int index = ringtones.indexOf(ring);
					//传入播放的list
					RingPlayDataManager.getInstance().setPlaylist(ringtones, index, primaryText, secondaryText);
					ring.setLoading(2);
					reportPlayEvent(true, ring);
				} else if (PlaybackServiceUtil.getPlayIndex() == 2) { //准备状态
					PlaybackServiceUtil.pausePlayback();
					ring.setLoading(6);
					reportPlayEvent(false, ring);
				} else {
					int index = ringtones.indexOf(ring);
					//传入播放的list
					RingPlayDataManager.getInstance().setPlaylist(ringtones, index, primaryText, secondaryText);
					ring.setLoading(2);
					reportPlayEvent(true, ring);
				}

			} else {
				// A different ring is started from the list at its index without an explicit pause
				// first.
				int index = ringtones.indexOf(ring);
				//传入播放的list
				RingPlayDataManager.getInstance().setPlaylist(ringtones, index, primaryText, secondaryText);
				ring.setLoading(2);
				reportPlayEvent(true, ring);
			}
			// Runs after every branch, as in the row click path.
			resetSource();
		}
	}
}
