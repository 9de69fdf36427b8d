// Stands in for ExoPlayer's DefaultHttpDataSourceFactory (ExoPlayer is not served); the player stand-in
// fetches no media, so its sources read nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

  public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener,
      int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
  }

  @Override
  public DataSource createDataSource() {
    // Ignores the arguments; ExoPlayer returns an HTTP source built with them.
    return new DataSource() {
    };
  }
}
