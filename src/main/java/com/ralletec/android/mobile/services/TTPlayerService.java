/*
 * Runs audio playback as an Android bound service. It owns a TTPlayer2 instance, takes its
 * PlayerCallback events, and reports play, pause, error, interaction and close events to the app
 * as local broadcasts on one shared action, each tagged with responseCode 200 and a message
 * string. Commands come back on that same action through actionReceiver: play toggle, pause,
 * previous, next, close and the activity's foreground reply. In playlist mode each play, pause or
 * track change rebuilds a foreground media notification whose buttons broadcast to
 * PlayerNotificationEventReceiver. A pause starts a cycle of foreground requests and a ten-minute
 * idle countdown that releases the player and stops the service unless the activity keeps replying
 * or playback resumes.
 */
package com.ralletec.android.mobile.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bralalia.android.library.ttc.main.InteractiveSDK;
import com.bralalia.android.library.ttc.model.ContentListResponse;
import com.bralalia.android.library.ttc.utils.AppPreferences;
import com.bralalia.android.library.ttc.utils.Logger;
import com.bralalia.android.library.ttp.callback.PlayerCallback;
import com.bralalia.android.library.ttp.player.TTPlayer2;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.ralletec.android.mobile.activity.LandingActivity;
import com.ralletec.android.mobile.receiver.PlayerNotificationEventReceiver;
import com.ralletec.android.mobile.util.AppSettings;
import com.ralletec.android.mobile.util.ConnectionSpeedChecker;
import com.sonymusic.mersal_tamil_movie_songs.R;
import com.squareup.picasso.Picasso;

/**
 * The player is built with this service as its callback, so every playback event lands in the
 * overrides below.
 */
public class TTPlayerService extends Service implements PlayerCallback {

    Context context;
    Notification notification;
    String channelId = "my_channel_02";
    String contentName;
    String contentId;
    /**
     * Holds at most one pending idle countdown: startIdleTimer only creates one when this is null,
     * and onPlay and the foreground reply cancel it and set it back to null.
     */
    CountDownTimer idleTimer;
    long startTime;
    /**
     * Same-process clients get this service through LocalBinder and call its public methods
     * directly.
     */
    IBinder binder = new LocalBinder();
    InteractiveSDK interactiveSdk;
    /**
     * Null before setup and after releasePlayer or onDestroy; onCreate and onStartCommand use that
     * null to decide whether to build everything again.
     */
    public TTPlayer2 player;
    Handler handler;
    WindowManager windowManager;
    View overlayView;
    AppSettings appSettings;
    AppPreferences ttcPreferences;
    /**
     * Overlay height as a percentage of the screen width, applied in onPlay.
     */
    int heightPercent;
    /**
     * Also marks the media session as created: initMediaSession returns at once when this is set.
     */
    private MediaSessionManager sessionManager;
    private MediaSession mediaSession;
    private MediaController.TransportControls transportControls;

    public TTPlayerService() {

    }

    /**
     * Uses low importance so the channel makes no sound, and public lockscreen visibility so the
     * controls show on the lock screen. updateNotification calls this on every refresh, and the
     * platform allows re-creating a channel with the same id.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager) {
        NotificationChannel channel = new NotificationChannel(channelId,
                "Audio player notification",
                NotificationManager.IMPORTANCE_LOW);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    /**
     * The session token is what the MediaStyle notifications in updateNotification attach to.
     * Callers only invoke this on Lollipop or later, which matches the guarded assignment of
     * sessionManager below.
     */
    private void initMediaSession() throws RemoteException {
        if (sessionManager != null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        }
        mediaSession = new MediaSession(getApplicationContext(), "AudioPlayer");
        transportControls = mediaSession.getController().getTransportControls();
        mediaSession.setActive(true);
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onStateChanged(int state) {

    }

    /**
     * The broadcast always goes out, even when no "error" extra was added. currentPosition is read
     * before any skip, so it names the track that failed.
     */
    @Override
    public void onError(ExoPlaybackException error) {
        error.printStackTrace();
        Intent intent = new Intent("teletango_local_broadcast");
        intent.putExtra("responseCode", 200);
        intent.putExtra("message", "com.bralalia.android.mobile.message.error");
        intent.putExtra("currentPosition", player.getCurrentWindowIndex());
        // Type 0 is ExoPlayer's source-error type. If the device is connected, only a toast is
        // shown. If it is not connected, the broadcast carries a message with the content name.
        if (error.type == 0) {
            if (ConnectionSpeedChecker.isConnected(context)) {
                Toast.makeText(context, "Your internet connection seems to be slow. Please try again.", Toast.LENGTH_LONG).show();
            } else {
                intent.putExtra("error", "Oops! There seems to be some problem with " + player.getContentName());
            }
            // In playlist mode the sources are prepared again and playback skips to the next
            // track, so one failed source does not stop the whole list.
            if (player.playlistMode) {
                player.prepareSources();
                playNext();
            }
        } else {
            intent.putExtra("error", error.getMessage());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * Forwards the interaction id from the player to listeners unchanged.
     */
    @Override
    public void onInteractAction(String interactionGuid) {
        Intent intent = new Intent("teletango_local_broadcast");
        intent.putExtra("responseCode", 200);
        intent.putExtra("message", "com.bralalia.android.mobile.interact_action");
        intent.putExtra("action", interactionGuid);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * A null list is ignored and playback is not started.
     */
    public void playContent(String contentType, ContentListResponse contentList, int selectedPlayListPosition) {
        if (contentList != null) {
            player.setContentList(contentType, contentList, selectedPlayListPosition, 0);
            player.startPlayback();
        }

    }

    @Override
    public void onShuffleModeChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlaylistModeChanged(boolean playlistMode) {

    }

    /**
     * Clears stopOnUnbind so that a client unbinding during playback no longer tears the service
     * down. It also caches the track name and id for the notification and ends any pause-time
     * foreground cycle.
     */
    @Override
    public void onPlay() {
        stopOnUnbind = false;
        contentName = player.getContentName();
        contentId = player.getContentId();
        Intent intent = new Intent("teletango_local_broadcast");
        intent.putExtra("responseCode", 200);
        intent.putExtra("message", "com.bralalia.android.mobile.message.play");
        intent.putExtra("currentPosition", player.getCurrentWindowIndex());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        if (windowManager != null && overlayView != null) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlayView.getLayoutParams();
            // Height is width times percent divided by aspect ratio. For example, 50 percent of
            // 1080 at 16:9 gives 54000 / 1.778 / 100, about 303 after the int cast.
            params.height = (int) ((heightPercent * appSettings.getScreenWidth()) / player.getVideoAspectRatio() / 100.0F);
            windowManager.updateViewLayout(overlayView, params);
        }
        updateNotification();
        // Cancels the pending foreground request and the idle countdown, so resuming within the
        // ten minutes keeps the player alive.
        handler.removeCallbacks(foregroundRequester);
        if (idleTimer != null) {
            idleTimer.cancel();
        }
        idleTimer = null;
    }

    /**
     * A track change is handled like a fresh play, so listeners and the notification get the new
     * index, name and id.
     */
    @Override
    public void onTrackChanged(int windowIndex) {
        onPlay();
    }

    @Override
    public void onRepeatModeChanged(boolean repeatModeEnabled) {

    }

    /**
     * The first foreground request runs two seconds after the pause. From then on
     * foregroundRequester schedules itself.
     */
    @Override
    public void onPause() {
        Intent intent = new Intent("teletango_local_broadcast");
        intent.putExtra("responseCode", 200);
        intent.putExtra("message", "com.bralalia.android.mobile.message.pause");
        intent.putExtra("currentPosition", player.getCurrentWindowIndex());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        updateNotification();
        handler.postDelayed(foregroundRequester, 2000);

    }

    public void setRepeatMode(int repeatMode) {
        player.setRepeatMode(repeatMode);
    }

    public void setShuffleModeEnabled(boolean enabled) {
        player.setShuffleModeEnabled(enabled);
    }

    /**
     * Pauses requested by the player itself follow the same path as a normal pause.
     */
    @Override
    public void onPauseRequested() {
        onPause();

    }

    /**
     * Starts true, so a client that binds and unbinds without ever playing releases the player.
     * After the first onPlay, unbinding leaves playback running.
     */
    boolean stopOnUnbind = true;


    // While paused, asks the activity every 30 seconds whether it is in the foreground
    Runnable foregroundRequester = new Runnable() {
        @Override
        public void run() {
            // Only the first run in a pause period creates the countdown. Later runs find
            // idleTimer set and leave it alone, unless a foreground reply cleared it, in which
            // case a fresh ten-minute countdown begins.
            startIdleTimer();
            handler.postDelayed(this, 30000);
            Intent intent = new Intent("teletango_local_broadcast");
            intent.putExtra("responseCode", 200);
            intent.putExtra("message", "com.bralalia.android.mobile.message.activity_foreground_request");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        }
    };


    /**
     * Counts 600000 ms, which is ten minutes, with two-minute ticks that do nothing. When it
     * finishes, it calls releasePlayer, which also stops the service.
     */
    void startIdleTimer() {
        if (idleTimer == null) {

            idleTimer = new CountDownTimer(600000, 120000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    releasePlayer();
                }
            };
            idleTimer.start();
        }
    }

    /**
     * Does nothing outside playlist mode. Otherwise it rebuilds both notification layouts from the
     * current player state and posts them through startForeground.
     */
    @SuppressLint("NewApi")
    void updateNotification() {


        if (!player.playlistMode) {
            return;

        }


        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.player_notification_small);
        // A white theme ("FFFFFF" in any case) becomes dark grey #333333. Any other value gets a
        // '#' in front, so "1E88E5" becomes "#1E88E5". Color.parseColor throws
        // IllegalArgumentException unless the stored value is six or eight hex digits.
        String color = appSettings.getThemeColor().equalsIgnoreCase("FFFFFF") ? "#333333" : "#" + appSettings.getThemeColor();
        contentView.setInt(R.id.lyt_player_notification_small, "setBackgroundColor", Color.parseColor(color));
        RemoteViews contentViewExpanded = new RemoteViews(getPackageName(), R.layout.player_notification_expanded);
        contentViewExpanded.setInt(R.id.lyt_player_notification_expanded, "setBackgroundColor", Color.parseColor(color));

        Intent notificationIntent = new Intent(context, LandingActivity.class);
        notificationIntent.putExtra("intent_from", "player_type_audio");
        notificationIntent.putExtra("folder_id", player.folderIds);
        notificationIntent.setAction("com.bralalia.android.mobile.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT makes the latest folder ids replace the extras of an earlier pending
        // intent with the same request code.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // All four button intents use request code 0, but each has a different action, so the
        // system keeps them as separate PendingIntents.
        Intent prevIntent = new Intent(context, PlayerNotificationEventReceiver.class);
        prevIntent.setAction("com.bralalia.android.mobile.action.prev");
        PendingIntent pendingPrevIntent = PendingIntent.getBroadcast(context, 0,
                prevIntent, 0);

        Intent playIntent = new Intent(context, PlayerNotificationEventReceiver.class);
        playIntent.setAction("com.bralalia.android.mobile.action.play");
        PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(context, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(context, PlayerNotificationEventReceiver.class);
        nextIntent.setAction("com.bralalia.android.mobile.action.next");
        PendingIntent pendingNextIntent = PendingIntent.getBroadcast(context, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(context, PlayerNotificationEventReceiver.class);
        closeIntent.setAction("com.bralalia.android.mobile.action.close");
        PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(context, 0,
                closeIntent, 0);

        contentView.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);
        contentViewExpanded.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);
        contentView.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);
        contentViewExpanded.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);
        contentView.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrevIntent);
        contentViewExpanded.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrevIntent);
        contentView.setOnClickPendingIntent(R.id.status_bar_close, pendingCloseIntent);
        contentViewExpanded.setOnClickPendingIntent(R.id.status_bar_close, pendingCloseIntent);
        // The toggle shows a pause icon while playing and a play icon otherwise. Its click sends
        // the play action, which actionReceiver turns into a toggle.
        int playResource;
        if (player.isPlaying()) {
            playResource = R.drawable.pause_icon;
        } else {
            playResource = R.drawable.play_icon;
        }
        contentView.setImageViewResource(R.id.status_bar_play, playResource);
        contentViewExpanded.setImageViewResource(R.id.status_bar_play, playResource);

        contentView.setTextViewText(R.id.status_bar_track_name, contentName);
        contentViewExpanded.setTextViewText(R.id.status_bar_track_name, contentName);
        contentView.setTextViewText(R.id.status_bar_artist_name, ttcPreferences.getArtistName());
        contentViewExpanded.setTextViewText(R.id.status_bar_artist_name, ttcPreferences.getArtistName());

        Notification.Builder builder;
        // On O and later a channel is required. Before Lollipop there is no MediaStyle or media
        // session, which is only created on Lollipop or later. Between the two, MediaStyle is
        // bound to the session token.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this)
                    .setChannelId(createNotificationChannel((NotificationManager) getSystemService(NOTIFICATION_SERVICE)))
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new Notification.MediaStyle()
                            .setMediaSession(mediaSession.getSessionToken()));

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder = new Notification.Builder(this)
                    .setAutoCancel(false)
                    .setOngoing(true);
        } else {
            builder = new Notification.Builder(this)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setStyle(new Notification.MediaStyle()
                            .setMediaSession(mediaSession.getSessionToken()));
        }
        notification = builder.build();
        // The custom layouts are set on the built Notification's fields, replacing the builder's
        // default views.
        notification.contentView = contentView;
        notification.bigContentView = contentViewExpanded;
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.notification_status_bar_icon;
        notification.contentIntent = pendingIntent;

        // Each refresh reuses the same id from resources, so the foreground notification is
        // replaced in place rather than stacked.
        startForeground(getResources().getInteger(R.integer.player_notification_id), notification);
        // Picasso loads into each RemoteViews with the notification id and object, so the posted
        // notification updates once the image arrives. A failed load falls back to the app icon,
        // and a null or empty URL loads the app icon directly.
        if (player.getContentImageUrl() != null && !player.getContentImageUrl().isEmpty()) {
            Picasso.with(context).load(player.getContentImageUrl())
                    .error(R.drawable.app_icon)
                    .into(contentView, R.id.status_bar_album_art, getResources().getInteger(R.integer.player_notification_id), notification);
            Picasso.with(context).load(player.getContentImageUrl())
                    .error(R.drawable.app_icon)
                    .into(contentViewExpanded, R.id.status_bar_album_art, getResources().getInteger(R.integer.player_notification_id), notification);
        } else {
            Picasso.with(context).load(R.drawable.app_icon)
                    .into(contentView, R.id.status_bar_album_art, getResources().getInteger(R.integer.player_notification_id), notification);
            Picasso.with(context).load(R.drawable.app_icon)
                    .into(contentViewExpanded, R.id.status_bar_album_art, getResources().getInteger(R.integer.player_notification_id), notification);
        }
    }

    /**
     * Steps back by window index. At index 3 it seeks to index 2 at position 0 and plays. At index
     * 0 it only shows a toast. The notification is refreshed in both cases.
     */
    void playPrevious() {
        int prevIndex = player.getCurrentWindowIndex();
        if (prevIndex > 0) {
            player.seekTo(prevIndex - 1, 0);
            player.startPlayback();
        } else {
            Toast.makeText(context, "This is the first song", Toast.LENGTH_SHORT).show();
        }
        contentName = player.getContentName();
        contentId = player.getContentId();
        updateNotification();
    }

    /**
     * Advances by playlist position and wraps at the end. With five tracks, position 2 goes to 3,
     * while position 4 goes back to 0. Playback then starts at the track's beginning.
     */
    void playNext() {
        int nextIndex = player.getPlaylistPlaybackPosition();

        if (nextIndex < player.getPlayListLength() - 1) {
            player.seekTo(nextIndex + 1, 0);
        } else {
            player.seekTo(0, 0);
        }

        player.startPlayback();
        contentName = player.getContentName();
        contentId = player.getContentId();
        updateNotification();
    }


    /**
     * Reached from the idle countdown and from onUnbind. The close broadcast is sent only in
     * playlist mode. After that the overlay, player, foreground state, pending callbacks and
     * receiver are all released and the service asks to stop.
     */
    void releasePlayer() {
        if (windowManager != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
        }
        if (player.playlistMode) {
            Intent intent = new Intent("teletango_local_broadcast");
            intent.putExtra("responseCode", 200);
            intent.putExtra("message", "com.bralalia.android.mobile.message.close");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        player.releaseMyPlayer();
        // With player null, onDestroy skips its own release block, and a later onStartCommand on
        // this instance builds a new player.
        player = null;
        stopForeground(true);
        handler.removeCallbacks(foregroundRequester);
        if (idleTimer != null) {
            idleTimer.cancel();
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(actionReceiver);
        stopSelf();

    }

    /**
     * Requires a live player. After releasePlayer the field is null.
     */
    public boolean isShuffleModeEnabled() {
        return player.isShuffleModeEnabled();
    }

    /**
     * Compares the underlying ExoPlayer's state with STATE_IDLE, which covers the time before
     * preparation and after a stop.
     */
    public boolean isIdle() {
        return player.getPlayer().getPlaybackState() == Player.STATE_IDLE;
    }


    /**
     * Returns this instance itself, so it only works for clients in the same process.
     */
    public class LocalBinder extends Binder {
        public TTPlayerService getService() {
            return TTPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * Setup runs only while player is null. onStartCommand repeats the same block, so whichever
     * runs first on a fresh instance does the work.
     */
    @Override
    public void onCreate() {
        if (player == null) {

            context = TTPlayerService.this;
            ttcPreferences = AppPreferences.getInstance(context);
            appSettings = AppSettings.getInstance(context);
            interactiveSdk = new InteractiveSDK(context);
            startTime = 0;
            player = new TTPlayer2(context, interactiveSdk, this);
            // The service listens on the same action it broadcasts on. Its own outgoing "message."
            // broadcasts also reach actionReceiver, but they match no case in its switch.
            LocalBroadcastManager.getInstance(context).registerReceiver(actionReceiver, new IntentFilter("teletango_local_broadcast"));
            // The handler is created here on the thread running the service callbacks, so
            // foregroundRequester also runs on that thread.
            handler = new Handler();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    initMediaSession();
                } catch (RemoteException e) {
                    Logger.log("media session exception: " + e);
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Does a full release only when the player still exists, meaning releasePlayer has not already
     * run. The media session is released in every case.
     */
    @Override
    public void onDestroy() {
        Logger.log("onDestroy Service");
        if (windowManager != null && overlayView != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
        }
        if (player != null) {
            player.releaseMyPlayer();
            player = null;
            stopForeground(true);
            handler.removeCallbacks(foregroundRequester);
            if (idleTimer != null) {
                idleTimer.cancel();
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(actionReceiver);
            stopSelf();
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
    }


    /**
     * Rebuilds the player when a start command arrives after releasePlayer cleared it on this
     * instance. initMediaSession then returns early because sessionManager is already set, so the
     * existing session is reused. The return value is the base class's start mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (player == null) {
            context = TTPlayerService.this;
            ttcPreferences = AppPreferences.getInstance(context);
            appSettings = AppSettings.getInstance(context);
            interactiveSdk = new InteractiveSDK(context);
            startTime = 0;
            player = new TTPlayer2(context, interactiveSdk, this);
            LocalBroadcastManager.getInstance(context).registerReceiver(actionReceiver, new IntentFilter("teletango_local_broadcast"));
            handler = new Handler();
            Logger.log("media session new ");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    initMediaSession();
                } catch (RemoteException e) {
                    Logger.log("media session exception: " + e);
                    e.printStackTrace();
                }
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returning false means a later bind goes through onBind again rather than onRebind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("onUnbind Service");

        if (stopOnUnbind) {
            releasePlayer();
        }
        return false;
    }

    /**
     * Only responseCode 200 is acted on. The "action." messages come from the notification
     * receiver and the activity, and the service's own "message." broadcasts fall through the
     * switch.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int responseCode = intent.getIntExtra("responseCode", 0);
            String message = intent.getStringExtra("message");
            if (responseCode == 200) {
                switch (message) {
                    case "com.bralalia.android.mobile.action.play":
                        // The play button toggles between play and pause
                        if (player != null) {
                            if (player.isPlaying()) {
                                player.pausePlayback();
                            } else {
                                player.startPlayback();
                            }
                        }
                        break;
                    case "com.bralalia.android.mobile.action.pause":
                        if (player != null) {
                            player.pausePlayback();
                        }
                        break;
                    case "com.bralalia.android.mobile.action.prev":
                        playPrevious();
                        break;
                    case "com.bralalia.android.mobile.action.next":
                        playNext();
                        break;
                    // Pauses and removes the foreground notification but keeps the player and the
                    // service, so playback can resume from the app.
                    case "com.bralalia.android.mobile.action.close":
                        if (player != null) {
                            player.pausePlayback();
                        }
                        stopForeground(true);
                        break;
                    // The activity's reply clears the countdown. The foreground requester keeps
                    // running, so its next run starts a fresh ten-minute countdown.
                    case "com.bralalia.android.mobile.action.activity_foreground_response":
                        if (idleTimer != null) {
                            idleTimer.cancel();
                        }
                        idleTimer = null;
                        break;
                }
            }
        }
    };


}
