/*
 * Holds one address part: its long name and the type tags it carries.
 */
package com.bralalia.android.library.ttc.model;

public class AddressComponents {

    private String[] types;
    private String long_name;

    public String[] getTypes() {
        return types;
    }

    public String getLong_name() {
        return long_name;
    }
}
