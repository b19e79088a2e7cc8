/*
 * Announces a clock tick under a fixed action and can carry a time in milliseconds.
 */
package com.adobe.ims.push.android.intent;

import android.content.Intent;

public class ClockTickedIntent extends Intent {
  public static final String ACTION_CLOCK_TICKED = "ACTION_CLOCK_TICKED";
  private static final String EXTRA_CURRENT_TIME = "EXTRA_CURRENT_TIME";

  public ClockTickedIntent() {
    setAction(ACTION_CLOCK_TICKED);
  }

  public void setCurrentTime(final long millis) {
    putExtra(EXTRA_CURRENT_TIME, millis);
  }

  /**
   * When no time was set, this returns the moment of the call, not the moment the intent was
   * created.
   */
  public long getCurrentTime() {
    return getLongExtra(EXTRA_CURRENT_TIME, System.currentTimeMillis());
  }
}
