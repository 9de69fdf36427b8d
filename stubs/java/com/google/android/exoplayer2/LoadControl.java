// Stands in for ExoPlayer's LoadControl (ExoPlayer is not served): told by the player stand-in how much
// media is buffered ahead of the playhead.
package com.google.android.exoplayer2;

public interface LoadControl {

  void onBufferedDurationChanged(long bufferedDurationUs);
}
