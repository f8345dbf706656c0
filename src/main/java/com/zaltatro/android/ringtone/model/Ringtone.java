/*
 * Carries one ringtone's data as a Serializable bean: identity, file and URL locations, DIY
 * uploader details, pricing, social counts and UI state. These sit mostly behind plain getters and
 * setters, with some public fields. A few accessors shape values: getSinger never returns null and
 * setBitRate scales by 1000. equals matches on a non-empty id, while hashCode uses the song name.
 * converToSimpleRingtone and ConvertToRbt copy selected fields into SimpleRingtone and
 * ColorRingtoneBean. getRingSource and getRingSourceTv classify a ringtone by the same ordered
 * checks on subtype, type, isMake and is_kugou.
 */
package com.zaltatro.android.ringtone.model;

import android.text.TextUtils;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.util.PathStack;

import java.io.Serializable;

public class Ringtone implements Serializable {
    /**
     * Fixing the stream version means that adding or removing fields does not by itself make older
     * serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Make-type codes run 1 to 4.
     */
    public static final int RINGTONE_MAKE_TYPE_EDIT = 1; //剪辑
    public static final int RINGTONE_MAKE_TYPE_COMBINATION = 2; //混合
    public static final int RINGTONE_MAKE_TYPE_RECORD = 3; //我的录音
    public static final int RINGTONE_MAKE_TYPE_MIXING = 4;

    /**
     * These numbers 1 to 3 are the type values that getRingSource and getRingSourceTv treat as one
     * branch.
     */
    public static final int RINGTONE_TYPE_MOBILE_RBT = 1;
    public static final int RINGTONE_TYPE_UNION_RBT = 2;
    public static final int RINGTONE_TYPE_TELCOME_RBT = 3;

    /**
     * These values overlap the RBT group above (1 and 2 appear in both), so which meaning an int
     * has depends on the field that holds it.
     */
    public static final int RINGTONE_TYPE_NORMAL = 0;
    public static final int RINGTONE_TYPE_HOTTEST = 1;
    public static final int RINGTONE_TYPE_LATTEST = 2;

    //铃声DIY类型
    public static final int RINGTONE_DIY_COLOR = 3; //彩铃
    /**
     * The DIY codes are declared out of numeric order. Reading by value, they are NORMAL 1, MONTH
     * 2, DIY 3 and SILENT 4.
     */
    public static final int RINGTONE_NORMAL_COLOR = 1;  //普通彩铃
    public static final int RINGTONE_MONTH_COLOR = 2;  //月租彩铃
    public static final int RINGTONE_IS_SILENT = 4; //静音

    /**
     * 铃声制作来源
     */
    public static final int RINGTONE_FROM_MAKE_TYPE_NOMAL = 0;
    /**
     * Also not in numeric order: 2 is LOCAL and 3 is KUGOU_PATH, so match on the constant name,
     * not on the declaration position.
     */
    public static final int RINGTONE_FROM_MAKE_TYPE_KUGOU = 1;      //酷狗来源制作
    public static final int RINGTONE_FROM_MAKE_TYPE_KUGOU_PATH = 3;      //酷狗来源制作
    public static final int RINGTONE_FROM_MAKE_TYPE_LOCAL = 2;       //本地来源制作
    public static final int RINGTONE_FROM_MAKE_TYPE_RECORD = 4;      //录音

    public String uMeng_setting_id;
    public String uMeng_setting_name;

    /**
     * mId is the only field equals compares, so two instances with the same non-empty id are equal
     * whatever else differs.
     */
    private String mId;
    private String mSinger;
    private String mSong;
    private long mSize;
    private String mExtName;
    /**
     * mUrl and mFilePath start as "", so their getters return "" rather than null until a caller
     * stores null.
     */
    private String mUrl = "";
    private String mFilePath = "";
    private boolean isFromPush = false;
    private boolean isFromBanner = false;
    private boolean isPack = false;

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    private int subtype;

    public String getGotoRemarks() {
        return gotoRemarks;
    }

    public void setGotoRemarks(String gotoRemarks) {
        this.gotoRemarks = gotoRemarks;
    }

    public String getGotoName() {
        return gotoName;
    }

    public void setGotoName(String gotoName) {
        this.gotoName = gotoName;
    }

    public String getGotoEnable() {
        return gotoEnable;
    }

    public void setGotoEnable(String gotoEnable) {
        this.gotoEnable = gotoEnable;
    }

    public String getGotourl() {
        return gotourl;
    }

    public void setGotourl(String gotourl) {
        this.gotourl = gotourl;
    }

    private String gotoRemarks;
    private String gotoName;
    private String gotoEnable;
    private String gotourl;

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * 是否删除
     */
    private int isDeleted;

    public int getThumb() {
        return thumb;
    }

    public void setThumb(int thumb) {
        this.thumb = thumb;
    }

    /**
     * thumb is public and also has accessors, so it can change without going through setThumb.
     */
    public int thumb;

    public int getIs_thumb() {
        return is_thumb;
    }

    public void setIs_thumb(int is_thumb) {
        this.is_thumb = is_thumb;
    }

    /**
     * 是否点赞
     */
    private int is_thumb;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int type;


    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public String getBig() {
        return big;
    }

    public void setBig(String big) {
        this.big = big;
    }

    private String small;
    private String hd;
    private String big;


    public String getDiy_background_url() {
        return diy_background_url;
    }

    public void setDiy_background_url(String diy_background_url) {
        this.diy_background_url = diy_background_url;
    }

    private String diy_background_url;

    public int getIs_paid() {
        return is_paid;
    }

    public void setIs_paid(int is_paid) {
        this.is_paid = is_paid;
    }

    private int is_paid;


    public String getDiy_user_nickname() {
        return diy_user_nickname;
    }

    public void setDiy_user_nickname(String diy_user_nickname) {
        this.diy_user_nickname = diy_user_nickname;
    }

    private String diy_user_nickname;

    public String getDiy_user_id() {
        return diy_user_id;
    }

    public void setDiy_user_id(String diy_user_id) {
        this.diy_user_id = diy_user_id;
    }

    private String diy_user_id;

    public String getDiy_user_headurl() {
        return diy_user_headurl;
    }

    public void setDiy_user_headurl(String diy_user_headurl) {
        this.diy_user_headurl = diy_user_headurl;
    }

    private String diy_user_headurl;


    private String ringId;

    public String getRingId() {
        return ringId;
    }

    public void setRingId(String ringId) {
        this.ringId = ringId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String name;

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    private String head;

    public int getHotOrNew() {
        return hotOrNew;
    }

    public void setHotOrNew(int hotOrNew) {
        this.hotOrNew = hotOrNew;
    }

    private int hotOrNew;

    public String getPrice() {
        return price;
    }

    public String getBannerFromTitle() {
        return bannerFromTitle;
    }

    public void setBannerFromTitle(String bannerFromTitle) {
        this.bannerFromTitle = bannerFromTitle;
    }

    private String bannerFromTitle;


    public boolean isFromPush() {
        return isFromPush;
    }

    public void setFromPush(boolean fromPush) {
        isFromPush = fromPush;
    }

    public boolean isPack() {
        return isPack;
    }

    public void setPack(boolean pack) {
        isPack = pack;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    private String price;

    public String getCrbtValidity() {
        return crbtValidity;
    }

    public void setCrbtValidity(String crbtValidity) {
        this.crbtValidity = crbtValidity;
    }

    private String crbtValidity;

    public int getRingtoneType() {
        return ringtoneType;
    }

    public void setRingtoneType(int ringtoneType) {
        this.ringtoneType = ringtoneType;
    }

    private int ringtoneType;


    public boolean getSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * New instances start selected. The flag flips to false only through setSelected(false).
     */
    private boolean isSelected = true;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    private int state;

    public int getIsRingOrpackage() {
        return isRingOrpackage;
    }

    public void setIsRingOrpackage(int isRingOrpackage) {
        this.isRingOrpackage = isRingOrpackage;
    }

    private int isRingOrpackage;

    public Boolean getCall() {
        return call;
    }

    /**
     * The wrapper starts as false, and its setter takes a primitive boolean, so the setter can
     * never store null in call. message, alarm and notification follow the same rule.
     */
    private Boolean call = false;

    public void setCall(boolean call) {
        this.call = call;
    }

    public Boolean getMessage() {
        return message;
    }

    public void setMessage(boolean message) {
        this.message = message;
    }

    private Boolean message = false;

    public Boolean getAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    private Boolean alarm = false;

    public Boolean getNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    private Boolean notification = false;



    public Boolean getIsdown() {
        return isdown;
    }

    /**
     * Unlike the four flags above, this setter takes a Boolean, so isdown can hold null after
     * setIsdown(null).
     */
    public void setIsdown(Boolean isdown) {
        this.isdown = isdown;
    }

    private Boolean isdown = false;



    private int mBitRate;
    public void setId(String mid) {
        mId = mid;
    }

    public String getId() {
        return mId;
    }

    public void setSinger(String msinger) {
        mSinger = msinger;
    }

    public String getSinger() {
        // Null and empty both map to "", so callers can concatenate or compare the singer without
        // a null check.
        return TextUtils.isEmpty(mSinger)?"":mSinger;
    }

    public void setSong(String msong) {
        mSong = msong;
    }

    public String getSong() {
        return mSong;
    }

    public void setSize(long msize) {
        mSize = msize;
    }

    public long getSize() {
        return mSize;
    }

    public void setExtName(String mExtName) {
        this.mExtName = mExtName;
    }

    public String getExtName() {
        return mExtName;
    }

    public void setUrl(String murl) {
        mUrl = murl;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setDuration(int value) {
        mDuration = value;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getIs_original() {
        return is_original;
    }

    public void setIs_original(String is_original) {
        this.is_original = is_original;
    }

    private String is_original;

    public String getIs_kugou() {
        return is_kugou;
    }

    public void setIs_kugou(String is_kugou) {
        this.is_kugou = is_kugou;
    }

    private String is_kugou;

    public void setBitRate(int bitRate) {
        // The stored value is the argument times 1000: setBitRate(128) stores 128000. The int
        // product wraps for arguments above 2147483.
        mBitRate = bitRate * 1000;
    }

    /**
     * Returns the scaled value, so a set-then-get round trip is not the identity: 128 in, 128000
     * out.
     */
    public int getBitRate() {
        return mBitRate;
    }

    private int mDuration;
    private String mCachePath;

    private long mListenNums;

    private int mLoading;
    private int mSettingState;

    public void setCachePath(String path) {
        mCachePath = path;
    }
    public String getCachePath() {
        return mCachePath;
    }
    /**
     * mStatus is public, so it can also change without going through setStatus.
     */
    public int mStatus;

    public long getmListenNums() {
        return mListenNums;
    }
    public void setmListenNums(long mListenNums) {
        this.mListenNums = mListenNums;
    }

    public int getLoading() {
        return mLoading;
    }

    public void setLoading(int loading) {
        this.mLoading = loading;
    }

    public int getmSettingState() {
        return mSettingState;
    }

    public void setmSettingState(int mSettingState) {
        this.mSettingState = mSettingState;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    private String hash;

    public int getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(int isCurrent) {
        this.isCurrent = isCurrent;
    }

    private int isCurrent;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    private int flag;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    private String user_id;

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    private int isUpload;

    public int getIsMake() {
        return isMake;
    }

    public void setIsMake(int isMake) {
        this.isMake = isMake;
    }

    private int isMake;
    /**
     * isMakeType is a public int separate from isMake. getRingSource and converToSimpleRingtone
     * read isMake, not this field.
     */
    public int isMakeType;

    public int getDiy_flag() {
        return diy_flag;
    }

    public void setDiy_flag(int diy_flag) {
        this.diy_flag = diy_flag;
    }

    private int diy_flag;

    public int settingtimes;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * 铃声介绍
     */
    public String intro;

    /**
     * 下载铃声是使用
     */
    public long downloadId;

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }
    /**
     * These public strings have fixed defaults. Of them, only sty is read within this class:
     * getRingSource compares it, and converToSimpleRingtone copies it.
     */
    public String buyFo = "其他";
    public String setFo = "独立端单曲铃声";
    public String r = "设铃声";
    public String sty = "音频";
    public String svar2 = "铃声菜单";



    public int is_share;

    /**
     * The clip start and end positions are strings defaulting to "". They are independent of the
     * int startTime further down.
     */
    public String mStartTimePos = "";   //铃声裁剪开始时间点
    public String mEndTimePos = "";     //铃声裁剪结束时间点
    public int down_type;

    public boolean isCollect() {
        return isCollect;
    }

    public void setIsCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    private boolean isCollect;

    public String getLyric_key() {
        return lyric_key;
    }

    public void setLyric_key(String lyric_key) {
        this.lyric_key = lyric_key;
    }

    public String lyric_key; //歌词接口下发key

    public String getLyric_hash() {
        return lyric_hash;
    }

    public void setLyric_hash(String lyric_hash) {
        this.lyric_hash = lyric_hash;
    }

    public String lyric_hash; //歌词接口下发hash

    public int getLyric_duration() {
        return lyric_duration;
    }

    public void setLyric_duration(int lyric_duration) {
        this.lyric_duration = lyric_duration;
    }

    public int lyric_duration; //歌词时长

    public int getCut_offset_time() {
        return cut_offset_time;
    }

    public void setCut_offset_time(int cut_offset_time) {
        this.cut_offset_time = cut_offset_time;
    }

    public int cut_offset_time; //截取铃声偏移时间

    public String getKg_hash() {
        return kg_hash;
    }

    public void setKg_hash(String kg_hash) {
        this.kg_hash = kg_hash;
    }

    public String kg_hash; //酷狗hash

    public int getTone_quality() {
        return tone_quality;
    }

    public void setTone_quality(int tone_quality) {
        this.tone_quality = tone_quality;
    }

    public int tone_quality; //铃声品质

    public int down_fo_type = 0;

    public int is_np;
    /** When the DIY ringtone was uploaded (from its rank entry). */
    public long created_at;

    public String source;
    public int category;//铃声分类
    public int url_valid_duration; //铃声失效时间
    /**
     * Set when the object is constructed, in epoch milliseconds. Java deserialization does not
     * rerun this initializer, so a deserialized ringtone keeps its stored time.
     */
    public long createTime = System.currentTimeMillis(); //创建时间
    /**
     * 封面图地址
     */
    public String coverurl;
    public String upload_tag_id;
    public String upload_description;//用户上传铃声时的描述
    public String fo;
    public int from_ring_type;//铃声来源类型

    public int comment;
    public String mixId;
    public String remarks;
    public String ringDesc;
    public int collect;

    public boolean isLoadingKtvData;
    public int progress;

    public int local_data;

    public boolean isPannelOpen;
    public boolean isDownPannelOpen;
    public boolean lockClick;

    public int is_noticed;
    public int is_fans;
    public boolean checked;
    /**
     * song_type starts at 1 rather than 0.
     */
    public int song_type = 1;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Ringtone ringtone = (Ringtone) obj;
        // The emptiness check on both sides keeps mId.equals from running on null. An id of "" on
        // either side falls through to false.
        if (!TextUtils.isEmpty(ringtone.getId()) && !TextUtils.isEmpty(mId))
            return mId.equals(ringtone.getId());
        return false;
    }

    /**
     * Builds a new SimpleRingtone from this ringtone's fields, mostly through the getters. Because
     * getSinger is used, the copy's singer is "" rather than null. diy_flag is turned into text,
     * so 5 becomes "5". is_np goes to setNeedPay.
     */
    public SimpleRingtone converToSimpleRingtone() {
        SimpleRingtone simpleRingtone = new SimpleRingtone();
        simpleRingtone.setId(getId());
        simpleRingtone.setUrl(getUrl());
        simpleRingtone.setExtName(getExtName());
        simpleRingtone.setName(getSong());
        simpleRingtone.setRingtoneType(getType());
        simpleRingtone.setIsRingOrpackage(getIsRingOrpackage());
        simpleRingtone.setFilePath(getFilePath());
        simpleRingtone.setSinger(getSinger());
        simpleRingtone.setDiy_user_headurl(getDiy_user_headurl());
        simpleRingtone.setDiy_user_nickname(getDiy_user_nickname());
        simpleRingtone.setHead(getHead());
        simpleRingtone.setSubtype(getSubtype());
        simpleRingtone.setDiy_flag("" + getDiy_flag());
        simpleRingtone.setFlag(getFlag());
        simpleRingtone.setDuration(getDuration());
        simpleRingtone.setHotOrNew(getHotOrNew());
        simpleRingtone.setPrice(getPrice());
        simpleRingtone.setLoading(getLoading());
        simpleRingtone.setIsCollect(isCollect());
        simpleRingtone.setTone_quality(getTone_quality());
        simpleRingtone.setCategory(category);
        simpleRingtone.setIs_original(getIs_original());
        simpleRingtone.setNeedPay(is_np);
        // An empty fo falls back to the path PathStack currently reports, so the copy's fo depends
        // on when this method is called.
        if (TextUtils.isEmpty(fo)) {
            simpleRingtone.fo = PathStack.getInstance().getPath();
        } else {
            simpleRingtone.fo = fo;
        }
        simpleRingtone.sty = sty;
        simpleRingtone.type = type;
        simpleRingtone.is_kugou = is_kugou;
        simpleRingtone.diy_user_id = diy_user_id;
        simpleRingtone.coverurl = coverurl;
        simpleRingtone.url_valid_duration = url_valid_duration;
        simpleRingtone.createTime = createTime;
        simpleRingtone.isMake = getIsMake();
        simpleRingtone.isUpload = getIsUpload();
        return simpleRingtone;
    }

    @Override
    public int hashCode() {
        if (!TextUtils.isEmpty(mSong)) {
            return mSong.hashCode();
        } else {
            return -1;
        }

    }

    /**
     * Static helper that copies id, url, song, extension, price, singer, validity and listen count
     * into a fresh ColorRingtoneBean.
     */
    public static ColorRingtoneBean ConvertToRbt(Ringtone ringtone) {
        ColorRingtoneBean rbt = new ColorRingtoneBean();
        rbt.setMusicId(ringtone.getId());
        rbt.setCrbtListenDir(ringtone.getUrl());
        rbt.setFilelocalPath(ringtone.getCachePath());
        rbt.setSongName(ringtone.getSong());
        rbt.setMIME_TYPE(ringtone.getExtName());
        rbt.setFilelocalPath(ringtone.getFilePath());
        rbt.setPrice(ringtone.getPrice());
        rbt.setSingerName(ringtone.getSinger());
        rbt.setCrbtValidity(ringtone.getCrbtValidity());
        rbt.setListenNums(ringtone.getmListenNums());
        return rbt;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }


    private int startTime;

    public int getStartTime() {
        return startTime;
    }

    /**
     * Returns a source code as text by checking in order: the sty early exit, then DIY, then type
     * 1 to 3, then is_kugou, then plain type 0 with subtype 0. The first match wins, and "" is
     * returned when nothing matches.
     */
    public static String getRingSource(Ringtone ringtone) {
        String source = "";
        // The only early exit: a matching sty returns "" before any type check. The default sty is
        // a different string, so this exit is taken only after sty is reassigned.
        if ("视频".equals(ringtone.sty)) {
            return source;
        }
        // Here && binds tighter than ||, so this reads as (subtype > 0 and type == 0) or isMake ==
        // 1. For example, subtype 2 with type 0 counts even when isMake is 0.
        if (ringtone.getSubtype() > 0 && ringtone.getType() == 0 ||
                (1 == ringtone.getIsMake())) {//自制铃声
            // isMake == 1 always gives "4". Otherwise the result is "4" only when the app's user
            // id and diy_user_id are both non-empty and equal, and "6" in every other case. For
            // example, subtype 2, type 0, user "a" and uploader "b" give "6".
            source = 1 == ringtone.getIsMake() ? "4" : !TextUtils.isEmpty(KGRingApplication.getMyApplication().getUserId()) && ! TextUtils.isEmpty(ringtone.getDiy_user_id()) && KGRingApplication.getMyApplication().getUserId().equals(ringtone.getDiy_user_id()) ? "4" : "6";
        } else if (ringtone.getType() == 1 || ringtone.getType() == 2 || ringtone.getType() == 3) {//彩铃
            // Turns the type number into text: type 2 yields "2".
            source = ringtone.getType() + "";
        } else if ("1".equals(ringtone.getIs_kugou())) {//全曲
            // is_kugou is consulted only after the DIY and type 1 to 3 checks fail. A type-1
            // ringtone with is_kugou "1" still yields "1".
            source = "5";
        } else if (ringtone.getType() == 0 && ringtone.getSubtype() == 0) {
            source = "0";
        }
        // Returns "" when no branch matched, for example type 4, or type 0 with a negative subtype
        // and is_kugou not "1".
        return source;
    }

    /**
     * Uses the same branch order as getRingSource but returns display labels. It has no sty early
     * exit and does not compare the uploader with the current user, so every DIY ringtone gets one
     * label.
     */
    public static String getRingSourceTv(Ringtone ringtone) {
        String source = "";
        if (ringtone.getSubtype() > 0 && ringtone.getType() == 0 ||(1 == ringtone.getIsMake())) {//自制铃声
            source = "4DIY";
        } else if (ringtone.getType() == 1 || ringtone.getType() == 2 || ringtone.getType() == 3) {//彩铃
            source = "彩铃";
        } else if ("1".equals(ringtone.getIs_kugou())) {//全曲
            source = "酷狗全曲";
        } else if (ringtone.getType() == 0 && ringtone.getSubtype() == 0) {
            source = "官方铃声";
        }
        return source;
    }
}
