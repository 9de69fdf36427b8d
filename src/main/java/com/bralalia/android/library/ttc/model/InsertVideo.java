/*
 * Holds one video inserted into a program, with its own overlay ads, skip time and start offset in
 * seconds. adShown is the one field that has a setter.
 */
package com.bralalia.android.library.ttc.model;

import java.util.ArrayList;

public class InsertVideo {

    /**
     * Starts false and is the one field callers can change through setAdShown.
     */
    private boolean adShown;
    private String id;
    private ArrayList<OverlayAds> overlay_ads_list;
    private String recorded_video;
    private int skip_after;
    private int start_offset_secs;

    public boolean isAdShown() {
        return adShown;
    }

    public String getId() {
        return id;
    }

    public ArrayList<OverlayAds> getOverlay_ads_list() {
        return overlay_ads_list;
    }

    public String getRecorded_video() {
        return recorded_video;
    }

    public int getSkip_after() {
        return skip_after;
    }

    public int getStart_offset_secs() {
        return start_offset_secs;
    }

    public void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }
}
