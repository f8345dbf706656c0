/*
 * Base fragment that forwards lifecycle calls and visibility hints to a VisibilityHelper, which
 * calls back onVisibilityChanged to start and end statistics pages. In onCreate it picks a model:
 * when its generic model class differs from the activity's model, it builds one through the
 * activity's model and passes in the callback the activity registered under that class's hashCode;
 * otherwise getModel falls back to the activity's model. The view from createView is wrapped in a
 * ConsumeTouchFrameLayout, and subclasses can intercept its touch dispatch. Fragment commits use
 * the class name as tag and back-stack name and get the same reflective retry as BaseActivity, and
 * loading dialogs are delegated to the host activity.
 */
package com.lanbetec.ktv.basics;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.lanbetec.ktv.provider.user.UserFacade;
import com.lanbetec.ktv.utils.CommonUtils;
import com.lanbetec.ktv.view.ConsumeTouchFrameLayout;
import com.zaltatro.android.ringtone.ringcommon.fragment.VisibilityHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;

import java.lang.reflect.Field;

public abstract class BaseFragment<T extends BaseModel> extends Fragment implements VisibilityHelper.VisibilityCallback {

    /**
     * Stays null until onCreate builds a model or getModel caches the activity's one.
     */
    private T model;

    /**
     * Receives this fragment both as the fragment it tracks and as the callback it notifies.
     */
    private VisibilityHelper lifecycleHelper = new VisibilityHelper(this, this);

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lifecycleHelper.onActivityCreated();
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lifecycleHelper.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean isVisibilityEnabled() {
        return lifecycleHelper.isVisibilityEnabled();
    }

    @Override
    public void setVisibilityEnabled(boolean visible) {
        lifecycleHelper.setVisibilityEnabled(visible);
    }

    /**
     * The helper calls this to apply a hint to the platform directly, which bypasses the
     * overridden setUserVisibleHint and so does not loop back into the helper.
     */
    @Override
    public void applyUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }


    @Override
    public void onVisibilityChanged(boolean visible, boolean first) {
        if(visible){
            Logger.logDebugTagged("lpq","onVisible === " + this.getClass().getName());
            StatisticsUtil.onPageStart(getContext(), getClass().getName());

            UserFacade.onPageResume();
        } else {
            Logger.logDebugTagged("lpq","onInVisible === " + this.getClass().getName());
            StatisticsUtil.onPageEnd(getContext(), getClass().getName());
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class clazz = CommonUtils.getGenericClass(getClass());
        // The cast requires the host to be a BaseActivity; any other host throws
        // ClassCastException here.
        BaseActivity activity = (BaseActivity) getActivity();
        // A fragment without a generic model type keeps no model of its own.
        if(clazz != null && !clazz.isInstance(activity.getModel())) {
            // model is still null here, so getModel() returns the activity's model, and the new
            // model is built through it and shares its task runner. The registered callback may be
            // null if the activity registered none for this class.
            model = (T) getModel().createModel(clazz,activity.getCallback(clazz.hashCode()));
        }

        // Runs after the model is chosen, so subclasses can use getModel inside initArguments.
        initArguments(getArguments());
    }

    public void initArguments(Bundle info){}

    public T getModel() {
        // Caches the activity's model on first use; it returns null while no activity is attached.
        if(model == null && getActivity() != null){
            model = (T) ((BaseActivity)getActivity()).getModel();
        }
        return model;
    }

    public View findView(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    public void goBack() {
        if(getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    public void addFragment(BaseFragment f, boolean addToBackStack) {
        addFragment(android.R.id.content, f, addToBackStack);
    }

    public void addFragment(int containerResId,BaseFragment f, boolean addToBackStack){
        try {
            // Any exception, including one from a null fragment, is printed and the add is
            // skipped.
            commitFragment(f, containerResId, addToBackStack, f.getClass().getName(),true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void commitFragment(Fragment fragment, int containerResId, boolean addToBackStack, String className,boolean tryCommit) {
        // Uses the manager that holds this fragment, so the new fragment becomes a sibling, not a
        // child. A detached fragment gets null, and nothing is committed.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();

            try {
                // This always uses add, even for the content container, unlike BaseActivity, so
                // the current fragment stays beneath the new one.
                transaction.add(containerResId, fragment, className);
                if (addToBackStack) {
                    transaction.addToBackStack(className);
                    transaction.commitAllowingStateLoss();
                } else {
                    transaction.commitAllowingStateLoss();
                }
            } catch (IllegalStateException e) {
                if (tryCommit) {
                    try {
                        Field field = fm.getClass().getDeclaredField("mStateSaved");
                        field.setAccessible(true);
                        field.set(fm, false);
                        commitFragment(fragment, containerResId, addToBackStack, className, false);
                        field.set(fm, true);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        hideKeyboard();
        FrameLayout frameLayout = new ConsumeTouchFrameLayout(getActivity()){
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // Returning true swallows the event before any child view sees it.
                if(interceptTouch(ev)){
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        // The view from createView is the frame's only child, and the frame is what the fragment
        // returns as its view.
        frameLayout.addView(createView(inflater, container, savedInstanceState));

        return frameLayout;
    }


    protected boolean interceptTouch(MotionEvent ev){
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        hideKeyboard();
        super.onDestroyView();
    }

    public void hideKeyboard(){
        // Needs an attached activity; getCurrentFocus returns null when nothing has focus, and
        // then nothing is hidden.
        View view = getActivity().getCurrentFocus();
        hideKeyboardFrom(view);
    }

    public void hideKeyboardFrom(View view){
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        if(view != null) {
            ((InputMethodManager) AppInfo.application.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Override to return true to consume back. BaseActivity asks only the fragment at the top of
     * the back stack.
     */
    public boolean interceptBackPress() {
        return false;
    }
    public void showLoading(String text) {
        // The host is null once the fragment is detached, and the call is then skipped.
        BaseActivity act=(BaseActivity) getActivity();
        if (act != null) {
            act.showLoading(text);
        }
    }

    public void hideLoading() {
        BaseActivity act=(BaseActivity) getActivity();
        if (act != null) {
            act.hideLoading();
        }
    }
}
