/*
 * Copies view ids from the core R class into constants for the player code: an ad quiz question,
 * four answer options, the call-to-action image, text and button, and the skip label id that
 * TTPlayerLayout2 assigns.
 */
package com.bralalia.android.library.ttp.res;

import com.bralalia.android.sdk.core.R;

public class IdResources {

  public static final int txt_ad_game_question = R.id.txt_ad_game_question;
  public static final int ad_option1 = R.id.ad_option1;
  public static final int ad_option2 = R.id.ad_option2;
  public static final int ad_option3 = R.id.ad_option3;
  public static final int ad_option4 = R.id.ad_option4;
  public static final int img_ad_c2a_image = R.id.img_ad_c2a_image;
  public static final int txt_ad_c2a_text = R.id.txt_ad_c2a_text;
  public static final int txt_ad_c2a_button = R.id.txt_ad_c2a_button;
  public static final int tt_player_skip_label_id = R.id.tt_player_skip_label_id;
}
