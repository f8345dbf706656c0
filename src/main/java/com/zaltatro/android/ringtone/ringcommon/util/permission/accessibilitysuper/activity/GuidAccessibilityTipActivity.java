/*
 * Shows a dim tip screen with a translucent status bar, whose title can be replaced by HTML passed
 * in the launching intent. onCreate inflates the layout, styles the status bar through
 * StatusBarUtil, then wires the views. The screen closes from either close control, or as soon as
 * it is paused.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.ringcommon.R;

public class GuidAccessibilityTipActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_accessibility_main);
        StatusBarUtil.setTranslucentStatusBar(this, StatusBarUtil.MODE_COLOR);
        // The colour is applied after setTranslucentStatusBar because, on API 19 to 20, that call
        // creates the placeholder view this one paints.
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.black_50));
        View rootView = findViewById(R.id.activity_main);
        bindViews(rootView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause makes the tip vanish once another screen, such as a settings page,
        // comes to the front, so it never lingers behind it.
        finish();
    }

    private void bindViews(View rootView) {
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        findViewById(R.id.iv_guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent intent = getIntent();
        // Without the key_title extra the title keeps the text from the layout; GuidTipLauncher
        // adds the extra only for a non-empty title.
        if (intent != null && intent.hasExtra("key_title")) {
            tvTitle.setText(Html.fromHtml(intent.getStringExtra("key_title")));
        }
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
