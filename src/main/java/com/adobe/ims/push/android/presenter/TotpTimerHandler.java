/*
 * Runs a TotpTimerRunnable on this Handler's queue: setUpTimer creates and posts it at once, and
 * removeTimer cancels it and drops any pending posts of it.
 */
package com.adobe.ims.push.android.presenter;

import android.content.Context;
import android.os.Handler;

import com.adobe.ims.push.android.auxiliary.TotpTimerRunnable;

public class TotpTimerHandler extends Handler
{
    private TotpTimerRunnable mRunnable;

    void setUpTimer( Context context, long currentTime )
    {
        mRunnable = new TotpTimerRunnable( context, this, currentTime );
        // A zero delay runs the first step on the next pass of the queue rather than inside this
        // call.
        this.postDelayed( mRunnable, 0 );
    }

    public void removeTimer()
    {
        // Needs a prior setUpTimer; both the runnable's own cancel and removeCallbacks are used,
        // so neither a running timer nor a queued post survives.
        mRunnable.cancelTimer();
        this.removeCallbacks( mRunnable );
    }
}
