/*
 * Carries a report record's fields in final fields and flattens them to a Parcel and back, so
 * writing and reading must keep one field order.
 */
package com.zaltatro.apmlib.statistics.cscc.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * One statistics record for the collector: its report type id, params and priority.
 */
public class CsccEntity implements Parcelable {
    public final int typeId;
    public final String tag;
    public final HashMap<String, Object> params;
    public final boolean realTime;
    public final int priority;

    public CsccEntity(int typeId, String tag, HashMap<String, Object> params, boolean realTime, int priority) {
        this.typeId = typeId;
        this.tag = tag;
        // A null map becomes an empty one, so params is never null.
        this.params = params != null ? params : new HashMap<String, Object>();
        this.realTime = realTime;
        this.priority = priority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeString(tag);
        // The map goes through Java serialization, so every value put in params must be
        // Serializable or writing fails.
        dest.writeSerializable(params);
        dest.writeInt(realTime ? 1 : 0);
        dest.writeInt(priority);
    }

    @SuppressWarnings("unchecked")
    public static final Creator<CsccEntity> CREATOR = new Creator<CsccEntity>() {
        @Override
        public CsccEntity createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads match the write order: type id,
            // tag, params, real-time flag, priority.
            return new CsccEntity(source.readInt(), source.readString(),
                    (HashMap<String, Object>) source.readSerializable(), source.readInt() == 1, source.readInt());
        }

        @Override
        public CsccEntity[] newArray(int size) {
            return new CsccEntity[size];
        }
    };
}
