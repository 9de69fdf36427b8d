package com.ralletec.android.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.StubServer;

import com.bralalia.android.library.ttc.utils.AppPreferences;
import com.ralletec.android.mobile.activity.LandingActivity;
import com.ralletec.android.mobile.activity.SplashActivity;
import com.ralletec.android.mobile.services.TTPlayerService;
import com.sonymusic.mersal_tamil_movie_songs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start command (README): runs the app in its host, Robolectric, against the stub backend.
 * Starts the server, points the base url at it, launches SplashActivity, waits for the landing grid,
 * opens the first channel, plays its first song and saves a screenshot of each screen under target/.
 * Not part of the default test run (the class name doesn't match surefire's patterns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(app).setBaseUrl(server.url());
        System.out.println("Backend stand-in at " + server.url());

        // Robolectric runs no bound service by itself: create the player service and hand its binder in.
        TTPlayerService service = Robolectric.buildService(TTPlayerService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, TTPlayerService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TTPlayerService.class), binder);

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("SplashActivity started " + next.getComponent().getShortClassName());
        ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class, next).setup();
        LandingActivity landing = controller.get();

        waitFor(() -> !texts(landing, R.id.txt_landing_page_channel_name).isEmpty());
        System.out.println("Landing grid shows channels: " + texts(landing, R.id.txt_landing_page_channel_name));
        screenshot(landing, "start-1-landing.png");

        // The first channel the server sent (the special ALL channel comes before it).
        String first = landing.channels.get(landing.channels.get(0).getId().equals("-1") ? 1 : 0).getName();
        System.out.println("Opening " + first);
        ((View) find(landing.getWindow().getDecorView(), R.id.txt_landing_page_channel_name, first).getParent()).performClick();
        waitFor(() -> landing.getFragmentManager().findFragmentByTag("lounge_program_fragment") != null
                && !texts(landing, R.id.txt_lounge_program_type_8_song_title).isEmpty());
        System.out.println("Lounge of " + landing.channelIds + " lists: "
                + texts(landing, R.id.txt_lounge_program_type_8_song_title));
        screenshot(landing, "start-2-lounge.png");

        View firstSong = (View) landing.findViewById(R.id.txt_lounge_program_type_8_song_title).getParent();
        firstSong.performClick();
        waitFor(() -> landing.findViewById(R.id.playerLayout).getVisibility() == View.VISIBLE);
        System.out.println("Playing: " + service.player.getContentName());
        screenshot(landing, "start-3-player.png");

        controller.pause().stop().destroy();
        server.stop();
    }

    private static List<String> texts(Activity activity, int id) {
        List<String> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }

    private static View find(View view, int id, String text) {
        if (view.getId() == id && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not reach the expected screen in 20 s");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getPath());
    }
}
