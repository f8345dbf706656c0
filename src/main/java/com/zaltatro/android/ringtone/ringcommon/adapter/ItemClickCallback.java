/*
 * Receives a click on a registered view together with the data the adapter stored for that view.
 */
package com.zaltatro.android.ringtone.ringcommon.adapter;

import android.view.View;

public interface ItemClickCallback{
    void onItemClick(View v, Object data);
}
