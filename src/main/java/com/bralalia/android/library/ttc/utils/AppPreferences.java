/*
 * Keeps the library's settings and the signed-in user's values in one private SharedPreferences
 * file, ttc_preferences, reached through one shared instance. Each getter reads its key with a
 * fallback: an empty string for user and location values, or a string resource for app settings
 * such as keys, URLs and device type, so the resource applies until a stored value replaces it.
 * Setters save through one shared helper with apply().
 */
package com.bralalia.android.library.ttc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralalia.android.sdk.core.R;

public class AppPreferences {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AppPreferences instance;
    private Context context;
    private SharedPreferences preferences;

    private AppPreferences(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived instance does
        // not hold on to an Activity.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("ttc_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    private String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    private void setString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    // Ends with a slash; runs and tests point it at this machine, e.g. http://127.0.0.1:8080/
    public String getBaseUrl() {
        return getString("base_url", context.getString(R.string.ttc_base_url));
    }

    public String getApiKey() {
        // Empty until setApiKey stores a key; logout removes it again.
        return getString("apikey", "");
    }

    public void setApiKey(String apiKey) {
        setString("apikey", apiKey);
    }

    public String getRegisterApiKey() {
        // This class has no setter for register_apikey, so the resource default applies unless the
        // file already holds that key.
        return getString("register_apikey", context.getString(R.string.ttc_register_api_key));
    }

    public void setInitApiKey(String initApiKey) {
        setString("init_api_key", initApiKey);
    }

    public void setApiSecret(String apiSecret) {
        setString("api_secret", apiSecret);
    }

    public String getAppUserId() {
        return getString("app_user_id", "");
    }

    public void setAppUserId(String appUserId) {
        setString("app_user_id", appUserId);
    }

    public String getAppName() {
        return getString("app_name", "");
    }

    public void setAppName(String appName) {
        setString("app_name", appName);
    }

    public void setToken(String token) {
        setString("token", token);
    }

    // The session is the token that the init reply stores
    public String getSessionId() {
        return getString("token", "");
    }

    /**
     * Location values are strings, not numbers, and read back as an empty string until stored.
     */
    public String getLatitude() {
        return getString("latitude", "");
    }

    public void setLatitude(String latitude) {
        setString("latitude", latitude);
    }

    public String getLongitude() {
        return getString("longitude", "");
    }

    public void setLongitude(String longitude) {
        setString("longitude", longitude);
    }

    public String getCity() {
        return getString("city", "");
    }

    public void setCity(String city) {
        setString("city", city);
    }

    public String getCounty() {
        return getString("county", "");
    }

    public void setCounty(String county) {
        setString("county", county);
    }

    public String getState() {
        return getString("state", "");
    }

    public void setState(String state) {
        setString("state", state);
    }

    public String getCountry() {
        return getString("country", "");
    }

    public void setCountry(String country) {
        setString("country", country);
    }

    public String getZipcode() {
        return getString("zipcode", "");
    }

    public void setZipcode(String zipcode) {
        setString("zipcode", zipcode);
    }

    public String getDeviceType() {
        // Returns the resource default until setDeviceType stores a value; logout leaves it in
        // place.
        return getString("device_type", context.getString(R.string.ttc_device_type));
    }

    public void setDeviceType(String deviceType) {
        setString("device_type", deviceType);
    }

    /**
     * Phone, first name, email and picture URL are written here but not read back by any getter in
     * this class; logout removes them.
     */
    public void setPhone(String phone) {
        setString("phone", phone);
    }

    public void setFirstName(String firstName) {
        setString("first_name", firstName);
    }

    public void setEmail(String email) {
        setString("email", email);
    }

    public void setProfilePicUrl(String profilePicUrl) {
        setString("profile_pic_url", profilePicUrl);
    }

    public String getYoutubeApiKey() {
        return getString("youtube_api_key", context.getString(R.string.ttc_youtube_api_key));
    }

    public String getPlacesApiKey() {
        return getString("places_api_key", context.getString(R.string.ttc_places_api_key));
    }

    public String getCallbackUrl() {
        return getString("callback_url", context.getString(R.string.ttc_callback_url));
    }

    public String getServiceProviderId() {
        return getString("service_provider_id", context.getString(R.string.ttc_service_provider_id));
    }

    public String getArtistName() {
        return getString("artist_name", context.getString(R.string.ttc_artist_name));
    }

    // Drops the signed-in user's values; the app's settings stay
    public void logout() {
        // All removals go on one editor, so a single apply clears them together; removing a key
        // that was never stored does nothing.
        preferences.edit().remove("apikey").remove("app_user_id").remove("token").remove("phone")
                .remove("first_name").remove("email").remove("profile_pic_url").apply();
    }
}
