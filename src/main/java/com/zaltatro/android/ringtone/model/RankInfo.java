/*
 * Describes one ringtone as listed in a ranking: ids, names, URLs, price, play counts, flags, DIY
 * details, singer image, and UI state such as loading, progress and panel expansion. Most core
 * fields are private behind getters and setters, while many UI and sharing fields are public. The
 * static toRintone turns a RankInfo into a Ringtone. It copies fields, normalises the duration,
 * price, intro and DIY flag strings, and finally asks StorageUtils for a file path under
 * StoragePaths.path.
 */
package com.zaltatro.android.ringtone.model;

import android.text.TextUtils;

import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.util.StorageUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.io.File;
import java.io.Serializable;

public class RankInfo implements Serializable {

    /**
     * Wrapper that holds a single RankInfo in ring_info; it is not Serializable itself.
     */
    public static class RingInfo {
        public RankInfo ring_info;
    }

    /**
     * Image and identity of the singer; toRintone uses only head, which it copies into the
     * Ringtone when image is non-null.
     */
    public static class SingerInfo implements Serializable {
        private String small;
        private String big;
        private String hd;
        private int id;
        private String head;// 首张图片路径
        private String name;

        public String getSmall() {
            return small;
        }

        public void setSmall(String small) {
            this.small = small;
        }

        public String getBig() {
            return big;
        }

        public void setBig(String big) {
            this.big = big;
        }

        public String getHd() {
            return hd;
        }

        public void setHd(String hd) {
            this.hd = hd;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    private int flag;
    private int playtimes;
    private int type;
    /**
     * When subtype is above 0, toRintone also copies the DIY user fields; at 0 or below it copies
     * only the base DIY fields.
     */
    private int subtype;

    public Boolean getCall() {
        return call;
    }

    public void setCall(Boolean call) {
        this.call = call;
    }

    public Boolean getMessage() {
        return message;
    }

    public void setMessage(Boolean message) {
        this.message = message;
    }

    public Boolean getAlarm() {
        return alarm;
    }

    public void setAlarm(Boolean alarm) {
        this.alarm = alarm;
    }

    public Boolean getNotification() {
        return notification;
    }

    /**
     * Takes a primitive boolean that is boxed into the Boolean field; toRintone does not copy
     * notification, unlike call, message and alarm.
     */
    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    /**
     * The four Boolean flags start as false rather than null.
     */
    private Boolean call = false;
    private Boolean message = false;
    private Boolean alarm = false;
    private Boolean notification = false;

    /**
     * tracker_url is the value that getUrl and setUrl expose, and toRintone copies it to the
     * Ringtone URL.
     */
    private String tracker_url;
    private String gotourl;

    public int is_np;
    public int is_kugou;//标识 0-不是 1-是  2-只显示图标不会获取链接
    /**
     * 分享的时候显示用到
     */
    public String remarks;
    /**
     * ------分享字段-----------
     */
    public String fo;// 来自哪里

    private int gotoEnable;
    private String filename;
    private DiyInfo diy;
    private String ringId;
    private String ringName;// 铃声名称
    private String singerName; // 演唱者
    private String price;
    private SingerInfo image;
    private int mLoading;
    private String crbtValidity; // 彩铃可开通就显示，否则不显示(就是是否可以彩铃)
    // 可以进行彩铃设置 1可进行，0否
    private String duration;// 时长
    private String ext; // 文件扩展名
    private int hotOrNew; // 最热 最新=1
    private int mShowType = 0; // 显示类型，分类轻歌热曲 0，推荐铃声 1，某歌手 2
    // 用来判断是否应该显示主题铃声
    public String ringDesc; // 铃声的描述
    public String intro; // 铃声的描述

    private int mStatus;// 0是未设置；1是正在设置；2是已经设置

    /**
     * 最新添加的播放地址的下载进度
     */
    public int progress;

    /**
     * 是否选中展开
     */
    public boolean isPannelOpen;
    /**
     * 是否选中展开
     */
    public boolean isDownPannelOpen;

    public int tone_quality; //铃声品质 1普通 2高清 3无损  4极速

    public int settingtimes; //设置次数

    public String coverurl;//专辑图片

    /**
     * Default purchase source string, copied unchanged into the Ringtone unless it is replaced
     * first.
     */
    public String buyFo = "其他";

    public String uMeng_id;

    public String uMeng_name;

    public int url_valid_duration;//时间戳

    /**
     * Stamped once when the object is constructed; toRintone copies it into the Ringtone's
     * createTime.
     */
    public long createTime = System.currentTimeMillis();

    public boolean isLoadingKtvData;

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public RankInfo() {

    }

    public String getGotourl() {
        return gotourl;
    }

    public void setGotourl(String gotourl) {
        this.gotourl = gotourl;
    }

    public int getGotoEnable() {
        return gotoEnable;
    }

    public void setGotoEnable(int gotoEnable) {
        this.gotoEnable = gotoEnable;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getHotOrNew() {
        return hotOrNew;
    }

    public void setHotOrNew(int hotOrNew) {
        this.hotOrNew = hotOrNew;
    }

    public int getPlaytimes() {
        return playtimes;
    }

    public void setPlaytimes(int playtimes) {
        this.playtimes = playtimes;
    }

    public String getRingId() {
        return ringId;
    }

    public void setRingId(String ringId) {
        this.ringId = ringId;
    }

    public String getRingName() {
        return ringName;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Reads tracker_url, since there is no field named url.
     */
    public String getUrl() {
        return tracker_url;
    }

    public void setUrl(String url) {
        this.tracker_url = url;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getLoading() {
        return mLoading;
    }

    public void setLoading(int loading) {
        this.mLoading = loading;
    }

    public SingerInfo getImage() {
        return image;
    }

    public void setImage(SingerInfo image) {
        this.image = image;
    }

    public int getmShowType() {
        return mShowType;
    }

    public void setmShowType(int mShowType) {
        this.mShowType = mShowType;
    }

    public String getCrbtValidity() {
        return crbtValidity;
    }

    public void setCrbtValidity(String crbtValidity) {
        this.crbtValidity = crbtValidity;
    }

    public DiyInfo getDiy() {
        return diy;
    }

    public void setDiy(DiyInfo diy) {
        this.diy = diy;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Builds a new Ringtone from info, which must be non-null because its getters are called
     * without checks. Only the duration parse is inside the try: on an exception there, the
     * duration stays at the Ringtone default and the stack trace is printed.
     */
    public static Ringtone toRintone(RankInfo info) {
        Ringtone r = new Ringtone();
        try {
            // Duration is parsed only when it is non-empty, not the literal "null" and numeric per
            // ToolUtils.isNumeric. For example, "30" becomes 30, while "null" leaves the Ringtone
            // duration unset.
            if (!TextUtils.isEmpty(info.getDuration()) && !info.getDuration().equals("null") &&
                    ToolUtils.isNumeric(info.getDuration())) {
                r.setDuration(Integer.parseInt(info.getDuration().trim()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        r.setId(info.getRingId());
        r.setSinger(info.getSingerName());
        r.setSong(info.getRingName());
        r.setUrl(info.getUrl());
        r.setmListenNums(info.getPlaytimes());
        r.setExtName(info.getExt());
        r.setFlag(info.getFlag());
        // The same status value feeds both mSettingState and status on the Ringtone.
        r.setmSettingState(info.getStatus());
        r.progress = info.progress;
        r.is_np = info.is_np;
        r.setLoading(info.getLoading());
        r.setStatus(info.getStatus());
        r.setType(info.getType());
        r.remarks = info.remarks;
        r.setName(info.ringName);
        r.tone_quality = info.tone_quality;
        r.settingtimes = info.settingtimes;
        r.coverurl = info.coverurl;
        r.fo = info.fo;
        r.buyFo = info.buyFo;
        // is_kugou is turned into a string, so 2 becomes "2".
        r.setIs_kugou("" + info.is_kugou);
        r.setSubtype(info.getSubtype());
        // Base DIY fields are copied whenever diy is present, whatever the subtype.
        if (info.getDiy() != null) {
            r.setIs_thumb(info.getDiy().getIs_thumb());
            r.setThumb(info.getDiy().getThumb());
            r.is_noticed = info.getDiy().is_noticed;
            r.is_fans = info.getDiy().is_fans;
            r.category = info.getDiy().category;
            r.comment = info.getDiy().comment;
            r.collect = info.getDiy().collect;
            r.created_at = info.getDiy().created_at;
        }

        r.setCall(info.getCall());
        r.setMessage(info.getMessage());
        r.setAlarm(info.getAlarm());
        r.ringDesc = info.ringDesc;

        // getPrice already turns empty or "null" into "0", so a price of "12" is copied as "12"
        // and a missing price as "0".
        String priceTemp = info.getPrice();
        if (!TextUtils.isEmpty(priceTemp) && !priceTemp.equals("null")) {
            r.setPrice("" + priceTemp);
        } else {
            r.setPrice("" + 0);
        }
        // intro is normalised the same way but to an empty string: null, "" and "null" all give
        // "", and any other text is copied as is.
        String introTemp = info.intro;
        if (!TextUtils.isEmpty(introTemp) && !introTemp.equals("null")) {
            r.intro = introTemp;
        } else {
            r.intro = "";
        }

        if (info.getDiy() != null) {
            r.setDiy_user_id(info.getDiy().getDiy_user_id());
            // The DIY flag is cut at the first dot before parsing, so "3.0" becomes 3 and "7"
            // stays 7. This parse is outside the try, so a string that still fails to parse throws
            // NumberFormatException out of toRintone.
            if (!TextUtils.isEmpty(info.getDiy().getDiy_flag()) && !info.getDiy().getDiy_flag().equals("null")) {
                String flag = info.getDiy().getDiy_flag().trim();
                if (!flag.contains(".")) {
                    r.setDiy_flag(Integer.parseInt(flag));
                } else {
                    flag = flag.substring(0, flag.indexOf("."));
                    r.setDiy_flag(Integer.parseInt(flag));
                }
            }
        }

        if (info.getImage() != null) {
            r.setHead(info.getImage().getHead());
        }

        // DIY user details are copied only when diy is present and subtype is above 0. The head
        // URL is skipped when it is null, "null" or "0", so "0" leaves the Ringtone's head URL
        // untouched.
        if (info.getDiy() != null && info.getSubtype() > 0) {
            if (info.getDiy().getDiy_user_headurl() != null &&
                    !info.getDiy().getDiy_user_headurl().equals("null") &&
                    !info.getDiy().getDiy_user_headurl().equals("0")) {
                r.setDiy_user_headurl(info.getDiy().getDiy_user_headurl());
            }
            r.setDiy_user_nickname(info.getDiy().getDiy_user_nickname());
            r.setIs_paid(info.getDiy().getIs_paid());
            r.setDiy_background_url(info.getDiy().getDiy_background_url());
            r.setDiy_user_id(info.getDiy().getDiy_user_id());
            r.setIs_original(info.getDiy().getIs_original());
        }
        // Bit rate is always set to 64, whatever tone_quality is.
        r.setBitRate(64);
        // The folder is created with mkdir when missing or not a directory; mkdir makes only the
        // last path element, so the parent must already exist for it to succeed.
        File musicFolder = new File(StoragePaths.path);
        if (!musicFolder.exists() || !musicFolder.isDirectory()) {
            musicFolder.mkdir();
        }
        // filePath is set only when buildRingtoneFile returns a file; otherwise the Ringtone keeps
        // its default filePath.
        File file = StorageUtils.buildRingtoneFile(musicFolder, r);
        if (file != null) {
            r.setFilePath(file.getAbsolutePath());
        }

        r.url_valid_duration = info.url_valid_duration;
        r.createTime = info.createTime;
        return r;
    }

    /**
     * Never returns empty or "null" text: null, "" and "null" all become "0", and any other string
     * is returned unchanged.
     */
    public String getPrice() {
        if (TextUtils.isEmpty(price) || "null".equals(price)) {
            return 0 + "";
        } else {
            return price;
        }
    }

    public void setPrice(String price) {
        this.price = price;
    }

}
