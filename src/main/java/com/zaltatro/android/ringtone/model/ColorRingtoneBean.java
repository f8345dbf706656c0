/*
 * Carries one ringtone record as served and tracked by the app: identifiers, song and singer text,
 * picture URLs, local file data, download and listen state, pricing, uploader details for
 * user-made entries, and call, message and alert flags. Most members are getter and setter pairs
 * over private fields, while a few UI flags are public fields read directly. The static toRintone
 * copies a chosen subset of these values into a new Ringtone, creates the base storage directory
 * when it is missing, and sets the Ringtone's file path from a file the storage helper builds for
 * it.
 */
package com.zaltatro.android.ringtone.model;

import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.util.StorageUtils;

import java.io.File;
import java.io.Serializable;

/**
 *
 * ringtone bean
 */
public class ColorRingtoneBean extends RingtoneBeanCode implements Serializable {
	public static final int TYPE_CRT_NONE = 0;
	public static final int TYPE_CRT_SUBBED = 1;
	public static final int TYPE_CRT_USING = 2;
	
	private String musicId;
	
	private String name;
	private String small;//small size pic filePath
	/**
	 * Three further picture path strings; of these, only head is carried over by toRintone.
	 */
	private String head, hd, big;

	/**
	 * Size and on-disk path of the downloaded file; toRintone copies filelocalPath into the
	 * Ringtone's cache path, not its file path.
	 */
	private long fileSize;
	private String filelocalPath;

	private static final long serialVersionUID = 8323895406710233308L;

	private long listenNums;// chart ring listen nums

	//ringtone picture
	private String pictureUrl;// ringtone picture url
 
	
	private long haveRead; //已读
	
	private int DOWN_STATE;//ringtone download state

	private int CLASSID;//ringtone class id

	private String MIME_TYPE;//ringtone mime type

	private String filename;// 文件名称
	
	private String EXT1;//扩展字段1
	
	private String EXT2;
	
	private String EXT3;//备用
	
	private String ext;// 铃声的格式

	private int type;//铃声类型
	
	private int hotOrNew;//new or hot
	
	private String singerName;
	private String songName;
	private String singerId;
	
	
	private String crbtValidity;//铃音盒有效期
	private String price;//价格
	
	
	
	/**
	 * Public UI state read and written directly rather than through accessors. toRintone copies
	 * isPannelOpen, isDownPannelOpen and ringDesc as they stand, but it does not copy
	 * isLoadingKtvData.
	 */
	public boolean isLoadingKtvData = false;
	public boolean isPannelOpen;

	public boolean isDownPannelOpen;
	public String ringDesc;
	private int colorSource;

	private int defaltType;
	
	private int flag;
	
	private int is_paid;
	
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	private String diy_background_url;//自定义铃音盒背景图
	
	//自定义铃音上传者
	private String diy_user_nickname;//自定义铃音盒的上传者
	private String diy_user_id;//自定义铃音盒的上传者的ID
	private String diy_user_headurl;//自定义铃音盒的上传者的头像路径
	
	private String defaultPicUrl;

	// Handset extension attributes
	private Boolean call = false;

	/**
	 * message and alert, like call above, are boxed Booleans that start at false; their setters
	 * accept null, so a getter returns null once a caller has passed it.
	 */
	private Boolean message = false;

	private Boolean alert = false;

	private int duration;//音频时长
	
	public String getDiy_background_url() {
		return diy_background_url;
	}

	public void setDiy_background_url(String diy_background_url) {
		this.diy_background_url = diy_background_url;
	}

	public int getIs_paid() {
		return is_paid;
	}

	public void setIs_paid(int is_paid) {
		this.is_paid = is_paid;
	}

	public String getDiy_user_nickname() {
		return diy_user_nickname;
	}

	public void setDiy_user_nickname(String diy_user_nickname) {
		this.diy_user_nickname = diy_user_nickname;
	}

	public String getDiy_user_id() {
		return diy_user_id;
	}

	public void setDiy_user_id(String diy_user_id) {
		this.diy_user_id = diy_user_id;
	}

	public String getDiy_user_headurl() {
		return diy_user_headurl;
	}

	public void setDiy_user_headurl(String diy_user_headurl) {
		this.diy_user_headurl = diy_user_headurl;
	}

	public String getDefaultPicUrl() {
		return defaultPicUrl;
	}

	public void setDefaultPicUrl(String defaultPicUrl) {
		this.defaultPicUrl = defaultPicUrl;
	}
	public String getSmall() {
		return small;
	}

	public void setSmall(String small) {
		this.small = small;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	/**
	 * toRintone does not copy this field; the Ringtone id comes from musicId instead.
	 */
	private String ringId;
	
	public String getRingId() {
		return ringId;
	}

	public void setRingId(String ringId) {
		this.ringId = ringId;
	}
	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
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
	
	public ColorRingtoneBean() {
		super();
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	
	public String getFilelocalPath() {
		return filelocalPath;
	}

	public void setFilelocalPath(String filelocalPath) {
		this.filelocalPath = filelocalPath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}


	
	public long getHaveRead() {
		return haveRead;
	}

	public void setHaveRead(long haveRead) {
		this.haveRead = haveRead;
	}

	public int getDOWN_STATE() {
		return DOWN_STATE;
	}

	public void setDOWN_STATE(int dOWN_STATE) {
		DOWN_STATE = dOWN_STATE;
	}

	public String getMIME_TYPE() {
		return MIME_TYPE;
	}

	public void setMIME_TYPE(String mIME_TYPE) {
		MIME_TYPE = mIME_TYPE;
	}

	public int getCLASSID() {
		return CLASSID;
	}

	public void setCLASSID(int classID) {
		CLASSID = classID;
	}

	public String getEXT1() {
		return EXT1;
	}

	public void setEXT1(String eXT1) {
		EXT1 = eXT1;
	}

	public String getEXT2() {
		return EXT2;
	}

	public void setEXT2(String eXT2) {
		EXT2 = eXT2;
	}

	public String getEXT3() {
		return EXT3;
	}

	public void setEXT3(String eXT3) {
		EXT3 = eXT3;
	}

	public String getMusicId() {
		return musicId;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}

	public String getCrbtValidity() {
		return crbtValidity;
	}

	public void setCrbtValidity(String crbtValidity) {
		this.crbtValidity = crbtValidity;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	/**
	 * toRintone passes this value to the Ringtone as its url.
	 */
	private String crbtListenDir;//ringtone listen ,url
	
	public String getSingerId() {
		return singerId;
	}

	public void setSingerId(String singerId) {
		this.singerId = singerId;
	}

	public String getCrbtListenDir() {
		return crbtListenDir;
	}

	public void setCrbtListenDir(String crbtListenDir) {
		this.crbtListenDir = crbtListenDir;
	}

	public int getListenState() {
		return listenState;
	}

	public void setListenState(int listenState) {
		this.listenState = listenState;
	}

	public long getListenNums() {
		return listenNums;
	}

	public void setListenNums(long listenNums) {
		this.listenNums = listenNums;
	}

	private int listenState;
	
	/**
	 * Backed by two accessor pairs, getUsingType/setUsingType and getmUsingType/setmUsingType,
	 * which read and write this one field, so a value set through either pair is seen through
	 * both.
	 */
	private int mUsingType;// 当前正在使用的铃声

	public int getUsingType() {
		return mUsingType;
	}

	public void setUsingType(int usingType) {
		this.mUsingType = usingType;
	}

	public int getmUsingType() {
		return mUsingType;
	}

	public void setmUsingType(int mUsingType) {
		this.mUsingType = mUsingType;
	}

	public int getColorSource() {
		return colorSource;
	}

	public void setColorSource(int colorSource) {
		this.colorSource = colorSource;
	}


	public int getDefaltType() {
		return defaltType;
	}

	public void setDefaltType(int defaltType) {
		this.defaltType = defaltType;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getHotOrNew() {
		return hotOrNew;
	}

	public void setHotOrNew(int hotOrNew) {
		this.hotOrNew = hotOrNew;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	
	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	
	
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

	public Boolean getAlert() {
		return alert;
	}

	public void setAlert(Boolean alert) {
		this.alert = alert;
	}
	
	
/**
 * Builds a new Ringtone from the given bean. All fields are copied before the storage helper is
 * called, so the helper receives a fully populated ringtone. status and progress come from the
 * inherited RingtoneBeanCode accessors, and hotOrNew is read straight from the field. A null
 * argument throws NullPointerException at the first getter call.
 */
public static Ringtone toRintone(ColorRingtoneBean colorRingtoneBean) {
		
		Ringtone ringtone = new Ringtone();
		
		ringtone.setId(colorRingtoneBean.getMusicId());
		ringtone.setUrl(colorRingtoneBean.getCrbtListenDir());
		ringtone.setCachePath(colorRingtoneBean.getFilelocalPath());
		ringtone.setSong(colorRingtoneBean.getSongName());
		ringtone.setExtName(colorRingtoneBean.getExt());
		// Always 3 for beans converted here, whatever the bean holds.
		ringtone.setIsRingOrpackage(3);
		ringtone.setHead(colorRingtoneBean.getHead());
		ringtone.setSinger(colorRingtoneBean.getSingerName());
		ringtone.setFlag(colorRingtoneBean.getFlag());
		ringtone.setStatus(colorRingtoneBean.getStatus());
		ringtone.setProgress(colorRingtoneBean.getProgress());
		
		// Taken from the same status value, so the Ringtone's status and setting state start out
		// equal.
		ringtone.setmSettingState(colorRingtoneBean.getStatus());
	
		// The bean's alert flag goes to the Ringtone's alarm setter; the names differ but the
		// value passes through unchanged.
		ringtone.setAlarm(colorRingtoneBean.getAlert());
		ringtone.setMessage(colorRingtoneBean.getMessage());
		ringtone.setCall(colorRingtoneBean.getCall());
		ringtone.setDuration(colorRingtoneBean.getDuration());
		ringtone.isDownPannelOpen =  colorRingtoneBean.isDownPannelOpen;
		ringtone.isPannelOpen =  colorRingtoneBean.isPannelOpen;
		ringtone.ringDesc = colorRingtoneBean.ringDesc;
		ringtone.setHotOrNew(colorRingtoneBean.hotOrNew);
		ringtone.setType(colorRingtoneBean.getType());
		
		// mkdirs also creates any missing parent directories. The method goes on to the helper
		// whether or not creation succeeds.
		File filePath =  new File(StoragePaths.basePath);
		if (!filePath.exists() || !filePath.isDirectory()) {
			filePath.mkdirs();
		}
		// The absolute path of the returned file becomes the Ringtone's file path, while its cache
		// path keeps the bean's local path set above.
		File target = StorageUtils.buildUniqueRingtoneFile(filePath, ringtone);
		String targetName = target.getAbsolutePath();
		ringtone.setFilePath(targetName);
		
		return ringtone;
	}
}
