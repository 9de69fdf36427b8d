// Stands in for ExoPlayer's ExoPlayerFactory (ExoPlayer is not served).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

  public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
      DefaultTrackSelector trackSelector, LoadControl loadControl) {
    // The renderers factory and track selector go unused here, unlike ExoPlayer, which builds the
    // player from them.
    return new SimpleExoPlayer(loadControl);
  }
}
