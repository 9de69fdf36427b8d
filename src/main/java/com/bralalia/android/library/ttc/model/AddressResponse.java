/*
 * Wraps the list of AddressResults in an address reply; it has no setter.
 */
package com.bralalia.android.library.ttc.model;

import java.util.ArrayList;

public class AddressResponse {

    private ArrayList<AddressResults> results;

    public ArrayList<AddressResults> getResults() {
        return results;
    }
}
