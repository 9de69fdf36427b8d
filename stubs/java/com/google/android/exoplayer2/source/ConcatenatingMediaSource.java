// Stands in for ExoPlayer's ConcatenatingMediaSource (ExoPlayer is not served): one window per source.
package com.google.android.exoplayer2.source;

public class ConcatenatingMediaSource implements MediaSource {

  private final MediaSource[] sources;

  public ConcatenatingMediaSource(MediaSource... sources) {
    // Keeps the caller's array; ExoPlayer copies the sources into its own list.
    this.sources = sources;
  }

  public int getSize() {
    return sources.length;
  }
}
