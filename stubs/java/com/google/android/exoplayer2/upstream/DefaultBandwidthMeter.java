// Stands in for ExoPlayer's DefaultBandwidthMeter (ExoPlayer is not served); the stand-in measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
