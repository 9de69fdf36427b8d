// Stands in for ExoPlayer's Format (ExoPlayer is not served): the size of a video format.
package com.google.android.exoplayer2;

public final class Format {

  public int width;
  public int height;
}
