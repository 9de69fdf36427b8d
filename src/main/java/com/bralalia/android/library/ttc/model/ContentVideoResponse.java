/*
 * Holds the reply for one video: its content URL, program id, name and thumbnail, lists of
 * InsertVideo and OverlayAds, and personalization data. Every field is read through a getter and
 * none has a setter.
 */
package com.bralalia.android.library.ttc.model;

import java.util.ArrayList;

public class ContentVideoResponse {

    private String content_url;
    private ArrayList<InsertVideo> insert_videos;
    private ArrayList<OverlayAds> overlay_ads_list;
    /**
     * Kept as text; nothing here turns it into a PersonalizationData object.
     */
    private String personalization_data;
    private String program_id;
    private String program_name;
    private String thumbnail;

    public String getContent_url() {
        return content_url;
    }

    public ArrayList<InsertVideo> getInsert_videos() {
        return insert_videos;
    }

    public ArrayList<OverlayAds> getOverlay_ads_list() {
        return overlay_ads_list;
    }

    public String getPersonalization_data() {
        return personalization_data;
    }

    public String getProgram_id() {
        return program_id;
    }

    public String getProgram_name() {
        return program_name;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
