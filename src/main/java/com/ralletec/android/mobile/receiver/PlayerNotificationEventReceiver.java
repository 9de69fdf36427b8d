/*
 * Forwards the action of every broadcast it receives, unchanged, as the "message" extra of the
 * app's local broadcast, always with response code 200. In-process listeners therefore see player
 * notification button presses through the same channel as other app events.
 */
package com.ralletec.android.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class PlayerNotificationEventReceiver extends BroadcastReceiver {
    Context context;

    private void sendLocalBroadcast(int responseCode, String action) {
        Intent local = new Intent("teletango_local_broadcast");
        local.putExtra("responseCode", responseCode);
        local.putExtra("message", action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(local);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The helper reads the context from this field rather than from a parameter, so the field
        // must be stored before sendLocalBroadcast is called.
        this.context = context;
        sendLocalBroadcast(200, intent.getAction());
    }
}
