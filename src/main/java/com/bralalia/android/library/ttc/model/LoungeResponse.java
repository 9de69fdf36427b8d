/*
 * Holds a response code and a list of Program items, both set through setters; there are no
 * getters.
 */
package com.bralalia.android.library.ttc.model;

import java.util.ArrayList;

public class LoungeResponse {

    private ArrayList<Program> list;
    private int responseCode;

    public void setList(ArrayList<Program> list) {
        this.list = list;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
