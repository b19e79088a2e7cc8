/*
 * Screen shown after pairing an account: it shows the account name, a TOTP code with its
 * countdown, and a Done button. A PairingPresenter attaches to the activity through take(this) in
 * onCreate and is detached with take(null) in onDestroy. Its timer is rebuilt from the current
 * time on every resume and removed on every pause, so it runs only while the screen is in front.
 */
package com.adobe.ims.push.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.adobe.ims.push.android.MainApplication;
import com.adobe.ims.push.android.R;
import com.adobe.ims.push.android.presenter.PairingPresenter;
import com.adobe.ims.push.android.view.TotpTimerView;

public class PairingActivity extends AppCompatActivity {
  private TextView mAccountTextView;
  private Button mDoneButton;
  private PairingPresenter mPresenter;
  private TotpTimerView mTotpTimerView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pairing);

    mAccountTextView = findViewById(R.id.username);
    mDoneButton = findViewById(R.id.doneButton);
    // The timer view holds the application context rather than the activity, with the progress
    // bar, code text and time-left text it updates.
    mTotpTimerView = new TotpTimerView(getApplicationContext(),
        findViewById(R.id.circle_progress_bar),
        findViewById(R.id.code_text_view),
        findViewById(R.id.time_left_text_view));
    mPresenter = new PairingPresenter();
    // Attaching the activity gives the presenter the views that the setters below expose.
    mPresenter.take(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MainApplication.setCurrentActivity(PairingActivity.class.toString());
    // The current time is handed over before the timer is set up, so that each resume starts from
    // a fresh time.
    mPresenter.setCurrentTime(System.currentTimeMillis());
    mPresenter.setUpTimer();
    mPresenter.setTotpTimerView();
  }

  @Override
  protected void onPause() {
    super.onPause();
    MainApplication.setCurrentActivity("");
    // Pairs with setUpTimer in onResume, so a new timer is made on each resume and removed on each
    // pause.
    mPresenter.getTotpTimerHandler().removeTimer();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaching keeps the presenter from holding on to a destroyed activity.
    mPresenter.take(null);
  }

  /**
   * Sets the text view value displaying the account name to provided string value.
   *
   * @param accountName account/username string.
   */
  public void setAccountTextView(String accountName) {
    mAccountTextView.setText(accountName);
  }

  /**
   * Sets the Done Button listener.
   *
   * @param listener <code>View.OnClickListener</code> object containing logic to be executed
   *                 when the button is pressed.
   */
  public void setDoneButtonListener(View.OnClickListener listener) {
    mDoneButton.setOnClickListener(listener);
  }

  /**
   * Get the TotpTimerView for the displaying the TOTP Code present on the activity.
   *
   * @return {@link TotpTimerView} object.
   */
  public TotpTimerView getTotpTimerView() {
    return mTotpTimerView;
  }
}
