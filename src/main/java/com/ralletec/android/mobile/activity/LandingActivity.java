/*
 * Hosts the app's main screen. It loads the channel tree from the cache, or else through SDK
 * request 201, keeps the selected channel's indices and colours in AppPreferences, and swaps the
 * landing, lounge, description and notification fragments on the fragment back stack. Audio
 * playback runs in a bound TTPlayerService. The activity reaches it partly through direct calls
 * (playContent, repeat and shuffle modes, seekTo) and partly through local broadcasts on one
 * shared action: it sends play, next and prev commands, and playerReceiver takes the play, pause,
 * error, close and foreground-request messages. The mini player bar is made visible only by
 * updatePlayerVisibility, and its seek bar refreshes every 500 ms while playing. The service is
 * started and bound in onResume and unbound in onStop, so serviceBound and playerService change
 * with the lifecycle, and many player calls test them first.
 */
package com.ralletec.android.mobile.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.library.ttc.api.ApiListener;
import com.bralalia.android.library.ttc.main.InteractiveSDK;
import com.bralalia.android.library.ttc.model.Channel;
import com.bralalia.android.library.ttc.model.ContentListResponse;
import com.bralalia.android.library.ttc.model.GenericListResponse;
import com.bralalia.android.library.ttc.utils.FeatureToggles;
import com.bralalia.android.library.ttc.utils.Logger;
import com.bralalia.android.library.ttc.utils.TTWebViewActivity;
import com.squareup.picasso.Picasso;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralletec.android.mobile.callback.ResultListener;
import com.ralletec.android.mobile.fragment.DescriptionFragment;
import com.ralletec.android.mobile.fragment.LandingBasicFragment;
import com.ralletec.android.mobile.fragment.LoungeProgramFragment;
import com.ralletec.android.mobile.fragment.NotificationFragment;
import com.ralletec.android.mobile.services.TTPlayerService;
import com.ralletec.android.mobile.util.AppPreferences;
import com.ralletec.android.mobile.util.CacheManager;
import com.ralletec.android.mobile.util.ConnectionSpeedChecker;
import com.sonymusic.mersal_tamil_movie_songs.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LandingActivity extends AppCompatActivity implements ApiListener, DescriptionFragment.DescriptionCallbacks {

    /**
     * Comma-joined ids of the open channel's leaf folders. openChannel builds it, for example
     * ",7,8", and showChannelDetails sets it whole. isSameChannel matches the player's folder ids
     * against it, and playContentAt passes it to the service with each new playlist.
     */
    public String channelIds;
    /**
     * Top-level channel tree; a Channel may hold sub-channels, and those may hold inner channels.
     * It is filled from the cache in initialize or from request 201 in onSuccess, after
     * addSpecialChannels has added its entries. The indices saved in AppPreferences point into
     * this list.
     */
    public ArrayList<Channel> channels;
    public Gson gson;
    public CacheManager cacheManager;
    public AppPreferences appPreferences;
    public com.bralalia.android.library.ttc.utils.AppPreferences ttcPreferences;
    public FeatureToggles featureToggles;
    public InteractiveSDK interactiveSdk;
    /**
     * Set when the service connects and cleared by the close message. onStop unbinds without
     * clearing it, so code also tests serviceBound before using it.
     */
    public TTPlayerService playerService;
    public RelativeLayout playerLayout;
    public String content;

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, where a granted
     * result resumes the pending download.
     */
    final int permissionRequestCode = 122;
    ImageView backgroundImage;
    LandingBasicFragment landingFragment;
    /**
     * True from onServiceConnected until onStop or onServiceDisconnected. startAndBindService
     * reads it so it does not bind a second time.
     */
    public boolean serviceBound;
    Context context;

    ImageView btnPlay, forwardButton, backwardButton, loopButton, shuffleButton, fullScreenButton;
    TextView currentTimeText, endTimeText;
    SeekBar progressBar;
    Handler handler;
    /**
     * Kept on the UI side to match the modes that setShuffle and setLoop push to the service. The
     * click listeners invert these values to choose the next state.
     */
    boolean shuffleEnabled, loopEnabled;

    double lastPosX, lastPosY;

    Intent serviceIntent;
    long startTime;

    /**
     * Arguments of a pending download, kept because startDownload reads only these fields. It may
     * run later from onRequestPermissionsResult.
     */
    String downloadUrl, downloadTitle, downloadProgramId;

    PlaybackStateListener playbackStateListener;
    /**
     * Fragments set it through setPositionListener. It is told the current playlist row each time
     * a play or pause message arrives.
     */
    PositionListener positionListener;
    /**
     * Index into the player's playlist of the item this screen treats as current, or -1 for none.
     * Broadcast extras, the service connection and playContentAt all update it. currentId holds
     * that item's id, so tapping the same item resumes it instead of restarting.
     */
    public int currentIndex = -1;
    public String currentId = null;

    InterstitialAd backPressAd, loungeAd;
    /**
     * Set only when the lounge interstitial is actually shown. onResume reads it to open the
     * lounge fragment after the ad's full-screen activity returns, then clears it.
     */
    boolean loungeAdShown;
    /**
     * Told 201 after the channel list has been replaced, validated and cached, so its owner can
     * redraw from channels.
     */
    ResultListener resultListener;

    /**
     * Runs only after the user confirms exit in showExitDialog. exitAdListener shows the ad as
     * soon as it loads. A load failure and a closed ad both end by finishing the task, so this
     * load is itself the exit path.
     */
    private void setupBackPressAd() {
        backPressAd = new InterstitialAd(this);
        backPressAd.setAdUnitId(getString(R.string.LANDING_PAGE_ON_BACKPRESS_INTERSTITIAL_AD_UNIT_ID));
        backPressAd.loadAd(new AdRequest.Builder().build());
        backPressAd.setAdListener(exitAdListener);
    }

    /**
     * Called once from initialize, after setContentView. It must run before any player callback,
     * because onPlayerPlaying, setLoop, setShuffle and the progress updater use these view fields
     * directly.
     */
    private void bindViews() {
        fullScreenButton = findViewById(R.id.iv_audio_layout_full_screen);

        playerLayout = findViewById(R.id.playerLayout);
        btnPlay = findViewById(R.id.btnPlay);
        forwardButton = findViewById(R.id.iv_forward_song);
        backwardButton = findViewById(R.id.iv_bacword_song);
        loopButton = findViewById(R.id.iv_loop);
        shuffleButton = findViewById(R.id.iv_shuffle);

        btnPlay.setOnClickListener(playClickListener);

        currentTimeText = findViewById(R.id.time_current);
        endTimeText = findViewById(R.id.player_end_time);
        progressBar = findViewById(R.id.mediacontroller_progress);

        // mutate gives this seek bar its own drawable instance, so the red tint does not spread to
        // other views that share the same drawable resource.
        Drawable progressDrawable = progressBar.getProgressDrawable().mutate();
        progressDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(progressDrawable);
        Drawable progress = progressBar.getProgressDrawable();
        // The progress drawable is cast to LayerDrawable, and layer 1 is tinted white, next to the
        // red fill and red thumb.
        Drawable progressDrawableTh = ((LayerDrawable) progress).getDrawable(1);
        progressDrawableTh.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        progressBar.getThumb().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        progressBar.setSecondaryProgress(0);
        progressBar.setProgress(0);

        forwardButton.setOnClickListener(nextClickListener);
        backwardButton.setOnClickListener(previousClickListener);
        loopButton.setOnClickListener(loopClickListener);
        shuffleButton.setOnClickListener(shuffleClickListener);
        // Starts with the play icon; onPlayerPlaying switches it to pause once the service reports
        // playback.
        btnPlay.setImageResource(android.R.drawable.ic_media_play);
    }

    /**
     * View.OnClickListener for play button
     */
    View.OnClickListener playClickListener = view -> {
        // Only sends a command to the service. The icon changes later, when the service's play or
        // pause message reaches playerReceiver.
        sendPlayBroadcast();
    };

    /**
     * View.OnClickListener for previousButton
     */
    View.OnClickListener previousClickListener = view -> {
        sendPrevBroadcast();
    };

    /**
     * View.OnClickListener for next button
     */
    View.OnClickListener nextClickListener = view -> {
        sendNextBroadcast();
    };

    /**
     * View.OnClickListener for shuffle button
     */
    View.OnClickListener shuffleClickListener = view -> {
        // Loop is cleared before shuffle flips, so after this tap the two modes are never both on.
        setLoop(false);
        setShuffle(!shuffleEnabled);
    };

    /**
     * View.OnClickListener for loop button
     */
    View.OnClickListener loopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Mirrors the shuffle listener: shuffle is cleared first, so at most one of the two
            // modes is on after either tap.
            setShuffle(false);
            setLoop(!loopEnabled);

        }
    };

    View.OnClickListener openFirstChannelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the entry at list index 1 with the lounge ad. When the ALL entry sits at index
            // 0, that is the first fetched channel. channels must hold at least two entries.
            openChannel(channels.get(1).getId(), true);
            updatePlayerVisibility();
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // b is true only for user drags. progressUpdater's setProgress calls also fire this
            // callback and must not seek, or playback would jump on every refresh. The bar's max
            // is the duration in ms, so i is a position in ms.
            if (b && playerService != null && playerService.player != null) {
                playerService.player.seekTo(i);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Runnable for updating progress of player status bar.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The loop keeps going only while playing: each run reposts itself after 500 ms, and
            // the first run that finds playback stopped lets it end.
            if (playerService != null && playerService.player != null && playerService.player.isPlaying()) {
                progressBar.setProgress((int) playerService.player.getCurrentPosition());
                // Scales the buffer percentage to the bar's ms range. Example: 40 % of a 200000 ms
                // track gives 40 * 200000 / 100 = 80000.
                progressBar.setSecondaryProgress(playerService.player.getBufferPercentage() * (int) playerService.player.getDuration() / 100);
                currentTimeText.setText(formatTime(playerService.player.getCurrentPosition()));
                handler.postDelayed(progressUpdater, 500);
            }
        }
    };

    /**
     * Needs playerService.player to be non-null. The max is set to the duration before the first
     * tick, so progressUpdater's positions and seeks from the bar share one ms scale. The handler
     * is created on first use.
     */
    private void startProgressUpdates() {
        progressBar.setMax((int) playerService.player.getDuration());
        currentTimeText.setText(formatTime(playerService.player.getCurrentPosition()));
        endTimeText.setText(formatTime(playerService.player.getDuration()));
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(progressUpdater, 500);
    }

    /**
     * Does nothing when no update was ever started, because the handler exists only after
     * startProgressUpdates.
     */
    private void stopProgressUpdates() {
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * Method for checking if selected channel matches with the background playing channel.
     *
     * @return true if they match or false otherwise
     */
    private boolean isSameChannel() {

        // This checks whether the player's channel ids stand whole in channelIds, commas around
        // both, so one id does not match inside a longer one. channelIds must not be null by the
        // time playback is running.
        if (playerService != null && playerService.player != null && playerService.player.getFolderIds() != null) {
            // Example: channelIds ",7,8" is tested as ",,7,8," and folder ids "8" as ",8,", which
            // matches; "78" becomes ",78," and does not match. Content types other than SONGS
            // always count as a different channel here.
            if (appPreferences.getContentType().equals("SONGS") && playerService.player.getFolderIds() != null && ("," + channelIds + ",").contains("," + playerService.player.getFolderIds() + ",")) {
                Logger.log("same channel");
                return true;
            } else {
                Logger.log("different channel");
                return false;
            }
        }
        Logger.log("different channel 0");
        return false;
    }

    /**
     * Turns ms into clock text. Example: 125000 ms is 125 s, that is 2 min and 5 s, so "02:05".
     * 3725000 ms is 3725 s, that is 1 h, 2 min and 5 s, so "1:02:05". Minutes wrap at 60 only when
     * hours are shown.
     */
    private String formatTime(long milliSeconds) {
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb, Locale.getDefault());

        int totalSeconds = (int) milliSeconds / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        sb.setLength(0);
        String timeString;
        if (hours > 0) {
            timeString = formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            timeString = formatter.format("%02d:%02d", minutes, seconds).toString();
        }

        return timeString;
    }

    /**
     * Displays a confirmation Dialog Box with given message and triggers the provided OnClickListener for ok button click.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", null)
                .create().show();
    }

    /**
     * Method for launching an external app with its package name
     *
     * @return true if launched successfully or false otherwise
     */
    private boolean launchApp(String packageName) {
        // Returns true once a launch intent exists. If startActivity then throws
        // ActivityNotFoundException, a toast is shown and true is still returned. false means the
        // package has no launchable entry.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            try {
                startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
            }
            return true;
        } else {
            return false;
        }
    }

    public String getCurrentContentId() {
        // Reads the id of the playlist item at currentIndex, or null when nothing is selected or
        // the service or playlist is missing. currentIndex must lie inside the playlist.
        if (currentIndex != -1 && playerService != null && playerService.player != null && playerService.player.getPlaylist() != null) {
            return playerService.player.getPlaylist().get(currentIndex).getId();
        } else {
            return null;
        }
    }

    public void sendPlayBroadcast() {
        // Commands go out on the shared local action with responseCode 200, the same shape
        // playerReceiver expects for the service's replies.
        Intent message = new Intent("teletango_local_broadcast");
        message.putExtra("responseCode", 200);
        message.putExtra("message", "com.bralalia.android.mobile.action.play");
        LocalBroadcastManager.getInstance(context).sendBroadcast(message);
    }

    public void updatePlayerVisibility() {

        // The base landing or lounge fragment is entry 1, so the bar can appear only when
        // something sits above it. For SONGS the playlist must also belong to the open channel.
        // Other types skip that test and show the full-screen button when toggle 2020 is on. Every
        // path that does not show the bar ends by hiding it.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            if (appPreferences.getContentType().equals("SONGS")) {
                fullScreenButton.setVisibility(View.GONE);
                if (serviceBound && playerService != null && playerService.player != null && playerService.player.getPlayListLength() > 0 && isSameChannel()) {
                    playerLayout.setVisibility(View.VISIBLE);
                    startProgressUpdates();
                    return;
                }
            } else {
                if (featureToggles.isFeatureEnabled(2020)) {
                    fullScreenButton.setVisibility(View.VISIBLE);
                }
                if (serviceBound && playerService != null && playerService.player != null && playerService.player.getPlayListLength() > 0) {
                    playerLayout.setVisibility(View.VISIBLE);
                    startProgressUpdates();
                    return;
                }
            }
        }

        playerLayout.setVisibility(View.GONE);
    }

    /**
     * Registered in onResume and unregistered in onPause, so service messages are handled only
     * while this activity is resumed. Only responseCode 200 is acted on, and the message extra
     * names the event.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int responseCode = intent.getIntExtra("responseCode", 0);
            String message = intent.getStringExtra("message");
            if (responseCode == 200) {
                switch (message) {
                    case "com.bralalia.android.mobile.message.play": {
                        ConnectionSpeedChecker.hideProgress();
                        // The service sends the index now playing, and 0 is used when that extra
                        // is missing. getCurrentContentId then reads the matching id from the same
                        // playlist.
                        currentIndex = intent.getIntExtra("currentPosition", 0);
                        currentId = getCurrentContentId();
                        onPlayerPlaying();
                        break;
                    }
                    case "com.bralalia.android.mobile.message.pause": {
                        currentIndex = intent.getIntExtra("currentPosition", 0);
                        currentId = getCurrentContentId();
                        onPlayerPaused();
                        break;
                    }
                    case "com.bralalia.android.mobile.message.error": {
                        ConnectionSpeedChecker.hideProgress();
                        Logger.showMessage(LandingActivity.this.context, intent.getStringExtra("error"));
                        break;
                    }

                    case "com.bralalia.android.mobile.message.close": {
                        // Close drops the service reference, hides the bar, then finishes every
                        // activity in this task.
                        playerService = null;
                        updatePlayerVisibility();
                        ActivityCompat.finishAffinity(LandingActivity.this);
                        finish();
                        break;
                    }
                    case "com.bralalia.android.mobile.message.activity_foreground_request": {
                        // Replies on the same action. Because the receiver is registered only
                        // between onResume and onPause, a reply goes out only while this activity
                        // is resumed.
                        Intent msg = new Intent("teletango_local_broadcast");
                        msg.putExtra("responseCode", 200);
                        msg.putExtra("message", "com.bralalia.android.mobile.action.activity_foreground_response");
                        LocalBroadcastManager.getInstance(LandingActivity.this.context).sendBroadcast(msg);
                        break;
                    }
                }
            }
        }
    };

    void sendPrevBroadcast() {
        Intent message = new Intent("teletango_local_broadcast");
        message.putExtra("responseCode", 200);
        message.putExtra("message", "com.bralalia.android.mobile.action.prev");
        LocalBroadcastManager.getInstance(context).sendBroadcast(message);
    }

    void sendNextBroadcast() {
        Intent message = new Intent("teletango_local_broadcast");
        message.putExtra("responseCode", 200);
        message.putExtra("message", "com.bralalia.android.mobile.action.next");
        LocalBroadcastManager.getInstance(context).sendBroadcast(message);
    }

    public void onPlayerPlaying() {
        if (serviceBound && playerService != null && playerService.player != null) {
            // Playlist mode is the audio list: bar visibility is refreshed, the pause icon is
            // shown, the list is told its row and the progress ticks restart. Any other mode only
            // keeps the screen on, and onPlayerPaused clears that. playbackStateListener hears
            // both modes, but only while the service is bound.
            if (playerService.player.playlistMode) {
                updatePlayerVisibility();
                btnPlay.setImageResource(android.R.drawable.ic_media_pause);
                if (positionListener != null) {
                    positionListener.onPositionChanged(currentIndex);
                }

                startProgressUpdates();
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            if (playbackStateListener != null) {
                playbackStateListener.onPlaying();
            }
        }
    }

    public void onPlayerPaused() {
        // Runs without any service check: it resets the icon, the row marker and the screen flag
        // and stops the progress loop, whatever the mode.
        btnPlay.setImageResource(android.R.drawable.ic_media_play);
        if (positionListener != null) {
            positionListener.onPositionChanged(currentIndex);
        }
        stopProgressUpdates();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (playbackStateListener != null) {
            playbackStateListener.onPaused();
        }
    }

    /**
     * startService comes before bindService, so the service keeps running after onStop unbinds it.
     * The intent is built once on the application context and reused. Binding completes later in
     * serviceConnection, so serviceBound is still false right after this returns.
     */
    public void startAndBindService() {
        if (serviceIntent == null) {
            serviceIntent = new Intent(this.getApplicationContext(), TTPlayerService.class);
        }
        if (!serviceBound) {
            startService(serviceIntent);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onProgress(int progress, long timeTaken, long packets) {
    }

    @Override
    public void onSuccess(int requestCode, Object responseObject) {
        ConnectionSpeedChecker.hideProgress();
        // These codes match those given to selectApi: 201 comes from fetchAllFolders and 221 from
        // fetchProgram. Other codes only hide the progress dialog.
        switch (requestCode) {
            case 201: {
                channels = ((GenericListResponse) responseObject).getList();
                // Special entries are added before validation, so the saved indices are checked
                // against the final list. The cache is written afterwards, so the stored JSON
                // already includes the Schedule and ALL entries.
                addSpecialChannels();
                validateChannelSelection();
                if (channels != null && !channels.isEmpty()) {
                    cacheManager.saveChannelsJson(gson.toJson(channels));
                }
                if (resultListener != null) {
                    resultListener.onResult(201);
                }
                break;
            }
            case 221: {
                // Holds a program description or a link. showDescription picks a web view or
                // DescriptionFragment, and the fragment reads the text back through getContent.
                content = (String) responseObject;
                showDescription();
                break;
            }
        }
    }


    public void onContentReceived(String content) {

    }

    @Override
    public void onFailure(int requestCode, String responseMessage) {

        // Only hides the progress dialog. channels keeps any cached list, and no retry is
        // scheduled here.
        ConnectionSpeedChecker.hideProgress();
    }

    /**
     * Routes one button payload by its prefix, stores the route in logObject as button_type, then
     * saves a view_logs event. The tests run in order, so a payload starting with "com." is always
     * an app launch. A payload that reaches only the contains test is logged without any action,
     * and unknown forms open in the web view. Null or empty payloads log nothing.
     */
    public void handleButtonAction(InteractiveSDK interactiveSdk, String buttonData, String origin, HashMap<String, String> logObject) {
        if (logObject == null) {
            logObject = new HashMap<>();
        }
        // A null map is replaced here, so the caller's map receives these entries only when the
        // caller passed one.
        logObject.put("button_data", buttonData);

        if (buttonData != null && !buttonData.isEmpty()) {
            String callType;
            try {
                if (buttonData.startsWith("com.")) {
                    boolean status = launchApp(buttonData);
                    Logger.log("LAUNCH " + status);
                    callType = "ACTION_APP";
                } else if (buttonData.startsWith("app://")) {
                    boolean status = launchApp(buttonData.replace("app://", ""));
                    Logger.log("LAUNCH " + status);
                    callType = "ACTION_APP";
                } else if (buttonData.startsWith("http://") || buttonData.startsWith("https://")) {
                    Intent intent = new Intent(context, TTWebViewActivity.class);
                    intent.putExtra("url", buttonData);
                    startActivity(intent);
                    callType = "ACTION_WEBLINK";
                } else if (buttonData.startsWith("weblink://")) {
                    String url = buttonData.replace("weblink://", "");
                    Intent intent = new Intent(context, TTWebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    callType = "ACTION_WEBLINK";
                } else if (buttonData.contains("twitter")) {
                    callType = "ACTION_TWITTER";
                } else if (buttonData.startsWith("sms")) {
                    String args[] = buttonData.split("://")[1].split("/");
                    Intent intent = null;
                    if (args.length > 0) {
                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + args[0]));
                    }
                    if (args.length > 1) {
                        intent.putExtra("sms_body", args[1]);
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                    callType = "ACTION_SMS";
                } else if (buttonData.startsWith("email")) {
                    String args[] = buttonData.split("://")[1].split("/");
                    Intent intent = null;
                    if (args.length > 0) {
                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + args[0]));
                    }
                    if (args.length > 1) {
                        intent.putExtra(Intent.EXTRA_SUBJECT, args[1]);
                    }
                    if (args.length > 2) {
                        intent.putExtra(Intent.EXTRA_TEXT, args[2]);
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                    callType = "ACTION_EMAIL";
                } else if (buttonData.startsWith("tel")) {
                    String url = buttonData.replace("//", "");
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse(url));
                    startActivity(callIntent);
                    callType = "ACTION_CALL";
                } else {
                    Intent intent = new Intent(context, TTWebViewActivity.class);
                    intent.putExtra("url", buttonData);
                    startActivity(intent);
                    callType = "ACTION_WEBLINK";
                }
                logObject.put("button_type", callType);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            interactiveSdk.saveEventLogs("view_logs", String.valueOf(System.currentTimeMillis()), null, origin, logObject);
        }
    }

    /**
     * Copies one channel's display settings and flags into AppPreferences. openChannel calls it
     * for whichever channel, sub-channel or inner channel it matched. A missing layout type falls
     * back to BRICK_WALL.
     */
    void saveChannelPrefs(Channel channel) {
        appPreferences.setChannelName(channel.getName());
        appPreferences.setChannelId(channel.getId());
        appPreferences.setHeaderBackgroundColor(channel.getLounge_header_background_color());
        appPreferences.setTitleTextColor(channel.getLounge_channel_title_text_color());
        appPreferences.setBackgroundColorStart(channel.getBackground_color_start());
        appPreferences.setBackgroundColorCenter(channel.getBackground_color_center());
        appPreferences.setBackgroundColorEnd(channel.getBackground_color_end());
        appPreferences.setTimeReference(channel.isTime_reference());
        if (channel.getLayout_type() != null) {
            appPreferences.setLayoutType(channel.getLayout_type());
        } else {
            appPreferences.setLayoutType("BRICK_WALL");
        }

        appPreferences.setHeaderBackgroundColor(channel.getLounge_header_background_color());
        // Runs after the earlier setTitleTextColor, so the stored title colour ends up as the
        // channel's program title colour.
        appPreferences.setTitleTextColor(channel.getProgram_title_color());

        appPreferences.setUserUploadable(channel.isUser_uploadable() ? true : false);
        appPreferences.setUserGoLive(channel.isUser_go_live());
    }

    /**
     * Plays item index of response. When the service is bound and the id equals the playlist item
     * at currentIndex, only a play command is sent; otherwise the service gets the whole list with
     * channelIds. When it is not bound, binding starts and the flag is polled every 500 ms for up
     * to 2 s, then the same choice runs once bound.
     */
    public void playContentAt(final ContentListResponse response, final int index, final String id) {
        if (serviceBound) {
            // Compares by id against the service's own playlist, so the same item opened from a
            // fresh response is still recognised as current.
            if (currentIndex != -1 && playerService.player.getPlaylist() != null && id.equals(playerService.player.getPlaylist().get(currentIndex).getId())) {
                sendPlayBroadcast();
            } else {
                ConnectionSpeedChecker.showProgress(context, response.getList().get(index).getName(), true);
                currentIndex = index;
                currentId = id;
                shuffleButton.setVisibility(View.VISIBLE);
                playerService.playContent(channelIds, response, index);
            }
        } else {
            startAndBindService();
            ConnectionSpeedChecker.showProgress(context, "Connecting...", false);
            // Calling cancel() in onTick stops the timer, so onFinish and its failure toast are
            // skipped when the service connects in time.
            new CountDownTimer(2000, 500) {
                @Override
                public void onTick(long l) {
                    if (serviceBound) {
                        cancel();
                        ConnectionSpeedChecker.hideProgress();
                        // This branch compares currentIndex and currentId instead, which
                        // onServiceConnected has just set from the player's state.
                        if (currentIndex != index || !id.equals(currentId)) {
                            currentIndex = index;
                            currentId = id;
                            shuffleButton.setVisibility(View.VISIBLE);
                            playerService.playContent(channelIds, response, index);
                        } else {
                            sendPlayBroadcast();
                        }
                    }

                }

                @Override
                public void onFinish() {
                    ConnectionSpeedChecker.hideProgress();
                    if (!serviceBound) {
                        Toast.makeText(context, "Oops! Cannot connect to player service", Toast.LENGTH_SHORT).show();
                    }
                }
            }.start();
        }
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface PlaybackStateListener {
        void onPlaying();

        void onPaused();
    }

    public interface PositionListener {
        void onPositionChanged(int position);
    }

    /**
     * Stores the arguments first, because startDownload reads only the fields. Below Android 6
     * permissions are granted at install, so the download starts at once. Otherwise, without
     * WRITE_EXTERNAL_STORAGE, a dialog explains first, OK requests the permission, and
     * onRequestPermissionsResult carries on. Cancel drops the download.
     */
    public void requestDownload(String url, String title, String programId) {
        downloadUrl = url;
        downloadTitle = title;
        downloadProgramId = programId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                showConfirmDialog("Please allow to save media files", (dialogInterface, i) -> {
                    ActivityCompat.requestPermissions(LandingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                });
            } else {
                startDownload();
            }
        } else {
            startDownload();
        }
    }

    /**
     * Looks for folderId across three levels of channels, saves the matching indices and prefs, and
     * builds channelIds as the comma-prefixed ids of the leaf channels. Example: children "7" and
     * "8" give ",7,8". A match with no children sets channelIds to folderId itself. A null or "-1"
     * folderId chooses the first channel but leaves channelIds empty.
     */
    public void openChannel(String folderId, boolean showAudioAd) {
        if (channels != null) {
            // Reset before every search, so ids from the previously opened channel never remain in
            // the new string.
            channelIds = "";
            if (folderId == null || folderId.equals("-1")) {
                appPreferences.setChannelIndex(0);
                appPreferences.setSubChannelIndex(0);
                appPreferences.setInnerChannelIndex(0);
                saveChannelPrefs(channels.get(0));
            } else {
                // The loop does not stop at a match. A later top-level channel holding the same id
                // at a deeper level overwrites the saved indices and adds to channelIds again.
                for (int i = 0; i < channels.size(); i++) {
                    if (channels.get(i).getId().equals(folderId)) {
                        if (channels.get(i).getId() == null) {
                            Toast.makeText(context, "Oops! Something is wrong here.", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            appPreferences.setChannelIndex(i);
                            appPreferences.setSubChannelIndex(0);
                            appPreferences.setInnerChannelIndex(0);
                            saveChannelPrefs(channels.get(i));
                            if (channels.get(i).getSubChannels() != null && !channels.get(i).getSubChannels().isEmpty()) {
                                for (Channel subChannel : channels.get(i).getSubChannels()) {
                                    if (subChannel.getSubChannels() != null && !subChannel.getSubChannels().isEmpty()) {
                                        for (Channel innerChannel : subChannel.getSubChannels()) {
                                            channelIds += "," + innerChannel.getId();
                                        }
                                    } else {
                                        channelIds += "," + subChannel.getId();
                                    }
                                }
                            } else {
                                channelIds = folderId;
                            }
                        }
                    } else {
                        if (channels.get(i).getSubChannels() != null && !channels.get(i).getSubChannels().isEmpty()) {
                            for (int j = 0; j < channels.get(i).getSubChannels().size(); j++) {
                                // Second level: the sub-channel's inner ids are appended; a
                                // sub-channel with no inner channels uses its own id alone.
                                if (channels.get(i).getSubChannels().get(j).getId().equals(folderId)) {
                                    appPreferences.setChannelIndex(i);
                                    appPreferences.setSubChannelIndex(j);
                                    appPreferences.setInnerChannelIndex(0);
                                    saveChannelPrefs(channels.get(i).getSubChannels().get(j));
                                    if (channels.get(i).getSubChannels().get(j).getSubChannels() != null && !channels.get(i).getSubChannels().get(j).getSubChannels().isEmpty()) {
                                        for (Channel innerChannel : channels.get(i).getSubChannels().get(j).getSubChannels()) {
                                            channelIds += "," + innerChannel.getId();
                                        }
                                    } else {
                                        channelIds = folderId;
                                    }
                                } else {
                                    if (channels.get(i).getSubChannels().get(j).getSubChannels() != null && !channels.get(i).getSubChannels().get(j).getSubChannels().isEmpty()) {
                                        for (int k = 0; k < channels.get(i).getSubChannels().get(j).getSubChannels().size(); k++) {
                                            // Third level: an inner channel has no children here,
                                            // so its own id becomes the whole filter.
                                            if (channels.get(i).getSubChannels().get(j).getSubChannels().get(k).getId().equals(folderId)) {
                                                appPreferences.setChannelIndex(i);
                                                appPreferences.setSubChannelIndex(j);
                                                appPreferences.setInnerChannelIndex(k);
                                                saveChannelPrefs(channels.get(i).getSubChannels().get(j).getSubChannels().get(k));
                                                channelIds = folderId;

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // With the ad, the lounge fragment opens from the ad's failure callback or from
            // onResume after the ad; without it, the fragment opens at once. Nothing opens while
            // channels is null.
            if (showAudioAd) {
                showLoungeAd();
            } else {
                showLoungeProgramFragment();
            }
        }


    }

    /**
     * Asynchronous: the reply comes to onSuccess with code 221, which stores the text in content
     * and calls showDescription.
     */
    public void fetchProgram(String programId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("program_id", programId);
        interactiveSdk
                .selectApi(221)
                .setParams(params)
                .setListener(this)
                .setBody("PROGRAM_SCREEN_API_TAG")
                .send();
    }

    /**
     * Brings the channel of this activity in line with the one the player plays.
     */
    public void showChannelDetails(String ids) {
        channelIds = ids;
    }

    /**
     * Repeat mode ONE (one song) means loop on and ALL (the whole list) means loop off.
     * playerService must be non-null, or this throws.
     */
    public void setLoop(boolean isLoop) {
        loopEnabled = isLoop;
        if (isLoop) {
            playerService.setRepeatMode(Player.REPEAT_MODE_ONE);
            loopButton.setImageResource(R.drawable.loop_icon_selected);
        } else {
            playerService.setRepeatMode(Player.REPEAT_MODE_ALL);
            loopButton.setImageResource(R.drawable.loop_icon_un_selected);
        }
    }

    /**
     * Sends the mode to playerService before changing the icon, so the service must already be
     * connected. The boolean only records the state for the listeners and the icon.
     */
    public void setShuffle(boolean isShuffle) {
        shuffleEnabled = isShuffle;
        playerService.setShuffleModeEnabled(isShuffle);
        if (isShuffle) {
            shuffleButton.setImageResource(R.drawable.shuffle_icon_selected);
        } else {
            shuffleButton.setImageResource(R.drawable.shuffle_icon_un_selected);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Non-debuggable builds set FLAG_SECURE, which blocks screenshots and showing this window
        // on non-secure displays.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The SDK is created before initialize and the fragments, which use it for API calls and
        // event logs.
        interactiveSdk = new InteractiveSDK(this);
        setContentView(R.layout.activity_landing);
        // Each back stack change runs updatePlayerVisibility again, because the bar depends on the
        // entry count.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
        initialize();

    }


    /**
     * Order matters: context must be set before the preference singletons and CacheManager receive
     * it, and bindViews runs last, after setContentView. Cached channels are restored and
     * validated here, so the first fragment sees valid indices before any network reply.
     */
    void initialize() {
        context = this;
        appPreferences = AppPreferences.getInstance(context);
        ttcPreferences = com.bralalia.android.library.ttc.utils.AppPreferences.getInstance(context);
        featureToggles = new FeatureToggles(context);

        gson = new Gson();

        lastPosX = -500;
        lastPosY = -500;
        loungeAdShown = false;

        backgroundImage = findViewById(R.id.img_landing_background);
        gson = new Gson();

        cacheManager = CacheManager.getInstance(this);
        String channelJson = cacheManager.getChannelsJson();
        if (channelJson != null) {
            // The TypeToken carries the List<Channel> element type that Gson needs. Without it
            // Gson would build generic maps instead of Channel objects.
            channels = gson.fromJson(channelJson, new TypeToken<List<Channel>>() {
            }.getType());
            validateChannelSelection();
        }


        startTime = System.currentTimeMillis();

        bindViews();
    }

    public void loadBackground() {
        Point size = new Point();
        // The display size in pixels is the resize target, so Picasso decodes no larger than the
        // screen. An empty saved path loads the bundled portrait image; any other path is loaded
        // as a file URI.
        getWindowManager().getDefaultDisplay().getSize(size);
        (appPreferences.getBackgroundImagePath().isEmpty()
                ? Picasso.with(context).load(R.drawable.landing_background_portrait)
                : Picasso.with(context).load("file://" + appPreferences.getBackgroundImagePath()))
                .resize(size.x, size.y).into(backgroundImage);
        // The tag records that an image was requested, not that loading has finished.
        backgroundImage.setTag("image_set");
    }

    public void clearBackground() {
        // Resource id 0 removes the drawable. The tag lets getBackgroundTag report that no image
        // is set.
        backgroundImage.setImageResource(0);
        backgroundImage.setTag("no_image");
    }

    public String getBackgroundTag() {
        return (String) backgroundImage.getTag();
    }

    /******************************************** DEFAULT METHODS ************************************************/

    @Override
    public void onBackPressed() {
        // A count of 1 means only the base landing or lounge entry is left, so back asks about
        // exiting instead of popping to an empty container.
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a relaunch from the player while this activity already exists. The folder opens
        // at once without the lounge ad, and every other intent is ignored.
        if (intent.getStringExtra("intent_from") != null && intent.getStringExtra("folder_id") != null &&
                intent.getStringExtra("intent_from").equals("player_type_audio")) {
            String folderId = intent.getStringExtra("folder_id");
            openChannel(folderId, false);
        }
    }

    FragmentManager.OnBackStackChangedListener backStackListener = () -> {

        updatePlayerVisibility();
    };

    @Override
    protected void onPause() {
        // Clears the player's activity reference, which onResume or onServiceConnected sets again.
        // The receiver and progress loop stop too, and the SDK flushes its event log after
        // super.onPause.
        if (serviceBound && playerService != null && playerService.player != null) {
            playerService.player.setActivity(null);
        }
        LocalBroadcastManager.getInstance(LandingActivity.this).unregisterReceiver(playerReceiver);

        stopProgressUpdates();
        ConnectionSpeedChecker.hideProgress();
        super.onPause();
        interactiveSdk.flushEventLogs();

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // FLAG_FULLSCREEN hides the status bar; it is added to the window's current attributes.
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);


        // Fragments are added before the fetch, so the first screen can draw from cached data
        // while request 201 is still running.
        setupFragments();


        //if folders are not loaded yet
        if (channels == null || channels.isEmpty()) {
            fetchAllFolders();
        }

        if (getIntent().getStringExtra("intent_from") != null) {
            //if opened from external notification
            if (getIntent().getExtras().getString("intent_from").equals("notification")) {

                if (appPreferences.getNotificationCount() > 0) {
                    appPreferences.setNotificationCount(appPreferences.getNotificationCount() - 1);
                }

                if (getIntent().getExtras().getString("notification_type").equals("channel")) {
                    appPreferences.setChannelId(getIntent().getExtras().getString("channel_id"));
                    // Cancels any running request tagged API_LOUNGE_TAG once the saved channel id
                    // has been replaced.
                    interactiveSdk.stopApiByTag("API_LOUNGE_TAG");
                } else if (getIntent().getExtras().getString("notification_type").equals("summary")) {
                    showNotifications();
                }

                HashMap<String, String> log_object = new HashMap<>();
                log_object.put("notification_id", getIntent().getExtras().getString("notification_id"));
                interactiveSdk.saveEventLogs("other_logs", String.valueOf(System.currentTimeMillis()),
                        getIntent().getExtras().getString("notification_id"), "ACCEPTED_NOTIFICATION", log_object);
            } else if (getIntent().getStringExtra("intent_from").equals("player_type_audio")) {
                // Player launch: it checks every 500 ms for up to 10 s for the service to bind,
                // then opens the folder without the ad. If binding never happens, onFinish opens
                // the folder anyway when the time runs out.
                new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long l) {
                        if (serviceBound) {
                            String folderId = getIntent().getStringExtra("folder_id");
                            openChannel(folderId, false);
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        String folderId = getIntent().getStringExtra("folder_id");
                        openChannel(folderId, false);
                    }
                }.start();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // The download starts only when the first result is granted. An empty result
                // array, which the platform delivers for an interrupted request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission granted \ud83d\ude0a", Toast.LENGTH_LONG).show();
                    startDownload();
                } else {
                    Toast.makeText(context, "Permission to access external storage denied \ud83d\ude14", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onResume() {
        // Binding completes asynchronously, so on a fresh bind the check below fails and
        // onServiceConnected attaches the activity instead.
        startAndBindService();
        if (serviceBound && playerService != null && playerService.player != null) {
            playerService.player.setActivity(this);
        }
        // Paired with the unregister in onPause, so player messages reach this screen only between
        // the two calls.
        LocalBroadcastManager.getInstance(LandingActivity.this).registerReceiver(playerReceiver, new IntentFilter("teletango_local_broadcast"));

        super.onResume();

        // True only when the lounge interstitial was shown and paused this activity. The lounge
        // opens on return from the ad, because that ad's onAdClosed does nothing.
        if (loungeAdShown) {
            showLoungeProgramFragment();
        }
        loungeAdShown = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    protected void onStop() {
        // Unbinds but leaves playerService set. The started service keeps running, and onResume
        // binds again.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onStop();
    }

    /******************************************** HELPER METHODS ************************************************/

    /**
     * Validates if the folder selection in Preferences.
     * Sets the default selection in case of invalid selection
     */
    void validateChannelSelection() {
        // Repairs the saved three-level selection after the list changes. An index past the end is
        // first looked up by the saved channel id, then reset to 0, and an in-range index is kept.
        // Example: saved index 5 with three channels and the saved id at position 2 becomes 2. The
        // inner index survives only when it is in range for the chosen sub-channel; every other
        // path ends with it at 0.
        if (channels != null && !channels.isEmpty()) {
            if (appPreferences.getChannelIndex() >= channels.size()) {
                for (int i = 0; i < channels.size(); i++) {
                    if (channels.get(i).getId().equals(appPreferences.getChannelId())) {
                        appPreferences.setChannelIndex(i);
                        break;
                    }
                }
                if (appPreferences.getChannelIndex() >= channels.size()) {
                    appPreferences.setChannelIndex(0);
                }
            }

            Channel parent = channels.get(appPreferences.getChannelIndex());
            if (parent.getSubChannels() != null && !parent.getSubChannels().isEmpty()) {
                if (appPreferences.getSubChannelIndex() >= parent.getSubChannels().size()) {
                    for (int i = 0; i < parent.getSubChannels().size(); i++) {
                        if (parent.getSubChannels().get(i).getId().equals(appPreferences.getChannelId())) {
                            appPreferences.setSubChannelIndex(i);
                            break;
                        }
                    }
                    if (appPreferences.getSubChannelIndex() >= parent.getSubChannels().size()) {
                        appPreferences.setSubChannelIndex(0);
                    }
                }

                parent = parent.getSubChannels().get(appPreferences.getSubChannelIndex());

                if (parent.getSubChannels() != null && !parent.getSubChannels().isEmpty()) {
                    for (int i = 0; i < parent.getSubChannels().size(); i++) {
                        if (parent.getSubChannels().get(i).getId().equals(appPreferences.getChannelId())) {
                            appPreferences.setInnerChannelIndex(i);
                            break;
                        }
                    }
                    if (appPreferences.getInnerChannelIndex() < parent.getSubChannels().size()) {
                        return;
                    }
                } else {
                    appPreferences.setInnerChannelIndex(0);
                    return;
                }
            } else {
                appPreferences.setSubChannelIndex(0);
            }
        } else {
            appPreferences.setChannelIndex(0);
            appPreferences.setSubChannelIndex(0);
        }
        appPreferences.setInnerChannelIndex(0);
    }

    /**
     * Method for adding ttc fragment to the activity.
     */
    void setupFragments() {
        // Whichever fragment is added here becomes back stack entry 1, the level that
        // onBackPressed treats as the exit point. The update snackbar is checked once per
        // creation.
        if (appPreferences.isLandingFragmentEnabled()) {
            landingFragment = new LandingBasicFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.fade_in_lounge, 0);
            ft.replace(R.id.lyt_landing_fragment_wrapper, landingFragment);
            ft.addToBackStack("landing_fragment");
            ft.commit();
        } else {
            showLoungeProgramFragment();
        }
        showUpdateSnackbar();
    }

    public void showLoungeProgramFragment() {
        LoungeProgramFragment fragment = new LoungeProgramFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.lyt_landing_fragment_wrapper, fragment, "lounge_program_fragment");
        ft.addToBackStack("lounge_program_fragment");
        // commitAllowingStateLoss lets this run from ad callbacks and onResume even after the
        // state is saved, where commit would throw IllegalStateException.
        ft.commitAllowingStateLoss();
    }

    public void showDescription() {
        if (content != null) {
            if (content.startsWith("http://") || content.startsWith("https://") || content.startsWith("weblink://")) {
                if (content.startsWith("weblink://")) {
                    content = content.replace("weblink://", "");
                }
                Intent intent = new Intent(context, TTWebViewActivity.class);
                intent.putExtra("url", content);
                startActivity(intent);
            } else {
                DescriptionFragment descriptionFragment = new DescriptionFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.animator.slide_in_up, 0);
                ft.replace(R.id.lyt_other_fragment_wrapper, descriptionFragment);
                ft.addToBackStack("lounge_description_view_fragment");
                ft.commit();
            }
        }
    }

    public void showNotifications() {
        NotificationFragment fragment = new NotificationFragment();
        // Uses the second container, so the fragment underneath stays on the back stack and back
        // returns to it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.fade_in_lounge, 0);
        ft.replace(R.id.lyt_other_fragment_wrapper, fragment);
        ft.addToBackStack("lounge_notification_fragment");
        ft.commit();
    }

    void showUpdateSnackbar() {
        if (appPreferences.isUpdateAvailable()) {
            // LENGTH_INDEFINITE keeps it visible until the user acts. Non-debug builds open the
            // market URI, pinned to the store package when that package resolves it, and otherwise
            // the web listing. Debug builds launch a fixed app package, or show a message when it
            // is absent.
            Snackbar.make(findViewById(R.id.lyt_landing_fragment_wrapper), "New version available", Snackbar.LENGTH_INDEFINITE).setAction("UPDATE", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (!Logger.debugMode) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sonymusic.mersal_tamil_movie_songs"));
                        PackageManager packageManager = getPackageManager();
                        boolean playAvailable = false;
                        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
                        for (ResolveInfo info : resolveInfos) {
                            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                                ActivityInfo activityInfo = info.activityInfo;
                                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                                // NEW_TASK with RESET_TASK_IF_NEEDED opens the listing in the
                                // store's own task instead of on top of this app's back stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                intent.setComponent(name);
                                playAvailable = true;
                                break;
                            }
                        }

                        if (!playAvailable) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sonymusic.mersal_tamil_movie_songs"));
                        }
                    } else {
                        intent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.docs");
                        if (intent == null) {
                            Logger.showMessage(context, "Please contact developer for latest apk");
                            return;
                        }
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    }
                    startActivity(intent);
                }
            }).show();
        }
    }

    public void fetchAllFolders() {
        // The reply arrives in onSuccess with code 201; a failure only hides the progress dialog.
        interactiveSdk.selectApi(201)
                .setParams(null)
                .setListener(this)
                .setBody("API_GET_ALL_FOLDERS_TAG")
                .send();
    }

    /**
     * Order matters. "Schedule" is appended, then the whole-list "ALL" entry goes to index 0. That
     * shifts every saved channel index by one, so validateChannelSelection runs after this.
     */
    void addSpecialChannels() {
        if (channels != null && !channels.isEmpty()) {
            // Schedule has the fixed id 00 and is added at the end, so the indices before it do
            // not change.
            if (featureToggles.isFeatureEnabled(2002)) {
                Channel listing = new Channel();
                listing.setId("00");
                listing.setName("Schedule");
                listing.setProgram_title_color("591B61");
                listing.setLounge_header_background_color("591B61");
                listing.setLogoUrl("https://media.example/webroot/images/epg_icon.png");
                channels.add(listing);
            }

            if (appPreferences.isChannelAllEnabled()) {
                Channel channel = new Channel();
                try {
                    // The ALL entry is built from saved JSON. If a key is missing or the JSON is
                    // invalid, the catch builds a default entry from resources. The catch sets
                    // every field again, so values read before the failing key do not remain.
                    JSONObject jo = new JSONObject(appPreferences.getChannelAllJson());
                    channel.setId(jo.getString("id"));
                    channel.setName(jo.getString("name"));
                    channel.setProgram_title_color(jo.getString("program_title_color"));
                    channel.setLounge_header_background_color(jo.getString("lounge_header_background_color"));
                    channel.setLounge_channel_title_text_color(jo.getString("lounge_channel_title_text_color"));
                    channel.setChannel_bouquet_color_code(jo.getString("channel_bouquet_color_code"));
                    channel.setBackground_color_start(jo.getString("background_color_start"));
                    channel.setBackground_color_center(jo.getString("background_color_center"));
                    channel.setBackground_color_end(jo.getString("background_color_end"));
                    channel.setLayout_type(jo.getString("layout_type"));
                    channel.setTime_reference(jo.getBoolean("time_reference"));
                    channel.setLocation_reference(jo.getString("location_reference"));
                    channel.setLogoUrl(jo.getString("logo_url"));
                    channel.setUser_uploadable(jo.getBoolean("user_uploadable"));
                    channel.setUser_go_live(jo.getBoolean("user_go_live"));
                    channel.setChannelAll(true);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // openChannel treats id -1 like null and picks channels.get(0), which is this
                    // entry once it is inserted below.
                    channel.setId("-1");
                    channel.setName("ALL");
                    channel.setProgram_title_color(getResources().getString(R.string.channel_all_color));
                    channel.setLounge_header_background_color(getResources().getString(R.string.channel_all_color));
                    channel.setLounge_channel_title_text_color("FFFFFF");
                    channel.setChannel_bouquet_color_code(getResources().getString(R.string.channel_all_color));
                    channel.setBackground_color_start(getResources().getString(R.string.channel_all_color));
                    channel.setBackground_color_center(getResources().getString(R.string.channel_all_color));
                    channel.setBackground_color_end(getResources().getString(R.string.channel_all_color));
                    channel.setLayout_type(getResources().getString(R.string.channel_all_layout_type));
                    channel.setTime_reference(false);
                    channel.setLocation_reference("0");
                    channel.setLogoUrl(getResources().getString(R.string.channel_all_image_url));
                    channel.setUser_uploadable(false);
                    channel.setUser_go_live(false);
                    channel.setChannelAll(true);
                }

                channels.add(0, channel);
            }

            // Each parent with sub-channels gets an ALL sub-entry at index 0 that carries the
            // parent's id, and each such sub-channel with inner channels gets an ALL inner entry
            // carrying its own id. Because the id is shared, openChannel resolves that entry
            // through the parent and collects the parent's full set of leaf ids.
            if (appPreferences.isSubChannelAllEnabled()) {
                for (int i = 0; i < channels.size(); i++) {
                    if (channels.get(i).getSubChannels() != null && !channels.get(i).getSubChannels().isEmpty()) {
                        Channel channel1 = new Channel();
                        channel1.setId(channels.get(i).getId());
                        channel1.setName("ALL");
                        channel1.setProgram_title_color(channels.get(i).getProgram_title_color());
                        channel1.setLounge_header_background_color(channels.get(i).getLounge_header_background_color());
                        channel1.setLounge_channel_title_text_color(channels.get(i).getLounge_channel_title_text_color());
                        channel1.setChannel_bouquet_color_code(channels.get(i).getChannel_bouquet_color_code());
                        channel1.setLayout_type(channels.get(i).getLayout_type());
                        channel1.setTime_reference(channels.get(i).isTime_reference());
                        channel1.setLocation_reference(channels.get(i).getLocation_reference());
                        // The logo comes from channels.get(0), the first top-level entry after the
                        // ALL insert, not from channel i.
                        channel1.setLogoUrl(channels.get(0).getLogoUrl());

                        channel1.setUser_uploadable(channels.get(i).isUser_uploadable());
                        channel1.setUser_go_live(channels.get(i).isUser_go_live());
                        channel1.setChannelAll(true);

                        channels.get(i).getSubChannels().add(0, channel1);

                        for (int j = 0; j < channels.get(i).getSubChannels().size(); j++) {
                            if (channels.get(i).getSubChannels().get(j).getSubChannels() != null && !channels.get(i).getSubChannels().get(j).getSubChannels().isEmpty()) {

                                Channel channel2 = new Channel();
                                channel2.setId(channels.get(i).getSubChannels().get(j).getId());
                                channel2.setName("ALL");
                                channel2.setLounge_header_background_color(channels.get(i).getSubChannels().get(j).getLounge_header_background_color());
                                channel2.setLounge_channel_title_text_color(channels.get(i).getSubChannels().get(j).getLounge_channel_title_text_color());
                                channel2.setChannel_bouquet_color_code(channels.get(i).getSubChannels().get(j).getChannel_bouquet_color_code());
                                channel2.setLayout_type(channels.get(i).getSubChannels().get(j).getLayout_type());
                                channel2.setTime_reference(channels.get(i).getSubChannels().get(j).isTime_reference());
                                channel2.setLocation_reference(channels.get(i).getSubChannels().get(j).getLocation_reference());
                                channel2.setLogoUrl("https://assets.example/ott-transcoded-data/images/QDJqQiQ2qRZr-1467102026073-F0p2Ct2FDBCE.png");

                                channel2.setUser_uploadable(channels.get(i).getSubChannels().get(j).isUser_uploadable());
                                channel2.setUser_go_live(channels.get(i).getSubChannels().get(j).isUser_go_live());

                                channel2.setChannelAll(true);

                                channels.get(i).getSubChannels().get(j).getSubChannels().add(0, channel2);

                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getContent() {
        return content;
    }

    /**
     * Logs the click, using the current time in ms as unique_id, then queues the file with
     * DownloadManager into the public Downloads directory. The system carries out the transfer
     * after this returns. The file name is guessed from the URL and the extension found in it.
     */
    void startDownload() {
        HashMap<String, String> log_object = new HashMap<>();
        log_object.put("program_id", downloadProgramId);
        log_object.put("program_name", downloadTitle);
        log_object.put("unique_id", String.valueOf(System.currentTimeMillis()));
        interactiveSdk.saveEventLogs("download_logs", String.valueOf(System.currentTimeMillis()), downloadProgramId,
                "CLICKED_ON_DOWNLOAD", log_object);
        DownloadManager downloadmanager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        String mimeString = MimeTypeMap.getFileExtensionFromUrl(downloadUrl);
        String fileName = URLUtil.guessFileName(downloadUrl, null, mimeString);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        downloadmanager.enqueue(request);
        Toast.makeText(this.context, "Image will be saved in 'DOWNLOADS' folder", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onViewDestroyed(){
        // Clears content when DescriptionFragment's view is destroyed, so getContent returns null
        // until the next request 221 result.
        content = null;
    }

    /**
     * On connect it copies currentIndex from a playing player, or resets it to -1, then shows or
     * hides the bar and hands the player this activity. On disconnect only serviceBound is
     * cleared, and playerService keeps its last value.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.log("onServiceConnected");
            TTPlayerService.LocalBinder binder = (TTPlayerService.LocalBinder) service;
            playerService = binder.getService();
            serviceBound = true;
            if (playerService.player != null && playerService.player.isPlaying()) {
                // The player's current window index is its playlist position, so
                // getCurrentContentId reads the matching item.
                currentIndex = playerService.player.getCurrentWindowIndex();
                currentId = getCurrentContentId();
                onPlayerPlaying();
            } else {
                currentIndex = -1;
                currentId = null;
            }

            updatePlayerVisibility();

            if (playerService.player != null) {
                playerService.player.setActivity(LandingActivity.this);
            }

            if (playerService.player != null && !playerService.player.isPlaying()) {
                btnPlay.setImageResource(android.R.drawable.ic_media_play);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.log("onServiceDisconnected");
            serviceBound = false;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Logger.log("onBindingDied");
        }
    };

    /**
     * Builds a new ad for each channel opening, with a progress dialog until it loads or fails. On
     * load the ad is shown, the flag is set and an ad event is logged, and onResume opens the
     * lounge after the ad. On a load failure the lounge opens at once.
     */
    void showLoungeAd() {

        loungeAd = new InterstitialAd(this);
        loungeAd.setAdUnitId(getString(R.string.LANDING_PAGE_INTERSTITIAL_AD_UNIT_ID));
        ConnectionSpeedChecker.showProgress(context, "Loading...", false);
        loungeAd.loadAd(new AdRequest.Builder().build());
        loungeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ConnectionSpeedChecker.hideProgress();
                loungeAdShown = true;
                loungeAd.show();
                HashMap<String, String> logObject = new HashMap<>();
                logObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
                logObject.put("ad_type", "LOUNGE_INTERSTITIAL_AD");
                interactiveSdk.saveEventLogs("ad_logs", String.valueOf(System.currentTimeMillis()), null, "EXTERNAL_AD", logObject);

            }

            @Override
            public void onAdFailedToLoad(int i) {
                ConnectionSpeedChecker.hideProgress();
                showLoungeProgramFragment();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }


    /**
     * Both paths that end the app call finishAffinity and then finish. After the ad closes they
     * run behind a 1 s "Closing app" pause; when the ad fails to load they run at once, and cached
     * SDK API data is also cleared.
     */
    private AdListener exitAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            ConnectionSpeedChecker.hideProgress();
            backPressAd.show();
            HashMap<String, String> logObject = new HashMap<>();
            logObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            logObject.put("ad_type", "EXIT_INTERSTITIAL_AD");
            interactiveSdk.saveEventLogs("ad_logs", String.valueOf(System.currentTimeMillis()), null, "EXTERNAL_AD", logObject);
        }

        @Override
        public void onAdFailedToLoad(int i) {
            ConnectionSpeedChecker.hideProgress();
            ActivityCompat.finishAffinity(LandingActivity.this);
            finish();
            if (interactiveSdk != null) {
                interactiveSdk.clearApiData();
            }
        }

        @Override
        public void onAdOpened() {


        }

        @Override
        public void onAdClosed() {
            ConnectionSpeedChecker.showProgress(context, "Closing app", false);
            new Handler().postDelayed(() -> {
                ConnectionSpeedChecker.hideProgress();
                ActivityCompat.finishAffinity(LandingActivity.this);
                finish();
            }, 1000);
        }

        @Override
        public void onAdLeftApplication() {
        }
    };

    void showExitDialog() {
        // Reuses a generic prompt layout and replaces its texts. Only EXIT goes on, by loading the
        // exit ad, and setCancelable(false) stops back presses and outside touches from closing
        // the dialog.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lyt_prompt_for_facebook_login);

        // set view items
        TextView title = dialog.findViewById(R.id.request_title);
        TextView message = dialog.findViewById(R.id.request_text);
        TextView acceptButton = dialog.findViewById(R.id.request_accept);
        TextView rejectButton = dialog.findViewById(R.id.request_reject);

        title.setText("Exit App");
        message.setText("Do you want to exit the app ?");
        acceptButton.setText("EXIT");

        acceptButton.setOnClickListener(v -> {
            dialog.dismiss();
            ConnectionSpeedChecker.showProgress(LandingActivity.this, "Loading...", false);
            setupBackPressAd();
        });
        rejectButton.setOnClickListener(view -> {
            dialog.dismiss();

        });

        dialog.setCancelable(false);
        dialog.show();
        // Alpha 0 makes the window background fully transparent, so only the layout's own drawing
        // is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.argb(0, 200, 200, 200)));

    }

}
