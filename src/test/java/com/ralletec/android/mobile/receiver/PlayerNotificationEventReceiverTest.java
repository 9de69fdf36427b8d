/*
 * Drives the player service's notification as a user would: next, previous, play/pause and close
 * buttons, plus the audio-becoming-noisy broadcast. A service is created directly, given a
 * two-song list, and the notification's remote views are inflated into a fresh layout every time
 * they are read. Each click is followed by 300 ms of main-looper time so the intents and the
 * service's reaction finish before the next assert.
 */
package com.ralletec.android.mobile.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralalia.android.library.ttc.model.ContentListResponse;
import com.google.gson.Gson;
import com.ralletec.android.mobile.AppHarness;
import com.ralletec.android.mobile.services.TTPlayerService;
import com.sonymusic.mersal_tamil_movie_songs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** The player notification's buttons and unplugged headphones. */
@RunWith(RobolectricTestRunner.class)
public class PlayerNotificationEventReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set inside the test; the helpers below read its last foreground notification.
     */
    private TTPlayerService service;

    /** The service's current notification, drawn as the system would draw it. */
    private View notification() {
        // Each call inflates the current RemoteViews into a new FrameLayout, so views taken before
        // a change show stale state and must be looked up again.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    private void click(int id) {
        notification().findViewById(id).performClick();
        // Clicking fires the notification's pending intent; 300 ms of looper time lets the
        // receiver and the service act on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private int playIcon() {
        // Compares by the resource id the drawable was created from, since the drawable objects
        // themselves differ between inflations.
        return shadowOf(((ImageView) notification().findViewById(R.id.status_bar_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notificationButtonsAndUnpluggedHeadphonesReachTheService() throws Exception {
        AppHarness.resetSingletons();
        // Only created, never bound or started, so the test calls the service's methods directly.
        ServiceController<TTPlayerService> controller = Robolectric.buildService(TTPlayerService.class).create();
        service = controller.get();
        // Songs A and B at indexes 0 and 1; playback starts at index 0.
        service.playContent("1", new Gson().fromJson("{'next_page':1,'list':[{'id':'a','name':'A','content_url':'/a.wav'},"
                + "{'id':'b','name':'B','content_url':'/b.wav'}]}", ContentListResponse.class), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // While playing, the play button shows the pause icon.
        assertEquals(R.drawable.pause_icon, playIcon());

        click(R.id.status_bar_next);
        assertEquals("B", ((TextView) notification().findViewById(R.id.status_bar_track_name)).getText().toString());
        // Previous from B returns to A; the player itself is checked here, not the notification.
        click(R.id.status_bar_prev);
        assertEquals("A", service.player.getContentName());

        click(R.id.status_bar_play);
        assertFalse(service.player.isPlaying());
        assertEquals(R.drawable.play_icon, playIcon());
        // A second press of the same button resumes playback.
        click(R.id.status_bar_play);
        assertTrue(service.player.isPlaying());

        // Unplugging headphones arrives as this system broadcast; the player is expected to pause
        // on it.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(service.player.isPlaying());

        // Close pauses and takes the notification away; the player stays for a later play.
        click(R.id.status_bar_play);
        // Still in the foreground while playing, so the close check below has a known starting
        // state.
        assertFalse(shadowOf(service).isForegroundStopped());
        click(R.id.status_bar_close);
        assertFalse(service.player.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNotNull(service.player);
        // Destroyed by hand, because the controller owns the service's lifecycle.
        controller.destroy();
    }
}
