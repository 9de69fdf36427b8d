package com.ralletec.android.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralalia.android.library.ttc.model.ContentListResponse;
import com.google.gson.Gson;

/**
 * Keeps the last replies of the server as JSON: the channels, the notifications and the content
 * list of each set of folder ids.
 */
public class CacheManager {

    private static CacheManager instance;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private CacheManager(Context context) {
        // A file of its own, apart from the settings in app_preferences.
        preferences = context.getSharedPreferences("cache_manager", Context.MODE_PRIVATE);
    }

    public static CacheManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null) {
            instance = new CacheManager(appContext);
        }
        return instance;
    }

    public void saveChannelsJson(String json) {
        preferences.edit().putString("channels", json).apply();
    }

    /**
     * @return the saved channels JSON, or null when none is saved
     */
    public String getChannelsJson() {
        return preferences.getString("channels", null);
    }

    /**
     * Saves the notifications JSON.
     */
    public void save(String json) {
        preferences.edit().putString("notifications", json).apply();
    }

    /**
     * A later page of the same folder ids is appended to the saved list, so the saved next_page
     * tells how many pages the cache covers.
     */
    public void saveContentList(String folderIds, ContentListResponse response) {
        ContentListResponse saved = getContentList(folderIds);
        // Pages merge only when both lists exist and the reply's next_page is higher. Example:
        // saved next_page 2 with 20 items plus a reply with next_page 3 and 10 items gives 30
        // items and next_page 3; a reply with next_page 1 replaces the saved list.
        if (saved.getList() != null && response.getList() != null && response.getNext_page() > saved.getNext_page()) {
            saved.getList().addAll(response.getList());
            saved.setNext_page(response.getNext_page());
            // The merged list is stored, not only the new page.
            response = saved;
        }
        // The key is the folder id string as given, so the same ids in another order are cached
        // apart.
        preferences.edit().putString("content_list_" + folderIds, gson.toJson(response)).apply();
    }

    /**
     * @return the saved content list of these folder ids, or an empty response (next page 0)
     */
    public ContentListResponse getContentList(String folderIds) {
        String json = preferences.getString("content_list_" + folderIds, null);
        return json == null ? new ContentListResponse() : gson.fromJson(json, ContentListResponse.class);
    }
}
