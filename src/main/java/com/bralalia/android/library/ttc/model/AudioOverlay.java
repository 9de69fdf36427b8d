/*
 * Holds one audio clip's id, URL, start time and end time, which PersonalizationData keeps in a
 * list; it has getters and no setters.
 */
package com.bralalia.android.library.ttc.model;

public class AudioOverlay {

    private String audioId;
    private String audioUrl;
    private int endTime;
    private int startTime;

    public String getAudioId() {
        return audioId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getStartTime() {
        return startTime;
    }
}
