/*
 * Keeps a six-digit time-based one-time code and its countdown on screen, using a code text, a
 * time-left text and a circular progress bar. setViewData decodes the Base32 key, places the clock
 * within the period and builds the first code. After that, local clock-tick broadcasts move the
 * countdown forward one step per tick and build a fresh code when a period completes. The tick
 * receiver is registered when the code text attaches to a window and unregistered when it
 * detaches. Tapping the code copies its text to the clipboard.
 */
package com.adobe.ims.push.android.view;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.adobe.ims.push.android.R;
import com.adobe.ims.push.android.generator.Base32;
import com.adobe.ims.push.android.generator.HashType;
import com.adobe.ims.push.android.generator.TimeOtpGenerator;
import com.adobe.ims.push.android.intent.ClockTickedIntent;
import com.adobe.ims.push.android.service.PopUpService;
import com.dinuscxj.progressbar.CircleProgressBar;

import java.util.Locale;

public class TotpTimerView {

    private Context mContext;
    private CircleProgressBar mCircleProgressBar;
    private TextView mCodeTextView;
    private TextView mTimeLeftTextView;
    private byte[] mKey;
    private int mPeriod;
    private long mCurrentTime;
    /**
     * Count of the current period already used; the progress bar shows it and the time-left text
     * shows the period minus it.
     */
    private int mElapsed;
    private String mCode;

    public TotpTimerView(Context context, CircleProgressBar circleProgressBar,
                         TextView codeTextView, TextView timeLeftTextView) {
        mContext = context;
        mCircleProgressBar = circleProgressBar;
        mCodeTextView = codeTextView;
        mTimeLeftTextView = timeLeftTextView;

        //Register receiver
        TotpTimerView.ClockTickedBroadcastReceiver receiver = new ClockTickedBroadcastReceiver();
        // Every instance has its own receiver, registered while the code is on a window, so that a
        // card or screen that is gone is let go. Shown again, the code catches up with the clock.
        mCodeTextView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                LocalBroadcastManager.getInstance(mContext).registerReceiver(
                        receiver, new IntentFilter(ClockTickedIntent.ACTION_CLOCK_TICKED));
                // A null code means no key was set, so nothing is resynced and the dash
                // placeholder stays.
                if (mCode != null) {
                    mCurrentTime = System.currentTimeMillis() / 1000L;
                    setPeriod(mPeriod);
                    mCode = generateCode();
                    display();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
            }
        });

        mCodeTextView.setOnClickListener(view -> copyCodeToClipboard());
    }

    TextView getCodeTextView() {
        return mCodeTextView;
    }

    /**
     * currentTime is in the same seconds as System.currentTimeMillis() / 1000 used elsewhere, and
     * period must be non-zero because setPeriod takes the time modulo it.
     */
    public void setViewData(String key, int period, long currentTime) {
        mCurrentTime = currentTime;
        setKey(key);
        setPeriod(period);
        mCode = generateCode();
        // A null key gives a null code, so a dash is shown and the countdown is hidden.
        if (mCode == null) {
            mCodeTextView.setText("-");
            mTimeLeftTextView.setVisibility(View.INVISIBLE);
            mCircleProgressBar.setVisibility(View.INVISIBLE);
        } else {
            display();
        }
    }

    private void display() {
        mCodeTextView.setText(mCode);
        mTimeLeftTextView.setText(mContext.getString(R.string.time_left, (mPeriod - mElapsed)));
        mCircleProgressBar.setProgress(mElapsed);
    }

    private void setKey(String key) {
        if (key != null) {
            // Surrounding whitespace is trimmed before decoding; the decoded bytes are the secret
            // passed to the generator for every later code.
            mKey = Base32.decode(key.trim());
        } else {
            mKey = null;
        }
    }

    private void setPeriod(int period) {
        mPeriod = period;
        mCircleProgressBar.setMax(period);
        // Places the clock within the period, for example time 1000 with period 30 gives 10
        // elapsed and 20 left; the max set above makes the bar fill as this count rises.
        mElapsed = (int) mCurrentTime % mPeriod;
    }

    private String generateCode() {
        // The code is built from the system clock rather than from mCurrentTime.
        final TimeOtpGenerator generator = new TimeOtpGenerator(mPeriod, 6, HashType.SHA1);
        if (mKey != null) {
            int otpGenerated = generator.generateCode(mKey, System.currentTimeMillis() / 1000L);
            // Zero-pads to six digits, so 4321 shows as 004321.
            return String.format(Locale.getDefault(), "%06d", otpGenerated);
        }
        return null;
    }

    void copyCodeToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies whatever text is shown, so the dash is copied when no key is set.
        ClipData clip = ClipData.newPlainText("totp", mCodeTextView.getText());
        // Without a clipboard service nothing is copied, yet the toast below still appears.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        PopUpService.showToast(mContext, mContext.getString(R.string.code_copied_message));
    }

    public class ClockTickedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The tick's time is only stored for a later setPeriod; the countdown advances by one
            // per tick whatever that time is.
            mCurrentTime = ((ClockTickedIntent) intent).getCurrentTime();
            mElapsed++;
            // The tick that reaches the full period shows the new code with the full period left.
            if (mElapsed == mPeriod) {
                mCode = generateCode();
                mElapsed = 0;
            }
            display();
        }
    }
}
