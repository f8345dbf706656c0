/*
 * Base TextWatcher whose before and after hooks do nothing, so subclasses implement only
 * onTextChanged.
 */
package com.lanbetec.ktv.login;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that only needs onTextChanged to be overridden.
 */
public abstract class OnTextChangedListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Redeclared abstract so every subclass must supply it.
     */
    @Override
    public abstract void onTextChanged(CharSequence s, int start, int before, int count);

    @Override
    public void afterTextChanged(Editable s) {
    }
}
