/*
 * Robolectric tests that send InteractiveSDK requests to a StubServer started before each test and
 * stopped after it. Most tests go through call. It clears the shared replies list, sends one
 * request chosen by numeric id with string key and value params, waits for the listener to record
 * a reply, and checks the reply's id and outcome. The listener records successes and failures in
 * arrival order and keeps the latest upload progress. Other tests cover parcelling of content,
 * location geocoding through an intercepted HTTP client, parameter checks that fail before
 * sending, failure logging and cancelling by tag.
 */
package com.bralalia.android.library.ttc.main;

import static com.ralletec.android.mobile.AppHarness.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;

import backend.StubServer;

import com.androidnetworking.AndroidNetworking;
import com.bralalia.android.library.ttc.api.ApiListener;
import com.bralalia.android.library.ttc.model.ContentExtraResponse;
import com.bralalia.android.library.ttc.model.ContentLounge;
import com.bralalia.android.library.ttc.model.ContentVideoResponse;
import com.bralalia.android.library.ttc.model.Conversation;
import com.bralalia.android.library.ttc.model.EPGChannels;
import com.bralalia.android.library.ttc.model.GamificationCouponsResponse;
import com.bralalia.android.library.ttc.model.GamificationUserwallResponse;
import com.bralalia.android.library.ttc.model.GenericListResponse;
import com.bralalia.android.library.ttc.model.GlobalLeaderboardResponse;
import com.bralalia.android.library.ttc.model.Program;
import com.bralalia.android.library.ttc.model.ProgramLeaderboardResponse;
import com.bralalia.android.library.ttc.model.TangoFeedResponse;
import com.bralalia.android.library.ttc.utils.AppPreferences;
import com.bralalia.android.library.ttc.utils.EventLogger;
import com.google.gson.Gson;
import com.ralletec.android.mobile.AppHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SDK's requests of each family against the backend stand-in, then their rules and error paths. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveSDKTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Object[]> replies = new ArrayList<>();
    /**
     * Index 0 holds the bytes sent so far and index 1 the total. Each progress callback overwrites
     * both.
     */
    private final long[] progress = new long[2];
    /**
     * Each reply is stored as {id, success flag, payload}, and the tests read these three slots.
     */
    private final ApiListener listener = new ApiListener() {
        @Override
        public void onProgress(int id, long done, long total) {
            progress[0] = done;
            progress[1] = total;
        }

        @Override
        public void onSuccess(int id, Object response) {
            replies.add(new Object[]{id, true, response});
        }

        @Override
        public void onFailure(int id, String message) {
            replies.add(new Object[]{id, false, message});
        }
    };
    private StubServer server;
    private InteractiveSDK sdk;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startBackend();
        sdk = new InteractiveSDK<>(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends the request, waits for its reply and returns what reached onSuccess (ok) or onFailure. */
    private Object call(boolean ok, int id, String... keysAndValues) throws InterruptedException {
        // Clearing first makes index 0 the reply to this request, because the wait below stops at
        // the first entry.
        replies.clear();
        sdk.selectApi(id).setParams(params(keysAndValues)).setListener(listener).send();
        AppHarness.waitFor(() -> !replies.isEmpty());
        assertEquals(id, replies.get(0)[0]);
        // The payload's text is used as the assertion message, so a wrong outcome shows what the
        // server sent.
        assertEquals(String.valueOf(replies.get(0)[2]), ok, replies.get(0)[1]);
        return replies.get(0)[2];
    }

    @Test
    public void contentRequests() throws Exception {
        // Flat key and value pairs for AppHarness.params. The same program params are used for
        // both of the next two requests.
        String[] program = {"program_id", "video-1", "terminal", "android", "unique_id", "u-1"};
        ContentVideoResponse video = (ContentVideoResponse) call(true, 203, program);
        assertEquals("City Lights (Video)", video.getProgram_name());
        // The content URL is built on the server's base URL, so it is compared with server.url()
        // rather than a fixed string.
        assertEquals(server.url() + "media/video-1.mp4", video.getContent_url());
        assertTrue(call(true, 204, program) instanceof ContentExtraResponse);
        GenericListResponse<?> epg = (GenericListResponse<?>) call(true, 213, "date", "2024-05-01");
        assertTrue(epg.getList().get(0) instanceof EPGChannels);
        GenericListResponse<?> found = (GenericListResponse<?>) call(true, 215, "query", "rain");
        // The query "rain" is expected to match four entries in the server's data.
        assertEquals(4, found.getList().size());
        assertTrue(found.getList().get(0) instanceof Program);
    }

    @Test
    public void contentKeepsFriendsAndCallerTunesThroughAParcel() {
        // The escaped JSON holds a nested friends list and a string field that itself contains
        // JSON. Both must survive writeToParcel and CREATOR.
        ContentLounge song = new Gson().fromJson("{\"id\":\"song-1\",\"friendsWatched\":[{\"fb_user_id\":\"2001\"}],"
                + "\"operator_callertune_numbers_json\":\"{\\\"list\\\":[]}\"}", ContentLounge.class);
        Parcel parcel = Parcel.obtain();
        song.writeToParcel(parcel, 0);
        // The parcel must be rewound to 0 before reading, or createFromParcel would start after
        // the written data.
        parcel.setDataPosition(0);
        ContentLounge copy = ContentLounge.CREATOR.createFromParcel(parcel);
        assertEquals("song-1", copy.getId());
        assertEquals("2001", copy.getFriendsWatched().get(0).getFb_user_id());
        assertEquals("{\"list\":[]}", copy.getOperator_callertune_numbers_json());
    }

    @Test
    public void accountRequests() throws Exception {
        // No user is stored at the start, so the SDK reports the user as not registered.
        assertFalse(sdk.isUserRegistered());
        JSONObject user = (JSONObject) call(true, 107, "email", "asha@example.com", "password", "pw1");
        // A successful request 107 stores the returned app_user_id and apikey in the library's
        // AppPreferences, and after that isUserRegistered is true.
        assertEquals(user.getString("app_user_id"), AppPreferences.getInstance(app).getAppUserId());
        assertEquals(user.getString("apikey"), AppPreferences.getInstance(app).getApiKey());
        assertTrue(sdk.isUserRegistered());
        // Wrong password: the failure message is the server's JSON text, carrying responseCode
        // 401.
        assertEquals(401, new JSONObject((String) call(false, 108, "email", "asha@example.com", "password", "pw2")).getInt("responseCode"));
        // the change is signed with the stored user id and api key
        call(true, 114, "old_password", "pw1", "new_password", "pw2");
        JSONObject login = (JSONObject) call(true, 108, "email", "asha@example.com", "password", "pw2");
        assertEquals(user.getString("app_user_id"), login.getString("app_user_id"));

        // A 4096-byte file is uploaded along with first_name. The progress total is above 4096,
        // and the last callback reports the done count equal to the total.
        File picture = File.createTempFile("face", ".png");
        Files.write(picture.toPath(), new byte[4096]);
        JSONObject profile = new JSONObject((String) call(true, 303, "first_name", "Asha", "fileToUpload", picture.getPath()));
        assertEquals("Asha", profile.getString("first_name"));
        assertTrue(profile.getString("profile_pic_url").endsWith(picture.getName()));
        assertTrue(progress[1] > 4096);
        assertEquals(progress[1], progress[0]);

        // Phone login takes two steps: first the number, then the code the server issued for it,
        // read back with server.otp.
        call(true, 112, "phone_number", "5550123");
        call(true, 113, "otp", server.otp("5550123"));
        // The verified phone belongs to a different user, and that user's id replaces the stored
        // one.
        assertNotEquals(user.getString("app_user_id"), AppPreferences.getInstance(app).getAppUserId());
        sdk.logoutUser();
        assertFalse(sdk.isUserRegistered());
    }

    @Test
    public void locationFixIsGeocodedIntoTheAddress() throws Exception {
        // the geocoder stands in for the external host
        List<String> asked = new ArrayList<>();
        // Replacing AndroidNetworking's client sends the geocoding request through this
        // interceptor. It records the latlng query and answers with one locality component, so no
        // outside host is contacted.
        AndroidNetworking.initialize(app, new OkHttpClient.Builder().addInterceptor(chain -> {
            asked.add(chain.request().url().queryParameter("latlng"));
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(
                    MediaType.parse("application/json"), "{\"results\":[{\"address_components\":[{\"long_name\":\"Pune\",\"types\":[\"locality\"]}]}]}")).build();
        }).build());
        // Both location permissions are granted first, so updateUserLocation can ask the
        // LocationManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(18.5);
        fix.setLongitude(73.8);
        // a fresh fix, then the cached one
        sdk.updateUserLocation(app);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppHarness.waitFor(() -> asked.size() == 1);
        // The second call geocodes again without a new simulated fix.
        sdk.updateUserLocation(app);
        AppHarness.waitFor(() -> asked.size() == 2);
        assertEquals(Arrays.asList("18.5,73.8", "18.5,73.8"), asked);
        // The city is saved only after the geocode reply is parsed, so the test waits for it
        // instead of asserting at once.
        AppHarness.waitFor(() -> AppPreferences.getInstance(app).getCity().equals("Pune"));
    }

    @Test
    public void socialRequests() throws Exception {
        assertTrue(((JSONObject) call(true, 206, "program_id", "video-1")).getBoolean("favorite"));
        GenericListResponse<?> popular = (GenericListResponse<?>) call(true, 308);
        assertEquals(1, popular.getList().size());
        assertTrue(popular.getList().get(0) instanceof Program);
        // A like of 1 on conversation c-1 brings the like count to 1 in this test's fresh server.
        JSONObject like = (JSONObject) call(true, 207, "program_id", "video-1", "conversation_id", "c-1", "like", "1");
        assertEquals(1, like.getInt("nbr_likes"));
        assertTrue(call(true, 208, "program_id", "video-1") instanceof TangoFeedResponse);
        // Page 0 with limit 10 returns the two conversations the server holds for video-1.
        GenericListResponse<?> chats = (GenericListResponse<?>) call(true, 218, "program_id", "video-1", "limit", "10", "page", "0");
        assertEquals(2, chats.getList().size());
        assertTrue(chats.getList().get(0) instanceof Conversation);
    }

    @Test
    public void gamificationRequests() throws Exception {
        assertTrue(call(true, 301, "program_id", "video-1", "ad_campaign_id", "camp-1") instanceof ProgramLeaderboardResponse);
        assertTrue(call(true, 302) instanceof GamificationCouponsResponse);
        assertTrue(call(true, 306, "friend_app_user_id", "2001") instanceof GamificationUserwallResponse);
        assertTrue(call(true, 307, "friend_app_user_id", "2001") instanceof GlobalLeaderboardResponse);
    }

    @Test
    public void liveStreamRequests() throws Exception {
        // The URL returned when the stream starts is sent back by the next request. The first 402
        // with it succeeds and the repeat gets 404.
        String stream = new JSONObject((String) call(true, 401, "program_name", "Jam", "channel_name", "Top Songs")).getString("live_stream_url");
        call(true, 402, "live_stream_url", stream);
        // a reply whose responseCode is not 200 goes to onFailure
        assertEquals(404, new JSONObject((String) call(false, 402, "live_stream_url", stream)).getInt("responseCode"));
    }

    @Test
    public void configRequests() throws Exception {
        assertEquals("fans@example.com", new JSONObject((String) call(true, 6)).getString("support_email"));
        // Request 8 reports not registered because no user was registered in this test.
        assertFalse(new JSONObject((String) call(true, 8)).getBoolean("registered"));
    }

    @Test
    public void missingParametersFailWithoutARequest() throws Exception {
        // Each send fails inside send itself: 202 lacks params, 401 has a blank program_name, and
        // 999 is not a known id. The later two set no listener yet still report, so the listener
        // set here stays on the SDK.
        sdk.selectApi(202).setParams(params("limit", "10")).setListener(listener).send();
        sdk.selectApi(401).setParams(params("program_name", " ", "channel_name", "Top Songs")).send();
        sdk.selectApi(999).send();
        // All three replies are already present with no waiting, so these failures are reported
        // before send returns.
        assertEquals(3, replies.size());
        assertEquals("missing request params", replies.get(0)[2]);
        assertEquals("missing request params", replies.get(1)[2]);
        assertEquals("Missing api type. You have not set which api to call", replies.get(2)[2]);
        // Sleeping and then running the main looper shows that no request went out and no extra
        // reply arrived.
        Thread.sleep(300);
        AppHarness.idle(300);
        assertEquals(3, replies.size());
    }

    @Test
    public void errorReplyReachesOnFailureAndTheFailureLog() throws Exception {
        // Pointing the base URL at an unknown path makes the server answer 404 with a message.
        AppHarness.setBaseUrl(server.url() + "none/");
        assertEquals("no such path", new JSONObject((String) call(false, 6)).getString("responseMessage"));
        // The failure is also logged by EventLogger under api_failure_logs, with the response code
        // and the API's name.
        JSONObject failure = new JSONObject(EventLogger.getInstance(app).getEventLogs().getJSONArray("api_failure_logs").getString(0));
        assertEquals("404", failure.getString("response_code"));
        assertEquals("API_GET_APP_CONFIG", failure.getString("api_name"));
    }

    @Test
    public void stopApiByTagCancelsOnlyThatTag() throws Exception {
        // the stand-in answers one request at a time under its lock: holding it, both are still pending
        synchronized (server) {
            // The string passed to setBody is what stopApiByTag matches.
            sdk.selectApi(6).setParams(null).setListener(listener).setBody("drop").send();
            // This request also reports to the listener set on the previous line, which is how its
            // reply reaches replies.
            sdk.selectApi(8).setParams(null).setBody("keep").send();
            sdk.stopApiByTag("drop");
        }
        // Request 8's reply arrives. The extra sleep and looper run then confirm that the
        // cancelled request 6 never reports.
        AppHarness.waitFor(() -> !replies.isEmpty());
        Thread.sleep(300);
        AppHarness.idle(300);
        assertEquals(1, replies.size());
        assertEquals(8, replies.get(0)[0]);
    }
}
