/*
 * Builds the HTTP addresses the app calls. A lazily created singleton returns feature URLs, and a
 * long run of static constants holds fixed endpoint URLs. Each URL is a host picked by one of the
 * base-URL helpers plus a path. The helpers choose a test or production host from
 * Logger.isEnabled() and the int stored under env_mode, and they write that int into the shared
 * Logger.logLevel. Instance getters ask for the host on every call, so they follow later env_mode
 * changes. The static constants are computed once, at class initialization, and keep the host
 * chosen then.
 */
package com.zaltatro.framework.component.api;

import android.content.Context;

import com.zaltatro.android.movecall.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.app.MultiProcessApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.CommonPrefs;

/**
 * Path segments for the instance getters come from getString, inherited from BasePreference,
 * called with a preference key and a string-resource text as the fallback argument; the name given
 * to the constructor selects the store.
 */
public class RingUrls extends BasePreference
{
	/**
	 * Assigned only inside getPrefs and never cleared, so the first Context and store name it was
	 * built with stay for the rest of the process.
	 */
	private static RingUrls instance;
	/**
	 * Used only to read the default path strings from resources. getPrefs hands in the object
	 * returned by getApplication(), which keeps the long-lived singleton independent of any
	 * screen's lifetime.
	 */
	private Context context;
	
	/**
	 * Public, so code can still build an instance over another store name beside the shared one;
	 * such an instance builds URLs the same way but reads its paths from its own store.
	 */
	public RingUrls(Context context, String name)
	{
	    super(context, name);
	    this.context = context;
	}
	  
	/**
	 * Synchronized on the class, so two threads making the first call at once still create only
	 * one instance. The store name is the package name with "url" appended; for a package a.b the
	 * name is a.burl.
	 */
	public static synchronized RingUrls getPrefs()
	{
	    if (instance == null)
	    {
	      Context application = KGRingApplication.getMyApplication().getApplication();
	      String prefsName = application.getPackageName() + "url";
	      instance = new RingUrls(application, prefsName);
	    }
	    return instance;
	}
	  
	/**
	 * The host is chosen afresh on each call. With logging off the result is the production host
	 * and env_mode is not read. With logging on, env_mode 0 or no stored value (the default is 0)
	 * gives the test host, 1 gives the production host, and any other number, e.g. 2 or -1, falls
	 * back to the test host.
	 */
	public static String getBaseUrl()
	{
		String url;
		// When enabled, the server is chosen by the stored env_mode setting
		if (Logger.isEnabled()) {
			KGRingApplication.getInstance();
			// This overwrites the shared Logger.logLevel with env_mode on every call. Any other
			// reader of logLevel therefore sees the value read most recently here, including the
			// reads made while the static fields below are initialized.
			Logger.logLevel = CommonPrefs.getIntOrDefault(MultiProcessApplication
					.getContext(), "env_mode", 0);
			if (Logger.logLevel == 0) {
				url = "http://apitest.ring.example";
			} else {
				if (Logger.logLevel == 1) {
					url = "http://api.ring.example";
				} else {
					url = "http://apitest.ring.example";
				}
			}
		} else {
			// When logging is disabled, Logger.logLevel is left untouched.
			url = "http://api.ring.example";
		}
		return url;

	}
  
    /**
     * Each getter calls getBaseUrl again instead of caching the host, so a changed env_mode
     * affects the next URL built. The host carries no trailing slash and plain concatenation adds
     * none, so each path, stored or from resources, must begin with "/".
     */
    public String getAllSearchUrl()
    {
    	String baseUrl = getBaseUrl();
    	// The key names the stored path override; the resource text is only the value handed over
    	// as the fallback.
    	String path = getString("classify_Search", context.getString(R.string.all_search_url));
    	return baseUrl + path;
    }
  	
  	/**
  	 * Same shape as the other getters: fresh host plus the path for this feature, with the
  	 * classify-search resource as fallback.
  	 */
  	public String getClassifySearchUrl()
  	{
  	  String baseUrl = getBaseUrl();
  	  String path = getString("classify_Search", context.getString(R.string.classify_search_url));
  	  return baseUrl + path;
  	}
  	
	/**
	 * With no value under allsongs_search, the result is the current host followed by the resource
	 * path.
	 */
	public String getAllSongsSearchUrl(){
		String baseUrl = getBaseUrl();
		String path = getString("allsongs_search", context.getString(R.string.classify_allsongs_search_url));
		return baseUrl+path;
	}
	
	/**
	 * The play address follows env_mode like the other getters; only the path comes from a stored
	 * value or the ringtone-play resource.
	 */
	public String getRingtonePlayUrl(){
		String baseUrl = getBaseUrl();
		String path = getString("ringtone_play", context.getString(R.string.ringtone_play_url));
		return baseUrl+path;
	}
	
	/**
	 * Unlike the other getters, the host here depends on Logger.isVerbose(), not on env_mode, and
	 * the path is fixed rather than read from getString. Changing env_mode never moves this URL.
	 * The null start value is always replaced by one of the two branches.
	 */
	public String getCheckUrl(){
		String url = null;

		if(Logger.isVerbose()){
			url = "http://applinktest.example/check/28/";
		}else{
			url = "http://applink.example/check/28/";
		}
		return url;
	}
	
	/**
	 * The result is the base host plus the slot_content value, whose fallback is the slot_content
	 * resource.
	 */
	public String getSlotContentUrl(){
		String baseUrl = getBaseUrl();
		String url = getString("slot_content", context.getString(R.string.slot_content));
		return baseUrl+url;
	}
	
	/**
	 * Built like the others; the fallback path is the singer_home_page resource.
	 */
	public String getSingerHomePageUrl(){
		String baseUrl = getBaseUrl();
		String url = getString("singer_home_page", context.getString(R.string.singer_home_page));
		return baseUrl+url;
	}

	/**
	 * The color-ringtone getters from here on share one pattern: current host plus a path from the
	 * named key, falling back to the resource named beside it.
	 */
	public String getColorRingtoneUrl() {
		String baseUrl = getBaseUrl();
		String path = getString("color_ringtone",
				context.getString(R.string.color_ringtone_url));
		return baseUrl + path;
	}
	
	public String getDeleteColorRingtoneUrl() {
		String baseUrl = getBaseUrl();
		String path = getString("color_ringtone",
				context.getString(R.string.delete_ringtone_url));
		return baseUrl + path;
	}

	public String getColorRingtoneSearchUrl() {
		String baseUrl = getBaseUrl();
		String path = getString("color_ringtone_search",
				context.getString(R.string.color_ringtone_search_url));
		return baseUrl + path;
	}

	public String getSearchKeywordsUrl() {
		String baseUrl = getBaseUrl();
		String path = getString("color_ringtone_search",
				context.getString(R.string.search_keywords_url));
		return baseUrl + path;
	}

	/**
	 * The set and query getters use separate keys, set_default_color_ringtone and
	 * get_default_color_ringtone, so their paths can be stored independently.
	 */
	public String getSetDefaultColorRingtoneUrl() {
		String baseUrl = getBaseUrl();
		String path = getString("set_default_color_ringtone",
				context.getString(R.string.set_default_color_ringtone_url));
		return baseUrl + path;
	}

	public String getDefaultColorRingtoneUrl() {
		String baseUrl = getBaseUrl();
		String path = getString("get_default_color_ringtone",
				context.getString(R.string.query_default_color_ringtone_url));
		return baseUrl + path;
	}

	public String getAllColorRingtoneUrl() {
		String baseUrl = getBaseUrl();
		String path = getString("get_all_color_ringtone",
				context.getString(R.string.query_order_all_color_ringtone_url));
		return baseUrl + path;
	}
	
	/**
	 * The fallback comes from the is_menber_color_ringtone_url resource, whose spelling must be
	 * kept to match the resource name.
	 */
	public String getMemberColorRingtoneUrl() {
		String baseUrl = getBaseUrl();
		String path = getString("is_member_color_ringtone",
				context.getString(R.string.is_menber_color_ringtone_url));
		return baseUrl + path;
	}
	
	public String getOpenMemberColorRingtoneUrl() {
		String baseUrl = getBaseUrl();
		String path = getString("open_member_color_ringtone",
				context.getString(R.string.open_member_color_ringtone_url));
		return baseUrl + path;
	}
	
	/**
	 * Makes the same choice as getBaseUrl from logging and env_mode; only the production host
	 * differs. In test mode the ringop paths go to the same test host as the main paths. Example:
	 * logging on with env_mode 1 gives the ringop production host, while env_mode 0 gives the
	 * shared test host. It also overwrites Logger.logLevel.
	 */
	private static String getRingOpBaseUrl() 
	{
		String url;
		  
		if (Logger.isEnabled()) {
			KGRingApplication.getInstance();
			Logger.logLevel = CommonPrefs.getIntOrDefault(MultiProcessApplication
					.getContext(), "env_mode", 0);
			if (Logger.logLevel == 0) {
				url = "http://apitest.ring.example";
			} else {
			    if (Logger.logLevel == 1) {
			    	url = "http://api.ringop.example";
			    } else {
			    	url = "http://apitest.ring.example";
			    }
			}
		} else {
			url = "http://api.ringop.example";
		}
		    
		return url;
	}
	  
	/**
	 * Makes the same decision as getBaseUrl with the same hosts; the static constants use this
	 * helper and the instance getters use getBaseUrl. A host change has to be made in both to keep
	 * constants and getters on the same server.
	 */
	private static String getRingBaseUrl()
	{
		String url;
		  
		if (Logger.isEnabled()) {
			KGRingApplication.getInstance();
			Logger.logLevel = CommonPrefs.getIntOrDefault(MultiProcessApplication
					.getContext(), "env_mode", 0);
			if (Logger.logLevel == 0) {
			    url = "http://apitest.ring.example";
			} else {
			    if (Logger.logLevel == 1) {
			    	url = "http://api.ring.example";
			    } else {
			    	url = "http://apitest.ring.example";
			    }
			}
		} else {
			url = "http://api.ring.example";
		}
		    
		return url;
	}
	  
	/**
	 * Returns one fixed address and port whatever logging or env_mode say, so the kgm constants
	 * never switch between test and production.
	 */
	private static String getKgmBaseUrl()
	{
		if (Logger.isVerbose()) {
		}
	    
	    return "http://203.0.113.10:5078";
	}
      /**
       * Static initializers run top to bottom when the class is first initialized, whether through
       * getPrefs or any constant. Each one calls a base helper, so env_mode is re-read once per
       * field, and with logging on the context from MultiProcessApplication.getContext() is used
       * at that time. Being final, the values never change afterwards.
       */
      public static final String appRecommendListDir = getRingOpBaseUrl() + "/ringop/v1/app_recommend/list/";
      /**
       * Differs from appRecommendListDir only by the trailing slash the latter carries.
       */
      public static final String appRecommendList = getRingOpBaseUrl() + "/ringop/v1/app_recommend/list";
      public static final String adListDir = getRingOpBaseUrl() + "/ringop/v1/ad/list/";
      /**
       * Like adListDir, this value ends in a slash, so anything appended lands directly after it.
       */
      public static final String adIncrClickNum = getRingOpBaseUrl() + "/ringop/v1/ad/incr-click-num/";
      public static final String appRecommendClickEvent = getRingOpBaseUrl() + "/ringop/v1/app_recommend/click_event";
      public static final String appRecommendDownloadEvent = getRingOpBaseUrl() + "/ringop/v1/app_recommend/download_event";
    /**
     * From here the paths under /crbt, /ring, /user, /ktv and /core_quota are built on
     * getRingBaseUrl. In production they use the main host, separate from the ringop group above.
     */
    public static final String crbtOpen = getRingBaseUrl() + "/crbt/open";
    public static final String crbtOpenV2 = getRingBaseUrl() + "/crbt/v2/open";
    public static final String crbtIsOpen = getRingBaseUrl() + "/crbt/crbt_isopen";
    public static final String crbtIsOpenV2 = getRingBaseUrl() + "/crbt/v2/crbt_isopen";
    public static final String crbtSendCode = getRingBaseUrl() + "/crbt/sendcode";
    public static final String crbtGetToken = getRingBaseUrl() + "/crbt/gettoken";
    public static final String crbtMemOpen = getRingBaseUrl() + "/crbt/mem_open";
    public static final String crbtMemCancel = getRingBaseUrl() + "/crbt/mem_cancel";
    public static final String crbtMemQuery = getRingBaseUrl() + "/crbt/mem_query";
    public static final String crbtOrderRing = getRingBaseUrl() + "/crbt/order_ring";
    public static final String crbtOrderRingV2 = getRingBaseUrl() + "/crbt/v2/order_ring";
    public static final String crbtSetDefaultRing = getRingBaseUrl() + "/crbt/set_default_ring";
    public static final String crbtSetDefaultRingV2 = getRingBaseUrl() + "/crbt/v2/set_default_ring";
    public static final String crbtDeleteRingV2 = getRingBaseUrl() + "/crbt/v2/delete_ring";
    public static final String crbtSetDefaultRingFree = getRingBaseUrl() + "/crbt/setDefaultRingFree";
    /**
     * The v3 index paths sit on the same host as the rest of this group; only their path prefix
     * differs.
     */
    public static final String ringIndexRing = getRingBaseUrl() + "/ring/v3/index_ring";
      public static final String crbtIsMonthlyAvailable = getRingBaseUrl() + "/crbt/isMonthlyAvailable";
    public static final String crbtMonthlyOpen = getRingBaseUrl() + "/crbt/monthlyOpen";
    public static final String crbtIsMonthlyOpenV2 = getRingBaseUrl() + "/crbt/v2/isMonthlyOpen";
    public static final String crbtIsOpenFree = getRingBaseUrl() + "/crbt/isOpenFree";
      public static final String crbtQryMonthlyBox = getRingBaseUrl() + "/crbt/qryMonthlyBox";
    public static final String crbtDefaultRingQuery = getRingBaseUrl() + "/crbt/default_ring_query";
    public static final String crbtDefaultRingQueryV2 = getRingBaseUrl() + "/crbt/v2/default_ring_query";
    public static final String crbtBoxQuery = getRingBaseUrl() + "/crbt/box_query";
    public static final String crbtBoxQueryV2 = getRingBaseUrl() + "/crbt/v2/box_query";
    public static final String ringSendCode = getRingBaseUrl() + "/ring/send_code";
    public static final String ringSearchRecommend = getRingBaseUrl() + "/ring/search_recommend";
    public static final String crbtCallbackCmccOrder = getRingBaseUrl() + "/crbt/callback/cmcc_order";
    public static final String crbtCallbackCmccOpen = getRingBaseUrl() + "/crbt/callback/cmcc_open";
    public static final String ringIndexRank = getRingBaseUrl() + "/ring/v3/index_rank";
    public static final String ringIndexRecommend = getRingBaseUrl() + "/ring/v3/index_recommend";
    public static final String ringIndexCrbt = getRingBaseUrl() + "/ring/v3/index_crbt";
    public static final String ringTagList = getRingBaseUrl() + "/ring/tag_list";
    public static final String ringNextPage = getRingBaseUrl() + "/ring/v3/next_page";
    public static final String ringTag = getRingBaseUrl() + "/ring/tag";
    public static final String ringSdkError = getRingBaseUrl() + "/ring/sdk_error";
    public static final String ringPlayError = getRingBaseUrl() + "/ring/ring_play_error";
    public static final String userUploadKgidcImg = getRingBaseUrl() + "/user/upload/kgidc/img";
    public static final String userLogin = getRingBaseUrl() + "/user/login";
    public static final String userRegisterSendCode = getRingBaseUrl() + "/user/register/send_code";
    public static final String userRegisterVerification = getRingBaseUrl() + "/user/register/verification";
    public static final String userModifyPasswdVerification = getRingBaseUrl() + "/user/modify_passwd/verification";
    public static final String userModifyPasswdSendCode = getRingBaseUrl() + "/user/modify_passwd/send_code";
    public static final String userCollectionGetList = getRingBaseUrl() + "/user/collection/get_list";
    public static final String userCollectionAdd = getRingBaseUrl() + "/user/collection/add";
    public static final String userThumbAdd = getRingBaseUrl() + "/user/thumb/add";
    public static final String userThumbCancel = getRingBaseUrl() + "/user/thumb/cancel";
    public static final String userThumbTotal = getRingBaseUrl() + "/user/thumb/total";
    public static final String userCollectionDelete = getRingBaseUrl() + "/user/collection/delete";
    public static final String userRegisterModifyUser = getRingBaseUrl() + "/user/register/modify_user";
    public static final String userPhoneType = getRingBaseUrl() + "/user/phone_type";
    public static final String userMainPage = getRingBaseUrl() + "/user/main_page";
    public static final String userBackgroundList = getRingBaseUrl() + "/user/background_list";
    public static final String userNoticeFansList = getRingBaseUrl() + "/user/notice/get_notice_fans_list";
    public static final String userWithdrawRecord = getRingBaseUrl() + "/user/withdraw_record";
    public static final String userTradeRecord = getRingBaseUrl() + "/user/trade_record";
    public static final String userNoticeAdd = getRingBaseUrl() + "/user/notice/add_notice";
    public static final String userNoticeDelete = getRingBaseUrl() + "/user/notice/delete_notice";
    public static final String userDiyMyRingList = getRingBaseUrl() + "/user/diy/get_my_diy_ring_list";
    public static final String userCommentList = getRingBaseUrl() + "/user/comment/get_comment_list";
    public static final String userCommentAdd = getRingBaseUrl() + "/user/comment/add_comment";
    public static final String userCommentDelete = getRingBaseUrl() + "/user/comment/delete_comment";
    public static final String userReportAdd = getRingBaseUrl() + "/user/report/add_report";
    public static final String userDiyAddRing = getRingBaseUrl() + "/user/diy/add_diy_ring";
    public static final String userDiyAddRingV2 = getRingBaseUrl() + "/user/v2/diy/add_diy_ring";
    public static final String userDiyDeleteRing = getRingBaseUrl() + "/user/diy/delete_diy_ring";
    public static final String userReward = getRingBaseUrl() + "/user/reward";
    public static final String ringSwitchCfg = getRingBaseUrl() + "/ring/get_switch_cfg";
    public static final String ringTabBubble = getRingBaseUrl() + "/ring/tab_bubble";
    public static final String userRecharge = getRingBaseUrl() + "/user/recharge";
    public static final String userWithdraw = getRingBaseUrl() + "/user/withdraw";
    public static final String userCreateOrder = getRingBaseUrl() + "/user/create_order";
    public static final String userThumbTotalQuery = getRingBaseUrl() + "/user/thumb/total";
    public static final String userDiyIsHashExist = getRingBaseUrl() + "/user/diy/is_hash_exist";
    public static final String ringTagListByTagId = getRingBaseUrl() + "/ring/tag_list_by_tagid";
    public static final String userDiyIsPaid = getRingBaseUrl() + "/user/diy/is_paid";
    public static final String ringBanner = getRingBaseUrl() + "/ring/getBanner";
    public static final String ringShowHotTop3 = getRingBaseUrl() + "/ring/show/v1/video/hot_top3";
      public static final String ringShowVideoSearch = getRingBaseUrl() + "/ring/show/v1/video/search";
    public static final String userDiyRingList = getRingBaseUrl() + "/user/diy/get_diy_ring_list";
    public static final String userDiyRingListV2 = getRingBaseUrl() + "/user/diy/get_diy_ring_list/v2";
      /**
       * Each of these fields freezes the host chosen during class initialization. A later env_mode
       * change reaches only the instance getters, not these strings.
       */
      public static final String userHeartbeat = getRingBaseUrl() + "/user/heartbeat";
    public static final String userLogout = getRingBaseUrl() + "/user/logout";
    public static final String ringAppError = getRingBaseUrl() + "/ring/app_error";
    public static final String userDiyCommitRing = getRingBaseUrl() + "/user/diy/commit_diy_ring";
    public static final String crbtCtelIsMonthPackageUser = getRingBaseUrl() + "/crbt/ctel/is-month-package-user";
    public static final String crbtCtelOpenMonthPackage = getRingBaseUrl() + "/crbt/ctel/open-month-package";
    public static final String crbtCtelCancelMonthPackage = getRingBaseUrl() + "/crbt/ctel/cancel-month-package";
    public static final String crbtCtelOrderMonthCrbt = getRingBaseUrl() + "/crbt/ctel/order-month-crbt";
    public static final String ringCheckCode = getRingBaseUrl() + "/ring/check_code";
    public static final String crbtCallbackCmccOpenMonth = getRingBaseUrl() + "/crbt/callback/cmcc_open_month";
    public static final String userAuthorize = getRingBaseUrl() + "/user/authorize";
      public static final String userGetAccessToken = getRingBaseUrl() + "/user/get_access_token";
    public static final String userGetOpenId = getRingBaseUrl() + "/user/get_openid";
    /**
     * These three are the only fields built on getKgmBaseUrl, so they keep the fixed address in
     * every mode.
     */
    public static final String kgmUserLogin = getKgmBaseUrl() + "/kgm/v1/user/login";
    public static final String kgmLiveIndex = getKgmBaseUrl() + "/kgm/v1/live/index";
    public static final String kgmLiveList = getKgmBaseUrl() + "/kgm/v1/live/list";
    public static final String userMessageOverview = getRingBaseUrl() + "/user/message/overview";
    public static final String userMessageNew = getRingBaseUrl() + "/user/message/new";
    public static final String userMessageOld = getRingBaseUrl() + "/user/message/old";
    public static final String userMessageUpdateTime = getRingBaseUrl() + "/user/message/update_time";
    public static final String crbtStatistRecord = getRingBaseUrl() + "/crbt/statist/record";
    public static final String ktvMessageNewCount = getRingBaseUrl() + "/ktv/v1/message/new/count";
    public static final String userNoticeFriendList = getRingBaseUrl() + "/user/notice/get_friend_list";
    public static final String ktvSwitchInfo = getRingBaseUrl() + "/ktv/v1/switch/info";
    public static final String userOtherAccountNewCount = getRingBaseUrl() + "/user/otheraccount/get_new_count";
    public static final String userNoticeFansNewCount = getRingBaseUrl() + "/user/notice/get_fans_new_count";
    public static final String userKtvDiyList = getRingBaseUrl() + "/user/ktv/diy/get_my_ktv_diy_list";
    public static final String userKtvDiyDelete = getRingBaseUrl() + "/user/ktv/diy/delete_ktv_diy";
    public static final String userKtvDiyAdd = getRingBaseUrl() + "/user/ktv/diy/add_ktv_diy";
    public static final String userKtvDiyCommit = getRingBaseUrl() + "/user/ktv/diy/commit_ktv_diy";
    public static final String userShareStatist = getRingBaseUrl() + "/user/share_statist";
    public static final String crbtSdkInfo = getRingBaseUrl() + "/crbt/sdk_info";
    public static final String ringSongListList = getRingBaseUrl() + "/ring/song_list/list";
    public static final String ringSongListCollect = getRingBaseUrl() + "/ring/song_list/collect";
    public static final String ringSongListShare = getRingBaseUrl() + "/ring/song_list/share";
    public static final String ringSongListCancelCollect = getRingBaseUrl() + "/ring/song_list/cancel_collect";
    public static final String ringSongListFavorite = getRingBaseUrl() + "/ring/song_list/favorite";
    public static final String ringCtgDetails = getRingBaseUrl() + "/ring/ctgdetails";
    public static final String userOauthCheckNickname = getRingBaseUrl() + "/user/oauth/check_nickname";
    public static final String userOauthRegister = getRingBaseUrl() + "/user/oauth/register";
    public static final String userOauthSendCode = getRingBaseUrl() + "/user/oauth/send_code";
    public static final String userOauthCheckCode = getRingBaseUrl() + "/user/oauth/check_code";
    public static final String userOauthLogin = getRingBaseUrl() + "/user/oauth/login";
    public static final String userOauthBind = getRingBaseUrl() + "/user/oauth/bind";
    public static final String ktvRoomRecommend = getRingBaseUrl() + "/ktv/v1/ktv_room/room/get_recommend_room";
    public static final String userNoticeAllFansList = getRingBaseUrl() + "/user/notice/get_all_notice_fans_list";
      public static final String userMonitor = getRingBaseUrl() + "/user/monitor";
    public static final String coreQuotaStatisticReport = getRingBaseUrl() + "/core_quota/statistic/report";
    public static final String userOauthUnbind = getRingBaseUrl() + "/user/oauth/unbind";
    public static final String ringHome = getRingBaseUrl() + "/ring/home";
    public static final String userOrderCreate = getRingBaseUrl() + "/user/order/create";
    public static final String userBankList = getRingBaseUrl() + "/user/bank/list";
    public static final String userWithdrawList = getRingBaseUrl() + "/user/withdraw/list";
    public static final String userCheckWithdrawStatus = getRingBaseUrl() + "/user/check_withdraw_status";
    public static final String ringAddSettingTimes = getRingBaseUrl() + "/ring/add_ring_setting_times";
    public static final String userDiyIsUploadedUser = getRingBaseUrl() + "/user/diy/is_uploaded_user";
    public static final String userGetPhoneType = getRingBaseUrl() + "/user/get_phone_type";
    public static final String userCollectionGetAllIds = getRingBaseUrl() + "/user/collection/get_all_ids";
    public static final String userDiyAddComment = getRingBaseUrl() + "/user/diy/add_comment";
    public static final String userDiyDeleteComment = getRingBaseUrl() + "/user/diy/delete_comment";
    public static final String userDiyCommentList = getRingBaseUrl() + "/user/diy/get_comment_list";
    public static final String userDiyNoticeRingListV2 = getRingBaseUrl() + "/user/diy/get_notice_diy_ring_list/v2";
    public static final String userDiyDetail = getRingBaseUrl() + "/user/diy/detail";
    public static final String ringCollectPushId = getRingBaseUrl() + "/ring/collect_push_id";
    public static final String userDiyHotRingListV2 = getRingBaseUrl() + "/user/diy/get_hot_diy_ring_list/v2";
    public static final String crbtFailWakeClick = getRingBaseUrl() + "/crbt/fail_wake/click";
      public static final String ringCommentReport = getRingBaseUrl() + "/ring/comment/report";
    public static final String crbtSecondConfirmOrder = getRingBaseUrl() + "/crbt/secondConfirmOrder";
    public static final String ringBannerStats = getRingBaseUrl() + "/ring/banner/stats";
    public static final String ringShowVideoHotPage = getRingBaseUrl() + "/ring/show/v1/video/hot_page";
    public static final String ringShowVideoNewPage = getRingBaseUrl() + "/ring/show/v1/video/new_page";
    public static final String ringShowVideoCollect = getRingBaseUrl() + "/ring/show/v1/video/collect";
    public static final String ringShowVideoDelCollect = getRingBaseUrl() + "/ring/show/v1/video/del_collect";
    public static final String ringShowVideoCollectList = getRingBaseUrl() + "/ring/show/v1/video/collect_list";
    public static final String ringShowVideoRecommendPage = getRingBaseUrl() + "/ring/show/v1/video/recommend_page";
    public static final String ringShowVideoShare = getRingBaseUrl() + "/ring/show/v1/video/share";
    public static final String ringShowVideoPlayUrl = getRingBaseUrl() + "/ring/show/v1/video/ring_play_url";
    public static final String ringShowVideoAddSettingTimes = getRingBaseUrl() + "/ring/show/v1/video/add_setting_times";
    public static final String ringShowVideoUserList = getRingBaseUrl() + "/ring/show/v1/video/get_user_list";
    public static final String ringShowVideoDetail = getRingBaseUrl() + "/ring/show/v1/video/ring_detail";
      public static final String ringSysSetting = getRingBaseUrl() + "/ring/get_sys_setting";
      public static final String ringCtgRandomList = getRingBaseUrl() + "/ring/ctgdetails/random_list";
    public static final String ringKeywordFilter = getRingBaseUrl() + "/ring/keyword_filter";
    public static final String userRingOrderCreate = getRingBaseUrl() + "/user/ringorder/create";
    public static final String ringOwnInfo = getRingBaseUrl() + "/ring/get_ring_owninfo";
      public static final String ringExtInfo = getRingBaseUrl() + "/ring/get_ring_extinfo";
    public static final String ringTracker = getRingBaseUrl() + "/ring/tracker";
    public static final String ringOwner = getRingBaseUrl() + "/ring/get_ring_owner";
    public static final String ringShowVideoCollectNoticeStatus = getRingBaseUrl() + "/ring/show/v1/video/get_collect_and_notice_status";
    public static final String ringShowVideoAddPlayTimes = getRingBaseUrl() + "/ring/show/v1/video/add_play_times";
    public static final String userNoticeRecommend = getRingBaseUrl() + "/user/notice/recommend";
    public static final String userMainCount = getRingBaseUrl() + "/user/main/count";
    public static final String ringShowVideoTagList = getRingBaseUrl() + "/ring/show/v1/video/tag/list";
      public static final String ringShowVideoBssInfo = getRingBaseUrl() + "/ring/show/v1/video/bss/info";
      public static final String ringShowVideoDiyAdd = getRingBaseUrl() + "/ring/show/v1/video/diy/add";
    public static final String ringShowVideoDiyAddFromKg = getRingBaseUrl() + "/ring/show/v1/video/diy/add_from_kg";
    public static final String ringShowVideoDiyCommentList = getRingBaseUrl() + "/ring/show/v1/video/diy/comment_list";
    public static final String ringShowVideoDiyDeleteComment = getRingBaseUrl() + "/ring/show/v1/video/diy/delete_comment";
    public static final String ringShowVideoDiyAddComment = getRingBaseUrl() + "/ring/show/v1/video/diy/add_comment";
    public static final String ringShowVideoDiyDelete = getRingBaseUrl() + "/ring/show/v1/video/diy/delete";
      public static final String ringShowVideoLike = getRingBaseUrl() + "/ring/show/v1/video/like";
    public static final String ringShowVideoDislike = getRingBaseUrl() + "/ring/show/v1/video/dislike";
    public static final String userDiyUserRingList = getRingBaseUrl() + "/user/diy/get_user_diy_ring_list";
    public static final String userDiyNoticeVideoList = getRingBaseUrl() + "/user/diy/notice_diy_video_list";
    public static final String userLoginSendCode = getRingBaseUrl() + "/user/login/send_code";
    public static final String userLoginByVerifyCode = getRingBaseUrl() + "/user/login_by_verify_code";
    public static final String userLoginByCmcc = getRingBaseUrl() + "/user/login_by_cmcc";
      public static final String userRegisterByCmcc = getRingBaseUrl() + "/user/register_by_cmcc";
    public static final String ringShowVideoCallSettingAdd = getRingBaseUrl() + "/ring/show/v1/video/call_setting_add";
    public static final String ringShowVideoCallSettingModify = getRingBaseUrl() + "/ring/show/v1/video/call_setting_modify";
    public static final String ringShowVideoCallSettingQuery = getRingBaseUrl() + "/ring/show/v1/video/call_setting_query";
    public static final String ringShowVideoTracker = getRingBaseUrl() + "/ring/show/v1/video/tracker";
    public static final String ringShowVideoCallSettingList = getRingBaseUrl() + "/ring/show/v1/video/call_setting_list";
    public static final String ringShowVideoCallSettingSync = getRingBaseUrl() + "/ring/show/v1/video/call_setting_sync";
    public static final String ringShowVideoCallSettingSendSms = getRingBaseUrl() + "/ring/show/v1/video/call_setting_send_sms";
    public static final String ringShowVideoCallSettingInfo = getRingBaseUrl() + "/ring/show/v1/video/get_call_setting_info";
    public static final String ringShowVideoCallSettingQueryById = getRingBaseUrl() + "/ring/show/v1/video/call_setting_query_by_id";
    public static final String ringShowVideoCategoryList = getRingBaseUrl() + "/ring/show/v1/video/category_list";
    public static final String ringShowVideoCategoryVideoList = getRingBaseUrl() + "/ring/show/v1/video/category_video_list";
    public static final String ringShowVideoIncomingCall = getRingBaseUrl() + "/ring/show/v1/video/video_incomingcall";
    public static final String ringShowVideoDynamicWallpaper = getRingBaseUrl() + "/ring/show/v1/video/dynamic_wallpaper";
      public static final String ringShowVideoSee = getRingBaseUrl() + "/ring/show/v1/video/video_see";
      public static final String userRingDetail = getRingBaseUrl() + "/user/ring/detail";
    public static final String userDiyNewList = getRingBaseUrl() + "/user/diy/new_list";
      public static final String userThumbUserList = getRingBaseUrl() + "/user/thumb/user_list";
    public static final String userKidModeOpen = getRingBaseUrl() + "/user/kid_mode/open";
    public static final String userKidModeClose = getRingBaseUrl() + "/user/kid_mode/close";
    public static final String userKidModeCheck = getRingBaseUrl() + "/user/kid_mode/check";
      public static final String userModifySendCode = getRingBaseUrl() + "/user/modify/send_code";
    public static final String userPhoneVerifyDestroy = getRingBaseUrl() + "/user/phone/verify_destroy";
    public static final String userAuthVerifyDestroy = getRingBaseUrl() + "/user/auth/verify_destroy";
    public static final String userDestroy = getRingBaseUrl() + "/user/destroy";
      /**
       * Not final and not derived from a base helper: a complete page address that is the same in
       * every mode. Any code may reassign it, and every later reader in the process then sees the
       * new value.
       */
      public static String logoutPageUrl = "https://ringweb.example/m/logout/index9.html#/logout_1";
      
    /**
     * Declared after logoutPageUrl but still computed in the same class initialization, in source
     * order, with the host chosen at that time.
     */
    public static final String ringPlayUrl = getRingBaseUrl() + "/ring/get_play_url";
    public static final String ringExtDesc = getRingBaseUrl() + "/ring/get_ring_extdesc";
    public static final String userDiyMyOwnRingList = getRingBaseUrl() + "/user/diy/get_my_own_ring_list";
    public static final String userPushModifySetting = getRingBaseUrl() + "/user/push/modify_setting";
    public static final String userPushSetting = getRingBaseUrl() + "/user/push/setting";

    // The request wrappers and pages name these endpoints too; the names stand for the
    // endpoints above or for endpoints of their own.
    public static final String ringExtInfoRefresh = getRingBaseUrl() + "/ring/get_ring_extinfo/refresh";
    /**
     * The alias fields from here hold the same String as the field they name, copied once during
     * initialization. Each must stay below its target, because Java rejects a simple-name forward
     * reference to a static field in an initializer, and a class-qualified one would read null.
     */
    public static final String RING_SHOW_VIDEO_CALL_SETTING_LIST = ringShowVideoCallSettingList;
    public static final String RING_SHOW_VIDEO_CALL_SETTING_SYNC = ringShowVideoCallSettingSync;
    public static final String VIDEO_COLLECT_URL = ringShowVideoCollect;
    public static final String VIDEO_UNCOLLECT_URL = ringShowVideoDelCollect;
    /**
     * VIDEO_LIST_URL points to the dynamic-wallpaper path, not to one of the hot or new page
     * lists.
     */
    public static final String VIDEO_LIST_URL = ringShowVideoDynamicWallpaper;
    public static final String VIDEO_PLAY_URL = ringShowVideoPlayUrl;
    public static final String VIDEO_VIEW_REPORT_URL = ringShowVideoSee;
    public static final String VIDEO_SHOW_SEARCH_URL = ringShowVideoSearch;
    /**
     * VIDEO_SHOW_URL and videoHome further down both hold the recommend-page URL.
     */
    public static final String VIDEO_SHOW_URL = ringShowVideoRecommendPage;
    /**
     * The three /crbt/unc/ paths mirror box_query, default_ring_query and delete_ring of the crbt
     * group under their own prefix.
     */
    public static final String uncAllColorRingtoneUrl = getRingBaseUrl() + "/crbt/unc/box_query";
    public static final String uncDefaultColorRingtoneUrl = getRingBaseUrl() + "/crbt/unc/default_ring_query";
    public static final String uncDeleteColorRingtoneUrl = getRingBaseUrl() + "/crbt/unc/delete_ring";
    public static final String activityInfo = getRingBaseUrl() + "/ring/activity_info";
    /**
     * adConfig copies adListDir, so it sits on the ringop host with its trailing slash, unlike the
     * other aliases, which are on the main host.
     */
    public static final String adConfig = adListDir;
    /**
     * appConfig and ringSysSetting are the same URL; any caller using either reaches the
     * get_sys_setting path.
     */
    public static final String appConfig = ringSysSetting;
    public static final String appUpdate = getRingBaseUrl() + "/ring/app_update";
    public static final String backgroundList = userBackgroundList;
    public static final String bankCardBound = getRingBaseUrl() + "/user/bank/bound_card";
    public static final String bankList = userBankList;
    /**
     * bankWithdraw is the same URL as userWithdraw, while withdrawConfig and withdrawInfo below
     * point elsewhere.
     */
    public static final String bankWithdraw = userWithdraw;
    public static final String bannerList = ringBanner;
    public static final String bindPhone = getRingBaseUrl() + "/user/bind_phone";
    public static final String bindPhoneCode = getRingBaseUrl() + "/user/bind_phone/send_code";
    public static final String categoryRingList = ringCtgDetails;
    /**
     * commentAdd, commentDelete and commentList map to the general /user/comment paths, but
     * commentRemove maps to the diy delete-comment path.
     */
    public static final String commentAdd = userCommentAdd;
    public static final String commentDelete = userCommentDelete;
    public static final String commentList = userCommentList;
    public static final String commentRemove = userDiyDeleteComment;
    public static final String crbtOpLog = crbtStatistRecord;
    public static final String crbtPackage = crbtQryMonthlyBox;
    public static final String crbtRingCheck = getRingBaseUrl() + "/crbt/ring_check";
    /**
     * crbtVerifyCode reuses the /ring/check_code path, not a path under /crbt.
     */
    public static final String crbtVerifyCode = ringCheckCode;
    public static final String ctmCrbtCode = getRingBaseUrl() + "/crbt/ctm/send_code";
    public static final String ctmCrbtOpen = getRingBaseUrl() + "/crbt/ctm/open";
    public static final String ctmCrbtOrder = getRingBaseUrl() + "/crbt/ctm/order_ring";
    public static final String ctmCrbtStatus = getRingBaseUrl() + "/crbt/ctm/status";
    /**
     * detailById is the diy detail URL; videoDetail below is the separate video detail URL.
     */
    public static final String detailById = userDiyDetail;
    public static final String diyFeed = userDiyNewList;
    // the first page of a classify tag's rings (RingApi.requestDiyRingList, called by TabSongtFragment with ringTag)
    public static final String diyRingList = ringTag;
    /**
     * diyRingPage is the v2 diy list, while diyRingList above is the tag path.
     */
    public static final String diyRingPage = userDiyRingListV2;
    public static final String diySquare = userDiyHotRingListV2;
    public static final String followAdd = userNoticeAdd;
    public static final String followCancel = userNoticeDelete;
    public static final String followCount = userMainCount;
    // the live-room service (TokenRequest: requestFrontInfo, requestFrontPage, frontLogin)
    public static final String frontInfo = kgmLiveIndex;
    /**
     * Like frontInfo, frontList and frontLogin use the fixed kgm address, so they ignore env_mode.
     */
    public static final String frontList = kgmLiveList;
    public static final String frontLogin = kgmUserLogin;
    /**
     * hotFeed and diySquare both hold userDiyHotRingListV2; a change to that path moves both.
     */
    public static final String hotFeed = userDiyHotRingListV2;
    public static final String imageUpload = getRingBaseUrl() + "/user/upload/img";
    public static final String incomeList = getRingBaseUrl() + "/user/income/list";
    public static final String incomeSummary = getRingBaseUrl() + "/user/income/summary";
    public static final String messageUpdateTime = userMessageUpdateTime;
    /**
     * messages and tabContent both hold userMessageNew.
     */
    public static final String messages = userMessageNew;
    public static final String nicknameCheck = userOauthCheckNickname;
    public static final String oauthAuthorize = userAuthorize;
    public static final String oauthToken = userGetAccessToken;
    public static final String oauthUserInfo = userGetOpenId;
    public static final String orderCreate = userOrderCreate;
    /**
     * passwordReset is the verification step and passwordResetCode sends the code; passwordSet has
     * its own path.
     */
    public static final String passwordReset = userModifyPasswdVerification;
    public static final String passwordResetCode = userModifyPasswdSendCode;
    public static final String passwordSet = getRingBaseUrl() + "/user/set_passwd";
    public static final String phoneBindCheck = getRingBaseUrl() + "/user/phone/bind_check";
    public static final String phoneLookup = userGetPhoneType;
    /**
     * pushIdBind reuses ringCollectPushId, while pushIdUnbind has a separate delete_push_id path.
     */
    public static final String pushIdBind = ringCollectPushId;
    public static final String pushIdUnbind = getRingBaseUrl() + "/ring/delete_push_id";
    public static final String recommendFeed = ringIndexRecommend;
    public static final String registerCode = userRegisterSendCode;
    /**
     * ringCategory and tabList both hold ringTagList.
     */
    public static final String ringCategory = ringTagList;
    public static final String ringCollect = userCollectionAdd;
    public static final String ringCommentAdd = userDiyAddComment;
    public static final String ringCommentList = userDiyCommentList;
    public static final String ringDelete = userDiyDeleteRing;
    public static final String ringGift = getRingBaseUrl() + "/user/ring/gift";
    public static final String ringOrderQuery = userDiyIsPaid;
    /**
     * ringPlay is the tracker URL, not ringPlayUrl, which requests a play address.
     */
    public static final String ringPlay = ringTracker;
    public static final String ringRecommend = getRingBaseUrl() + "/user/ring/recommend";
    /**
     * ringReport and userReport, further down, both hold userReportAdd.
     */
    public static final String ringReport = userReportAdd;
    public static final String ringUpload = userDiyAddRingV2;
    public static final String switchConfig = ringSwitchCfg;
    // the system messages (RingApi.requestTabContent and requestTabContentByUrl, called by SystemFragment with the
    // message type, page_id and page_size): the new messages with the first page of the read ones, then the read ones
    public static final String tabContent = userMessageNew;
    public static final String tabContentMore = userMessageOld;
    public static final String tabList = ringTagList;
    public static final String thirdAccountCheck = getRingBaseUrl() + "/user/oauth/check_account";
    public static final String thirdLogin = userOauthLogin;
    public static final String tradeRecords = userTradeRecord;
    /**
     * uploadSessionCheck resolves to the video bss info path.
     */
    public static final String uploadSessionCheck = ringShowVideoBssInfo;
    public static final String userDynamicList = userDiyNoticeVideoList;
    public static final String userFeed = userDiyNoticeRingListV2;
    public static final String userFollowList = userNoticeFriendList;
    public static final String userInfo = userMainPage;
    /**
     * userRegister is the registration verification URL; registerCode above sends the code for it.
     */
    public static final String userRegister = userRegisterVerification;
    public static final String userReport = userReportAdd;
    public static final String userRingList = userDiyUserRingList;
    /**
     * userUpdate holds the modify_user path under /user/register.
     */
    public static final String userUpdate = userRegisterModifyUser;
    public static final String videoDetail = ringShowVideoDetail;
    public static final String videoHome = ringShowVideoRecommendPage;
    public static final String videoLike = ringShowVideoLike;
    public static final String videoList = ringShowVideoHotPage;
    public static final String videoNewList = ringShowVideoNewPage;
    /**
     * videoSet resolves to the add_setting_times path of the video group.
     */
    public static final String videoSet = ringShowVideoAddSettingTimes;
    public static final String videoUnlike = ringShowVideoDislike;
    /**
     * Like walletBalance, withdrawConfig has its own path on the host chosen at initialization,
     * not an alias.
     */
    public static final String walletBalance = getRingBaseUrl() + "/user/wallet/balance";
    public static final String withdrawConfig = getRingBaseUrl() + "/user/withdraw/config";
    public static final String withdrawInfo = userCheckWithdrawStatus;
    /**
     * withdrawRecords holds userWithdrawRecord, which differs from the /user/withdraw/list URL in
     * userWithdrawList.
     */
    public static final String withdrawRecords = userWithdrawRecord;
}
