// Stands in for ExoPlayer's DefaultTrackSelector (ExoPlayer is not served); the stand-in selects no tracks.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

  public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
  }
}
