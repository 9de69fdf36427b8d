package com.bralalia.android.library.ttp.media;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * The data source factory of playlist items, handing on to the upstream factory. The file and cache
 * size limits are those of a disk cache, which the player stand-in, reading no media, does not need.
 */
public class CacheDataSourceFactory implements DataSource.Factory {

  private final DataSource.Factory upstream;

  public CacheDataSourceFactory(Context context, DataSource.Factory upstream, long maxFileSize,
      long maxCacheSize) {
    // Every createDataSource call goes to upstream, so it must be set.
    this.upstream = upstream;
  }

  @Override
  public DataSource createDataSource() {
    return upstream.createDataSource();
  }
}
