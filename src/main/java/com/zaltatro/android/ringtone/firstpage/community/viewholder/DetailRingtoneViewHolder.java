/*
 * Shows a ringtone row on the ringtone detail page. The constructor passes the view and play-state
 * listener to the parent, installs detail-page idle, playing and loading icons, and marks the
 * holder for the detail page. Binding is left entirely to the parent.
 */
package com.zaltatro.android.ringtone.firstpage.community.viewholder;

import android.view.View;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.Ringtone;

public class DetailRingtoneViewHolder extends PlayerViewHolder {


    public DetailRingtoneViewHolder(View rootView, PlayStateListener listener) {
        super(rootView, listener);
        setIconResources(R.drawable.ring_detail_normal, R.drawable.ring_detail_playing, R.drawable.ring_detail_loading);
        setRingDetailPage();
    }

    @Override
    public void bindRingtone(Ringtone ringtone) {
        super.bindRingtone(ringtone);
    }
}
