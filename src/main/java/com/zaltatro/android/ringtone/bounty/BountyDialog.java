/*
 * Dialog where the user types a custom amount. A text watcher rewrites the input while typing: it
 * keeps at most one digit after the decimal point, turns a lone "." into "0.", collapses a leading
 * zero that is not followed by a point, and caps the value at 10000000. Confirm parses the text
 * and passes any nonzero amount to the BountyListener, then dismisses. Cancel only dismisses.
 */
package com.zaltatro.android.ringtone.bounty;

import android.app.Activity;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.PopMenuDialog;

public class BountyDialog extends PopMenuDialog{
    private EditText bountyInput;

    public BountyDialog(final Activity activity, final BountyListener listener) {
        super(activity);
        setContentView(R.layout.dialog_enter_bounty);
        setCanceledOnTouchOutside(true);
        // Asks for the soft keyboard to be shown as soon as the dialog window appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
        TextView cofirmTxt = (TextView) findViewById(R.id.confirm);
        TextView cancelTxt = (TextView) findViewById(R.id.cancelTxt);
        bountyInput = (EditText) findViewById(R.id.bounty_num);
        bountyInput.setSaveEnabled(true);
        // setSaveFromParentEnabled exists only from API level 11, hence the guard.
        if (Build.VERSION.SDK_INT >= 11)
            bountyInput.setSaveFromParentEnabled(true);
        bountyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Counts the digits after the point, for example "12.34" has length 5 and the
                    // point at index 2, so 5-1-2 = 2 > 1 and the text is cut to index 4, giving
                    // "12.3".
                    if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2);
                        // setText fires this watcher again; on that pass the text already has one
                        // decimal digit, so this branch does nothing more.
                        bountyInput.setText(s);
                        bountyInput.setSelection(s.length());
                    }
                }
                // substring(0) is the whole trimmed text, so this matches input that is just ".";
                // it becomes "0." with the cursor after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    bountyInput.setText(s);
                    bountyInput.setSelection(2);
                }

                // "05" becomes "0", while "0.5" is kept because its second character is the point.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    bountyInput.setText(s.subSequence(0, 1));
                    bountyInput.setSelection(1);
                }else if(!s.toString().equals("")&&Double.valueOf(s.toString())>10000000){
                    bountyInput.setText("10000000");
                    bountyInput.setSelection(bountyInput.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cofirmTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A parse failure leaves the value at 0, so empty, unparsable and zero input all
                // show the "enter an amount" toast and clear the field.
                double jinner = 0;
                try {
                    jinner = Double.valueOf(bountyInput.getText().toString());
                } catch (Exception e) {
                }
                if (jinner == 0) {
                    Toast.makeText(activity, "请输入金额", Toast.LENGTH_SHORT).show();
                    bountyInput.setText("");
                    return;
                }
                listener.onAmountConfirmed(jinner);
                dismiss();
            }
        });
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }
}
