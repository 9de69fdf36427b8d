package com.bralalia.android.library.ttp.media;

import android.os.Handler;

import com.google.android.exoplayer2.LoadControl;

/**
 * A load control that reports each buffered duration, in microseconds, to its listener on the given
 * handler, and always goes on loading.
 */
public class BufferTrackingLoadControl implements LoadControl {

  public interface EventListener {
    void onBufferedDurationSample(long bufferedDurationUs);
  }

  private final EventListener listener;
  private final Handler handler;

  public BufferTrackingLoadControl(EventListener listener, Handler handler) {
    this.listener = listener;
    this.handler = handler;
  }

  @Override
  public boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
    // Posted rather than called directly, so the listener runs on the handler's thread and never
    // blocks the loading thread.
    handler.post(() -> listener.onBufferedDurationSample(bufferedDurationUs));
    return true;
  }
}
