/*
 * Swaps fragments in a container through a FragmentManager and notifies the topmost BaseFragment.
 * Each switch first calls dispatchPause, which calls onLoadStop on the last non-null fragment in
 * the manager's list. popBackStack then calls dispatchResume, which calls onFirstShow on the new
 * last fragment, but only when a pop actually happened.
 */
package com.zaltatro.android.ringtone.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zaltatro.framework.component.base.BaseFragment;

import java.util.List;

public class FragmentSwitcher {
    public static void replaceFragment(FragmentManager fm,int replace, Fragment f){
        dispatchPause(fm);
        // The simple class name serves as both the fragment tag and the back-stack entry name, so
        // two classes with the same simple name share a tag.
        fm.beginTransaction().replace(replace,f, f.getClass().getSimpleName())
                .addToBackStack(f.getClass().getSimpleName()).commitAllowingStateLoss();

    }
    public static void replaceFragmentWithAnimation(FragmentManager fm,int replace, Fragment f,int inAnimation,int outAnimation){
        dispatchPause(fm);
        fm.beginTransaction().setCustomAnimations(inAnimation, outAnimation)
                .replace(replace,f, f.getClass().getSimpleName())
                .addToBackStack(f.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    public static void replaceFragmentWithoutBackStack(FragmentManager fm,int replace, Fragment f){
        dispatchPause(fm);
        // Unlike the other replace methods, this one tags with the fully qualified class name and
        // adds no back-stack entry.
        fm.beginTransaction().replace(replace, f, f.getClass().getName()).commitAllowingStateLoss();
    }

    public static void popBackStack(FragmentManager fm){
        dispatchPause(fm);
        try {
            // popBackStackImmediate pops synchronously, so dispatchResume already sees the
            // resulting list; any exception is printed and swallowed without a resume.
            boolean isSuccessPop = fm.popBackStackImmediate();
            if(isSuccessPop)
                dispatchResume(fm);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void dispatchPause(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null || fragments.size() < 1) {
            return;
        }

        Fragment fragment = null;
        // Walks from the end to take the last non-null entry; if every entry is null, nothing is
        // notified.
        for ( int i = fragments.size()-1; i >= 0; i-- ) {
            fragment = fragments.get(i);
            if (fragment != null) break;
        }

        if (fragment != null && fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.onLoadStop();
        }
    }
    private static void dispatchResume(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null || fragments.size() < 1) {
            return;
        }

        Fragment fragment = null;
        for ( int i = fragments.size()-1; i >= 0; i-- ) {
            fragment = fragments.get(i);
            if (fragment != null) break;
        }

        if (fragment != null && fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.onFirstShow();
        }
    }
}
