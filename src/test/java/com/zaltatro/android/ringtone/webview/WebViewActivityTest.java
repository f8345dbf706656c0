/*
 * Drives the web pages the way the app's callers do: a plain activity calls PageNavigator or
 * AdClickHandler, the intent it starts is taken from Robolectric's record of started activities,
 * and that intent builds the real page. Checks read the address the page's WebView last loaded
 * and, for a titled page, its title bar and back button.
 */
package com.zaltatro.android.ringtone.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.video.detail.AdClickHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * In-app web pages, opened through PageNavigator.openWebPage/openWebPageWithTitle
 * (address in key_url, title in key_title): the page loads in the activity's WebView, a title
 * handed in is kept, and the back button closes the page when there is no history.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void pageLoadsItsAddressAndATitledPageKeepsItsTitle() {
        // A bare activity stands in for the caller, and its shadow records the navigator's
        // startActivity call instead of opening anything.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openWebPage(caller, "http://web.app.example/page.html", false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // getNextStartedActivity consumes the recorded intent, so the next call to it below reads
        // the titled page's intent rather than this one.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.baseWebView);
        assertEquals("http://web.app.example/page.html", shadowOf(webView).getLastLoadedUrl());

        PageNavigator.openWebPageWithTitle(caller, "help", "http://web.app.example/help.html", false);
        Intent titled = shadowOf(caller).getNextStartedActivity();
        WebViewForClientActivity titledPage = Robolectric.buildActivity(WebViewForClientActivity.class, titled).setup().get();
        assertEquals("help", ((TextView) titledPage.findViewById(R.id.common_title_tv)).getText().toString());

        titledPage.findViewById(R.id.common_left_iv).performClick();
        assertTrue(titledPage.isFinishing());
    }

    /** An ad page that is already open and gets a new intent loads the new ad's address. */
    @Test
    public void openAdPageGivenANewAdLoadsTheNewAddress() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoShow.AdInfo first = new VideoShow().new AdInfo();
        first.open_type = "h5";
        first.open_url = "http://web.app.example/ad-one.html";
        AdClickHandler.handleAdClick(caller, first, "1", "", "ad one", "视频");
        // The controller is kept, not just the activity, so that the same page instance can later
        // be handed a new intent.
        ActivityController<AdvWebViewActivity> controller = Robolectric.buildActivity(AdvWebViewActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        // The WebView is looked up only once, so the check after newIntent reads this same view
        // and shows that the open page reloaded rather than a second page being built.
        WebView webView = controller.get().findViewById(R.id.baseWebView);
        assertEquals("http://web.app.example/ad-one.html", shadowOf(webView).getLastLoadedUrl());

        VideoShow.AdInfo second = new VideoShow().new AdInfo();
        second.open_type = "h5";
        second.open_url = "http://web.app.example/ad-two.html";
        // A second ad click on the same caller records a second intent, which is delivered to the
        // running page instead of building another activity.
        AdClickHandler.handleAdClick(caller, second, "2", "", "ad two", "视频");
        controller.newIntent(shadowOf(caller).getNextStartedActivity());
        assertEquals("http://web.app.example/ad-two.html", shadowOf(webView).getLastLoadedUrl());
    }
}
