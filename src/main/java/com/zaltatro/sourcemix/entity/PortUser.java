/*
 * Describes a user record that can be both parcelled and Java-serialized.
 */
package com.zaltatro.sourcemix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PortUser implements Parcelable, Serializable {

    public int ID;
    public int isFollow;
    public String NN;
    public String I;
    /**
     * -100 is only the default for a PortUser made with the no-arg constructor; the parcel
     * constructor overwrites it.
     */
    public int Bigv = -100; //是否是大V

    /**
     * The parcel order is ID, NN, I, isFollow, Bigv, which differs from declaration order;
     * writeToParcel uses the same order and must stay in step with it.
     */
    protected PortUser(Parcel in) {
        ID = in.readInt();
        NN = in.readString();
        I = in.readString();
        isFollow = in.readInt();
        Bigv = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(NN);
        dest.writeString(I);
        dest.writeInt(isFollow);
        dest.writeInt(Bigv);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PortUser() {
    }

    public static final Creator<PortUser> CREATOR = new Creator<PortUser>() {
        @Override
        public PortUser createFromParcel(Parcel in) {
            return new PortUser(in);
        }

        @Override
        public PortUser[] newArray(int size) {
            return new PortUser[size];
        }
    };
}
