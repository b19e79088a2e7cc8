/*
 * Tells receivers to show or hide a loading indicator, using a fixed action and a boolean extra.
 */
package com.adobe.ims.push.android.intent;

import android.content.Intent;

public class LoadingIntent extends Intent {
  public static final String ACTION_LOADING = "ACTION_LOADING";
  private static final String EXTRA_SHOW = "EXTRA_SHOW";

  public LoadingIntent() {
    setAction(ACTION_LOADING);
  }

  public void setVisibility(final boolean visibility) {
    putExtra(EXTRA_SHOW, visibility);
  }

  public boolean getVisibility() {
    // If the extra is unset, this returns false, so an intent without setVisibility reads as hide.
    return getBooleanExtra(EXTRA_SHOW, false);
  }
}
