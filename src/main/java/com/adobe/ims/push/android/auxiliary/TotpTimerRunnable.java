package com.adobe.ims.push.android.auxiliary;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.adobe.ims.push.android.intent.ClockTickedIntent;

/**
 * The clock of the code screens: from one second after it is first run, it broadcasts a
 * ClockTickedIntent every second, until cancelled.
 */
public class TotpTimerRunnable implements Runnable {
  private static final long TICK_MILLISECONDS = 1000L;

  private final Context mContext;
  private final Handler mHandler;
  private long mCurrentTime;
  private boolean mStarted;
  private volatile boolean mCancelled;

  /**
   * @param currentTime seconds since the epoch at which the clock starts.
   */
  public TotpTimerRunnable(Context context, Handler handler, long currentTime) {
    mContext = context;
    mHandler = handler;
    mCurrentTime = currentTime;
  }

  @Override
  public void run() {
    if (mCancelled) {
      return;
    }
    if (mStarted) {
      mCurrentTime++;
      ClockTickedIntent intent = new ClockTickedIntent();
      intent.setCurrentTime(mCurrentTime * 1000L);
      LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    mStarted = true;
    mHandler.postDelayed(this, TICK_MILLISECONDS);
  }

  public void cancelTimer() {
    mCancelled = true;
  }
}
