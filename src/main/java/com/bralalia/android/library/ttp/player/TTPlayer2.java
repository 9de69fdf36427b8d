/*
 * Plays video through an ExoPlayer SimpleExoPlayer in one of two modes: a single content item,
 * which can be interrupted by insert videos and carries overlay ads, or a paged playlist of items
 * joined into one concatenated source. Public entry points such as switchPlayerView,
 * setContentItem, setContentList, setNewMedia and startPlayback drive the player. The inner
 * PlayerEventListener reacts to state changes, builds play, pause and stop event logs, and starts
 * two Handler tickers that poll the playback position. Those tickers show and hide personalized
 * text and image overlays, quiz and call-to-action ads, insert videos and timed audio clips.
 * Pending logs are kept in playbackLog and viewLog and written out by rotateViewLog when the item
 * changes, or by releaseMyPlayer. switchPlayerView has to run before setContentItem, because
 * setContentItem reads playerLayout to find the overlay container.
 */
package com.bralalia.android.library.ttp.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.annotation.Keep;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.library.ttc.api.ApiListener;
import com.bralalia.android.library.ttc.main.InteractiveSDK;
import com.bralalia.android.library.ttc.model.AudioOverlay;
import com.bralalia.android.library.ttc.model.ContentListResponse;
import com.bralalia.android.library.ttc.model.ContentLounge;
import com.bralalia.android.library.ttc.model.ContentVideoResponse;
import com.bralalia.android.library.ttc.model.InteractiveOverlay;
import com.bralalia.android.library.ttc.model.OverlayAds;
import com.bralalia.android.library.ttc.model.PersonalizationData;
import com.bralalia.android.library.ttc.model.VideoLogs;
import com.bralalia.android.library.ttc.utils.TTWebViewActivity;
import com.bralalia.android.library.ttc.utils.Logger;
import com.bralalia.android.library.ttp.callback.PlayerCallback;
import com.bralalia.android.library.ttp.res.DrawableResources;
import com.bralalia.android.library.ttp.res.IdResources;
import com.bralalia.android.library.ttp.res.LayoutResources;
import com.bralalia.android.library.ttp.media.BufferTrackingLoadControl;
import com.bralalia.android.library.ttp.media.CacheDataSourceFactory;
import com.bralalia.android.library.ttp.layouts.TTPlayerLayout2;
import com.squareup.picasso.Picasso;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.R;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Each instance owns one SimpleExoPlayer, created in the constructor and created again by
 * setNewMedia if releaseMyPlayer has set it to null. Most state below is shared between the public
 * methods, the listener and the tickers, so changing one field can alter several paths.
 */
public class TTPlayer2 {

  /**
   * Used for event logging and for fetching playlist pages; most call sites check it for null
   * first.
   */
  private InteractiveSDK sdk;
  private SimpleExoPlayer player;
  private DefaultHttpDataSourceFactory httpDataSourceFactory;
  private CacheDataSourceFactory cacheDataSourceFactory;
  private DataSource.Factory dataSourceFactory;
  private DefaultTrackSelector trackSelector;
  private Context context;
  private TTPlayerLayout2 playerLayout;
  private PlayerCallback callback;
  /**
   * True while a playlist built from ContentLounge items is loaded. setNewMedia sets it back to
   * false, so loading any single URL, including an insert video, leaves playlist mode.
   */
  public boolean playlistMode;
  /**
   * The current single content item. Its insert video list and overlay ad list are what the
   * tickers read each time they fire.
   */
  public ContentVideoResponse contentVideo;
  /**
   * Needed by loadNextPage to request more pages. setContentList sets it and setNewMedia clears
   * it, which stops paging.
   */
  public String folderIds;
  /**
   * The source last built by prepareSources. It is either a single item or a concatenation whose
   * window indexes match playlist positions.
   */
  public MediaSource mediaSource;

  /**
   * Parsed from the JSON personalization data of contentVideo; supplies the visual overlay list
   * and the audio clip list.
   */
  private PersonalizationData personalization;
  /**
   * A second player for timed audio clips, separate from the video player. It is created only when
   * the audio list is non-empty, so code that touches it relies on that list being present.
   */
  private MediaPlayer audioOverlayPlayer;
  private String currentAudioId;
  /**
   * Offset in milliseconds into the current audio clip, worked out after a seek from the video
   * position minus the clip start.
   */
  private Integer audioOffset;
  /**
   * Position of the audio clip saved when the video pauses and restored when it plays again, so
   * the two stay aligned.
   */
  private Integer audioSeekPosition = 0;
  private Activity hostActivity;
  /**
   * Both frame sizes are read again from overlayContainer on every percent conversion, so they
   * follow the container's current layout.
   */
  private int frameHeight;
  private int frameWidth;

  // Tracks bytes transferred and buffered duration for video log
  private Object transferSource;
  /**
   * Byte count for the current transfer source. The listener resets it when a different source
   * starts, and rotateViewLog resets it after each log flush.
   */
  private long bytesTransferred;
  /**
   * Latest buffered duration reported by BufferTrackingLoadControl, in microseconds. Logs divide
   * it by 1,000,000 to get whole seconds.
   */
  private long bufferedMicros;
  private TransferListener transferListener;

  // Per-item session unique ID for log correlation
  private String uniqueId;
  private VideoLogs viewLog;    // LOG_CONTENT_VIEW
  /**
   * Replaced at every play, pause or stop event. Only the most recent one is written, when
   * rotateViewLog or releaseMyPlayer flushes it.
   */
  private VideoLogs playbackLog; // CONTENT_PLAY_*
  /**
   * True while an insert video has replaced the content. It chooses which overlay ad list is used,
   * whether the ad label or the controls show, and which branch handles STATE_ENDED.
   */
  private boolean inInsertVideo;
  /**
   * Chooses between CONTENT_PLAY_START and CONTENT_PLAY_RESUME for the next play event.
   * rotateViewLog and setContentItem clear it so a new item starts fresh.
   */
  private boolean contentViewStarted;

  /**
   * Broadcast action used by pauseOtherMusicPlayers, with a "command" extra set to "pause".
   */
  private static String musicServiceAction = "com.sec.android.app.music.musicservicecommand";
  private static String musicPauseAction = "com.sec.android.app.music.musicservicecommand.pause";
  private static String musicPlayAction = "com.sec.android.app.music.musicservicecommand.play";

  /**
   * URL now loaded into the player. It switches between the content URL and the insert video URL
   * and is reused by switchPlayerView.
   */
  private String currentMediaUrl;
  private ArrayList<ContentLounge> playlist;
  /**
   * Index of the playlist item being played. onPositionDiscontinuity updates it from the player's
   * window index, and the log builders read it to describe the item.
   */
  private int playlistIndex;

  /**
   * Tracks whether this player holds audio focus, so ensureAudioFocus asks for it only when
   * needed.
   */
  private boolean audioFocusGranted = false;
  /**
   * Set when focus is lost during playback, so that regaining focus resumes play.
   */
  private boolean resumeOnFocusGain = false;
  private AudioManager.OnAudioFocusChangeListener audioFocusListener;

  // Insert video tracking
  private int insertVideoIndex = -1;
  /**
   * Content position saved when an insert video starts or the content pauses; playback returns to
   * it after the insert video ends or is skipped.
   */
  private long contentResumePosition;

  // Playlist pagination
  private int nextPage = 0;
  /**
   * Total item count reported by the server. A count of zero in a response leaves the previous
   * value in place.
   */
  private int totalCount;
  /**
   * Blocks a second page request while one is still in progress; both the success and failure
   * callbacks clear it.
   */
  private boolean loadingPage = false;

  // Playlist log tracking
  private int lastWindowIndex = -1;
  /**
   * Duration of the current item, saved at STATE_READY. Period transition logs read it because by
   * then the player already reports the next item.
   */
  private long contentDuration = 0;
  /**
   * Position at the moment a seek to another window was asked for. It becomes the drop_time of the
   * pause log for the item being left.
   */
  private long dropPosition = 0;

  /**
   * Ids of overlays already handled. Each text or image overlay view carries its id as its view
   * tag, so removeOverlay and findOverlayView can locate it.
   */
  private ArrayList<String> shownOverlayIds;
  private ArrayList<String> pendingOverlayIds;
  /**
   * ExoPlayer's content frame inside the player view. Overlays are added to it and their
   * percentages are measured against its size.
   */
  private FrameLayout overlayContainer;

  /**
   * Non-null exactly while the two tickers are scheduled. Setting it back to null lets the next
   * ready-and-playing state start them again.
   */
  private Handler progressHandler;
  private Boolean unsupportedOverlay = false;

  /**
   * True from STATE_BUFFERING until the next ready-and-playing state; while true,
   * updateAudioOverlays does not start or stop clips.
   */
  private Boolean buffering = false;

  /**
   * Returns true only when a host activity is set and at least one installed activity handles the
   * speech recognition intent. When none does, it shows a short toast and returns false.
   */
  private boolean isVoiceRecognizerAvailable() {
    if (hostActivity != null) {
      PackageManager pm = hostActivity.getPackageManager();
      List<ResolveInfo> list = pm.queryIntentActivities(
          new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
      if (list.size() == 0) {
        Toast.makeText(hostActivity, "Voice recognizer not present", Toast.LENGTH_SHORT).show();
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Starts speech recognition in free-form mode in the default locale. The host activity receives
   * the result in its own onActivityResult under request code 100. Callers check
   * isVoiceRecognizerAvailable first, which makes sure hostActivity is not null.
   */
  private void startVoiceInput() {
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Hi speak something");
    try {
      hostActivity.startActivityForResult(intent, 100);
    } catch (ActivityNotFoundException exception) {
      // voice recognizer not supported on this device
    }
  }

  /**
   * Converts a horizontal percentage of the container width to pixels, cutting off any fraction.
   * For example, 25 percent of an 800 px container gives 200.
   */
  private int percentToPixelX(float percent) {
    frameWidth = overlayContainer.getWidth();
    return (int) (percent * frameWidth / 100);
  }

  /**
   * Width in pixels between two horizontal percentages. For example, from 10 to 40 percent of a
   * 1000 px container gives 300, and because of the absolute value, from 40 to 10 also gives 300.
   */
  private int percentRangeToPixelWidth(float startPercent, float endPercent) {
    frameWidth = overlayContainer.getWidth();
    return Math.abs((int) ((endPercent - startPercent) * frameWidth / 100));
  }

  /**
   * Builds one media source for a URL, picking the factory by mode and the source type by file
   * suffix. A null URL is logged and turned into an empty string so Uri.parse still gets a value.
   */
  private MediaSource createMediaSource(String mediaUrl) {

    if (mediaUrl == null) {
      mediaUrl = "";
      Log.e("TTPlayer2", "mediaPath is null");
    }

    if (playlistMode) {
      // In playlist mode a caching factory is created once and reused by every item. It wraps a
      // default factory that shares transferListener, so cached and network reads are both
      // counted.
      if (cacheDataSourceFactory == null) {
        cacheDataSourceFactory = new CacheDataSourceFactory(context,
            new DefaultDataSourceFactory(context, transferListener, httpDataSourceFactory),
            100 * 1024 * 1024,
            300 * 1024 * 1024);
      }
      // A URL longer than five characters that ends in ".m3u8" is treated as HLS. For example,
      // "a.m3u8" has six characters and its last five are ".m3u8", so it is HLS. Chunkless
      // preparation lets the HLS source prepare from playlist information alone.
      if (mediaUrl != null && mediaUrl.length() > 5 && mediaUrl.substring(
          mediaUrl.length() - 5).equals(".m3u8")) {
        return new HlsMediaSource.Factory(cacheDataSourceFactory)
            .setAllowChunklessPreparation(true).createMediaSource(Uri.parse(mediaUrl));
      } else {
        return new ExtractorMediaSource.Factory(cacheDataSourceFactory)
            .createMediaSource(Uri.parse(mediaUrl));
      }
    } else {
      // Outside playlist mode a plain default factory is created once and reused. It reports to
      // the same transferListener, so byte counts for logs still build up.
      if (dataSourceFactory == null) {
        dataSourceFactory = new DefaultDataSourceFactory(context, transferListener,
            httpDataSourceFactory);
      }
      if (mediaUrl != null && mediaUrl.length() > 5 && mediaUrl.substring(
          mediaUrl.length() - 5).equals(".m3u8")) {
        return new HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true)
            .createMediaSource(Uri.parse(mediaUrl));
      } else {
        return new ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(mediaUrl));
      }
    }
  }

  /**
   * Sizes, places and wires up an overlay view. Its tag is set to the overlay id so it can be
   * found later. Width and height come from the percent ranges against the container's current
   * size, so a container not yet laid out gives zero size. A click passes the overlay's action to
   * the callback and pauses playback when the overlay asks for that.
   */
  private void applyOverlayLayout(View view, InteractiveOverlay overlay) {
    view.setTag(overlay.getOverlayId());

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        percentRangeToPixelWidth(overlay.getAnimXMin(), overlay.getAnimXMax()),
        percentRangeToPixelHeight(overlay.getAnimYMin(), overlay.getAnimYMax()));

    view.setLayoutParams(params);

    applyOverlayTransform(view, overlay);

    view.setOnClickListener(v -> {
      if (callback != null) {
        callback.onInteractAction(overlay.getAction());
        if (overlay.getPauseOnAction()) {
          pausePlayback();
        }
      }
    });
  }

  /**
   * Sets the background of an overlay view from a colour string and an alpha between 0 and 1. With
   * no colour given, the background is fully transparent.
   */
  private void applyOverlayBackground(View view, String contentBackgroundColor,
      float contentBackgroundAlpha) {
    String bgColor;

    if (contentBackgroundColor == null) {
      bgColor = "#00000000";
    } else {
      // The alpha byte is alpha * 255, written as two hex digits. For example, alpha 0.5 gives
      // "7f" and alpha 1 gives "ff".
      String transparency = toHexString((int) (contentBackgroundAlpha * 255));
      // The colour string is expected to begin with '#', which substring(1) drops.
      if (transparency.equalsIgnoreCase("0")) {
        bgColor = "#00" + contentBackgroundColor.substring(1);
      } else {
        // Color.parseColor reads "#AARRGGBB", so the alpha digits go in front of the colour
        // digits. For example, "#ff0000" with alpha 0.5 becomes "#7fff0000".
        bgColor = "#" + transparency + contentBackgroundColor.substring(1);
      }
    }
    view.setBackgroundColor(Color.parseColor(bgColor));
  }

  /**
   * Picasso loads the image in the background. fit() waits for the view to be measured, which is
   * why addImageOverlay sets layout params before calling this.
   */
  private void loadOverlayImage(ImageView imageView, String content) {

    Picasso.with(context)
        .load(content)
        .fit()
        .centerCrop()
        .into(imageView);

  }

  /**
   * Maps a gravity name to a Gravity constant. A null name or an unknown name leaves the
   * TextView's default gravity unchanged.
   */
  private void setTextGravity(TextView text, String contentTextGravity) {

    if (contentTextGravity == null) {
      return;
    }

    switch (contentTextGravity) {
      case "center":
        text.setGravity(Gravity.CENTER);
        break;

      case "left":
        text.setGravity(Gravity.LEFT);
        break;

      case "right":
        text.setGravity(Gravity.RIGHT);
        break;

      case "top":
        text.setGravity(Gravity.TOP);
        break;

      case "bottom":
        text.setGravity(Gravity.BOTTOM);
        break;
    }
  }

  /**
   * Gives the same colour string as the View overload, applied to a TextView overlay; for example,
   * a null colour gives transparent "#00000000".
   */
  private void applyOverlayBackground(TextView text, String contentBackgroundColor,
      float contentBackgroundAlpha) {
    String bgColor;
    if (contentBackgroundColor == null) {
      bgColor = "#00000000";
    } else {
      // Same alpha handling as the View overload: alpha * 255 as two hex digits.
      String transparency = toHexString((int) (contentBackgroundAlpha * 255));
      if (transparency.equalsIgnoreCase("0")) {
        bgColor = "#00" + contentBackgroundColor.substring(1);
      } else {
        bgColor = "#" + transparency + contentBackgroundColor.substring(1);
      }
    }
    text.setBackgroundColor(Color.parseColor(bgColor));
  }

  /**
   * Handles a fetched playlist page. A non-empty list is added to the end of the playlist, every
   * source is rebuilt and listeners are told the mode. A count of zero keeps the earlier
   * totalCount.
   */
  private void onContentListLoaded(ContentListResponse response) {
    Logger.log("setContentListFromApi");
    nextPage = response.getNext_page();

    if (response.getList() != null && !response.getList().isEmpty()) {
      playlistMode = true;
      if (playlist == null) {
        playlist = new ArrayList<>();
      }
      playlist.addAll(response.getList());

      // prepareSources re-prepares the player with a new concatenation that covers every item
      // loaded so far, so the newly added items can be reached.
      prepareSources();

      if (callback != null) {
        callback.onPlaylistModeChanged(playlistMode);
      }
    } else {
      Logger.log("response empty");
    }

    if (response != null && response.getCount() != 0) {
      totalCount = response.getCount();
    }

    // Re-preparing replaces the timeline, so the player is sent back to playlistIndex and play
    // resumes on the item that was showing.
    player.seekTo(playlistIndex, player.getCurrentPosition());
    startPlayback();
  }

  /**
   * Adds the overlay id to shownOverlayIds before dispatching on content type. ACTION overlays and
   * unknown types are therefore also counted as shown, so their effect fires once each time
   * playback enters their time window.
   */
  private void showOverlay(InteractiveOverlay overlay) {
    if (playerLayout == null) {
      return;
    }

    shownOverlayIds.add(overlay.getOverlayId());

    if (overlay.getContentType().equalsIgnoreCase("TEXT")) {
      addTextOverlay(overlay);
    } else if (overlay.getContentType().equalsIgnoreCase("IMAGE")) {
      addImageOverlay(overlay);
    } else if (overlay.getContentType().equalsIgnoreCase("ACTION")) {
      handleOverlayAction(overlay);
    } else {
      unsupportedOverlay = true;
    }
  }

  /**
   * Called when an ad enters its final second without a response. It clears the ad container
   * whatever happens, then logs the unanswered impression with responded set to "false".
   */
  private void logAdImpression(OverlayAds ad) {
    playerLayout.adContainer.removeAllViews();

    // An impression is logged once per ad while it is unanswered. Answering, or the impression
    // itself, sets responded, which suppresses it.
    if (!ad.isResponded() && sdk != null) {
      ad.setResponded(true);
      HashMap<String, String> eventLog = new HashMap<>();
      eventLog.put("ad_id", ad.getId());
      eventLog.put("cta_type", ad.getAd_feed_calltoaction_type());
      eventLog.put("responded", "false");
      eventLog.put("program_id", contentVideo.getProgram_id());
      eventLog.put("program_name", contentVideo.getProgram_name());
      sdk.saveEventLogs("video_logs", uniqueId, contentVideo.getProgram_id(), "OVERLAY_ADS", eventLog);
    }
  }

  /**
   * Logs a quiz answer and colours the chosen button. The button's text is compared with the
   * correct answer string: a match gives the correct background and answered_correctly "true", and
   * anything else gives the incorrect background.
   */
  private void onQuizAnswered(OverlayAds ad, Button selected) {
    if (sdk != null) {
      ad.setResponded(true);
      HashMap<String, String> eventLog = new HashMap<>();
      eventLog.put("ad_id", ad.getId());
      eventLog.put("cta_type", ad.getAd_feed_calltoaction_type());
      eventLog.put("responded", "true");
      eventLog.put("question", ad.getAd_feed_overlay_quiz_question());
      eventLog.put("answer", ad.getAd_feed_overlay_quiz_correct_answer());
      if (selected.getText().toString().equals(
          ad.getAd_feed_overlay_quiz_correct_answer())) {
        eventLog.put("answered_correctly", String.valueOf(true));
        selected.setBackgroundResource(
            DrawableResources.game_answered_correct_background);
      } else {
        eventLog.put("answered_correctly", String.valueOf(false));
        selected.setBackgroundResource(
            DrawableResources.game_answered_incorrect_background);
      }
      eventLog.put("program_id", contentVideo.getProgram_id());
      eventLog.put("program_name", contentVideo.getProgram_name());
      sdk.saveEventLogs("video_logs", uniqueId, contentVideo.getProgram_id(), "OVERLAY_ADS", eventLog);
    }
  }

  /**
   * Converts a vertical percentage of the container height to pixels. For example, 50 percent of a
   * 600 px container gives 300.
   */
  private int percentToPixelY(float percent) {
    frameHeight = overlayContainer.getHeight();
    return (int) (percent * frameHeight / 100);
  }

  /**
   * Height in pixels between two vertical percentages. For example, from 20 to 35 percent of 600
   * px gives 90, and the order of the two ends does not matter.
   */
  private int percentRangeToPixelHeight(float startPercent, float endPercent) {
    frameHeight = overlayContainer.getHeight();
    return Math.abs((int) ((endPercent - startPercent) * frameHeight / 100));
  }

  /**
   * Places the view's top-left corner at the minimum x and y percentages, then applies the
   * overlay's rotations about the x, y and z axes and its scale factors to the view.
   */
  private void applyOverlayTransform(View view, InteractiveOverlay overlay) {
    view.setX(percentToPixelX(overlay.getAnimXMin()));
    view.setY(percentToPixelY(overlay.getAnimYMin()));
    view.setRotationX(overlay.getAnimRotateAngleX());
    view.setRotationY(overlay.getAnimRotateAngleY());
    view.setRotation(overlay.getAnimRotateAngleZ());
    view.setScaleX(overlay.getAnimScaleFactorX());
    view.setScaleY(overlay.getAnimScaleFactorY());
  }

  /**
   * A null colour falls back to white. Color.parseColor accepts "#RRGGBB" or "#AARRGGBB".
   */
  private void setTextColor(TextView textView, String contentTextColor) {
    if (contentTextColor == null) {
      contentTextColor = "#ffffff";
    }
    textView.setTextColor(Color.parseColor(contentTextColor));
  }

  /**
   * Builds a text overlay and adds it to the container only after background, size, position,
   * gravity, text and colour are all set, so it is complete when it appears.
   */
  private void addTextOverlay(InteractiveOverlay overlay) {
    TextView text = new TextView(context);
    applyOverlayBackground(text, overlay.getContentBackgroundColor(),
        (float) overlay.getContentBackgroundAlpha());
    applyOverlayLayout(text, overlay);
    setTextGravity(text, overlay.getContentTextGravity());
    text.setText(overlay.getContent());
    setTextColor(text, overlay.getContentTextColor());
    overlayContainer.addView(text);
  }

  /**
   * An ad with a non-empty quiz question is shown as a quiz. Otherwise it is shown as a
   * call-to-action card.
   */
  private void showQuizOrCallToAction(OverlayAds ad) {
    if (ad.getAd_feed_overlay_quiz_question() != null
        && !ad.getAd_feed_overlay_quiz_question().isEmpty()) {
      showQuizOverlay(ad);
    } else {
      showCallToActionOverlay(ad);
    }
  }

  /**
   * Finds the overlay view by its id tag, which applyOverlayLayout set, and removes it from the
   * container.
   */
  private void removeOverlay(String overlayId) {
    View overlayView = overlayContainer.findViewWithTag(overlayId);
    overlayContainer.removeView(overlayView);
  }

  private View findOverlayView(String overlayId) {
    return overlayContainer.findViewWithTag(overlayId);
  }

  /**
   * Formats a number as at least two lowercase hex digits. For example, 10 gives "0a" and 255
   * gives "ff".
   */
  private String toHexString(int number) {
    return String.format("%02x", number);
  }

  /**
   * Runs on every overlay tick for overlays already on screen. Only x and y are worked out again,
   * so a change in container size moves them but does not resize them. A null view is ignored.
   */
  private void updateOverlayPosition(View view, InteractiveOverlay overlay) {
    if (view != null) {
      view.setX(percentToPixelX(overlay.getAnimXMin()));
      view.setY(percentToPixelY(overlay.getAnimYMin()));
    }
  }

  /**
   * Size and position are applied before the image loads because Picasso's fit() needs the view's
   * measured size.
   */
  private void addImageOverlay(InteractiveOverlay overlay) {
    ImageView imageView = new ImageView(context);
    applyOverlayLayout(imageView, overlay);
    applyOverlayBackground(imageView, overlay.getContentBackgroundColor(),
        (float) overlay.getContentBackgroundAlpha());
    loadOverlayImage(imageView, overlay.getContent());
    overlayContainer.addView(imageView);
  }

  /**
   * Inflates the quiz layout and fills in the question and up to four answers as HTML, using
   * FROM_HTML_MODE_LEGACY on API 24 and later. An empty answer makes its button INVISIBLE instead
   * of GONE, so the other buttons keep their places in the layout.
   */
  private void showQuizOverlay(OverlayAds ad) {
    View gameLayout = LayoutInflater.from(context).inflate(
        LayoutResources.tt_ad_layout_quiz, null);
    TextView question = gameLayout.findViewById(IdResources.txt_ad_game_question);
    Button optionA = gameLayout.findViewById(IdResources.ad_option1);
    Button optionB = gameLayout.findViewById(IdResources.ad_option2);
    Button optionC = gameLayout.findViewById(IdResources.ad_option3);
    Button optionD = gameLayout.findViewById(IdResources.ad_option4);
    question.setText(
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(
            ad.getAd_feed_overlay_quiz_question(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(
            ad.getAd_feed_overlay_quiz_question()));
    if (!ad.getAd_feed_overlay_quiz_answer1().isEmpty()) {
      optionA.setText(
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(
              ad.getAd_feed_overlay_quiz_answer1(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(
              ad.getAd_feed_overlay_quiz_answer1()));
    } else {
      optionA.setVisibility(View.INVISIBLE);
    }
    if (!ad.getAd_feed_overlay_quiz_answer2().isEmpty()) {
      optionB.setText(
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(
              ad.getAd_feed_overlay_quiz_answer2(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(
              ad.getAd_feed_overlay_quiz_answer2()));
    } else {
      optionB.setVisibility(View.INVISIBLE);
    }
    if (!ad.getAd_feed_overlay_quiz_answer3().isEmpty()) {
      optionC.setText(
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(
              ad.getAd_feed_overlay_quiz_answer3(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(
              ad.getAd_feed_overlay_quiz_answer3()));
    } else {
      optionC.setVisibility(View.INVISIBLE);
    }
    if (!ad.getAd_feed_overlay_quiz_answer4().isEmpty()) {
      optionD.setText(
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(
              ad.getAd_feed_overlay_quiz_answer4(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(
              ad.getAd_feed_overlay_quiz_answer4()));
    } else {
      optionD.setVisibility(View.INVISIBLE);
    }

    // Each handler removes all four listeners before logging, so only the first tap counts and a
    // second tap cannot log the quiz twice.
    optionA.setOnClickListener(v -> {
      optionA.setOnClickListener(null);
      optionB.setOnClickListener(null);
      optionC.setOnClickListener(null);
      optionD.setOnClickListener(null);
      onQuizAnswered(ad, (Button) v);
    });
    optionB.setOnClickListener(v -> {
      optionA.setOnClickListener(null);
      optionB.setOnClickListener(null);
      optionC.setOnClickListener(null);
      optionD.setOnClickListener(null);
      onQuizAnswered(ad, (Button) v);
    });
    optionC.setOnClickListener(v -> {
      optionA.setOnClickListener(null);
      optionB.setOnClickListener(null);
      optionC.setOnClickListener(null);
      optionD.setOnClickListener(null);
      onQuizAnswered(ad, (Button) v);
    });
    optionD.setOnClickListener(v -> {
      optionA.setOnClickListener(null);
      optionB.setOnClickListener(null);
      optionC.setOnClickListener(null);
      optionD.setOnClickListener(null);
      onQuizAnswered(ad, (Button) v);
    });
    // Quiz ads go into the layout's ad container rather than the overlay container, so clearing
    // ads leaves personalized overlays untouched.
    playerLayout.adContainer.addView(gameLayout);
  }

  private void handleOverlayAction(InteractiveOverlay overlay) {
    String action = overlay.getAction();

    if (action != null && action.contains("://")) {
      action = action.split(":")[0];
    }

    if (action == null) {
      return;
    }

    switch (action) {
      case "video":
      case "modal_window":
        if (callback != null) {
          callback.onInteractAction(overlay.getAction());

          if (overlay.getPauseOnAction()) {
            pausePlayback();
          }
        }
        break;

      case "skip":
        // seek to the position given after "//" in the action
        String skipTime = overlay.getAction().split("//")[1];
        if (skipTime != null) {
          player.seekTo(Long.parseLong(skipTime));
        }
        break;

      case "pause":
        pausePlayback();
        break;

      case "voice_input":
        Logger.log("voice_input");
        if (isVoiceRecognizerAvailable()) {
          startVoiceInput();
        }
        break;

    }
  }

  /**
   * Inflates a call-to-action card. The image, text and button are each hidden with GONE when
   * their field is empty. A tap anywhere on the card runs handleAdAction.
   */
  private void showCallToActionOverlay(OverlayAds ad) {
    View callToActionLayout = LayoutInflater.from(context).inflate(
        LayoutResources.tt_ad_layout_call_to_action, null);

    ImageView callToActionImage = callToActionLayout.findViewById(
        IdResources.img_ad_c2a_image);
    if (ad.getAd_feed_overlay_image_url().isEmpty()) {
      callToActionImage.setVisibility(View.GONE);
    } else {
      callToActionImage.setVisibility(View.VISIBLE);
      Picasso.with(context).load(ad.getAd_feed_overlay_image_url()).into(callToActionImage);
    }

    TextView callToActionText = callToActionLayout.findViewById(
        IdResources.txt_ad_c2a_text);
    TextView callToActionButton = callToActionLayout.findViewById(
        IdResources.txt_ad_c2a_button);

    if (ad.getAd_feed_overlay_text().isEmpty()) {
      callToActionText.setVisibility(View.GONE);
    } else {
      callToActionText.setVisibility(View.VISIBLE);
      callToActionText.setText(Html.fromHtml(ad.getAd_feed_overlay_text()));
    }

    if (ad.getAd_feed_calltoaction_text().isEmpty()) {
      callToActionButton.setVisibility(View.GONE);
    } else {
      callToActionButton.setVisibility(View.VISIBLE);
      callToActionButton.setText(Html.fromHtml(ad.getAd_feed_calltoaction_text()));
    }
    callToActionLayout.setOnClickListener(v -> {
      handleAdAction(ad);
    });
    playerLayout.adContainer.addView(callToActionLayout);
  }

  /**
   * reset() returns the audio player to its idle state, which setDataSource requires.
   * prepareAudioOverlay must follow before the clip can play. Any exception is printed, and the
   * player is left as it is.
   */
  private void setAudioSource(String url) {
    try {
      audioOverlayPlayer.reset();
      audioOverlayPlayer.setDataSource(url);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Marks the ad as responded, so updateOverlayAds clears it in its last second instead of logging
   * an impression. The call-to-action type is matched by substring in a fixed order: twitter, sms,
   * email, tel, link. For example, a type that contains both "sms" and "link" takes the sms
   * branch. The responded event is logged afterwards.
   */
  private void handleAdAction(OverlayAds ad) {
    ad.setResponded(true);
    String callToActionType = ad.getAd_feed_calltoaction_type();
    if (callToActionType.contains("twitter")) {
      // twitter has no in-app action
    } else if (callToActionType.contains("sms")) {
      // Every intent here adds FLAG_ACTIVITY_NEW_TASK because context is a plain Context and need
      // not be an activity.
      Uri smsTo = Uri.parse("smsto:" + ad.getAd_feed_calltoaction_to());
      Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsTo);
      smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      smsIntent.putExtra("sms_body",
          Html.fromHtml(ad.getAd_feed_calltoaction_data()));
      context.startActivity(smsIntent);
    } else if (callToActionType.contains("email")) {
      Uri emailTo = Uri.parse("mailto:" + ad.getAd_feed_calltoaction_to());
      Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailTo);
      emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      emailIntent.putExtra(Intent.EXTRA_SUBJECT,
          Html.fromHtml(ad.getAd_feed_calltoaction_subject()));
      emailIntent.putExtra(Intent.EXTRA_TEXT,
          Html.fromHtml(ad.getAd_feed_calltoaction_data()));
      context.startActivity(emailIntent);
    } else if (callToActionType.contains("tel")) {
      Intent callIntent = new Intent(Intent.ACTION_DIAL);
      callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      callIntent.setData(Uri.parse("tel:" + ad.getAd_feed_calltoaction_to()));
      context.startActivity(callIntent);
    } else if (callToActionType.contains("link")) {
      // Link actions open the library's own web view activity, passing the target in the "url"
      // extra.
      Intent webIntent = new Intent(context, TTWebViewActivity.class);
      webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      webIntent.putExtra("url", ad.getAd_feed_calltoaction_to());
      context.startActivity(webIntent);

    }

    if (sdk != null) {
      ad.setResponded(true);
      HashMap<String, String> eventLog = new HashMap<>();
      eventLog.put("ad_id", ad.getId());
      eventLog.put("cta_type", ad.getAd_feed_calltoaction_type());
      eventLog.put("responded", "true");
      eventLog.put("program_id", contentVideo.getProgram_id());
      eventLog.put("program_name", contentVideo.getProgram_name());
      sdk.saveEventLogs("video_logs", uniqueId, contentVideo.getProgram_id(), "OVERLAY_ADS", eventLog);
    }
  }

  /**
   * Stores the collaborators, gives this session a millisecond-time uniqueId and builds the player
   * at once. No view is attached until switchPlayerView is called.
   */
  @Keep
  public TTPlayer2(Context context, InteractiveSDK sdk, PlayerCallback callback) {
    this.context = context;
    this.sdk = sdk;
    this.callback = callback;
    uniqueId = String.valueOf(System.currentTimeMillis());
    inInsertVideo = false;
    contentViewStarted = false;

    initPlayer();
  }

  /**
   * Builds the transfer listener, the HTTP factory, an adaptive track selector and the player. The
   * HTTP factory uses 8000 ms connect and read timeouts and allows redirects between http and
   * https. The load control passes buffered duration to bufferedMicros through a Handler on the
   * current thread.
   */
  private void initPlayer() {

    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    // Counts bytes per transfer source. For example, source A sends 500 and then 300 bytes, giving
    // 800; when source B starts, the count goes back to 0.
    transferListener = new TransferListener() {
      @Override
      public void onTransferStart(Object source, DataSpec dataSpec) {
        if (transferSource == null || transferSource != source) {
          transferSource = source;
          bytesTransferred = 0;
        }
      }

      @Override
      public void onBytesTransferred(Object source, int bytesTransferred) {
        TTPlayer2.this.bytesTransferred += bytesTransferred;
      }

      @Override
      public void onTransferEnd(Object source) {
      }
    };

    httpDataSourceFactory = new DefaultHttpDataSourceFactory(
        Util.getUserAgent(context, "Vidora"), transferListener,
        8000,
        8000,
        true);

    TrackSelection.Factory videoTrackSelectionFactory =
        new AdaptiveTrackSelection.Factory(bandwidthMeter);
    trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

    player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context),
        trackSelector,
        new BufferTrackingLoadControl((bufferedDurationMicros) ->
            bufferedMicros = bufferedDurationMicros, new Handler()));

    player.addListener(new PlayerEventListener());

    createAudioFocusListener();
  }

  /**
   * Builds one source per playlist item in list order, so window index i is playlist item i. A
   * single item is prepared directly rather than inside a concatenation. playlist must not be
   * null.
   */
  public void prepareSources() {

    MediaSource[] sources = new MediaSource[playlist.size()];

    for (int i = 0; i < playlist.size(); i++) {
      sources[i] = createMediaSource(
          playlist.get(i).getContent_url());
    }

    mediaSource = sources.length == 1 ? sources[0]
        : new ConcatenatingMediaSource(sources);
    player.prepare(mediaSource);
  }

  /**
   * Turns ExoPlayer events into UI changes, callbacks and event logs.
   */
  private class PlayerEventListener extends Player.DefaultEventListener {

    @Override
    public void onPlayerError(ExoPlaybackException error) {
      player.stop();
      if (callback != null) {
        callback.onError(error);
      }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

      switch (playbackState) {
        case Player.STATE_BUFFERING:
          buffering = true;
          if (playerLayout != null) {
            playerLayout.showLoader();
          }
          if (callback != null) {
            callback.onStateChanged(Player.STATE_BUFFERING);
          }
          break;

        case Player.STATE_IDLE:
          if (callback != null) {
            callback.onStateChanged(Player.STATE_IDLE);
          }
          break;

        case Player.STATE_READY:
          // The duration is saved here because later period transition logs need the length of the
          // item being left.
          contentDuration = player.getDuration();

          if (playWhenReady) {

            buffering = false;
            // The tickers start only when none are running. The progress ticker fires after 700 ms
            // and the overlay ticker after 100 ms, and each schedules itself again.
            if (progressHandler == null) {
              progressHandler = new Handler();
              progressHandler.postDelayed(progressTicker, 700);
              progressHandler.postDelayed(overlaySyncTicker, 100);
            }

            if (playlistMode) {
              HashMap<String, String> eventLog = new HashMap<>();
              eventLog.put("video_url",
                  playlist.get(playlistIndex).getContent_url());
              eventLog.put("video_source",
                  "Vidora");
              eventLog.put("total_video_time",
                  String.valueOf(getDuration() / 1000));
              eventLog.put("drop_time",
                  String.valueOf(getCurrentPosition() / 1000));
              eventLog.put("program_id",
                  playlist.get(playlistIndex).getId());
              eventLog.put("program_name",
                  playlist.get(playlistIndex).getName());
              eventLog.put("unique_id", uniqueId);

              // The first play of an item logs CONTENT_PLAY_START and sets contentViewStarted.
              // Later plays of the same item log CONTENT_PLAY_RESUME.
              if (contentViewStarted) {
                playbackLog = new VideoLogs("video_logs", uniqueId,
                    playlist.get(playlistIndex).getId(),
                    "CONTENT_PLAY_RESUME", eventLog);
              } else {
                playbackLog = new VideoLogs("video_logs", uniqueId,
                    playlist.get(playlistIndex).getId(),
                    "CONTENT_PLAY_START", eventLog);
                contentViewStarted = true;
              }

              // Pages hold 15 items, and the next page is requested once the index passes five
              // items before the end of the loaded pages. For example, with nextPage 1 the limit
              // is 10, so index 11 starts a fetch.
              if (nextPage * 15 - 5 < playlistIndex) {
                loadNextPage();
              }
            } else {
              // For a single item, the loader and any play or replay buttons are removed. The ad
              // label or the controls are shown depending on whether an insert video is playing.
              if (playerLayout != null) {
                playerLayout.hideLoader();

                if (playerLayout.playButton != null) {
                  playerLayout.removeView(playerLayout.playButton);
                  playerLayout.playButton = null;
                }

                if (playerLayout.replayButton != null) {
                  playerLayout.removeView(playerLayout.replayButton);
                  playerLayout.replayButton = null;
                }

                if (inInsertVideo) {
                  playerLayout.showView(playerLayout.adLabel);
                  playerLayout.hideView(playerLayout.controlsView);
                } else {
                  playerLayout.hideView(playerLayout.adLabel);
                  playerLayout.showView(playerLayout.controlsView);
                }

                playerLayout.updateControls();
              }

              // Insert videos log nothing here. Content logs START the first time and RESUME after
              // that, always with drop_time 0.
              if (!inInsertVideo) {
                if (contentViewStarted) {
                  if (sdk != null) {
                    HashMap<String, String> eventLog = new HashMap<>();
                    eventLog.put("video_url", currentMediaUrl);
                    eventLog.put("video_source",
                        "Vidora");
                    eventLog.put("total_video_time",
                        String.valueOf(player.getDuration() / 1000));
                    eventLog.put("drop_time",
                        String.valueOf(0));
                    if (contentVideo != null) {
                      eventLog.put("program_id",
                          contentVideo.getProgram_id());
                      eventLog.put("program_name",
                          contentVideo.getProgram_name());
                    }
                    eventLog.put("unique_id", uniqueId);
                    playbackLog = new VideoLogs("video_logs", uniqueId,
                        contentVideo.getProgram_id(), "CONTENT_PLAY_RESUME",
                        eventLog);
                  }
                } else {
                  if (sdk != null) {
                    HashMap<String, String> eventLog = new HashMap<>();
                    eventLog.put("video_url", currentMediaUrl);
                    eventLog.put("video_source",
                        "Vidora");
                    eventLog.put("total_video_time",
                        String.valueOf(player.getDuration() / 1000));
                    eventLog.put("drop_time",
                        String.valueOf(0));
                    if (contentVideo != null) {
                      eventLog.put("program_id",
                          contentVideo.getProgram_id());
                      eventLog.put("program_name",
                          contentVideo.getProgram_name());
                    }
                    eventLog.put("unique_id", uniqueId);
                    playbackLog = new VideoLogs("video_logs", uniqueId,
                        contentVideo.getProgram_id(), "CONTENT_PLAY_START",
                        eventLog);
                  }
                  contentViewStarted = true;
                }
              }
            }

            if (callback != null) {
              callback.onPlay();
            }

            // Starts the audio clip if it is not playing and moves it to the position saved at the
            // last pause, so the audio follows the video.
            if (audioOverlayPlayer != null) {
              if (!audioOverlayPlayer.isPlaying()) {
                audioOverlayPlayer.start();
                audioOverlayPlayer.seekTo(audioSeekPosition);
              }
            }
          } else {
            // Pausing stops both tickers and sets the handler to null, so the next play schedules
            // them again.
            if (progressHandler != null) {
              progressHandler.removeCallbacks(progressTicker);
              progressHandler.removeCallbacks(overlaySyncTicker);
              progressHandler = null;
            }

            if (callback != null) {
              callback.onPause();
            }

            if (playlistMode) {
              HashMap<String, String> eventLog = new HashMap<>();
              eventLog.put("video_url",
                  playlist.get(playlistIndex).getContent_url());
              eventLog.put("video_source",
                  "Vidora");
              eventLog.put("total_video_time",
                  String.valueOf(getDuration() / 1000));
              eventLog.put("drop_time",
                  String.valueOf(getCurrentPosition() / 1000));
              eventLog.put("program_id",
                  playlist.get(playlistIndex).getId());
              eventLog.put("program_name",
                  playlist.get(playlistIndex).getName());
              eventLog.put("unique_id", uniqueId);
              playbackLog = new VideoLogs("video_logs", uniqueId,
                  playlist.get(playlistIndex).getId(),
                  "CONTENT_PLAY_PAUSE", eventLog);
            } else if (!inInsertVideo) {
              // The content position is saved here so a pause log can report it as drop_time.
              contentResumePosition = player.getCurrentPosition();
              if (sdk != null) {
                HashMap<String, String> eventLog = new HashMap<>();
                eventLog.put("video_url", currentMediaUrl);
                eventLog.put("video_source",
                    "Vidora");
                eventLog.put("total_video_time",
                    String.valueOf(player.getDuration() / 1000));
                eventLog.put("drop_time",
                    String.valueOf(contentResumePosition / 1000));
                if (contentVideo != null) {
                  eventLog.put("program_id",
                      contentVideo.getProgram_id());
                  eventLog.put("program_name",
                      contentVideo.getProgram_name());
                }
                eventLog.put("unique_id", uniqueId);
                playbackLog = new VideoLogs("video_logs", uniqueId,
                    contentVideo.getProgram_id(),
                    "CONTENT_PLAY_PAUSE", eventLog);
              }
            }

            // The audio clip is paused too, and its position is saved for the resume seek above.
            if (audioOverlayPlayer != null) {
              audioOverlayPlayer.pause();
              audioSeekPosition = audioOverlayPlayer.getCurrentPosition();
            }
          }
          break;

        // An ended playlist only gives up focus. An ended insert video returns to the content.
        // Ended content gives up focus and logs CONTENT_PLAY_STOP.
        case Player.STATE_ENDED: {
          if (playlistMode) {
            abandonAudioFocus();
          } else if (inInsertVideo) {
            if (playerLayout != null) {
              playerLayout.adContainer.removeAllViews();
              playerLayout.hideView(playerLayout.adLabel);
              playerLayout.hideView(playerLayout.skipLabel);
            }
            // Clearing inInsertVideo before setNewMedia makes the next READY state show the
            // controls and log as content. Playback goes back to where the insert video
            // interrupted it.
            inInsertVideo = false;
            currentMediaUrl = contentVideo.getContent_url();
            setNewMedia(currentMediaUrl, contentResumePosition);
            startPlayback();

            if (sdk != null) {
              HashMap<String, String> eventLog = new HashMap<>();
              // This log reads insertVideoIndex before advanceInsertVideo moves it, so it
              // describes the video that just finished.
              eventLog.put("ad_id",
                  contentVideo.getInsert_videos().get(insertVideoIndex).getId());
              eventLog.put("video_url",
                  contentVideo.getInsert_videos().get(insertVideoIndex)
                      .getRecorded_video());
              eventLog.put("skipped", String.valueOf(false));
              eventLog.put("skipped_at", String.valueOf(0));
              eventLog.put("program_id",
                  contentVideo.getProgram_id());
              eventLog.put("program_name",
                  contentVideo.getProgram_name());
              sdk.saveEventLogs("video_logs",
                  uniqueId, contentVideo.getProgram_id(),
                  "INSERT_VIDEO", eventLog);
            }
            // Moves on to the next insert video, or to -1 after the last, so maybeStartInsertVideo
            // can schedule the next interruption.
            advanceInsertVideo();
          } else {
            abandonAudioFocus();
            if (sdk != null) {
              HashMap<String, String> eventLog = new HashMap<>();
              eventLog.put("video_url", currentMediaUrl);
              eventLog.put("video_source",
                  "Vidora");
              eventLog.put("total_video_time",
                  String.valueOf(player.getDuration() / 1000));
              eventLog.put("drop_time",
                  String.valueOf(player.getCurrentPosition() / 1000));
              if (contentVideo != null) {
                eventLog.put("program_id",
                    contentVideo.getProgram_id());
                eventLog.put("program_name",
                    contentVideo.getProgram_name());
              }
              eventLog.put("unique_id", uniqueId);
              playbackLog = new VideoLogs("video_logs", uniqueId,
                  contentVideo.getProgram_id(), "CONTENT_PLAY_STOP",
                  eventLog);
            }
          }

          if (callback != null) {
            callback.onStateChanged(Player.STATE_ENDED);
          }
          break;
        }
      }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
      if (callback != null) {
        callback.onLoading();
      }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups,
        TrackSelectionArray trackSelections) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters par) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
      if (callback != null) {
        if (reason == Player.DISCONTINUITY_REASON_SEEK && lastWindowIndex != player.getCurrentWindowIndex()) {

          if (playlistMode) {
            HashMap<String, String> eventLog = new HashMap<>();
            eventLog.put("video_url",
                    playlist.get(playlistIndex).getContent_url());
            eventLog.put("video_source",
                    "Vidora");
            eventLog.put("total_video_time",
                    String.valueOf(contentDuration / 1000));
            eventLog.put("drop_time",
                    String.valueOf(dropPosition / 1000));
            eventLog.put("program_id",
                    playlist.get(playlistIndex).getId());
            eventLog.put("program_name",
                    playlist.get(playlistIndex).getName());
            eventLog.put("unique_id", uniqueId);
            playbackLog = new VideoLogs("video_logs", uniqueId,
                    playlist.get(playlistIndex).getId(),
                    "CONTENT_PLAY_PAUSE", eventLog);
          }

          rotateViewLog();
        }

        if (reason == Player.DISCONTINUITY_REASON_PERIOD_TRANSITION) {

          // The same paging check as at READY, using the window the player has just moved to.
          if (nextPage * 15 - 5 < getCurrentWindowIndex()) {
            loadNextPage();
          }

          if (playlistMode) {
            HashMap<String, String> eventLog = new HashMap<>();
            eventLog.put("video_url",
                    playlist.get(playlistIndex).getContent_url());
            eventLog.put("video_source",
                    "Vidora");
            eventLog.put("total_video_time",
                    String.valueOf(contentDuration / 1000));
            eventLog.put("drop_time",
                    String.valueOf(contentDuration / 1000));
            eventLog.put("program_id",
                    playlist.get(playlistIndex).getId());
            eventLog.put("program_name",
                    playlist.get(playlistIndex).getName());
            eventLog.put("unique_id", uniqueId);
            playbackLog = new VideoLogs("video_logs", uniqueId,
                    playlist.get(playlistIndex).getId(),
                    "CONTENT_PLAY_PAUSE", eventLog);
          }

          rotateViewLog();
        }
      }

      // These must be updated after the logs above, which still need the index of the previous
      // item, and before the track change is reported, whose handler reads the new item.
      playlistIndex = getCurrentWindowIndex();
      lastWindowIndex = getCurrentWindowIndex();
      if (reason == Player.DISCONTINUITY_REASON_PERIOD_TRANSITION && callback != null) {
        callback.onTrackChanged(getCurrentWindowIndex());
      }
    }

    @Override
    public void onSeekProcessed() {
      syncAudioOverlays();
    }
  }

  /**
   * Moves through insert videos in order. With two videos, the index goes from -1 to 0, from 0 to
   * 1, and from 1 to 2, which is out of range and becomes -1. With no insert videos the index is
   * left as it is.
   */
  private void advanceInsertVideo() {
    if (contentVideo != null && contentVideo.getInsert_videos() != null
        && !contentVideo.getInsert_videos().isEmpty()) {
      insertVideoIndex++;
      if (insertVideoIndex >= contentVideo.getInsert_videos().size()) {
        insertVideoIndex = -1;
      }
    }
  }

  /**
   * Runs on the 700 ms ticker. During an insert video it shows the skip label and updates that
   * video's ads. Otherwise it hides the label, updates the content's ads and checks whether an
   * insert video is due.
   */
  private void updateInsertVideoState() {
    if (contentVideo != null && playerLayout != null) {
      if (inInsertVideo) {
        // Show skip button once skip period has elapsed
        if (contentVideo.getInsert_videos().get(insertVideoIndex).getSkip_after() > 0 &&
            (int) player.getCurrentPosition() / 1000
                > contentVideo.getInsert_videos().get(insertVideoIndex).getSkip_after()) {
          if (playerLayout.skipLabel.getVisibility() == View.GONE) {
            playerLayout.skipLabel.setVisibility(View.VISIBLE);
          }
        }
        if (contentVideo.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list() != null) {
          updateOverlayAds();
        }
      } else {
        playerLayout.skipLabel.setVisibility(View.GONE);
        if (contentVideo.getOverlay_ads_list() != null) {
          updateOverlayAds();
        }
        maybeStartInsertVideo();
      }
    }
  }

  private void updateOverlays() {
    // The bounds are strict, so an overlay is active only while start < position < end. Overlays
    // that enter their window are shown, and those that leave it are removed and forgotten, so
    // they can show again after a seek back.
    if (personalization != null && personalization.getList() != null
        && !personalization.getList().isEmpty()) {
      for (InteractiveOverlay i : personalization.getList()) {
        if (player.getCurrentPosition() > i.getAttrStartTime()
            && player.getCurrentPosition() < i.getAttrEndTime()) {
          // Overlays already on screen are only repositioned.
          if (shownOverlayIds.contains(i.getOverlayId())) {
            updateOverlayPosition(findOverlayView(i.getOverlayId()), i);
          } else {
            showOverlay(i);
          }
        } else {
          if (shownOverlayIds.contains(i.getOverlayId())) {
            removeOverlay(i.getOverlayId());
            shownOverlayIds.remove(i.getOverlayId());
          }
        }
      }
    }
  }

  /**
   * Handles the first ad in the list whose window contains the position, then stops. For example,
   * offset 10 and duration 5 give a window between 10000 and 15000 ms. From there until its final
   * second the ad is shown once, using adShown. In its final second it is cleared if answered, or
   * its impression is logged if not.
   */
  private void updateOverlayAds() {
    ArrayList<OverlayAds> overlayAdsList = inInsertVideo
        ? contentVideo.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list()
        : contentVideo.getOverlay_ads_list();

    if (overlayAdsList != null && !overlayAdsList.isEmpty()) {
      for (int i = 0; i < overlayAdsList.size(); i++) {
        if (player.getCurrentPosition() > overlayAdsList.get(i).getAd_feed_offsetsecs() * 1000
            && player.getCurrentPosition() < (overlayAdsList.get(i).getAd_feed_offsetsecs()
            + overlayAdsList.get(i).getAd_feed_duration()) * 1000) {
          if (player.getCurrentPosition() + 1000 > (overlayAdsList.get(i).getAd_feed_offsetsecs()
              + overlayAdsList.get(i).getAd_feed_duration()) * 1000) {
            if (overlayAdsList.get(i).isResponded()) {
              playerLayout.adContainer.removeAllViews();
            } else {
              logAdImpression(overlayAdsList.get(i));
            }
          } else if (!overlayAdsList.get(i).isAdShown()) {
            overlayAdsList.get(i).setAdShown(true);
            playerLayout.adContainer.removeAllViews();
            showQuizOrCallToAction(overlayAdsList.get(i));
          }
          break;
        }
      }
    }
  }

  /**
   * Every 700 ms, checks insert videos, the skip label and overlay ads. It schedules itself again
   * even when it skips the work.
   */
  private Runnable progressTicker = new Runnable() {
    @Override
    public void run() {
      if (player != null && contentVideo != null) {
        updateInsertVideoState();
      }
      progressHandler.postDelayed(this, 700);
    }
  };

  /**
   * Every 100 ms, updates visual and audio overlays, but only when the content carries
   * personalization data.
   */
  private Runnable overlaySyncTicker = new Runnable() {
    @Override
    public void run() {
      if (player != null && contentVideo != null) {
        if (contentVideo != null && contentVideo.getPersonalization_data() != null) {
          updateOverlays();
          updateAudioOverlays();
        }
      }
      progressHandler.postDelayed(this, 100);
    }
  };

  /**
   * Starts the current insert video when the content is within one second of its start offset. For
   * example, a start of 30 s triggers once the position passes 29000 ms. adShown stops the same
   * video from starting twice.
   */
  private void maybeStartInsertVideo() {
    if (insertVideoIndex != -1 && !inInsertVideo
        && contentVideo.getInsert_videos() != null &&
        player.getCurrentPosition() + 1000 > contentVideo.getInsert_videos()
            .get(insertVideoIndex).getStart_offset_secs() * 1000
        && !contentVideo.getInsert_videos().get(insertVideoIndex).isAdShown()) {
      playerLayout.prepareForMediaChange();
      playerLayout.adContainer.removeAllViews();

      // The content position is saved so playback can come back to it after the insert video ends
      // or is skipped.
      contentResumePosition = player.getContentPosition();

      inInsertVideo = true;
      contentVideo.getInsert_videos().get(insertVideoIndex).setAdShown(true);
      currentMediaUrl = contentVideo.getInsert_videos().get(insertVideoIndex)
          .getRecorded_video();
      // setNewMedia leaves playlist mode and starts from 0. If autoPlay is set it also begins
      // playback, and the READY state then shows the ad label and hides the controls.
      setNewMedia(currentMediaUrl, 0);
      playerLayout.showView(playerLayout.adLabel);
    }
  }

  /**
   * Requests the next page of 15 items for folderIds. loadingPage blocks overlapping requests. On
   * success the page is added through onContentListLoaded, and on failure the flag is simply
   * cleared so a later check can try again.
   */
  private void loadNextPage() {
    if (sdk != null && folderIds != null && !loadingPage) {
      loadingPage = true;
      HashMap<String, String> hashMap = new HashMap<>();
      hashMap.put("limit", String.valueOf(15));
      hashMap.put("page", String.valueOf(nextPage));
      hashMap.put("folder_ids", folderIds);

      sdk.selectApi(202)
          .setParams(hashMap)
          .setListener(new ApiListener() {
            @Override
            public void onProgress(int id, long bytesReceived, long contentLength) {
            }

            @Override
            public void onSuccess(int id, Object responseBody) {
              if (id == 202) {
                loadingPage = false;
                onContentListLoaded((ContentListResponse) responseBody);
              }
            }

            @Override
            public void onFailure(int id, String error) {
              loadingPage = false;
            }
          }).send();
    }
  }

  /**
   * Asks for focus only when it is not held. Other music players are told to pause only when focus
   * is actually granted.
   */
  private void ensureAudioFocus() {
    if (!audioFocusGranted) {
      if (requestAudioFocus()) {
        pauseOtherMusicPlayers();
      }
    }
  }

  private void createAudioFocusListener() {
    // Any loss of focus, whether permanent or temporary, pauses playback. It marks play to resume
    // only if the player was set to play. Regaining focus resumes in that case and always clears
    // the mark. Ducking and the other codes are only logged.
    audioFocusListener = focusChange -> {
      switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
          Logger.log("AUDIOFOCUS_GAIN");
          if (resumeOnFocusGain) {
            startPlayback();
          }
          resumeOnFocusGain = false;
          break;
        case AudioManager.AUDIOFOCUS_LOSS:
          Logger.log("AUDIOFOCUS_LOSS");
          audioFocusGranted = false;
          if (player.getPlayWhenReady()) {
            resumeOnFocusGain = true;
            pausePlayback();
          } else {
            pausePlayback();
          }
          break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
          Logger.log("AUDIOFOCUS_LOSS_TRANSIENT");
          audioFocusGranted = false;
          if (player.getPlayWhenReady()) {
            resumeOnFocusGain = true;
            pausePlayback();
          } else {
            pausePlayback();
          }
          break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
          Logger.log("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
          break;
        case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
          Logger.log("AUDIOFOCUS_REQUEST_FAILED");
          break;
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
          Logger.log("AUDIOFOCUS_GAIN_TRANSIENT");
          break;
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
          Logger.log("AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
          break;
      }
    };
  }

  /**
   * Asks for lasting focus on the music stream. Returns true when focus is already held or the
   * request is granted.
   */
  private boolean requestAudioFocus() {

    if (audioFocusGranted) return true;

    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
        AudioManager.AUDIOFOCUS_GAIN);

    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      audioFocusGranted = true;
    }

    return audioFocusGranted;
  }

  /**
   * When other music is active, sends a pause command broadcast using musicServiceAction.
   */
  private void pauseOtherMusicPlayers() {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    if (audioManager.isMusicActive()) {
      // pause all but this app
      Intent i = new Intent(musicServiceAction);
      i.putExtra("command", "pause");
      context.sendBroadcast(i);
    }
  }

  /**
   * Clears audioFocusGranted only when the system reports that focus was given up, so a failed
   * release leaves the flag set.
   */
  private void abandonAudioFocus() {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    if (audioManager.abandonAudioFocus(audioFocusListener) ==
        AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      audioFocusGranted = false;
    }
  }

  /**
   * Flushes the pending logs only when the item really changed or repeat-one is on. Bytes
   * transferred and buffered seconds are attached first; for example, 12,500,000 µs is logged as
   * "12". The playback log is cleared in any case. In playlist mode a new uniqueId is made, and a
   * new view log is built for the current window when that index is inside the playlist.
   */
  private void rotateViewLog() {
    if (playbackLog != null) {
      if (player.getRepeatMode() == Player.REPEAT_MODE_ONE
          || playlistIndex != player.getCurrentWindowIndex()) {
        playbackLog.getEventLog().put("bytes_xferred",
            String.valueOf(bytesTransferred));
        playbackLog.getEventLog().put("buffered_duration",
            String.valueOf(bufferedMicros / 1000000L));
        if (viewLog != null) {
          sdk.saveEventLogs(viewLog);
        }
        sdk.saveEventLogs(playbackLog);
      }
      playbackLog = null;
      bytesTransferred = 0;
    }

    if (playlistMode) {
      uniqueId = String.valueOf(System.currentTimeMillis());
    }
    contentViewStarted = false;

    if (playlist != null && playlist.size() > player.getCurrentWindowIndex()) {
      int currentIndex = player.getCurrentWindowIndex();
      HashMap<String, String> viewLogMap = new HashMap<>();
      viewLogMap.put("channel_id", playlist.get(currentIndex).getChannel_id());
      viewLogMap.put("channel_name", playlist.get(currentIndex).getChannel_name());
      viewLogMap.put("program_id", playlist.get(currentIndex).getId());
      viewLogMap.put("program_name", playlist.get(currentIndex).getName());
      viewLogMap.put("unique_id", uniqueId);
      viewLog = new VideoLogs("view_logs", uniqueId,
          playlist.get(currentIndex).getId(),
          "LOG_CONTENT_VIEW", viewLogMap);
    }
  }

  /**
   * Removes every tracked overlay view by its id tag and clears the list. The null check covers
   * the first setContentItem call, before the list exists.
   */
  private void clearOverlays() {
    if (shownOverlayIds != null) {
      for (String s : shownOverlayIds) {
        View overlayView = overlayContainer.findViewWithTag(s);
        overlayContainer.removeView(overlayView);
      }
      shownOverlayIds.clear();
    }
  }

  /**
   * Starts a clip when the position is within 80 ms of its start, and stops it near its end only
   * if it is the current clip. For example, a clip starting at 5000 ms matches at any position
   * from 4920 to 5080. Nothing happens while buffering.
   */
  private void updateAudioOverlays() {
    if (personalization != null && personalization.getAudioList() != null && !personalization.getAudioList().isEmpty() && !buffering) {
      for (AudioOverlay i : personalization.getAudioList()) {
        if (i.getStartTime() <= player.getCurrentPosition() + 80 && i.getStartTime() >= player.getCurrentPosition() -80) {
          Logger.log("normal mode add");
          setAudioSource(i.getAudioUrl());
          currentAudioId = i.getAudioId();
          prepareAudioOverlay();
        } else if (i.getEndTime() <= player.getCurrentPosition() + 80 && i.getEndTime() >= player.getCurrentPosition() -80
            && i.getAudioId().equals(currentAudioId)){
          Logger.log("normal mode remove");
          audioOverlayPlayer.stop();
          audioOverlayPlayer.reset();
        }
      }
    }
  }

  /**
   * Prepares the loaded clip synchronously and prints any failure. The listener starts the clip
   * once preparation is reported.
   */
  private void prepareAudioOverlay() {
    try {
      audioOverlayPlayer.prepare();
    } catch (Exception e) {
      e.printStackTrace();
    }
    audioOverlayPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        mp.start();
      }
    });
  }

  /**
   * After a seek, each clip whose range contains the position gets offset = position minus clip
   * start. For example, a position of 12300 and a start of 10000 give 2300 ms. A clip that is not
   * current is loaded first. A clip whose range excludes the position stops and resets the audio
   * player.
   */
  private void syncAudioOverlays() {
    if (personalization != null && personalization.getAudioList() != null && !personalization.getAudioList().isEmpty()) {
      for (AudioOverlay i : personalization.getAudioList()) {
        if (player.getCurrentPosition() >= i.getStartTime() && player.getCurrentPosition() <= i.getEndTime()) {
          Logger.log(currentAudioId);
          audioOffset = (int) player.getCurrentPosition() - i.getStartTime();
          if (i.getAudioId().equals(currentAudioId)) {
            Logger.log("audio id matches");
          } else {
            Logger.log("audio id not matches");
            currentAudioId = i.getAudioId();
            audioOverlayPlayer.stop();
            audioOverlayPlayer.reset();
            setAudioSource(i.getAudioUrl());
          }
          prepareAudioOverlay();
          audioOverlayPlayer.seekTo(audioOffset);
        } else {
          audioOverlayPlayer.stop();
          audioOverlayPlayer.reset();
        }
      }
    }
  }

  /**
   * With REPEAT_MODE_ONE, rotateViewLog flushes logs even though the window index does not change.
   */
  public void setRepeatMode(int mode) {
    player.setRepeatMode(mode);
  }

  /**
   * The activity is needed only for voice input overlays.
   */
  public void setActivity(final Activity activity) {
    this.hostActivity = activity;
  }

  /**
   * A tap on the skip label logs the insert video as skipped, with its position in seconds, and
   * returns to the content at contentResumePosition. A tap on the play or replay button starts
   * playback.
   */
  public void onPlayerControlClick(View v) {
    if (v.getId() == IdResources.tt_player_skip_label_id) {
      playerLayout.prepareForMediaChange();

      if (player.getPlayWhenReady()) {
        player.setPlayWhenReady(false);
      }

      HashMap<String, String> eventLog = new HashMap<>();
      eventLog.put("ad_id",
          contentVideo.getInsert_videos().get(insertVideoIndex).getId());
      eventLog.put("video_url",
          contentVideo.getInsert_videos().get(insertVideoIndex)
              .getRecorded_video());
      eventLog.put("skipped", String.valueOf(true));
      eventLog.put("skipped_at",
          String.valueOf(player.getCurrentPosition() / 1000));
      eventLog.put("program_id",
          contentVideo.getProgram_id());
      eventLog.put("program_name",
          contentVideo.getProgram_name());
      sdk.saveEventLogs("video_logs",
          uniqueId, contentVideo.getProgram_id(),
          "INSERT_VIDEO", eventLog);
      playerLayout.adContainer.removeAllViews();
      inInsertVideo = false;
      playerLayout.hideView(playerLayout.adLabel);
      playerLayout.hideView(playerLayout.skipLabel);
      currentMediaUrl = contentVideo.getContent_url();
      setNewMedia(currentMediaUrl, contentResumePosition);
      startPlayback();

    } else if (v == playerLayout.playButton || (playerLayout.replayButton != null && v == playerLayout.replayButton)) {
      startPlayback();
    }
  }

  public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
    player.setShuffleModeEnabled(shuffleModeEnabled);
  }

  public ArrayList<ContentLounge> getPlaylist() {
    return playlist;
  }

  public boolean isShuffleModeEnabled() {
    return player.getShuffleModeEnabled();
  }

  public int getRepeatMode() {
    return player.getRepeatMode();
  }

  /**
   * True only when the player exists, is in STATE_READY and is set to play.
   */
  public boolean isPlaying() {
    if (null == player) {
      return false;
    }
    return player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
  }

  public long getCurrentPosition() {
    if (player != null) {
      return player.getCurrentPosition();
    } else {
      return 0;
    }
  }

  public String getFolderIds() {
    return folderIds;
  }

  @Keep
  public int getBufferPercentage() {
    return player.getBufferedPercentage();
  }

  @Keep
  public String getContentId() {
    // Reads the current playlist item or the single content item. When no data is available it
    // returns placeholder strings instead of null.
    if (playlistMode) {
      if (playlist != null && !playlist.isEmpty()) {
        return playlist.get(playlistIndex).getId();
      } else {
        return "no playlist";
      }
    } else {
      if (contentVideo != null && contentVideo.getProgram_id() != null) {
        return contentVideo.getProgram_id();
      } else {
        return "null";
      }
    }
  }

  @Keep
  public String getContentImageUrl() {
    if (playlistMode) {
      if (playlist != null && !playlist.isEmpty()) {
        return playlist.get(playlistIndex).getThumbnail();
      } else {
        return "no_image";
      }
    } else {
      if (contentVideo != null && contentVideo.getThumbnail() != null) {
        return contentVideo.getThumbnail();
      } else {
        return "null";
      }
    }
  }

  @Keep
  public ContentListResponse getContentList() {
    if (playlist == null) {
      return null;
    } else {
      ContentListResponse response = new ContentListResponse();
      response.setTotalCount(playlist.size());
      response.setNext_page(nextPage);
      response.setList(playlist);
      response.setCount(totalCount);

      return response;
    }
  }

  @Keep
  public String getContentName() {
    if (playlistMode) {
      if (playlist != null && !playlist.isEmpty()) {
        return playlist.get(playlistIndex).getName();
      } else {
        return "no playlist";
      }
    } else {
      if (contentVideo != null && contentVideo.getProgram_name() != null) {
        return contentVideo.getProgram_name();
      } else {
        return "null";
      }
    }
  }

  @Keep
  public int getCurrentWindowIndex() {
    return player.getCurrentWindowIndex();
  }

  /**
   * Counts loaded items only, which can be fewer than totalCount until more pages arrive.
   */
  @Keep
  public int getPlayListLength() {
    if (playlist == null) {
      return 0;
    }
    return playlist.size();
  }

  @Keep
  public SimpleExoPlayer getPlayer() {
    return player;
  }

  @Keep
  public int getPlaylistPlaybackPosition() {
    return playlistIndex;
  }

  public long getDuration() {
    if (player != null) {
      return player.getDuration();
    } else {
      return 0;
    }
  }

  /**
   * Width divided by height of the current video format. For example, 1920 by 1080 gives about
   * 1.78. Before any video format is known it returns 1.0.
   */
  public float getVideoAspectRatio() {

    Format format = player.getVideoFormat();
    if (format == null) {
      return 1.0f;
    }

    Logger.log("video actual size in player: " + format.width);

    return (float) format.width / format.height;
  }

  /**
   * Only clears playWhenReady. The READY state then pauses the tickers and writes the pause log.
   */
  @Keep
  public void pausePlayback() {
    if (player != null) {
      player.setPlayWhenReady(false);
    }
  }

  @Keep
  public void releaseMyPlayer() {
    {
      // Save any pending content log
      if (playbackLog != null) {
        if (player != null) {
          playbackLog.getEventLog().put("bytes_xferred",
              String.valueOf(bytesTransferred));
          playbackLog.getEventLog().put("buffered_duration",
              String.valueOf(bufferedMicros / 1000000L));
          if (viewLog != null) {
            sdk.saveEventLogs(viewLog);
          }
          sdk.saveEventLogs(playbackLog);
        }
      }
    }
    if (player != null) {
      if (progressHandler != null) {
        progressHandler.removeCallbacks(progressTicker);
        progressHandler.removeCallbacks(overlaySyncTicker);
        progressHandler = null;
      }
      abandonAudioFocus();
      stopPlayback();
      player.release();
      player = null;
      trackSelector = null;
      Logger.log("releaseMyPlayer Player released");
    }

    if (audioOverlayPlayer != null) {
      audioOverlayPlayer.stop();
      audioOverlayPlayer.release();
    }
  }

  @Keep
  public void seekTo(int windowIndex, long positionMs) {
    if (playlistMode) {
      HashMap<String, String> eventLog = new HashMap<>();
      eventLog.put("video_url",
          playlist.get(playlistIndex).getContent_url());
      eventLog.put("video_source",
          "Vidora");
      eventLog.put("total_video_time",
          String.valueOf(getDuration() / 1000));
      eventLog.put("drop_time",
          String.valueOf(getCurrentPosition() / 1000));
      eventLog.put("program_id",
          playlist.get(playlistIndex).getId());
      eventLog.put("program_name",
          playlist.get(playlistIndex).getName());
      eventLog.put("unique_id", uniqueId);
      playbackLog = new VideoLogs("video_logs", uniqueId,
          playlist.get(playlistIndex).getId(),
          "CONTENT_PLAY_PAUSE", eventLog);
    }
    dropPosition = getCurrentPosition();
    player.seekTo(windowIndex, positionMs);
  }

  @Keep
  public void seekTo(long positionMs) {
    if (player != null) {
      player.seekTo(positionMs);
    }
  }

  @Keep
  public void setContentItem(ContentVideoResponse contentVideo,
      boolean forceLoad) {
    if (this.contentVideo == null || forceLoad || !this.contentVideo.getProgram_id()
        .equals(contentVideo.getProgram_id())) {
      this.contentVideo = contentVideo;

      clearOverlays();

      shownOverlayIds = new ArrayList<>();
      pendingOverlayIds = new ArrayList<>();
      // The container is ExoPlayer UI's content frame, so overlay percentages are measured against
      // the video area.
      overlayContainer = playerLayout.playerView.findViewById(
          R.id.exo_content_frame);

      if (progressHandler != null) {
        progressHandler.removeCallbacks(progressTicker);
        progressHandler.removeCallbacks(overlaySyncTicker);
        progressHandler = null;
      }

      insertVideoIndex = -1;
      inInsertVideo = false;
      contentViewStarted = false;
      // With any insert videos present, this moves the index from -1 to 0, which arms the first
      // one.
      advanceInsertVideo();

      currentMediaUrl = contentVideo.getContent_url();
      setNewMedia(currentMediaUrl, 0);
      if (this.contentVideo.getPersonalization_data() != null) {
        personalization = new Gson().fromJson(this.contentVideo.getPersonalization_data(),
            PersonalizationData.class);
        if (personalization != null && personalization.getList() != null) {
          // Null entries from the JSON are removed so updateOverlays can read every element.
          personalization.getList().removeAll(Collections.singleton(null));
        }
        if (personalization != null && personalization.getAudioList() != null && !personalization.getAudioList().isEmpty()) {
          // A new audio player is made for each loaded item and set up with the first clip, ready
          // for the first prepare.
          audioOverlayPlayer = new MediaPlayer();
          setAudioSource(personalization.getAudioList().get(0).getAudioUrl());
          currentAudioId = personalization.getAudioList().get(0).getAudioId();
        }
      }
    }
  }

  @Keep
  public void setContentList(String fIds, ContentListResponse contentList,
      int windowIndex, long positionMs) {
    if (!fIds.equals(this.folderIds)) {
      nextPage = 0;
    }
    if (contentList.getNext_page() > nextPage || !fIds.equals(folderIds)) {
      nextPage = contentList.getNext_page();

      if (contentList.getList() == null || contentList.getList().isEmpty()) {
        Logger.log("response empty");
      } else {
        playlistMode = true;
        playlist = contentList.getList();
        prepareSources();
        if (callback != null) {
          callback.onPlaylistModeChanged(playlistMode);
        }
      }
    } else {
      Logger.log("page no is not correct");
    }
    folderIds = fIds;

    if (contentList.getCount() != 0) {
      totalCount = contentList.getCount();
    }

    // A change of window records the current position so the pause log for the item being left has
    // a drop_time.
    if (playlistIndex != windowIndex) {
      dropPosition = getCurrentPosition();
    }

    player.seekTo(windowIndex, positionMs);
  }

  @Keep
  public void setNewMedia(String url, long resumePosition) {
    playlistMode = false;
    folderIds = null;
    if (player == null) {
      initPlayer();
    }
    player.stop();
    if (playerLayout != null) {
      playerLayout.showLoader();
    }

    if (url.length() > 5) {
      player.prepare(createMediaSource(url));
    }

    if (resumePosition > 0) {
      player.seekTo(resumePosition);
    }

    if (playerLayout != null && playerLayout.autoPlay) {
      startPlayback();
    }

    if (callback != null) {
      callback.onPlaylistModeChanged(playlistMode);
    }
  }

  @Keep
  public void setUniqueId(String uniqueId) {
    this.uniqueId = uniqueId;
  }

  @Keep
  public void startPlayback() {
    if (player != null) {
      ensureAudioFocus();
      player.setPlayWhenReady(true);
    }
  }

  @Keep
  public void startPlayback(long positionMs) {
    if (player != null) {
      ensureAudioFocus();
      if (!player.getPlayWhenReady()) {
        player.setPlayWhenReady(true);
      }
      player.seekTo(positionMs);
    }
  }

  @Keep
  public void stopPlayback() {
    if (player != null) {
      player.stop();
    }
  }

  @Keep
  public void switchPlayerView(TTPlayerLayout2 playerLayout, long resumePosition) {
    this.playerLayout = playerLayout;

    this.playerLayout.setPlayer(this);
    this.playerLayout.playerView.setPlayer(player);

    if (this.playerLayout.mediaUrl != null) {
      currentMediaUrl = this.playerLayout.mediaUrl;
    }
    if (currentMediaUrl != null) {
      setNewMedia(currentMediaUrl, resumePosition);
    }
  }
}
