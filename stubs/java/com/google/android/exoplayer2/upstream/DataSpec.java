// Stands in for ExoPlayer's DataSpec (ExoPlayer is not served): the region of media a transfer reads.
package com.google.android.exoplayer2.upstream;

public final class DataSpec {
}
