package com.ralletec.android.mobile.activity;

import static com.ralletec.android.mobile.AppHarness.texts;
import static com.ralletec.android.mobile.AppHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.StubServer;

import com.bralalia.android.library.ttc.model.Channel;
import com.bralalia.android.library.ttc.utils.EventLogger;
import com.bralalia.android.library.ttc.utils.Logger;
import com.ralletec.android.mobile.AppHarness;
import com.ralletec.android.mobile.fragment.NotificationFragment;
import com.ralletec.android.mobile.services.TTPlayerService;
import com.sonymusic.mersal_tamil_movie_songs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    /**
     * The grid labels in order, with the ALL channel first.
     */
    private static final List<String> GRID = Arrays.asList("ALL", "Top Songs", "Albums", "Videos", "Gallery", "Services", "Specials");

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startBackend();
        AppHarness.bindPlayerService();
    }

    @After
    public void tearDown() {
        // debugMode is static; it is reset so that the update test's debug setting does not leak
        // into later tests.
        Logger.debugMode = false;
        server.stop();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    private static List<String> grid(LandingActivity landing) {
        return texts(landing, R.id.txt_landing_page_channel_name);
    }

    /**
     * Formats each channel as "id:name", so that ids and names are compared in one list.
     */
    private static List<String> names(List<Channel> channels) {
        List<String> names = new ArrayList<>();
        for (Channel channel : channels) {
            names.add(channel.getId() + ":" + channel.getName());
        }
        return names;
    }

    private Intent fromNotification(String type) {
        // Extras as a notification tap delivers them: type, notification id "n-22" and channel
        // "5".
        return new Intent(app, LandingActivity.class).putExtra("intent_from", "notification")
                .putExtra("notification_type", type).putExtra("notification_id", "n-22").putExtra("channel_id", "5");
    }

    private Intent fromPlayer(String folderId) {
        // A player notification carries a folder id, which becomes the activity's channelIds.
        return new Intent(app, LandingActivity.class).putExtra("intent_from", "player_type_audio").putExtra("folder_id", folderId);
    }

    private static boolean loungeOpen(LandingActivity landing) {
        return AppHarness.lounge(landing) != null;
    }

    private static TextView inLatestDialog(int id) {
        // Looks in the most recent dialog; the cast assumes the id belongs to a TextView.
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The launcher opens the landing grid with the server's channels; a later start reads the cache. */
    @Test
    public void startShowsServerChannelsThenCachedOnes() throws Exception {
        ActivityController<LandingActivity> first = AppHarness.launchToGrid();
        assertEquals(GRID, grid(first.get()));
        // The first activity is torn down so that the second launch builds a new one.
        first.pause().stop().destroy();

        // With the server stopped, the second launch can only show the channels the first run
        // cached.
        server.stop();
        assertEquals(GRID, grid(AppHarness.launch().get()));
    }

    /** Without the landing screen the start opens the lounge in its place. */
    @Test
    public void startWithoutLandingScreenOpensLounge() throws Exception {
        prefs().edit().putBoolean("landing_fragment_enabled", false).commit();
        LandingActivity landing = AppHarness.launch().get();
        assertTrue(loungeOpen(landing));
        // The lounge takes the grid's place with a single back stack entry.
        assertEquals(1, landing.getFragmentManager().getBackStackEntryCount());
    }

    /** A channel notification lowers the unread count, keeps its channel and logs the acceptance. */
    @Test
    public void channelNotificationSelectsItsChannel() throws Exception {
        // A count of 2 drops to 1 when a channel notification is opened.
        prefs().edit().putInt("notification_count", 2).commit();
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, fromNotification("channel")).setup().get();

        assertEquals(1, landing.appPreferences.getNotificationCount());
        assertEquals("5", landing.appPreferences.getChannelId());
        String logs = EventLogger.getInstance(app).getEventLogs().toString();
        // The log dump is passed as the failure message, so a failed check shows what was logged.
        assertTrue(logs, logs.contains("ACCEPTED_NOTIFICATION") && logs.contains("n-22"));
    }

    /** Summary opens the notifications (count stays at 0); the player notification opens its channel. */
    @Test
    public void summaryAndPlayerNotificationsOpenTheirScreens() throws Exception {
        AppHarness.launchToGrid().pause().stop().destroy();
        ActivityController<LandingActivity> summary = Robolectric.buildActivity(LandingActivity.class, fromNotification("summary")).setup();
        assertTrue(summary.get().getFragmentManager().findFragmentById(R.id.lyt_other_fragment_wrapper) instanceof NotificationFragment);
        // The count was never set in this test, so it reads 0, and opening the summary does not
        // lower it.
        assertEquals(0, summary.get().appPreferences.getNotificationCount());
        summary.pause().stop().destroy();

        // Opened from the player notification: the lounge opens once the service is bound.
        ActivityController<LandingActivity> player = Robolectric.buildActivity(LandingActivity.class, fromPlayer("21")).setup();
        waitFor(() -> loungeOpen(player.get()));
        assertEquals("21", player.get().channelIds);
        // Brought to the front again by the player notification.
        player.newIntent(fromPlayer("611"));
        assertEquals("611", player.get().channelIds);
        player.pause().stop().destroy();

        // The service never binds: the channel still opens after 10 s.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, TTPlayerService.class));
        LandingActivity unbound = Robolectric.buildActivity(LandingActivity.class, fromPlayer("3")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(loungeOpen(unbound));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(loungeOpen(unbound));
        assertEquals("3", unbound.channelIds);
    }

    /** Back on the landing screen asks to exit; Cancel keeps the app, EXIT finishes it once the ad fails. */
    @Test
    public void backShowsExitDialog() throws Exception {
        LandingActivity landing = AppHarness.launchToGrid().get();

        landing.onBackPressed();
        Dialog cancelled = ShadowDialog.getLatestDialog();
        assertEquals("Exit App", inLatestDialog(R.id.request_title).getText().toString());
        inLatestDialog(R.id.request_reject).performClick();
        // Runs the queued dismissal before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancelled.isShowing());
        assertFalse(landing.isFinishing());

        landing.onBackPressed();
        inLatestDialog(R.id.request_accept).performClick();
        // The EXIT path finishes the activity only after the looper runs, once the ad it tries has
        // failed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(landing.isFinishing());
    }

    /** UPDATE opens the web page without a store, the store when one handles market links. */
    @Test
    public void updateSnackbarOpensStoreOrWebPage() throws Exception {
        prefs().edit().putBoolean("update_available", true).commit();
        LandingActivity landing = AppHarness.launch().get();
        View update = landing.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("New version available",
                ((TextView) landing.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());

        update.performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        // With nothing to resolve market links, UPDATE opens the store's web page for this
        // package.
        assertEquals("https://play.google.com/store/apps/details?id=com.sonymusic.mersal_tamil_movie_songs", web.getDataString());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sonymusic.mersal_tamil_movie_songs"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        // Registers a resolver for the market intent, so the next click opens that component
        // instead of the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        update.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(market.getDataString(), opened.getDataString());
        assertEquals("com.android.vending", opened.getComponent().getPackageName());

        // A debug build asks for the docs app and, without it, says so.
        Logger.debugMode = true;
        update.performClick();
        // In debug mode the click starts nothing here; it only shows a toast.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Please contact developer for latest apk", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the saved channel, sub-channel and inner-channel indices, in that order.
     */
    private int[] selection(LandingActivity landing) {
        return new int[]{landing.appPreferences.getChannelIndex(), landing.appPreferences.getSubChannelIndex(),
                landing.appPreferences.getInnerChannelIndex()};
    }

    private int[] validated(LandingActivity landing, int channel, int sub, int inner, String id) {
        // Writes a possibly stale selection and id, then lets the activity repair it.
        prefs().edit().putInt("channel_index", channel).putInt("sub_channel_index", sub)
                .putInt("inner_channel_index", inner).putString("channel_id", id).commit();
        landing.validateChannelSelection();
        return selection(landing);
    }

    /** A saved selection past the end is found again by the saved channel id, level by level, else reset. */
    @Test
    public void validateChannelSelectionRepairsStaleIndices() throws Exception {
        LandingActivity landing = AppHarness.launchToGrid().get();

        // Index 20 is past the top level, and "612" is not a top-level id, so the whole selection
        // resets to 0,0,0.
        assertArrayEquals(new int[]{0, 0, 0}, validated(landing, 20, 9, 9, "612"));
        // "2" is found at the top level, at index 2, because the ALL channel takes index 0.
        assertArrayEquals(new int[]{2, 0, 0}, validated(landing, 20, 9, 9, "2"));
        // Channel 6 is valid but sub 9 is past its end. "62" is found among 6's sub-channels at
        // index 2, after its ALL entry and 61.
        assertArrayEquals(new int[]{6, 2, 0}, validated(landing, 6, 9, 9, "62"));
        // 6 and 1 are valid, and "612" is found under 61 at inner index 2 (after ALL and 611).
        assertArrayEquals(new int[]{6, 1, 2}, validated(landing, 6, 1, 9, "612"));
        // An id found nowhere resets only the stale level, to 0, and keeps the valid outer
        // indices.
        assertArrayEquals(new int[]{6, 1, 0}, validated(landing, 6, 1, 9, "x"));
        // Channel 3 is kept, but "2" is not among its sub-channels, so sub and inner reset.
        assertArrayEquals(new int[]{3, 0, 0}, validated(landing, 3, 5, 5, "2"));
        landing.channels = new ArrayList<>();
        // With no channels, even a valid-looking index resets to 0,0,0.
        assertArrayEquals(new int[]{0, 0, 0}, validated(landing, 3, 5, 5, "2"));
    }

    private List<Channel> refetched(LandingActivity landing) throws InterruptedException {
        // Clears the list first, so that the wait below sees the newly fetched one and not the old
        // one.
        landing.channels = null;
        landing.fetchAllFolders();
        waitFor(() -> landing.channels != null);
        return landing.channels;
    }

    /** The ALL channel from its JSON (or the defaults when a key is missing), sub-channel ALLs and Schedule, as set. */
    @Test
    public void specialChannelsFollowTheSettings() throws Exception {
        LandingActivity landing = AppHarness.launchToGrid().get();
        String json = "{'id':'0','name':'Everything','program_title_color':'111111','lounge_header_background_color':'222222',"
                + "'lounge_channel_title_text_color':'333333','channel_bouquet_color_code':'444444','background_color_start':'555555',"
                + "'background_color_center':'666666','background_color_end':'777777','layout_type':'TILES','time_reference':false,"
                + "'location_reference':'0','logo_url':'/media/all.png','user_uploadable':false";

        // The ALL JSON with user_go_live is used as given (id "0", "Everything", TILES). With
        // sub-channel ALLs off, Albums lists only 21 and 22. With the app name set to "DEN", a
        // "00:Schedule" channel also appears at the end.
        prefs().edit().putString("channel_all_json", json + ",'user_go_live':true}").putBoolean("sub_channel_all_enabled", false).commit();
        landing.ttcPreferences.setAppName("DEN");
        List<Channel> channels = refetched(landing);
        assertEquals(Arrays.asList("0:Everything", "1:Top Songs", "2:Albums", "3:Videos", "4:Gallery", "5:Services", "6:Specials",
                "00:Schedule"), names(channels));
        assertEquals("TILES", channels.get(0).getLayout_type());
        assertTrue(channels.get(0).isUser_go_live());
        assertEquals(Arrays.asList("21:Monsoon Album", "22:Harbour Album"), names(channels.get(2).getSubChannels()));

        // Without user_go_live the JSON is not used at all: even the id and name fall back to "-1"
        // and "ALL", and the layout and logo come from resources.
        prefs().edit().putString("channel_all_json", json + "}").commit();
        channels = refetched(landing);
        assertEquals("-1:ALL", names(channels).get(0));
        assertEquals(app.getString(R.string.channel_all_layout_type), channels.get(0).getLayout_type());
        assertEquals(app.getString(R.string.channel_all_image_url), channels.get(0).getLogoUrl());

        // With ALL off and sub-channel ALLs on, the list starts at channel 1, and each channel
        // with sub-channels gets an "ALL" entry with its parent's id at the front, at every level.
        prefs().edit().putBoolean("channel_all_enabled", false).putBoolean("sub_channel_all_enabled", true).commit();
        landing.ttcPreferences.setAppName("");
        channels = refetched(landing);
        assertEquals("1:Top Songs", names(channels).get(0));
        assertEquals(Arrays.asList("2:ALL", "21:Monsoon Album", "22:Harbour Album"), names(channels.get(1).getSubChannels()));
        assertEquals(Arrays.asList("6:ALL", "61:Interviews", "62:Behind the Scenes"), names(channels.get(5).getSubChannels()));
        assertEquals(Arrays.asList("61:ALL", "611:Studio", "612:Stage"), names(channels.get(5).getSubChannels().get(1).getSubChannels()));
    }

    /** Opening a channel selects it and gathers the ids of its leaf channels; a leaf or ALL opens as it is. */
    @Test
    public void openChannelBuildsChannelIds() throws Exception {
        LandingActivity landing = AppHarness.launchToGrid().get();
        AppHarness.tapChannel(landing, "Specials");
        waitFor(() -> loungeOpen(landing));
        // A parent's ids start with a comma and list it and then its descendants depth first: 6,
        // 61, 611, 612, 62.
        assertEquals(",6,61,611,612,62", landing.channelIds);
        assertEquals("Specials", landing.appPreferences.getChannelName());
        assertArrayEquals(new int[]{6, 0, 0}, selection(landing));

        landing.openChannel("61", false);
        assertEquals(",61,611,612", landing.channelIds);
        assertArrayEquals(new int[]{6, 1, 0}, selection(landing));
        landing.openChannel("611", false);
        // A leaf gives its own id alone, with no leading comma.
        assertEquals("611", landing.channelIds);
        assertArrayEquals(new int[]{6, 1, 1}, selection(landing));
        landing.openChannel("22", false);
        assertEquals("22", landing.channelIds);
        // 22 is selected at sub index 2 under channel 2, because the sub-channel ALL takes index
        // 0.
        assertArrayEquals(new int[]{2, 2, 0}, selection(landing));
        landing.openChannel("-1", false);
        // The ALL channel "-1" gives empty channelIds and resets the selection to 0,0,0.
        assertEquals("", landing.channelIds);
        assertEquals("-1", landing.appPreferences.getChannelId());
        assertArrayEquals(new int[]{0, 0, 0}, selection(landing));
    }
}
