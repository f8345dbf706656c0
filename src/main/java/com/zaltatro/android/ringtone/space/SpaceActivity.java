/*
 * Hosts the user-space screens in one fragment container and picks the first fragment from intent
 * extras: a fans list, a message board, or by default a person page. The show methods swap
 * fragments through FragmentSwitcher, some adding a back-stack entry and some not, and the public
 * ones let hosted fragments move between pages. Volume keys set the music stream volume directly,
 * and after each back press the person page fragment, if one is held, gets onFirstShow.
 */
package com.zaltatro.android.ringtone.space;

import android.app.Service;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lanbetec.ktv.basics.BaseModel;
import com.lanbetec.ktv.user.model.UserModel;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.space.fans.FansFragment;
import com.zaltatro.android.ringtone.space.fans.UserAttentionFragment;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;

public class SpaceActivity extends BaseWorkerShowFragmentActivity {

    public static int activeCount = 0;
    private boolean activityRestarted;
    Fragment currentFragment;
    private FragmentManager fragmentManager;

    PersonPageFragment personPageFragment;

    /**
     * 初始化传入参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onSaveInstanceState always writes true under this key, so a restored activity reads
        // true; writing false back only changes the incoming bundle.
        if (savedInstanceState != null) {
            activityRestarted = savedInstanceState.getBoolean("is_activity_resart", false);
            savedInstanceState.putBoolean("is_activity_resart", false);
        }
        fragmentManager = getSupportFragmentManager();
        // The activity must be started with extras, because getExtras() is dereferenced without a
        // null check.
        Bundle extras = getIntent().getExtras();
        String userId = extras.getString("User_Info");
        int type = extras.getInt("user_type");
        // user_message defaults to -1. A value of 2 shows FansFragment type 3 for userId, 1 clears
        // the "message_hone" preference and shows the titled message board, and any other value,
        // including a missing one, shows the person page.
        int user_message = extras.getInt("user_message", -1);
        String user_message_title = extras.getString("user_message_title", "");

        if (user_message == 2) {
            FansFragment fan = FansFragment.newInstance(3, userId);
            FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), fan);
        } else if (user_message == 1) {
            CommonPrefs.saveBoolean(KGRingApplication.getMyApplication().getApplication()
                    .getApplicationContext(), "message_hone", false);
            showMessageBoardWithTitle(userId, user_message_title);
        } else {
            showPersonPageByDefault(userId, type);
        }
    }

    @Override
    public BaseModel createModel() {
        return new UserModel(null, workerHandler);
    }

    /**
     * 默认显示用户主页
     */
    protected void showPersonPageByDefault(String userId, int type) {
        // Looks up a fragment tagged with the class's simple name; when one is found it becomes
        // personPageFragment and no new page is created.
        personPageFragment = (PersonPageFragment) fragmentManager
                .findFragmentByTag(PersonPageFragment.class.getSimpleName());
        if (personPageFragment == null) {
            showPersonPage(userId, type, false);
        }
    }

    /**
     * add true records a back-stack entry, so Back returns to the previous page; false replaces
     * the page without one.
     */
    public void showPersonPage(String userId, int type, boolean add) {
        personPageFragment = PersonPageFragment.newInstance(userId, type);
        if (add) {
            FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), personPageFragment);
        } else {
            FragmentSwitcher
                    .replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), personPageFragment);
        }
    }

    /**
     * Adds a back-stack entry, so Back returns to the page that opened the fans list.
     */
    public void showFansPage(int type, String fromId) {
        FansFragment fan = FansFragment.newInstance(type, fromId);
        FragmentSwitcher
                .replaceFragment(fragmentManager, getContainerId(), fan);
    }

    public void showAttentionPage(int type, String fromId) {
        UserAttentionFragment fragment = UserAttentionFragment.newInstance(type, fromId);
        FragmentSwitcher
                .replaceFragment(fragmentManager, getContainerId(), fragment);
    }

    /**
     * Unlike showMessageBoardWithTitle, this adds a back-stack entry and passes no title.
     */
    public void showMessageBoard(String user_id) {
        currentFragment = MessageBoardListFragment.newInstance(user_id);
        FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), currentFragment);
    }

    public void showMessageBoardWithTitle(String user_id, String title) {
        currentFragment = MessageBoardListFragment.newInstanceWithTitle(user_id, title);
        FragmentSwitcher
                .replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), currentFragment);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_activity_resart", true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up and down move STREAM_MUSIC by one step from its current level, for example 5
        // to 6, show the system volume UI and return true so default handling is skipped. Other
        // keys go to the parent activity when this one is embedded, otherwise to default handling.
        AudioManager audiomanager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        int vol = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
        boolean handled = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                vol++;
                audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, vol,
                        AudioManager.FLAG_SHOW_UI);
                handled = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                vol--;
                audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, vol,
                        AudioManager.FLAG_SHOW_UI);
                handled = true;
                break;
            default:
                if (getParent() != null) {
                    handled = getParent().onKeyDown(keyCode, event);
                } else {
                    handled = super.onKeyDown(keyCode, event);
                }
                break;
        }
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first; onFirstShow is then called on whatever person page
        // this activity last created or found.
        super.onBackPressed();

        if (personPageFragment != null) {
            personPageFragment.onFirstShow();
        }
    }

}
