// Stands in for ExoPlayer's DataSource (ExoPlayer is not served); the player stand-in reads no media.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

  interface Factory {
    DataSource createDataSource();
  }
}
