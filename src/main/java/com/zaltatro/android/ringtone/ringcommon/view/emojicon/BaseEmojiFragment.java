/*
 * Provides the base fragment for an emoji input page, running subclass hooks at fixed points of
 * the fragment lifecycle. onAttach calls initAttachedData; the first onCreateView calls
 * createContentView, findViews, initData and setListeners in that order and keeps the view.
 * onSaveInstanceState calls saveState and onDetach calls onFragmentDetached. The emoji callback is
 * set from outside and used by subclasses to report taps.
 */
package com.zaltatro.android.ringtone.ringcommon.view.emojicon;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseEmojiFragment extends Fragment {
    /**
     * Built once and never cleared, so a later onCreateView hands back this same view instead of
     * inflating a new one.
     */
    protected View contentView;
    protected EmojiEditCallback emojiEditCallback;

    public BaseEmojiFragment() {
    }

    public void setEmojiEditCallback(EmojiEditCallback emojiEditCallback) {
        this.emojiEditCallback = emojiEditCallback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.initAttachedData(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The four hooks run only on the first call, so findViews sees the freshly created view
        // before initData and setListeners use the found views.
        if(this.contentView == null) {
            Bundle args = this.getArguments();
            this.contentView = this.createContentView(inflater, container, args, savedInstanceState);
            this.findViews(this.contentView);
            this.initData(args, savedInstanceState);
            // A later onCreateView skips all four hooks and reuses the view and state they set up.
            this.setListeners(args, savedInstanceState);
        }

        return this.contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.saveState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.onFragmentDetached();
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle args, Bundle savedInstanceState);

    /**
     * Called from outside with the new total height of the emoji input area, so the subclass can
     * resize its content.
     */
    protected abstract void updateEmojiHeight(int height);
    protected abstract void initAttachedData(Context context);

    protected abstract void findViews(View contentView);

    protected abstract void initData(Bundle args, Bundle savedInstanceState);

    protected abstract void setListeners(Bundle args, Bundle savedInstanceState);

    protected abstract void saveState(Bundle outState);

    protected abstract void onFragmentDetached();
}
