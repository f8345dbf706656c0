/*
 * Teenager-mode switch page: it shows whether the mode is on for the current user and the stored
 * time limit. Its button either sends a guest to the check page or pushes a password fragment in
 * on or off mode. The on/off display is recomputed from the application's user data when views are
 * built, when an event of value 20 arrives and when the keyboard is hidden.
 */
package com.zaltatro.android.ringtone.firstpage.adolescent;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.PageNavigator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdolescentOpenFragment extends ShowLoadingTitleBarFragment {

    private boolean  guest;
    private TextView modelText;
    private TextView openButton;
    private TextView  timeText;
    private View rootView;
    String fromInfo;

    /**
     * viewCreated turns true on inflation; shownOnce turns true at the first visible hint after
     * that.
     */
    private boolean viewCreated;
    private boolean shownOnce;

    public static AdolescentOpenFragment newInstance(String fromInfo) {
        AdolescentOpenFragment fragment = new AdolescentOpenFragment();
        Bundle args = new Bundle();
        args.putString("FROM_INFO", fromInfo);
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            fromInfo = bundle.getString("FROM_INFO");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        rootView = inflater.inflate(R.layout.fragment_adolescent_open, container, false);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        openButton = rootView.findViewById(R.id.adolescent_open);
        timeText = rootView.findViewById(R.id.adolescent_time);
        modelText = rootView.findViewById(R.id.adolescent_model_tv);

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: a guest opens the check page; a signed-in user whose is_kid is 1
                // gets the password fragment with mode 1; every other user gets mode 0. The host
                // must be an AdolescentActivity or the cast fails.
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPage(activity, 0, false, false );

                } else if (!KGRingApplication.getMyApplication().isGuest() && KGRingApplication.getMyApplication().getUserData() != null && KGRingApplication.getMyApplication().getUserData().is_kid == 1) {
                    AdolescentPasswordFragment  fragment = AdolescentPasswordFragment.newInstance(1, fromInfo);
                    ((AdolescentActivity) activity).addFragment(fragment, true);
                } else {
                    AdolescentPasswordFragment  fragment = AdolescentPasswordFragment.newInstance(0, fromInfo);
                    ((AdolescentActivity) activity).addFragment(fragment, true);
                }
            }
        });
        refreshModeState();
        String kidTime = getResources().getString(R.string.kid_time);
        // The limit defaults to 40 when the pref is unset and is formatted as a string, e.g. 40
        // becomes "40" in the kid_time text.
        int  time = CommonPrefs.getIntOrDefault(KGRingApplication.getMyApplication().getApplication(), PrefKeys.kidModeTimeKey, 40);
        SpannableString  string =  new SpannableString(String.format(kidTime, time + ""));
        timeText.setText(string);

    }
    public void refreshModeState() {
        // Uses the same test as the button's mode-1 branch: is_kid equal to 1 for a signed-in user
        // shows the open shield and a close button; a guest, missing user data or any other value
        // shows the enable state.
        if (!KGRingApplication.getMyApplication().isGuest() && KGRingApplication.getMyApplication().getUserData() != null && KGRingApplication.getMyApplication().getUserData().is_kid == 1) {
            modelText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.teenager_shield_open, 0, 0);
            openButton.setBackgroundResource(R.drawable.shape_gray_kid_bg);
            openButton.setText("关闭青少年模式");
            modelText.setText("青少年模式已开启");

        }  else {
            modelText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.teenager_shield_close, 0, 0);
            openButton.setBackgroundResource(R.drawable.shape_green_all_bg);
            openButton.setText("开启青少年模式");
            modelText.setText("青少年模式未开启");
        }

    }

    @Override
    protected void initData() {
        super.initData();
        // Registered here and unregistered in onDestroy, pairing the subscription with the
        // fragment's lifetime rather than its view's.
        EventHelper.register(this);
        // Arguments are read here, so fromInfo is set before any button tap uses it.
        readArguments();
        setTitle("");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override
    protected void refreshLabels() {
        super.refreshLabels();
    }

    @Override
    protected void onMessage(Message msg) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        // Only event value 20 is handled: the guest flag is re-read and the mode display redrawn;
        // other values are ignored.
        switch (event.value) {
            case 20:
                guest = KGRingApplication.getMyApplication().isGuest();
                refreshModeState();

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when the page becomes visible after its view exists, and only the first time.
        if (isVisibleToUser && viewCreated && !shownOnce) {
            shownOnce = true;
        }
    }


    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
        // The mode state is redrawn first, so it updates even when hiding the soft input fails.
        refreshModeState();
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // If no view has focus, getCurrentFocus returns null and the call throws; the catch
            // prints it and leaves the keyboard as is.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
