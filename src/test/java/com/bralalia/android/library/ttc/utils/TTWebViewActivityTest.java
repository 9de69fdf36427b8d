/*
 * Drives TTWebViewActivity under Robolectric. setUp resets the app singletons, launches the
 * activity with a "url" extra and finds its WebView inside the content view. open feeds a url to
 * the WebView's client as if the page navigated to it, and started reads the next intent that the
 * activity launched. The first test checks the initial load, the hidden progress bar, the hand-off
 * of app, sms, email and tel links, and the OAuth callback that ends the activity. The second test
 * checks links that load in place, and links that start nothing.
 */
package com.bralalia.android.library.ttc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralletec.android.mobile.AppHarness;
import com.ralletec.android.mobile.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TTWebViewActivityTest {

    private TTWebViewActivity activity;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so AppPreferences (read in the first test) and the
        // other singletons are built on this test's application rather than on an earlier test's.
        AppHarness.resetSingletons();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TTWebViewActivity.class).putExtra("url", "https://example.org/privacy");
        activity = Robolectric.buildActivity(TTWebViewActivity.class, intent).setup().get();
        // Relies on the layout order: the content view's first child is a ViewGroup whose child 0
        // is the progress view (seekBar in the first test) and whose child 1 is the WebView. If
        // that order changes, this cast fails.
        web = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    }

    private boolean open(String url) {
        // The shadow hands back the client the activity installed. Calling
        // shouldOverrideUrlLoading directly simulates a navigation without a real page load, and
        // true means the client handled the url itself.
        WebViewClient client = shadowOf(web).getWebViewClient();
        return client.shouldOverrideUrlLoading(web, url);
    }

    private Intent started() {
        // Each call removes the oldest recorded intent, so the assertions below take them in
        // launch order; it returns null when none is pending.
        return shadowOf(activity).getNextStartedActivity();
    }

    // Loads the url, hands app, sms, email and tel links on, returns the OAuth verifier.
    @Test
    public void loadsUrlHandsLinksOnAndReturnsVerifier() {
        assertEquals("https://example.org/privacy", shadowOf(web).getLastLoadedUrl());
        View seekBar = ((ViewGroup) web.getParent()).getChildAt(0);
        // Progress 100 marks the page as loaded, and that is what hides the bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, seekBar.getVisibility());

        open("app://" + activity.getPackageName());
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
        open("sms://12345/Hi there");
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:12345", sms.getDataString());
        assertEquals("Hi there", sms.getStringExtra("sms_body"));
        // The same split for email: the address first, then the subject "Hello", then the body
        // "Body".
        open("email://team@example.org/Hello/Body");
        Intent mail = started();
        assertEquals("mailto:team@example.org", mail.getDataString());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
        open("tel://5550100");
        Intent tel = started();
        assertEquals(Intent.ACTION_DIAL, tel.getAction());
        assertEquals("tel:5550100", tel.getDataString());

        // The callback url plus a query is handled (true), and the activity finishes with
        // RESULT_OK, passing on the oauth_verifier value "v-1" taken from that query.
        assertTrue(open(AppPreferences.getInstance(activity).getCallbackUrl() + "?oauth_token=t&oauth_verifier=v-1"));
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("v-1", shadow.getResultIntent().getStringExtra("oauth_verifier"));
    }

    // Web links load in place once, a weblink to a file or script is refused, an app without a launch
    // intent, a malformed sms link and a tel link with no dialer start nothing.
    @Test
    public void linksThatStayOrFail() {
        assertTrue(open("https://example.org/about"));
        assertEquals("https://example.org/about", shadowOf(web).getLastLoadedUrl());
        assertTrue(open("weblink://https://example.org/news"));
        assertEquals("https://example.org/news", shadowOf(web).getLastLoadedUrl());
        // javascript: and file: targets are still reported as handled, but the last loaded url
        // after them stays at the news page.
        assertTrue(open("weblink://javascript:alert(1)"));
        assertTrue(open("weblink://file:///sdcard/x.html"));
        assertEquals("https://example.org/news", shadowOf(web).getLastLoadedUrl());

        assertTrue(open("app://com.example.missing"));
        assertTrue(open("sms://"));
        // With checkActivities on, starting an intent that nothing resolves throws. The tel link
        // below still returns true, so that failure does not escape the client.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(open("tel://5550100"));
        // null shows that none of the three links above recorded an intent.
        assertNull(started());
        assertFalse(activity.isFinishing());
    }
}
