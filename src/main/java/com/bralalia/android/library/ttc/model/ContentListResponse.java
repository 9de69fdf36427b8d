/*
 * Holds one page of ContentLounge items with its count, next page number and response code.
 */
package com.bralalia.android.library.ttc.model;

import java.util.ArrayList;

public class ContentListResponse {

    private int count;
    private ArrayList<ContentLounge> list;
    private int next_page;
    /**
     * responseCode has a getter but no setter here, so it reads 0 unless something fills it.
     */
    private int responseCode;
    private int totalCount;

    public int getCount() {
        return count;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<ContentLounge> getList() {
        return list;
    }

    public int getNext_page() {
        return next_page;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(ArrayList<ContentLounge> list) {
        this.list = list;
    }

    public void setNext_page(int next_page) {
        this.next_page = next_page;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
