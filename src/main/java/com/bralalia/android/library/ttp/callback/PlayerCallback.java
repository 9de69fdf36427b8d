package com.bralalia.android.library.ttp.callback;

import com.google.android.exoplayer2.ExoPlaybackException;

/**
 * What TTPlayer2 reports to its host: player states, errors, overlay actions, play and pause, the
 * window index and whether a playlist is playing.
 */
public interface PlayerCallback {

  void onLoading();

  /**
   * state is the int value given by the player.
   */
  void onStateChanged(int state);

  void onError(ExoPlaybackException error);

  void onInteractAction(String interactionGuid);

  /**
   * Shuffle and repeat report their new setting as a boolean, not as a mode number.
   */
  void onShuffleModeChanged(boolean setShuffle);

  void onPlay();

  void onTrackChanged(int windowIndex);

  void onRepeatModeChanged(boolean setRepeat);

  void onPause();

  void onPauseRequested();

  /**
   * Reports whether a playlist, rather than a single video, is now playing.
   */
  void onPlaylistModeChanged(boolean playlistMode);
}
