/*
 * Runs the screen where a user applies a chosen video, either as an incoming-call video with an
 * optional ringtone or as an outgoing-call video shown to chosen recipients. Incoming setup runs
 * in this order: click, storage and contact/phone permission chain, setupVideo, download or local
 * file, track split in processVideoFile, ringtone and database writes on the worker thread, then
 * message 1 on the main handler, which saves the cover, reports, posts events and finishes the
 * activity. Outgoing setup runs: click, login and phone-binding checks, submitOutCallSetting,
 * optional clip merge and upload, then submitSetRequest to the server. Mutable fields such as
 * videoShow, toAllPeople, contacts, ringUserInfo and pendingAction carry selections between
 * dialogs, event-bus callbacks and these flows.
 */
package com.zaltatro.android.ringtone.video.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetec.ktv.dialog.DialogFactory;
import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.lanbetec.ktv.invite.entity.RingUserInfo;
import com.lanbetec.ktv.invite.model.InviteCallback;
import com.lanbetec.ktv.invite.model.InviteFriendModel;
import com.lanbetec.ktv.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.util.StringUtils;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.OutCall.OutCallContactListActivity;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.activity.ContactListActivity;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.callback.DownloadCallback;
import com.zaltatro.android.ringtone.check.logout.CallMode;
import com.zaltatro.android.ringtone.database.repository.ContactRepository;
import com.zaltatro.android.ringtone.database.repository.VideoPathRepository;
import com.zaltatro.android.ringtone.dialog.ChooseDialog;
import com.zaltatro.android.ringtone.dialog.VideoTipsDialog;
import com.zaltatro.android.ringtone.down.DownloadInfo;
import com.zaltatro.android.ringtone.down.DownloadManager;
import com.zaltatro.android.ringtone.down.store.DownloadDataSource;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.ContactEntity;
import com.zaltatro.android.ringtone.model.MergeVideo;
import com.zaltatro.android.ringtone.model.OutCallAddRet;
import com.zaltatro.android.ringtone.model.OutCallHistoryBean;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneContact;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.VideoConstant;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.permission.OneKeyPermissionHelper;
import com.zaltatro.android.ringtone.permission.PermissionGuideDialog;
import com.zaltatro.android.ringtone.ringcommon.entity.OutCallUser;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.PermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity.NoResultPermissionRequestActivity;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionFixHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionStateHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.FloatingPermissionConfig;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.CutAndWaveUtil;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ImageUtils;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.JsonUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.DefaultRingtoneSetter;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.upload.UploadManager;
import com.zaltatro.android.ringtone.upload.thread.UploadThread.UploadInfo;
import com.zaltatro.android.ringtone.video.merge.VideoMerger;
import com.zaltatro.android.ringtone.video.merge.view.MusicPreviewPlayer;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.apm.util.ApmCodeUtil;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.common.permission.PermissionChecker;
import com.zaltatro.framework.component.api.RingUrls;
import com.zaltatro.framework.component.base.BaseCommonTitleFragment;
import com.zaltatro.sourcemix.core.ExportCallback;
import com.zaltatro.sourcemix.core.MixPathUtil;
import com.zaltatro.sourcemix.entity.VideoPhoto;
import com.zaltatro.sourcemix.utils.FileDeleter;
import com.zaltatro.android.ringtone.util.SignUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the layout rows, and onClick dispatches on the clicked view id.
 * The title bar's back and help buttons use their own anonymous listeners.
 */
public class VideoSetFragment extends BaseCommonTitleFragment implements OnClickListener {

	/**
	 * Video being applied. Its url, ids, paths, cover and report fields are changed along the way.
	 * onClick may replace it with the preview fragment's merged result, and processVideoFile with
	 * a stored record. It is also the payload of the posted events.
	 */
	private VideoShow videoShow;
	private View rootView;
	private ChooseDialog contactSelectDialog;
	private ChooseDialog effectDialog;
	private VideoPreviewFragment previewFragment;
	private TextView selectShowRightText;
	private TextView selectPeopleRightText;
	/**
	 * Created lazily by processVideoFile on the first track split and released in onDestroy; it
	 * stays null when no split was needed.
	 */
	private CutAndWaveUtil videoConverter;
	/**
	 * Single outgoing-call recipient. It is set from the outCallUser argument or from event 103,
	 * and read by onClick, submitOutCallSetting and the resume after event 20.
	 */
	private RingUserInfo ringUserInfo;
	
	private List<ChooseDialog.ChooseItem> effectItems = new ArrayList<ChooseDialog.ChooseItem>();
	private List<ChooseDialog.ChooseItem> peopleItems = new ArrayList<ChooseDialog.ChooseItem>();
	/**
	 * Contacts picked for an incoming video. Event 71 replaces the whole list. It is read when
	 * saving per-contact records, when writing custom ringtones and when seeding the picker with
	 * the ids already chosen.
	 */
	private List<ContactEntity> contacts = new ArrayList<ContactEntity>();
	/**
	 * Chosen in the effect dialog: position 0 keeps the ringtone and position 1 leaves it out.
	 * When false, setAsRingtone does nothing and contact records get no ringtone path.
	 */
	private boolean ringtoneEnabled = true;
	/**
	 * True means the setting applies to everyone. It turns false when a picker is opened, when a
	 * recipient arrives by event 103, or when a preset outCallUser carries an id or phone. It
	 * turns true again only through position 0 of the people dialog.
	 */
	private boolean toAllPeople = true;
	/**
	 * Generates missing ring ids on the worker thread in saveVideoInfo. The pattern has second
	 * resolution, so two ids made within the same second are equal.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * A value of 1 selects the outgoing-call flow (different title, hidden effect row, server
	 * submission). Any other value runs the incoming-call flow with local ringtone and database
	 * writes.
	 */
	private int videoTarget;
	private View selectSettingView;
	private View guideSelectSettingView;
	/**
	 * Set only by setMergeData. When true, the preview fragment receives the merge inputs and the
	 * set button waits until previewFragment reports the merge as done.
	 */
	private boolean hasMergeData;
	/**
	 * 1 marks a photo merge (mergePhoto, reported by reportPhotoMerge) and 2 a video merge
	 * (mergeVideo, reported by reportVideoMerge).
	 */
	private int mergeType;
	private VideoPhoto mergePhoto;
	/**
	 * Holds the caller's merge input from setMergeData. In the outgoing flow, prepareMergeVideo
	 * replaces it with a new clip description. After a successful submission its key locates the
	 * file to delete.
	 */
	private MergeVideo mergeVideo;
	private View guideView;
	private View guideImageView;
	private RoundedImageView outCallUserIcon;
	private UserRequests videoApi;
	private View loadingLayout;
	private TextView progressText;
	/**
	 * Local cover file for the processed video, set in processVideoFile to coverDir + base name +
	 * ".jpg". While it is empty, cover_url is left unchanged.
	 */
	private String coverPath = "";
	/**
	 * Sent as the location option of VIDEO_SET_SUCCESS. setupVideo switches it to the local label
	 * only for an existing local file whose parent directory differs from StoragePaths.defaultDir.
	 */
	private String locationLabel = "非本地";
	/**
	 * Remote cover URL, kept just before saveVideoInfo overwrites videoShow.cover_url with
	 * coverPath, so that saveCoverImage can still download the original image.
	 */
	private String originalCoverUrl;
	private OutCallUser outCallUser;
	private String fromInfo;
	private View contactTipView;
	/**
	 * Saved in onSaveInstanceState. A restored true value relaunches the background-popup
	 * permission request before setupVideo resumes.
	 */
	private boolean permissionConfirmed;
	private boolean restartVshowPending;	//申请过权限，下次设置前需重启动来电
	private boolean permissionGranted;		//已通过一键开启权限
	
	/**
	 * 登录或绑定手机号后要继续的操作：1 选择联系人，2 提交去电设置
	 */
	int pendingAction = 0;

	/**
	 * Packs the arguments under the keys that loadArguments and initViews read back. Renaming a
	 * key on only one side makes the read return null or 0.
	 */
	public static VideoSetFragment newInstance(VideoShow videoShow,String fromInfo,int target,OutCallUser user) {
		VideoSetFragment fragment = new VideoSetFragment();
		Bundle args = new Bundle();
		args.putParcelable("video_data", videoShow);
		args.putString("from_info", fromInfo);
		args.putInt("video_target", target);
		args.putParcelable("out_call_user_data", user);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_video_set, null);
		// Registers with the event bus here and unregisters in onDestroyView, so events 71, 103
		// and 20 arrive only while the view exists.
		EventHelper.register(this);
		RequestFactory factory = new RequestFactory(this);
		videoApi = (UserRequests) factory.createRequest(1);
		return rootView;
	}
	
	
	@Override
	protected void initViews(View container) {
		super.initViews(container);
		// Read before loadArguments, because the preview fragment is created there with this
		// target value.
		videoTarget = getArguments().getInt("video_target");
		//去电视频
		if(videoTarget == 1){
			setTitle("设置去电视频");
			setHelpButtonVisible(true);
			setHelpButtonImage(R.drawable.nav_icon_help_w);
			setHelpButtonListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.OUT_CALL_HELP_CLICK));
					VideoTipsDialog videoTipsDialog = new VideoTipsDialog(activity,3);//去电视频设置页，type值传递3
					videoTipsDialog.show();	
				}
			});
		}else{
			setTitle("设置来电视频");

			setHelpButtonVisible(false);
		}
		setSearchButtonVisible(true);
		setTitleBold();
		if(titleText != null){
			titleText.setTextSize(18);
		}
		setBackButtonListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitPage(true);
			}
		});
		// Order matters. loadArguments fills outCallUser and fromInfo and attaches the preview.
		// initViews then uses outCallUser and reports with fromInfo. showGuide runs last because
		// it may overwrite fromInfo and needs guideView, which initViews looks up.
		loadArguments();
		initViews();
		showGuide();
		if(videoTarget == 1){
			// The page-load report is sent only for outgoing-call videos.
			reportPageLoad();
		}
		
	}
	
	private void showGuide() {
		// The guide overlay appears only while the stored flag is false (default false). The flag
		// is saved at once, so the overlay shows only once even if the user never taps it.
		if(!CommonPrefs.getBooleanOrDefault(KGRingApplication.getMyApplication().getApplication(), PrefKeys.videoGuildKey, false)){
			if(videoTarget == 1){
				guideImageView.setBackgroundResource(R.drawable.ringcall_pic_guide_3);
			}else{
				guideImageView.setBackgroundResource(R.drawable.video_pic_guide_3);
			}
			guideView.setVisibility(View.VISIBLE);
			
			// From here on, reports use this guide label as their source instead of the caller's
			// fromInfo.
			fromInfo = "新手引导";
			guideView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					guideView.setVisibility(View.GONE);
				}
			});
			CommonPrefs.saveBoolean(KGRingApplication.getMyApplication().getApplication(),PrefKeys.videoGuildKey, true);
		}else{
			guideView.setVisibility(View.GONE);
		}
	}

	private void initViews(){
		guideView = rootView.findViewById(R.id.video_set_guide);
		guideImageView = rootView.findViewById(R.id.guide_select_img);
		selectShowRightText = (TextView) rootView.findViewById(R.id.select_show_right_text);
		selectPeopleRightText = (TextView) rootView.findViewById(R.id.select_people_right_text);
		loadingLayout = rootView.findViewById(R.id.setting_loading_layout);
		progressText = (TextView) rootView.findViewById(R.id.setting_progress);
		rootView.findViewById(R.id.select_people).setOnClickListener(this);
		contactTipView = rootView.findViewById(R.id.contact_tip);
		contactTipView.setOnClickListener(this);
		rootView.findViewById(R.id.select_show).setOnClickListener(this);
		selectSettingView = rootView.findViewById(R.id.select_setting);
		selectSettingView.setOnClickListener(this);
		guideSelectSettingView = rootView.findViewById(R.id.guide_select_setting);
		guideSelectSettingView.setOnClickListener(this);
		outCallUserIcon = (RoundedImageView) rootView.findViewById(R.id.out_call_user_icon);
		effectItems.add(new ChooseDialog.ChooseItem("视频铃声", R.drawable.video_pop_icon_bell));
		effectItems.add(new ChooseDialog.ChooseItem("仅视频不含铃声", R.drawable.video_pop_icon_video));
		
		peopleItems.add(new ChooseDialog.ChooseItem("所有人", R.drawable.video_pop_icon_all));
		peopleItems.add(new ChooseDialog.ChooseItem("指定联系人", R.drawable.video_pop_icon_single));
		// Both rows start at index 0 of their lists, matching the defaults ringtoneEnabled = true
		// and toAllPeople = true.
		selectShowRightText.setText(effectItems.get(0).name);
		selectPeopleRightText.setText(peopleItems.get(0).name);
		//去电视频
		if(videoTarget == 1){
			rootView.findViewById(R.id.select_show).setVisibility(View.GONE);
			((TextView)rootView.findViewById(R.id.select_people_name)).setText("去电对象");
			// The tips dialog and its report appear only on the first outgoing-call visit. The
			// flag is cleared before the dialog is shown.
			if(RingtonePrefs.getOutCallFirstUse(activity)){
				RingtonePrefs.setOutCallFirstUse(activity,false);
				EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.OUT_CALL_TIPS_SHOW).setSource(fromInfo));
				VideoTipsDialog videoTipsDialog = new VideoTipsDialog(activity,3);//去电视频设置页，type值传递3
				videoTipsDialog.show();	
			}
		}
		// A preset recipient becomes ringUserInfo, with nickName used for both display names and
		// phone_num as other_id.
		if(outCallUser != null){
			ringUserInfo = new RingUserInfo();
			ringUserInfo.nickname = outCallUser.nickName;
			ringUserInfo.other_id = outCallUser.phone_num;
			ringUserInfo.other_name = outCallUser.nickName;
			ringUserInfo.image_url = outCallUser.user_img;
			ringUserInfo.user_id = outCallUser.user_id;
			// If the preset user has neither a user id nor a phone, toAllPeople stays true even
			// though the recipient row is locked.
			if(!TextUtils.isEmpty(outCallUser.user_id) || !TextUtils.isEmpty(outCallUser.phone_num)){
				toAllPeople = false;
			}
			updateOutCallUserView();
			// Removing the listener and hiding the arrow fixes the recipient, so onClick can no
			// longer reach the select_people case.
			rootView.findViewById(R.id.select_people).setOnClickListener(null);
			rootView.findViewById(R.id.select_right_icon).setVisibility(View.INVISIBLE);
		}
		
		adjustPreviewSize();
		
	}
	
	private void adjustPreviewSize(){
		// The preview height is the screen height minus the status bar, divided by 1.9, and the
		// width is that height divided by 1.84. For example, 1920 - 72 = 1848; 1848 / 1.9
		// truncates to 972, and 972 / 1.84 truncates to 528.
		int height = CommonUtils.getScreenHeight(getContext()) - ScreenUtils.getStatusBarHeight(getContext());
		FrameLayout videoLayout = (FrameLayout) rootView.findViewById(R.id.video_preview);
		height = (int) (height / 1.9F);
		int width = (int) (height / 1.84F);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = width;
		videoLayout.setLayoutParams(layoutParams);
	}
	
	private void loadArguments(){
		 videoShow = getArguments().getParcelable("video_data");
		 outCallUser = (OutCallUser)getArguments().getParcelable("out_call_user_data");
		 fromInfo = getArguments().getString("from_info");
		// The preview child fragment is placed into R.id.video_preview here. onClick later uses
		// its getVideo and isMerged.
		previewFragment = VideoPreviewFragment.newInstance(1, videoShow,videoTarget);
		// Merge data reaches the preview only if setMergeData ran before the view was created.
		if(hasMergeData){
			previewFragment.setMergeData(mergeType, mergePhoto, mergeVideo);
		}
		FragmentTransaction transaction =  getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.video_preview, previewFragment);
		transaction.commit();
	}
	
	private void setupVideo() {
		// The permission steps set this flag. The restart happens once here, before any further
		// setup, and the flag is then cleared.
		if (restartVshowPending) {
			KGRingApplication.reStartVshow();
			restartVshowPending = false;
		}
		// Returns whether the one-key permission request is satisfied. When its guide dialog is
		// dismissed, the listener sets permissionGranted (later reported as a one-key success) and
		// re-enters setupVideo from the top.
		boolean foregroundPermissionGranted = OneKeyPermissionHelper.requestPermissionDefault(activity, new PermissionGuideDialog.DismissListener() {
			@Override
			public void onDismiss() {
				VideoSetFragment.this.permissionGranted = true;
				setupVideo();
			}
		});
		// 部分机型悬浮窗权限受限时，提示可能设置失败
		if (!PermissionStateHelper.isFloatingPermissionGranted(activity) && PermissionFixHelper.isSpecialModel() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
			StatisticsUtil.onEvent(getContext(), "V443_vivox9_win");
			// Applies on the checked model range with API 21 to 24 and no floating-window
			// permission: only a warning dialog is shown. Its negative button opens the help page,
			// and this call starts no download or conversion.
			DialogFactory.createCommonBuilder().setCancelable(true).setNegativeButton("去帮助中心")
					.setPositiveButton("继续设置").setShowCloseIcon(true)
					.setMessage("由于您的手机系统限制，设置视频铃声可能会失败。设置失败后，您可以去帮助中心查看解决方案。")
					.setCallback(new DialogCallback() {
						@Override
						public void onFinish() {
							PageNavigator.openWebPage(activity, "https://support.example/help/rha/index.html#/video_answer", false);
						}

						@Override
						public void onStart() {
							super.onStart();
						}
					}).createDialog(activity).show();
		} else if (getActivity() != null && foregroundPermissionGranted) {
			loadingLayout.setVisibility(View.VISIBLE);
			// A missing videoShow or an empty url stops here with a toast.
			if(videoShow == null || TextUtils.isEmpty(videoShow.url)){
				ToastUtil.showToast(getContext(), "无效视频地址");
				return;
			}
			// A video without an id gets the current date-time as its id, so the download name and
			// the reports have an id to use.
			if(TextUtils.isEmpty(videoShow.video_id)){
				videoShow.video_id = DateUtil.currentDateTime();
			}
			// For a local video, the label becomes local only when the file exists in a directory
			// other than the default one.
			if(videoShow.local == 1){
				File file = new File(videoShow.url);
				if(file != null && file.exists() && file.getParentFile() != null){
					String parent = file.getParentFile().getPath();
					if(!StoragePaths.defaultDir.equals(parent)){
						locationLabel = "本地";
					}
				}
			}
			// Starts the performance timer. It ends with reportWithInt on success, reportCode on
			// download failure, or reportCustom on split failure.
			ApmTracker.getInstance().start(ApmEvent.videoRingPlay, -2L);
			// A local video that already has both split paths skips downloading and splitting.
			// Saving happens only if both files still exist; ringPath is used as the ringtone file
			// and videoPath as the stored video path.
			if(videoShow.local == 1 && !TextUtils.isEmpty(videoShow.videoPath) && !TextUtils.isEmpty(videoShow.ringPath)){
				if(new File(videoShow.ringPath).exists() && new File(videoShow.videoPath).exists()){
					saveVideoInfo(videoShow.content,videoShow.ringPath,videoShow.videoPath);
				}
			}else{
				// A url starting with "http" is downloaded and the video is flagged as coming from
				// the network. Any other url is treated as a local file path.
				if(videoShow.url.startsWith("http")){
					String name = videoShow.video_id;
					videoShow.is_from_net = 1;
					// The download name is "ring_" plus the video id, for example "ring_12345".
					// processVideoFile later builds every output name from the name of the file
					// the download returns.
					name = "ring_" + (TextUtils.isEmpty(name) ? DateUtil.currentDateTime() : name);
						com.zaltatro.android.ringtone.http.download.DownloadManager.getInstance().downloadVideo(videoShow, name,
								new com.zaltatro.android.ringtone.http.download.DownloadCallback() {

									@Override
									public void onStart() {
	
									}

									@Override
									public void onProgress(long totalSize, long currentSize) {
										Message msg = new Message();
										msg.what = 2;
										// The percentage is current * 100 / total in float,
										// truncated: 3,000,000 of 12,000,000 bytes gives "25%". It
										// is sent as message 2 so that onMessage sets the text on
										// the main thread.
										msg.obj = "视频下载中    " + (int) (currentSize * 100 / (totalSize * 1.0f)) + "%";		
										handler.sendMessage(msg);
									}

									@Override
									public void onSuccess(File file, String targetPath) {
										// The downloaded file goes down the same processing path
										// as a local one.
										processVideoFile(file);
									}

									@Override
									public void onError(Exception e, String errorMsg) {
										// The toast, the overlay change and the failure report are
										// posted to the main handler. The performance failure is
										// recorded at once, with para set to 1.
										handler.post(new Runnable() {
											
											@Override
											public void run() {
												ToastUtil.showToast(getContext(), "下载失败");
												loadingLayout.setVisibility(View.GONE);
												StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V450_videopage_downloadfail");
												// 下载失败的详细原因
												reportDownloadError(errorMsg);
											}
										});
										ApmTracker.getInstance().addParam(ApmEvent.videoRingPlay, "para", "1");
										ApmReporter.reportCode(ApmEvent.videoRingPlay, ApmCodeUtil.getErrorCode(e), "00");
									}
		
									@Override
									public void onCancel() {
		
									}

									// The attribute is the author's user id and the decoded
									// account id joined by ":", for example "u1:" when the encoded
									// id is empty. Any exception is printed and swallowed, so
									// reporting cannot disturb the failure handling.
									private void reportDownloadError(String msg) {
										try {
											String uid = "";
											String kguid = "";
											if(videoShow.account != null){
												uid = videoShow.account.getUser_id();
												kguid = videoShow.account.kugou_id;
												if (!StringUtils.isEmptyOrNull(kguid)) {
													kguid = AccountCodec.decodeAccount(kguid);
												}
											}

											ReportEvent reportEvent = new ReportEvent(KGRingApplication.getContext(), TrackEvent.VIDEO_DOWNLOAD_FAIL).setResourceId(videoShow.video_id).setAttribute(uid + ":" + kguid).setState(msg);
											EventReporter.getInstance().report(reportEvent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					
				}else{
					processVideoFile(new File(videoShow.url));
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Cleared on every click, so a login or binding flow left unfinished earlier does not
		// resume after an unrelated click.
		pendingAction = 0;
		switch (v.getId()) {
		case R.id.select_setting:
			//去电视频
			if(videoTarget == 1){
				// A guest must log in first. pendingAction 2 makes event 20 resume the submission
				// after login.
				if(KGRingApplication.getMyApplication().isGuest()){
					pendingAction = 2;
					showLoginDialog();
				}else{
					//客户未选择联系人
					if(!toAllPeople && (ringUserInfo == null || (ringUserInfo != null && TextUtils.isEmpty(ringUserInfo.other_id) && TextUtils.isEmpty(ringUserInfo.user_id)))){
						// Specific mode needs a recipient with either an other_id (phone) or a
						// user_id.
						ToastUtil.showToast(getContext(), "请选择指定联系人");
					}else{
						// Submission requires a bound phone. Otherwise the bind dialog is shown,
						// and pendingAction 2 resumes the submission on event 20.
						User.UserInfo userInfo = KGRingApplication.getMyApplication().getUserData();
						if(userInfo != null && !TextUtils.isEmpty(userInfo.phone)){
							submitOutCallSetting(toAllPeople,ringUserInfo);
						}else{
							pendingAction = 2;
							showBindPhoneDialog();
						}
					}
				}
			}else{
				//客户未选择联系人
				if(!toAllPeople && contacts.size() == 0){
					// Incoming specific mode needs at least one contact, delivered by event 71.
					ToastUtil.showToast(getContext(), "请选择指定联系人");
				}else{
					// While the preview's merge is still running, setting is refused with a toast.
					// Once the merge is done, the preview's video replaces videoShow and the merge
					// type is reported.
					if(hasMergeData && !previewFragment.isMerged()){
						ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "视频正在合成中");
	
					}else{
						if(hasMergeData){
							videoShow = previewFragment.getVideo();
							if(mergeType == 2){
								reportVideoMerge(TrackEvent.MERGE_VIDEO_SET);
							}else if(mergeType == 1){
								reportPhotoMerge(TrackEvent.MERGE_VIDEO_SET);
							}
						}
						if(activity!= null && !activity.isFinishing()){
							// Storage permission is requested first, and its callback continues
							// into checkRequiredPermissions.
							RuntimePermissionHelper.requestStoragePermission(activity, new Runnable(){

							@Override
							public void run() {
								checkRequiredPermissions();
							}
							}, null, null);
						}
					}
				}
			}
			
			break;
		case R.id.select_people:
			if(videoTarget == 1){
				// The title matters only on the first call, because showPeopleDialog builds the
				// dialog once and reuses it.
				showPeopleDialog("谁能看到");
			}else{
				showPeopleDialog("谁的来电");
			}
			contactSelectDialog.show();
			break;
		case R.id.contact_tip:
			showContactAlert();
			break;
		case R.id.select_show:
			showEffectDialog();
			effectDialog.show();
			break;
		case R.id.guide_select_setting:
			// Fires the real settings row's click, so the guide button follows exactly the
			// select_setting path, then hides the overlay.
			selectSettingView.performClick();
			guideView.setVisibility(View.GONE);
			break;
		}
	}

	//提交设置的实际操作,包含视频合成
	private void submitOutCallSetting(boolean isAllUser,RingUserInfo ringUserInfo){
		// Builds the history record that drives both the reports and the server request. isAllUser
		// chooses between the recipient fields and the everyone defaults with is_all 1.
		final OutCallHistoryBean bean = new OutCallHistoryBean();
		bean.user_id = RingtoneGlobalPreferences.getInstance().getUserId();
		if(!isAllUser){
			// The display name prefers nickname and falls back to other_name.
			if(TextUtils.isEmpty(ringUserInfo.nickname)){
				bean.out_call_user_name = ringUserInfo.other_name;
			}else{
				bean.out_call_user_name = ringUserInfo.nickname;
			}
			bean.out_call_tel_num = ringUserInfo.other_id;
			bean.out_call_user_id = ringUserInfo.user_id;
			bean.out_call_user_img = ringUserInfo.image_url;
			bean.is_all = 0;
		}else{
			bean.out_call_user_name = "所有人";
			bean.out_call_tel_num = "";
			bean.out_call_user_id = "";
			bean.out_call_user_img = "";
			bean.is_all = 1;
		}
		// A cut end below 1 means the whole video is used (is_video_fragment 0). For example, cut
		// end 0 gives 0, while cut end 15 gives 1, which triggers a local merge and upload.
		if(videoShow.video_cut_end < 1){
			bean.is_video_fragment = 0;
		}else{
			bean.is_video_fragment = 1;
		}
		// For everyone, contact friends are synced only when read-contacts permission is already
		// granted.
		if(bean.is_all == 1){
			if(RuntimePermissionHelper.hasReadContactsPermission(getActivity())){
				requestInvite();
			}
		}
		reportOutCallSetting(bean,ringUserInfo);
		if(bean.is_video_fragment != 0){
			loadingLayout.setVisibility(View.VISIBLE);
			// prepareMergeVideo must run before mergeVideo, because it replaces the mergeVideo
			// field with the clip's url and cut bounds, which the merge then reads.
			prepareMergeVideo();
			mergeVideo(mergeVideo, new ExportCallback() {
				
				@Override
				public void onProgress(int percent) {
					Message msg = new Message();
					msg.what = 2;
					// Merging fills the first half of the bar: percent 60 shows "30%". The upload
					// then continues from 47 in uploadVideoAndSet.
					msg.obj = "视频设置中    " + (int)(percent/2.0f) + "%";		
					handler.sendMessage(msg);
				}
				
				@Override
				public void onError() {
					
				}
				
				@Override
				public void onFinish() {		
					// Completion is handed to the main thread. An empty videoOut stops here, with
					// no upload and no submission.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							mergeVideo.isComplete = true;
							if(!TextUtils.isEmpty(mergeVideo.videoOut)){
								uploadVideoAndSet(mergeVideo.videoOut,bean);
							}
							
						}
					});
				}
				
				@Override
				public void onCancel() {

				}

			});
		}else{
			// Without a clip nothing is uploaded, so the fragment file name and hash are sent
			// empty.
			submitSetRequest(bean, "","");
		}
	}
	
	private void reportPageLoad(){
		try {
			String isCut = null;
			String loginState = null;
			String isBindPhone = "未绑号";
			// Builds the page-load labels: cut state, login state, phone binding (checked only for
			// logged-in users) and first entry.
			if(videoShow.video_cut_end > 0){
				isCut = "有裁剪";
			}else{
				isCut = "无裁剪";
			}
			if(KGRingApplication.getMyApplication().isGuest()){
				loginState = "未登录";
			}else{
				loginState = "已登录";
			}
			if(!KGRingApplication.getMyApplication().isGuest()){
				User.UserInfo userInfo = KGRingApplication.getMyApplication().getUserData();
				if (userInfo != null && !TextUtils.isEmpty(userInfo.getPhoneNumber())) {
					isBindPhone = "已绑号";
				}else{
					isBindPhone = "未绑号";
				}
			}
			// First entry is reported as yes only when the stored boolean is true.
			boolean isFirstEnter = CommonPrefs.getBoolean(KGRingApplication.getContext(), PrefKeys.callVideoSettingPageFirtEnterKey);
			String firstEnter = "否";
			if(isFirstEnter){
				firstEnter = "是";
				CommonPrefs.saveBoolean(KGRingApplication.getContext(), PrefKeys.callVideoSettingPageFirtEnterKey, true);
			}
			EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.OUT_CALL_PAGE_SHOW).setState(isCut).setAttribute(loginState).setMode(isBindPhone).setOption(firstEnter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//去电事件相关的汇报
	private void reportOutCallSetting(OutCallHistoryBean bean,RingUserInfo ringUserInfo){
		try {
			// For a specific recipient, "friend of app" is yes when the recipient has a nickname,
			// and the ids are the user id and phone joined by ":". For everyone, both stay empty.
			String friendPhoneIds = "";
			String isFriendOfApp = "";
			if(bean.is_all == 0){
				if(!TextUtils.isEmpty(ringUserInfo.nickname)){
					isFriendOfApp = "是";
				}else{
					isFriendOfApp = "否";
				}
				friendPhoneIds = bean.out_call_user_id + ":" + bean.out_call_tel_num;

			}
			String radaType = "";
			String isCutted = "";
			if(bean.is_video_fragment != 0){
				isCutted = "是";
			}else{
				isCutted = "否";
			}
			String currentUrl = "";
			if(TextUtils.isEmpty(RingtoneGlobalPreferences.getInstance().getKugouId())){
				currentUrl = bean.user_id;
			}else{
				currentUrl = bean.user_id + ":" + RingtoneGlobalPreferences.getInstance().getKugouId();
			}
			// These fields are written onto videoShow, so they travel with the event payload
			// posted after a successful submission.
			videoShow.friendPhone = friendPhoneIds;
			videoShow.isFriendOfApp = isFriendOfApp;
			videoShow.isCutted = isCutted;
			// The target type is everyone, a contact with a phone, an app friend with only a user
			// id, or neither. submitSetRequest uses the same precedence for set_type.
			if(bean.is_all == 1){
				radaType = "所有人";
			}else{
				if(!TextUtils.isEmpty(bean.out_call_tel_num)){
					radaType = "指定人-通讯录";
				}else if(!TextUtils.isEmpty(bean.out_call_user_id)){
					radaType = "指定人-好友";
				}else{
					radaType = "指定人-异常";
				}
			}
			String uid = "";
			String kguid = "";
			if(videoShow != null && videoShow.account != null){
				uid = videoShow.account.getUser_id();
				kguid = videoShow.account.kugou_id;
				if (!StringUtils.isEmptyOrNull(kguid)) {
					kguid = AccountCodec.decodeAccount(kguid);
				}
			}
			EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.OUT_CALL_SET_CLICK).setSource(fromInfo).setResourceId(videoShow.video_id).setAttribute(uid + ":" + kguid).setOption(radaType).setState(isCutted).setDetail(isFriendOfApp).setExtra(friendPhoneIds));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	//申请读取通讯录接口
	private void requestInvite(){
		// Called only when read-contacts permission is already held.
		InviteFriendModel mInviteFriendModel = new InviteFriendModel(new InviteCallback());
		mInviteFriendModel.syncContactFriends(new int[]{1, -1});
	}
	
	
	/**
	 * 上传视频到服务器
	 * @param videoPath
	 * @param bean
	 */
	public void uploadVideoAndSet(String videoPath, final OutCallHistoryBean bean) {
		// Uploads the merged mp4, parses the result JSON into UploadInfo, and passes its
		// remoteName and serverHash to submitSetRequest. An empty result or a null parse ends
		// without submitting.
		new UploadManager(activity).uploadFileWithResult(videoPath, "mp4", new UploadManager.PublishListener() {

			@Override
			public void onSuccess(String result) {
				try {
					if (!TextUtils.isEmpty(result)) {
						final UploadInfo rets = JsonUtils.fromJson(result, UploadInfo.class);
						if (rets != null) {
							submitSetRequest(bean,rets.remoteName,rets.serverHash);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.post(new Runnable() {
							public void run() {

							}

						});
					}
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				// Timeout and connection failures get specific toasts. Anything else goes to
				// onError with no text and code 0, which ErrorHandler then maps.
				if(e!= null && e.getMessage() != null && e.toString().contains("java.net.SocketTimeoutException")){
					onError("网络超时，请重试哦~~",0);
				}else if(e!= null && e.getMessage()!= null &&e.getMessage().contains("Failed to connect to")){
					onError("网络异常，请稍后重试",0);
				}else{
					onError(null,0);
				}
				// Hides the overlay on the main thread, as onError already does.
				if (handler != null) {
					handler.post(new Runnable() {
						public void run() {
							loadingLayout.setVisibility(View.GONE);

						}

					});
				}
			}

			@Override
			public void onError(final String errorInfo, final int errorCode) {
				// Every upload error hides the overlay, shows either the text or the ErrorHandler
				// result, and records a failed-setting statistic.
				handler.post(new Runnable() {
					public void run() {
						loadingLayout.setVisibility(View.GONE);
						if (errorInfo != null) {
							ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(),
									errorInfo);
						} else {
							ErrorHandler.handleError(errorCode);
						}
						StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V455_setoutgoingvideo_click","设置失败");
					}
				});
			}

			@Override
			public void onProgress(int progress) {
				Message msg = new Message();
				msg.what = 2;
				// The upload fills the second half of the bar: progress 0 shows 47% and progress
				// 100 shows 97%, following the merge's range of 0 to 50%.
				msg.obj = "视频设置中    " + (47 + (int)(progress/2.0f)) + "%";		
				handler.sendMessage(msg);
			
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

			}
		});
	}
	

	
	public void prepareMergeVideo() {
		// Describes a trim of videoShow.url between video_cut_start and video_cut_end. videoOut is
		// read after the merge finishes, and key is used to delete the file after a successful
		// submission.
		mergeVideo = new MergeVideo();
		mergeVideo.videoPath = videoShow.url;
		mergeVideo.start = videoShow.video_cut_start;
		mergeVideo.end = videoShow.video_cut_end;
	}
	
	public void mergeVideo(MergeVideo mergeVideo,ExportCallback callback) {
		// Thin wrapper: results arrive only through the callback passed in.
		VideoMerger.mergeVideo( mergeVideo, callback);
	}
	
	private void submitSetRequest(final OutCallHistoryBean bean,String fileName,String serverHash){
		final Map<String, String> params = new HashMap<String, String>();
		// set_type 1 means everyone. 2 means a phone recipient, whose normalized number is encoded
		// with AccountCodec. 3 means an app user identified by user id. A record with neither
		// phone nor user id is rejected locally, before any request.
		if(bean.is_all == 1){
			params.put("set_type", "1");
		}else{
			if(!TextUtils.isEmpty(bean.out_call_tel_num)){
				params.put("set_type", "2");
				params.put("receiver", AccountCodec.encodeAccount(ImsiUtils.normalizePhone(bean.out_call_tel_num)));
			}else if(!TextUtils.isEmpty(bean.out_call_user_id)){
				params.put("set_type", "3");
				params.put("receiver", bean.out_call_user_id);
			}else{
				loadingLayout.setVisibility(View.GONE);
				ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(), "选择的用户信息错误");
				return;
			}
		}
		params.put("receiver_name", bean.out_call_user_name);
		params.put("video_id", videoShow.video_id);
		if(bean.is_video_fragment == 1){
			params.put("is_video_fragment", "1");
			params.put("video_fragment_hash", serverHash);
			params.put("video_fragment_filename", fileName);
		}else{
			params.put("is_video_fragment", "0");
		}
		// The timestamp is in seconds: 1,700,000,000,123 ms becomes "1700000000".
		params.put("dateline", String.valueOf(System.currentTimeMillis()/1000));
		// signParams receives the map with every other entry already in place, so a parameter
		// added below this line is not in the map at signing time.
		params.put("token", SignUtils.signParams(params));
		String url = RingUrls.ringShowVideoCallSettingAdd;
		loadingLayout.setVisibility(View.VISIBLE);
		// Posts the parameters as JSON to the outgoing-setting endpoint. The callback handles the
		// success code, server messages and transport failures.
		NetInit.enqueue(NetApi.postJson(url, params,new ComCallback() {
			
			@Override
			public void onResponse(String response) {
				try {
					loadingLayout.setVisibility(View.GONE);
					RingBackMusicRespone respone = (RingBackMusicRespone) HttpRequestHelper
							.fromJsonType(
									response,
									new TypeToken<RingBackMusicRespone<OutCallAddRet>>() {
									}
									.getType());
					// Only result code "000000" counts as success. Any other non-null response
					// shows its server message, and exceptions are printed and ignored.
					if (respone != null
							&& respone.getResCode().equals("000000")) {
						OutCallAddRet addRet = (OutCallAddRet) respone
								.getResponse();

						// Success event 112 carries videoShow, with the server's record id in
						// what.
						EventData eventData = new EventData(112);
						eventData.payload = videoShow;
						eventData.what = addRet.getRecord_id();
						EventHelper.postEvent(eventData);
						if(bean.is_all != 1){
							if(!TextUtils.isEmpty(bean.out_call_tel_num)){
								StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V455_setoutgoingvideo_specified","指定人有手机号");
							}else{
								StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V455_setoutgoingvideo_specified","指定人无手机号");
							}
						}
						StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V455_setoutgoingvideo_click","设置成功");
						// The out-call set-all flag is switched on only when the outgoing video is set
						// for everyone.
						if(bean.is_all == 1){
							RingtoneGlobalPreferences ringtoneGlobalPreferences = RingtoneGlobalPreferences
									.getInstance();
							ringtoneGlobalPreferences.setOutCallSetAll(true);
						}
						// After success, deletes the merged file and resets the music preview
						// before closing the activity.
						if (mergeVideo != null) {
							FileDeleter.deleteFile(MixPathUtil.resolvePath(mergeVideo.key));
						}
						MusicPreviewPlayer.getInstance().reset();
						activity.finish();
					}else if(respone != null){
						ToastUtil.showShortToast(activity,  respone.getResMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			
			@Override
			public void onFailure(final String errorInfo, final int errorCode) {
				// A transport failure hides the overlay, records the failure, and shows errorInfo
				// or lets ErrorHandler map the code.
				loadingLayout.setVisibility(View.GONE);
				StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V455_setoutgoingvideo_click","设置失败");
				if (errorInfo != null) {
					ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(),
							errorInfo);
				} else {
					ErrorHandler.handleError(errorCode);
				}
			
			}
		}));
	}
	
	private void checkRequiredPermissions() {
		// Stops the chain when the fragment has no activity, because each step shows a dialog in
		// it.
		if(getActivity() == null){
			return;
		}
		//第一步 获取写入通讯录权限
		
		if(!toAllPeople && !RuntimePermissionHelper.hasWriteContactsPermission(KGRingApplication.getMyApplication().getApplication())){
			// The step order is fixed. Each dialog's callback re-enters this method from the top,
			// so granted steps are skipped and the next missing one is requested. Setting
			// restartVshowPending makes setupVideo call KGRingApplication.reStartVshow once.
			restartVshowPending = true;
			RuntimePermissionHelper.showRationaleDialog(getActivity(), RuntimePermissionHelper.WRITE_CONTACTS_PERMISSIONS[0], "温馨提醒:<br/><br/>来电视频设置需要<font color='#00E284'><b>[修改联系人权限]</b></font><br/><br/>开启权限后动来电才能正常运作",	
					"不赋予相关权限，动来电无法正常设置来电视频", new Runnable() {
						@Override
						public void run() {
							checkRequiredPermissions();
						}
					}, null);
		}
		//第二步 获取读取联系人权限
		else if(!PermissionChecker.hasPermissions(KGRingApplication.getMyApplication().getApplication(), RuntimePermissionHelper.READ_CONTACTS_PERMISSIONS[0])){
			// Read-contacts is required for both everyone and specific targets, unlike
			// write-contacts above.
			restartVshowPending = true;
			RuntimePermissionHelper.showRationaleDialog(getActivity(), RuntimePermissionHelper.READ_CONTACTS_PERMISSIONS[0],"温馨提醒:<br/><br/>来电视频设置需要<font color='#00E284'><b>[读取联系人]</b></font>权限<br/><br/>开启权限后动来电才能正常运作",
					"不赋予相关权限，动来电无法正常设置来电视频",new Runnable(){
				@Override
				public void run() {
					checkRequiredPermissions();
				}
			},null);
		}
		else{
			//第三步 安卓8.0，满足条件情况下获取接听电话权限
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
				// On API 26 and up, the restart flag is set even when answer-calls is already
				// held. The dialog shows only while the permission is missing and the PhoneCallKey
				// config reads false.
				restartVshowPending = true;
				if(!PermissionChecker.hasPermissions(KGRingApplication.getMyApplication().getApplication(), "android.permission.ANSWER_PHONE_CALLS") && !FloatingPermissionConfig.getBoolean("PhoneCallKey", false)){
					FloatingPermissionConfig.getBoolean("PhoneCallKey",true);
					RuntimePermissionHelper.showRationaleDialog(getActivity(), "android.permission.ANSWER_PHONE_CALLS", "温馨提醒:<br/><br/>来电视频设置需要<font color='#00E284'><b>[电话]</b></font>权限<br/><br/>开启权限后动来电才能正常运作",
							"不赋予相关权限，动来电无法正常设置来电视频",new Runnable(){
						@Override
						public void run() {
							checkRequiredPermissions();
						}
					},null);
					// Returning here ends this pass. The dialog callback re-enters from step one.
					return;
				}
			}
			//第四步 获取拨打电话权限
			if(!PermissionChecker.hasPermissions(KGRingApplication.getMyApplication().getApplication(), RuntimePermissionHelper.CALL_PHONE_PERMISSIONS[0])){
				// Call-phone is checked after the answer-calls step, whether or not that step
				// applied.
				restartVshowPending = true;
				RuntimePermissionHelper.showRationaleDialog(getActivity(), RuntimePermissionHelper.CALL_PHONE_PERMISSIONS[0],"温馨提醒:<br/><br/>来电视频设置需要<font color='#00E284'><b>[拨打电话]</b></font>权限<br/><br/>开启权限后动来电才能正常运作",	
						"不赋予相关权限，动来电无法正常设置来电视频", new Runnable(){
					@Override
					public void run() {
						checkRequiredPermissions();
					}
				},null);
			}
			//第五步 获取通话记录权限
			else if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)&&(!PermissionChecker.hasPermissions(KGRingApplication.getMyApplication().getApplication(), "android.permission.READ_CALL_LOG"))){
				// Call-log is checked on API 16 and up. When every check passes, setupVideo runs.
				restartVshowPending = true;
				RuntimePermissionHelper.showRationaleDialog(getActivity(), "android.permission.READ_CALL_LOG","温馨提醒:<br/><br/>来电视频设置需要<font color='#00E284'><b>[读取通话记录]</b></font>权限<br/><br/>开启权限后动来电才能正常运作",	
						"不赋予相关权限，动来电无法正常设置来电视频", new Runnable(){
					@Override
					public void run() {
						checkRequiredPermissions();
					}
				},null);
			}else{
				setupVideo();
			}
		}
	}

	//显示来电效果弹窗
	private void showEffectDialog(){
		// Built once with effectItems. Positions 0 and 1 set ringtoneEnabled to true and false and
		// update the row text.
		if(effectDialog == null){
			effectDialog = new ChooseDialog(activity, "来电效果", effectItems, new ChooseDialog.OnChooseListener() {

				@Override
				public void onChoose(ChooseDialog.ChooseItem item, int position) {
					selectShowRightText.setText(item.name);
					switch (position) {
						case 0:
							ringtoneEnabled = true;
							break;
						case 1:
							ringtoneEnabled = false;
							break;
					}
				}
			});
		}
	}

	private void showPeopleDialog(String title){
		// The contacts-permission label is computed on every call, but the listener built on the
		// first call captures that first value, so later target reports reuse it.
		final String agree = RuntimePermissionHelper.hasReadContactsPermission(getActivity()) ? "是" : "否";//维度-是否授权通讯录
		if(contactSelectDialog == null){
			contactSelectDialog = new ChooseDialog(activity, title, peopleItems, new ChooseDialog.OnChooseListener() {
				
				@Override
				public void onChoose(ChooseDialog.ChooseItem item, int position) {
                    Intent intent;
					switch (position) {
						case 0:
							// Everyone hides the avatar and sets toAllPeople. On the outgoing page
							// it also reports the choice.
							outCallUserIcon.setVisibility(View.GONE);
							selectPeopleRightText.setText(item.name);
							toAllPeople = true;
							if(videoTarget == 1){
								EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.OUT_CALL_TARGET_SELECT).setState("所有人").setAttribute(agree));
							}
							break;
						case 1:
							if(videoTarget == 1){
								try {
									EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.OUT_CALL_TARGET_SELECT).setState("指定联系人").setAttribute(agree));
								} catch (Exception e) {
									e.printStackTrace();
								}
								// A guest gets the login dialog with pendingAction 1, which event
								// 20 turns into opening the outgoing picker.
								if(KGRingApplication.getMyApplication().isGuest()){
									pendingAction = 1;
									showLoginDialog();
								}else{
									updateOutCallUserView();
									intent = new Intent(getContext(), OutCallContactListActivity.class);
									startContactActivity(intent);
								}
							}else{
								// Shows the current contact count before the picker opens. Event
								// 71 updates it when the picker returns a non-empty list.
								selectPeopleRightText.setText("指定"+ contacts.size() +"人");
								intent = new Intent(getContext(), ContactListActivity.class);
								startContactActivity(intent);
							}
							break;
					}
				}
			});
		}
	}
	
	public void startContactActivity(Intent intent){
		// The picker gets from_type 2, the current videoShow and, when any are chosen, their
		// contact ids so it can preselect them.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from_type", 2);
		intent.putExtra("video_show", videoShow);
		int[] pickedContactIds = new int[contacts.size()];
		for (int i = 0; i < contacts.size(); i++) {
			pickedContactIds[i] = contacts.get(i).getContactID();
		}
		if(pickedContactIds.length > 0){
			intent.putExtra("select_contact", pickedContactIds);
		}
		this.getContext().startActivity(intent);
		// toAllPeople turns false as soon as a picker opens, before any contact is chosen.
		toAllPeople = false;
	}
	
	/**
	 * Shows the recipient's avatar and name, with other_name before nickname. Without a recipient,
	 * the icon is hidden and the text reads zero people.
	 */
	private void updateOutCallUserView(){
		if(ringUserInfo != null){
			outCallUserIcon.setVisibility(View.VISIBLE);
			ImageLoader.loadUserAvatar(ringUserInfo.image_url, outCallUserIcon);
			if(!TextUtils.isEmpty(ringUserInfo.other_name)){
				selectPeopleRightText.setText(ringUserInfo.other_name);
			}else{
				selectPeopleRightText.setText(ringUserInfo.nickname);
			}
		}else{
			outCallUserIcon.setVisibility(View.GONE);
			selectPeopleRightText.setText("指定0人");
		}
	}
	
	

	private void processVideoFile(File videoFile) {
		// Stops when the fragment is detached, since the download callback may arrive after the
		// page is gone.
		if(isDetached()){//页面已分离时不再处理
			return;
		}
		// Message 2 replaces the progress text with the processing label on the main thread.
		Message message = new Message();
		message.what = 2;
		message.obj = "视频设置中...";
		handler.sendMessage(message);
		File audioDir = new File(StoragePaths.audioDir);
		File ringDir = new File(StoragePaths.ringDir);
		
		if(!audioDir.exists()){
			audioDir.mkdirs();
		}
		if(!ringDir.exists()){
			ringDir.mkdirs();
		}
		// The base name drops only the last extension: "ring_42.v2.mp4" gives "ring_42.v2".
		String contentName = videoFile.getName();
		if(contentName.contains(".")){
			contentName = contentName.substring(0,contentName.lastIndexOf("."));
		}
		// Output names come from the base name. For "ring_42" they are audioDir + "ring_42.mp3"
		// (or "ring_42_.mp3" when jump_type is 2), ringDir + "ring_42.ring" and coverDir +
		// "ring_42.jpg".
		String audioPath = StoragePaths.audioDir + contentName + ".mp3";
		if(videoShow.jump_type == 2){
			audioPath = StoragePaths.audioDir + contentName + "_.mp3";
		}
		String ringPath = StoragePaths.ringDir + contentName + ".ring";
		coverPath = StoragePaths.coverDir + contentName + ".jpg";
		
		// From here on, videoShow.url is the file's absolute local path.
		ToolUtils.scanMediaFile(KGRingApplication.getMyApplication().getApplication(),  videoFile.getAbsolutePath());
		videoShow.url = videoFile.getAbsolutePath();
		
		// Looks up a stored record keyed by the .ring path to find a video that was already
		// processed.
		VideoShow show = VideoPathRepository.getInstance().getVideoShowByPath(ringPath);
		//如果当前视频已经被设置过，则直接切换
 		if(new File(audioPath).exists() && new File(ringPath).exists() && show != null){
 			// Reuse needs the audio file, the .ring file and the stored record. The stored record
 			// replaces videoShow, but the hash, content, network flag and current url are carried
 			// over from the previous object.
 			String hash = videoShow.video_hash;
 			String content = videoShow.content;
 			int isFromNet = videoShow.is_from_net;
			videoShow = show;
			videoShow.video_hash = hash;
			videoShow.url = videoFile.getAbsolutePath();
			videoShow.content = content;
			videoShow.is_from_net = isFromNet;
			saveVideoInfo(contentName,audioPath,ringPath);
		}else{
			// Otherwise the video is split into the .ring output and the audio file, and saving
			// happens only in onComplete.
			if(videoConverter == null){
				videoConverter = new CutAndWaveUtil();
			}
			final String finalContentName = contentName;
			final String finalAudioPath = audioPath;
			videoConverter.splitTracks(videoFile.getAbsolutePath(), ringPath, audioPath, new CutAndWaveUtil.CutListener() {
				
				@Override
				public void onProgress(int progress) {
				}

				@Override
				public void onError(int error) {
					// A split failure shows a toast, hides the overlay and reports code 01 to the
					// performance tracker.
					ToolUtils.showToast(getContext(), "视频设置失败");
					loadingLayout.setVisibility(View.GONE);
					ApmReporter.reportCustom(ApmEvent.videoRingPlay, "01", 1, true);
				}
				
				@Override
				public void onComplete() {
					// After a completed split, the audio file is saved as the ringtone and the
					// .ring file as the stored video path.
					saveVideoInfo(finalContentName,finalAudioPath,ringPath);
				}
			});
		}
	}
	/**
	 * Runs the ringtone and database work on workerHandler and ends with message 1. path is the
	 * ringtone audio file, and ringPath becomes videoShow.videoPath in the two-argument
	 * saveVideoInfo.
	 */
	private void saveVideoInfo(final String content,final String path,final String ringPath){
		if(isDetached()){//页面已分离时不再处理
			return;
		}
		// Ringtone and database writes run on workerHandler, off the main thread. The result comes
		// back as message 1 on handler, and onMessage handles it on the main thread, where
		// the UI work and finish() happen.
		workerHandler.post(new Runnable() {
			@Override
			public void run() {
				Ringtone ringtone = new Ringtone();
				if(TextUtils.isEmpty(videoShow.ring_id)){
					// A missing ring id is generated from the current time with the field's
					// 14-digit "yyyyMMddHHmmss" pattern.
					videoShow.ring_id = dateFormat.format(System.currentTimeMillis());
				}
				// Content falls back to the given name, which is the file's base name for
				// processed files.
				if(TextUtils.isEmpty(videoShow.content)){
					videoShow.content = content;
				}
				// For jump_type 2, the ringtone file is videoShow.ringPath instead of the path
				// argument.
				if(videoShow.jump_type == 2){
					ringtone.setFilePath(videoShow.ringPath);
				}else{
					ringtone.setFilePath(path);
				}
				// Marks the video as local, which is the case saveCoverImage checks for local
				// cover extraction.
				videoShow.local = 1;
				ringtone.setId(videoShow.ring_id);
			    ringtone.setFilePath(ringtone.getFilePath());
				ringtone.setSong(videoShow.content);
				ringtone.setCall(true);
				ringtone.sty = "视频";
				// The ringtone is applied and the records saved before message 1 is sent, so the
				// main thread sees the finished data.
				setAsRingtone(ringtone);
				saveVideoInfo(ringPath,ringtone.getFilePath());
				handler.sendEmptyMessage(1);
			}
		});
		
	
	}
	
	private void saveCoverImage(){
		try {
			// A local video gets its cover by loading videoShow.videoPath as a bitmap through
			// Glide and saving it as a JPEG, only when the cover file is missing. Otherwise the
			// remembered remote cover is downloaded to coverPath.
			if(videoShow.local == 1 && !TextUtils.isEmpty(coverPath) && videoShow.videoPath != null){
				if (!new File(coverPath).exists()) {
					SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
							ImageUtils.saveBitmap(resource, coverPath, Bitmap.CompressFormat.JPEG);
						}
					};
					Glide.with(KGRingApplication.getMyApplication().getApplication()).asBitmap().load(Uri.fromFile(new File(videoShow.videoPath))).into(target);
				}
			}else if(!TextUtils.isEmpty(originalCoverUrl) && coverPath != null){
				// A download failure is only logged.
				new DownloadManager(new DownloadDataSource(), Logger.isEnabled()).download(originalCoverUrl, coverPath, new DownloadCallback(){
					@Override
					public void onError(DownloadInfo info, int errorType) {
						super.onError(info, errorType);
						Log.e("ss", "出错原因： " + info.toString() + " errorType=" + errorType);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 主线程接收消息，完成通知更新UI
	 */
	@Override
	protected void onMessage(Message msg) {
		// what 1 means setting finished, 2 carries progress text in obj, and 3 carries toast text
		// in obj.
		switch (msg.what){
			case 1:
				// Cover saving, reports and events run before finish so they use the final
				// videoShow. finish is skipped when activity is null.
				saveCoverImage();
				reportSetSuccess();
				notifyVideoSettingDone();
				progressText.setText("视频设置完成");
				ApmReporter.reportWithInt(ApmEvent.videoRingPlay, 1);
				if(activity != null){
					activity.finish();
				}
				break;
			case 2:
				if(msg.obj != null){
					String text = (String)msg.obj;
					progressText.setText(text);
				}
				break;
			case 3:
				if(msg.obj != null){
					ToolUtils.showToast(getContext(), msg.obj.toString());
				}
				break;
		}
	}
	
	

	
	
	private void saveVideoInfo(String videoPath,String ringtonePath){
		// Must run before cover_url is replaced, so that the remote URL survives for
		// saveCoverImage.
		originalCoverUrl = videoShow.cover_url;
		videoShow.videoPath = videoPath;
		if(!TextUtils.isEmpty(coverPath)){
			videoShow.cover_url = coverPath;
		}
		// For everyone, all previously used videos are cleared, this one is saved with isUse 1,
		// and its name is stored under "video_name".
		if(toAllPeople){
			videoShow.isUse = 1;
			VideoPathRepository.getInstance().clearUsedVideos();
			VideoPathRepository.getInstance().saveVideoShow(videoShow);
			CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication(),"video_name", videoShow.content);
		}else{
			// For specific contacts, one record is written per selected contact, each with video
			// path, id, name, author, cover and ringtone path. An empty contacts list writes
			// nothing.
			for(int i=0;i<contacts.size();i++){
				RingtoneContact contact = RingtoneContact.ContactEntityConvert(contacts.get(i));
				contact.ringtone_path = ringtonePath;
				// Without a ringtone, the record gets the default-ringtone name and an empty path.
				if(!ringtoneEnabled){
					contact.ringtone_name = "默认铃声";
					contact.ringtone_path = "";
				}
				contact.video_path = videoPath;
				contact.video_id = videoShow.video_id;
				contact.video_name = videoShow.content;
				contact.video_author = videoShow.white_nickname;
				contact.video_cover = videoShow.cover_url;
				if(videoShow.account != null){
					contact.video_author_id = videoShow.account.getUser_id();
					contact.video_author_kugou_id = videoShow.account.kugou_id;
				}
				ContactRepository.getInstance().saveContact(contact);
			}
			
		}
	}

	/**
	 * Does nothing when ringtoneEnabled is false. Otherwise an existing non-empty file is applied
	 * either as the default call ringtone or per contact. A missing or empty file sends message 3,
	 * a toast saying the current ringtone is kept.
	 */
	private void setAsRingtone(final Ringtone ringtoneEntity){
		File newFile = null;
		if(ringtoneEntity.getFilePath() != null){
			newFile = new File(ringtoneEntity.getFilePath());
		}
		if(ringtoneEnabled){
			if(newFile != null && newFile.exists() && newFile.length() != 0){
				// For everyone, the file becomes the default call ringtone and is also stored in
				// RingtonePrefs.
				if(toAllPeople){
					DefaultRingtoneSetter.setCall(getContext(), ringtoneEntity);
					RingtonePrefs.saveCallRingtone(getContext(), ringtoneEntity);
				}else{
					File localFile = new File(ringtoneEntity.getFilePath());
					if (localFile.exists()) {
						// Per contact, the file needs a ringtone Uri. A null Uri skips every
						// contact and sends a failure toast.
						Uri newUri = DefaultRingtoneSetter.getRingtoneUri(getContext(), ringtoneEntity);
						// 没得到Uri时提示设置失败
						if(newUri == null){
							Message msg = new Message();
							msg.obj = "联系人来电铃声设置失败，请稍后尝试";
							msg.what = 3;
							handler.sendMessage(msg);
						}else{
							String urlString = newUri.toString();
							for (int i = 0; i < contacts.size(); i++) {
								ContactEntity entity = contacts.get(i);
								ContentValues values = new ContentValues();
								// Contacts flagged by isRingIsPath get the absolute file path as
								// custom_ringtone; the others get the Uri string.
								if( entity.isRingIsPath()){
									values.put("custom_ringtone", localFile.getAbsolutePath());
								}else{
									values.put("custom_ringtone", urlString);
								}
								values.put("_id", entity.getContactID());
								// Each contact update has its own try/catch, so one failure does
								// not stop the rest. Successes are counted per contact.
								try {
									activity.getContentResolver().update(entity.getContactUri(), values, null, null);
									StatisticsUtil.onEventWithValue(activity,"settingsuccess", "来电");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}else{
				Message msg = new Message();
				msg.obj = "该视频未检测到声音，将为你保留原有铃声";
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Posts event 72 and then event 73, both carrying videoShow, sets "video_open" to true, and
	 * adds event 98 only for merged videos.
	 */
	private void notifyVideoSettingDone(){
		final EventData itemEvent = new EventData(72);
		itemEvent.payload = videoShow;
		EventHelper.postEvent(itemEvent);
		CommonPrefs.saveBoolean(KGRingApplication.getMyApplication().getApplication(),"video_open", true);
		EventData event = new EventData(73);
		event.payload = videoShow;
		EventHelper.postEvent(event);
		if(hasMergeData){
			EventHelper.postEvent(new EventData(98));
		}
	}
	
	//汇报 视频设置成功
	private void reportSetSuccess(){
		// The account ids stay empty strings if the account is missing or decoding throws.
		String id = "";
		String encrypted_user_id = "";
		String brandType = "";
		try {
       		if(videoShow.account != null){
       			id = videoShow.account.getUser_id();
				encrypted_user_id = videoShow.account.kugou_id;
				if (!StringUtils.isEmptyOrNull(encrypted_user_id)) {
					encrypted_user_id = AccountCodec.decodeAccount(encrypted_user_id);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The mode is target:effect. For example, everyone with a ringtone gives "1:3", and
		// specific contacts without a ringtone give "2:4".
		String targetId =  toAllPeople ? "1" : "2";
		String effectId = ringtoneEnabled ? "3" : "4";
		brandType = targetId + ":" + effectId;
		// The one-key success report is sent only when the permission dialog's dismiss listener
		// set permissionGranted.
		if(permissionGranted){
			EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.ONE_KEY_PERMISSION_SET_SUCCESS).setResourceId(videoShow.video_id).
					setAttribute(id + ":" + encrypted_user_id).setMode(brandType).setSource(PermissionHelper.getSource()));
		}
		EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.VIDEO_SET_SUCCESS).setSource(fromInfo).setResourceId(videoShow.video_id).
				setAttribute(id + ":" + encrypted_user_id).setMode(brandType).setOption(locationLabel).setExtra(videoShow.getRecommendInfo()));
		// The server-side set report is sent only for ids that VideoConstant.isVideoIdCanUse
		// accepts.
		if(VideoConstant.isVideoIdCanUse(videoShow)){
			videoApi.reportVideoSet(videoShow.video_id, null, new HttpError());
		}
		//指定联系人
		if(!toAllPeople){
			// An extra contact-ringtone success report is sent only in specific-contact mode.
			EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CONTACT_RING_SET_SUCCESS).setPosition("指定联系人").setResourceId(videoShow.video_id).setSource("独立端单曲铃声").setAction("设铃声").setResourceType("视频").setName(videoShow.content));
		}
		
		StatisticsUtil.onEventWithValue(getContext(),"V430_videoring_set_success", String.valueOf(dateFormat));
		String setTarget = toAllPeople ? "所有人" : "指定联系人";
		String setEffect = ringtoneEnabled ? "视频铃声" : "视频不含铃声";
		String value = setTarget + ":" + setEffect;
		StatisticsUtil.onEventWithValue(getContext(),"V430_videoring_set_effect", value);
	}
	
	
	/**
	 * Reports a photo merge with ring id, filter code (or the none label), duration in seconds,
	 * photo count, audio range and scroll direction (scrollType 1 gives the vertical label,
	 * anything else horizontal).
	 */
	public void reportPhotoMerge(TrackEvent event) {
		String uid = "";
		String duration = "";
		if(mergePhoto != null){
			uid = mergePhoto.ringId ;
			if(mergePhoto.audioSource != null){
				int totalDuration  = ToolUtils.getAudioDuration(mergePhoto.audioSource.path);
				// With a start offset, the end is the audio length when that is shorter than the
				// merge duration, otherwise start plus duration. Without an offset, the range
				// covers the whole audio.
				if(mergePhoto.audioSource.start > 0){
					long endTime = 0;
					if(totalDuration < mergePhoto.duration){
						endTime = totalDuration;
					}else{
						endTime = (int) (mergePhoto.audioSource.start + mergePhoto.duration);
					}
					duration = DateUtil.formatDuration(mergePhoto.audioSource.start) + "-" + DateUtil.formatDuration((int)(endTime/1000));
				}else{
					duration = DateUtil.formatDuration(0) + "-" + DateUtil.formatDuration(totalDuration);
				}
			}
			// An absent filter or an empty mCode is reported as the none label.
			String filterName = "无";
			if(mergePhoto.filterInfo != null){
				filterName = TextUtils.isEmpty(mergePhoto.filterInfo.mCode) ? "无" : mergePhoto.filterInfo.mCode;
			} 
			
			EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), event).setAttribute(uid).setMode(filterName).setResourceId("1").
					setDetail(mergePhoto.duration/1000 + "秒").setCount("" + mergePhoto.photoPaths.size()).setOption(duration).setExtra(mergePhoto.scrollType == 1 ? "上下":"左右"));
		}
	}
	
	/**
	 * Reports a video merge. size and totalDuration both read the clip's length. size / 1000 is
	 * reported as seconds, so 15000 becomes "15秒".
	 */
	public void reportVideoMerge(TrackEvent event) {
		String uid = "";
		String duration = "";
		if(mergeVideo != null){
			int size  = ToolUtils.getAudioDuration(mergeVideo.videoPath);
			if(mergeVideo.audio != null){
				uid = mergeVideo.audio.getRingId();
			}
			int totalDuration  = ToolUtils.getAudioDuration(mergeVideo.videoPath);
			if(mergeVideo.audio != null){
				// With start 5000 and size 15000, the range runs from formatDuration(5) to
				// formatDuration(20). Without an offset, it spans 0 to the audio file's length in
				// seconds.
				if(mergeVideo.audio.getStartTime() > 0){
					duration = DateUtil.formatDuration(mergeVideo.audio.getStartTime()/1000) + "-" + DateUtil.formatDuration((mergeVideo.audio.getStartTime() + size)/1000);
				}else{
					int mp3Duration = ToolUtils.getAudioDuration(mergeVideo.audio.getFilePath());
					duration = DateUtil.formatDuration(0) + "-" + DateUtil.formatDuration(mp3Duration/1000);
				}
			}
			String filterName = "无";
			if(mergeVideo.filter != null){
				filterName = TextUtils.isEmpty(mergeVideo.filter.mCode) ? "无" : mergeVideo.filter.mCode;
			}
			//size为视频合成时长
			EventReporter.getInstance().report(new ReportEvent(activity, event).setAttribute(uid).setMode(filterName).setResourceId("0").setDetail(size/1000 + "秒").setOption(duration));
		}
	}

	/**
	 * Runs on the main thread and handles picker results and login changes by event value.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
   public void onEventMainThread(EventData msg){
       switch(msg.value){
       case 71://联系人选择结束
       		List<ContactEntity> list = (List<ContactEntity>)msg.payload;
	       	// A null or empty list keeps the previous selection and count text.
	       	if(list != null && list.size() > 0){
	       		contacts = list;
	       		selectPeopleRightText.setText("指定"+ contacts.size() +"人");
	       	}
       		break;
       case 103://指定好友选择结束
    	   RingUserInfo userInfo = (RingUserInfo)msg.payload;
    	   // A chosen friend switches to specific mode. A null result only hides the avatar and
    	   // keeps the previous ringUserInfo.
    	   if(userInfo != null){
    		   outCallUserIcon.setVisibility(View.VISIBLE);
    		   ImageLoader.loadUserAvatar(userInfo.image_url, outCallUserIcon);
    		   ringUserInfo = userInfo;
    		   toAllPeople = false;
    		   if(!TextUtils.isEmpty(userInfo.other_name)){
    			   selectPeopleRightText.setText(userInfo.other_name);
    		   }else{
    			   selectPeopleRightText.setText(userInfo.nickname);
    		   }
    	   }else{
    		   outCallUserIcon.setVisibility(View.GONE);
    	   }

    	   break;
       case 20://登录状态变化，继续之前的操作
    	   // Resumes only the action recorded before login. 2 repeats the submission checks, doing
    	   // nothing without a recipient and opening phone binding if still unbound. 1 opens the
    	   // outgoing picker.
    	   if(pendingAction == 2){
    		   
    		   if(!toAllPeople && (ringUserInfo == null || (ringUserInfo != null && TextUtils.isEmpty(ringUserInfo.other_id) && TextUtils.isEmpty(ringUserInfo.user_id)))){
   					
   				}else{
   					User.UserInfo loginUser = KGRingApplication.getMyApplication().getUserData();
   					if(loginUser != null && !TextUtils.isEmpty(loginUser.phone)){
   						submitOutCallSetting(toAllPeople,ringUserInfo);
   					}else{
   						PageNavigator.openCheckPageForLogin(activity,"去电视频",false);
   					}
   				}
    	   }else if(pendingAction == 1){
    		   updateOutCallUserView();
    		   Intent intent = new Intent(getContext(), OutCallContactListActivity.class);
    		   startContactActivity(intent);
    	   }
       }
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in onCreateView.
		EventHelper.unregister(this);
	}
	
	@Override
	public void onDestroy(){
		try {
			// Open dialogs are dismissed and the converter is released if it was created.
			// Exceptions are printed so that super.onDestroy still runs.
			if(contactSelectDialog != null && contactSelectDialog.isShowing()){
				contactSelectDialog.dismiss();
				contactSelectDialog = null;
			}
			if(effectDialog != null && effectDialog.isShowing()){
				effectDialog.dismiss();
				effectDialog = null;
			}
			if(videoConverter != null){
				videoConverter.release();
			}
			if(contactAlertDialog != null && contactAlertDialog.isShowing()){
				contactAlertDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Must be called before the view is created for the preview to receive the data. It also
	 * enables the merge wait in onClick and event 98.
	 */
	public void setMergeData(int type,VideoPhoto videoPhoto,MergeVideo mergeVideo){
		hasMergeData = true;
		mergeType = type;
		this.mergePhoto = videoPhoto;
		this.mergeVideo = mergeVideo;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Of this fragment's selection state, only this flag is saved across recreation.
		outState.putBoolean("HAS_PERMISSION_CONFIRM", permissionConfirmed);
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if(savedInstanceState != null){
			if(savedInstanceState.getBoolean("HAS_PERMISSION_CONFIRM", false)){
				// On restore with the flag set, the no-result permission activity is started.
				// Confirm also stores BackStageCommonKey as true. Both outcomes resume setupVideo
				// and clear the flag.
				NoResultPermissionRequestActivity.start(activity,new NoResultPermissionRequestActivity.RequestCallback() {
					@Override
					public void onConfirm() {
						FloatingPermissionConfig.putBoolean("BackStageCommonKey",true);
						setupVideo();
						permissionConfirmed = false;
					}
		
					@Override
					public void onCancel() {
						setupVideo();
						permissionConfirmed = false;
					}
				},"后台弹出界面");
			}
		}
	}

	Dialog loginDialog;
	Dialog bindPhoneDialog;
	Dialog contactAlertDialog;
	/**
	 * Shared by the three dialogs: -1 means dismissed some other way, 1 the negative button
	 * (onFinish), 2 the positive button (onStart). Each show resets it.
	 */
	int dialogResult = -1;

	public void showContactAlert(){
		dialogResult = -1;
		if(contactAlertDialog == null){
			// Built once and reused. The positive button opens the app settings, where the user
			// can turn off contacts permission.
			contactAlertDialog = DialogFactory.createCommonBuilder()
					.setMessage("此功能使用了系统的通讯录权限，关闭权限后可能导致无法正常使用")
					.setPositiveButton("去关闭")
					.setNegativeButton("知道了")
					.setCancelable(true).setContentRes(R.color.first_tab_recommed_text_color)
					.setWidth(ScreenUtils.dpToPx(KGRingApplication.getMyApplication().getApplication(),260f))
					.setCallback(new DialogCallback() {
						@Override
						public void onFinish() {
							dialogResult = 1;
						}

						@Override
						public void onStart() {
							dialogResult = 2;
							RuntimePermissionHelper.openAppSettings(activity);
						}
					}).createDialog(activity);
			// On dismiss, reports which button closed the dialog, read from dialogResult.
			contactAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					String agree = "";
					if(dialogResult == -1){
						agree = "其他";
					}else if(dialogResult == 1){
						agree = "知道了";
					}else if(dialogResult == 2){
						agree = "去关闭";
					}
					EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CONTACT_ALERT_DISMISS).setState(agree));
					StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(),"V452_contact_closealert",agree);
				}
			});
		}
		// The show reports are sent only when the dialog was not already visible.
		if(contactAlertDialog != null && ! contactAlertDialog.isShowing()){
			contactAlertDialog.show();
			EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CONTACT_ALERT_SHOW).setSource("来电视频设置"));
			StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(),"V452_contact_showalert","来电视频设置");
			
		}
	}


	public void updateContactTip(){
		if(contactTipView != null){
			// The contacts-permission tip shows only while read-contacts is granted. onResume
			// refreshes it when the user returns, for example from settings.
			if(RuntimePermissionHelper.hasReadContactsPermission(getActivity())){
				contactTipView.setVisibility(View.VISIBLE);
			}else{
				contactTipView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateContactTip();
	}
	
	/**
	 * Login gate for the outgoing setting. Continue sets outgoing call mode and opens the login
	 * page, and event 20 later resumes pendingAction.
	 */
	public void showLoginDialog(){
		dialogResult = -1;
		String isCutStr = "";
		if(videoShow.video_cut_end < 1){
			isCutStr = "否";
		}else{
			isCutStr = "是";
		}
		
		if(loginDialog == null){
			loginDialog = DialogFactory.createCommonBuilder().setMessage("为确保去电视频设置成功，需要先登录或注册动来电账号哦").setPositiveButton("我再想想")
					.setNegativeButton("继续").setCancelable(true).setContentRes(R.color.first_tab_recommed_text_color)
					.setWidth(CommonUtils.dpToPxInt(activity, 260f)).setCallback(new DialogCallback() {
						@Override
						public void onFinish() {
							dialogResult = 1;
							EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOGIN_DIALOG_CONTINUE).setSource(fromInfo));
							CallMode.setOutgoingMode();
							PageNavigator.openCheckPage(activity, 0, false, false);
						}

						@Override
						public void onStart() {
							dialogResult = 2;
						}
					}).createDialog(activity);
			// The cut label is captured once, when the dialog is built. Later dismiss reports
			// reuse that first value, while the show report uses the current one.
			final String isCutCpy = isCutStr;
			loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					String agree = "";
					if(dialogResult == -1){
						agree = "其他";
					}else if(dialogResult == 1){
						agree = "继续";
					}else if(dialogResult == 2){
						agree = "我再想想";
					}
					EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOGIN_DIALOG_DISMISS).setState(isCutCpy).setAttribute(agree).setSource(fromInfo));
				}
			});
		}
		if(loginDialog != null && !loginDialog.isShowing()){
			loginDialog.show();
			EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOGIN_DIALOG_SHOW).setState(isCutStr).setSource(fromInfo));
			
		}
	}
	
	public void showBindPhoneDialog(){
		dialogResult = -1;
		String isCutStr = "";
		if(videoShow.video_cut_end < 1){
			isCutStr = "否";
		}else{
			isCutStr = "是";
		}
		
		if(bindPhoneDialog == null){
			bindPhoneDialog = DialogFactory.createCommonBuilder().setMessage("为确保去电视频设置成功，需要先绑定手机号哦").setPositiveButton("我再想想")
					.setNegativeButton("继续").setCancelable(true).setContentRes(R.color.first_tab_recommed_text_color)
					.setWidth(CommonUtils.dpToPxInt(activity, 260f)).setCallback(new DialogCallback() {
						@Override
						public void onFinish() {
							dialogResult = 1;
							// Continue opens the check page to bind a phone. Event 20 then resumes
							// the submission through pendingAction 2.
							PageNavigator.openCheckPageForLogin(activity, "去电视频",false);
						}

						@Override
						public void onStart() {
							dialogResult = 2;
						}
					}).createDialog(activity);
			// As in showLoginDialog, the cut label in the dismiss report is the one computed when
			// the dialog was first built.
			final String isCutCpy = isCutStr;
			bindPhoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					String agree = "";
					if(dialogResult == -1){
						agree = "其他";
					}else if(dialogResult == 1){
						agree = "继续";
					}else if(dialogResult == 2){
						agree = "我再想想";
					}
					EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.BIND_PHONE_DIALOG_DISMISS).setAttribute(agree).setState(isCutCpy).setSource(fromInfo));
				}
			});
		}
		if(bindPhoneDialog != null && !bindPhoneDialog.isShowing()){
			bindPhoneDialog.show();
			EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.BIND_PHONE_DIALOG_SHOW).setState(isCutStr).setSource(fromInfo));
			
		}
	}

}
