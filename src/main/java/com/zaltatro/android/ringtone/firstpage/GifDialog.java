/*
 * Dialog that holds a GIF drawable and an image view, and when stopped halts and frees the
 * drawable's playback.
 */
package com.zaltatro.android.ringtone.firstpage;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

public class GifDialog extends Dialog {



    pl.droidsonroids.gif.GifDrawable gifDrawable;
    ImageView imageView;

    protected GifDialog(Context context) {
        super(context);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when both fields are set; the recycled check lets repeated stops pass without
        // recycling twice.
        if (gifDrawable != null && imageView != null) {
                if (gifDrawable.isRunning()) {
                    gifDrawable.stop();
                }
                if (!gifDrawable.isRecycled()) {
                    gifDrawable.recycle();
                }

        }
    }

}
