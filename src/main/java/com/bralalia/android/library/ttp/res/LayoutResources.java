/*
 * Copies the core layout ids of the quiz ad and the call-to-action ad.
 */
package com.bralalia.android.library.ttp.res;

import com.bralalia.android.sdk.core.R;

public class LayoutResources {

  public static final int tt_ad_layout_quiz = R.layout.tt_ad_layout_quiz;
  public static final int tt_ad_layout_call_to_action = R.layout.tt_ad_layout_call_to_action;
}
