/*
 * Robolectric tests of how a program's description is reached. A synopsis tap can start
 * TTWebViewActivity with a description URL, as for Gallery's "Backstage", or show HTML in a
 * DescriptionFragment, as for Specials. A program with no description shows a progress dialog,
 * then opens nothing. Calling landing.onSuccess with request 221 and a URL loads that URL in a
 * DescriptionFragment, whose WebViewClient turns tel, sms and email links into intents and loads
 * any other URL itself. open() and shown() give each test the lounge and whichever fragment stands
 * in the other-fragment wrapper.
 */
package com.ralletec.android.mobile.fragment;

import static com.ralletec.android.mobile.AppHarness.lounge;
import static com.ralletec.android.mobile.AppHarness.row;
import static com.ralletec.android.mobile.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.webkit.WebViewClient;

import backend.StubServer;

import com.bralalia.android.library.ttc.utils.TTWebViewActivity;
import com.ralletec.android.mobile.AppHarness;
import com.ralletec.android.mobile.activity.LandingActivity;
import com.sonymusic.mersal_tamil_movie_songs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A synopsis opens the program's description (221), in DescriptionFragment or as a link. */
@RunWith(RobolectricTestRunner.class)
public class DescriptionFragmentTest {

    private StubServer server;
    private ActivityController<LandingActivity> controller;
    private LandingActivity landing;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startBackend();
        AppHarness.bindPlayerService();
        controller = AppHarness.launchToGrid();
        landing = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Taps a channel on the landing grid and waits for its lounge's first page. */
    private LoungeProgramFragment open(String channel) throws Exception {
        AppHarness.tapChannel(landing, channel);
        // lounge(landing) is checked for null before the chained calls, so the wait polls without
        // a NullPointerException while the fragment is still being attached.
        waitFor(() -> lounge(landing) != null && lounge(landing).programsList != null
                && lounge(landing).programsList.getAdapter() != null);
        return lounge(landing);
    }

    private Fragment shown() {
        // Returns null when nothing has been put in the wrapper, which the failure test relies on.
        return landing.getFragmentManager().findFragmentById(R.id.lyt_other_fragment_wrapper);
    }

    /** Taps the synopsis of the row at this list position. */
    private void tapSynopsis(LoungeProgramFragment f, int position) {
        row(f, position).findViewById(R.id.txt_lounge_program_type_0_program_synopsis).performClick();
    }

    @Test
    public void synopsisOpensDescriptionOrItsLink() throws Exception {
        LoungeProgramFragment f = open("Gallery");
        // Checks that position 3 is the expected program before tapping it, so a change in the
        // data fails here and not in the intent assertions.
        assertEquals("Backstage", f.programs.get(3).getName());
        tapSynopsis(f, 3);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
        // next line still returns it.
        waitFor(() -> shadowOf(landing).peekNextStartedActivity() != null);
        Intent web = shadowOf(landing).getNextStartedActivity();
        assertEquals(TTWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The description URL is the stub server's base URL joined to a media path, so it follows
        // whatever port the server got.
        assertEquals(server.url() + "media/photo-4-description.png", web.getStringExtra("url"));

        // Pops the lounge off the back stack and waits for the grid, so the next channel can be
        // tapped.
        landing.getFragmentManager().popBackStackImmediate();
        AppHarness.waitForGrid(landing);
        f = open("Specials");
        tapSynopsis(f, 0);
        waitFor(() -> shown() instanceof DescriptionFragment);
        // A DescriptionFragment given HTML passes it through loadDataWithBaseURL, so its text is
        // read from the web view's last such call.
        String html = shadowOf(((DescriptionFragment) shown()).webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Credits and notes for Composer Talk."));
    }

    @Test
    public void programWithoutDescriptionReportsFailure() throws Exception {
        LoungeProgramFragment f = open("ALL");
        // Scrolling toward the end loads the next page, and the wait for more than 16 programs
        // makes sure index 16 exists before it is read.
        f.programsList.smoothScrollToPosition(14);
        waitFor(() -> f.programs.size() > 16);
        assertEquals("Last Bus Home", f.programs.get(16).getName());
        tapSynopsis(f, 16);
        // The progress dialog must already be showing right after the tap, before the description
        // request has finished.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        // A failed request leaves no fragment, no stored content on the activity and no started
        // activity.
        assertNull(shown());
        assertNull(landing.content);
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void actionLinkInDescriptionIsHandedOn() throws Exception {
        // Calls the success callback directly, with the content being a tel URL rather than HTML,
        // so no request to the server is made.
        landing.onSuccess(221, "tel://5550101");
        waitFor(() -> shown() instanceof DescriptionFragment);
        DescriptionFragment d = (DescriptionFragment) shown();
        assertEquals("tel://5550101", shadowOf(d.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(d.webView).getWebViewClient();
        // Each entry holds a link, the expected intent action and the expected data; the SMS text
        // and email subject after the slash are not part of the data.
        String[][] links = {{"tel://5550101", Intent.ACTION_DIAL, "tel:5550101"},
                {"sms://5550100/Hello", Intent.ACTION_SENDTO, "smsto:5550100"},
                {"email://fans@example.com/Hi", Intent.ACTION_SENDTO, "mailto:fans@example.com"}};
        for (String[] link : links) {
            // A true return means the client handled the link itself, and each pass consumes
            // exactly one started intent.
            assertTrue(client.shouldOverrideUrlLoading(d.webView, link[0]));
            Intent intent = shadowOf(landing).getNextStartedActivity();
            assertEquals(link[1], intent.getAction());
            assertEquals(link[2], intent.getDataString());
        }
        // The return value is not checked; an https link is instead expected to be loaded in the
        // same web view.
        client.shouldOverrideUrlLoading(d.webView, "https://example.com/more");
        assertEquals("https://example.com/more", shadowOf(d.webView).getLastLoadedUrl());
    }
}
