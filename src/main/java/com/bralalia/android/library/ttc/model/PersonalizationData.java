/*
 * Holds two lists, AudioOverlay clips and InteractiveOverlay items, and each getter returns its
 * list as stored.
 */
package com.bralalia.android.library.ttc.model;

import java.util.ArrayList;

public class PersonalizationData {

    private ArrayList<AudioOverlay> audioList;
    private ArrayList<InteractiveOverlay> list;

    public ArrayList<AudioOverlay> getAudioList() {
        return audioList;
    }

    public ArrayList<InteractiveOverlay> getList() {
        return list;
    }
}
