/*
 * A text view that shows whether its video is the lock-screen video once setup is called, and
 * makes it so on tap through setAsLockVideo. The static setAsLockVideo is also called from the
 * lock history page and the more dialog to change the lock-screen video.
 */
package com.zaltatro.android.ringtone.video.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.database.repository.VideoUseRepository;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;

/**
 * "Set as lock screen" button of a lock-screen page: makes the page's video the one in use.
 */
public class LockTextView extends AppCompatTextView {

    public interface LockCallback {
        void onLockSet(VideoShow show);
    }

    public LockTextView(Context context) {
        super(context);
    }

    public LockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(final Context context, final VideoShow show, final String fromSource, final LockCallback callback) {
        updateText(show);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the video that is already set does nothing: nothing is stored, no toast
                // shows and the callback is not called.
                if (show.isSetLock == 1) {
                    return;
                }
                setAsLockVideo(context, show, fromSource);
                // setAsLockVideo has just set isSetLock to 1, so the label switches to the current
                // state.
                updateText(show);
                ToastUtil.showToast(context, "已设为锁屏");
                if (callback != null) {
                    callback.onLockSet(show);
                }
            }
        });
    }

    private void updateText(VideoShow show) {
        setText(show.isSetLock == 1 ? "当前锁屏" : "设为锁屏");
        setSelected(show.isSetLock == 1);
    }

    /**
     * Only one video is in use: the others are cleared first. The mine tab hears of it by the
     * lock_refresh broadcast.
     */
    public static void setAsLockVideo(Context context, VideoShow show, String fromSource) {
        // Changes the caller's object: isSetLock and fo stay set on it after the call.
        show.isSetLock = 1;
        show.fo = fromSource;
        // Clearing must come before storing the new video; in the other order, the new one would
        // be cleared too.
        VideoUseRepository.getInstance().clearUsedVideos();
        VideoUseRepository.getInstance().setUsedVideo(show, null);
        // The stored name falls back to a fixed label when the video has no text.
        RingtoneGlobalPreferences.getInstance().putString(PrefKeys.lockScreenNameKey,
                TextUtils.isEmpty(show.content) ? "已设置" : show.content);
        Intent intent = new Intent("com.zaltatro.android.movecall.single.lock_refresh");
        intent.putExtra("VIDEO_SHOW", show);
        context.sendBroadcast(intent);
    }
}
