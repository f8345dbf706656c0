/*
 * Base dialog for four inputs that are filled one after another; subclasses must assign all four
 * fields before show is called.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

public class MultiInputDialog extends Dialog {
    public EditText firstInput;
    public EditText secondInput;
    public EditText thirdInput;
    public EditText fourthInput;

    protected MultiInputDialog(Context context) {
        super(context);
    }

    /**
     * Each show starts with empty inputs and only the first one enabled and focused, so no text or
     * enabled state carries over from an earlier showing.
     */
    @Override
    public void show() {
        firstInput.setText("");
        secondInput.setText("");
        thirdInput.setText("");
        fourthInput.setText("");
        firstInput.requestFocus();
        firstInput.setEnabled(true);
        secondInput.setEnabled(false);
        thirdInput.setEnabled(false);
        fourthInput.setEnabled(false);
        super.show();
    }
}
