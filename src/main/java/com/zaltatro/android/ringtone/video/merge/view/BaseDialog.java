/*
 * Base dialog for bottom panels: it drops the title bar when constructed, and once created it
 * stretches its window to full width, anchors it to the bottom edge and clears the default frame.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the video editor's panels: a dialog without title, as wide as the screen, at its
 * bottom.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        // Window features must be requested before any content view is set, so this stays in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the panel layout's own shape and corners show
            // without the default frame around them.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width fills the screen while height follows the content.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }
}
