/*
 * Parcelable holder for a single int value: writeToParcel writes it as one int, the Parcel
 * constructor reads it back, and CREATOR routes unparcelling through that constructor, so the
 * write and read order must stay matched.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessibilityInternalSetting implements Parcelable {


    /**
     * The only state carried through a Parcel; it stays 0 after the no-arg constructor, since
     * nothing else in this class assigns it.
     */
    private int value;
    protected AccessibilityInternalSetting() {
    }

    protected AccessibilityInternalSetting(Parcel p) {
        value = p.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    public static final Creator<AccessibilityInternalSetting> CREATOR = new Creator<AccessibilityInternalSetting>() {
        @Override
        public AccessibilityInternalSetting createFromParcel(Parcel in) {
            return new AccessibilityInternalSetting(in);
        }

        @Override
        public AccessibilityInternalSetting[] newArray(int size) {
            return new AccessibilityInternalSetting[size];
        }
    };
}
