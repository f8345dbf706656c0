/*
 * Permission row labelled for device-model adaptation, with step 0 and type id 0. Its granted
 * state is just a field the caller sets, so it can be made to pass or fail on demand.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class FakePair extends PermissionPair {

    /**
     * False until setResult is called; the icon changes only when a refresh method runs
     * afterwards.
     */
    boolean result;

    public FakePair(Context context) {
        super(context);
    }

    public FakePair(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FakePair(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getStep() {
        return 0;
    }

    @Override
    public int getTypeId() {
        return 0;
    }

    @NonNull
    @Override
    String getPermissionName() {
        return "优化机型适配";
    }

    @Override
    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
