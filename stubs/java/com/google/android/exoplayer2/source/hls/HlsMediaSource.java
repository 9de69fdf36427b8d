// Stands in for ExoPlayer's HlsMediaSource (ExoPlayer is not served): an HLS stream.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public class HlsMediaSource implements MediaSource {

  public static class Factory {

    public Factory(DataSource.Factory dataSourceFactory) {
    }

    /**
     * The flag is ignored; ExoPlayer's factory applies it to the sources it creates.
     */
    public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
      return this;
    }

    public HlsMediaSource createMediaSource(Uri uri) {
      return new HlsMediaSource();
    }
  }
}
