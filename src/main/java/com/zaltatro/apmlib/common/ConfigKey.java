/*
 * An immutable string key that can be written to and read from a Parcel. A null input becomes an
 * empty string, so value, hashCode and equals never see null. Two keys are equal exactly when
 * their strings are equal, which matches the string-based hash.
 */
package com.zaltatro.apmlib.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigKey implements Parcelable {
    public final String value;
    public static final Parcelable.Creator<ConfigKey> CREATOR = new Parcelable.Creator<ConfigKey>() {
        public ConfigKey createFromParcel(Parcel source) {
            return this.readFromParcel(source);
        }

        public ConfigKey[] newArray(int size) {
            return this.createArray(size);
        }

        // Mirrors writeToParcel by reading back a single string. A null string from the parcel
        // becomes an empty key through the constructor.
        public ConfigKey readFromParcel(Parcel source) {
            return new ConfigKey(source.readString());
        }

        public ConfigKey[] createArray(int size) {
            return new ConfigKey[size];
        }
    };

    public ConfigKey(String value) {
        if (value == null) {
            this.value = "";
        } else {
            this.value = value;
        }

    }

    public String toString() {
        return this.value;
    }

    public int hashCode() {
        return this.value.hashCode();
    }

    /**
     * For an argument that is not a ConfigKey, this falls back to identity, so a key never equals
     * a plain String with the same text.
     */
    public boolean equals(Object o) {
        boolean isEqual;
        if (o != null && o instanceof ConfigKey) {
            ConfigKey node = (ConfigKey) o;
            isEqual = this.value.equals(node.value);
        } else {
            isEqual = super.equals(o);
        }

        return isEqual;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
    }
}
