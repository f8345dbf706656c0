/*
 * Base activity that builds its model when the context is attached, reports resume and pause to
 * statistics, lets the top back-stack fragment claim back presses, and adds fragments tagged by
 * class name. attachBaseContext asks the subclass for the model and then lets it fill the callback
 * map that fragments read through getCallback. A back press or fragment commit that throws
 * IllegalStateException is retried once after clearing the fragment manager's mStateSaved field by
 * reflection. At most one loading dialog is held at a time, and onDestroy dismisses it before the
 * model's requests are cancelled.
 */
package com.lanbetec.ktv.basics;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import com.lanbetec.ktv.dialog.DialogFactory;
import com.lanbetec.ktv.provider.user.UserFacade;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;

import java.lang.reflect.Field;

public abstract class BaseActivity<T extends BaseModel> extends FragmentActivity {

    /**
     * Built in attachBaseContext, so it exists before onCreate and before any fragment's onCreate.
     * Fragments without a model type of their own share it through BaseFragment.getModel.
     */
    protected T model;
    private Dialog loadingDialog;

    /**
     * Keyed by an int code; BaseFragment looks entries up with the hashCode of its model class.
     */
    private final SparseArray<Callback> callbacks=new SparseArray<Callback>();


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        model = createModel();

        registerCallbacks(callbacks);
    }

    public T getModel() {
        return model;
    }

    public abstract T createModel();

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
        // createModel is abstract and may return null, so nothing is cancelled in that case.
        if (model != null) {
            model.cancelRequests();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onResume(this);

        UserFacade.onPageResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.onPause(this);
    }

    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();
        //first method
        if (fm.getBackStackEntryCount() > 0) {
            // Works because addFragment uses the class name as both the tag and the back-stack
            // name, so the top entry's name is the tag of the fragment it added.
            Fragment fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
            if (fragment != null && fragment instanceof BaseFragment) {
                // A true result means the fragment handled the press, and the activity does not
                // pop or finish.
                if (((BaseFragment) fragment).interceptBackPress()) {
                    return;
                }
            }
        }

        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            //第二种方法
            try {
                // Clears the flag so super.onBackPressed no longer throws, then sets it to true
                // afterwards. If the field cannot be found or set, the stack trace is printed and
                // the back press is dropped.
                Field field = fm.getClass().getDeclaredField("mStateSaved");
                field.setAccessible(true);
                field.set(fm, false);
                super.onBackPressed();
                field.set(fm, true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public void addFragment(Fragment fragment, boolean addToBackStack) {
        addFragment(android.R.id.content, fragment, addToBackStack);
    }

    public void addFragment(int containerResId, Fragment fragment, boolean addToBackStack) {
        // The class name is the tag, so findFragment(clazz) can locate the fragment later; two
        // fragments of the same class share one tag.
        commitFragment(fragment, containerResId, addToBackStack, fragment.getClass().getName(),true);
    }

    private void commitFragment(Fragment fragment, int containerResId, boolean addToBackStack, String className , boolean tryCommit) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        try {
            // In the content container, replace removes the fragments already there; in any other
            // container the new fragment is added on top of them.
            if (containerResId == android.R.id.content) {
                transaction.replace(containerResId, fragment, className);
            } else
                transaction.add(containerResId, fragment, className);
            if (addToBackStack) {
                transaction.addToBackStack(className);
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            // The retry passes tryCommit false, so a second failure ends the recursion instead of
            // looping.
            if(tryCommit) {
                try {
                    Field field = fm.getClass().getDeclaredField("mStateSaved");
                    field.setAccessible(true);
                    field.set(fm, false);
                    commitFragment(fragment, containerResId, addToBackStack, className ,false);
                    field.set(fm, true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }


    /**
     * Returns null when no fragment carries that class name as its tag; the cast to T is
     * unchecked.
     */
    public <T extends Fragment> T findFragment(Class<T> fragmentClazz) {
        FragmentManager manager = getSupportFragmentManager();
        return (T) manager.findFragmentByTag(fragmentClazz.getName());
    }

    /**
     * Returns null when registerCallbacks put nothing under this code.
     */
    protected final Callback getCallback(int modelCode){
        return callbacks.get(modelCode);
    }

    /**
     * 注册 Callback，供 Fragment 按 Model 类的 hashCode 取用
     */
    protected void registerCallbacks(SparseArray<Callback> map){

    }
    public void showLoading(String text) {
        // A dialog is created only when none is held, so a second call while one is showing keeps
        // the first title.
        if(loadingDialog == null) {
            loadingDialog = DialogFactory.createLoadingBuilder().setTitle(text).setCancelable(true).createDialog(this);
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                // Cleared so the next showLoading builds a new dialog.
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
