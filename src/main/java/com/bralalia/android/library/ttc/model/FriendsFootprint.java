/*
 * Pairs a list of Program items with a list of PanelProgramsFriends; both stay null until set, and
 * the setters keep the given lists by reference without copying them.
 */
package com.bralalia.android.library.ttc.model;

import java.util.ArrayList;

public class FriendsFootprint {

    private ArrayList<Program> contentList;
    private ArrayList<PanelProgramsFriends> programs;

    public FriendsFootprint() {

    }

    public ArrayList<Program> getContentList() {
        return contentList;
    }

    public ArrayList<PanelProgramsFriends> getPrograms() {
        return programs;
    }

    public void setContentList(ArrayList<Program> contentList) {
        this.contentList = contentList;
    }

    public void setPrograms(ArrayList<PanelProgramsFriends> programs) {
        this.programs = programs;
    }
}
