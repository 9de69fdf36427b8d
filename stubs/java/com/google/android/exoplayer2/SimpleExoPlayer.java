// Stands in for ExoPlayer's SimpleExoPlayer (ExoPlayer is not served): a plain player that decodes
// nothing. A prepared source has one window per media source, each WINDOW_DURATION_MS long; the
// position follows SystemClock while playing. The listeners hear of the caller's own changes at once;
// readiness, window ends and processed seeks come later, posted to the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.Collections;

public class SimpleExoPlayer {

  private static final long WINDOW_DURATION_MS = 60000;
  private static final long BUFFERING_MS = 100;

  private interface Event {
    void sendTo(Player.EventListener listener);
  }

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final ArrayList<Player.EventListener> listeners = new ArrayList<>();
  private final LoadControl loadControl;
  private final ArrayList<Integer> playOrder = new ArrayList<>();
  private int windowCount;
  private int windowIndex;
  private long positionMs;
  private long positionTime;
  private boolean playWhenReady;
  private int playbackState = Player.STATE_IDLE;
  private int repeatMode = Player.REPEAT_MODE_OFF;
  private boolean shuffleModeEnabled;

  private final Runnable becomeReady = new Runnable() {
    @Override
    public void run() {
      positionTime = SystemClock.uptimeMillis();
      loadControl.shouldContinueLoading((WINDOW_DURATION_MS - positionMs) * 1000, 1f);
      send(listener -> listener.onLoadingChanged(false));
      setPlaybackState(Player.STATE_READY);
    }
  };

  private final Runnable windowEnd = new Runnable() {
    @Override
    public void run() {
      positionTime = SystemClock.uptimeMillis();
      int next = nextWindowIndex();
      if (next == -1) {
        positionMs = WINDOW_DURATION_MS;
        setPlaybackState(Player.STATE_ENDED);
        return;
      }
      windowIndex = next;
      positionMs = 0;
      scheduleWindowEnd();
      loadControl.shouldContinueLoading(WINDOW_DURATION_MS * 1000, 1f);
      send(listener -> listener.onPositionDiscontinuity(
          Player.DISCONTINUITY_REASON_PERIOD_TRANSITION));
    }
  };

  SimpleExoPlayer(LoadControl loadControl) {
    this.loadControl = loadControl;
  }

  public void addListener(Player.EventListener listener) {
    listeners.add(listener);
  }

  public void prepare(MediaSource mediaSource) {
    windowCount = mediaSource instanceof ConcatenatingMediaSource
        ? ((ConcatenatingMediaSource) mediaSource).getSize() : 1;
    windowIndex = 0;
    positionMs = 0;
    positionTime = SystemClock.uptimeMillis();
    buildPlayOrder();
    startBuffering();
  }

  public void stop() {
    syncPosition();
    handler.removeCallbacks(becomeReady);
    setPlaybackState(Player.STATE_IDLE);
  }

  public void release() {
    handler.removeCallbacksAndMessages(null);
    listeners.clear();
  }

  public void seekTo(long positionMs) {
    seekTo(windowIndex, positionMs);
  }

  /**
   * Any window index is taken and the position is not checked against the window length, whereas
   * ExoPlayer throws IllegalSeekPositionException for an index outside a non-empty timeline.
   */
  public void seekTo(int windowIndex, long positionMs) {
    this.windowIndex = windowIndex;
    this.positionMs = positionMs;
    positionTime = SystemClock.uptimeMillis();
    send(listener -> listener.onPositionDiscontinuity(Player.DISCONTINUITY_REASON_SEEK));
    if (playbackState != Player.STATE_IDLE) {
      startBuffering();
    }
    handler.post(() -> send(Player.EventListener::onSeekProcessed));
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady != playWhenReady) {
      syncPosition();
      this.playWhenReady = playWhenReady;
      scheduleWindowEnd();
      int playbackState = this.playbackState;
      send(listener -> listener.onPlayerStateChanged(playWhenReady, playbackState));
    }
  }

  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  public int getPlaybackState() {
    return playbackState;
  }

  /**
   * Listeners are told even when the mode is unchanged, whereas ExoPlayer notifies them only on a
   * change.
   */
  public void setRepeatMode(int repeatMode) {
    this.repeatMode = repeatMode;
    send(listener -> listener.onRepeatModeChanged(repeatMode));
  }

  public int getRepeatMode() {
    return repeatMode;
  }

  /**
   * Listeners are told here even without a change, unlike ExoPlayer.
   */
  public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
    this.shuffleModeEnabled = shuffleModeEnabled;
    buildPlayOrder();
    send(listener -> listener.onShuffleModeEnabledChanged(shuffleModeEnabled));
  }

  public boolean getShuffleModeEnabled() {
    return shuffleModeEnabled;
  }

  public int getCurrentWindowIndex() {
    return windowIndex;
  }

  public long getCurrentPosition() {
    if (playbackState == Player.STATE_READY && playWhenReady) {
      return Math.min(positionMs + SystemClock.uptimeMillis() - positionTime, WINDOW_DURATION_MS);
    }
    return positionMs;
  }

  public long getContentPosition() {
    return getCurrentPosition();
  }

  /**
   * With nothing prepared this gives 0, where ExoPlayer gives C.TIME_UNSET for an empty timeline;
   * otherwise every window reports the same fixed length.
   */
  public long getDuration() {
    return windowCount == 0 ? 0 : WINDOW_DURATION_MS;
  }

  public int getBufferedPercentage() {
    if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
      return 100;
    }
    return (int) (getCurrentPosition() * 100 / WINDOW_DURATION_MS);
  }

  /**
   * Always null here because nothing is decoded; ExoPlayer gives the format of the video being
   * played.
   */
  public Format getVideoFormat() {
    return null;
  }

  private void startBuffering() {
    handler.removeCallbacks(becomeReady);
    handler.postDelayed(becomeReady, BUFFERING_MS);
    send(listener -> listener.onLoadingChanged(true));
    setPlaybackState(Player.STATE_BUFFERING);
  }

  private void setPlaybackState(int playbackState) {
    if (this.playbackState != playbackState) {
      this.playbackState = playbackState;
      scheduleWindowEnd();
      boolean playWhenReady = this.playWhenReady;
      send(listener -> listener.onPlayerStateChanged(playWhenReady, playbackState));
    }
  }

  private void scheduleWindowEnd() {
    handler.removeCallbacks(windowEnd);
    if (playbackState == Player.STATE_READY && playWhenReady) {
      handler.postDelayed(windowEnd, WINDOW_DURATION_MS - positionMs);
    }
  }

  private void syncPosition() {
    positionMs = getCurrentPosition();
    positionTime = SystemClock.uptimeMillis();
  }

  private void buildPlayOrder() {
    playOrder.clear();
    for (int i = 0; i < windowCount; i++) {
      playOrder.add(i);
    }
    if (shuffleModeEnabled) {
      Collections.shuffle(playOrder);
    }
  }

  private int nextWindowIndex() {
    if (repeatMode == Player.REPEAT_MODE_ONE) {
      return windowIndex;
    }
    int next = playOrder.indexOf(windowIndex) + 1;
    if (next < playOrder.size()) {
      return playOrder.get(next);
    }
    return repeatMode == Player.REPEAT_MODE_ALL ? playOrder.get(0) : -1;
  }

  private void send(Event event) {
    for (Player.EventListener listener : new ArrayList<>(listeners)) {
      event.sendTo(listener);
    }
  }
}
