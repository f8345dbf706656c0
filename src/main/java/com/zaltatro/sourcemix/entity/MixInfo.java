/*
 * Carries a mix's id, viewport list, title, paths, total duration and size across a Parcel.
 */
package com.zaltatro.sourcemix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MixInfo implements Parcelable {

    public String mixId;
    public List<ViewPort> viewPorts;
    public String title;
    public String path;
    public String coverPath;
    public long totalDuration;
    public int width, height;

    /**
     * Fields are read in exactly the order writeToParcel writes them; the viewport list is rebuilt
     * with ViewPort.CREATOR, matching writeTypedList. Reordering or adding a field on one side
     * only shifts every later read.
     */
    protected MixInfo(Parcel in) {
        mixId = in.readString();
        viewPorts = in.createTypedArrayList(ViewPort.CREATOR);
        title = in.readString();
        path = in.readString();
        coverPath = in.readString();
        totalDuration = in.readLong();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mixId);
        dest.writeTypedList(viewPorts);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(coverPath);
        dest.writeLong(totalDuration);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * With only a protected constructor, other classes obtain instances through this CREATOR or
     * from a subclass or the same package.
     */
    public static final Creator<MixInfo> CREATOR = new Creator<MixInfo>() {
        @Override
        public MixInfo createFromParcel(Parcel in) {
            return new MixInfo(in);
        }

        @Override
        public MixInfo[] newArray(int size) {
            return new MixInfo[size];
        }
    };
}
