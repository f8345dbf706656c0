/*
 * Callback fired when a ringtone item is tapped, with its view, the ringtone, its position and a
 * where value.
 */
package com.zaltatro.android.ringtone.firstpage;

import android.view.View;

import com.zaltatro.android.ringtone.model.Ringtone;

public interface RingtoneClickListener {

    void onRingtoneItemClick(View view, Ringtone ringtone, int pos,  int where);

}
