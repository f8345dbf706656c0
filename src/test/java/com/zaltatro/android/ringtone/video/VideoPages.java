package com.zaltatro.android.ringtone.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.search.SearchJobTest;

import org.robolectric.Robolectric;

/**
 * Test steps shared by the video jobs' tests: start the page a caller's intent names, wait for its
 * requests, find a text the user sees and tap it.
 */
public final class VideoPages {

    private VideoPages() {}

    /** Starts the page the caller started last, the way the system would. */
    public static Activity next(Activity caller) throws InterruptedException {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no page was opened by " + caller.getClass().getSimpleName());
        }
        Activity page = Robolectric.buildActivity(asActivity(intent), intent).setup().get();
        SearchJobTest.settle(100);
        return page;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> asActivity(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static TextView text(Activity page, String text) {
        return find(page.getWindow().getDecorView(), text);
    }

    static boolean shows(Activity page, String text) {
        return text(page, text) != null;
    }

    /** Taps the text, or the nearest parent that listens for taps. */
    public static void tap(Activity page, String text) throws InterruptedException {
        View view = text(page, text);
        // a list holds only the rows on screen: scroll the lists down, as a user looks for the row
        for (int i = 0; view == null && i < 10 && scrollLists(page.getWindow().getDecorView()); i++) {
            SearchJobTest.settle(5);
            view = text(page, text);
        }
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not shown");
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        SearchJobTest.settle(100);
    }

    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls each shown list that can go further down by half its height; false when none could. */
    private static boolean scrollLists(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof RecyclerView && view.canScrollVertically(1)) {
            view.scrollBy(0, view.getHeight() / 2);
            return true;
        }
        boolean scrolled = false;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrolled |= scrollLists(((ViewGroup) view).getChildAt(i));
            }
        }
        return scrolled;
    }
}
