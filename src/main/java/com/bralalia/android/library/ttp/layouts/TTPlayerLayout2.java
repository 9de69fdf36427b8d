/*
 * Builds every child view in code and stacks them in the FrameLayout in the order they are added:
 * the player view at the bottom, then the ad container, loader, labels and buttons above it.
 * setPlayer must run before the first click or updateControls call, since these use the player
 * without a null check.
 */
package com.bralalia.android.library.ttp.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralalia.android.library.ttp.player.TTPlayer2;
import com.bralalia.android.library.ttp.res.IdResources;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The view TTPlayer2 plays single videos in: the player view, the ad container over it, the ad and
 * skip labels, a loader, the play/pause control and a play button. Skip and play clicks go to
 * TTPlayer2.onPlayerControlClick.
 */
public class TTPlayerLayout2 extends FrameLayout {

  public PlayerView playerView;
  public FrameLayout adContainer;
  public TextView adLabel;
  public TextView skipLabel;
  public ImageButton controlsView;
  public ImageButton playButton;
  public View replayButton;
  public String mediaUrl;
  public boolean autoPlay;

  /**
   * Null until setPlayer stores it.
   */
  private TTPlayer2 player;
  private ProgressBar loader;

  public TTPlayerLayout2(Context context) {
    this(context, null);
  }

  public TTPlayerLayout2(Context context, AttributeSet attrs) {
    super(context, attrs);
    playerView = new PlayerView(context);
    // Added first, so it sits under every later child.
    addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    adContainer = new FrameLayout(context);
    // Covers the same area above the player view, so anything placed in it sits over the video.
    addView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    loader = new ProgressBar(context);
    // Starts hidden; showLoader and prepareForMediaChange reveal it.
    loader.setVisibility(GONE);
    addView(loader, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.CENTER));

    adLabel = new TextView(context);
    adLabel.setText("Ad");
    adLabel.setVisibility(GONE);
    addView(adLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.TOP | Gravity.START));

    skipLabel = new TextView(context);
    // Takes its id from IdResources, so code that receives the clicked view can identify it.
    skipLabel.setId(IdResources.tt_player_skip_label_id);
    skipLabel.setText("Skip");
    skipLabel.setVisibility(GONE);
    // Passes the clicked view itself on to the player.
    skipLabel.setOnClickListener(v -> player.onPlayerControlClick(v));
    addView(skipLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.BOTTOM | Gravity.END));

    // Pauses or resumes the content.
    controlsView = new ImageButton(context);
    controlsView.setVisibility(GONE);
    controlsView.setOnClickListener(v -> {
      // Chooses pause or start from the player's current state.
      if (player.isPlaying()) {
        player.pausePlayback();
      } else {
        player.startPlayback();
      }
      // Runs after the pause or start call, so the icon matches the new state.
      updateControls();
    });
    addView(controlsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.BOTTOM | Gravity.START));

    // Shown until playback first starts.
    playButton = new ImageButton(context);
    playButton.setImageResource(android.R.drawable.ic_media_play);
    // Sends its click to the same player method as the skip label.
    playButton.setOnClickListener(v -> player.onPlayerControlClick(v));
    addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.CENTER));
  }

  /**
   * Must be called before any click or updateControls call.
   */
  public void setPlayer(TTPlayer2 player) {
    this.player = player;
  }

  public void showLoader() {
    loader.setVisibility(VISIBLE);
  }

  public void hideLoader() {
    loader.setVisibility(GONE);
  }

  /**
   * Takes any view, e.g. adLabel or skipLabel; GONE in hideView also frees the view's layout
   * space.
   */
  public void showView(View view) {
    view.setVisibility(VISIBLE);
  }

  public void hideView(View view) {
    view.setVisibility(GONE);
  }

  public void updateControls() {
    // Shows the pause icon while playing and the play icon otherwise.
    controlsView.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause
        : android.R.drawable.ic_media_play);
  }

  /** Hides the controls and skip label and shows the loader until the next media plays. */
  public void prepareForMediaChange() {
    hideView(controlsView);
    hideView(skipLabel);
    showLoader();
  }
}
