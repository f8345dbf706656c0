/*
 * Holds splash-ad data: a count and a list of SplashAD items, each Parcelable so that a single ad
 * can be handed between components.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.ringtone.util.JsonUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 闪屏广告
 */
public class SplashADEntity implements Serializable{

    /**
     * return_num is set separately from items, so it need not equal items.size().
     */
    private int return_num;
    private List<SplashAD> items;

    public int getReturn_num() {
        return return_num;
    }

    public void setReturn_num(int return_num) {
        this.return_num = return_num;
    }

    public List<SplashAD> getItems() {
        return items;
    }

    public void setItems(List<SplashAD> items) {
        this.items = items;
    }

    public static class SplashAD implements Parcelable{

        public String screen_ratio;
        public String link_to;
        public String url;
        public int id;

        public SplashAD(){}

        /**
         * Rebuilds an ad through the no-arg constructor, reading screen_ratio, link_to, url and
         * then id, the same order writeToParcel writes them.
         */
        public static final Creator<SplashAD> CREATOR = new Creator<SplashAD>() {
            @Override
            public SplashAD createFromParcel(Parcel in) {
                SplashAD splashAD = new SplashAD();
                splashAD.screen_ratio = in.readString();
                splashAD.link_to = in.readString();
                splashAD.url = in.readString();
                splashAD.id = in.readInt();
                return splashAD;
            }

            @Override
            public SplashAD[] newArray(int size) {
                return new SplashAD[size];
            }
        };

        /**
         * Returns the same static CREATOR instance.
         */
        public static Creator<SplashAD> getCreator() {
            return CREATOR;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(screen_ratio);
            dest.writeString(link_to);
            dest.writeString(url);
            dest.writeInt(id);
        }

        /**
         * Returns this ad in the JSON form produced by JsonUtils.toJsonString.
         */
        @Override
        public String toString() {
            return JsonUtils.toJsonString(this);
        }
    }
}
