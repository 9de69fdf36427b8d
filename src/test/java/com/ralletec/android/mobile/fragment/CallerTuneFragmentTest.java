/*
 * Robolectric test of the caller-tune flow on the landing activity, run against a stub backend. It
 * opens "Top Songs" and checks that a row without caller tunes hides its icon. Tapping row 1's
 * icon shows a CallerTuneFragment with one song name and three operators, and tapping one operator
 * starts a dial intent, logs an event with the song id and removes the fragment. setUp starts the
 * backend, binds the player service and then launches to the grid, and tearDown takes the activity
 * through pause, stop and destroy before the server stops.
 */
package com.ralletec.android.mobile.fragment;

import static com.ralletec.android.mobile.AppHarness.find;
import static com.ralletec.android.mobile.AppHarness.row;
import static com.ralletec.android.mobile.AppHarness.texts;
import static com.ralletec.android.mobile.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import backend.StubServer;

import com.bralalia.android.library.ttc.utils.EventLogger;
import com.ralletec.android.mobile.AppHarness;
import com.ralletec.android.mobile.activity.LandingActivity;
import com.sonymusic.mersal_tamil_movie_songs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** A song's caller-tune icon lists its operators; tapping one dials it and logs the event. */
@RunWith(RobolectricTestRunner.class)
public class CallerTuneFragmentTest {

    private StubServer server;
    private ActivityController<LandingActivity> controller;
    private LandingActivity landing;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startBackend();
        AppHarness.bindPlayerService();
        // The controller drives the activity's lifecycle in tearDown, and landing is the activity
        // it holds.
        controller = AppHarness.launchToGrid();
        landing = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * instanceof is false on null, so this is also false while the wrapper holds no fragment.
     */
    private boolean callerTunesShown() {
        return landing.getFragmentManager().findFragmentById(R.id.caller_tune_fragment_wrapper) instanceof CallerTuneFragment;
    }

    @Test
    public void callerTuneIconListsOperatorsAndDials() throws Exception {
        AppHarness.tapChannel(landing, "Top Songs");
        // At least one rendered song title means the channel's first page has arrived and the rows
        // can be looked up.
        waitFor(() -> !texts(landing, R.id.txt_lounge_program_type_8_song_title).isEmpty());
        LoungeProgramFragment f = AppHarness.lounge(landing);
        // Rain Dance (row 3) has no caller tunes
        assertEquals(View.GONE, row(f, 3).findViewById(R.id.img_lounge_program_type_8_caller_tune).getVisibility());

        row(f, 1).findViewById(R.id.img_lounge_program_type_8_caller_tune).performClick();
        // Waits for both the fragment and all three operator rows, because checking the fragment
        // alone could read a list that has not filled yet.
        waitFor(() -> callerTunesShown() && texts(landing, R.id.txt_caller_tune_operator_name).size() == 3);
        assertEquals(Arrays.asList("Morning Raga"), texts(landing, R.id.txt_caller_tune_song_name));
        assertEquals(Arrays.asList("Airtel", "Vodafone", "BSNL"), texts(landing, R.id.txt_caller_tune_operator_name));

        // find picks the operator row by its text, so the number dialled belongs to the Vodafone
        // entry in the backend data.
        find(landing, R.id.txt_caller_tune_operator_name, "Vodafone").performClick();
        Intent dial = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:56789", dial.getDataString());
        String events = EventLogger.getInstance(landing).getEventLogs().toString();
        // Both the event name and the song's id are matched as substrings of the whole log's text,
        // not as one entry.
        assertTrue(events.contains("CLICKED_ON_CALLER_TUNE") && events.contains("song-1"));
        // Dialling also closes the caller-tune list, so the wrapper no longer holds a
        // CallerTuneFragment.
        waitFor(() -> !callerTunesShown());
    }
}
