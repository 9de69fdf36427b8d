/*
 * Keeps the channel selection and the screen settings in one private shared-preferences file named
 * "app_preferences". Every caller goes through a single instance built from the application
 * context. Setters write through small put helpers that apply asynchronously. Getters return the
 * stored value, or else 0, an empty string, or a default read from the app resources on each call.
 */
package com.ralletec.android.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.sonymusic.mersal_tamil_movie_songs.R;

/**
 * The app's settings and channel selection. Settings that nothing in the app writes read their
 * default from the resources (values/preferences.xml), so a run can set them here.
 */
public class AppPreferences {

    /**
     * Built on the first getInstance call and then shared by every caller in the process.
     */
    private static AppPreferences instance;

    private final SharedPreferences preferences;
    private final Resources resources;

    /**
     * The resources are kept only to supply the getters' defaults.
     */
    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        resources = context.getResources();
    }

    public static AppPreferences getInstance(Context context) {
        // The application context is taken before the check, so the instance never holds on to an
        // activity, whatever context the first caller passes.
        Context appContext = context.getApplicationContext();
        // Later calls get the first instance back and ignore the context they pass.
        if (instance == null) {
            instance = new AppPreferences(appContext);
        }
        return instance;
    }

    private void putString(String key, String value) {
        // apply() queues the disk write and returns at once. A getter called right afterwards
        // still sees the new value, because the in-memory copy is updated immediately.
        preferences.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /* Channel selection, written by LandingActivity.saveChannelPrefs and openChannel */

    public int getChannelIndex() {
        // Defaults to 0 when no selection has been saved yet.
        return preferences.getInt("channel_index", 0);
    }

    public void setChannelIndex(int index) {
        putInt("channel_index", index);
    }

    public int getSubChannelIndex() {
        return preferences.getInt("sub_channel_index", 0);
    }

    public void setSubChannelIndex(int index) {
        putInt("sub_channel_index", index);
    }

    public int getInnerChannelIndex() {
        return preferences.getInt("inner_channel_index", 0);
    }

    public void setInnerChannelIndex(int index) {
        putInt("inner_channel_index", index);
    }

    public String getChannelId() {
        // An empty string means no channel id has been saved, so callers must tell it apart from a
        // real id.
        return preferences.getString("channel_id", "");
    }

    public void setChannelId(String channelId) {
        putString("channel_id", channelId);
    }

    public String getChannelName() {
        return preferences.getString("channel_name", "");
    }

    public void setChannelName(String channelName) {
        putString("channel_name", channelName);
    }

    public void setHeaderBackgroundColor(String color) {
        putString("header_background_color", color);
    }

    public String getTitleTextColor() {
        // A stored value wins. Otherwise the string resource is returned, so changing the resource
        // changes the result only while the key is unset.
        return preferences.getString("title_text_color", resources.getString(R.string.default_title_text_color));
    }

    public void setTitleTextColor(String color) {
        putString("title_text_color", color);
    }

    public void setBackgroundColorStart(String color) {
        putString("background_color_start", color);
    }

    public void setBackgroundColorCenter(String color) {
        putString("background_color_center", color);
    }

    public void setBackgroundColorEnd(String color) {
        putString("background_color_end", color);
    }

    public void setTimeReference(boolean timeReference) {
        putBoolean("time_reference", timeReference);
    }

    public String getLayoutType() {
        return preferences.getString("layout_type", resources.getString(R.string.default_layout_type));
    }

    public void setLayoutType(String layoutType) {
        putString("layout_type", layoutType);
    }

    public void setUserUploadable(boolean userUploadable) {
        putBoolean("user_uploadable", userUploadable);
    }

    public void setUserGoLive(boolean userGoLive) {
        putBoolean("user_go_live", userGoLive);
    }

    public int getNotificationCount() {
        return preferences.getInt("notification_count", 0);
    }

    public void setNotificationCount(int count) {
        putInt("notification_count", count);
    }

    /* Screen settings */

    public boolean isLandingFragmentEnabled() {
        // Boolean settings follow the same rule: the stored key first, then the bool resource.
        return preferences.getBoolean("landing_fragment_enabled", resources.getBoolean(R.bool.default_landing_fragment_enabled));
    }

    public int getChannelColumns() {
        // When unset, the count comes from the integer resource, so editing that resource changes
        // the default number of columns without any code change.
        return preferences.getInt("channel_columns", resources.getInteger(R.integer.default_channel_columns));
    }

    public int getChannelRows() {
        return preferences.getInt("channel_rows", resources.getInteger(R.integer.default_channel_rows));
    }

    public String getLandingTitle() {
        return preferences.getString("landing_title", resources.getString(R.string.default_landing_title));
    }

    public String getTextColor() {
        return preferences.getString("text_color", resources.getString(R.string.default_text_color));
    }

    public String getBackgroundColor() {
        return preferences.getString("background_color", resources.getString(R.string.default_background_color));
    }

    public String getToolbarColor() {
        return preferences.getString("toolbar_color", resources.getString(R.string.default_toolbar_color));
    }

    public String getContentType() {
        return preferences.getString("content_type", resources.getString(R.string.default_content_type));
    }

    public boolean isChannelNameEnabled() {
        return preferences.getBoolean("channel_name_enabled", resources.getBoolean(R.bool.default_channel_name_enabled));
    }

    public boolean isProgramTimeEnabled() {
        return preferences.getBoolean("program_time_enabled", resources.getBoolean(R.bool.default_program_time_enabled));
    }

    public boolean isAutoplayEnabled() {
        return preferences.getBoolean("autoplay_enabled", resources.getBoolean(R.bool.default_autoplay_enabled));
    }

    public boolean isChannelAllEnabled() {
        return preferences.getBoolean("channel_all_enabled", resources.getBoolean(R.bool.default_channel_all_enabled));
    }

    public boolean isSubChannelAllEnabled() {
        return preferences.getBoolean("sub_channel_all_enabled", resources.getBoolean(R.bool.default_sub_channel_all_enabled));
    }

    public String getChannelAllJson() {
        // The default is a JSON string taken from resources. It is returned as text and not parsed
        // here.
        return preferences.getString("channel_all_json", resources.getString(R.string.default_channel_all_json));
    }

    public boolean isUpdateAvailable() {
        return preferences.getBoolean("update_available", resources.getBoolean(R.bool.default_update_available));
    }

    public String getBackgroundImagePath() {
        return preferences.getString("background_image_path", resources.getString(R.string.default_background_image_path));
    }

    public String getSongTitle() {
        // Same fallback rule: once song_title is written, the resource default is no longer used.
        return preferences.getString("song_title", resources.getString(R.string.default_song_title));
    }
}
