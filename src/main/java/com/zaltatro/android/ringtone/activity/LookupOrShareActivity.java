/*
 * Shown after a ringtone is made, offering to view the collection or to share the ringtone by
 * upload. The ringtone comes from the ringMake extra and is saved under the same key across
 * recreation. Sharing needs a signed-in user: a guest is sent to the check page for a result, and
 * the upload opens after that only if the user is no longer a guest.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.collect.RingtoneCollectionActivity;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.util.PageNavigator;

public class LookupOrShareActivity extends BaseUmengActivity implements View.OnClickListener {

    TextView lookupButton;
    TextView shareButton;

    private Ringtone ringtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookup_or_share);

        // A fresh launch reads the intent; a recreated activity uses the copy written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            ringtone = (Ringtone) getIntent().getSerializableExtra("ringMake");
        } else {
            ringtone = (Ringtone) savedInstanceState.getSerializable("ringMake");
        }

        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ringMake", ringtone);
    }

    private void initViews() {
        // backButton, helpButton and titleText come from the base activity; back here just closes
        // the screen.
        backButton.setImageResource(R.drawable.upload_colosed);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        helpButton.setVisibility(View.INVISIBLE);
        titleText.setText("制作成功");

        lookupButton = (TextView) findViewById(R.id.lookup_ring_btn);
        lookupButton.setOnClickListener(this);
        shareButton = (TextView) findViewById(R.id.share_ring_btn);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lookup_ring_btn: {
                Intent intent = new Intent(this, RingtoneCollectionActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.share_ring_btn: {
                // Guests are sent to the check page with request code 8193, and onActivityResult
                // resumes the upload once they have signed in.
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPageForResult(this, 8193);
                } else {
                    PageNavigator.openDiyToUploadWithRingtone(this, 1, ringtone, false);
                    // The screen closes after handing the ringtone to the upload page, so back
                    // does not return here.
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the check-page request with RESULT_OK, and checks guest status again before
        // opening the upload.
        if (requestCode == 8193 && resultCode == RESULT_OK) {
            if (!KGRingApplication.getMyApplication().isGuest()) {
                PageNavigator.openDiyToUploadWithRingtone(this, 1, ringtone, false);
                finish();
            }
        }
    }
}
