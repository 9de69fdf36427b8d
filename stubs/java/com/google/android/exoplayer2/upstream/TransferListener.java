// Stands in for ExoPlayer's TransferListener (ExoPlayer is not served); the player stand-in transfers no media.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {

  void onTransferStart(Object source, DataSpec dataSpec);

  void onBytesTransferred(Object source, int bytesTransferred);

  void onTransferEnd(Object source);
}
