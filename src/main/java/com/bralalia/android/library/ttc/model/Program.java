/*
 * Holds a program's name and thumbnail, written through setters, with no getters.
 */
package com.bralalia.android.library.ttc.model;

public class Program {

    private String name;
    private String thumbnail;

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
