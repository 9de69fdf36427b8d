/*
 * Turns the system's audio-becoming-noisy broadcast, sent for example when headphones are
 * unplugged, into an in-app local broadcast. That broadcast carries response code 200 and a pause
 * action string, so in-process listeners of the local broadcast action can react by pausing.
 */
package com.ralletec.android.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;

import com.bralalia.android.library.ttc.utils.Logger;

public class ExternalBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("ExternalBroadcastReceiver onReceive");
        String action = intent.getAction();
        // Any other action reaching this receiver is logged above and otherwise ignored.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            Intent local = new Intent("teletango_local_broadcast");
            local.putExtra("responseCode", 200);
            local.putExtra("message", "com.bralalia.android.mobile.action.pause");
            LocalBroadcastManager.getInstance(context).sendBroadcast(local);
        }
    }
}
