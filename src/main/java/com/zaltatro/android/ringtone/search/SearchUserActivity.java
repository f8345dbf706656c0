/*
 * Hosts SearchUserFragment in an activity, adding it on create, and supplies a HomeModel built on
 * the worker handler as its model; onMessage is left empty.
 */
package com.zaltatro.android.ringtone.search;

import android.os.Bundle;
import android.os.Message;

import com.lanbetec.ktv.basics.BaseModel;
import com.lanbetec.ktv.home.fragment.SearchUserFragment;
import com.lanbetec.ktv.home.model.HomeModel;
import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;

public class SearchUserActivity extends BaseWorkerShowFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFragment(new SearchUserFragment(), false);
    }

    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    public BaseModel createModel() {
        // The model gets the worker handler and null as its first argument.
        return new HomeModel(null, workerHandler);
    }
}
