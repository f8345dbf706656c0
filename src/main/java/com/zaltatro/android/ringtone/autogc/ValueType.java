/*
 * Chooses which Bundle put and get methods SaveBundleHelper uses for a marked field.
 */
package com.zaltatro.android.ringtone.autogc;

public enum ValueType {
    STR, LIST, INT, FLOAT
}
