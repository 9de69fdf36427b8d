/*
 * Drives the player service and its player against the stub backend's song pages: playback from
 * the landing screen, paging near the end of the list, automatic advance and repeat, error
 * handling and the idle release. A local receiver records every app broadcast in the list sent,
 * which the error and release tests inspect. Songs last 60 seconds, so idling the clock by a
 * minute plays one to its end. Each test gets a fresh service from the controller, which is
 * destroyed in tearDown along with the server.
 */
package com.ralletec.android.mobile.services;

import static com.ralletec.android.mobile.AppHarness.find;
import static com.ralletec.android.mobile.AppHarness.idle;
import static com.ralletec.android.mobile.AppHarness.lastLog;
import static com.ralletec.android.mobile.AppHarness.texts;
import static com.ralletec.android.mobile.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import backend.StubServer;

import com.bralalia.android.library.ttc.model.ContentListResponse;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.ralletec.android.mobile.AppHarness;
import com.ralletec.android.mobile.activity.LandingActivity;
import com.sonymusic.mersal_tamil_movie_songs.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Songs and the playlist, error and release rules of TTPlayerService and TTPlayer2. */
@RunWith(RobolectricTestRunner.class)
public class TTPlayerServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Intent> sent = new ArrayList<>();
    /**
     * Registered in setUp and removed in tearDown, so one test's broadcasts never reach another's
     * list.
     */
    private final BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sent.add(intent);
        }
    };
    private StubServer server;
    private ServiceController<TTPlayerService> controller;
    private TTPlayerService service;

    @Before
    public void setUp() throws Exception {
        // The backend starts before the service is created, so the service's first requests reach
        // the stub.
        server = AppHarness.startBackend();
        controller = Robolectric.buildService(TTPlayerService.class).create();
        service = controller.get();
        LocalBroadcastManager.getInstance(app).registerReceiver(listener, new IntentFilter("teletango_local_broadcast"));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(listener);
        controller.destroy();
        server.stop();
    }

    private static int icon(View view) {
        // Compares by the resource id the drawable was made from.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The first page of channel 1's songs, as the lounge fetches it (202). */
    private ContentListResponse firstPage() throws Exception {
        // Request 202 with folder 1, a limit of 15 and page 0 returns the 15 songs the player
        // starts with.
        return (ContentListResponse) AppHarness.request(app, 202, "folder_ids", "1", "limit", "15", "page", "0");
    }

    @Test
    public void tappedSongPlaysThroughTheServiceAndTheMiniPlayerDrivesIt() throws Exception {
        // This bound service is separate from the one the controller created, so the test destroys
        // it itself at the end.
        TTPlayerService bound = AppHarness.bindPlayerService();
        ActivityController<LandingActivity> activity = AppHarness.launchToGrid();
        LandingActivity landing = activity.get();
        AppHarness.tapChannel(landing, "Top Songs");
        waitFor(() -> !texts(landing, R.id.txt_lounge_program_type_8_song_title).isEmpty());
        ((View) find(landing, R.id.txt_lounge_program_type_8_song_title, "Morning Raga").getParent()).performClick();
        waitFor(() -> bound.player.isPlaying());
        // Three simulated seconds give the elapsed time 00:02 or 00:03, depending on when the
        // start was counted.
        idle(3000);

        assertEquals("1", bound.player.getFolderIds());
        assertEquals(15, bound.player.getPlayListLength());
        assertEquals("Morning Raga", bound.player.getContentName());
        assertEquals(View.VISIBLE, landing.playerLayout.getVisibility());
        // The end time is the song length: 60 seconds is 01:00.
        assertEquals("01:00", ((TextView) landing.findViewById(R.id.player_end_time)).getText().toString());
        assertTrue(((TextView) landing.findViewById(R.id.time_current)).getText().toString().matches("00:0[23]"));
        assertEquals(android.R.drawable.ic_media_pause, icon(landing.findViewById(R.id.btnPlay)));
        // The lounge header follows the song now playing.
        assertEquals("[Morning Raga]", texts(landing, R.id.txt_lounge_program_type_7_program_header_name).toString());

        landing.findViewById(R.id.iv_forward_song).performClick();
        idle(500);
        assertEquals("City Lights", bound.player.getContentName());
        assertEquals("[City Lights]", texts(landing, R.id.txt_lounge_program_type_7_program_header_name).toString());
        // Back from City Lights at index 1 to Morning Raga at index 0.
        landing.findViewById(R.id.iv_bacword_song).performClick();
        idle(500);
        assertEquals(0, bound.player.getCurrentWindowIndex());
        assertEquals("[Morning Raga]", texts(landing, R.id.txt_lounge_program_type_7_program_header_name).toString());

        // Shuffle turns loop off (repeat all); loop turns shuffle off and repeats the one song.
        landing.findViewById(R.id.iv_shuffle).performClick();
        assertTrue(bound.player.isShuffleModeEnabled());
        assertEquals(Player.REPEAT_MODE_ALL, bound.player.getRepeatMode());
        landing.findViewById(R.id.iv_loop).performClick();
        assertFalse(bound.player.isShuffleModeEnabled());
        assertEquals(Player.REPEAT_MODE_ONE, bound.player.getRepeatMode());

        // With the song paused, the button shows the play icon.
        landing.findViewById(R.id.btnPlay).performClick();
        idle(200);
        assertFalse(bound.player.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, icon(landing.findViewById(R.id.btnPlay)));
        // The activity is torn down first, then the bound service, which no controller owns.
        activity.pause().stop().destroy();
        bound.onDestroy();
    }

    @Test
    public void nextPageIsFetchedNearTheEndAndNextAndPreviousStopAtTheEnds() throws Exception {
        ContentListResponse first = firstPage();
        // Starts at index 10, one below the page threshold worked out below.
        service.playContent("1", first, 10);
        waitFor(() -> service.player.isPlaying());
        idle(1000);
        // One page of 15 so far.
        assertEquals(15, service.player.getPlayListLength());

        // Index 11 passes next_page * 15 - 5 = 10: page 1 (202) is appended and the same song plays on.
        service.playNext();
        JSONObject left = lastLog(app, "video_logs");
        // Leaving index 10 logs song-11, since ids run one ahead of indexes (index 0 is song-1);
        // its drop time is 1 after the one idle second.
        assertEquals("song-11 CONTENT_PLAY_PAUSE 1", left.getString("program_id") + " " + left.getString("event_type") + " "
                + left.getString("drop_time"));
        assertEquals("song-11", lastLog(app, "view_logs").getString("program_id"));
        // Page 1 adds 2 songs: 15 + 2 = 17, and next_page moves on to 2.
        waitFor(() -> service.player.getPlayListLength() == 17);
        idle(500);
        assertTrue(service.player.isPlaying());
        assertEquals("Neon Streets", service.player.getContentName());
        assertEquals(2, service.player.getContentList().getNext_page());

        // A page not newer than the loaded ones leaves the playlist as it is and only seeks.
        service.player.setContentList("1", first, 16, 0);
        idle(500);
        assertEquals(17, service.player.getPlayListLength());
        assertEquals("Last Bus Home", service.player.getContentName());

        service.playNext();
        idle(500);
        // From the last index, 16, playNext leaves the window index at 0.
        assertEquals(0, service.player.getCurrentWindowIndex());
        service.playPrevious();
        idle(500);
        assertEquals(0, service.player.getCurrentWindowIndex());
        // Previous at index 0 stays there and shows this toast.
        assertEquals("This is the first song", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void songPlayedToItsEndHandsTheNotificationToTheNextOrRepeatsOnLoop() throws Exception {
        service.playContent("1", firstPage(), 0);
        waitFor(() -> service.player.isPlaying());
        // A full minute plays song 0 (60 s) to its end and moves on to index 1.
        idle(60000);
        assertEquals(1, service.player.getCurrentWindowIndex());
        // The foreground notification now names the second song.
        assertEquals("City Lights", ((TextView) shadowOf(service).getLastForegroundNotification().contentView
                .apply(app, new FrameLayout(app)).findViewById(R.id.status_bar_track_name)).getText().toString());
        JSONObject ended = lastLog(app, "video_logs");
        // The ended song is logged with its whole 60 seconds as the drop time.
        assertEquals("song-1 60", ended.getString("program_id") + " " + ended.getString("drop_time"));

        // With repeat one, another minute replays index 1 instead of advancing.
        service.setRepeatMode(Player.REPEAT_MODE_ONE);
        idle(60000);
        assertEquals(1, service.player.getCurrentWindowIndex());
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void sourceErrorMovesToTheNextSongAndOtherErrorsAreReported() throws Exception {
        service.playContent("1", firstPage(), 0);
        waitFor(() -> service.player.isPlaying());

        // Type 0 is a source error; with a network present the service skips to the next song and
        // shows the slow-connection toast.
        service.onError(new ExoPlaybackException(0, new IOException("no source")));
        idle(500);
        assertEquals("City Lights", service.player.getContentName());
        assertTrue(service.player.isPlaying());
        assertEquals("Your internet connection seems to be slow. Please try again.", ShadowToast.getTextOfLatestToast());

        // With no active network, the next source error is reported instead of skipped.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        service.onError(new ExoPlaybackException(0, new IOException("no source")));
        // Type 1 is a renderer error, reported with the exception's text.
        service.onError(new ExoPlaybackException(1, new IllegalStateException("decoder")));
        idle(500);
        List<String> errors = new ArrayList<>();
        for (Intent intent : sent) {
            if ("com.bralalia.android.mobile.message.error".equals(intent.getStringExtra("message"))) {
                errors.add(intent.getStringExtra("error"));
            }
        }
        // One error broadcast per onError call, in order: none for the first, the song-specific
        // message while offline, then the renderer exception's text.
        assertEquals("[null, Oops! There seems to be some problem with City Lights, java.lang.IllegalStateException: decoder]",
                errors.toString());
    }

    @Test
    public void pausedPlayerIsReleasedAfterTenIdleMinutesUnlessTheActivityAnswers() throws Exception {
        service.playContent("1", firstPage(), 0);
        waitFor(() -> service.player.isPlaying());
        // Unbinding after a song has played keeps the player.
        service.onUnbind(new Intent());
        assertNotNull(service.player);
        // Answers the service's foreground request the way an activity in front would, which keeps
        // the player alive.
        BroadcastReceiver foreground = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.bralalia.android.mobile.message.activity_foreground_request".equals(intent.getStringExtra("message"))) {
                    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("teletango_local_broadcast")
                            .putExtra("responseCode", 200)
                            .putExtra("message", "com.bralalia.android.mobile.action.activity_foreground_response"));
                }
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(foreground, new IntentFilter("teletango_local_broadcast"));
        service.player.pausePlayback();
        // Eleven minutes is past the ten-minute limit, yet the answer keeps the player.
        idle(11 * 60000);
        assertNotNull(service.player);

        LocalBroadcastManager.getInstance(app).unregisterReceiver(foreground);
        // With no one answering, the next eleven minutes release the player, stop the service and
        // broadcast close.
        idle(11 * 60000);
        assertNull(service.player);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(sent.stream().anyMatch(i -> "com.bralalia.android.mobile.message.close".equals(i.getStringExtra("message"))));

        // Unbinding before a song has played releases the player at once.
        TTPlayerService unused = Robolectric.buildService(TTPlayerService.class).create().get();
        // Nothing was played, so unbinding clears the player at once.
        unused.onUnbind(new Intent());
        assertNull(unused.player);
    }
}
