/*
 * Checks that events saved through InteractiveSDK are stored by EventLogger and sent to the
 * StubServer. The first test runs LandingActivity through pause, resume and pause again. The first
 * pause uploads and clears the stored events. The second pause runs against a failing base URL, so
 * it keeps the event and adds a failure entry. The second test checks that an event saved just
 * after a flush starts survives that flush.
 */
package com.bralalia.android.library.ttc.utils;

import static com.ralletec.android.mobile.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;

import backend.StubServer;

import com.bralalia.android.library.ttc.main.InteractiveSDK;
import com.bralalia.android.library.ttc.model.VideoLogs;
import com.google.gson.JsonObject;
import com.ralletec.android.mobile.AppHarness;
import com.ralletec.android.mobile.activity.LandingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

/** Events saved through InteractiveSDK are kept in EventLogger's table and flushed when LandingActivity pauses. */
@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first received event of that type, or null, so waitFor can poll it.
     */
    private JsonObject received(String eventType) {
        for (JsonObject event : server.events()) {
            if (event.get("event_type").getAsString().equals(eventType)) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void eventsAreFlushedOnPauseClearedOnSuccessAndKeptOnFailure() throws Exception {
        AppHarness.bindPlayerService();
        ActivityController<LandingActivity> controller = AppHarness.launch();
        // Both the SDK and the logger come from the launched activity, whose pause triggers the
        // upload.
        InteractiveSDK sdk = controller.get().interactiveSdk;
        EventLogger logger = EventLogger.getInstance(controller.get());
        HashMap<String, String> log = new HashMap<>();
        log.put("position", "10");
        log.put("rule_ids", "[3,7]");
        sdk.saveEventLogs(new VideoLogs("video_logs", "u-1", "video-1", "CONTENT_PLAY_START", log));
        // The map is changed after the first save. The server later receives position 20, so the
        // second save replaced the first.
        log.put("position", "20");
        // the same log type, unique id and content id: the stored event is replaced
        sdk.saveEventLogs(new VideoLogs("video_logs", "u-1", "video-1", "CONTENT_PLAY_START", log));
        sdk.saveEventLogs("other_logs", "u-2", null, "ACCEPTED_NOTIFICATION", null);
        // Only one video_logs entry remains after the replacement. The other_logs event is kept in
        // a separate array.
        assertEquals(1, logger.getEventLogs().getJSONArray("video_logs").length());

        controller.pause();
        // Waiting for the server to hold the last event and for the local table to be empty shows
        // that a successful upload clears what it sent.
        waitFor(() -> received("ACCEPTED_NOTIFICATION") != null && logger.getEventLogs().length() == 0);
        JsonObject played = received("CONTENT_PLAY_START");
        assertEquals("video_logs", played.get("log_type").getAsString());
        // The map's entries arrive as top-level fields of the event, and rule_ids arrives as a
        // JSON array rather than as its string.
        assertEquals("20", played.get("position").getAsString());
        assertEquals(7, played.getAsJsonArray("rule_ids").get(1).getAsInt());
        assertEquals("Android", played.get("os").getAsString());

        controller.resume();
        // From here the upload gets 404, so the flush on the next pause fails.
        AppHarness.setBaseUrl(server.url() + "none/");
        sdk.saveEventLogs("other_logs", "u-3", null, "SHARED", null);
        controller.pause();
        waitFor(() -> logger.getEventLogs().has("api_failure_logs"));
        JSONObject failure = new JSONObject(logger.getEventLogs().getJSONArray("api_failure_logs").getString(0));
        assertEquals("API_LOG_APP_EVENT", failure.getString("api_name"));
        assertEquals("404", failure.getString("response_code"));
        // The failed event stays stored for a later flush.
        assertEquals("SHARED", new JSONObject(logger.getEventLogs().getJSONArray("other_logs").getString(0)).getString("event_type"));
        controller.stop().destroy();
    }

    @Test
    public void eventsSavedWhileAFlushIsUnderwayAreKept() throws Exception {
        InteractiveSDK sdk = new InteractiveSDK<>(RuntimeEnvironment.getApplication());
        EventLogger logger = EventLogger.getInstance(RuntimeEnvironment.getApplication());
        sdk.saveEventLogs("other_logs", "u-1", null, "ACCEPTED_NOTIFICATION", null);
        // The flush runs asynchronously, so the next save can land before the flush clears what it
        // sent.
        sdk.flushEventLogs();
        sdk.saveEventLogs("other_logs", "u-2", null, "SHARED", null);
        // Once the flushed event is gone, the event saved during the flush must still be stored.
        waitFor(() -> !logger.getEventLogs().toString().contains("ACCEPTED_NOTIFICATION"));
        assertEquals("SHARED", new JSONObject(logger.getEventLogs().getJSONArray("other_logs").getString(0)).getString("event_type"));
    }
}
