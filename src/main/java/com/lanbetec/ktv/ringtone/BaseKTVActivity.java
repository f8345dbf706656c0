/*
 * Supplies an activity base whose createModel returns null, so it creates no BaseModel of its own.
 */
package com.lanbetec.ktv.ringtone;

import com.lanbetec.ktv.basics.BaseActivity;
import com.lanbetec.ktv.basics.BaseModel;

public class BaseKTVActivity extends BaseActivity<BaseModel> {

    @Override
    public BaseModel createModel() {
        return null;
    }
}
