// Stands in for ExoPlayer's Player (ExoPlayer is not served): its constants and event listener.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {

  int STATE_IDLE = 1;
  int STATE_BUFFERING = 2;
  int STATE_READY = 3;
  int STATE_ENDED = 4;

  int REPEAT_MODE_OFF = 0;
  int REPEAT_MODE_ONE = 1;
  int REPEAT_MODE_ALL = 2;

  int DISCONTINUITY_REASON_PERIOD_TRANSITION = 0;
  int DISCONTINUITY_REASON_SEEK = 1;

  interface EventListener {
    default void onPlayerError(ExoPlaybackException error) {}

    default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

    default void onLoadingChanged(boolean isLoading) {}

    default void onRepeatModeChanged(int repeatMode) {}

    default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

    default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

    default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

    default void onPositionDiscontinuity(int reason) {}

    default void onSeekProcessed() {}
  }

  abstract class DefaultEventListener implements EventListener {
  }
}
