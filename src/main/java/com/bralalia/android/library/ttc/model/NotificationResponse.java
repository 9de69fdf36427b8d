/*
 * Holds the list of TeleTangoNotification items in a notifications reply.
 */
package com.bralalia.android.library.ttc.model;

import java.util.ArrayList;

public class NotificationResponse {

    private ArrayList<TeleTangoNotification> list;

    public ArrayList<TeleTangoNotification> getList() {
        return list;
    }
}
