/*
 * Callbacks for one request, keyed by id: progress, success or failure.
 */
package com.bralalia.android.library.ttc.api;

public interface ApiListener {
    void onProgress(int id, long done, long total);

    void onSuccess(int id, Object response);

    void onFailure(int id, String message);
}
