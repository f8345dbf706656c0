/*
 * Binds a list of RankInfo rows to a ListView, showing each ringtone's cover, title, uploader or
 * singer, play count, duration, play icon and download/setting status, plus an expandable action
 * panel. One click handler serves all rows and uses the 500 ms debounce fields. Each clickable
 * view carries its RankInfo as its tag, except the more button, which carries its row position;
 * onClick reads that tag and dispatches on the view id. Playback state is read from
 * PlaybackServiceUtil and the tapped list is handed to RingPlayDataManager. Panel state lives in
 * each RankInfo's isPannelOpen/isDownPannelOpen fields, and the host fragment type set through
 * setParentFragment changes how rows bind and what playback uses.
 */
package com.zaltatro.android.ringtone.firstpage.classify;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zaltatro.android.ringtone.firstpage.RingtoneClickListener;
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
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.space.PersonListFragment;
import com.zaltatro.android.ringtone.statistic.StatisticReporter;
import com.zaltatro.android.ringtone.util.RingtoneIconHelper;
import com.zaltatro.android.ringtone.util.NumberUtil;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.RingtoneSettingHelper;
import com.zaltatro.android.ringtone.util.KtvHelper;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves both as the ListView adapter and as the click listener that every row registers.
 * getCallback exposes the same instance as a RingtoneClickListener so download progress can reach
 * onRingtoneItemClick.
 */
public class RankClassifyAdapter extends RingtoneListAdapterBase implements
		RingtoneClickListener {
	private Context context;
	private List<RankInfo> rankList;
	private Date date = new Date();
	/**
	 * Created lazily on the first "more" click or by getMoreDialog, then reused with
	 * updateRingtone for later rows.
	 */
	private RingtoneMoreDialog moreDialog;
	private Handler handler;
	private LayoutInflater inflater;
	/**
	 * Receives ringback clicks and panel-open events. openPanel and the more-button branch call it
	 * without a null check, so it must be set before rows can be tapped.
	 */
	private ItemClickCallback panelListener;
	/**
	 * Screen width in pixels, read once in the constructor; setItemData uses it to choose the
	 * maximum width of the singer label.
	 */
	private int screenWidth;
	/**
	 * Stays -1 until setPermissionMode is called. Only the value 1, combined with
	 * permissionChecked being false, blocks the setting actions for rows whose diy flag is "0".
	 */
	private int permissionMode = -1;
	/**
	 * Rebuilt from the tag of every clicked view other than the more button. This happens before
	 * the debounce check, so a dropped click still replaces it. The rb_* actions operate on this
	 * copy, not on the RankInfo.
	 */
	private Ringtone currentRingtone = null;
	private User.UserInfo userInfo;
	private boolean permissionChecked = false;
	/**
	 * Together with clickIntervalMs this forms the debounce. A click less than 500 ms after the
	 * last accepted one returns early, and only accepted clicks update this time.
	 */
	private long lastClickTime;
	private int clickIntervalMs = 500;
	/**
	 * When non-empty and the host is RecommendFirstFragment, it is sent with statistics events and
	 * appended to the "fo" path set for the more dialog.
	 */
	public String statisticTag = "";
	/**
	 * When non-empty under RecommendFirstFragment, it is parsed with Integer.parseInt on each
	 * playback start, so it must hold digits only.
	 */
	public String positionText = "";

	/**
	 * A single animator shared by all rows. setLoadingAnimation retargets it, so only one loading
	 * image can spin at a time.
	 */
	ObjectAnimator rotationAnimator;

	public RingtoneClickListener getCallback() {
		return this;
	}

	/**
	 * Reads the user data and screen width once. It also hooks the inherited settingDialog so that
	 * a successful set is copied back into the matching row.
	 */
	public RankClassifyAdapter(Context context, List<RankInfo> rankList) {
		super(context);
		this.context = context;
		this.rankList = rankList;
		this.inflater = LayoutInflater.from(context);
		screenWidth = ScreenUtils.getScreenWidth(this.context);
		userInfo = KGRingApplication.getMyApplication().getUserData();
		rotationAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(
				this.context, R.animator.rotation);

		settingDialog.setSetListener(new RingtoneSetDialog.OnSetSuccessListener() {
			@Override
			public void onSetSuccess(View view, Object obj) {
				// The dialog hands back the Ringtone it set. onRingtoneReady copies its
				// call/message/alarm flags into the RankInfo with the same id before the list
				// redraws.
				RankClassifyAdapter.this.onRingtoneReady((Ringtone) obj);
				RankClassifyAdapter.this.refreshList();
			}
		});
	}

	public void setHandler(Handler handler) {
		// The handler is also forwarded to the setting dialog when one exists, so both share it.
		this.handler = handler;
		if (settingDialog != null) {
			settingDialog.setHandler(this.handler);
		}
	}

	public void updateUserInfo() {
		// Fills the user only when none is cached. An existing userInfo is never replaced by this
		// call.
		if (userInfo == null) {
			userInfo = KGRingApplication.getMyApplication().getUserData();
		}
	}

	@Override
	public int getCount() {
		// Unlike getItem, this call assumes rankList is non-null.
		return rankList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		return rankList != null && rankList.size() > position ? rankList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// View holder pattern: a new row is inflated and its holder built only when no recycled
		// view is offered. Otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ringtone_rbt_adapter_item, null);
			holder = new ViewHolder();
			holder.extraImageView = (ImageView) convertView.findViewById(R.id.collect_unable);
			// The inherited initHolder looks up the remaining holder views; extraImageView is
			// filled first because initHolder does not set it here.
			initHolder(holder, position, convertView, parent);
			// Attached once per inflated view. PlayToggleListener reads the item from the tag on
			// each click, so rebinding only needs to refresh the tag.
			holder.playerNormalImage.setOnClickListener(new PlayToggleListener());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RankInfo item = rankList.get(position);
		// Every clickable area is tagged with the current item so the shared onClick can recover
		// the RankInfo through view.getTag() after a view has been recycled.
		holder.firstLineLayout.setTag(item);
		holder.rewardLayout.setTag(item);
		holder.settingLayout.setTag(item);
		holder.callLayout.setTag(item);
		holder.smsLayout.setTag(item);
		holder.alarmLayout.setTag(item);
		holder.moreLayout.setTag(item);
		holder.singerLayout.setTag(item);
		holder.secondLineLayout.setTag(item);
		holder.thirdItemView.setTag(item);
		holder.playerNormalImage.setTag(item);
		holder.position = position;
		holder.moreButton.setOnClickListener(this);
		holder.settingLayout.setOnClickListener(this);
		// The more button's tag is an Integer position, not a RankInfo, which is why onClick skips
		// the RankInfo cast when the id is more_btn.
		holder.moreButton.setTag(Integer.valueOf(position));
		setRingStateViews(holder, item.isPannelOpen, item.isDownPannelOpen);

		// Rows with subtype > 0 show a comment count in place of the setting entry. These rows are
		// expected to carry a non-null diy object, which is read here without a check.
		if (item.getSubtype() > 0) {
			holder.rewardLayout.setVisibility(View.VISIBLE);
			holder.settingLayout.setVisibility(View.GONE);
			int comment = item.getDiy().comment;
			if (comment > 0) {
				// Counts of 10000 or more are shown in units of ten thousand with integer
				// division. For example, 25000 becomes 25000 / 10000 = "2万".
				if (comment >= 10000) {
					holder.rewardText.setText(comment / 10000 + "万");
				} else {
					int tenThousands = comment / 10000;
					if (tenThousands > 0) {
						holder.rewardText.setText(tenThousands + "万");
					} else {
						// Counts from 1 to 9999 are shown as the plain number, for example 842
						// becomes "842".
						holder.rewardText.setText("" + comment);
					}
				}
			} else {
				// A count of zero or less shows the literal label instead of a number.
				holder.rewardText.setText("评论");
			}
		} else {
			holder.rewardLayout.setVisibility(View.GONE);
			// Rows without subtype show the setting entry only when their type is 0.
			if (item.getType() == 0) {
				holder.settingLayout.setVisibility(View.VISIBLE);
			} else {
				holder.settingLayout.setVisibility(View.GONE);
			}
		}

		// Only types 1, 2 and 3 get an active ringback entry. Every other type hides, disables and
		// dims it.
		if (item.getType() != 1 && item.getType() != 2 && item.getType() != 3) {
			holder.ringbackLayout.setVisibility(View.GONE);
			holder.ringbackLayout.setEnabled(false);
			// View.setAlpha(float) exists only from API 11 on. The older ImageView.setAlpha(int)
			// on the 0–255 scale is used for the icon, where 150 dims it and 255 is opaque.
			if (Build.VERSION.SDK_INT > 11) {
				holder.colorText.setAlpha(0.0F);
			}
			holder.colorImage.setAlpha(150);
		} else {
			// A fresh listener is created on each bind so that it captures this row's item rather
			// than the one a recycled view last showed.
			holder.ringbackLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (panelListener != null) {
						panelListener.onItemClick(v, item);
					}
				}
			});
			holder.ringbackLayout.setEnabled(true);
			if (Build.VERSION.SDK_INT > 11) {
				holder.colorText.setAlpha(1.0F);
			}
			holder.colorImage.setAlpha(255);
			holder.ringbackLayout.setVisibility(View.VISIBLE);
		}

		RingtoneIconHelper.setIcon(parentFragment, holder.crbtTagView, item);
		setItemData(holder, item, position);
		updateUploadState(holder, item);
		// Returning false leaves the long press unconsumed.
		holder.firstLineLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		// Each call converts the RankInfo into its own Ringtone copy. The status text is written
		// by the first call and then possibly overwritten by the second.
		updateDownloadStatus(holder, RankInfo.toRintone(item), position);
		updateDownloadState(holder.statusText, RankInfo.toRintone(item));
		return convertView;
	}

	/**
	 * Badge visibility depends on the host. Upload lists show the review badge and avatar, person
	 * lists hide both, and every other host shows only the avatar.
	 */
	private void updateUploadState(ViewHolder holder, RankInfo item) {
		if (parentFragment instanceof UploadListFragment) {
			holder.reviewedImage.setVisibility(View.VISIBLE);
			holder.singerImage.setVisibility(View.VISIBLE);
			if (item.getDiy() != null && !TextUtils.isEmpty(item.getDiy().getDiy_flag())) {
				// "0" reviewing, "1" passed, "2" not passed
				switch (item.getDiy().getDiy_flag()) {
					case "0":
						holder.reviewedImage.setImageResource(R.drawable.upload_reviewing);
						break;
					case "1":
						// Passed items need no badge, so it is hidden instead of being given an
						// image.
						holder.reviewedImage.setVisibility(View.GONE);
						break;
					case "2":
						holder.reviewedImage.setImageResource(R.drawable.upload_unreviewed);
						break;
					default:
						break;
				}
			}
		} else if (parentFragment instanceof PersonListFragment) {
			holder.reviewedImage.setVisibility(View.GONE);
			holder.singerImage.setVisibility(View.GONE);
		} else {
			holder.reviewedImage.setVisibility(View.GONE);
			holder.singerImage.setVisibility(View.VISIBLE);
		}
	}

	public void setItemData(ViewHolder holder, RankInfo item, int position) {
		// Caps the singer label by screen width in pixels: up to 480 gets 60 dp, up to 720 gets
		// 100 dp, and up to 1080 gets 110 dp. For example, a 720 px screen gets 100 dp. Wider
		// screens keep the width the layout already had.
		if (screenWidth <= 480) {
			holder.memoView.setMaxWidth(ScreenUtils.dp2px(context, 60));
		} else if (screenWidth <= 720) {
			holder.memoView.setMaxWidth(ScreenUtils.dp2px(context, 100));
		} else if (screenWidth <= 1080) {
			holder.memoView.setMaxWidth(ScreenUtils.dp2px(context, 110));
		}

		holder.titleView.setText(item.getRingName());
		String img = null;
		// Rows with subtype > 0 prefer the cover URL and fall back to the uploader's head image
		// when the cover is empty or "0". Other rows use the image head, if there is one.
		if (item.getDiy() != null && item.getSubtype() > 0) {
			img = item.coverurl;
			if (TextUtils.isEmpty(img) || img.equals("0")) {
				img = item.getDiy().getDiy_user_headurl();
			}
		} else {
			if (item.getImage() != null) {
				img = item.getImage().getHead();
			}
		}

		// Empty, the text "null" or "0" all count as no image. The placeholder then depends on
		// whether the row is a diy upload.
		if (TextUtils.isEmpty(img) || img.equals("null") || img.equals("0")) {
			if (item.getSubtype() > 0) {
				holder.singerImage.setImageResource(R.drawable.user_novip);
			} else {
				holder.singerImage.setImageResource(R.drawable.other_picture);
			}

		} else {
			Logger.logDebugTagged("mytest", "歌手图片url-->" + img);
			ImageLoader.loadPicture(img, holder.singerImage);
		}

		// In the collection list, rows with diy flag "2" or "-1", and non-diy rows with flag 0,
		// lose their click listeners and show extraImageView. These rules match the toast checks
		// in onClick and the filter in getSelectableList.
		if (parentFragment instanceof CollectionListFragment) {
			if (item != null && item.getSubtype() > 0) {
				if (item.getDiy() != null && !TextUtils.isEmpty(item.getDiy().getDiy_flag()) && item.getDiy().getDiy_flag().equals("2")) {
					holder.moreButton.setOnClickListener(null);
					holder.firstLineLayout.setOnClickListener(null);
					// The value 0 is View.VISIBLE.
					holder.extraImageView.setVisibility(0);
				} else {
					if (item.getDiy() != null && "-1".equals(item.getDiy().getDiy_flag())) {
						holder.moreButton.setOnClickListener(null);
						holder.firstLineLayout.setOnClickListener(null);
						holder.extraImageView.setVisibility(View.VISIBLE);
					} else {
						// Listeners are reattached explicitly because a recycled view may have had
						// them cleared for a blocked row.
						holder.moreButton.setOnClickListener(RankClassifyAdapter.this);
						holder.firstLineLayout.setOnClickListener(RankClassifyAdapter.this);
						holder.extraImageView.setVisibility(View.GONE);
					}

				}
			} else {
				if (item != null && item.getFlag() == 0) {
					holder.moreButton.setOnClickListener(null);
					holder.firstLineLayout.setOnClickListener(null);
					holder.extraImageView.setVisibility(View.VISIBLE);
				} else {
					holder.extraImageView.setVisibility(View.GONE);
					holder.firstLineLayout.setOnClickListener(RankClassifyAdapter.this);
					holder.moreButton.setOnClickListener(RankClassifyAdapter.this);
				}

			}
		}

		// Label priority: the uploader's nickname for diy rows, then the singer name unless it is
		// empty or the text "null", then a fixed fallback label.
		if (item.getSubtype() > 0 && !TextUtils.isEmpty(item.getDiy().getDiy_user_nickname())) {
			holder.memoView.setText(item.getDiy().getDiy_user_nickname());
		} else if (!TextUtils.isEmpty(item.getSingerName())
				&& !TextUtils.equals(item.getSingerName(), "null")) {
			holder.memoView.setText(item.getSingerName());
		} else {
			holder.memoView.setText("网友上传");
		}

		holder.timesView.setText(NumberUtil.formatCount(item.getPlaytimes()));



		// The duration is shown with a seconds suffix, for example 30 becomes "30秒".
		holder.timeView.setText(item.getDuration() + "秒");

		updatePlayIcon(context, item, holder.playerLoadingImage, holder.playerNormalImage, holder.titleView);
	}

	@Override
	public void onSuccess(String result, HttpError error) {
	}

	@Override
	public void onError(int code, String msg,
						 HttpError error) {
	}

	@Override
	public void onRingtoneItemClick(View v,
									final Ringtone ringtone, final int status, int progress) {
		if (v instanceof ListView) {
			final ListView listView = (ListView) v;
			Logger.logDebugTagged("hzd",
								   "ringId " + ringtone.getId() + "  status "
										   + status);
			Logger.logDebugTagged("hzd", "mRing size === " + this.rankList.size());
			int index = -1;
			for (int i = 0; i < this.rankList.size(); i++) {
				RankInfo ritem = this.rankList.get(i);
				// Entries with a null id on either side cannot match, so they are skipped.
				if (ritem.getRingId() == null || ringtone.getId() == null) {
					continue;
				}
				if (ritem.getRingId().equals(ringtone.getId())) {
					ritem.setStatus(status);
					ritem.progress = progress;
					index = i;
					final int first = listView.getFirstVisiblePosition();
					// Converts the list index into a child index. For example, index 12 with first
					// visible position 10 and one header gives getChildAt(2 + 1), which is child
					// 3. A negative value means the row is above the screen, so no view is
					// touched.
					final int position = index - first;

					if (position >= 0) {
						final View view = listView.getChildAt(position
								+ listView.getHeaderViewsCount());
						if (view != null) {
							final ViewHolder holder = (ViewHolder) view.getTag();
							if (holder != null) {
								// The view is updated from the incoming ringtone, while the
								// RankInfo only received the status and progress fields above.
								updateDownloadStatus(holder, ringtone, index);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Maps the setting state to status text. State 1 shows "done" only if the file is actually
	 * present on disk, and state 4 shows progress, for example 37 becomes "(37%)". State 2 is
	 * delegated to RingtoneSettingHelper, states 6 and 7 share the network-error text, and states
	 * 0 and 3 show the start tip. Any other state leaves the text as it was.
	 */
	private void updateDownloadStatus(final ViewHolder holder,
									  Ringtone ritem, int i) {

		Logger.logDebugTagged("statusss", "state === " + ritem.getmSettingState());
		if (ritem.getmSettingState() == 1) {
			String fileurl = ritem.getFilePath();
			if (!TextUtils.isEmpty(fileurl)) {
				File f = new File(fileurl);
				if (f.exists()) {
					holder.statusText.setText("下载完毕");
				}
			}
		} else if (ritem.getmSettingState() == 4) {
			holder.statusText.setText("正在下载铃声(" + ritem.getProgress()
					+ "%)");
			// During download progress the whole list is asked to redraw.
			notifyDataSetChanged();
		} else if (ritem.getmSettingState() == 2) {
			RingtoneSettingHelper.showSetStatus(holder.statusText, ritem);
		} else if (ritem.getmSettingState() == 7) {
			holder.statusText.setText("网络异常,请重试");
		} else if (ritem.getmSettingState() == 6) {
			holder.statusText.setText("网络异常,请重试");
		} else if (ritem.getmSettingState() == 3 || ritem.getmSettingState() == 0) {
			holder.statusText.setText(KGRingApplication.getMyApplication().getApplication()
									  .getString(R.string.download_ringtone_start_tips));
		}

	}

	/**
	 * Fills the ringtone's "fo" source path from PathStack when it is empty, which changes the
	 * passed object. The play and pause branches differ only in the label given to setFileSize,
	 * and any exception is printed and swallowed.
	 */
	public void reportPlayEvent(boolean play, Ringtone song) {
		try {
			if (TextUtils.isEmpty(song.fo)) {
				song.fo = PathStack.getInstance().getPath();
			}
			if (play) {
				EventReporter
						.getInstance()
						.report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK)
								.setSongHash(song.kg_hash)
								.setMixId(song.mixId)
								.setSongName(song.getSong())
								.setEventSource(Ringtone.getRingSource(song))
								.setFileSize("播放")
								.setFromSource(song.fo)
								.setIntVar1(song.getRingId())
								.setStringVar1(song.getDiy_user_id() + ":")
								.setStringVar2(song.getDuration() + "")
								.setStyle("音频"));

			} else {
				EventReporter
						.getInstance()
						.report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK)
								.setSongHash(song.kg_hash)
								.setMixId(song.mixId)
								.setSongName(song.getSong())
								.setEventSource(Ringtone.getRingSource(song))
								.setFileSize("暂停播放")
								.setFromSource(song.fo)
								.setIntVar1(song.getRingId())
								.setStringVar1(song.getDiy_user_id() + ":")
								.setStringVar2(song.getDuration() + "")
								.setStyle("音频"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updatePlayIcon(Context context, final RankInfo item,
							   final ImageView loadingImage, final ImageView playerNormalImage,
							   final TextView titleView) {
		// Cleared first because recycled views may still be selected from an earlier row. Only the
		// playing state (1) selects it again.
		titleView.setSelected(false);
		String diy_id = PlaybackServiceUtil.getPlayName();
		int state = PlaybackServiceUtil.getPlayIndex();
		// When the playing name equals the inherited defaultSourceId, the item keeps its stored
		// loading state. Otherwise the item takes the service's play index if it is the ring being
		// played, or 0 if not. For example, with play name "123" and index 1, row "123" gets 1 and
		// all other rows get 0.
		if (TextUtils.isEmpty(diy_id) || !diy_id.equals(defaultSourceId)) {
			if (!TextUtils.isEmpty(diy_id) && diy_id.equals(item.getRingId())) {
				item.setLoading(state);
			} else {
				item.setLoading(0);
			}
		}

		if (item.getLoading() == 0) {
			playerNormalImage.setImageResource(R.drawable.ringtone_player_normal);
			playerNormalImage.setVisibility(View.VISIBLE);
			setLoadingAnimation(loadingImage, false);
		} else if (item.getLoading() == 2) {
			playerNormalImage
					.setImageResource(R.drawable.ringtone_player_loading_bg);
			playerNormalImage.setVisibility(View.VISIBLE);
			setLoadingAnimation(loadingImage, true);
		} else if (item.getLoading() == 1) {
			playerNormalImage.setImageResource(R.drawable.ringtone_player_playing);
			playerNormalImage.setVisibility(View.VISIBLE);
			setLoadingAnimation(loadingImage, false);
			titleView.setSelected(true);
		} else if (item.getLoading() == 6) {// 播放暂停
			playerNormalImage.setImageResource(R.drawable.ringtone_player_normal);
			playerNormalImage.setVisibility(View.VISIBLE);
			setLoadingAnimation(loadingImage, false);
		} else if (item.getLoading() == 4) {
			playerNormalImage.setImageResource(R.drawable.ringtone_player_normal);
			playerNormalImage.setVisibility(View.VISIBLE);
			setLoadingAnimation(loadingImage, false);
		} else if (item.getLoading() == 5) {
			playerNormalImage.setImageResource(R.drawable.ringtone_player_normal);
			playerNormalImage.setVisibility(View.VISIBLE);
			setLoadingAnimation(loadingImage, false);
		} else {
			playerNormalImage.setImageResource(R.drawable.ringtone_player_normal);
			playerNormalImage.setVisibility(View.VISIBLE);
			setLoadingAnimation(loadingImage, false);
		}
	}

	public void clearLoadingStates() {
		// Used before marking one row as loading or paused, so that no other row keeps a stale
		// loading or playing icon.
		for (RankInfo item : rankList) {
			item.setLoading(0);
		}
	}



	public void setLoadingAnimation(ImageView iamgeView, boolean isLoading) {

		if (isLoading) {
			// Returns early when the spinner is already visible, so repeated rebinds do not
			// restart the animation from the beginning.
			if (iamgeView.getVisibility() == View.VISIBLE) {
				return;
			}
			iamgeView.setVisibility(View.VISIBLE);
			if (rotationAnimator != null) {
				rotationAnimator.setTarget(iamgeView);
				rotationAnimator.start();
			}
		} else {
			iamgeView.setVisibility(View.GONE);
			// The shared animator is cancelled only when this image is its current target. Hiding
			// the spinner of another row therefore leaves the active row spinning.
			if (rotationAnimator != null && (rotationAnimator.getTarget() != null)
					&& iamgeView.equals(rotationAnimator.getTarget())) {
				if (rotationAnimator.isStarted()) {
					rotationAnimator.cancel();
				}
			}

		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		final RankInfo item;
		// The more button carries an Integer tag, so a RankInfo is read only from the other views.
		if (view.getId() != R.id.more_btn) {
			item = (RankInfo) view.getTag();
			currentRingtone = RankInfo.toRintone(item);
		} else {
			item = null;
		}
		if (Math.abs(System.currentTimeMillis()
				- this.lastClickTime) < this.clickIntervalMs) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		switch (view.getId()) {

		case R.id.line_first_ll:
			// In the collection list, blocked rows, using the same rules as setItemData, only show
			// a toast, and the break skips playback.
			if (parentFragment instanceof CollectionListFragment) {
				if (item != null && item.getSubtype() > 0) {
					if (item.getDiy() != null && !TextUtils.isEmpty(item.getDiy().getDiy_flag()) && item.getDiy().getDiy_flag().equals("2")) {
						ToastUtil
								.showToastResource(
										KGRingApplication.getMyApplication().getApplication()
												.getApplicationContext(),
										R.string.collection_no_flag);
						break;
					} else {
						if (item.getDiy() != null && "-1".equals(item.getDiy().getDiy_flag())) {
							ToastUtil
									.showToastResource(
											KGRingApplication.getMyApplication().getApplication()
													.getApplicationContext(),
											R.string.collection_no_flag);
							break;
						}
					}
				} else {
					if (item != null && item.getFlag() == 0) {
						ToastUtil.showToastResource(
								KGRingApplication.getMyApplication().getApplication()
										.getApplicationContext(),
								R.string.collection_no_flag);
						break;
					}
				}
			}

			// Because && binds tighter than ||, playback starts either when the tapped ring is not
			// the one playing, or when it is playing but is neither loading (2) nor playing (1),
			// for example paused at 6. The else branch therefore handles only the playing ring
			// while it is in state 1 or 2.
			if ((item != null)
					&& (!item.getRingId().equals(
								PlaybackServiceUtil.getPlayName()))
					|| ((item.getRingId().equals(
								PlaybackServiceUtil.getPlayName()))
						&& ((item.getLoading() != 2) && (item.getLoading() != 1)))) {
				// The current track is paused before the playlist is replaced.
				PlaybackServiceUtil.pausePlayback();

				if (parentFragment instanceof CollectionListFragment) {
					// The collection playlist excludes blocked rows so the index passed matches
					// the list that will be played. The blocked rows were already stopped by the
					// toasts above.
					List<RankInfo> newList = getSelectableList();
					int position = newList.indexOf(item);

					RingPlayDataManager.getInstance().setRankPlaylist(
							newList, position, primaryText, secondaryText);
				} else if (parentFragment instanceof RecommendFirstFragment) {

					if (!TextUtils.isEmpty(statisticTag)) {
						StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication()
														.getApplicationContext(), "V398_hometab_playlist_click",
														statisticTag);
					}
					int position = RankClassifyAdapter.this.rankList
							.indexOf(item);
					RecommendFirstFragment recommendFirstFragment = (RecommendFirstFragment) parentFragment;
					if (recommendFirstFragment != null) {
						// Under the recommend page, the fragment's allRankInfos list is queued and
						// the index is recomputed within it, so playback can continue beyond this
						// adapter's own rows.
						int pos = recommendFirstFragment.allRankInfos
								.indexOf(item);
						RingPlayDataManager
								.getInstance()
								.setRankPlaylist(
										recommendFirstFragment.allRankInfos, pos,
										primaryText, secondaryText);
					} else {
						RingPlayDataManager.getInstance().setRankPlaylist(
								rankList, position, primaryText, secondaryText);
					}

				} else {
					int position = RankClassifyAdapter.this.rankList
							.indexOf(item);
					RingPlayDataManager.getInstance().setRankPlaylist(
							rankList, position, primaryText, secondaryText);
				}

				// Clears every row first so that only the tapped row shows the loading state.
				clearLoadingStates(); // 清除加载状态
				item.setLoading(2);

				StatisticsUtil.onEventWithValue(context, "page_player_count", pageTag);

				openPanel(item, view);
				refreshFromPlayer();

				// A download task for the tapped ring id and type starts on every new play.
				new RingtoneDownloadTask(item.getRingId(), context, item.getType()).start();

				if (parentFragment instanceof RecommendFirstFragment && !TextUtils.isEmpty(positionText)) {
					int position = Integer.parseInt(positionText);
					StatisticReporter.reportCategoryView(context, position);
				}

				if (TextUtils.isEmpty(currentRingtone.fo)) {
					currentRingtone.fo = PathStack.getInstance().getPath();
				}
				EventReporter
						.getInstance()
						.report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK).setSongHash(currentRingtone.kg_hash)
								.setMixId(currentRingtone.mixId)
								.setSongName(currentRingtone.getSong())
								.setEventSource(Ringtone.getRingSource(currentRingtone))
								.setFileSize("播放")
								.setFromSource(currentRingtone.fo)
								.setIntVar1(currentRingtone.getRingId())
								.setStringVar1(currentRingtone.getDiy_user_id() + ":")
								.setStringVar2(currentRingtone.getDuration() + "")
								.setStyle("音频"));
			} else {
				if (item.getRingId().equals(PlaybackServiceUtil.getPlayName())) {
					if ((item.getLoading() == 2) || (item.getLoading() == 1)) {
						// Tapping the active row while its panel is open pauses playback, marks it
						// paused (6), closes both panels and reports a pause. If the panel is
						// closed, the tap only opens it.
						if (item.isPannelOpen) {
							PlaybackServiceUtil.pausePlayback();
							clearLoadingStates(); // 清除加载状态
							item.setLoading(6);

							item.isPannelOpen = false;
							item.isDownPannelOpen = false;
							if (TextUtils.isEmpty(currentRingtone.fo)) {
								currentRingtone.fo = PathStack.getInstance()
										.getPath();
							}
							EventReporter
									.getInstance()
									.report(new ReportEvent(KGRingApplication.getMyApplication()
															.getApplication(),
															TrackEvent.RINGTONE_LIST_PLAY_CLICK).setSongHash(currentRingtone.kg_hash)
											.setMixId(currentRingtone.mixId)
											.setSongName(currentRingtone.getSong())
											.setEventSource(Ringtone.getRingSource(currentRingtone))
											.setFileSize("暂停播放")
											.setFromSource(currentRingtone.fo)
											.setIntVar1(currentRingtone.getRingId())
											.setStringVar1(currentRingtone.getDiy_user_id() + ":")
											.setStringVar2(currentRingtone.getDuration() + "")
											.setStyle("音频"));
						} else {
							openPanel(item, view);
						}
						refreshFromPlayer();
					}
				}
			}
			break;

		case R.id.more_btn: {// list中的更多按钮
			StatisticsUtil.onEvent(context, "V360_playlist_more_click");

			Object tag = view.getTag();
			if (tag == null || !(tag instanceof Integer)) {
				break;
			}
			// The position comes from the Integer tag set in getView. Stale positions past the end
			// of the list are ignored.
			int position = (Integer) tag;
			if (position >= rankList.size()) {
				break;
			}
			RankInfo item2 = rankList.get(position);

			// 点击的item
			if (item2 != null) {
				// Toggles this row's panel. When it opens, the listener is told, its lower panel
				// is closed, and every other row's panels are closed too. For example, with row 4
				// open, tapping more on row 2 opens row 2 and closes row 4.
				item2.isPannelOpen = !item2.isPannelOpen;
				if (item2.isPannelOpen) {
					this.panelListener.onItemClick(view, tag);
					item2.isDownPannelOpen = false;
				} else {
					if (item2.isDownPannelOpen) {
						item2.isDownPannelOpen = false;
					}
				}
				if (rankList.get(position).isPannelOpen) {
					int i = 0;
					for (RankInfo item3 : rankList) {
						if (i != position) {
							item3.isPannelOpen = false;
							item3.isDownPannelOpen = false;
						}
						i++;
					}
				}
			}

			refreshList();
			break;
		}

		case R.id.rb_call_ll:
			// With permissionMode 1 and no permission check, diy rows whose flag is "0" cannot be
			// set and only get a toast. The same rule guards the SMS and alarm entries.
			if (this.permissionMode == 1 && !this.permissionChecked && item.getSubtype() > 0
					&& (item.getDiy() != null) && (!TextUtils.isEmpty(item.getDiy().getDiy_flag())) && item.getDiy().getDiy_flag().equals("0")) {
				ToastUtil.showToastResource(
						KGRingApplication.getMyApplication().getApplication()
								.getApplicationContext(),
						R.string.pesrion_unLoad);
				break;
			}

			// Exactly one of the three target flags is set. reportClickStatistic reads them to
			// choose its label, so they must be set before it is called.
			isCallEnabled = true;
			isSmsEnabled = false;
			isAlarmEnabled = false;

			if (parentFragment instanceof RecommendFirstFragment && !TextUtils.isEmpty(statisticTag)) {
				reportClickStatistic("V398_hometab_set_click", statisticTag);
			}

			startDownload(currentRingtone);

			break;
		case R.id.rb_sms_ll:
			if (this.permissionMode == 1 && !this.permissionChecked && item.getSubtype() > 0
					&& (item.getDiy() != null) && (!TextUtils.isEmpty(item.getDiy().getDiy_flag())) && item.getDiy().getDiy_flag().equals("0")) {
				ToastUtil
						.showToastResource(
								KGRingApplication.getMyApplication()
										.getApplication()
										.getApplicationContext(),
								R.string.pesrion_unLoad);
				break;
			}

			isCallEnabled = false;
			isSmsEnabled = true;
			isAlarmEnabled = false;
			if (parentFragment instanceof RecommendFirstFragment && !TextUtils.isEmpty(statisticTag)) {
				reportClickStatistic("V398_hometab_set_click", statisticTag);
			}

			startDownload(currentRingtone);

			break;
		case R.id.rb_alarm_ll:
			if (this.permissionMode == 1 && (!this.permissionChecked) && item.getSubtype() > 0 && (item.getDiy() != null) && (!TextUtils.isEmpty(item.getDiy().getDiy_flag())) && item.getDiy().getDiy_flag().equals("0")) {
				ToastUtil.showToastResource(KGRingApplication.getMyApplication()
													.getApplication()
													.getApplicationContext(), R.string.pesrion_unLoad);
				break;
			}

			isCallEnabled = false;
			isSmsEnabled = false;
			isAlarmEnabled = true;
			if (parentFragment instanceof RecommendFirstFragment && !TextUtils.isEmpty(statisticTag)) {
				reportClickStatistic("V398_hometab_set_click", statisticTag);
			}
			// Only the alarm action also marks this row's lower panel as open.
			item.isDownPannelOpen = true;

			startDownload(currentRingtone);

			break;

		case R.id.rb_more_ll:

			if (moreDialog == null) {
				moreDialog = new RingtoneMoreDialog(context, currentRingtone);
			} else {
				moreDialog.updateRingtone(currentRingtone);
			}

			// Under the recommend page, the dialog gets the fragment's full allRankInfos list.
			// When statisticTag is set, the ringtone's "fo" path is also built from it.
			if (parentFragment instanceof RecommendFirstFragment) {
				if (!TextUtils.isEmpty(statisticTag)) {
					currentRingtone.fo = "首页/推荐/" + statisticTag;
				}
				RecommendFirstFragment recommendFirstFragment = (RecommendFirstFragment) parentFragment;
				if (recommendFirstFragment != null) {
					moreDialog
							.setRankList(recommendFirstFragment.allRankInfos);
				}
			} else {
				moreDialog.setRankList(rankList);
			}

			EventReporter
					.getInstance()
					.report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
											TrackEvent.SONG_MORE_MENU_CLICK).setFromType("更多"));

			StatisticsUtil.onEvent(context, "more_onClick");

			moreDialog.show();

			break;

		case R.id.rb_sing_ll:
			KtvHelper.getInstance().gotoKtv(context,
											currentRingtone.getName());
			break;

		default:
			break;
		}

	}

	@Override
	protected void onRingtoneReady(Ringtone ringtone) {
		int count = rankList.size();
		for (int vid = 0; vid < count; vid++) {
			RankInfo rinfo = rankList.get(vid);
			if ((ringtone.getId() != null) && (rinfo.getRingId() != null) && (ringtone.getId().equals(rinfo.getRingId()))) {
				rinfo.isDownPannelOpen = true;
				rinfo.setCall(ringtone.getCall());
				rinfo.setMessage(ringtone.getMessage());
				rinfo.setAlarm(ringtone.getAlarm());
				notifyDataSetChanged();
			}
		}
	}

	public void setPanelListener(ItemClickCallback callback) {
		this.panelListener = callback;
	}

	public RingtoneMoreDialog getMoreDialog() {
		// Builds the dialog with whichever ringtone was clicked last, the same lazy path the more
		// action uses.
		if (moreDialog == null) {
			moreDialog = new RingtoneMoreDialog(context, currentRingtone);
		}
		return moreDialog;
	}

	public void setParentFragment(Object fragment) {
		// The host type chosen here switches the branches in getView, setItemData and onClick, and
		// is forwarded to the setting dialog.
		parentFragment = fragment;
		if (settingDialog != null) {
			settingDialog.setFromPage(parentFragment);
		}

	}

	// 播放icon的点击事件
	class PlayToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// If the tapped row is the one playing, a service index of 1 or 2 pauses it and
			// reports a pause, while 6 or any other index restarts it through addRingtoneStats and
			// reports a play. A row that is not playing is reported and then started. The loading
			// values are written to the converted Ringtone copy, so the row's icon comes from
			// updatePlayIcon reading the service on the next bind.
			RankInfo rankInfo = (RankInfo) v.getTag();
			if (rankInfo != null) {
				Ringtone mRingtone = RankInfo.toRintone(rankInfo);
				if (rankInfo.getRingId().equals(PlaybackServiceUtil.getPlayName())) {
					// 是当前正在播放的项，对正在播放/停止状态进行切换

					if (PlaybackServiceUtil.getPlayIndex() == 1) {
						PlaybackServiceUtil.pausePlayback();
						mRingtone.setLoading(6);
						reportPlayEvent(false, mRingtone);
					} else if (PlaybackServiceUtil.getPlayIndex() == 6) {

						PlaybackServiceUtil.addRingtoneStats(mRingtone, "", "");
						mRingtone.setLoading(2);
						reportPlayEvent(true, mRingtone);

					} else if (PlaybackServiceUtil.getPlayIndex() == 2) {
						PlaybackServiceUtil.pausePlayback();
						mRingtone.setLoading(6);
						reportPlayEvent(false, mRingtone);
					} else {
						PlaybackServiceUtil.addRingtoneStats(mRingtone, "", "");
						mRingtone.setLoading(2);
						reportPlayEvent(true, mRingtone);
					}
				} else {
					// 是新的播放项，直接播放
					reportPlayEvent(true, mRingtone);
					PlaybackServiceUtil.addRingtoneStats(mRingtone, "", "");
					mRingtone.setLoading(2);
				}
				refreshFromPlayer();
			}
		}
	}

	public void onPause() {

	}

	public void reportClickStatistic(String str, String fartherTitle) {
		// Each enabled flag sends one event. The setting actions in onClick enable exactly one, so
		// a single event with the matching label is sent.
		if (isCallEnabled) {
			StatisticsUtil.onEventWithKeyValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), str,
											   fartherTitle, "来电");
		}
		if (isSmsEnabled) {
			StatisticsUtil.onEventWithKeyValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), str,
											   fartherTitle, "短信");
		}
		if (isAlarmEnabled) {
			StatisticsUtil.onEventWithKeyValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), str,
											   fartherTitle, "闹铃");
		}

	}

	public void setPermissionMode(int permissionMode) {
		// Forwarded to the setting dialog as its source type.
		this.permissionMode = permissionMode;
		if (settingDialog != null) {
			settingDialog.setSourceType(permissionMode);
		}
	}

	public void refreshList() {
		notifyDataSetChanged();
	}

	public void setListId(String listId) {
		setSourceId(listId);
	}

	public void setPositionText(String positionText) {
		this.positionText = positionText;
	}

	public void setPermissionChecked(boolean isPermission) {
		// Forwarded to the setting dialog as its blocked state.
		this.permissionChecked = isPermission;
		if (settingDialog != null) {
			settingDialog.setBlocked(isPermission);
		}
	}

	private List<RankInfo> getSelectableList() {
		// Copies the rows and then removes the blocked ones by object, using the collection rules
		// from setItemData. For example, five rows where row 1 has diy flag "2" and row 3 is a
		// non-diy row with flag 0 yield three rows.
		List<RankInfo> newList = new ArrayList<RankInfo>();
		newList.addAll(rankList);
		for (int i = 0; i < rankList.size(); i++) {
			RankInfo info = rankList.get(i);
			if (info != null && info.getSubtype() > 0) {
				if ((info.getDiy() != null)
						&& (!TextUtils.isEmpty(info.getDiy().getDiy_flag())) && (
						info.getDiy().getDiy_flag()
						.equals("2"))) {
					newList.remove(info);
				} else {
					if (info.getDiy() != null && "-1".equals(info.getDiy().getDiy_flag())) {
						newList.remove(info);
					}
				}
			} else {
				if (info != null && info.getFlag() == 0) {
					newList.remove(info);
				}
			}
		}
		return newList;
	}

	public void clearPanels() {
		// Closes both panels on every row and redraws.
		int count = rankList.size();
		for (int i = 0; i < count; i++) {
			RankInfo item = rankList.get(i);
			item.isPannelOpen = false;
			item.isDownPannelOpen = false;
		}

		refreshList();
	}

	/**
	 * 打开列表外布局的面板
	 */
	public void openPanel(final RankInfo info, View v) {
		// Opens the panel of info and closes the panels of all other rows, notifying panelListener
		// with info's position. If info is not in rankList, indexOf gives -1, so every panel is
		// closed and the listener is not called.
		for (int i = 0; i < rankList.size(); i++) {
			RankInfo item = rankList.get(i);
			int position = rankList.indexOf(info);
			if (i == position) {
				info.isPannelOpen = true;

				if (info.isPannelOpen) {
					panelListener.onItemClick(v, position);
					info.isDownPannelOpen = false;
				} else {
					if (info.isDownPannelOpen) {
						info.isDownPannelOpen = false;
					}
				}
			} else {
				item.isPannelOpen = false;
				item.isDownPannelOpen = false;
			}

		}
	}

}
