/*
 * Callback interface through which an implementer receives a single integer response code.
 */
package com.ralletec.android.mobile.callback;

public interface ResultListener {
    void onResult(int responseCode);
}
