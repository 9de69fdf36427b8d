/*
 * Static debug output controlled by one shared flag: log writes to Logcat under the tag TTC, or
 * shows a toast, only while debugMode is true; showMessage always shows the toast.
 */
package com.bralalia.android.library.ttc.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Logger {
    public static boolean debugMode = false;

    public static void log(String message) {
        if (debugMode) {
            Log.d("TTC", message);
        }
    }

    public static void log(Context context, String message) {
        if (debugMode) {
            showMessage(context, message);
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
