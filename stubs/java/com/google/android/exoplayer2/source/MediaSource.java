// Stands in for ExoPlayer's MediaSource (ExoPlayer is not served): one window of media.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
