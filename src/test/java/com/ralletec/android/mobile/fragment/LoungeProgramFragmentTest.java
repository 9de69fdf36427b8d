/*
 * Robolectric tests of LoungeProgramFragment and of the landing activity's handlers around it,
 * each starting from a fresh grid with a stub backend. They cover paging and the channel cache,
 * reloading a page that failed, the header following the player, a lounge with neither server nor
 * cache, toolbar actions, tile actions, the storage-permission download, view types and span sizes
 * per layout and device type, and the button-action prefixes. open() and back() move between grid
 * and lounge. started() consumes one started intent per call, so consecutive assertions read
 * consecutive launches.
 */
package com.ralletec.android.mobile.fragment;

import static com.ralletec.android.mobile.AppHarness.find;
import static com.ralletec.android.mobile.AppHarness.idle;
import static com.ralletec.android.mobile.AppHarness.lounge;
import static com.ralletec.android.mobile.AppHarness.row;
import static com.ralletec.android.mobile.AppHarness.texts;
import static com.ralletec.android.mobile.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import backend.StubServer;

import com.bralalia.android.library.ttc.utils.EventLogger;
import com.bralalia.android.library.ttc.utils.TTWebViewActivity;
import com.ralletec.android.mobile.AppHarness;
import com.ralletec.android.mobile.activity.LandingActivity;
import com.ralletec.android.mobile.activity.ZoomImageActivity;
import com.ralletec.android.mobile.util.AppPreferences;
import com.ralletec.android.mobile.util.CacheManager;
import com.sonymusic.mersal_tamil_movie_songs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The lounge, its toolbar, the program tiles and the download, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoungeProgramFragmentTest {

    private StubServer server;
    private ActivityController<LandingActivity> controller;
    private LandingActivity landing;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startBackend();
        AppHarness.bindPlayerService();
        controller = AppHarness.launchToGrid();
        landing = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Taps a channel on the landing grid and waits for its lounge to have its first page or failure. */
    private LoungeProgramFragment open(String channel) throws Exception {
        AppHarness.tapChannel(landing, channel);
        // The progress bar goes GONE after the first page or after a failure, so this also returns
        // for a lounge that loaded nothing.
        waitFor(() -> lounge(landing) != null && lounge(landing).progressBar != null
                && lounge(landing).progressBar.getVisibility() == View.GONE);
        return lounge(landing);
    }

    /** Back to the landing grid (Robolectric's Activity.onBackPressed only finishes the activity). */
    private void back() throws Exception {
        landing.getFragmentManager().popBackStackImmediate();
        AppHarness.waitForGrid(landing);
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns and gives null when none is left.
        return shadowOf(landing).getNextStartedActivity();
    }

    @Test
    public void channelOpensLoungeThatPagesAndIsCached() throws Exception {
        LoungeProgramFragment f = open("Top Songs");
        assertEquals("Top Songs", f.toolbar.getTitle().toString());
        // SONGS: a header copy of the first song (type 10), then the first page of 15 songs (type 11)
        assertEquals(16, f.programs.size());
        // The view type differs between the header copy at position 0 and a song row at position
        // 15.
        assertEquals(10, f.programsList.getAdapter().getItemViewType(0));
        assertEquals(11, f.programsList.getAdapter().getItemViewType(15));
        assertEquals("Morning Raga", texts(landing, R.id.txt_lounge_program_type_8_song_title).get(0));

        // Scrolling to the last row loads page 2, whose two songs take the list from 16 to 18.
        f.programsList.smoothScrollToPosition(15);
        waitFor(() -> f.programs.size() == 18);
        assertEquals("Last Bus Home", f.programs.get(17).getName());
        // next_page 2: the next load waits for position 29, which 18 rows never reach
        f.programsList.smoothScrollToPosition(17);
        waitFor(() -> f.programsList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && ((GridLayoutManager) f.programsList.getLayoutManager()).findLastVisibleItemPosition() == 17);
        assertFalse(f.isLoading);

        back();
        // The server is stopped before reopening, so the 18 programs and the first song's name
        // must come from the cache.
        server.stop();
        LoungeProgramFragment again = open("Top Songs");
        assertEquals(18, again.programs.size());
        assertEquals("Morning Raga", again.programs.get(0).getName());
    }

    /** A page whose request failed is asked for again on the next scroll. */
    @Test
    public void pageThatFailedLoadsOnTheNextScroll() throws Exception {
        LoungeProgramFragment f = open("Top Songs");
        // Nothing listens on port 1, so the page-2 request made by the scroll fails.
        AppHarness.setBaseUrl("http://127.0.0.1:1/");
        f.programsList.smoothScrollToPosition(15);
        waitFor(() -> f.programsList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && ((GridLayoutManager) f.programsList.getLayoutManager()).findLastVisibleItemPosition() == 15);
        waitFor(() -> f.progressBar.getVisibility() == View.GONE);
        // A failed page adds nothing; the list keeps the header and the first 15 songs.
        assertEquals(16, f.programs.size());

        AppHarness.setBaseUrl(server.url());
        // With the base URL restored, scrolling away and back down triggers the page load again,
        // and only success brings the list to 18.
        f.programsList.smoothScrollToPosition(0);
        waitFor(() -> f.programsList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && ((GridLayoutManager) f.programsList.getLayoutManager()).findFirstVisibleItemPosition() == 0);
        f.programsList.smoothScrollToPosition(15);
        waitFor(() -> f.programs.size() == 18);
    }

    /** The header follows the player on return, and a first page shorter than the player's index still opens. */
    @Test
    public void headerFollowsThePlayerOnReturn() throws Exception {
        LoungeProgramFragment f = open("Top Songs");
        ((View) find(landing, R.id.txt_lounge_program_type_8_song_title, "Morning Raga").getParent()).performClick();
        waitFor(() -> landing.playerService.player.isPlaying());
        // paused, not stopped: the song ends and the next one starts unseen
        controller.pause();
        // Sixty seconds of looper time let the playing song end, so the player moves on while the
        // activity is paused.
        idle(60000);
        controller.resume();
        idle(500);
        // After resume the header shows the song now playing, not the one that was tapped.
        assertEquals("[City Lights]", texts(landing, R.id.txt_lounge_program_type_7_program_header_name).toString());

        // The player fetches page 2 itself and moves on to song 16; from the background, its
        // notification opens the channel again, whose cache holds the first page only.
        ((View) row(f, 15).findViewById(R.id.txt_lounge_program_type_8_song_title).getParent()).performClick();
        // Seventeen playlist entries are the 15 songs of page 1 plus the 2 of page 2, fetched by
        // the player.
        waitFor(() -> landing.playerService.player.getPlayListLength() == 17);
        landing.findViewById(R.id.iv_forward_song).performClick();
        waitFor(() -> landing.currentIndex == 15);
        // The foreground notification's PendingIntent holds the intent that is replayed into the
        // activity through newIntent.
        Intent tap = shadowOf(shadowOf(landing.playerService).getLastForegroundNotification().contentIntent).getSavedIntent();
        controller.pause().stop();
        controller.newIntent(tap).resume();
        // A new lounge opens from the cache with 16 rows, the header and 15 songs, although the
        // player stands at index 15.
        waitFor(() -> lounge(landing) != f && lounge(landing).programs.size() == 16);
    }

    @Test
    public void loungeWithoutServerOrCacheStopsLoadingEmpty() throws Exception {
        CacheManager cache = CacheManager.getInstance(landing);
        // Before the lounge opens, the cache entry for key "3" reports next_page 0.
        assertEquals(0, cache.getContentList("3").getNext_page());
        server.stop();
        LoungeProgramFragment f = open("Videos");
        // With the server stopped and nothing usable cached, loading ends with no programs.
        assertTrue(f.programs.isEmpty());
    }

    @Test
    public void toolbarOpensNotificationsShareWebPagesAndSettings() throws Exception {
        // The count is stored before the lounge opens so that the badge reads it when the menu is
        // built.
        AppPreferences.getInstance(landing).setNotificationCount(3);
        LoungeProgramFragment f = open("Videos");
        // optionsMenu is only set once the menu has been created, so the toolbar is used only
        // after this wait.
        waitFor(() -> f.optionsMenu != null);
        assertEquals(View.VISIBLE, f.notificationCount.getVisibility());
        assertEquals("3", f.notificationCount.getText().toString());

        // The click goes to the layout inside the share item's action view, not through the menu
        // item.
        f.optionsMenu.findItem(R.id.action_share).getActionView().findViewById(R.id.lyt_toolbar_share_menu).performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + landing.getPackageName()));

        f.optionsMenu.performIdentifierAction(R.id.action_privacy_policy, 0);
        // The privacy policy URL comes from the string resource.
        assertEquals(landing.getString(R.string.privacy_policy), started().getStringExtra("url"));
        View twitterView = f.optionsMenu.findItem(R.id.action_social_twitter).getActionView().findViewById(R.id.lyt_toolbar_social_twitter_menu);
        View facebookView = f.optionsMenu.findItem(R.id.action_social_facebook).getActionView().findViewById(R.id.lyt_toolbar_social_menu_facebook);
        // both stand in the toolbar itself, not in its overflow menu
        assertTrue(twitterView.isShown() && facebookView.isShown());
        twitterView.performClick();
        Intent twitter = started();
        assertEquals(TTWebViewActivity.class.getName(), twitter.getComponent().getClassName());
        assertTrue(twitter.getStringExtra("url").startsWith("https://twitter.com/"));
        facebookView.performClick();
        Intent facebook = started();
        assertEquals(TTWebViewActivity.class.getName(), facebook.getComponent().getClassName());
        assertTrue(facebook.getStringExtra("url").startsWith("https://www.facebook.com/"));

        f.optionsMenu.performIdentifierAction(R.id.action_about, 0);
        // The About item opens SettingsFragment, and the notification bell opens
        // NotificationFragment, both in the other-fragment wrapper.
        waitFor(() -> landing.getFragmentManager().findFragmentById(R.id.lyt_other_fragment_wrapper) instanceof SettingsFragment);
        f.optionsMenu.findItem(R.id.action_notification).getActionView().findViewById(R.id.lyt_toolbar_notification).performClick();
        waitFor(() -> landing.getFragmentManager().findFragmentById(R.id.lyt_other_fragment_wrapper) instanceof NotificationFragment);

        // no unread notifications: the badge keeps its place, empty
        AppPreferences.getInstance(landing).setNotificationCount(0);
        // Invalidating and then running the main looper rebuilds the menu, so the badge reads the
        // new count of 0.
        landing.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, f.notificationCount.getVisibility());
        assertEquals("", f.notificationCount.getText().toString());
    }

    @Test
    public void tilesRunServiceActionZoomAndYouTube() throws Exception {
        // Registers a launcher activity for a package, so the Services tile's app action resolves
        // to it and starts it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.player");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.example.player";
        player.activityInfo.name = "com.example.player.Main";
        shadowOf(landing.getPackageManager()).addResolveInfoForIntent(main, player);

        LoungeProgramFragment f = open("Services");
        row(f, 0).findViewById(R.id.cv_lounge_program_type_0_program_card).performClick();
        Intent launch = started();
        assertEquals("com.example.player.Main", launch.getComponent().getClassName());
        String events = EventLogger.getInstance(landing).getEventLogs().toString();
        // The service tile logs both the tile click and its action type.
        assertTrue(events.contains("CLICKED_ON_LOUNGE_SERVICE_TILE") && events.contains("ACTION_APP"));

        back();
        f = open("Gallery");
        row(f, 0).findViewById(R.id.cv_lounge_program_type_1_program_card).performClick();
        Intent zoom = started();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        // The Gallery tile passes its image URL, built on the stub server's base URL, to
        // ZoomImageActivity.
        assertEquals(server.url() + "media/photo-1.png", zoom.getStringExtra("imageURL"));

        back();
        f = open("Videos");
        row(f, 2).findViewById(R.id.cv_lounge_program_type_5_program_card).performClick();
        // The video tile is started for a result; its data is a YouTube watch URL starting at t=0.
        Intent youtube = shadowOf(landing).getNextStartedActivityForResult().intent;
        assertEquals("https://www.youtube.com/watch?v=Xy12abCD34e&t=0", youtube.getDataString());
    }

    @Test
    public void downloadAsksForStorageThenEnqueuesOrShowsRefusal() throws Exception {
        LoungeProgramFragment f = open("Specials");
        View download = row(f, 0).findViewById(R.id.img_lounge_program_type_0_download);
        download.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the explanation dialog is what leads to the storage permission request.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(landing).getLastRequestedPermission().requestedPermissions[0]);

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 122 with a denial shows a toast, and the download manager receives no
        // request.
        landing.onRequestPermissionsResult(122, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission to access external storage denied"));
        DownloadManager manager = (DownloadManager) landing.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(storage);
        // Once the permission is held, the granted result enqueues the pending download, and a
        // later click enqueues straight away, giving two requests.
        landing.onRequestPermissionsResult(122, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(manager).getRequestCount());
        download.performClick();
        assertEquals(2, shadowOf(manager).getRequestCount());
        // getRequest(1) is the second request, the one from the direct click.
        assertEquals(server.url() + "media/studio-1.png", shadowOf(shadowOf(manager).getRequest(1)).getUri().toString());
        assertTrue(EventLogger.getInstance(landing).getEventLogs().toString().contains("CLICKED_ON_DOWNLOAD"));
    }

    @Test
    public void viewTypesAndSpansFollowLayoutAndDeviceType() throws Exception {
        LoungeProgramFragment f = open("Specials");
        RecyclerView.Adapter<?> adapter = f.programsList.getAdapter();
        com.bralalia.android.library.ttc.utils.AppPreferences device =
                com.bralalia.android.library.ttc.utils.AppPreferences.getInstance(landing);
        String[] layouts = {"SONGS", "STAIRCASE", "TILES", "CHESS", "FRENCH_FRIES", "TRACKS", "TOASTER", "BRICK_WALL"};
        StringBuilder mobile = new StringBuilder();
        StringBuilder tablet = new StringBuilder();
        // For each layout and device type the view types of positions 0 to 5 are joined as digits,
        // then span sizes follow a slash when a GridLayoutManager is in use.
        for (String layout : layouts) {
            f.prefs.setLayoutType(layout);
            for (String type : new String[]{"Android/Mobile", "Android/Tablet"}) {
                device.setDeviceType(type);
                StringBuilder out = type.endsWith("Mobile") ? mobile : tablet;
                out.append(layout).append(':');
                for (int i = 0; i < 6; i++) {
                    // View types are read before setupLayoutManager, so they follow the
                    // preferences alone; two-digit types such as SONGS' 10 and 11 run together in
                    // the string.
                    out.append(adapter.getItemViewType(i));
                }
                // The layout manager is rebuilt after the preferences change; without this call
                // the spans would belong to the previous layout.
                f.setupLayoutManager();
                if (f.programsList.getLayoutManager() instanceof GridLayoutManager) {
                    out.append('/');
                    for (int i = 0; i < 6; i++) {
                        out.append(((GridLayoutManager) f.programsList.getLayoutManager()).getSpanSizeLookup().getSpanSize(i));
                    }
                }
                out.append(' ');
            }
        }
        // Example: TRACKS on mobile has no slash, so its layout manager is not a
        // GridLayoutManager; on tablet SONGS gives types 0,1,1,3,3,0 with spans 2,1,1,1,1,2.
        assertEquals("SONGS:101111111111/222222 STAIRCASE:044444/222222 TILES:555555/111111 CHESS:616776/222222 "
                + "FRENCH_FRIES:777777/222222 TRACKS:888888 TOASTER:999999/222222 BRICK_WALL:012201/221122 ", mobile.toString());
        assertEquals("SONGS:011330/211112 STAIRCASE:044444/211112 TILES:555555/111111 CHESS:616776/111111 "
                + "FRENCH_FRIES:777777/111111 TRACKS:011330/211112 TOASTER:999999/222222 BRICK_WALL:011330/211112 ", tablet.toString());
    }

    @Test
    public void buttonActionsFollowPrefixOrder() {
        // Each case holds an action string, the expected activity class or intent action, and the
        // expected url extra or data.
        String[][] cases = {
                {"https://twitter.com/x", TTWebViewActivity.class.getName(), "https://twitter.com/x"},
                {"weblink://example.com/a", TTWebViewActivity.class.getName(), "example.com/a"},
                {"sms://5550100/Hello", Intent.ACTION_SENDTO, "smsto:5550100"},
                {"email://fans@example.com/Hi/Great songs", Intent.ACTION_SENDTO, "mailto:fans@example.com"},
                {"tel://5550101", Intent.ACTION_DIAL, "tel:5550101"},
                {"store/page", TTWebViewActivity.class.getName(), "store/page"}};
        Intent[] intents = new Intent[cases.length];
        for (int i = 0; i < cases.length; i++) {
            landing.handleButtonAction(landing.interactiveSdk, cases[i][0], "TEST", null);
            intents[i] = started();
            // Web-view launches carry a component and a url extra, and the other launches are
            // checked by action and data.
            if (intents[i].getComponent() != null) {
                assertEquals(cases[i][1], intents[i].getComponent().getClassName());
                assertEquals(cases[i][2], intents[i].getStringExtra("url"));
            } else {
                assertEquals(cases[i][1], intents[i].getAction());
                assertEquals(cases[i][2], intents[i].getDataString());
            }
        }
        // The text after the SMS number becomes the body; the email path splits at its slash into
        // subject and text.
        assertEquals("Hello", intents[2].getStringExtra("sms_body"));
        assertEquals("Hi", intents[3].getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Great songs", intents[3].getStringExtra(Intent.EXTRA_TEXT));
        // a twitter handle and an app that is not installed start nothing; both are logged
        landing.handleButtonAction(landing.interactiveSdk, "twitter://band", "TWEET", null);
        landing.handleButtonAction(landing.interactiveSdk, "com.not.installed", "APP", null);
        // Null here shows that neither call started an activity, since every earlier intent was
        // already consumed.
        assertNull(started());
        String events = EventLogger.getInstance(landing).getEventLogs().toString();
        assertTrue(events.contains("ACTION_TWITTER") && events.contains("ACTION_APP"));
    }
}
