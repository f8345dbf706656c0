package com.zaltatro.sourcemix.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One source (video or picture) of a mix: its file, filter and, while rendering, its texture.
 */
public class ViewPort implements Parcelable {
    public String path;
    public FilterInfo filter;
    /**
     * GL texture the source is decoded into; only valid while rendering.
     */
    public int texture;

    public ViewPort() {
    }

    public ViewPort(String path) {
        this.path = path;
    }

    protected ViewPort(Parcel in) {
        path = in.readString();
        filter = (FilterInfo) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeSerializable(filter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ViewPort> CREATOR = new Creator<ViewPort>() {
        @Override
        public ViewPort createFromParcel(Parcel in) {
            return new ViewPort(in);
        }

        @Override
        public ViewPort[] newArray(int size) {
            return new ViewPort[size];
        }
    };
}
