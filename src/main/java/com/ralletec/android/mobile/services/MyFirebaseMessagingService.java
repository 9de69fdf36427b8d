/*
 * Handles Firebase Cloud Messaging data messages and token refreshes. A message's "message" entry
 * is parsed as JSON into a notification object. When the SDK session id is non-empty and the type
 * is program, channel, summary or chat, the stored unread count is incremented, a local broadcast
 * is sent, a system notification is posted and the first page of notifications is re-fetched into
 * the cache. A chat arriving while the landing activity is current is only broadcast. With no
 * session, the notification instead opens the splash activity, and refreshed tokens are sent to
 * the server only for registered users.
 */
package com.ralletec.android.mobile.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.bralalia.android.library.ttc.api.ApiListener;
import com.bralalia.android.library.ttc.main.InteractiveSDK;
import com.bralalia.android.library.ttc.model.TeleTangoNotification;
import com.bralalia.android.library.ttc.utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.ralletec.android.mobile.activity.LandingActivity;
import com.ralletec.android.mobile.activity.SplashActivity;
import com.ralletec.android.mobile.application.TeleTangoApplication;
import com.ralletec.android.mobile.util.CacheManager;
import com.ralletec.android.mobile.util.AppPreferences;
import com.sonymusic.mersal_tamil_movie_songs.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Set to the service itself in onMessageReceived before processMessage runs. The helpers that
     * build, show or fetch notifications read this field, so they rely on that assignment having
     * happened.
     */
    Context context;

    /**
     * Create and show a notification for the received FCM message.
     *
     * @param notification notification parsed from the FCM message.
     */
    private void showNotification(TeleTangoNotification notification) {
        PendingIntent pendingIntent = createPendingIntent(notification);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification not = buildNotification(notification, pendingIntent);

        // Notification channels exist from Android 8.0 onward. The id here, app name plus
        // "_channel_id_1", must match the one buildNotification sets, or the notification would
        // not land in this channel. Creating the channel again with the same id on each message
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = context.getResources().getString(R.string.app_name) + "_channel_id_1";
            String name = context.getResources().getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(
                    channelId,
                    name,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Every notification uses the same integer resource id, so a new one replaces the one
        // already shown instead of stacking.
        notificationManager.notify(context.getResources().getInteger(R.integer.fcm_notification_id), not);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages with an empty data map are ignored. Any exception thrown while parsing or
        // processing is caught and printed, so a bad payload drops that one message without
        // stopping the service.
        if (message.getData().size() > 0) {
            String notificationJson = message.getData().get("message");
            context = this;
            try {
                processMessage(notificationJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sendRegistrationId(token);
    }

    private void sendRegistrationId(String gcmId) {
        InteractiveSDK api = new InteractiveSDK<>(this);
        // The token is sent only when the user is registered; otherwise it is not sent from here.
        if (api.isUserRegistered()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("gcm_regid", gcmId);
            api.selectApi(2).setParams(params).send();
        }
    }

    public Notification buildNotification(TeleTangoNotification teleTangoNotification, PendingIntent pendingIntent) {
        long when = System.currentTimeMillis();
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // Title and body appear both in the collapsed view and in the big-text style, so a long
        // body can be read in full when expanded. DEFAULT_ALL applies the default sound, vibration
        // and lights, and auto-cancel removes the notification once it is tapped.
        mBuilder.setContentTitle(teleTangoNotification.getTitle_text())
                .setContentText(teleTangoNotification.getBody_text())
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.notification_status_bar_icon)
                .setChannelId(context.getResources().getString(R.string.app_name) + "_channel_id_1")
                .setWhen(when)
                .setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(teleTangoNotification.getTitle_text());
        style.bigText(teleTangoNotification.getBody_text());
        mBuilder.setStyle(style);

        return mBuilder.build();
    }

    /**
     * Chooses the tap target from the type, compared case-insensitively. Program and channel pass
     * the action value as program_id or channel_id, while summary and coupons pass an empty
     * channel_id. Chat builds its own intent and returns early. Any other type returns null, so
     * the notification is built without a tap action.
     */
    public PendingIntent createPendingIntent(TeleTangoNotification teleTangoNotification) {
        Intent intent;
        String action_type;
        if (teleTangoNotification.getType().equalsIgnoreCase("program")) {
            intent = new Intent(context, LandingActivity.class);
            intent.putExtra("program_id", teleTangoNotification.getAction());
            action_type = "program";
        } else if (teleTangoNotification.getType().equalsIgnoreCase("channel")) {
            intent = new Intent(context, LandingActivity.class);
            intent.putExtra("channel_id", teleTangoNotification.getAction());
            action_type = "channel";
        } else if (teleTangoNotification.getType().equalsIgnoreCase("summary")) {
            intent = new Intent(context, LandingActivity.class);
            intent.putExtra("channel_id", "");
            action_type = "summary";
        } else if (teleTangoNotification.getType().equalsIgnoreCase("coupons")) {
            intent = new Intent(context, LandingActivity.class);
            intent.putExtra("channel_id", "");
            action_type = "coupons";
        } else if (teleTangoNotification.getType().equalsIgnoreCase("chat")) {
            intent = new Intent(context, LandingActivity.class);
            intent.putExtra("program_id", teleTangoNotification.getAction());
            intent.putExtra("notification_type", "chat");
            intent.putExtra("notification_id", teleTangoNotification.getId());
            intent.putExtra("intent_from", "notification");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The conversation JSON lets the landing activity open the chat directly. Name is left
            // empty here, whereas the in-app broadcast in processMessage fills it from the
            // notification.
            JSONObject conversation = new JSONObject();
            try {
                conversation.put("conversation_id", teleTangoNotification.getConversation_id());
                conversation.put("name", "");
                conversation.put("text", teleTangoNotification.getBody_text());
                conversation.put("created", teleTangoNotification.getCreated());
                conversation.put("is_mine", false);
                conversation.put("profile_pic_url", teleTangoNotification.getProfile_pic_url());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("conversation", conversation.toString());
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent with the
            // same identity. Together with the single notification id, only the latest
            // notification's extras stay live.
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            return null;
        }
        // Extras shared by the four non-chat branches are added after the branch. The chat branch
        // sets its own before returning.
        intent.putExtra("notification_type", action_type);
        intent.putExtra("notification_id", teleTangoNotification.getId());
        intent.putExtra("intent_from", "notification");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Requests page 0 with a limit of 20 and caches the Gson-serialised result on success. Failure
     * and progress callbacks do nothing, so a failed request writes nothing to the cache.
     */
    void fetchNotifications() {
        HashMap<String, String> params = new HashMap<>();
        params.put("limit", "20");
        params.put("page", "0");

        new InteractiveSDK<>(context).selectApi(216).setParams(params).setBody("API_GET_NOTIFICATIONS_TAG").setListener(new ApiListener() {
            @Override
            public void onFailure(int responseCode, String result) {

            }

            @Override
            public void onProgress(int responseCode, long transferred, long total) {

            }

            @Override
            public void onSuccess(int responseCode, Object result) {
                CacheManager.getInstance(context).save(new Gson().toJson(result));
            }
        }).send();
    }

    /**
     * Used when there is no session. The caller's intent becomes the tap target, with CLEAR_TOP
     * and SINGLE_TOP so an existing instance of that activity can be reused. The notification type
     * is not checked here, so any type is shown.
     */
    public void showNotificationFromIntent(Intent intent, String message) {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        TeleTangoNotification teleTangoNotification = new Gson().fromJson(message, TeleTangoNotification.class);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification not = buildNotification(teleTangoNotification, pendingIntent);
        not.flags |= Notification.FLAG_AUTO_CANCEL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = context.getResources().getString(R.string.app_name) + "_channel_id_1";
            String name = context.getResources().getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(
                    channelId,
                    name,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(context.getResources().getInteger(R.integer.fcm_notification_id), not);
    }

    public void processMessage(String message) {
        // The app's own preferences hold the unread count, while the SDK's preferences hold the
        // session id used as the logged-in test.
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        com.bralalia.android.library.ttc.utils.AppPreferences sdkPreferences = com.bralalia.android.library.ttc.utils.AppPreferences.getInstance(context);

        Logger.log("You've got notification: " + message);

        if (sdkPreferences.getSessionId().length() > 0) {
            TeleTangoNotification teleTangoNotification = new Gson().fromJson(message, TeleTangoNotification.class);
            // Only these four types are counted and shown. Any other type is logged above and then
            // dropped.
            if (teleTangoNotification.getType().equalsIgnoreCase("program") || teleTangoNotification.getType().equalsIgnoreCase("channel") || teleTangoNotification.getType().equalsIgnoreCase("summary") || teleTangoNotification.getType().equalsIgnoreCase("chat")) {
                int notificationCount = appPreferences.getNotificationCount();
                // Pre-increment stores the new value, for example 3 becomes 4, and the count rises
                // for chats handled by broadcast too.
                appPreferences.setNotificationCount(++notificationCount);
                Intent local = new Intent("teletango_local_broadcast");
                local.putExtra("responseCode", 200);
                // A chat message arriving while the landing screen is open is handed to it directly
                if (TeleTangoApplication.getCurrentActivityName().equals(LandingActivity.class.getCanonicalName()) && teleTangoNotification.getType().equalsIgnoreCase("chat")) {
                    // These extras mirror those of the chat pending intent, plus the sender name.
                    // The early return skips the system notification and the cache refresh.
                    local.putExtra("message", "local_broadcast_chat_notification");
                    local.putExtra("program_id", teleTangoNotification.getAction());
                    local.putExtra("notification_type", "chat");
                    local.putExtra("notification_id", teleTangoNotification.getId());
                    local.putExtra("intent_from", "notification");
                    JSONObject conversation = new JSONObject();
                    try {
                        conversation.put("conversation_id", teleTangoNotification.getConversation_id());
                        conversation.put("name", teleTangoNotification.getName());
                        conversation.put("text", teleTangoNotification.getBody_text());
                        conversation.put("created", teleTangoNotification.getCreated());
                        conversation.put("is_mine", false);
                        conversation.put("profile_pic_url", teleTangoNotification.getProfile_pic_url());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    local.putExtra("conversation", conversation.toString());

                    LocalBroadcastManager.getInstance(context).sendBroadcast(local);
                    return;
                }
                // Listeners are told of the new notification before it is posted, and the
                // notification list is then re-fetched.
                local.putExtra("message", "local_broadcast_new_notification");
                LocalBroadcastManager.getInstance(context).sendBroadcast(local);
                showNotification(teleTangoNotification);
                fetchNotifications();
            }

        } else {
            // Without a session, tapping the notification opens the splash activity rather than
            // the landing activity.
            Intent intent = new Intent(context, SplashActivity.class);
            showNotificationFromIntent(intent, message);
        }
    }
}
