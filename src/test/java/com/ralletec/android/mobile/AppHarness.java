package com.ralletec.android.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StubServer;

import com.bralalia.android.library.ttc.api.ApiListener;
import com.bralalia.android.library.ttc.main.InteractiveSDK;
import com.bralalia.android.library.ttc.utils.EventLogger;
import com.ralletec.android.mobile.activity.LandingActivity;
import com.ralletec.android.mobile.activity.SplashActivity;
import com.ralletec.android.mobile.fragment.LoungeProgramFragment;
import com.ralletec.android.mobile.services.TTPlayerService;
import com.sonymusic.mersal_tamil_movie_songs.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test support: the backend stand-in, the player service binding, the app's start, SDK requests, logs and view look-ups. */
public final class AppHarness {

    private AppHarness() {
    }

    /** Starts the backend stand-in and points the SDK's base url at it (after resetSingletons). */
    public static StubServer startBackend() throws Exception {
        // The singletons go before anything reads the preferences, so the base url below is the
        // one they load.
        resetSingletons();
        // Port 0 takes a free port; url() reports the one actually bound.
        StubServer server = StubServer.start(0);
        setBaseUrl(server.url());
        return server;
    }

    /** Points the SDK at this url: a run sets the base url in the SDK's preferences. */
    public static void setBaseUrl(String url) {
        // commit() writes the value before returning, so the very first request already sees it.
        // The file name must match the SDK's preferences file.
        RuntimeEnvironment.getApplication().getSharedPreferences("ttc_preferences", Context.MODE_PRIVATE)
                .edit().putString("base_url", url).commit();
    }

    /**
     * The app's singletons (and the support library's LocalBroadcastManager, with the receivers of earlier
     * tests) outlive a Robolectric test in its sandbox: drops them, so that they are built again on the new
     * test's application.
     */
    public static void resetSingletons() throws Exception {
        // Reflects on a private static field of the support library. If it is renamed, this throws
        // NoSuchFieldException.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        for (String name : new String[]{"com.bralalia.android.library.ttc.utils.AppPreferences",
                "com.bralalia.android.library.ttc.utils.EventLogger", "com.ralletec.android.mobile.util.AppPreferences",
                "com.ralletec.android.mobile.util.AppSettings", "com.ralletec.android.mobile.util.CacheManager"}) {
            // Each listed class must exist and hold a static field named instance. Otherwise this
            // throws before any test code runs.
            Field instance = Class.forName(name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Robolectric runs no bound service by itself: creates TTPlayerService and hands its binder to bindService. */
    public static TTPlayerService bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        TTPlayerService service = Robolectric.buildService(TTPlayerService.class).create().get();
        // From now on, a bindService for this component receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TTPlayerService.class),
                service.onBind(new Intent(app, TTPlayerService.class)));
        return service;
    }

    /** Launches the launcher activity and the landing screen it opens. */
    public static ActivityController<LandingActivity> launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The intent the splash screen started; if it started none, this is null.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(LandingActivity.class, next).setup();
    }

    /** Runs the main looper, while replies arrive on other threads, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline, so a reply that never arrives fails after 20 s and does not hang.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not reach the expected state in 20 s");
            }
            // The sleep lets network threads deliver their replies; the idle then runs what they
            // posted. Each round also moves the looper clock 20 ms, so timers advance while
            // waiting.
            Thread.sleep(20);
            idle(20);
        }
    }

    /** Moves the main looper's clock on by ms, running what falls due. */
    public static void idle(long ms) {
        // Robolectric's paused looper uses a fake clock, so no real time passes here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Launches the app and waits for the landing grid to show its channels. */
    public static ActivityController<LandingActivity> launchToGrid() throws InterruptedException {
        ActivityController<LandingActivity> controller = launch();
        waitForGrid(controller.get());
        return controller;
    }

    /** Waits for the landing grid to show its channels. */
    public static void waitForGrid(Activity landing) throws InterruptedException {
        waitFor(() -> !texts(landing, R.id.txt_landing_page_channel_name).isEmpty());
    }

    /** Taps the landing grid's tile of this channel. */
    public static void tapChannel(Activity landing, String name) {
        ((View) find(landing, R.id.txt_landing_page_channel_name, name).getParent()).performClick();
    }

    /** The lounge the landing screen shows (null before one opens). */
    public static LoungeProgramFragment lounge(LandingActivity landing) {
        // The tag must be the one the landing activity uses when it adds the lounge.
        return (LoungeProgramFragment) landing.getFragmentManager().findFragmentByTag("lounge_program_fragment");
    }

    /** The lounge list's laid-out row at this adapter position. */
    public static View row(LoungeProgramFragment lounge, int position) {
        RecyclerView list = lounge.getView().findViewById(R.id.rcl_fragment_lounge_programs);
        list.scrollToPosition(position);
        // After scrolling, the row has to be laid out before its view holder exists. Without this
        // idle, findViewHolderForAdapterPosition returns null.
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Request parameters from keys and values in turn. */
    public static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // An odd count throws ArrayIndexOutOfBoundsException; with a repeated key, the last value
        // wins.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** Sends one SDK request and waits for its reply: the response, or the failure message. */
    public static Object request(Context context, int api, String... keysAndValues) throws InterruptedException {
        // A one-slot array, because the listener can only capture effectively final locals.
        Object[] reply = new Object[1];
        new InteractiveSDK(context).selectApi(api).setParams(params(keysAndValues)).setListener(new ApiListener() {
            public void onProgress(int id, long done, long total) {
            }

            public void onSuccess(int id, Object response) {
                reply[0] = response;
            }

            public void onFailure(int id, String message) {
                reply[0] = message;
            }
        }).send();
        // A success that delivers a null response is treated as no reply and runs into the 20 s
        // timeout.
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** The last entry of this event log. */
    public static JSONObject lastLog(Context context, String logType) throws Exception {
        JSONArray logs = EventLogger.getInstance(context).getEventLogs().getJSONArray(logType);
        // Entries are stored as JSON strings and parsed again here. An empty log throws a
        // JSONException at index −1.
        return new JSONObject(logs.getString(logs.length() - 1));
    }

    /** The texts of the shown TextViews with this id. */
    public static List<String> texts(Activity activity, int id) {
        List<String> found = new ArrayList<>();
        for (View view : views(activity.getWindow().getDecorView(), id)) {
            // Views that are not shown are skipped here, but find below matches them too.
            if (view.isShown()) {
                found.add(((TextView) view).getText().toString());
            }
        }
        return found;
    }

    /** The TextView with this id and text. */
    public static TextView find(Activity activity, int id, String text) {
        for (View view : views(activity.getWindow().getDecorView(), id)) {
            if (((TextView) view).getText().toString().equals(text)) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** All views with this id under root, in layout order. */
    public static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        // Depth-first, parent before children, which gives the layout order the caller relies on
        // for get(0).
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /** Draws the activity's window into target/name (a true screenshot under NATIVE graphics). */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/" + name);
    }
}
