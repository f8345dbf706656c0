/*
 * Support-library Fragment base that maps the lifecycle onto template hooks: initViews on view
 * creation, initData then loadData once the activity exists, and loadOnStart when the fragment
 * restarts after a stop. A Handler built in onCreate passes messages to onMessage only while the
 * fragment is added. It also keeps a position index in the arguments and offers toast and keyboard
 * helpers.
 */
package com.zaltatro.framework.component.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;

public class BaseFragment extends Fragment {
    public Activity hostActivity;
    public Handler handler;
    private Toast toast;

    /**
     * Replaces the whole arguments Bundle, so any arguments set earlier are dropped.
     */
    public void setIndex(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        this.setArguments(args);
    }

    public int getIndex() {
        Bundle args = getArguments();
        // Returns 0 both when there are no arguments and when the "index" key is absent.
        return args != null ? args.getInt("index", 0) : 0;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewReady = true;
        initData();
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        // Built on the main thread, so handleMessage runs there. The isAdded check drops messages
        // that arrive after the fragment has left its activity.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (isAdded()) {
                    super.handleMessage(msg);
                    onMessage(msg);
                }
            }

        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void onMessage(Message msg) {

    }

    protected void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    protected void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    public void showToast(final String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // One toast is created with empty text and then reused, so each call replaces
                    // the shown text. Its duration stays whichever length the first call, short or
                    // long, gave it.
                    if (toast == null) {
                        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(msg);
                    toast.show();
                }
            });

        }
    }
    public void showLongToast(final String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast == null) {
                        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
                    }
                    toast.setText(msg);
                    toast.show();
                }
            });

        }
    }


    public void showToastById(final int resid) {
        if (getActivity() != null) {
            ToastUtil.showToastResource(getActivity(), resid);
        }
    }

    public void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focused view comes from getActivity, not from the context argument, so the fragment
        // must be attached.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void initViews(View view) {

    }

    protected void initData() {

    }

    protected void loadData() {

    }

    @Override
    public void onStop() {
        super.onStop();
        isViewReady = false;
    }

    @Override
    public void onStart() {
        // isViewReady is false only after onStop, so the first start skips loadOnStart and every
        // later restart calls it before super.onStart.
        if (!isViewReady) {
            loadOnStart();
        }

        super.onStart();
    }

    public void loadOnStart() {

    }

    public void onFirstShow() {

    }

    public void onLoadStop() {

    }

    private boolean isViewReady;

}
