/*
 * Holds one audio track's source, length, selected start and end, playback window and cover, plus
 * runtime helpers such as the sound file, waveform analyzer, converter and layout params. Only ten
 * plain fields cross a Parcel, so duration, url, the flags, helpers and layout params come back at
 * their defaults. Two factory methods build instances from Audio and Ringtone, and equals treats
 * two instances with the same fileUrl as the same track.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.zaltatro.android.ringtone.soundfile.CheapSoundFile;
import com.zaltatro.android.ringtone.util.JsonUtils;
import com.zaltatro.android.ringtone.util.WaveformAnalyzer;
import com.zaltatro.common.player.kugouplayer.MediaConvert;

public class MakeMusic implements Parcelable {
    public String name;
    public String fileUrl;
    public String coverExtension;
    /**
     * 时长(s)
     */
    public double duration;
    public int mStartPos;
    public int mEndPos;
    /**
     * 显示秒数
     */
    public int mSecondShow;
    /**
     * 精度秒数
     */
    public float second;

    // 起始播放的位置
    public int mPlayStartMsec = -1;

    // 要停止播放的位置
    public int mPlayEndMsec = -1;
    public String mCoverPath;

    // 是否正在播放中
    public boolean mIsPlaying = false;

    public MediaConvert mediaConvert;

    public RelativeLayout.LayoutParams start_micro_modify_layoutParams;
    public RelativeLayout.LayoutParams end_micro_modify_layoutParams;
    public boolean start_micro_modify_show;
    public boolean end_micro_modify_show;
    public String url;
    public boolean isInit;
    public boolean isRestore;
    public WaveformAnalyzer waveformUtil;

    /**
     * mSoundFile, waveformUtil, mediaConvert and the layout params are runtime objects that
     * writeToParcel never writes, so a parcelled copy starts without them.
     */
    public CheapSoundFile mSoundFile;

    public int mMaxPos = 0;

    public int head;

    public int from_ring_type;

    public static final Creator<MakeMusic> CREATOR = new Creator<MakeMusic>() {
        @Override
        public MakeMusic createFromParcel(Parcel in) {
            // Reads the ten values in the exact order writeToParcel writes them (name, mStartPos,
            // fileUrl, mEndPos and so on); any drift from that order shifts every later value.
            MakeMusic music = new MakeMusic();
            music.name = in.readString();
            music.mStartPos = in.readInt();
            music.fileUrl = in.readString();
            music.mEndPos = in.readInt();
            music.mSecondShow = in.readInt();
            music.second = in.readFloat();
            music.mCoverPath = in.readString();
            music.mPlayStartMsec = in.readInt();
            music.mPlayEndMsec = in.readInt();
            music.from_ring_type = in.readInt();
            return music;
        }

        @Override
        public MakeMusic[] newArray(int size) {
            return new MakeMusic[size];
        }
    };

    public MakeMusic() {
    }

    public static Creator<MakeMusic> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(mStartPos);
        dest.writeString(fileUrl);
        dest.writeInt(mEndPos);
        dest.writeInt(mSecondShow);
        dest.writeFloat(second);
        dest.writeString(mCoverPath);
        dest.writeInt(mPlayStartMsec);
        dest.writeInt(mPlayEndMsec);
        dest.writeInt(from_ring_type);
    }

    /**
     * Delegates to JsonUtils.toJsonString, so the text depends on how that helper handles the
     * non-plain fields such as mSoundFile.
     */
    @Override
    public String toString() {
        return JsonUtils.toJsonString(this);
    }

    /**
     * 判断是否与另一个 MakeMusic 指向同一个文件
     */
    @Override
    public boolean equals(Object o) {

        boolean gt = super.equals(o);
        if (gt) {
            return true;
        } // 如果内存地址一样或者继承来的类的内存地址一样
        if (o != null// 判断目标是否为空
                && o instanceof MakeMusic) // 判断该目标是否属于该类
        {
            // TextUtils.equals also treats two null fileUrls as equal, so two instances with no
            // file set compare equal.
            gt = TextUtils.equals(this.fileUrl, ((MakeMusic) o).fileUrl);
        }
        return gt;

    }

    /**
     * Builds an instance from a local Audio: path becomes fileUrl, name and duration are copied,
     * url stays null and from_ring_type is set to 2.
     */
    public static MakeMusic audioToMakeMusi(Audio audio){
        MakeMusic makeMusic = new MakeMusic();
        makeMusic.fileUrl = audio.getPath();
        makeMusic.name = audio.getName();
        makeMusic.duration = audio.getDuration();
        makeMusic.from_ring_type=2;
        return makeMusic;
    }



    /**
     * Fills both fileUrl, from the ringtone's file path, and url, from its remote URL, unlike
     * audioToMakeMusi, which leaves url null.
     */
    public static MakeMusic ringtoneToMakeMusi(Ringtone ringtone){
        MakeMusic makeMusic = new MakeMusic();
        makeMusic.fileUrl = ringtone.getFilePath();
        makeMusic.url = ringtone.getUrl();
        makeMusic.name = ringtone.getSong();
        makeMusic.duration = ringtone.getDuration();
        // The literal "1" is the receiver of equals, so a null getIs_kugou() value falls to the
        // else branch and gives type 0 instead of throwing.
        if ("1".equals(ringtone.getIs_kugou())) {
            makeMusic.from_ring_type=1;
        }else {
            makeMusic.from_ring_type=0;
        }

        return makeMusic;
    }


}
