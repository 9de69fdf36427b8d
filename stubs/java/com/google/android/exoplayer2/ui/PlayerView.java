// Stands in for ExoPlayer's PlayerView (ExoPlayer is not served): a view holding the content frame
// (id exo_content_frame) that video and overlays are drawn in; the stand-in draws no video.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {

  public PlayerView(Context context) {
    super(context);
    FrameLayout contentFrame = new FrameLayout(context);
    contentFrame.setId(R.id.exo_content_frame);
    addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /**
   * Ignores the player; ExoPlayer's view attaches it and shows its video.
   */
  public void setPlayer(SimpleExoPlayer player) {
  }
}
