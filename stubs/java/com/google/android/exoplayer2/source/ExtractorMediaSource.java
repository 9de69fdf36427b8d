// Stands in for ExoPlayer's ExtractorMediaSource (ExoPlayer is not served): a progressive media file.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public class ExtractorMediaSource implements MediaSource {

  public static class Factory {

    public Factory(DataSource.Factory dataSourceFactory) {
    }

    /**
     * The uri is ignored; ExoPlayer's source loads the media from it.
     */
    public ExtractorMediaSource createMediaSource(Uri uri) {
      return new ExtractorMediaSource();
    }
  }
}
