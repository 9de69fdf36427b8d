// Stands in for ExoPlayer's TrackSelection (ExoPlayer is not served).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

  interface Factory {
  }
}
