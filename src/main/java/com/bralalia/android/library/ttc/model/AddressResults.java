/*
 * Holds one address result's list of AddressComponents; AddressResponse keeps these results in a
 * list.
 */
package com.bralalia.android.library.ttc.model;

import java.util.ArrayList;

public class AddressResults {

    private ArrayList<AddressComponents> address_components;

    public ArrayList<AddressComponents> getAddress_components() {
        return address_components;
    }
}
