/*
 * Renders the settings fragment inside a bare activity and checks the build date and version it
 * shows. The default time zone is forced to UTC while the fragment formats the date and restored
 * afterwards, so the formatted text is the same on any machine.
 */
package com.ralletec.android.mobile.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.ralletec.android.mobile.AppHarness;
import com.sonymusic.mersal_tamil_movie_songs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    // The settings screen shows the build date and the manifest's version.
    @Test
    public void showsBuildDateAndVersion() throws Exception {
        AppHarness.resetSingletons();
        TimeZone zone = TimeZone.getDefault();
        // The date text depends on the default zone; the previous zone is saved just above so the
        // finally block can restore it.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // A plain Activity is enough to host the fragment.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // commitNow runs the transaction at once, so the fragment's views exist before the
            // asserts read them.
            activity.getFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commitNow();
            assertEquals("Build date: 08 Oct 18 11:39", ((TextView) activity.findViewById(R.id.txt_settings_build_date)).getText().toString());
            assertEquals("Version: 1.0", ((TextView) activity.findViewById(R.id.txt_settings_build_name)).getText().toString());
        } finally {
            // Restored even when an assert fails, so later tests in the same JVM see the original
            // zone.
            TimeZone.setDefault(zone);
        }
    }
}
