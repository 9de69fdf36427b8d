// Stands in for ExoPlayer's AdaptiveTrackSelection (ExoPlayer is not served); the stand-in selects no tracks.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveTrackSelection implements TrackSelection {

  public static final class Factory implements TrackSelection.Factory {

    /**
     * The meter is ignored; ExoPlayer's factory reads bandwidth from it to pick tracks.
     */
    public Factory(DefaultBandwidthMeter bandwidthMeter) {
    }
  }
}
