package com.ralletec.android.mobile;

import static com.ralletec.android.mobile.AppHarness.find;
import static com.ralletec.android.mobile.AppHarness.texts;
import static com.ralletec.android.mobile.AppHarness.waitFor;

import android.view.View;

import backend.StubServer;

import com.ralletec.android.mobile.activity.LandingActivity;
import com.ralletec.android.mobile.services.TTPlayerService;
import com.sonymusic.mersal_tamil_movie_songs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app in its host, Robolectric, against the backend stand-in.
 * Launches SplashActivity, waits for the landing grid, opens the first channel the server sent, plays
 * its first song and saves a screenshot of each screen under target/. Not part of the default test run
 * (the class name doesn't match surefire's patterns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = AppHarness.startBackend();
        System.out.println("Backend stand-in at " + server.url());
        // Bound before the launch, so the activity's bindService gets this binder.
        TTPlayerService service = AppHarness.bindPlayerService();

        ActivityController<LandingActivity> controller = AppHarness.launch();
        LandingActivity landing = controller.get();
        System.out.println("SplashActivity opened " + landing.getLocalClassName());

        AppHarness.waitForGrid(landing);
        System.out.println("Landing grid shows channels: " + texts(landing, R.id.txt_landing_page_channel_name));
        settle();
        AppHarness.screenshot(landing, "start-1-landing.png");

        // The first channel the server sent (the special ALL channel, id -1, comes before it).
        String first = landing.channels.get(landing.channels.get(0).getId().equals("-1") ? 1 : 0).getName();
        System.out.println("Opening " + first);
        AppHarness.tapChannel(landing, first);
        waitFor(() -> !texts(landing, R.id.txt_lounge_program_type_8_song_title).isEmpty());
        System.out.println("Lounge of channel " + landing.channelIds + " lists: "
                + texts(landing, R.id.txt_lounge_program_type_8_song_title));
        settle();
        AppHarness.screenshot(landing, "start-2-lounge.png");

        String song = texts(landing, R.id.txt_lounge_program_type_8_song_title).get(0);
        ((View) find(landing, R.id.txt_lounge_program_type_8_song_title, song).getParent()).performClick();
        // A visible player layout marks the playback screen.
        waitFor(() -> landing.findViewById(R.id.playerLayout).getVisibility() == View.VISIBLE);
        System.out.println("Playing: " + service.player.getContentName());
        settle();
        AppHarness.screenshot(landing, "start-3-player.png");

        // The activity is torn down before the backend stops, so late requests don't hit a closed
        // port.
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Lets the pictures that Picasso fetches from the server arrive before a screenshot. */
    private static void settle() throws InterruptedException {
        // Waits 1.5 s of wall time through waitFor rather than Thread.sleep, so the main looper
        // keeps running and the loaded images are applied to their views.
        long end = System.currentTimeMillis() + 1500;
        AppHarness.waitFor(() -> System.currentTimeMillis() > end);
    }
}
