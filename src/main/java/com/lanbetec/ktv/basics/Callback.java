/*
 * Empty Parcelable base for callbacks that models hold and activities register per model code. It
 * writes nothing to a parcel and reads nothing back, so unparcelling yields a plain Callback
 * whatever subclass was written.
 */
package com.lanbetec.ktv.basics;

import android.os.Parcel;
import android.os.Parcelable;

public class Callback implements Parcelable {


    protected Callback(Parcel in) {
    }

    public static final Creator<Callback> CREATOR = new Creator<Callback>() {
        @Override
        public Callback createFromParcel(Parcel in) {
            return new Callback(in);
        }

        @Override
        public Callback[] newArray(int size) {
            return new Callback[size];
        }
    };

    public Callback() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
