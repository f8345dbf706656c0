/*
 * Frame layout that begins with an empty placeholder child and swaps in the mini play bar's view,
 * pinned to the bottom. When the window loses focus, it also clears focus from any descendant that
 * still holds it. The manager reference is stored but not used in the code shown here.
 */
package com.zaltatro.android.ringtone.kgplayback.additional;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

public class AdditionalLayout extends FrameLayout {

	private View content;

	private AdditionalContentManager manager;

	public AdditionalLayout(Context context, AdditionalContentManager manager) {
		super(context);
		this.manager = manager;

		content = new View(context);
		this.addView(content);
	}

	/**
	 * The view is first taken out of any earlier parent, because a view that already has a parent
	 * cannot be added again. It then goes in at the placeholder's child index, full width and
	 * aligned to the bottom, and becomes the new content. If the old content is no longer a child,
	 * the index is -1, and addView then appends the view at the end.
	 */
	public void setKtvMiniBarRoot(View ktvMiniBarRoot) {
		int index = this.indexOfChild(content);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		if (ktvMiniBarRoot.getParent() != null) {
			((ViewGroup) ktvMiniBarRoot.getParent()).removeView(ktvMiniBarRoot);
		}
		this.removeView(content);
		this.addView(ktvMiniBarRoot, index, lp);
		content = ktvMiniBarRoot;
	}

	public void removeContent(View contentInfo) {
		this.removeView(contentInfo);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// When the window loses focus while a descendant still holds focus, that view is made
		// non-focusable for both touch and non-touch modes before clearFocus. It can then no
		// longer take focus, and it stays non-focusable afterwards.
		if (!hasFocus && this.hasFocus()) {
			View focusView = findFocus();
			if (focusView != null) {
				if (Logger.isEnabled()) {
					Logger.logInfoTagged("debug", "如果你在AdditionalLayout里有什么关于焦点的异常，查看下这里。" + "这个焦点View即将被清除焦点： focus = " + focusView.toString());
				}
				focusView.setFocusable(false);
				focusView.setFocusableInTouchMode(false);
				focusView.clearFocus();
				if (Logger.isEnabled()) {
					Log.i("burone-focus", "isFocused = " + focusView.isFocused() + ", onWindowFocusChanged. focusable = " + focusView.isFocusable()
							+ ", focusableintouchmode = " + focusView.isFocusableInTouchMode());
				}
			}
		}
	}
}
