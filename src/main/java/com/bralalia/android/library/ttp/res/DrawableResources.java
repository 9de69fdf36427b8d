/*
 * Constants copying the core R ids of the answered-correct and answered-incorrect backgrounds.
 */
package com.bralalia.android.library.ttp.res;

import com.bralalia.android.sdk.core.R;

public class DrawableResources {

  public static final int game_answered_correct_background = R.drawable.game_answered_correct_background;
  public static final int game_answered_incorrect_background = R.drawable.game_answered_incorrect_background;
}
