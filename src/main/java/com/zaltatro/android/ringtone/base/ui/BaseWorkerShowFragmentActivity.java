package com.zaltatro.android.ringtone.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zaltatro.framework.component.base.BaseWorkerFragmentActivity;

/**
 * Fragment host with a worker thread. UI messages go through {@link #uiHandler} to onMessage,
 * background messages through the worker handler to onWorkerMessage; fragments are placed in the
 * window's content container.
 */
public abstract class BaseWorkerShowFragmentActivity extends BaseWorkerFragmentActivity {
    protected Context context;
    protected Handler uiHandler;
    protected Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        uiHandler = messageHandler;
        handler = messageHandler;
    }

    /**
     * 放置fragment的容器id
     */
    protected int getContainerId() {
        return android.R.id.content;
    }

    @Override
    protected void onWorkerMessage(Message msg) {
    }
}
