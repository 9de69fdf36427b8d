/*
 * Supplies a list view with one two-line row per notification in the list it was given, title on
 * the first line and body on the second. setNotifications swaps in another list and tells the view
 * to ask for its rows again.
 */
package com.ralletec.android.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralalia.android.library.ttc.model.TeleTangoNotification;

import java.util.ArrayList;

/**
 * Rows of the notifications screen: each notification's title and text.
 */
public class NotificationAdapter extends BaseAdapter {

    Context context;
    ArrayList<TeleTangoNotification> notifications;

    /**
     * The list is kept by reference, not copied, so later changes to it reach the rows only after
     * notifyDataSetChanged runs.
     */
    public NotificationAdapter(Context context, ArrayList<TeleTangoNotification> notifications, int mode) {
        this.context = context;
        this.notifications = notifications;
    }

    public void setNotifications(ArrayList<TeleTangoNotification> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list throws here, so the constructor and setNotifications both need a non-null
        // list.
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so ids do not follow a notification when the list is
        // swapped or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its inflated views and only gets new texts, so inflation happens
        // once per row the view creates.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(notifications.get(position).getTitle_text());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(notifications.get(position).getBody_text());
        return convertView;
    }
}
