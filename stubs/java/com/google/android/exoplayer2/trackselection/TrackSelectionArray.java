// Stands in for ExoPlayer's TrackSelectionArray (ExoPlayer is not served); the stand-in reports no tracks.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
