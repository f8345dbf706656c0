/*
 * Plays a pop-in animation when a subclass activity opens and a pop-out animation when it
 * finishes, by setting pending transitions around onCreate and finish.
 */
package com.zaltatro.android.ringtone.activity;

import android.os.Bundle;

import com.zaltatro.android.ringtone.R;

public class BaseAnimActivity extends BaseUmengActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.pop_in, R.anim.none_anim);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.none_anim, R.anim.pop_out);
    }
}
