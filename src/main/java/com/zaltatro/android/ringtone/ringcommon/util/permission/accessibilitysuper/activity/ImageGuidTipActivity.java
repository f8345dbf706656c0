/*
 * Shows a fixed image guide over a dimmed, translucent status bar, and reads nothing from the
 * intent. Either close control ends it, and it also finishes whenever it is paused, so it is never
 * left behind another screen.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.ringtone.ringcommon.R;

public class ImageGuidTipActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_guide_main);
        StatusBarUtil.setTranslucentStatusBar(this, StatusBarUtil.MODE_COLOR);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.black_50));
        View rootView = findViewById(R.id.activity_main);
        bindViews(rootView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    private void bindViews(View rootView) {
        // rootView is passed in but not used; the lookups go through the activity, which searches
        // the same content.
        findViewById(R.id.iv_guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
