package com.zaltatro.apmlib.apm;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An APM measurement point, identified by its report type id. Points travel through the APM
 * binder interface, so they are Parcelable.
 */
public class ApmDataEnum implements Parcelable {
    private final int type;

    public ApmDataEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * The key under which the manager keeps the point's entry; null for a null point.
     */
    public static String getKey(ApmDataEnum item) {
        return item == null ? null : String.valueOf(item.type);
    }

    /**
     * A fresh entry for the point. An entry finishes on end() with the time since start(); the
     * bundle may hold extra params for it.
     */
    public static ApmDataEntry createEntry(ApmDataEnum item, Bundle extras) {
        ApmDataEntry entry = new ApmDataEntry(getKey(item));
        entry.type = item.type;
        entry.computeTotal = false;
        if (extras != null) {
            entry.externalParams = new java.util.HashMap<String, String>();
            for (String k : extras.keySet()) {
                entry.externalParams.put(k, String.valueOf(extras.get(k)));
            }
        }
        return entry;
    }

    public static class ApmDataEntry extends ApmBean {
        private final String key;

        public ApmDataEntry(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        @Override
        protected String getTag() {
            return "ApmDataEntry-" + key;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
    }

    public static final Creator<ApmDataEnum> CREATOR = new Creator<ApmDataEnum>() {
        @Override
        public ApmDataEnum createFromParcel(Parcel source) {
            return new ApmDataEnum(source.readInt());
        }

        @Override
        public ApmDataEnum[] newArray(int size) {
            return new ApmDataEnum[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        return o instanceof ApmDataEnum && ((ApmDataEnum) o).type == type;
    }

    @Override
    public int hashCode() {
        return type;
    }
}
