/*
 * Single-method listener that reports a data change by uri, row id, action, text and operation
 * code.
 */
package com.lanbetec.ktv.provider;

import android.net.Uri;

public interface DataChangeListener {
    void onChange(Uri uri, long id, int action, String what, int operate);
}
