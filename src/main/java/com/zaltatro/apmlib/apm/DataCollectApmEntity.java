/*
 * A parcelable record of a report type id, a priority and a params map. The map is never null,
 * since a null argument becomes an empty map, and isValid is false while it has no entries.
 * writeToParcel and CREATOR use the same order (typeId, priority, params), and changing one
 * without the other misreads the parcel.
 */
package com.zaltatro.apmlib.apm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * APM record carried through the statistics binder: a report type with its params.
 */
public class DataCollectApmEntity implements Parcelable {
    private final int typeId;
    private final int priority;
    private final HashMap<String, Object> params;

    public DataCollectApmEntity(int typeId, int priority, HashMap<String, Object> params) {
        this.typeId = typeId;
        this.priority = priority;
        this.params = params != null ? params : new HashMap<String, Object>();
    }

    public int getTypeId() {
        return typeId;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns the held map itself, so params added through it are part of what gets written.
     */
    public HashMap<String, Object> getParams() {
        return params;
    }

    public boolean isValid() {
        return !params.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeInt(priority);
        // The whole map is written as one Serializable, so every value in it must be Serializable
        // or writing throws.
        dest.writeSerializable(params);
    }

    @SuppressWarnings("unchecked")
    public static final Creator<DataCollectApmEntity> CREATOR = new Creator<DataCollectApmEntity>() {
        @Override
        public DataCollectApmEntity createFromParcel(Parcel source) {
            return new DataCollectApmEntity(source.readInt(), source.readInt(), (HashMap<String, Object>) source.readSerializable());
        }

        @Override
        public DataCollectApmEntity[] newArray(int size) {
            return new DataCollectApmEntity[size];
        }
    };
}
