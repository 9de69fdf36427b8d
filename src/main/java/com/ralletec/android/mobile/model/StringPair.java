/*
 * Mutable holder for a key string and a value string, readable through the public fields or the
 * getters.
 */
package com.ralletec.android.mobile.model;

public class StringPair {
    public String key, value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
