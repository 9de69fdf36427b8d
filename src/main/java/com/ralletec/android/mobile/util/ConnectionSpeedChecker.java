package com.ralletec.android.mobile.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sonymusic.mersal_tamil_movie_songs.R;

import java.text.DecimalFormat;

/**
 * Connection state, the one progress dialog of the app, and the helpers the program cards use.
 */
public class ConnectionSpeedChecker {

    private static final int[] PLACEHOLDERS = {R.drawable.program_placeholder_0, R.drawable.program_placeholder_1, R.drawable.program_placeholder_2};
    private static final int[] FRIEND_PLACEHOLDERS = {R.drawable.friend_placeholder_0, R.drawable.friend_placeholder_1};
    private static final String[] COUNT_UNITS = {"", "K", "M", "B"};

    private static ProgressDialog progressDialog;

    /**
     * Shows a progress dialog with the message, replacing the one shown before.
     */
    public static void showProgress(Context context, String message, boolean cancelable) {
        // The earlier dialog is dismissed first so two never stack; only one is tracked at a time.
        hideProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public static void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, reported as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static int getPlaceholder(int position) {
        // Positions cycle through the drawables, so 0, 3 and 6 get the first. A negative position
        // gives a negative index and throws.
        return PLACEHOLDERS[position % PLACEHOLDERS.length];
    }

    public static int getFriendPlaceholder(int position) {
        return FRIEND_PLACEHOLDERS[position % FRIEND_PLACEHOLDERS.length];
    }

    /**
     * Example: "950" stays "950", "1500" gives "1.5K" and "2000000" gives "2M". A value that is not
     * a number is returned as it is.
     */
    public static String formatCount(String count) {
        double value;
        try {
            // A null count throws NullPointerException here, which is not caught.
            value = Double.parseDouble(count);
        } catch (NumberFormatException e) {
            return count;
        }
        int unit = 0;
        // Scales while the value rounded to one decimal is at least 1000: 999.94 stays "999.9",
        // 999.95 becomes "1K". Past B it stops, so 5000000000000 gives "5000B".
        while (Math.round(value * 10) >= 10000 && unit < COUNT_UNITS.length - 1) {
            value /= 1000;
            unit++;
        }
        // "0.#" keeps at most one decimal and drops a trailing zero.
        return new DecimalFormat("0.#").format(value) + COUNT_UNITS[unit];
    }
}
