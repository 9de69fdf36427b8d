/*
 * Checks the notifications screen against the stub backend: the paged list fills, pages are cached
 * and appended, items open their targets, and an empty reply shows the empty label. Each test
 * starts the stub server, binds the player service and launches the landing activity to its grid
 * before opening the notifications list through the activity. Rows are read through the list's
 * adapter and tapped by position, so the helpers work on whatever list view is attached at that
 * moment.
 */
package com.ralletec.android.mobile.fragment;

import static com.ralletec.android.mobile.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import backend.StubServer;

import com.bralalia.android.library.ttc.model.NotificationResponse;
import com.bralalia.android.library.ttc.model.TeleTangoNotification;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralletec.android.mobile.AppHarness;
import com.ralletec.android.mobile.activity.LandingActivity;
import com.ralletec.android.mobile.util.AppPreferences;
import com.sonymusic.mersal_tamil_movie_songs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    /**
     * Started before and stopped after each test; the second test edits its data through
     * reflection.
     */
    private StubServer server;
    private LandingActivity landing;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startBackend();
        AppHarness.bindPlayerService();
        landing = AppHarness.launchToGrid().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looked up anew on each call, because the list view is replaced whenever the notifications
     * screen is shown again.
     */
    private ListView list() {
        return (ListView) landing.findViewById(R.id.lv_notification_list);
    }

    private String title(int position) {
        // Reads the adapter's item rather than the row view, so it works for rows that have not
        // been drawn yet.
        return ((TeleTangoNotification) list().getAdapter().getItem(position)).getTitle_text();
    }

    private void tap(int position) {
        // Passes no view, so the fragment's item listener gets a null view and the position also
        // serves as the row id.
        list().performItemClick(null, position, position);
    }

    // The first page fills the list and is cached, scrolling appends the next page, a program
    // opens its description and a channel closes the list and opens that channel's lounge.
    @Test
    public void showsPagesAndOpensTheirItems() throws Exception {
        landing.showNotifications();
        // The adapter is set only after the first reply, so waiting for it means the first page
        // has arrived.
        waitFor(() -> list() != null && list().getAdapter() != null);
        assertEquals(20, list().getCount());
        assertEquals("Update 25", title(0));
        assertEquals(View.GONE, landing.findViewById(R.id.txt_no_notification_label).getVisibility());
        // Reads the cache the fragment writes; an empty default makes Gson return null, which
        // would fail the size check below.
        String cached = landing.getSharedPreferences("cache_manager", Context.MODE_PRIVATE).getString("notifications", "");
        assertEquals(20, new Gson().fromJson(cached, NotificationResponse.class).getList().size());

        // Selecting the last of the 20 rows triggers the next page; with 25 stub notifications
        // newest first, 5 more rows (Update 5 to Update 1) are appended after Update 6.
        list().setSelection(19);
        waitFor(() -> list().getCount() == 25);
        assertEquals("Update 6", title(19));
        assertEquals("Update 5", title(20));
        assertEquals("Update 1", title(24));

        // Row 1 is a program notification, so tapping it swaps a DescriptionFragment into the
        // shared wrapper.
        tap(1);
        waitFor(() -> landing.getFragmentManager().findFragmentById(R.id.lyt_other_fragment_wrapper) instanceof DescriptionFragment);
        assertTrue(landing.content.contains("Paper Boats"));

        // The description replaced the list, so the screen is opened again before the channel row
        // can be tapped.
        landing.showNotifications();
        waitFor(() -> list() != null && list().getAdapter() != null && list().getCount() > 0);
        tap(0);
        // The channel id is saved as soon as the tap happens, before the lounge has loaded
        // anything.
        assertEquals("2", AppPreferences.getInstance(landing).getChannelId());
        // The lounge's programs arrive over the network, so the test waits for a non-empty list
        // before reading them.
        waitFor(() -> AppHarness.lounge(landing) != null && AppHarness.lounge(landing).programs != null
                && !AppHarness.lounge(landing).programs.isEmpty());
        assertFalse(landing.getFragmentManager().findFragmentById(R.id.lyt_other_fragment_wrapper) instanceof NotificationFragment);
        assertEquals("Albums", AppHarness.lounge(landing).toolbar.getTitle().toString());
        // its sub-channels, led by the "ALL" child that carries the parent's id
        assertEquals(",2,21,22", landing.channelIds);
        assertEquals("Monsoon Intro", AppHarness.lounge(landing).programs.get(1).getName());
    }

    // A reply without notifications shows the empty label.
    @Test
    public void emptyReplyShowsTheLabel() throws Exception {
        // The stub's notification data sits in a private field; the array it returns is the one
        // the server answers from, so emptying it changes every later reply.
        Field data = StubServer.class.getDeclaredField("data");
        data.setAccessible(true);
        JsonArray all = ((JsonObject) data.get(server)).getAsJsonArray("notifications");
        // Removes from the front until nothing is left, which empties the array in place.
        while (all.size() > 0) {
            all.remove(0);
        }
        landing.showNotifications();
        // Even an empty reply sets the adapter, so the same wait as the first test marks that the
        // reply has arrived.
        waitFor(() -> list() != null && list().getAdapter() != null);
        assertEquals(0, list().getCount());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.txt_no_notification_label).getVisibility());
    }
}
