/*
 * Hosts ScoreDialog on its own: the dialog is shown in onCreate, and the activity finishes as soon
 * as the dialog is dismissed by any path.
 */
package com.zaltatro.android.ringtone.score;

import android.content.DialogInterface;
import android.os.Bundle;

import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;

public class RingScoreActivity extends BaseWorkerShowFragmentActivity {
    ScoreDialog scoreDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scoreDialog= new ScoreDialog(this);
        scoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        scoreDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from outliving the activity that owns it.
        if(scoreDialog!=null){
            scoreDialog.dismiss();
        }
    }
}
