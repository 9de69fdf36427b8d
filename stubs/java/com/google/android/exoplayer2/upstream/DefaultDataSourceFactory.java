// Stands in for ExoPlayer's DefaultDataSourceFactory (ExoPlayer is not served): hands on to its base factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

  private final DataSource.Factory baseDataSourceFactory;

  public DefaultDataSourceFactory(Context context, TransferListener listener,
      DataSource.Factory baseDataSourceFactory) {
    this.baseDataSourceFactory = baseDataSourceFactory;
  }

  @Override
  public DataSource createDataSource() {
    // Returns the base source unwrapped; ExoPlayer wraps it to also read files and assets.
    return baseDataSourceFactory.createDataSource();
  }
}
