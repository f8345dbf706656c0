/*
 * Shows a withdrawal detail page. onCreate reads the tip and time string extras, then initViews
 * sets the title, hides the help button, binds the back action and puts both strings into their
 * text views.
 */
package com.zaltatro.android.ringtone.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

public class WithdrawDetailActivity extends BaseUmengActivity {

    private TextView timeView;

    private TextView tipView;

    private String time;

    private String tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_detail);
        // The extras are read before initViews because initViews copies them straight into the
        // views. A missing extra gives null, which TextView.setText shows as empty text.
        tip = getIntent().getStringExtra("tip");
        time = getIntent().getStringExtra("time");
        initViews();
    }


    private void initViews() {
        setTitleText("提现详情");
        setHelpButtonVisible(false);
        setBackClickListener(closeListener);
        timeView = (TextView) findViewById(R.id.time);
        tipView = (TextView) findViewById(R.id.tip);

        timeView.setText(time);
        tipView.setText(tip);
    }


    /**
     * Neither UI nor worker messages are handled on this page.
     */
    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void handleWorkerMessage(Message msg) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * As a field initializer, closeListener already exists when onCreate calls initViews and
     * passes it to setBackClickListener. It exits with doFinish set to true.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            exitActivity(true);
        }
    };

}
