// Stands in for ExoPlayer's TrackGroupArray (ExoPlayer is not served); the stand-in reports no tracks.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
