/*
 * Feeds push messages into the messaging service and checks what follows: the unread count, local
 * broadcasts, posted notifications and the intents behind them, and a refreshed notifications
 * cache. Each message is built as JSON under the "message" data key and handed to a newly created
 * service, then the main looper is idled. A signed-in session, the landing screen being in front
 * and the message type decide which of these happen, and each test sets up one such case.
 */
package com.ralletec.android.mobile.services;

import static com.ralletec.android.mobile.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import backend.StubServer;

import com.google.firebase.messaging.RemoteMessage;
import com.ralletec.android.mobile.AppHarness;
import com.ralletec.android.mobile.activity.LandingActivity;
import com.ralletec.android.mobile.activity.SplashActivity;
import com.ralletec.android.mobile.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fills only with the app's own local broadcasts whose message starts with "local_broadcast";
     * String.valueOf turns a missing extra into "null", so such intents are skipped without an
     * exception.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The backend runs so the cache refresh after a message has something to fetch.
        server = AppHarness.startBackend();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (String.valueOf(intent.getStringExtra("message")).startsWith("local_broadcast")) {
                    broadcasts.add(intent);
                }
            }
        }, new IntentFilter("teletango_local_broadcast"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void receive(String type, String action) {
        // The id is "n-" plus the type, so the summary message's id is "n-summary"; the action is
        // used as the program or channel id depending on the type.
        String json = "{\"id\":\"n-" + type + "\",\"type\":\"" + type + "\",\"action\":\"" + action
                + "\",\"title_text\":\"Hello\",\"body_text\":\"A new " + type + "\",\"name\":\"Ravi\",\"conversation_id\":\"c-1\"}";
        // A new service instance per message, so no state held in the service carries over between
        // messages.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", json)));
        // Idling lets posted work such as the local broadcast and the notification post finish
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> shown() {
        // Every notification posted so far; the tests read index 0 as the one from the latest
        // message.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Intent opens(Notification notification) {
        // The intent saved inside the notification's PendingIntent, which is what a tap would
        // start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private String cache() {
        // Null until written, which lets a test wait for the refresh to land.
        return app.getSharedPreferences("cache_manager", Context.MODE_PRIVATE).getString("notifications", null);
    }

    private static void signIn() {
        // This is the library's AppPreferences, not the app's one imported above; a stored token
        // is what counts as a session here.
        com.bralalia.android.library.ttc.utils.AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setToken("session-1");
    }

    // With a session a message is counted, broadcast, shown and the notifications cache refreshed.
    @Test
    public void messageWithSessionIsCountedShownAndCached() throws Exception {
        signIn();
        receive("program", "song-8");

        assertEquals(1, AppPreferences.getInstance(app).getNotificationCount());
        assertEquals(1, broadcasts.size());
        assertEquals("local_broadcast_new_notification", broadcasts.get(0).getStringExtra("message"));
        // The broadcast carries response code 200, as the app's other local broadcasts do.
        assertEquals(200, broadcasts.get(0).getIntExtra("responseCode", 0));
        assertEquals(1, shown().size());
        assertEquals("Hello", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent intent = opens(shown().get(0));
        assertEquals(LandingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("song-8", intent.getStringExtra("program_id"));
        assertEquals("program", intent.getStringExtra("notification_type"));
        assertEquals("notification", intent.getStringExtra("intent_from"));
        // The cache is filled by a request to the stub, so it appears asynchronously; "Update 25"
        // is the first entry of the stub's first page.
        waitFor(() -> cache() != null);
        assertTrue(cache().contains("Update 25"));
    }

    // A chat while the landing screen is in front is handed to it, counted, and not shown.
    @Test
    public void chatWhileLandingIsInFrontIsHandedToIt() throws Exception {
        // Binding the player service and launching the landing activity puts it in front, which
        // changes how a chat is handled.
        AppHarness.bindPlayerService();
        AppHarness.launch();
        signIn();
        receive("chat", "song-2");

        assertEquals(1, AppPreferences.getInstance(app).getNotificationCount());
        // Nothing is posted, because the landing screen receives the chat directly.
        assertEquals(0, shown().size());
        assertEquals(1, broadcasts.size());
        Intent chat = broadcasts.get(0);
        assertEquals("local_broadcast_chat_notification", chat.getStringExtra("message"));
        assertEquals("song-2", chat.getStringExtra("program_id"));
        // The conversation extra is a JSON string built from the message's conversation_id, name
        // and body text.
        JSONObject conversation = new JSONObject(chat.getStringExtra("conversation"));
        assertEquals("c-1", conversation.getString("conversation_id"));
        assertEquals("Ravi", conversation.getString("name"));
        assertEquals("A new chat", conversation.getString("text"));
    }

    // Without a session the notification opens the splash screen; nothing is counted or broadcast.
    @Test
    public void withoutSessionTheNotificationOpensSplash() {
        // No signIn, so there is no token.
        receive("channel", "2");

        assertEquals(0, AppPreferences.getInstance(app).getNotificationCount());
        assertEquals(0, broadcasts.size());
        assertEquals(1, shown().size());
        assertEquals(SplashActivity.class.getName(), opens(shown().get(0)).getComponent().getClassName());
    }

    // Branches of processMessage and createPendingIntent: a chat elsewhere is shown with its
    // conversation, a channel and a summary open the landing screen, coupons and empty data are ignored.
    @Test
    public void typesChooseWhatIsShown() throws Exception {
        signIn();
        receive("chat", "song-2");
        // With nothing in front, a chat becomes a notification whose intent carries the
        // conversation.
        Intent chat = opens(shown().get(0));
        assertEquals("chat", chat.getStringExtra("notification_type"));
        assertEquals("c-1", new JSONObject(chat.getStringExtra("conversation")).getString("conversation_id"));

        receive("channel", "5");
        assertEquals("5", opens(shown().get(0)).getStringExtra("channel_id"));
        // An empty action makes the summary intent's channel_id an empty string.
        receive("summary", "");
        assertEquals("summary", opens(shown().get(0)).getStringExtra("notification_type"));
        assertEquals("", opens(shown().get(0)).getStringExtra("channel_id"));
        // Chat, channel and summary each add one to the count: 3.
        assertEquals(3, AppPreferences.getInstance(app).getNotificationCount());

        receive("coupons", "");
        // A message with no data at all is delivered straight to a new service.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.emptyMap()));
        // Neither the coupons message nor the empty one changes the count or the broadcasts, so
        // both stay at 3.
        assertEquals(3, AppPreferences.getInstance(app).getNotificationCount());
        assertEquals(3, broadcasts.size());
        // The latest notification is still the summary's, and its intent carries no program id.
        assertEquals("n-summary", opens(shown().get(0)).getStringExtra("notification_id"));
        assertNull(opens(shown().get(0)).getStringExtra("program_id"));
    }
}
