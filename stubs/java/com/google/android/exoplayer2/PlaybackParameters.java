// Stands in for ExoPlayer's PlaybackParameters (ExoPlayer is not served); the stand-in plays at normal speed.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
