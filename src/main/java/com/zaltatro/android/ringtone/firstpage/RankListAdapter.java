/*
 * Binds a list of RankInfo ringtone rows to list item views and turns taps on those rows into
 * playback, panel and ringtone-setting actions. getView reuses a ViewHolder set up by the base
 * class, then bindItemInfo, bindTagStates and updatePlayState choose texts, images and the play or
 * loading icon from each item's fields and from the player's current name and state. Per-row UI
 * state lives on the RankInfo objects themselves (isPannelOpen, isDownPannelOpen, loading), so
 * click handlers change those values and then call notifyDataSetChanged or refreshFromPlayer to
 * redraw. onClick dispatches by view id after a 500 ms debounce, and the call, SMS and alarm
 * buttons record the chosen target in inherited flags before startDownload. The host should call
 * setFragment and setPanelListener before use, because several branches test parentFragment and
 * the more-button and row-tap paths call panelListener directly.
 */
package com.zaltatro.android.ringtone.firstpage;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.RingtoneListAdapterBase;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.collect.CollectionListFragment;
import com.zaltatro.android.ringtone.collect.UploadListFragment;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.firstpage.recommend.RecommendFirstFragment;
import com.zaltatro.android.ringtone.history.RingtoneDownloadTask;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.space.PersonListFragment;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.NumberUtil;
import com.zaltatro.android.ringtone.util.RingtoneIconHelper;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the RingtoneClickListener that receives download status in onRingtoneItemClick;
 * the HTTP callbacks onSuccess and onError do nothing here.
 */
public class RankListAdapter extends RingtoneListAdapterBase implements RingtoneClickListener {
	private Context context;
	private LayoutInflater inflater;
	private List<RankInfo> rankList;
	/**
	 * Sent as the value of the page_player_count statistic each time a row tap starts a new
	 * playlist.
	 */
	private String pageSource = "";
	/**
	 * Only the value 1 turns on the under-review block for the call, SMS and alarm buttons; it
	 * stays -1 until setPageType, which also forwards it to settingDialog.
	 */
	private int pageType = -1;
	/**
	 * Ringtone form of the last tapped row, set in onClick for every view except the more button
	 * and used by the set buttons, the more dialog and the play events; null until the first such
	 * tap, so the dialog built in the constructor starts with no ringtone.
	 */
	private Ringtone currentRingtone = null;
	/**
	 * Static, so each new adapter overwrites the value for all instances; it holds the IMSI
	 * setting type, or "none" when that lookup returns null.
	 */
	public static String channelId;
	/**
	 * When true, the under-review block on the set buttons is skipped; setCheckPermission also
	 * passes it to settingDialog as its blocked state.
	 */
	private boolean checkPermission = false;

	/**
	 * Minimum gap in milliseconds between two handled clicks; taps closer than this to
	 * lastClickTime are dropped by onClick.
	 */
	private int clickInterval = 500;
	// 动态的需要记录上一次点击的时间
	private long lastClickTime;
	private Handler handler;
	/**
	 * Pixel width read once at construction; bindItemInfo picks the singer name's maximum width
	 * from it.
	 */
	private int screenWidth;
	// 更多弹出dialog
	private RingtoneMoreDialog moreDialog;

	/**
	 * When non-empty and the host is RecommendFirstFragment, sent as the value of the home-tab
	 * playlist and set-click statistics.
	 */
	public String fromTag = "";
	/**
	 * Must hold decimal digits when non-empty, because onClick passes it to Integer.parseInt for
	 * the home category report and other text throws NumberFormatException there.
	 */
	public String statPosition = "";
	// 用户信息
	private User.UserInfo userInfo;
	// 面板点击回调
	private ItemClickCallback panelListener;

	/**
	 * Caches the inflater, screen width and user data, and hooks settingDialog so that a
	 * successful set copies the new call, SMS and alarm flags into the matching row and redraws
	 * the list.
	 */
	public RankListAdapter(Context context, List<RankInfo> rankList) {
		super(context);
		this.context = context;
		this.rankList = rankList;
		inflater = LayoutInflater.from(context);
		if (ImsiUtils.getSettingImsiType(this.context) != null) {
			channelId = ImsiUtils.getSettingImsiType(this.context);
		} else {
			channelId = "none";
		}
		screenWidth = ScreenUtils.getScreenWidth(this.context);
		if (moreDialog == null) {
			moreDialog = new RingtoneMoreDialog(this.context, currentRingtone);
		}
		// 获取用户数据
		userInfo = KGRingApplication.getMyApplication().getUserData();

		// settingDialog comes from the base class and must already exist at this point; the object
		// handed to the callback is cast to Ringtone.
		settingDialog.setSetListener(new RingtoneSetDialog.OnSetSuccessListener() {

			@Override
			public void onSetSuccess(View view, Object obj) {
				onRingtoneReady((Ringtone) obj);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Returns this adapter typed as the interface that delivers download progress to
	 * onRingtoneItemClick.
	 */
	public RingtoneClickListener asPlayerListener() {
		return this;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
		if (settingDialog != null) {
			settingDialog.setHandler(handler);
		}
	}

	/**
	 * Fills userInfo only if the application had no user data when the adapter was built; an
	 * existing value is not refreshed.
	 */
	public void ensureUserData() {
		if (userInfo == null) {
			userInfo = KGRingApplication.getMyApplication().getUserData();
		}
	}

	@Override
	public int getCount() {
		// Assumes rankList is non-null, unlike getItem, which returns null for a null list or an
		// out-of-range position.
		return rankList.size();
	}

	@Override
	public Object getItem(int position) {
		if (rankList != null && rankList.size() > position) {
			return rankList.get(position);
		} else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are recycled: the holder and its play-button listener are created only for a new
		// view, so everything that varies per row must be set again below on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ringtone_rbt_number_adapter_item, null);
			holder = new ViewHolder();

			holder.extraTextView = (TextView) convertView.findViewById(R.id.com_number_index_text);
			initHolder(holder, position, convertView, parent);
			// One PlayClickListener per inflated view; it reads the row's RankInfo from the
			// button's tag, which is reset below on every bind.
			holder.playerNormalImage.setOnClickListener(new PlayClickListener());

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RankInfo info = rankList.get(position);

		// 设置tag
		holder.firstLineLayout.setTag(info);
		// Each panel button carries the same RankInfo so onClick can recover the row from
		// whichever view was tapped.
		holder.rewardLayout.setTag(info);
		holder.callLayout.setTag(info);
		holder.smsLayout.setTag(info);
		holder.alarmLayout.setTag(info);
		holder.moreLayout.setTag(info);

		holder.settingLayout.setTag(info);
		holder.makeLayout.setTag(info);
		holder.shareLayout.setTag(info);

		holder.playerNormalImage.setTag(info);
		holder.position = position;

		holder.moreButton.setOnClickListener(this);
		// The more button is tagged with the Integer position rather than a RankInfo, which is why
		// onClick skips the RankInfo cast for more_btn.
		holder.moreButton.setTag(position);

		// Panel states are read from the RankInfo, so a recycled view shows the panels of the row
		// now bound to it.
		setRingStateViews(holder, info.isPannelOpen, info.isDownPannelOpen);
		// 设置评论数
		if (info.getSubtype() > 0) {
			int memo = info.getDiy().comment;
			if (memo > 0) {
				// Counts of 10000 or more are shown in units of 万 with integer division, e.g.
				// 25000 gives 2万; smaller positive counts show as the plain number, and zero or
				// less shows the 评论 label.
				if (memo >= 10000) {
					holder.memoView.setText((memo / 10000) + "万");
				} else {
					int a = memo / 10000;
					if (a > 0) {
						holder.memoView.setText(a + "万");
					} else {
						holder.memoView.setText(memo + "");
					}
				}
			} else {
				holder.memoView.setText("评论");
			}
			holder.rewardLayout.setVisibility(View.VISIBLE);
		} else {
			holder.rewardLayout.setVisibility(View.GONE);
		}

		// Types 1, 2 and 3 get an enabled ringback button that passes the tap and the RankInfo to
		// panelListener; every other type hides, disables and dims it.
		if (info.getType() == 1 || info.getType() == 2 || info.getType() == 3) {
			holder.ringbackLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (panelListener != null) {
						panelListener.onItemClick(v, info);
					}
				}
			});
			holder.ringbackLayout.setEnabled(true);
			// View.setAlpha(float) needs API 11, so the text fade is guarded by the platform
			// level, while the ImageView uses the older integer alpha on a 0 to 255 scale.
			if (android.os.Build.VERSION.SDK_INT > 11) {
				holder.colorText.setAlpha(1.0f);
			}
			holder.colorImage.setAlpha(255);
			holder.ringbackLayout.setVisibility(View.VISIBLE);
		} else {
			holder.ringbackLayout.setVisibility(View.GONE);
			holder.ringbackLayout.setEnabled(false);
			if (android.os.Build.VERSION.SDK_INT > 11) {
				holder.colorText.setAlpha(0.0f);
			}
			holder.colorImage.setAlpha(150);
		}

		// The rank badges depend on the host fragment as well as on the item.
		RingtoneIconHelper.setRankIconsFor(parentFragment,holder.crbtTagView, info);

		// 设置数据
		bindItemInfo(holder, info);
		bindTagStates(holder, info, position);
		// Returning false leaves the long press unconsumed, so it falls through to default
		// handling.
		holder.firstLineLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		// The RankInfo is converted to a Ringtone separately for the download status text and for
		// the description.
		updateDownloadState(holder.statusText, RankInfo.toRintone(info));
		// 设置铃声描述
		setRingDesc(RankInfo.toRintone(info), holder.ringDescView);
		return convertView;
	}

	/**
	 * Adjusts decorations per host: the upload list shows a review badge from diy_flag, the person
	 * list numbers its rows, and other hosts show the singer image.
	 */
	private void bindTagStates(final ViewHolder holder, final RankInfo info,
							   final int position) {
		if (parentFragment instanceof UploadListFragment) {
			holder.reviewedImage.setVisibility(View.VISIBLE);
			holder.singerImage.setVisibility(View.VISIBLE);
			holder.extraTextView.setVisibility(View.GONE);
			// Flag "0" shows the reviewing badge, "2" the unreviewed badge, and any other
			// non-empty value clears it; an empty or missing flag leaves the image as it was.
			if (info.getDiy() != null && !TextUtils.isEmpty(info.getDiy().getDiy_flag())) {
				String s2 = info.getDiy().getDiy_flag();
				switch (s2) {
					case "0":// 审核中
						holder.reviewedImage.setImageResource(R.drawable.upload_reviewing);
						break;
					case "2":
						holder.reviewedImage.setImageResource(R.drawable.upload_unreviewed);
						break;
					default:
						holder.reviewedImage.setImageDrawable(null);
						break;
				}
			}
		} else if (parentFragment instanceof PersonListFragment) {

			holder.reviewedImage.setVisibility(View.GONE);
			holder.singerImage.setVisibility(View.GONE);
			// Shows the 1-based rank, e.g. position 0 shows 1.
			holder.extraTextView.setText(position + 1 + "");
		} else {
			holder.reviewedImage.setVisibility(View.GONE);
			holder.singerImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills title, avatar, singer name, play count and duration, applies the collection list's
	 * disabled look, and ends with updatePlayState for the play icon.
	 */
	public void bindItemInfo(RankListAdapter.ViewHolder holder, RankInfo info) {
		// Narrower screens cap the singer name tighter: up to 480 px gets 60 dp, up to 720 px 100
		// dp and up to 1080 px 110 dp, while wider screens keep whatever width the layout or an
		// earlier bind set.
		if (screenWidth <= 480) {
			holder.singerNameView.setMaxWidth(ScreenUtils.dp2px(
					context, 60));
		} else if (screenWidth <= 720) {
			holder.singerNameView.setMaxWidth(ScreenUtils.dp2px(
					context, 100));
		} else if (screenWidth <= 1080) {
			holder.singerNameView.setMaxWidth(ScreenUtils.dp2px(
					context, 110));
		}
		holder.titleView.setText(info.getRingName());
		String headUrl = null;
		// User-made items (subtype above 0 with diy data) prefer the cover URL and fall back to
		// the uploader's avatar; a cover of "0" counts as absent.
		if (info.getDiy() != null && info.getSubtype() > 0) {
			if (!TextUtils.isEmpty(info.coverurl)&& !info.coverurl.equals("0")) {// 封面路径
				headUrl = info.coverurl;
			} else {
				headUrl = info.getDiy().getDiy_user_headurl();
			}

		} else {
			if (info.getImage() != null) {
				headUrl = info.getImage().getHead();
			}
		}
		// The strings "null" and "0" are treated like an empty URL, and then a local placeholder
		// is chosen by subtype.
		if (!TextUtils.isEmpty(headUrl) && !headUrl.equals("null")&&!headUrl.equals("0")) {
			ImageLoader.loadPicture(headUrl, holder.singerImage);
		} else {
			if (info.getSubtype() > 0) {
				holder.singerImage.setImageResource(R.drawable.user_novip);
			} else {

				holder.singerImage.setImageResource(R.drawable.other_picture);
			}
		}
		// 当只有收藏列表时才有此处
		if (parentFragment instanceof CollectionListFragment) {
			// Collection rows that cannot be played (diy_flag "2" or "-1" for user items, flag 0
			// for others) get a greyed background and no more-button listener; getFilteredList and
			// the row tap in onClick use the same rule.
			if (info != null && info.getSubtype() > 0) {
				if (info.getDiy() != null && !TextUtils
						.isEmpty(info.getDiy().getDiy_flag())
						&& (info.getDiy().getDiy_flag().equals("2")
						|| info.getDiy().getDiy_flag().equals("-1"))) {
					holder.moreButton.setOnClickListener(null);
					holder.firstLineLayout.setBackgroundResource(R.color.com_collection_ubeanble);
				} else {
					// Playable rows restore the selector and listener because the recycled view
					// may have been greyed for an earlier row.
					holder.firstLineLayout
							.setBackgroundResource(R.drawable.ringtone_item_more_dialog_selector);
					holder.moreButton.setOnClickListener(this);
				}
			} else {
				if (info != null && info.getFlag() == 0) {
					holder.moreButton.setOnClickListener(null);
					holder.firstLineLayout.setBackgroundResource(R.color.com_collection_ubeanble);
				} else {
					holder.firstLineLayout
							.setBackgroundResource(R.drawable.ringtone_item_more_dialog_selector);
					holder.moreButton.setOnClickListener(this);
				}
			}
		}
		// The uploader's nickname wins for user items; otherwise the singer name is used, with
		// "null" treated as missing, and 网友上传 is the final fallback.
		if (info.getSubtype() > 0 && !TextUtils.isEmpty(info.getDiy().getDiy_user_nickname())) {
			holder.singerNameView.setText(info.getDiy().getDiy_user_nickname());
		} else {
			if (!TextUtils.isEmpty(info.getSingerName())
					&& !TextUtils.equals(info.getSingerName(), "null")) {
				holder.singerNameView.setText(info.getSingerName());
			} else {
				holder.singerNameView.setText("网友上传");
			}
		}
		holder.timesView.setText(NumberUtil.formatCount(info.getPlaytimes()));
		// Duration is shown in seconds with the 秒 suffix.
		holder.timeView.setText(info.getDuration() + "秒");
		updatePlayState(context, info, holder.playerLoadingImage,
				holder.playerNormalImage, holder.titleView,
				holder.extraTextView);
	}

	/**
	 * Stores the reported status and progress on every row with the same id and updates only the
	 * status text of a visible row, without redrawing the whole list; calls whose view is not a
	 * ListView are ignored.
	 */
	@Override
	public void onRingtoneItemClick(View view, Ringtone info, int status,
									int progress) {
		if (view instanceof ListView) {
			ListView listView = (ListView) view;
			Logger.logDebugTagged("hzd", "ringId " + info.getId() + "  status " + status);
			Logger.logDebugTagged("hzd", "mRing size === " + rankList.size());
			for (int i = 0; i < rankList.size(); i++) {
				RankInfo item = rankList.get(i);
				if (item.getRingId() != null && info.getId() != null && item.getRingId().equals(info.getId())) {
					item.setStatus(status);
					item.progress = progress;
					// Converts the data index to a child index: rows above the first visible one
					// have no child, and header views come first. Example: i = 7 with first
					// visible 5 and one header gives child 3.
					int visPos = listView.getFirstVisiblePosition();
					int goTo = i - visPos;
					if (goTo >= 0) {
						View child = listView.getChildAt(goTo + listView.getHeaderViewsCount());
						// getChildAt returns null for indexes past the visible children, which
						// covers rows below the screen.
						if (child != null) {
							ViewHolder holder = (ViewHolder) child.getTag();
							if (holder != null) {
								updateDownloadState(holder.statusText, info);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onSuccess(String input, HttpError error) {
	}

	@Override
	public void onError(int status, String message, HttpError error2) {
	}

	/**
	 * Reports a list play-click event with 播放 when isPlay is true and 暂停播放 otherwise, all other
	 * fields being the same; an empty fo source is first filled from the current PathStack path
	 * and stays on the ringtone object.
	 */
	public void reportPlayEvent(boolean isPlay, Ringtone ringtone) {
		if (TextUtils.isEmpty(ringtone.fo)) {
			ringtone.fo = PathStack.getInstance().getPath();
		}
		if (isPlay) {
			EventReporter.getInstance().report(new ReportEvent(
					KGRingApplication.getMyApplication().getApplication(),
					TrackEvent.RINGTONE_LIST_PLAY_CLICK).setSongHash(ringtone.kg_hash)
					.setMixId(ringtone.mixId)
					.setSongName(ringtone.getSong())
					.setSource(Ringtone.getRingSource(ringtone))
					.setAction("播放").setFromSource(ringtone.fo)
					.setRingId(ringtone.getRingId())
					.setUserId(ringtone.getDiy_user_id() + ":")
					.setDuration(ringtone.getDuration() + "").setMediaType("音频"));
		} else {
			EventReporter.getInstance().report(new ReportEvent(
					KGRingApplication.getMyApplication().getApplication(),
					TrackEvent.RINGTONE_LIST_PLAY_CLICK).setSongHash(ringtone.kg_hash)
					.setMixId(ringtone.mixId)
					.setSongName(ringtone.getSong())
					.setSource(Ringtone.getRingSource(ringtone))
					.setAction("暂停播放").setFromSource(ringtone.fo)
					.setRingId(ringtone.getRingId())
					.setUserId(ringtone.getDiy_user_id() + ":")
					.setDuration(ringtone.getDuration() + "").setMediaType("音频"));
		}
	}

	/**
	 * Derives the row's loading state from the player, then picks the icon, spinner and extra text
	 * from that state.
	 */
	public void updatePlayState(Context context, RankInfo info,
								ImageView playerLoadingImage, ImageView playerNormalImage,
								TextView titleView, View extraTextView) {
		titleView.setSelected(false);

		String playName = PlaybackServiceUtil.getPlayName();
		int loading = PlaybackServiceUtil.getPlayIndex();
		// When the player holds defaultSourceId nothing is written, so the item keeps its earlier
		// loading value; a match with the item's id copies the player's index into it, and no
		// match resets it to 0.
		if (!TextUtils.isEmpty(playName) && playName.equals(defaultSourceId)) {
		} else if (!TextUtils.isEmpty(playName) && playName.equals(info.getRingId())) {
			info.setLoading(loading);
		} else {
			info.setLoading(0);
		}

		// State 0 is idle: the play icon hides and the extra text, such as a rank number, shows.
		if (info.getLoading() == 0) {
			playerNormalImage.setImageResource(R.drawable.ringtone_player_normal_green);
			playerNormalImage.setVisibility(View.GONE);

			toggleLoadingAnimation(playerLoadingImage, false);
			extraTextView.setVisibility(View.VISIBLE);

		} else if (info.getLoading() == 2) {
			// State 2 is loading: the spinner runs and the extra text hides.
			extraTextView.setVisibility(View.GONE);
			playerNormalImage.setImageResource(R.drawable.ringtone_player_loading_green);
			playerNormalImage.setVisibility(View.VISIBLE);

			toggleLoadingAnimation(playerLoadingImage, true);

		} else if (info.getLoading() == 1) {

			// State 1 is playing; the title is marked selected, and the top of this method clears
			// that for every other state.
			playerNormalImage.setImageResource(R.drawable.ringtone_player_playing_green);
			playerNormalImage.setVisibility(View.VISIBLE);

			toggleLoadingAnimation(playerLoadingImage, false);

			titleView.setSelected(true);
			extraTextView.setVisibility(View.GONE);
		}  else if (info.getLoading() == 6) {
			// States 6, 4 and 5 show the same look: a normal play icon, no spinner and no extra
			// text. The click handlers set 6 after pausing.
			playerNormalImage.setImageResource(R.drawable.ringtone_player_normal_green);
			playerNormalImage.setVisibility(View.VISIBLE);

			toggleLoadingAnimation(playerLoadingImage, false);
			extraTextView.setVisibility(View.GONE);

		} else if (info.getLoading() == 4) {
			playerNormalImage.setImageResource(R.drawable.ringtone_player_normal_green);
			playerNormalImage.setVisibility(View.VISIBLE);

			toggleLoadingAnimation(playerLoadingImage, false);
			extraTextView.setVisibility(View.GONE);
		} else if (info.getLoading() == 5) {

			playerNormalImage.setImageResource(R.drawable.ringtone_player_normal_green);
			playerNormalImage.setVisibility(View.VISIBLE);

			toggleLoadingAnimation(playerLoadingImage, false);
			extraTextView.setVisibility(View.GONE);
		} else {
			// Any other value falls back to the idle look.
			playerNormalImage.setImageResource(R.drawable.ringtone_player_normal_green);
			playerNormalImage.setVisibility(View.GONE);

			toggleLoadingAnimation(playerLoadingImage, false);
			extraTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Callers run this before marking the tapped row, so no other row keeps a stale loading value.
	 */
	public void resetLoadingState() {
		for (RankInfo info : rankList) {
			info.setLoading(0);
		}
	}

	public void toggleLoadingAnimation(ImageView playerLoadingImage, boolean show) {
		if (show) {
			// The animation starts only while the spinner is hidden, so rebinding a row that is
			// already loading does not restart it.
			if (playerLoadingImage.getVisibility() != View.VISIBLE) {
				// 开始旋转图标
				Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.ringtone_loading);
				// Fill-after keeps the animation's final transform, and the linear interpolator
				// keeps its speed constant.
				loadingAnimation.setFillAfter(true);
				loadingAnimation.setFillEnabled(true);
				loadingAnimation.setInterpolator(new LinearInterpolator());
				playerLoadingImage.startAnimation(loadingAnimation);
				playerLoadingImage.setVisibility(View.VISIBLE);
			}
		} else {
			// Hiding always clears the animation so a recycled view does not keep animating.
			playerLoadingImage.clearAnimation();
			playerLoadingImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the round play button. A tap on the ringtone the player already holds toggles pause
	 * or play according to the player's index, and a tap on any other row starts it; the new state
	 * is set on the converted Ringtone and the list redraws through refreshFromPlayer.
	 */
	class PlayClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Clears every row's loading value before the player is asked to change state.
			resetLoadingState();

			RankInfo info = (RankInfo) v.getTag();
			Ringtone ringtone = RankInfo.toRintone(info);
			if (info.getRingId().equals(PlaybackServiceUtil.getPlayName())) {
				// Player index 1 or 2 (playing or loading) pauses and marks 6; index 6 or any
				// other value queues the ringtone again with addRingtoneStats, marks 2 and reports
				// a play.
				if (PlaybackServiceUtil.getPlayIndex() == 1) {
					PlaybackServiceUtil.pausePlayback();
					ringtone.setLoading(6);

					reportPlayEvent(false, ringtone);
				} else if (PlaybackServiceUtil.getPlayIndex() == 6) {
					PlaybackServiceUtil.addRingtoneStats(ringtone, "", "");
					ringtone.setLoading(2);
					reportPlayEvent(true, ringtone);
				} else if(PlaybackServiceUtil.getPlayIndex() == 2){
					PlaybackServiceUtil.pausePlayback();
					ringtone.setLoading(6);

					reportPlayEvent(false, ringtone);
				}else {
					PlaybackServiceUtil.addRingtoneStats(ringtone, "", "");
					ringtone.setLoading(2);
					reportPlayEvent(true, ringtone);
				}
			} else {
				// 否则，播放
				PlaybackServiceUtil.addRingtoneStats(ringtone, "", "");
				ringtone.setLoading(2);

				reportPlayEvent(true, ringtone);
			}
			refreshFromPlayer();
		}

	}

	/**
	 * Shared handler for the row line, the more button and the call, SMS, alarm and more panel
	 * buttons; the base class's onClick always runs first, then the debounce gates the switch.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		RankInfo info = null;
		// The more button's tag is an Integer position, not a RankInfo, so only other views update
		// currentRingtone.
		if (v.getId() != R.id.more_btn) {
			info = (RankInfo) v.getTag();
			currentRingtone = RankInfo.toRintone(info);
		}
		// Math.abs lets a click through if the clock moved backwards, and lastClickTime starts at
		// 0 so the first click always passes.
		if (Math.abs(System.currentTimeMillis() - lastClickTime) >= clickInterval) {
			lastClickTime = System.currentTimeMillis();
			switch (v.getId()) {
				case R.id.line_first_ll:
					// 排除非法收藏铃声
					if (parentFragment instanceof CollectionListFragment) {
						// Unplayable collection rows only show a toast and do nothing else.
						if (info != null && info.getSubtype() > 0) {
							if (info.getDiy() != null && !TextUtils.isEmpty(info.getDiy().getDiy_flag())
									&& (info.getDiy().getDiy_flag().equals("2")
									|| info.getDiy().getDiy_flag().equals("-1"))) {
								ToastUtil.showToastResource(KGRingApplication.getMyApplication().getApplication()
										.getApplicationContext(), R.string.collection_no_flag);
								return;
							}

						} else if (info != null && info.getFlag() == 0) {
							ToastUtil.showToastResource(KGRingApplication.getMyApplication().getApplication()
									.getApplicationContext(), R.string.collection_no_flag);
							return;
						}
					}

					// Both operands test the same id match, so this holds when the tapped row is
					// the player's current one and is loading (2) or playing (1). With its panel
					// open, the tap pauses and closes the panels; with the panel closed, it only
					// opens the panel. Either way the method returns without restarting playback.
					if (info.getRingId().equals(PlaybackServiceUtil.getPlayName())
							&& (!info.getRingId().equals(PlaybackServiceUtil.getPlayName())
							|| info.getLoading() == 2 || info.getLoading() == 1)) {
						if (info.getRingId().equals(PlaybackServiceUtil.getPlayName())
								&& (info.getLoading() == 2 || info.getLoading() == 1)) {

							if (info.isPannelOpen) {
								PlaybackServiceUtil.pausePlayback();
								resetLoadingState();
								info.setLoading(6);
								info.isPannelOpen = false;
								info.isDownPannelOpen = false;
								
								EventReporter.getInstance().report(new ReportEvent(
										KGRingApplication.getMyApplication()
												.getApplication(),
										TrackEvent.RINGTONE_LIST_PLAY_CLICK)
										.setSongHash(currentRingtone.kg_hash)
										.setMixId(currentRingtone.mixId)
										.setSongName(currentRingtone.getSong())
										.setSource(Ringtone
												.getRingSource(currentRingtone))
										.setAction("暂停播放")
										.setFromSource(PathStack.getInstance()
												.getPath())
										.setRingId(currentRingtone
												.getRingId())
										.setUserId(currentRingtone
												.getDiy_user_id()
												+ ":")
										.setDuration(currentRingtone
												.getDuration()
												+ "").setMediaType("音频"));
							} else {
								openPanelFor(info, v);
							}
							refreshFromPlayer();

						}
						return;
					}
					// Any other tap pauses the current sound and hands a new playlist and start
					// index to RingPlayDataManager.
					PlaybackServiceUtil.pausePlayback();
					if (parentFragment instanceof CollectionListFragment) {
						// The collection list passes only playable rows, so the index is looked up
						// in that filtered list to stay aligned with it.
						List<RankInfo> rankList2 = getFilteredList();
						int currentlyRingtoneIndex = rankList2.indexOf(info);
						RingPlayDataManager.getInstance().setRankPlaylist(rankList2,
								currentlyRingtoneIndex, primaryText, secondaryText);
					} else {
						if (parentFragment instanceof RecommendFirstFragment) {
							if (!TextUtils.isEmpty(fromTag)) {
								StatisticsUtil.onEventWithValue(
										KGRingApplication.getMyApplication()
												.getApplication().getApplicationContext(),
										"V398_hometab_playlist_click",
										fromTag);
							}
						}

						int currentlyRingtoneIndex = rankList.indexOf(info);
						RingPlayDataManager.getInstance().setRankPlaylist(rankList,
								currentlyRingtoneIndex, primaryText, secondaryText);
					}

					// The tapped row is marked loading (2) after all others are cleared, then its
					// panel opens and the list redraws.
					resetLoadingState();
					info.setLoading(2);

					openPanelFor(info, v);

					StatisticsUtil.onEventWithValue(context,
							"page_player_count", pageSource);
					refreshFromPlayer();

					// A RingtoneDownloadTask is started for the tapped ring's id and type after
					// the UI update.
					RingtoneDownloadTask mTask = new RingtoneDownloadTask(
							info.getRingId(), context, info.getType());
					mTask.start();

					// 首页统计
					if (parentFragment instanceof RecommendFirstFragment) {
						if (!TextUtils.isEmpty(statPosition)) {
							int pos = Integer.parseInt(statPosition);
							com.zaltatro.android.ringtone.statistic.StatisticReporter
									.reportCategoryView(context, pos);
						}
					}
					
					EventReporter.getInstance().report(new ReportEvent(
							KGRingApplication.getMyApplication()
									.getApplication(),
							TrackEvent.RINGTONE_LIST_PLAY_CLICK)
							.setSongHash(currentRingtone.kg_hash)
							.setMixId(currentRingtone.mixId)
							.setSongName(currentRingtone.getSong())
							.setSource(Ringtone
									.getRingSource(currentRingtone))
							.setAction("播放")
							.setFromSource(PathStack.getInstance()
									.getPath())
							.setRingId(currentRingtone
									.getRingId())
							.setUserId(currentRingtone
									.getDiy_user_id()
									+ ":")
							.setDuration(currentRingtone
									.getDuration()
									+ "").setMediaType("音频"));
					break;
				case R.id.more_btn:
					StatisticsUtil
							.onEvent(context, "V360_playlist_more_click");
					Object tag = v.getTag();
					if (tag != null && tag instanceof Integer) {
						int pos = (Integer) tag;
						RankInfo item = rankList.get(pos);
						if (item != null) {
							// Toggling opens or closes the upper panel and closes the lower panel
							// either way; opening a row also closes both panels on every other
							// row, so only one row stays expanded.
							item.isPannelOpen = !item.isPannelOpen;
							if (item.isPannelOpen) {
								// panelListener receives the Integer position here, not the
								// RankInfo.
								panelListener.onItemClick(v, tag);
								item.isDownPannelOpen = false;
							} else if (item.isDownPannelOpen) {
								item.isDownPannelOpen = false;
							}

							if (rankList.get(pos).isPannelOpen) {
								int index = 0;
								for (RankInfo info2 : rankList) {
									if (index != pos) {
										info2.isPannelOpen = false;
										info2.isDownPannelOpen = false;
									}
									index++;
								}
							}
						}
						notifyDataSetChanged();
					}
					break;
				case R.id.rb_call_ll:
					// On pageType 1 without checkPermission, user items whose diy_flag is "0"
					// cannot be set and only show a toast; the SMS and alarm buttons use the same
					// test.
					if (pageType == 1 && !checkPermission && info.getSubtype() > 0 && info.getDiy() != null
							&& !TextUtils.isEmpty(info.getDiy().getDiy_flag())
							&& info.getDiy().getDiy_flag().equals("0")) {
						ToastUtil.showToastResource(KGRingApplication.getMyApplication().getApplication()
								.getApplicationContext(), R.string.pesrion_unLoad);
						return;
					}
					// Exactly one of the three target flags is set before reportPageClick and
					// startDownload read them.
					isCallEnabled = true;
					isSmsEnabled = false;
					isAlarmEnabled = false;
					if (parentFragment instanceof RecommendFirstFragment) {
						if (!TextUtils.isEmpty(fromTag)) {
							reportPageClick(
									"V398_hometab_set_click",
									fromTag);
						}
					}
					startDownload(currentRingtone);

					break;
				case R.id.rb_sms_ll:
					if (pageType == 1 && !checkPermission && info.getSubtype() > 0 && info.getDiy() != null
							&& !TextUtils.isEmpty(info.getDiy().getDiy_flag())
							&& info.getDiy().getDiy_flag().equals("0")) {
						ToastUtil.showToastResource(KGRingApplication.getMyApplication().getApplication()
								.getApplicationContext(), R.string.pesrion_unLoad);
						return;
					}

					isCallEnabled = false;
					isSmsEnabled = true;
					isAlarmEnabled = false;
					if (parentFragment instanceof RecommendFirstFragment) {
						if (!TextUtils.isEmpty(fromTag)) {
							reportPageClick(
									"V398_hometab_set_click",
									fromTag);
						}
					}
					startDownload(currentRingtone);
					break;
				case R.id.rb_alarm_ll:
					if (pageType == 1 && !checkPermission && info.getSubtype() > 0 && info.getDiy() != null
							&& !TextUtils.isEmpty(info.getDiy().getDiy_flag())
							&& info.getDiy().getDiy_flag().equals("0")) {
						ToastUtil.showToastResource(KGRingApplication.getMyApplication().getApplication()
								.getApplicationContext(), R.string.pesrion_unLoad);
						return;
					}
					isCallEnabled = false;
					isSmsEnabled = false;
					isAlarmEnabled = true;
					if (parentFragment instanceof RecommendFirstFragment) {
						if (!TextUtils.isEmpty(fromTag)) {
							reportPageClick(
									"V398_hometab_set_click",
									fromTag);
						}
					}

					// Only the alarm path also opens the lower panel on the row before the
					// download starts.
					info.isDownPannelOpen = true;
					startDownload(currentRingtone);
					break;
				case R.id.rb_more_ll:

					// One dialog is reused: it is pointed at the current ringtone and the whole
					// list before it is shown.
					if (moreDialog == null) {
						moreDialog = new RingtoneMoreDialog(context, currentRingtone);
					} else {
						moreDialog.updateRingtone(currentRingtone);
					}
					moreDialog.setRankList(rankList);
					StatisticsUtil.onEvent(context, "more_onClick");

					moreDialog.show();
					break;
			}
		}
	}

	/**
	 * Opens the upper panel of info and closes both panels on every other row, notifying
	 * panelListener with info's index. indexOf matches the first equal entry, so a RankInfo not in
	 * the list leaves every row closed and triggers no callback.
	 */
	public void openPanelFor(RankInfo info, View v) {
		for (int index = 0; index < rankList.size(); index++) {
			RankInfo info2 = rankList.get(index);
			int targetIndex = rankList.indexOf(info);
			if (index == targetIndex) {
				info.isPannelOpen = true;

				if (info.isPannelOpen) {
					panelListener.onItemClick(v, targetIndex);
					info.isDownPannelOpen = false;
				} else if (info.isDownPannelOpen) {
					info.isDownPannelOpen = false;
				}
			} else {
				info2.isPannelOpen = false;
				info2.isDownPannelOpen = false;
			}
		}
	}

	/**
	 * Runs when settingDialog reports success: for each row whose id matches, it opens the lower
	 * panel, copies the ringtone's call, message and alarm flags and redraws, once per match.
	 */
	@Override
	protected void onRingtoneReady(Ringtone ringtone) {
		int size = rankList.size();
		for (int index = 0; index < size; index++) {
			RankInfo item = rankList.get(index);
			if (ringtone.getId() != null && item.getRingId() != null
					&& ringtone.getId().equals(item.getRingId())) {
				item.isDownPannelOpen = true;
				item.setCall(ringtone.getCall());
				item.setMessage(ringtone.getMessage());
				item.setAlarm(ringtone.getAlarm());
				notifyDataSetChanged();
			}
		}
	}

	public void setPanelListener(ItemClickCallback clickListener) {
		this.panelListener = clickListener;
	}

	public RingtoneMoreDialog getMoreDialog() {
		return moreDialog;
	}

	/**
	 * Several branches test the type of parentFragment, so this sets the list's per-host
	 * behaviour; the same object is forwarded to settingDialog.
	 */
	public void setFragment(Object fragment) {
		this.parentFragment = fragment;
		if (settingDialog != null) {
			settingDialog.setFromPage(fragment);
		}
	}

	public void setPageType(int pageType) {
		this.pageType = pageType;
		if (settingDialog != null) {
			settingDialog.setSourceType(pageType);
		}
	}

	public void setCheckPermission(boolean checkPermission) {
		this.checkPermission = checkPermission;
		if (settingDialog != null) {
			settingDialog.setBlocked(checkPermission);
		}
	}

	// 过滤掉收藏中不可播放的铃声
	private List<RankInfo> getFilteredList() {
		// Copies the list, then removes unplayable rows by the same rule that bindItemInfo greys
		// out; rankList itself is not changed. Example: [A playable, B with flag 0, C user item
		// with diy_flag "2"] yields [A]. remove(Object) drops the first equal entry.
		List<RankInfo> fList = new ArrayList<>();
		fList.addAll(rankList);
		for (int i = 0; i < rankList.size(); i++) {
			RankInfo info = rankList.get(i);
			if (info != null && info.getSubtype() > 0) {
				if (info.getDiy() != null && !TextUtils.isEmpty(info.getDiy().getDiy_flag())
						&& (info.getDiy().getDiy_flag().equals("2")
						|| info.getDiy().getDiy_flag().equals("-1"))) {
					fList.remove(info);
				}
			} else {
				if (info != null && info.getFlag() == 0) {
					fList.remove(info);
				}
			}
		}
		return fList;
	}


	public void release() {
	}


	/**
	 * Sends one statistics event for each target flag that is set, with 来电, 短信 or 闹钟 as the value;
	 * onClick sets exactly one flag before calling, so each set-button tap sends one event.
	 */
	public void reportPageClick(String eventName, String eventKey) {
		if (isCallEnabled) {
			StatisticsUtil.onEventWithKeyValue(
					KGRingApplication.getMyApplication()
							.getApplication().getApplicationContext(),
					eventName, eventKey, "来电");

		}
		if (isSmsEnabled) {
			StatisticsUtil.onEventWithKeyValue(
					KGRingApplication.getMyApplication()
							.getApplication().getApplicationContext(),
					eventName, eventKey, "短信");
		}
		if (isAlarmEnabled) {
			StatisticsUtil.onEventWithKeyValue(
					KGRingApplication.getMyApplication()
							.getApplication().getApplicationContext(),
					eventName, eventKey, "闹钟");
		}
	}
}
