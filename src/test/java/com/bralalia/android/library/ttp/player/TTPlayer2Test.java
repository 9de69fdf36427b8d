package com.bralalia.android.library.ttp.player;

import static com.ralletec.android.mobile.AppHarness.idle;
import static com.ralletec.android.mobile.AppHarness.lastLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StubServer;

import com.bralalia.android.library.ttc.model.ContentVideoResponse;
import com.bralalia.android.library.ttp.layouts.TTPlayerLayout2;
import com.bralalia.android.library.ttp.res.IdResources;
import com.google.android.exoplayer2.ui.R;
import com.google.gson.Gson;
import com.ralletec.android.mobile.AppHarness;
import com.ralletec.android.mobile.services.TTPlayerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Single video: TTPlayer2 in a TTPlayerLayout2, its overlays, insert video and overlay ads. */
@RunWith(RobolectricTestRunner.class)
public class TTPlayer2Test {

    private StubServer server;
    private Activity activity;
    private TTPlayerLayout2 layout;
    private ServiceController<TTPlayerService> service;
    private TTPlayer2 player;
    private ViewGroup frame;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startBackend();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new TTPlayerLayout2(activity);
        activity.setContentView(layout);
        service = Robolectric.buildService(TTPlayerService.class).create();
        // The player belongs to the service, so destroying the service is what releases it (see
        // the release test).
        player = service.get().player;
        player.switchPlayerView(layout, 0);
        // overlayText and background read this frame, which is where the player adds its overlay
        // views.
        frame = layout.playerView.findViewById(R.id.exo_content_frame);
    }

    @After
    public void tearDown() {
        // Destroying the service releases the player, and the release test shows this leaves no
        // task on the main looper, so no ticker carries over into the next test. The server is
        // stopped after it.
        service.destroy();
        server.stop();
    }

    /** The program's video content (203), as a caller fetches it for the player. */
    private ContentVideoResponse fetch(String id) throws Exception {
        // The keys and values come in pairs. The cast fails if the request returned a failure
        // message, which is a String.
        return (ContentVideoResponse) AppHarness.request(activity, 203, "program_id", id, "terminal", "phone", "unique_id", "1");
    }

    private String overlayText() {
        // Returns null when no overlay is shown; otherwise it takes the first child to be a
        // TextView.
        return frame.getChildCount() == 0 ? null : ((TextView) frame.getChildAt(0)).getText().toString();
    }

    @Test
    public void videoShowsItsOverlayPlaysItsInsertAndLogsTheQuizAnswer() throws Exception {
        player.setContentItem(fetch("video-1"), false);
        layout.playButton.performClick();
        idle(1500);
        // After the click the layout no longer holds the play button.
        assertEquals(null, layout.playButton);
        assertEquals("Now showing: City Lights", overlayText());

        // At 4 s the overlay goes; a second before its 5 s offset the insert video starts from 0.
        idle(3000);
        assertEquals(null, overlayText());
        assertEquals(View.VISIBLE, layout.adLabel.getVisibility());
        assertEquals(View.GONE, layout.skipLabel.getVisibility());
        // The position read here is the insert's, which started from 0 and not from the content's
        // 4 s.
        assertTrue(player.getCurrentPosition() < 1000);

        // Skippable after 3 s: skip logs the insert and resumes the content where it left.
        idle(4500);
        // The clock is at about 9 s, so the insert that began at 4 s has played about 5 s, past
        // its 3 s skip delay.
        assertEquals(View.VISIBLE, layout.skipLabel.getVisibility());
        layout.skipLabel.performClick();
        idle(200);
        assertEquals(View.GONE, layout.adLabel.getVisibility());
        // The content resumes near the 4 s where the insert interrupted it; 200 ms later it is
        // between 4 and 5 s.
        assertTrue(player.getCurrentPosition() > 4000 && player.getCurrentPosition() < 5000);
        JSONObject log = lastLog(activity, "video_logs");
        assertEquals("INSERT_VIDEO", log.getString("event_type"));
        assertEquals("insert-1", log.getString("ad_id"));
        assertEquals("true", log.getString("skipped"));

        // The quiz ad shows from 10 s; an answer is logged.
        idle(6500);
        // The clock has reached 15.7 s (1500 + 3000 + 4500 + 200 + 6500). The content resumed at
        // about 4 s at 9.2 s, so it now stands at about 10.7 s, inside the quiz window that opens
        // at 10 s.
        TextView question = layout.adContainer.findViewById(IdResources.txt_ad_game_question);
        assertEquals("Which city is the song about?", question.getText().toString());
        layout.adContainer.findViewById(IdResources.ad_option1).performClick();
        log = lastLog(activity, "video_logs");
        assertEquals("OVERLAY_ADS", log.getString("event_type"));
        assertEquals("ad-1", log.getString("ad_id"));
        assertEquals("true", log.getString("responded"));
        assertEquals("true", log.getString("answered_correctly"));
    }

    @Test
    public void overlaysTakeAlphaAsTwoHexDigitsAndPercentPlacesAndActionOverlaysAct() {
        // personalization_data is itself a JSON string, with its own single-quoted fields, nested
        // inside the item's JSON.
        player.setContentItem(new Gson().fromJson("{'program_id':'p','content_url':'/v.mp4','personalization_data':"
                + "\"{'list':[{'overlayId':'half','contentType':'TEXT','attrEndTime':9000,'animXMin':25,'animXMax':75,"
                + "'animYMin':10,'animYMax':30,'contentBackgroundColor':'#FF0000','contentBackgroundAlpha':0.5},"
                + "{'overlayId':'none','contentType':'TEXT','attrEndTime':9000,'contentBackgroundColor':'#00FF00'},"
                + "{'overlayId':'full','contentType':'TEXT','attrEndTime':9000,'contentBackgroundColor':'#0000FF','contentBackgroundAlpha':1},"
                + "{'overlayId':'plain','contentType':'TEXT','attrEndTime':9000},"
                + "{'overlayId':'odd','contentType':'VIDEO','attrEndTime':9000}]}\"}", ContentVideoResponse.class), false);
        player.startPlayback();
        idle(1000);
        // An overlay of another type adds no view, and the text overlays are added once.
        assertEquals(4, frame.getChildCount());
        // An alpha of 0.5 times 255 is 127.5, truncated to 127 (0x7F), placed above #FF0000 to
        // give 0x7FFF0000. With no alpha the byte is 0 ("none"), alpha 1 gives 0xFF ("full"), and
        // no colour at all gives transparent.
        assertEquals(0x7FFF0000, background("half"));
        assertEquals(0x0000FF00, background("none"));
        assertEquals(0xFF0000FF, background("full"));
        assertEquals(Color.TRANSPARENT, background("plain"));
        assertEquals(Color.WHITE, ((TextView) frame.findViewWithTag("plain")).getCurrentTextColor());

        View half = frame.findViewWithTag("half");
        // The anim values are percents of the frame. animXMin 25 gives x = width/4, and animYMin
        // 10 gives y = height/10. The width spans 75 - 25 = 50% (width/2), and the height spans 30
        // - 10 = 20% (height/5).
        assertEquals(frame.getWidth() / 4, (int) half.getX());
        assertEquals(frame.getHeight() / 10, (int) half.getY());
        assertEquals(frame.getWidth() / 2, half.getLayoutParams().width);
        assertEquals(frame.getHeight() / 5, half.getLayoutParams().height);

        // A new item clears the old overlays; an action overlay without an action does nothing, and a skip
        // action seeks to the time after "//".
        player.setContentItem(new Gson().fromJson("{'program_id':'q','content_url':'/w.mp4','personalization_data':"
                + "\"{'list':[{'overlayId':'bare','contentType':'ACTION','attrEndTime':2000},"
                + "{'overlayId':'jump','contentType':'ACTION','attrEndTime':2000,'action':'skip://30000'}]}\"}",
                ContentVideoResponse.class), false);
        idle(1000);
        assertEquals(0, frame.getChildCount());
        assertTrue(player.getCurrentPosition() > 30000);
    }

    private int background(String tag) {
        // Assumes each overlay's background is a ColorDrawable.
        return ((ColorDrawable) frame.findViewWithTag(tag).getBackground()).getColor();
    }

    @Test
    public void insertPlayedToItsEndResumesTheContentOnceAndAnUnansweredAdLogsItsImpression() throws Exception {
        // The same object is set again later, to check that an unforced repeat does not restart
        // playback.
        ContentVideoResponse video = fetch("video-1");
        player.setContentItem(video, false);
        player.startPlayback();
        // At 4.5 s the insert, which starts at 4 s, is playing.
        idle(4500);
        assertEquals(View.VISIBLE, layout.adLabel.getVisibility());

        // The insert ends at 60 s; the same item set again, unforced, keeps playing where it is.
        idle(61000);
        player.setContentItem(video, false);
        idle(100);
        assertEquals(View.GONE, layout.adLabel.getVisibility());
        // The content is still near its 4 s resume point, so setting the same item again did not
        // seek or reload.
        assertTrue(player.getCurrentPosition() > 4000 && player.getCurrentPosition() < 6000);
        JSONObject log = lastLog(activity, "video_logs");
        assertEquals("INSERT_VIDEO", log.getString("event_type"));
        // The insert ran to its end, so it is logged as not skipped.
        assertEquals("false", log.getString("skipped"));

        // In these 13.5 s the quiz window opens and closes without an answer, so its container is
        // emptied and the impression is logged with responded false.
        idle(13500);
        assertEquals(View.GONE, layout.adLabel.getVisibility());
        assertEquals(0, layout.adContainer.getChildCount());
        log = lastLog(activity, "video_logs");
        assertEquals("OVERLAY_ADS", log.getString("event_type"));
        assertEquals("false", log.getString("responded"));
    }

    @Test
    public void releaseMidItemSavesItsPendingLogAndStopsTheTickers() throws Exception {
        // The item has no overlays or ads, so the only pending log is the play start.
        player.setContentItem(new Gson().fromJson("{'program_id':'p','content_url':'/v.mp4'}", ContentVideoResponse.class), false);
        player.startPlayback();
        idle(2000);
        service.destroy();
        JSONObject log = lastLog(activity, "video_logs");
        // The release has written the pending CONTENT_PLAY_START entry for program p.
        assertEquals("p CONTENT_PLAY_START", log.getString("program_id") + " " + log.getString("event_type"));
        idle(1000);
        // Idling 1 s first gives any leftover task time to run. A next scheduled time of ZERO
        // means nothing is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void callToActionAdOfThePlayerInTheServiceDialsInANewTask() {
        // The ad shows from 1 s for 5 s, so at 2 s it is on screen. Its call to action is a tel
        // link to 12345.
        player.setContentItem(new Gson().fromJson("{'program_id':'p','content_url':'/v.mp4','overlay_ads_list':[{'id':'ad-2',"
                + "'ad_feed_offsetsecs':1,'ad_feed_duration':5,'ad_feed_calltoaction_type':'tel','ad_feed_calltoaction_to':'12345',"
                + "'ad_feed_overlay_image_url':'','ad_feed_overlay_text':'Call us','ad_feed_calltoaction_text':''}]}",
                ContentVideoResponse.class), false);
        player.startPlayback();
        idle(2000);
        layout.adContainer.getChildAt(0).performClick();
        // Read from the application's record, because the start does not go through the test's
        // Activity.
        Intent dial = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("tel:12345", dial.getDataString());
        // Outside an Activity, starting one needs a new task (before Android 7 it throws without one).
        assertTrue((dial.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void audioOverlayStartingWhileAnotherPlaysTakesItsPlaceUntilItsOwnEnd() {
        // The media player fails a call in a wrong state as a device's does.
        ShadowMediaPlayer[] audio = new ShadowMediaPlayer[1];
        // The listener runs for each MediaPlayer created, so audio[0] always holds the most
        // recently created one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            audio[0] = shadow;
        });
        for (String url : new String[]{"http://a/1.mp3", "http://a/2.mp3"}) {
            // MediaInfo gives a 20 s duration and no preparation delay, so both sources prepare at
            // once and would outlast their windows.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, 0));
        }
        player.setContentItem(new Gson().fromJson("{'program_id':'p','content_url':'/v.mp4','personalization_data':"
                + "\"{'audioList':[{'audioId':'1','audioUrl':'http://a/1.mp3','startTime':1000,'endTime':5000},"
                + "{'audioId':'2','audioUrl':'http://a/2.mp3','startTime':3000,'endTime':9000}]}\"}", ContentVideoResponse.class), false);
        player.startPlayback();
        // The second takes over at 3 s and plays on past the first one's end at 5 s.
        idle(6000);
        // At 6 s the newest player is the one for the second clip, and it is still started after
        // the first clip's 5 s end.
        assertEquals(DataSource.toDataSource("http://a/2.mp3"), audio[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, audio[0].getState());
    }
}
