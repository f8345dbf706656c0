/*
 * Dialog that shows a price and a sum, with a confirm button labelled as a top-up and a cancel
 * button. Confirm dismisses the dialog and opens MyWealthActivity with the extras isfinish=true
 * and type "1"; cancel only dismisses. The constructor sets the layout first, then looks up the
 * views, then fills in the numbers, since each step needs the one before it.
 */
package com.zaltatro.android.ringtone.bounty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.MyWealthActivity;
import com.zaltatro.android.ringtone.dialog.CommonButtonDialog;

import java.math.BigDecimal;

public class RewardDialog extends CommonButtonDialog {
    private TextView priceText,sumText;
    private Button cancelButton2,confirmButton;
    private Activity activity;

    public RewardDialog(Activity activity, double sum, double price,
                        boolean is) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.reward_dialog_layout);
        // findViewById needs the content view set above, and bindData needs the views found here.
        initViews(activity);
        bindData(sum, price, is);

    }

    private void initViews(final Activity activity) {
        priceText = (TextView) findViewById(R.id.price);
        sumText= (TextView) findViewById(R.id.sum);
        confirmButton = (Button) findViewById(R.id.ringtone_common_dialog_btn_ok);
        cancelButton2 = (Button) findViewById(R.id.ringtone_common_dialog_btn_cancel);
        confirmButton.setText("立即充值");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the wealth screen starts, so it is not left showing
                // behind that screen.
                dismiss();
                Intent intent = new Intent();
                intent.setClass(activity, MyWealthActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isfinish", true);
                bundle.putString("type", "1");
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        cancelButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void bindData(double sum, double price,
                         boolean is) {
        // String concatenation uses Java's double formatting, so a price of 5 is shown as "5.0".
        priceText.setText(""+price);
        sumText.setText(""+sum);
        // Building the BigDecimal from Double.toString uses the printed decimal form, so 0.1 stays
        // exactly 0.1 rather than the binary value of the double.
        BigDecimal first=new BigDecimal(Double.toString(price));
        BigDecimal sub = new BigDecimal(Double.toString(sum));
        double less = first.subtract(sub).doubleValue();
    }
}
