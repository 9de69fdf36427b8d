/*
 * Robolectric tests of the landing activity's context menu and its paged channel grid. Each test
 * launches its own activity, after writing grid preferences where needed, and only the stub server
 * is stopped in tearDown. The menu test taps four items in turn and collects each title with the
 * URL it opens or the text it shares. The grid test sets a 2 by 2 grid, reads the ViewFlipper's
 * pages through rows(), and sends real touch sequences through drag() to turn pages both ways and
 * to open a channel. page() then reports the displayed page next to the filled page marker.
 */
package com.ralletec.android.mobile.fragment;

import static com.ralletec.android.mobile.AppHarness.find;
import static com.ralletec.android.mobile.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LandingBasicFragmentTest {

    /**
     * The application is used for its shadow, which records the started activities, and for the
     * shared preferences written before launch.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startBackend();
        AppHarness.bindPlayerService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** MENU's items open the privacy policy, Facebook and Twitter in the web view; Share sends a chooser. */
    @Test
    public void contextMenuOpensWebViewOrShares() throws Exception {
        LandingActivity landing = AppHarness.launchToGrid().get();
        List<String> opened = new ArrayList<>();
        // The menu is opened again on every pass, and item i is read from the newest dialog, so
        // each pass taps a different item.
        for (int i = 0; i < 4; i++) {
            landing.findViewById(R.id.txt_landing_context_button).performClick();
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            // The adapter's items are MenuItems, so the title is read before the click that acts
            // on it.
            String title = ((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString();
            shadowOf(menu).clickOnItem(i);
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Share is recognised by its chooser wrapper; the wrapped intent carries the send
            // action and the shared text.
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                Intent share = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                opened.add(title + " " + share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                assertEquals(TTWebViewActivity.class.getName(), intent.getComponent().getClassName());
                opened.add(title + " " + intent.getStringExtra("url"));
            }
        }
        // Expected order: privacy policy, Facebook, Twitter, then Share, whose text is the store
        // link ending in this app's package name.
        assertEquals(Arrays.asList("Privacy policy https://www.example.com/privacy-policy",
                "Facebook https://www.facebook.com/ExampleLabel/", "Twitter https://twitter.com/examplelabel",
                "Share " + Intent.ACTION_SEND + " https://play.google.com/store/apps/details?id=" + app.getPackageName()), opened);
    }

    /** The names on a page, row by row. */
    private static List<List<String>> rows(View page) {
        // The page is read as a ViewGroup of rows, each a ViewGroup of tiles; with seven channels
        // in a 2 by 2 grid the second page gives [[Gallery, Services], [Specials]], its last row
        // shorter.
        List<List<String>> rows = new ArrayList<>();
        for (int r = 0; r < ((ViewGroup) page).getChildCount(); r++) {
            ViewGroup row = (ViewGroup) ((ViewGroup) page).getChildAt(r);
            List<String> names = new ArrayList<>();
            for (int c = 0; c < row.getChildCount(); c++) {
                names.add(((TextView) row.getChildAt(c).findViewById(R.id.txt_landing_page_channel_name)).getText().toString());
            }
            rows.add(names);
        }
        return rows;
    }

    /** Touches the tile showing this name and moves dx pixels before lifting, through the window. */
    private static void drag(LandingActivity landing, String name, float dx) {
        int[] at = new int[2];
        // The tile is the parent of its name text, so the touch lands on the whole tile and not
        // just the label.
        View tile = (View) find(landing, R.id.txt_landing_page_channel_name, name).getParent();
        tile.getLocationInWindow(at);
        // getLocationInWindow gives window coordinates, which match the space of events sent
        // through the activity's dispatchTouchEvent.
        float x = at[0] + tile.getWidth() / 2f;
        float y = at[1] + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        landing.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 100 ms later, dx pixels to the side: a negative dx moves left and a
        // small dx stays a tap.
        landing.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Running the main looper lets any posted page flip or fragment transaction finish before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page shown and the page whose marker is filled. */
    private static List<Integer> page(LandingActivity landing) {
        ViewGroup markers = landing.findViewById(R.id.lyt_view_pager_page_marker_wrapper);
        // Ends as -1 when no marker is filled, as -2 when more than one is, otherwise as the one
        // filled marker's index.
        int marked = -1;
        for (int i = 0; i < markers.getChildCount(); i++) {
            // A marker counts as filled when its background was created from the grey circle
            // drawable.
            if (shadowOf(markers.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.circular_background_grey) {
                marked = marked == -1 ? i : -2;
            }
        }
        return Arrays.asList(((ViewFlipper) landing.findViewById(R.id.vf_landing_page_channels)).getDisplayedChild(), marked);
    }

    /** Columns and rows page the grid; a swipe on a tile turns the page either way (wrapping) and moves the marker. */
    @Test
    public void gridPagesByColumnsAndRowsAndSwipeTurnsThePage() throws Exception {
        // commit() writes the preferences synchronously, so the grid built at launch already sees
        // two columns and two rows.
        app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit()
                .putInt("channel_columns", 2).putInt("channel_rows", 2).commit();
        LandingActivity landing = AppHarness.launchToGrid().get();
        ViewFlipper flipper = landing.findViewById(R.id.vf_landing_page_channels);
        // Seven channels at four tiles a page make two pages.
        assertEquals(2, flipper.getChildCount());
        assertEquals(Arrays.asList(Arrays.asList("ALL", "Top Songs"), Arrays.asList("Albums", "Videos")), rows(flipper.getChildAt(0)));
        assertEquals(Arrays.asList(Arrays.asList("Gallery", "Services"), Arrays.asList("Specials")), rows(flipper.getChildAt(1)));
        assertEquals(View.VISIBLE, landing.findViewById(R.id.lyt_view_pager_page_marker_wrapper).getVisibility());
        assertEquals(Arrays.asList(0, 0), page(landing));

        // Traced: a left swipe on page 0 shows page 1; a left swipe on the last page wraps to 0; a
        // right swipe on page 0 wraps back to 1.
        drag(landing, "Videos", -200);
        assertEquals(Arrays.asList(1, 1), page(landing));
        drag(landing, "Specials", -200);
        assertEquals(Arrays.asList(0, 0), page(landing));
        drag(landing, "ALL", 200);
        assertEquals(Arrays.asList(1, 1), page(landing));
        assertEquals(1, landing.getFragmentManager().getBackStackEntryCount());

        // A short move is a tap: it opens the tapped tile's channel.
        drag(landing, "Specials", 20);
        // The tap opens the lounge asynchronously, and the chosen channel's name is stored in the
        // app preferences.
        waitFor(() -> AppHarness.lounge(landing) != null);
        assertEquals("Specials", landing.appPreferences.getChannelName());
    }
}
