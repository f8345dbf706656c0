/*
 * Shows a ringtone row without a play-state listener and with animation turned off, marked for the
 * detail page. After the parent binds, it hides the follow button in two cases: when the author is
 * already followed and the host is not the detail fragment, and when the author is the signed-in,
 * non-guest user.
 */
package com.zaltatro.android.ringtone.firstpage.community.viewholder;

import android.view.View;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.firstpage.community.RingtoneDetailFragment;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.model.Ringtone;

public class OwnRingtoneViewHolder extends RingtoneViewHolder {
    public OwnRingtoneViewHolder(View rootView, UserRequests api) {
        super(rootView, api, null);
        disableAnimation();
        setRingDetailPage();
    }

    @Override
    public void bindRingtone(Ringtone ringtone) {
        // The parent binding runs first, which redraws the follow button through
        // updateNoticeButton, so the hiding below wins over that redraw.
        super.bindRingtone(ringtone);
        // On a RingtoneDetailFragment host, a followed author keeps the follow layout visible. The
        // second check compares the current user id with the author id; guests and a null user id
        // never hide it here.
        if ((host == null || !(host instanceof RingtoneDetailFragment)) && this.ringtone.is_noticed == 1)
            //隐藏关注线性布局
            noticeLayout.setVisibility(View.GONE);
        //自己的作品隐藏关注布局
        if (!KGRingApplication.getMyApplication().isGuest() && KGRingApplication.getMyApplication().getUserId() != null
                && KGRingApplication.getMyApplication().getUserId().equals(this.ringtone.getDiy_user_id()))
            noticeLayout.setVisibility(View.GONE);
    }
}
