// Stands in for ExoPlayer's LoadControl (ExoPlayer is not served): asked by the player stand-in whether
// to go on loading, with how much media is buffered ahead of the playhead; the stand-in loads no media,
// so the answer changes nothing.
package com.google.android.exoplayer2;

public interface LoadControl {

  boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed);
}
