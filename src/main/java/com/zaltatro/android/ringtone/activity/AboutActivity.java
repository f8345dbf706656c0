/*
 * Shows the about page with a fixed title, the inherited header's help button hidden, and the
 * version name taken from the application object.
 */
package com.zaltatro.android.ringtone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;

/**
 * 关于页面：应用名称与版本
 */
public class AboutActivity extends BaseUmengActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_activity_about);
        // titleText and helpButton are inherited from BaseUmengActivity and are touched only after
        // setContentView.
        titleText.setText("关于动来电");
        helpButton.setVisibility(View.INVISIBLE);
        TextView versionText = (TextView) findViewById(R.id.about_version_text);
        versionText.setText("版本 " + KGRingApplication.getMyApplication().getVersionName());
    }
}
