/*
 * Parcelable record of one hook event: a captured stack string, a consume time and a hook type
 * code, which toString renders through HookTypeNames. writeToParcel and the Parcel constructor
 * must handle the three fields in the same order, string then long then int, because a Parcel is
 * read back sequentially.
 */
package com.zaltatro.hook;

import android.os.Parcel;
import android.os.Parcelable;

public class HookPoint implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<HookPoint> CREATOR = new Creator<HookPoint>() {
        @Override
        public HookPoint createFromParcel(Parcel source) {
            return new HookPoint(source);
        }

        @Override
        public HookPoint[] newArray(int size) {
            return new HookPoint[size];
        }
    };

    private String stack;
    private long consumeTime;
    private int hookType;


    @Override
    public String toString() {
        return "HookPoint{" +
                "stack='" + stack + '\'' +
                ", consume=" + consumeTime +
                ", hookType=" + HookTypeNames.hookTypeName(hookType) +
                '}';
    }

    public HookPoint() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(stack);
        parcel.writeLong(consumeTime);
        parcel.writeInt(hookType);
    }

    protected HookPoint(Parcel source) {
        stack = source.readString();
        consumeTime = source.readLong();
        hookType = source.readInt();
    }
}
