package com.ralletec.android.mobile.util;

import android.content.Context;

import com.sonymusic.mersal_tamil_movie_songs.R;

/**
 * Screen size and theme colour of the app.
 */
public class AppSettings {

    private static AppSettings instance;

    private final Context context;

    private AppSettings(Context context) {
        // Holds the application context passed in by getInstance.
        this.context = context;
    }

    public static AppSettings getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null) {
            instance = new AppSettings(appContext);
        }
        return instance;
    }

    /**
     * @return the screen width in pixels
     */
    public int getScreenWidth() {
        // Read on every call rather than cached, so the width follows rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return the theme colour as hex without the '#', for example "FFFFFF"
     */
    public String getThemeColor() {
        // Reads theme_color from the file AppPreferences uses; the resource default applies while
        // the key is absent.
        return context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
                .getString("theme_color", context.getResources().getString(R.string.default_theme_color));
    }
}
